/*
 * Registers the Top Android client once when the application process starts, logging before and
 * after the call, and logs an error whenever the system reports low memory.
 */
package cn.velrozo.context;

import android.app.Application;
import android.util.Log;

import cn.velrozo.PC;

import com.taobao.top.android.TopAndroidClient;

public class MyApplication extends Application {
	public boolean pauseCanExit = false;

	@Override
	public void onCreate() {
		super.onCreate();
		Log.v(PC.pTag, "TopAndroidClient");
		TopAndroidClient.registerAndroidClient(this.getApplicationContext(),
				"", "", "belbebex.YOUR_APP_KEY://");
		Log.v(PC.pTag, "TopAndroidClient finished");

	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
		Log.e(PC.pTag, "low memory");

	}

}
