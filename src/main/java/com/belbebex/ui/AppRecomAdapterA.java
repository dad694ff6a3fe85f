/*
 * Adapts an already parsed list of app_recom_json entries to ListView rows, whereas
 * AppRecomAdapter fetches its own data. getView reuses a recycled row's ViewHolder when one is
 * available and has an ImageDownloader fill the icon from smallImgUrl. It shows resName and
 * cComment, and wires the button to start the AppRecommendDownload service with bComment as the
 * download URL when that value ends in "apk". getCount reads its size from the list passed to the
 * constructor, which is kept as the same object rather than a copy.
 */
package com.belbebex.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.peldeza.logic.AppRecommendDownload;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppRecomAdapterA extends BaseAdapter{

	private Context context;
	private LayoutInflater mInflater;
	List<app_recom_json> app_dl_object = null;
	String TAG = "应用推荐下载";
	/**
	 * A single downloader instance serves every row of this adapter.
	 */
	private final ImageDownloader imageDownloader = new ImageDownloader();
	/**
	 * appInfo must be non-null, because getCount calls size on it directly.
	 */
	public AppRecomAdapterA(Context context,List<app_recom_json> appInfo) {
		this.context = context;

		mInflater = LayoutInflater.from(context);
		app_dl_object = appInfo;
		
	
	}

	/**
	 * Turns a response body into entries from its top-level "items" array, using empty strings for
	 * absent or null fields. It returns null if the body has no such array, and only the entries
	 * read so far if a later element fails to parse.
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
		return  app_dl_object.size();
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
		
		// Inflating only when convertView is null lets the ListView recycle rows; the holder kept
		// as the tag avoids repeated findViewById calls.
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

		final app_recom_json app = app_dl_object.get(position);

		// Called on every bind, including recycled rows, so the image view is always given the URL
		// of the row it now shows.
		imageDownloader.download(app.getsmallImgUrl(), holder.imageTv);


		holder.nameTv.setText(app.getresName());
		holder.recommendTv.setText( app.getcComment());
		
		holder.clickMeBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				
				// bComment is used as the download location. A value ending in ".APK" also passes,
				// because the check runs on the lower-cased string; anything else is only logged.
				String DownloadPath = app.getbComment();
				Log.i("download", DownloadPath);
				if(DownloadPath.toLowerCase().endsWith("apk")){
					Intent intent = new Intent(context, AppRecommendDownload.class);
					// Stopping the service first means each click restarts it with this row's URL.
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

}
