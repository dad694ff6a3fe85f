package com.tencent.tauth;

import android.os.Bundle;

/** Stand-in for the Tencent QQ SDK's sign-in listener: the account (access_token, uid, screen_name, profile_image_url). */
public interface IUiListener {
	/**
	 * Only onComplete here; the QQ SDK's listener also has onError and onCancel.
	 */
	void onComplete(Bundle values);
}
