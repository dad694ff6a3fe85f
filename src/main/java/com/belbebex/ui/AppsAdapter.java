/*
 * Adapts app icons downloaded from the same recommendation service into ImageView rows. The
 * constructor adds eight placeholder drawables, then synchronously fetches and parses page 1. That
 * fills the static URLS (icon addresses) and APP_DL_URLS (bComment values) arrays, plus one map
 * per row with "task" and "pic" slots. getView shows the cached bitmap for a position and starts a
 * GetItemImageTask when none is stored. The task decodes the icon into that row's "pic" slot and
 * calls notifyDataSetChanged, so getView runs again and finds it.
 */
package com.belbebex.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppsAdapter extends BaseAdapter {
	private Context contex;// 上下文
	// 显示图片资源
	private List<Integer> imageList = new ArrayList<Integer>();
	List<app_recom_json> app_dl_object = null;

	/**
	 * Static, so every instance shares the arrays last built by loadAppList.
	 */
	private static String[] URLS;
	public static String[] APP_DL_URLS;

	/**
	 * One map per URL, index-aligned with URLS: "task" holds the AsyncTask started for that row
	 * and "pic" holds the decoded Bitmap, both null until set.
	 */
	private List<HashMap<String, Object>> mData;

	public AppsAdapter(Context context) {
		contex = context;
		imageList.add(R.drawable.g11);
		imageList.add(R.drawable.g12);
		imageList.add(R.drawable.g13);
		imageList.add(R.drawable.g14);
		imageList.add(R.drawable.g15);
		imageList.add(R.drawable.g16);
		imageList.add(R.drawable.g17);
		imageList.add(R.drawable.g18);
		// Performs the network request on whatever thread constructs the adapter, and returns only
		// after parsing.
		loadAppList();
	}

	
	public void loadAppList(){
		
		try {
			app_dl_object = getJSONLabelByUid();
		} catch (Exception e) {
			e.printStackTrace();
			Log.i("labels_array", "20130227100000getJSONLabelByUid_ERROR");
		}
		
		// Both arrays have one slot per parsed item, in response order.
		APP_DL_URLS = new String[app_dl_object.size()];
		URLS = new String[app_dl_object.size()];
		for(int i = 0; i < app_dl_object.size();i++){
			Log.i("URLS", app_dl_object.get(i).getsmallImgUrl());
			URLS[i] = app_dl_object.get(i).getsmallImgUrl();
			APP_DL_URLS[i] = app_dl_object.get(i).getbComment();
		}
		
		// task列表
		mData = new ArrayList<HashMap<String, Object>>(URLS.length);
		// 初始化任务列表
		for (int i = 0; i < URLS.length; i++) {
			HashMap<String, Object> data = new HashMap<String, Object>();
			data.put("task", null);
			data.put("pic", null);
			mData.add(data);
		}
	}

	public List<app_recom_json> getJSONLabelByUid() throws Exception {
		Log.i("moreapp","moreappppppppppppaaaaaaaaaaaaaapppppppp");
		String path = "http://api.apphub.example/1sservice/api/getRecommendApps?packageId=9&page=1&pageSize=20";
		URL url = new URL(path);
		HttpURLConnection conn = (HttpURLConnection) url.openConnection();
		// Always requests page 1 with 20 items, with a 5-second connect timeout.
		conn.setConnectTimeout(5 * 1000);
		conn.setRequestMethod("GET");
		InputStream inStream = conn.getInputStream();
		return parseJSON(inStream);

	}
	private static List<app_recom_json> parseJSON(InputStream inStream)
			throws Exception {  	
		byte[] app_data = StreamTool.read(inStream);// 调用工具类对其读出     

		// Decodes the bytes with the platform default charset.
		String app_json = new String(app_data);// 转换为字符串
		Log.v("String label_json", app_json);

		List<app_recom_json> appdlInfos = null;
		
		try {
			JSONObject jsonObject = new JSONObject(app_json);
			// Only smallImgUrl and bComment are read; null values become "".
			JSONArray app_label_Json = jsonObject.getJSONArray("items");
			appdlInfos = new ArrayList<app_recom_json>();
			for (int i = 0; i < app_label_Json.length(); i++) {
				JSONObject app_dl_Object = app_label_Json.getJSONObject(i);
				app_recom_json app_Info = new app_recom_json();

				if (app_dl_Object.isNull("smallImgUrl")) {
					app_Info.setsmallImgUrl("");
				} else {
					app_Info.setsmallImgUrl(app_dl_Object
							.getString("smallImgUrl"));
				}
				

				if (app_dl_Object.isNull("bComment")) {
					app_Info.setbComment("");
				} else {
					app_Info.setbComment(app_dl_Object.getString("bComment"));
				}
				
				appdlInfos.add(app_Info);
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}

		Log.v("labels_array.getJSONObject", "2222adfa");
		Log.v("labels_array.getJSONObject", "" + app_json);
		return appdlInfos;
	}
	
	public int getImageCount() {
		return URLS.length;
	}

	public String getImageItem(int position) {
		return URLS[position];
	}

	public long getImageItemId(int position) {
		return URLS[position].hashCode();
	}

	@Override
	public final int getCount() {
		// Caps rows at the eight drawables: 20 URLs give 8 rows, 5 URLs give 5.
		return (URLS.length > 8 ? imageList.size() : URLS.length);
	}

	@Override
	public final Object getItem(int i) {
		// Returns a drawable id from imageList, not the app data.
		return imageList.get(i);
	}

	@Override
	public final long getItemId(int i) {
		return i;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView imageView = null;
		// Recycled views are reused as they are; new ones get a fixed 80x80 pixel size.
		if (convertView == null) {
			imageView = new ImageView(contex);
			// 设置显示比例类型
			imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
			imageView.setLayoutParams(new AbsListView.LayoutParams(80, 80));
		} else {
			imageView = (ImageView) convertView;
		}
		Bitmap bitmap = (Bitmap) mData.get(position).get("pic");
		if (bitmap != null) { // 图片已加载
			imageView.setImageBitmap(bitmap);
		}// 图片未下载则设置默认背景
		else {
			imageView.setBackgroundResource(R.drawable.g11);
			imageView.setBackgroundColor(0xFFFFFFFF);
		}
		// Storing the task in the row's map stops later getView calls for the same position from
		// starting another download; a finished or failed task stays stored, so a failed download
		// is not retried.
		AsyncTask mAsyncTask = (AsyncTask) mData.get(position).get("task");
		if ((mAsyncTask == null) || mAsyncTask.isCancelled()) {
			// 下载图片
			mData.get(position)
					.put("task",
							new GetItemImageTask(URLS[position], position)
									.execute((Void[]) null));
		}
		return imageView;
}
   	
	// 异步加载图片
		class GetItemImageTask extends AsyncTask<Void, Void, Void> {
			String Url;
			int position;

			GetItemImageTask(String Url, int position) {
				this.Url = Url;
				this.position = position;
			}

			@Override
			protected Void doInBackground(Void... params) {
				// Skips the download when the slot already holds a bitmap.
				Bitmap bit = (Bitmap) mData.get(position).get("pic");
				if (bit == null) {
					try {
						URL url = new URL(Url);
						URLConnection conn = url.openConnection();
						Bitmap mBitmap = BitmapFactory.decodeStream(conn.getInputStream());
						// decodeStream returns null for data it cannot decode, which leaves the
						// slot empty.
						mData.get(position).put("pic", mBitmap);
					} catch (MalformedURLException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				// Runs on the UI thread; the redraw calls getView again, which now finds the
				// bitmap.
				notifyDataSetChanged();
			}
		}
}
