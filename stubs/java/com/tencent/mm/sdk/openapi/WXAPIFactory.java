/* Stand-in for the WeChat (Tencent MM) open SDK: a share service that this build cannot reach. */
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

/** Makes the stand-in API: it keeps the app id it was registered with and every request sent, newest last. */
public final class WXAPIFactory {
	private WXAPIFactory() {
	}

	public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
		// checkSignature is ignored in this stub, unlike the WeChat SDK, which can check the app's
		// signature.
		return new Api(appId);
	}

	public static final class Api implements IWXAPI {
		/** What every stand-in API has sent, so that a run can read the messages back. */
		public static final List<BaseReq> sent = new ArrayList<BaseReq>();
		public String appId;
		public boolean registered;

		Api(String appId) {
			this.appId = appId;
		}

		public boolean registerApp(String appId) {
			this.appId = appId;
			registered = true;
			return true;
		}

		/** No WeChat callback comes in through a plain intent here. */
		public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
			return false;
		}

		public boolean sendReq(BaseReq req) {
			if (!registered)
				return false;
			synchronized (sent) {
				sent.add(req);
			}
			return true;
		}
	}
}
