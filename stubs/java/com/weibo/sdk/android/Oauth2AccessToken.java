package com.weibo.sdk.android;

/** Stand-in for the Sina Weibo SDK's access token (a sign-in service). */
public class Oauth2AccessToken {
}
