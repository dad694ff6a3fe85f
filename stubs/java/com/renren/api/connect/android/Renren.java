package com.renren.api.connect.android;

import android.content.Context;

/** Stand-in for the Renren SDK's client (a sign-in service). */
public class Renren {
	public void logout(Context context) {
	}
}
