package com.tencent.weibo.beans;

/** Stand-in for the Tencent Weibo SDK's OAuth credentials (a sign-in service). */
public class OAuth {
}
