/*
 * Callbacks reporting how authorization ended: completion with a Bundle, an error object, a
 * cancelled login, or a cancelled authorization with a Bundle.
 */
package com.example.renrenlogin;

import android.os.Bundle;

public interface RenrenAuthListener {

	public void onComplete(Bundle values);

	public void onRenrenAuthError(RenrenAuthError renrenAuthError);

	public void onCancelLogin();
	
	public void onCancelAuth(Bundle values);
}
