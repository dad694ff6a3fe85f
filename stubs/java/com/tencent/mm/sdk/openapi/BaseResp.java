/* Stand-in for the WeChat (Tencent MM) open SDK: a share service that this build cannot reach. */
package com.tencent.mm.sdk.openapi;

public abstract class BaseResp {
	public interface ErrCode {
		int ERR_OK = 0;
		/**
		 * These codes differ from the WeChat SDK, where user cancel is -2 and auth denied is -4.
		 */
		int ERR_USER_CANCEL = -1;
		int ERR_AUTH_DENIED = -2;
	}

	public int errCode;
	public String transaction;
}
