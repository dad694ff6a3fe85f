package com.belbebex.ui;

public class UserEntity {
	private int id;
	private long ysb;//易闪币
	private String phone;
	private String alipay;
	private String realName;

	public void setId(int id) {
		this.id = id;
	}

	public long getYsb() {
		return ysb;
	}

	public void setYsb(long ysb) {
		this.ysb = ysb;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getAlipay() {
		return alipay;
	}

	public void setAlipay(String alipay) {
		this.alipay = alipay;
	}

	public String getRealName() {
		return realName;
	}

	public void setRealName(String realName) {
		this.realName = realName;
	}
}
