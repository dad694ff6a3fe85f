/*
 * Plain data holder for one order row as MyOrderAdapter reads it: a product image, the trade id,
 * the related resource string, the name, price, good id, commission count and pay time, each with
 * a getter and a setter and no validation.
 */
package com.belbebex.ui;

import android.graphics.Bitmap;

public class MyOrderEntity {
	private Bitmap bitmap;
	private Long tradeId;
	private String relationRes;
	private String resName;
	private Integer currentPrice;
	private Integer goodId;
	private Integer userCommission;
	private String payTime;

	public Long getTradeId() {
		return tradeId;
	}

	public void setTradeId(Long tradeId) {
		this.tradeId = tradeId;
	}

	public String getRelationRes() {
		return relationRes;
	}
	
	public void setRelationRes(String relationRes) {
		this.relationRes = relationRes;
	}
	
	public String getResName() {
		return resName;
	}

	public void setResName(String resName) {
		this.resName = resName;
	}

	public Bitmap getBitmap() {
		return bitmap;
	}
	
	public void setBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
	}

	public Integer getCurrentPrice() {
		return currentPrice;
	}
	
	public void setCurrentPrice(Integer currentPrice) {
		this.currentPrice = currentPrice;
	}
	
	public Integer getGoodId() {
		return goodId;
	}
	
	public void setGoodId(Integer goodId) {
		this.goodId = goodId;
	}
	
	public Integer getUserCommission() {
		return userCommission;
	}
	
	public void setUserCommission(Integer userCommission) {
		this.userCommission = userCommission;
	}

	public String getPayTime() {
		return payTime;
	}
	
	public void setPayTime(String payTime) {
		this.payTime = payTime;
	}
	
	/**
	 * currentPrice, goodId and userCommission are three Integers in a row, so swapping two of them
	 * still compiles; every field is boxed and may be null, though the adapter unboxes goodId on
	 * click.
	 */
	public MyOrderEntity(Bitmap bitmap,Long tradeId, String relationRes,
			String resName, Integer currentPrice, Integer goodId, 
			Integer userCommission, String payTime) {
		this.bitmap = bitmap;
		this.tradeId = tradeId;
		this.relationRes = relationRes;
		this.resName = resName;
		this.currentPrice = currentPrice;
		this.goodId = goodId;
		this.userCommission = userCommission;
		this.payTime = payTime;
	}
}
