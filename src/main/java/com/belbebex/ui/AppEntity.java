package com.belbebex.ui;

import android.graphics.Bitmap;

/**
 * A recommended app: its icon, name, introduction and the URL of its APK.
 */
public class AppEntity extends SimilarityProduct {
	public AppEntity(Bitmap bitmap, String appName, String introduction, String downloadUrl) {
		super(bitmap, appName, introduction, downloadUrl);
	}
}
