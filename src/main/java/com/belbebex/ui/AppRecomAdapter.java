/*
 * Feeds a ListView with recommended apps fetched from the configured server as JSON. The
 * constructor downloads and parses the list synchronously. It copies each item's image URL, name
 * and two comment fields into parallel arrays, then wraps them in AppEntity rows that share one
 * bundled placeholder bitmap. mData holds, for each position, the AsyncTask fetching that row's
 * icon and the decoded Bitmap once it arrives. getView starts a GetItemImageTask for any row whose
 * task is absent or cancelled, and each finished task calls notifyDataSetChanged so the list
 * redraws with the new picture.
 */
package com.belbebex.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.AsyncTask;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.peldeza.com.Configure;
import com.peldeza.logic.AppRecommendDownload;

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

public class AppRecomAdapter extends BaseAdapter{
	/**
	 * Static, so it is shared by every instance; each constructor call replaces it with the URLs
	 * of the newest list, which getView and GetItemImageTask read by position.
	 */
	private static String[] APP_URLS=null;
	private List<AppEntity> appList = new ArrayList<AppEntity>();
	private Context context;
	private LayoutInflater mInflater;
	List<app_recom_json> app_dl_object = null;
	String[] app_rec_name = null;
	String[] app_cComment = null;
	String[] app_bComment = null;
	private HashMap<Integer, Bitmap> bitmapMap = new  HashMap<Integer,Bitmap>();  
	/**
	 * One map per row with a "task" key holding the running AsyncTask and a "pic" key holding the
	 * downloaded Bitmap, which stays null until fetched; index i lines up with appList and
	 * APP_URLS.
	 */
	private List<HashMap<String, Object>> mData =new ArrayList<HashMap<String, Object>>(); 
	String TAG = "应用推荐下载";
	public AppRecomAdapter(Context context) {
		this.context = context;

		mInflater = LayoutInflater.from(context);
		// Decoded once and passed to every AppEntity, so all rows share this one Bitmap object.
		Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.g11);
		
		try {

			// Performs a blocking HTTP request on the calling thread; any exception is printed and
			// logged, leaving app_dl_object null for the fallback below.
			app_dl_object = getJSONLabelByUid();

		} catch (Exception e) {

			e.printStackTrace();

			Log.i("labels_array", "20130227100000getJSONLabelByUid_ERROR");

		}
		// fall back to an empty list when the download or parsing failed
		if (app_dl_object == null) {
			app_dl_object = new ArrayList<app_recom_json>();
		}
		app_bComment = new String[app_dl_object.size()];
		app_cComment = new String[app_dl_object.size()];
		app_rec_name = new String[app_dl_object.size()];
		APP_URLS = new String[app_dl_object.size()];
		// For a response with three items, each array has length 3 and APP_URLS[1] holds the
		// second item's smallImgUrl; an empty list gives zero-length arrays and an empty adapter.
		for (int i = 0; i < app_dl_object.size(); i++) {

			APP_URLS[i] = app_dl_object.get(i).getsmallImgUrl();

			app_rec_name[i] = app_dl_object.get(i).getresName();

		
			app_bComment[i] = app_dl_object.get(i).getbComment();

			app_cComment[i] = app_dl_object.get(i).getcComment();

		}
		// Each row starts with a null task and a null pic, which tells getView to launch a
		// download for it the first time it is bound.
		mData= new ArrayList<HashMap<String,Object>>(app_dl_object.size());
		for (int i = 0; i < app_dl_object.size(); i++) {
		HashMap<String, Object> h=new HashMap<String, Object>();
		h.put("task", null);
		h.put("pic", null);
		mData.add(h);
		}
		for (int i = 0; i < app_dl_object.size(); i++) {
			
			AppEntity app = new AppEntity(bitmap, app_rec_name[i], app_cComment[i], app_bComment[i]);

			appList.add(app);

		}

	}

	public int getAPP_URLSCount(){
		return APP_URLS.length;
	}
	public String getAPP_URLSItem(int position){
		return APP_URLS[position];
	}
	
	public long getAPP_URLSItemId(int position){
		return APP_URLS[position].hashCode();
	}
	public void getBitmap(){
		for (int i = 0; i < APP_URLS.length; i++) {
			// Starts one download per URL; the results land in mData's "pic" slots, but the tasks
			// themselves are not stored in the "task" slots.
			GetItemImageTask task= (GetItemImageTask) new GetItemImageTask(APP_URLS[i],i).execute((Void[]) null);
			
		}
	}
	public List<app_recom_json> getJSONLabelByUid() throws Exception {

		Log.i("moreapp", "moreappppppppppppaaaaaaaaaaaaaapppppppp");
		// Asks for page 1 with a page size of 20, so at most that many apps are requested.
		String path = "http://"+Configure.SERVER_ADDRESS+"/appservice/api/getRecommendApps?packageId=9&page=1&pageSize=20";

		URL url = new URL(path);

		HttpURLConnection conn = (HttpURLConnection) url.openConnection();

		// Only the connect phase is limited, to 5000 ms; no read timeout is set here.
		conn.setConnectTimeout(5 * 1000);

		conn.setRequestMethod("GET");

		InputStream inStream = conn.getInputStream();

		return parseJSON(inStream);

	}

	/**
	 * Reads the whole stream, decodes it with the platform default charset, and reads entries from
	 * the top-level "items" array, turning absent or null fields into empty strings. A
	 * JSONException is caught and printed. If it happens before the list is created, null is
	 * returned; if it happens partway through, the entries read so far are returned.
	 */
	private static List<app_recom_json> parseJSON(InputStream inStream)
			throws Exception {

		byte[] app_data = StreamTool.read(inStream);

		// 把json数据转换成字符串类型

		String app_json = new String(app_data);

		// 可以在eclipse上打印服务器返回的json数据

		Log.v("String label_json", app_json);
		List<app_recom_json> appdlInfos = null;
		// 从服务器抓取JSON流，把它传递给一个JSON对象

		try {

			JSONArray app_label_Json = new JSONObject(app_json)
					.getJSONArray("items");

			appdlInfos = new ArrayList<app_recom_json>();

			for (int i = 0; i < app_label_Json.length(); i++) {

				JSONObject app_dl_Object = app_label_Json.getJSONObject(i);

				app_recom_json app_Info = new app_recom_json();

				app_Info.setsmallImgUrl(app_dl_Object.isNull("smallImgUrl") ? ""
						: app_dl_Object.getString("smallImgUrl"));

				app_Info.setresName(app_dl_Object.isNull("resName") ? ""
						: app_dl_Object.getString("resName"));

				app_Info.setbComment(app_dl_Object.isNull("bComment") ? ""
						: app_dl_Object.getString("bComment"));

				app_Info.setcComment(app_dl_Object.isNull("cComment") ? ""
						: app_dl_Object.getString("cComment"));

				app_Info.setintroLon(app_dl_Object.isNull("introLon") ? ""
						: app_dl_Object.getString("introLon"));

				appdlInfos.add(app_Info);
			}

		} catch (JSONException e) {

			e.printStackTrace();
		}

		Log.v("labels_array.getJSONObject", "2222adfa");
		Log.v("labels_array.getJSONObject", "" + app_json);

		return appdlInfos;

	}

	
	@Override
	public int getCount() {
		return appList.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}
	
    @Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		ViewHolder holder = null;
		
		// A new row is inflated and its child views looked up only once; recycled rows get their
		// ViewHolder back from the tag.
		if ( convertView == null )
		{
			holder = new ViewHolder();
			
			convertView = mInflater.inflate(R.layout.app_recom_listitem, null);
			
			holder.imageTv = (ImageView)convertView.findViewById(R.id.appImage);
			holder.nameTv = (TextView)convertView.findViewById(R.id.appName);
			holder.recommendTv = (TextView)convertView.findViewById(R.id.appRecommend);
			holder.clickMeBtn = (Button)convertView.findViewById(R.id.clickme_btn);
			
			convertView.setTag(holder);
		}
		else
		{
			holder = (ViewHolder)convertView.getTag();
		}

		final AppEntity app = appList.get(position);
		Bitmap bitmap = (Bitmap) mData.get(position).get("pic");

		// Until the icon arrives, the image is cleared and the background set to white, so a
		// recycled row does not keep showing another app's icon.
		if (bitmap != null) {
			holder.imageTv.setImageBitmap(bitmap);
		} else {
			holder.imageTv.setImageBitmap(null);
			holder.imageTv.setBackgroundColor(Color.WHITE);
		}
		//此时 是空的。任务没有执行，创建并直接申请执行。
		AsyncTask task = (AsyncTask) mData.get(position).get("task");
		// A row gets a task only once. Even if its download failed and left pic null, the finished
		// task stays in the map and is not cancelled, so later binds do not fetch that row again.
		if (task == null || task.isCancelled()) {
			mData.get(position).put(
					"task",
					new GetItemImageTask(APP_URLS[position],position).execute((Void[]) null));
		}

		holder.nameTv.setText(app.getAppName());
		holder.recommendTv.setText( app.getIntroduction());
		
		holder.clickMeBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				String DownloadPath = app.getDownloadUrl();
				Log.i("download", DownloadPath);
				// The service starts only for a value ending in "apk" compared in lower case, so
				// ".APK" matches too; any other value is only logged.
				if(DownloadPath.toLowerCase().endsWith("apk")){
					Intent intent = new Intent(context, AppRecommendDownload.class);
					// Stopping the service first means each click restarts it with the URL just
					// chosen.
					context.stopService(intent);
					intent.putExtra("DownloadUrl", DownloadPath);
					Log.i(TAG, "应用推荐进行下载");
					context.startService(intent);
					Toast.makeText(context, "正在下载，请稍后....", Toast.LENGTH_SHORT).show();
				}
			}
		});
		
		return convertView;
	}
	
	public final class ViewHolder{
		public ImageView imageTv;
		public TextView nameTv;
		public TextView recommendTv;
		public Button clickMeBtn;
	}
    
	/**
	 * Shows a dialog naming the app; its OK button does nothing beyond the default dismissal.
	 */
	public void showInfo( AppEntity app){
		
		new AlertDialog.Builder(context)
		 .setTitle("APP推荐下载")
		 .setMessage("开始下载您选择的 APP：" + app.getAppName())
		 .setPositiveButton("确定", new DialogInterface.OnClickListener() {
	               @Override
	               public void onClick(DialogInterface dialog, int which) {
	               }
	         })
	      .show();
		
	}
	/**
	 * Fetches the icon for row i on a background thread and stores it in mData. onPostExecute runs
	 * on the UI thread and refreshes the whole list. If the row already has a picture, the network
	 * call is skipped. A failed download is only printed and leaves pic null.
	 */
	class GetItemImageTask extends AsyncTask<Void, Void, Void>{
	         
	    String url;
	    int i;
	    GetItemImageTask(String url,int i){
	        this.url=url;
	        this.i=i;
	    }
	    @Override
	    protected Void doInBackground(Void... params) {
	        Bitmap bm = (Bitmap) mData.get(i).get("pic");
	        if(bm==null){
	        try {
	                URL uriRef=new URL(url);
	                URLConnection con=uriRef.openConnection();
	                Bitmap d= BitmapFactory.decodeStream(con.getInputStream());
	                mData.get(i).put("pic", d);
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
	        notifyDataSetChanged();
	    }
	}
	
}
