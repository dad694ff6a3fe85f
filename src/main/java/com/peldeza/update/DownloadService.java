/*
 * A bound service whose binder lets a client check for a newer version through UpdateApk and start
 * the APK download in the DownloadApk service. After each check it publishes UpdateApk's version
 * details in a static map, and a flag records whether a download has been started.
 */
package com.peldeza.update;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.peldeza.logic.DownloadApk;
import com.peldeza.logic.UpdateApk;

import java.util.Map;

/**
 * 版本更新服务（Update绑定）：检测新版本交给UpdateApk，下载交给DownloadApk。
 */
public class DownloadService extends Service {
	/** 最新版本的信息（version、app_url），检测后取自UpdateApk */
	public static Map<String, String> versionInfo;
	private UpdateApk updateApk;
	/**
	 * Only start() changes this flag, so it stays false from the first start onward for this
	 * service instance.
	 */
	private boolean cancelled = true;// 尚未开始下载
	private final DownloadBinder binder = new DownloadBinder();

	@Override
	public void onCreate() {
		super.onCreate();
		// UpdateApk needs a Context, so it is created once the service exists.
		updateApk = new UpdateApk(this);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	public class DownloadBinder extends Binder {
		/** 开始下载最新版本 */
		public void start() {
			cancelled = false;
			// Stopping DownloadApk before starting it means an instance that is already running is
			// stopped, not just handed another start command.
			stopService(new Intent(DownloadService.this, DownloadApk.class));
			startService(new Intent(DownloadService.this, DownloadApk.class));
		}

		public boolean isCancelled() {
			return cancelled;
		}

		/** 0：有新版本，1：版本相同，-1：检测失败 */
		public int isNewVersion() {
			// The static map is copied right after the check, so versionInfo reflects the latest
			// check.
			int ans = updateApk.IsNewVersion();
			versionInfo = UpdateApk.versionInfo;
			return ans;
		}
	}
}
