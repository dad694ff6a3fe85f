package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.tencent.open.HttpStatusException;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

import stub.sdk.StandIn;

/**
 * Stand-in for the Tencent QQ SDK's client (a sign-in and share service): its sign-in answers at
 * once with the stand-in's account; requestAsync posts to the platform's service (the backend
 * stand-in) on a thread of its own and hands the JSON answer to the listener.
 */
public class Tencent {
	private String accessToken;
	private String openId;

	public static Tencent createInstance(String appId, Context context) {
		return new Tencent();
	}

	public void login(Activity activity, String scope, IUiListener listener) {
		Bundle account = StandIn.account("qq", "QQ0000000001", "QQ测试用户");
		accessToken = account.getString("access_token");
		openId = account.getString("uid");
		listener.onComplete(account);
	}

	public String getAccessToken() {
		return accessToken;
	}

	public void requestAsync(final String graphPath, final Bundle params, final String httpMethod,
			final IRequestListener listener, final Object state) {
		// httpMethod is ignored: this stub always posts, while the QQ SDK sends the method given.
		new Thread(new Runnable() {
			public void run() {
				String[] fields = new String[params.size() * 2 + 4];
				int i = 0;
				for (String key : params.keySet()) {
					fields[i++] = key;
					fields[i++] = params.getString(key);
				}
				fields[i++] = "access_token";
				fields[i++] = accessToken;
				fields[i++] = "openid";
				fields[i] = openId;
				try {
					listener.onComplete(new JSONObject(StandIn.post("qq/" + graphPath, null, fields)), state);
				} catch (IOException e) {
					if (String.valueOf(e.getMessage()).startsWith("HTTP"))
						listener.onHttpStatusException(new HttpStatusException(e.getMessage()), state);
					else
						listener.onIOException(e, state);
				} catch (JSONException e) {
					listener.onJSONException(e, state);
				}
			}
		}).start();
	}
}
