/*
 * Value holder for one order's display data: the order id, product image, title, price and
 * yishanbi, with the last three kept as strings and lower-case getter and setter names.
 */
package com.belbebex.ui;

import android.graphics.Bitmap;

public class OrderDetail {
	private String orderId;
	private Bitmap bitmap;
	private String goodTitle;
	private String price;
	private String yishanbi;

	/**
	 * Sets every field in one call and checks none of the arguments.
	 */
	public OrderDetail(String orderId, Bitmap bitmap, String goodTitle, String price, String yishanbi) {
		super();
		this.orderId = orderId;
		this.bitmap = bitmap;
		this.goodTitle = goodTitle;
		this.price = price;
		this.yishanbi = yishanbi;
	}

	public String getOrderId() {
		return orderId;
	}
	
	public void setImageUrl(String imageUrl) {
		orderId = orderId;
	}

	public Bitmap getBitmap() {
		return bitmap;
	}

	public void setBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
	}

	public String getgoodTitle() {
		return goodTitle;
	}

	public void setgoodTitle(String goodTitle) {
		this.goodTitle = goodTitle;
	}

	public String getprice() {
		return price;
	}

	public void setprice(String price) {
		this.price = price;
	}

	public String getyishanbi() {
		return yishanbi;
	}
	
	public void setyishanbi(String yishanbi) {
		this.yishanbi = yishanbi;
	}
}
