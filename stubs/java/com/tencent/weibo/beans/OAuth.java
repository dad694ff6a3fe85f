package com.tencent.weibo.beans;

import android.content.Context;
import android.os.Bundle;

import stub.sdk.StandIn;

/**
 * Stand-in for the Tencent Weibo SDK's OAuth credentials (a sign-in service): authorize signs in
 * at once as the stand-in's account, keeps its token and answers with the account.
 */
public class OAuth {
	private String accessToken;
	private String openid;

	public Bundle authorize(Context context) {
		Bundle account = StandIn.account("qweibo", "QW0000000001", "腾讯微博测试用户");
		accessToken = account.getString("access_token");
		openid = account.getString("uid");
		return account;
	}

	public String getAccessToken() {
		return accessToken;
	}

	public String getOpenid() {
		return openid;
	}
}
