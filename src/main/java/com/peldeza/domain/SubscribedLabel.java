/*
 * Serializable holder for a resource type id, its name and an isForce value, filled either through
 * the three-argument constructor or through the no-argument one plus setters.
 */
package com.peldeza.domain;

import java.io.Serializable;

public class SubscribedLabel implements Serializable{
	private Integer resourTypeId;
	private String resourTypeName;
	private Integer isForce;
	

	public SubscribedLabel(Integer resourTypeId, String resourTypeName,
			Integer isForce) {
		super();
		this.resourTypeId = resourTypeId;
		this.resourTypeName = resourTypeName;
		this.isForce = isForce;
	}

	/**
	 * Leaves all three fields null until the setters are called.
	 */
	public SubscribedLabel() {
	}

	public Integer getResourTypeId() {
		return resourTypeId;
	}

	public void setResourTypeId(Integer resourTypeId) {
		this.resourTypeId = resourTypeId;
	}

	public String getResourTypeName() {
		return resourTypeName;
	}

	public void setResourTypeName(String resourTypeName) {
		this.resourTypeName = resourTypeName;
	}

	public Integer getIsForce() {
		return isForce;
	}

	public void setIsForce(Integer isForce) {
		this.isForce = isForce;
	}
}
