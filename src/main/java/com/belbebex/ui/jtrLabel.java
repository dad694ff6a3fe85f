/*
 * Plain data holder for seven values, filled either by the all-field constructor or by the
 * no-argument one followed by setters; no method does more than read or write one field.
 */
package com.belbebex.ui;

public class jtrLabel {
	private String firstLetter;
	private Integer relationNum;
	private Integer resourceTypeId;
	private Integer weight;
	private Integer isForce;
	private String resourceTypeName;
	private String previewUrl;

	/**
	 * Leaves every field null until its setter is called.
	 */
	public jtrLabel() {

	}

	/**
	 * Arguments come in a different order from the fields, and neighbouring Integer or String
	 * parameters can be swapped without a compile error.
	 */
	public jtrLabel(String firstLetter, String previewUrl,Integer resourceTypeId,
			Integer relationNum,Integer weight,Integer isForce,String resourceTypeName) {
		super();
		this.relationNum = relationNum;
		this.firstLetter = firstLetter;
		this.previewUrl = previewUrl;
		this.resourceTypeId = resourceTypeId;
		this.weight= weight;
		this.isForce = isForce;
		this.resourceTypeName=resourceTypeName;
	}

	/**
	 * Integer getters return null for unset fields, so unboxing the result to int then throws
	 * NullPointerException.
	 */
	public Integer getrelationNum() {
		return this.relationNum;
	}

	public void setrelationNum(Integer relationNum) {
		this.relationNum = relationNum;
	}
	public String getfirstLetter() {
		return this.firstLetter;
	}

	public void setfirstLetter(String firstLetter) {
		this.firstLetter = firstLetter;
	}
	public Integer getresourceTypeId() {
		return this.resourceTypeId;
	}

	public void setresourceTypeId(Integer resourceTypeId) {
		this.resourceTypeId = resourceTypeId;
	}
	public Integer getweight() {
		return this.weight;
	}

	public void setweight(Integer weight) {
		this.weight = weight;
	}
	public Integer getisForce() {
		return this.isForce;
	}

	public void setisForce(Integer isForce) {
		this.isForce = isForce;
	}
	public String getresourceTypeName() {
		return this.resourceTypeName;
	}

	public void setresourceTypeName(String resourceTypeName) {
		this.resourceTypeName = resourceTypeName;
	}
	
	public String getpreviewUrl() {
		return this.previewUrl;
	}

	public void setpreviewUrl(String previewUrl) {
		this.previewUrl = previewUrl;
	}
	
}
