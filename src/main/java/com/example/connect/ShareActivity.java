package com.example.connect;

import android.app.Activity;

import com.tencent.tauth.Tencent;
import com.tencent.weibo.beans.OAuth;
import com.weibo.sdk.android.Oauth2AccessToken;

/** The share screen: picks the platform that a good is shared to. */
public class ShareActivity extends Activity {
	public static OAuth oAuth;
	public static Oauth2AccessToken token;
	public static Tencent mTencent;
}
