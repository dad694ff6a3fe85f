package com.taobao.top.android.auth;

/** Stand-in for the Taobao TOP SDK's access token: what its sign-in gives (token, user id, nick). */
public class AccessToken {
	private final String value;
	private final String userId;
	private final String nick;

	public AccessToken(String value, String userId, String nick) {
		this.value = value;
		this.userId = userId;
		this.nick = nick;
	}

	public String getValue() {
		return value;
	}

	public String getUserId() {
		return userId;
	}

	public String getNick() {
		return nick;
	}
}
