/*
 * Lets the user share to one of four platforms whose buttons come from the Share base class. Every
 * button uses one listener, which maps the tapped button to a type string and checks whether
 * FileCache already holds that platform's credential. If it does, the share goes ahead at once; if
 * not, LoginOnlyActivity signs the user in first and its callback continues the share. share()
 * copies FileCache's credentials into this class's static fields, starts ShareResultAActivity with
 * the type and account details, and finishes this screen.
 */
package com.example.connect;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;

import com.belbebex.ui.FileCache;
import com.belbebex.ui.Share;
import com.tencent.tauth.Tencent;
import com.tencent.weibo.beans.OAuth;
import com.weibo.sdk.android.Oauth2AccessToken;

/** The share screen (Share's panel): picks the platform that a good is shared to, signing in there first when needed. */
public class ShareActivity extends Share {
	/**
	 * These static fields are filled from FileCache by share() just before the result screen
	 * starts, and being static they keep their values after this activity finishes.
	 */
	public static OAuth oAuth;
	public static Oauth2AccessToken token;
	public static Tencent mTencent;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// All four buttons share one listener, which tells them apart by comparing the clicked
		// view with each button field.
		qqhaoyou_btn.setOnClickListener(to_share);
		xinlangweibo_btn.setOnClickListener(to_share);
		tengxunweibo_btn.setOnClickListener(to_share);
		renren_btn.setOnClickListener(to_share);
	}

	private OnClickListener to_share = new OnClickListener() {
		public void onClick(View v) {
			// Any view that is not one of the first three buttons falls through to "RenRen", so
			// the renren button is matched by elimination.
			String type = v == qqhaoyou_btn ? "QQ" : v == xinlangweibo_btn ? "SinaWeibo" : v == tengxunweibo_btn ? "Qweibo" : "RenRen";
			// A platform counts as signed in when its cached credential in FileCache is non-null;
			// for Renren that credential is the access token string.
			boolean signedIn = type.equals("QQ") ? FileCache.mTencent != null : type.equals("SinaWeibo") ? FileCache.xinlangtoken != null
					: type.equals("Qweibo") ? FileCache.oAuth != null : FileCache.renren_access_token != null;
			if (signedIn) {
				// An empty Bundle is passed here, so the access_token and profile_image_url extras
				// are sent as null.
				share(type, new Bundle());
			} else {
				// Otherwise the share waits for the sign-in callback, which supplies the account
				// Bundle with the token and picture URL.
				LoginOnlyActivity.signIn(ShareActivity.this, type, new LoginOnlyActivity.SignedIn() {
					public void signedIn(String type, Bundle account) {
						share(type, account);
					}
				});
			}
		}
	};

	private void share(String type, Bundle account) {
		// The credentials are copied at share time, including those the user just signed in with.
		oAuth = FileCache.oAuth;
		token = FileCache.xinlangtoken;
		mTencent = FileCache.mTencent;
		Intent intent = new Intent(this, ShareResultAActivity.class);
		intent.putExtra("type", type);
		intent.putExtra("access_token", account.getString("access_token"));
		intent.putExtra("profile_image_url", account.getString("profile_image_url"));
		startActivity(intent);
		// finish() takes this screen off the back stack, so Back from the result screen does not
		// come here.
		finish();
	}
}
