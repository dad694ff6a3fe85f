/*
 * Callbacks for a widget's outcome; completion, error and cancellation each receive a Bundle.
 */
package com.example.renrenlogin;

import android.os.Bundle;

public interface RenrenWidgetListener {
	
	public void onComplete(Bundle values);
	
	public void onError(Bundle values);
	
	public void onCancel(Bundle values);

}
