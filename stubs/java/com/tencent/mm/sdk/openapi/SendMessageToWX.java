/* Stand-in for the WeChat (Tencent MM) open SDK: a share service that this build cannot reach. */
package com.tencent.mm.sdk.openapi;

public final class SendMessageToWX {
	private SendMessageToWX() {
	}

	public static class Req extends BaseReq {
		public static final int WXSceneSession = 0;
		public WXMediaMessage message;
		public int scene;
	}
}
