package com.weibo.sdk.android;

/** Stand-in for the Sina Weibo SDK's error: the service refused a call. */
public class WeiboException extends Exception {
	public WeiboException(String message) {
		super(message);
	}
}
