package com.weibo.sdk.android;

/** Stand-in for the Sina Weibo SDK's access token (a sign-in service): what its sign-in gives. */
public class Oauth2AccessToken {
	private final String token;

	/**
	 * expiresIn is ignored in this stub, unlike the Sina Weibo SDK, which keeps it as the token's
	 * expiry.
	 */
	public Oauth2AccessToken(String token, String expiresIn) {
		this.token = token;
	}

	public String getToken() {
		return token;
	}
}
