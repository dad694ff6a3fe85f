package com.tencent.open;

/** Stand-in for the Tencent QQ SDK's error: no network (the stand-in never raises it). */
public class NetworkUnavailableException extends Exception {
}
