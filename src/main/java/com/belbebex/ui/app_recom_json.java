/*
 * Holds one record of seven text fields and one Integer status, with get/set pairs and no other
 * logic. The no-argument constructor leaves every field null for the setters to fill.
 */
package com.belbebex.ui;

public class app_recom_json {  
	private String introLon;
	private String resName;
	
	private String smallImgUrl;
	private String middlePicList;
	private String resourceId;
	/**
	 * An Integer, so it stays null until set and getstatus can return null. Unboxing that into an
	 * int would throw NullPointerException.
	 */
	private Integer status;
	private String bComment;
	private String  cComment;
	
	public app_recom_json() {
		
	}
	
	/**
	 * Arguments run introLon, resName, resourceId, smallImgUrl, middlePicList, status, bComment,
	 * cComment. This differs from the field order, so callers must match this list by position.
	 */
	public app_recom_json(String introLon, String resName, 
			 String resourceId, String smallImgUrl, 
			 String middlePicList,Integer status, 
			 String bComment,String cComment) {
		this.status=status;
		this.bComment=bComment;
		this.cComment=cComment;
		this.introLon=introLon;
		this.resName=resName;
		this.smallImgUrl=smallImgUrl;
		this.middlePicList=middlePicList;
		this.resourceId=resourceId;
		}

	public Integer getstatus() {
		return this.status;
	}

	public void setstatus(Integer status) {
		this.status = status;
	}
	
	public String getbComment() {
		return this.bComment;
	}

	public void setbComment(String bComment) {
		this.bComment = bComment;
	}
	public String getcComment() {
		return this.cComment;
	}

	public void setcComment(String cComment) {
		this.cComment = cComment;
	}
	public String getintroLon() {
		return this.introLon;
	}

	public void setintroLon(String introLon) {
		this.introLon = introLon;
	}
	public String getresName() {
		return this.resName;
	}

	public void setresName(String resName) {
		this.resName = resName;
	}
	public String getsmallImgUrl() {
		return this.smallImgUrl;
	}

	public void setsmallImgUrl(String smallImgUrl) {
		this.smallImgUrl = smallImgUrl;
	}
	public String getmiddlePicList() {
		return this.middlePicList;
	}

	public void setmiddlePicList(String middlePicList) {
		this.middlePicList = middlePicList;
	}
	
	public String getresourceId() {
		return this.resourceId;
	}

	public void setresourceId(String resourceId) {
		this.resourceId = resourceId;
	}
	
}
