package com.weibo.sdk.android.api;

import com.weibo.sdk.android.Oauth2AccessToken;
import com.weibo.sdk.android.WeiboException;
import com.weibo.sdk.android.net.RequestListener;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.json.JSONObject;

import stub.sdk.StandIn;

/**
 * Stand-in for the Sina Weibo SDK's statuses API: upload posts a status with a picture file to
 * the platform's service (the backend stand-in) on a thread of its own, and tells the listener.
 */
public class StatusesAPI {
	private final Oauth2AccessToken token;

	public StatusesAPI(Oauth2AccessToken token) {
		this.token = token;
	}

	public void upload(final String content, final String file, final String lat, final String lon, final RequestListener listener) {
		new Thread(new Runnable() {
			public void run() {
				try {
					String answer = StandIn.post("sina/2/statuses/upload.json", Files.readAllBytes(Paths.get(file)),
							"access_token", token.getToken(), "status", content, "lat", lat, "long", lon);
					if (new JSONObject(answer).optInt("ret", -1) == 0)
						listener.onComplete(answer);
					else
						listener.onError(new WeiboException(answer));
				} catch (IOException e) {
					listener.onIOException(e);
				} catch (org.json.JSONException e) {
					listener.onError(new WeiboException(e.getMessage()));
				}
			}
		}).start();
	}
}
