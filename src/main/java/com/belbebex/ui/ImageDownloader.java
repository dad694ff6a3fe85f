package com.belbebex.ui;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.URL;
import java.util.Map;

/**
 * Fetches images in the background, keeps them in FileCache's image cache and sets each on its
 * ImageView, unless the view has been given another URL in the meantime.
 */
public class ImageDownloader {
	public static Resources res;

	public void download(String url, ImageView imageView) {
		imageView.setTag(R.id.image_url, url);
		Bitmap cached = cache().get(url);
		if (cached != null) {
			show(imageView, cached);
			return;
		}
		new BitmapTask(url, imageView).execute();
	}

	private static Map<String, Bitmap> cache() {
		return FileCache.getInstance().imageCache;
	}

	private static void show(ImageView imageView, Bitmap bitmap) {
		if (res != null)
			imageView.setImageDrawable(new BitmapDrawable(res, bitmap));
		else
			imageView.setImageBitmap(bitmap);
	}

	private static class BitmapTask extends AsyncTask<Void, Void, Bitmap> {
		private final String url;
		private final ImageView imageView;

		BitmapTask(String url, ImageView imageView) {
			this.url = url;
			this.imageView = imageView;
		}

		@Override
		protected Bitmap doInBackground(Void... params) {
			try {
				InputStream in = new URL(url).openStream();
				byte[] data = StreamTool.read(in);
				return BitmapFactory.decodeByteArray(data, 0, data.length);
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}

		@Override
		protected void onPostExecute(Bitmap bitmap) {
			if (bitmap == null)
				return;
			cache().put(url, bitmap);
			if (url.equals(imageView.getTag(R.id.image_url)))
				show(imageView, bitmap);
		}
	}
}
