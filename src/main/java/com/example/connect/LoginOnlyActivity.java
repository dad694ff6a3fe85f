package com.example.connect;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;

import com.belbebex.ui.FileCache;
import com.belbebex.ui.R;
import com.belbebex.ui.StreamTool;
import com.example.renrenlogin.RenrenAuthError;
import com.example.renrenlogin.RenrenAuthListener;
import com.renren.api.connect.android.Renren;
import com.taobao.top.android.TopAndroidClient;
import com.taobao.top.android.auth.AccessToken;
import com.taobao.top.android.auth.AuthError;
import com.taobao.top.android.auth.AuthException;
import com.taobao.top.android.auth.AuthorizeListener;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.weibo.beans.OAuth;
import com.weibo.sdk.android.Oauth2AccessToken;
import com.weibo.sdk.android.Weibo;
import com.weibo.sdk.android.WeiboAuthListener;

import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONObject;

/** The sign-in screen: one button for each platform whose sign-in the app keeps. */
public class LoginOnlyActivity extends Activity {
	/** What a platform's sign-in hands on: its account (uid, screen_name, profile_image_url, access_token). */
	interface SignedIn {
		void signedIn(String type, Bundle account);
	}

	//后台登录完成：记下用户并返回
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			app_login_json login = (app_login_json) msg.obj;
			if (login == null)
				return;
			FileCache.userid = login.getid();
			FileCache.screen_name = login.getnick();
			FileCache.profile_image_url = login.getpicUrl();
			finish();
		}
	};

	private OnClickListener to_login = new OnClickListener() {
		public void onClick(View v) {
			if (v.getId() == R.id.go_back) {
				finish();
				return;
			}
			String type = v.getId() == R.id.taobao_btn ? "Taobao" : v.getId() == R.id.weibo_btn ? "SinaWeibo"
					: v.getId() == R.id.qq_btn ? "QQ" : v.getId() == R.id.renren_btn ? "RenRen" : "Qweibo";
			signIn(LoginOnlyActivity.this, type, new SignedIn() {
				public void signedIn(final String type, final Bundle account) {
					FileCache.loginType = type.equals("RenRen") ? 1 : 0;
					new Thread(new Runnable() {
						public void run() {
							handler.sendMessage(handler.obtainMessage(0, login(type, account)));
						}
					}).start();
				}
			});
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login_only);
		for (int id : new int[] { R.id.go_back, R.id.taobao_btn, R.id.weibo_btn, R.id.qq_btn, R.id.renren_btn, R.id.Qweibo_btn })
			findViewById(id).setOnClickListener(to_login);
	}

	/** Signs in through one platform's SDK (type as ShareResultAActivity names it, or "Taobao") and keeps its token in FileCache. */
	static void signIn(Activity activity, String type, final SignedIn done) {
		if (type.equals("Taobao")) {
			TopAndroidClient.getAndroidClientByAppKey("").authorize(activity, new AuthorizeListener() {
				public void onComplete(AccessToken accessToken) {
					Bundle account = new Bundle();
					account.putString("uid", accessToken.getUserId());
					account.putString("screen_name", accessToken.getNick());
					account.putString("access_token", accessToken.getValue());
					done.signedIn("Taobao", account);
				}

				public void onAuthException(AuthException e) {
				}

				public void onError(AuthError error) {
				}

				public void onCancel() {
				}
			});
		} else if (type.equals("SinaWeibo")) {
			Weibo.getInstance("", "").authorize(activity, new WeiboAuthListener() {
				public void onComplete(Bundle values) {
					FileCache.xinlangtoken = new Oauth2AccessToken(values.getString("access_token"), values.getString("expires_in"));
					FileCache.xinlang_profile_image_url = values.getString("profile_image_url");
					done.signedIn("SinaWeibo", values);
				}
			});
		} else if (type.equals("QQ")) {
			final Tencent tencent = Tencent.createInstance("", activity.getApplicationContext());
			tencent.login(activity, "all", new IUiListener() {
				public void onComplete(Bundle values) {
					FileCache.mTencent = tencent;
					FileCache.qq_profile_image_url = values.getString("profile_image_url");
					done.signedIn("QQ", values);
				}
			});
		} else if (type.equals("RenRen")) {
			final Renren renren = new Renren("", "", "", activity);
			renren.authorize(activity, new RenrenAuthListener() {
				public void onComplete(Bundle values) {
					FileCache.rr = renren;
					FileCache.renren_access_token = values.getString("access_token");
					FileCache.renren_profile_image_url = values.getString("profile_image_url");
					done.signedIn("RenRen", values);
				}

				public void onRenrenAuthError(RenrenAuthError renrenAuthError) {
				}

				public void onCancelLogin() {
				}

				public void onCancelAuth(Bundle values) {
				}
			});
		} else {
			OAuth oAuth = new OAuth();
			Bundle values = oAuth.authorize(activity);
			FileCache.oAuth = oAuth;
			FileCache.qqweibo_profile_image_url = values.getString("profile_image_url");
			done.signedIn("Qweibo", values);
		}
	}

	/** Signs in to the backend as the platform's user (created on its first sign-in); null when that fails. */
	static app_login_json login(String type, Bundle account) {
		try {
			String picUrl = account.getString("profile_image_url");
			String url = "http://api.shop.example/1sservice/api/appLogin.json?registerClient=android&registerPT=" + type
					+ "&accountNam=" + URLEncoder.encode(account.getString("uid"), "UTF-8")
					+ "&nick=" + URLEncoder.encode(account.getString("screen_name"), "UTF-8")
					+ (picUrl == null ? "" : "&picUrl=" + URLEncoder.encode(picUrl, "UTF-8"));
			JSONObject json = new JSONObject(new String(StreamTool.read(new URL(url).openStream()), "UTF-8"));
			app_login_json login = new app_login_json();
			login.setid(json.getInt("id"));
			login.setnick(json.getString("nick"));
			login.setpicUrl(json.isNull("picUrl") ? null : json.getString("picUrl"));
			return login;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
