package com.belbebex.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 下载一张图片，按列宽缩放后放进 ImageView；下载时显示进度条和提示文字，完成后隐藏。
 */
public class ImageDownLoadAsyncTask extends AsyncTask<Void, Void, Bitmap> {
	private String imageUrl;
	private ImageView imageView;
	private int itemWidth;
	private LinearLayout progressbar;
	private TextView loadtext;

	public ImageDownLoadAsyncTask(Context context, String imageUrl, ImageView imageView, int itemWidth) {
		this.imageUrl = imageUrl;
		this.imageView = imageView;
		this.itemWidth = itemWidth;
	}

	public void setProgressbar(LinearLayout progressbar) {
		this.progressbar = progressbar;
	}

	public void setLoadtext(TextView loadtext) {
		this.loadtext = loadtext;
	}

	@Override
	protected void onPreExecute() {
		if (progressbar != null)
			progressbar.setVisibility(View.VISIBLE);
		if (loadtext != null)
			loadtext.setVisibility(View.VISIBLE);
	}

	@Override
	protected Bitmap doInBackground(Void... params) {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(imageUrl).openConnection();
			InputStream is = conn.getInputStream();
			Bitmap bitmap = BitmapFactory.decodeStream(is);
			is.close();
			conn.disconnect();
			if (bitmap == null || bitmap.getWidth() == 0 || itemWidth <= 0)
				return bitmap;
			int height = bitmap.getHeight() * itemWidth / bitmap.getWidth();
			return Bitmap.createScaledBitmap(bitmap, itemWidth, Math.max(1, height), true);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	@Override
	protected void onPostExecute(Bitmap bitmap) {
		if (bitmap != null)
			imageView.setImageBitmap(bitmap);
		if (progressbar != null)
			progressbar.setVisibility(View.GONE);
		if (loadtext != null)
			loadtext.setVisibility(View.GONE);
	}
}
