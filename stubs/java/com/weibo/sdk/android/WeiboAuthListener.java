package com.weibo.sdk.android;

import android.os.Bundle;

/** Stand-in for the Sina Weibo SDK's sign-in listener: the account (access_token, expires_in, uid, screen_name, profile_image_url). */
public interface WeiboAuthListener {
	/**
	 * Only onComplete here; the Sina Weibo SDK's listener also has onError and onCancel.
	 */
	void onComplete(Bundle values);
}
