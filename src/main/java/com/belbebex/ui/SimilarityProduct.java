package com.belbebex.ui;

import android.graphics.Bitmap;

public class SimilarityProduct {
	private Bitmap bitmap;
	private String appName;
	private String introduction;
	private String downloadUrl;

	public SimilarityProduct(Bitmap bitmap, String appName, String introduction, String downloadUrl) {
		this.bitmap = bitmap;
		this.appName = appName;
		this.introduction = introduction;
		this.downloadUrl = downloadUrl;
	}

	public Bitmap getBitmap() {
		return bitmap;
	}

	public String getAppName() {
		return appName;
	}

	public String getIntroduction() {
		return introduction;
	}

	public String getDownloadUrl() {
		return downloadUrl;
	}
}
