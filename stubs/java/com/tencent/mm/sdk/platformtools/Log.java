/* Stand-in for the WeChat (Tencent MM) open SDK: a share service that this build cannot reach. */
package com.tencent.mm.sdk.platformtools;

public final class Log {
	private Log() {
	}

	public static void v(String tag, String msg) {
		android.util.Log.v(tag, msg);
	}
}
