package com.taobao.top.android;

import android.app.Activity;
import android.content.Context;

import com.taobao.top.android.auth.AccessToken;
import com.taobao.top.android.auth.AuthorizeListener;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the Taobao TOP SDK's client (Taobao's sign-in service): it keeps the clients that
 * the app registers, by app key; authorize signs in at once as the stand-in's account.
 */
public class TopAndroidClient {
	private static final Map<String, TopAndroidClient> clients = new HashMap<String, TopAndroidClient>();
	private final String appKey;
	private final String callbackUrl;

	private TopAndroidClient(String appKey, String callbackUrl) {
		this.appKey = appKey;
		this.callbackUrl = callbackUrl;
	}

	public static void registerAndroidClient(Context context, String appKey, String appSecret, String callbackUrl) {
		clients.put(appKey, new TopAndroidClient(appKey, callbackUrl));
	}

	public static TopAndroidClient getAndroidClientByAppKey(String appKey) {
		return clients.get(appKey);
	}

	public void authorize(Activity activity, AuthorizeListener listener) {
		listener.onComplete(new AccessToken("taobao-token-" + appKey, "2000000001", "淘宝测试用户"));
	}
}
