package com.taobao.top.android.auth;

/** Stand-in for the Taobao TOP SDK's sign-in failure (the stand-in never raises it). */
public class AuthException extends Exception {
}
