package com.weibo.sdk.android;

import android.content.Context;

import stub.sdk.StandIn;

/** Stand-in for the Sina Weibo SDK's sign-in: it answers at once with the stand-in's account. */
public class Weibo {
	private static Weibo instance;

	/**
	 * appKey and redirectUrl are ignored in this stub, unlike the Sina Weibo SDK, which keeps them
	 * for sign-in.
	 */
	public static synchronized Weibo getInstance(String appKey, String redirectUrl) {
		if (instance == null)
			instance = new Weibo();
		return instance;
	}

	public void authorize(Context context, WeiboAuthListener listener) {
		listener.onComplete(StandIn.account("sina", "1900001", "新浪测试用户"));
	}
}
