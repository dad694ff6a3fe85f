package com.taobao.top.android.auth;

/** Stand-in for the Taobao TOP SDK's sign-in error answer (the stand-in never gives it). */
public class AuthError {
}
