/*
 * Callbacks for a feed request's outcome: completion with a Bundle, an API error, any other
 * exception, or cancellation.
 */
package com.example.renrenlogin;

import android.os.Bundle;

public interface RenrenFeedListener {
	
	public void onRenrenError(RenrenError renrenError);
	
	public void onError(Exception e);
	
	public void onCancel();
	
	public void onComplete(Bundle values); 
}
