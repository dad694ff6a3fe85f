/*
 * Callbacks for four outcomes: an AccessToken, an AuthException, an AuthError, or cancellation.
 */
package com.taobao.top.android.auth;

public interface AuthorizeListener {

	public void onComplete(AccessToken accessToken);

	public void onAuthException(AuthException e);

	public void onError(AuthError error);

	public void onCancel();
}
