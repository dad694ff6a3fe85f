package com.tencent.tauth;

/** Stand-in for the Tencent QQ SDK's client (a sign-in and share service). */
public class Tencent {
}
