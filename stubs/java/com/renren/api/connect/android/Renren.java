package com.renren.api.connect.android;

import android.app.Activity;
import android.content.Context;

import com.example.renrenlogin.RenrenAuthListener;

import stub.sdk.StandIn;

/**
 * Stand-in for the Renren SDK's client (a sign-in service): authorize signs in at once as the
 * stand-in's account (access_token, uid, screen_name, profile_image_url); logout
 * has nothing to forget.
 */
public class Renren {
	/**
	 * The keys are ignored in this stub, unlike the Renren SDK, which keeps them for its sign-in.
	 */
	public Renren(String apiKey, String secret, String appId, Context context) {
	}

	public void authorize(Activity activity, RenrenAuthListener listener) {
		android.os.Bundle account = StandIn.account("renren", "300000001", "人人测试用户");
		listener.onComplete(account);
	}

	public void logout(Context context) {
	}
}
