package com.belbebex.ui;

import android.graphics.Bitmap;

import com.renren.api.connect.android.Renren;
import com.tencent.tauth.Tencent;
import com.tencent.weibo.beans.OAuth;
import com.weibo.sdk.android.Oauth2AccessToken;

import java.util.HashMap;
import java.util.Map;

/**
 * The app's session state: who is signed in, through which platform, and the good being shown.
 */
public class FileCache {
	private static FileCache instance;

	public static int userid = -1;//-1: 未登录
	public static UserEntity user;
	public static boolean hasShoucang = false;
	public static int loginType;//1: 人人网
	public static Renren rr;
	public static String screen_name;
	public static String profile_image_url;

	public static String goodimage_url;
	public static String goodtaobao_url;
	public static String gooddesc;
	public static String sina_goodimage_url = "";

	public static Oauth2AccessToken xinlangtoken;
	public static OAuth oAuth;
	public static Tencent mTencent;
	public static String renren_access_token;
	public static String renren_profile_image_url;
	public static String xinlang_profile_image_url;
	public static String qq_profile_image_url;
	public static String qqweibo_profile_image_url;

	public static long last_request_yzm_time;

	public Map<String, Bitmap> imageCache = new HashMap<String, Bitmap>();

	public static synchronized FileCache getInstance() {
		if (instance == null)
			instance = new FileCache();
		return instance;
	}

	public String getUsrName() {
		return userid == -1 ? null : screen_name;
	}

	public void clearAllData() {
		imageCache.clear();
	}
}
