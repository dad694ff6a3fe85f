/*
 * Shows a paged list of recommended apps fetched as JSON over HTTP. onCreate connects a ListView
 * to an adapter over appList and requests page 1. Each request runs on a background thread that
 * fetches and parses one page, then posts the result to the handler, which appends the rows on the
 * UI thread. The scroll listener asks for the next page when the list nears its end, gated by
 * isLoading and by current_count against the total read from the first response. The back button
 * and the back key both dismiss the progress dialog and finish.
 */
package com.belbebex.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.peldeza.com.Tools;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

//更多应用推荐页面

public class AppRecommendA extends Activity {
	/**
	 * Built over appList itself, so rows the handler appends show up after notifyDataSetChanged.
	 */
	AppRecomAdapterA appAdapter;
	ProgressDialog pd;
	/**
	 * The loader thread replaces this with a handler-obtained message before each send; the
	 * initial instance is not sent.
	 */
	Message msg = new Message();
	boolean isLoading = false;
	private List<app_recom_json> appList = new ArrayList<app_recom_json>();
	/**
	 * Page the scroll listener last asked for; it is pre-incremented, so its first request is page
	 * 2, after the page 1 that loadNext requests.
	 */
	private int current_page = 1;
	String tag = "应用推荐";
	/**
	 * Rows received so far, compared against total to decide whether more pages exist.
	 */
	int current_count = 0;
	/**
	 * Item count from the first parsed response's page object; it stays 0 until then, which keeps
	 * the scroll listener from requesting pages.
	 */
	int total = 0;
	/**
	 * Set once total has been read, so later pages do not overwrite it.
	 */
	boolean flag = false;
	/**
	 * Message codes posted from the loader thread: 0 adds its rows, redraws the list and hides the spinner, 1
	 * shows it, 2 reports a failed fetch, 3 reports that everything is loaded, 4 reports that
	 * there is nothing more. Every code except 1 ends by hiding the dialog.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {

			if (msg.what == 0) {
				// Built by parseNewsJSON on the loader thread; copying it into appList here keeps
				// every change to the adapter's data on the UI thread.
				List<app_recom_json> appInfo = (List<app_recom_json>) msg.obj;
				for (int i = 0; i < appInfo.size(); i++) {
					appList.add(appInfo.get(i));
				}
				appAdapter.notifyDataSetChanged();
				pd.hide();
			}
			if (msg.what == 1) {
				pd.show();
			}
			if (msg.what == 2) {
				Toast.makeText(AppRecommendA.this, "无法获取应用推荐信息", Toast.LENGTH_SHORT).show();
				pd.hide();
			}
			if (msg.what == 3) {
				Toast.makeText(AppRecommendA.this, "已经完全获取应用推荐信息", Toast.LENGTH_SHORT).show();
				pd.hide();
			}
			if(msg.what == 4){
				Toast.makeText(AppRecommendA.this, "无更多应用推荐信息", Toast.LENGTH_SHORT).show();
				pd.hide();
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 无标题栏
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.app_recommend);

		ListView listview = (ListView) findViewById(R.id.recommendlist);
		listview.setOnScrollListener(new MyScrollListener());
		appAdapter = new AppRecomAdapterA(this, appList);
		listview.setAdapter(appAdapter);

		pd = new ProgressDialog(this);
		pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		pd.setMessage("请稍候！");
		// 初始化btn
		FindViews();

		// 注册监听
		SetListeners();

		loadNext();

	}

	/**
	 * Passes 1 directly and leaves current_page at 1, so the scroll listener's ++current_page asks
	 * for page 2 next.
	 */
	private void loadNext() {
		loadNextPage(1);
	}

	/**
	 * The parameter shadows the current_page field, so the URL uses the value passed in, not the
	 * field.
	 */
	public void loadNextPage(int current_page) {
		// 进度条
		pd.show();
		// isLoading is true from here until the request has run. The scroll listener checks it so
		// it does not start a second request while this one is under way.
		isLoading = true;
		final String url = "http://api.apphub.example/1sservice/api/getRecommendApps?packageId=9" + "&page="
				+ current_page + "&pageSize=20";
		new Thread() {
			public void run() {
				super.run();
				List<app_recom_json> appInfo = null;
				try {
					appInfo = parseNewsJSON(url);
				} catch (IOException e) {
					e.printStackTrace();
				} finally {
					// Cleared in finally, so a failed fetch also lets the scroll listener request
					// again; this happens before the result message reaches the UI thread.
					isLoading = false;
				}

				if (appInfo == null) {
					msg = handler.obtainMessage();
					msg.what = 2;
					handler.sendMessage(msg);
				} else if (!(current_count < total)) {
					msg = handler.obtainMessage();
					msg.what = 3;
					handler.sendMessage(msg);
				} else {
					// Counts rows actually received. After two full pages it is 40, and loading
					// stops once that meets total. The rows go to the list on the UI thread (message 0).
					current_count += appInfo.size();
					msg = handler.obtainMessage();
					msg.what = 0;
					msg.obj = appInfo;
					handler.sendMessage(msg);
				}
			};
		}.start();
	}

	/**
	 * 从url读取返回内容
	 * 
	 * @param url
	 * @return
	 * @throws IOException
	 * @throws ClientProtocolException
	 */
	public String getStringFromUrl(String url) throws ClientProtocolException, IOException {

		// 请求HTTP
		HttpGet request = new HttpGet(url);
		// A new client is created for every request, and the response body is read as a UTF-8
		// string.
		HttpClient httpClient = new DefaultHttpClient();
		HttpResponse response = httpClient.execute(request);

		return EntityUtils.toString(response.getEntity(), "UTF-8");
	}

	/**
	 * 获取并解析应用推荐列表，首次解析时记录总条数
	 * 
	 * @param url
	 * @return
	 * @throws IOException
	 */
	public List<app_recom_json> parseNewsJSON(String url) throws IOException {
		// Returns null when the network check fails, the request throws, the body is empty, or
		// "items" is missing; null fields in an item become empty strings.
		String json = "";
		if (Tools.isNetworkAvailable(this)) {

			try {
				json = getStringFromUrl(url);
			} catch (IOException e) {
				Log.e("IOException is : ", e.toString());
				e.printStackTrace();
				return null;
			}
		} else {
			return null;
		}
		List<app_recom_json> appdlInfos = null;
		try {

			if (json == null || "".equals(json)) {
				
			} else {
				// A JSONException thrown after the list exists ends parsing and returns the rows
				// built so far.
				JSONObject newsObject = new JSONObject(json);
				JSONArray app_label_Json = newsObject.getJSONArray("items");
				appdlInfos = new ArrayList<app_recom_json>();
				for (int i = 0; i < app_label_Json.length(); i++) {
					JSONObject app_dl_Object = app_label_Json.getJSONObject(i);
					app_recom_json app_Info = new app_recom_json();

					app_Info.setsmallImgUrl(app_dl_Object.isNull("smallImgUrl") ? "" : app_dl_Object
							.getString("smallImgUrl"));
					app_Info.setresName(app_dl_Object.isNull("resName") ? "" : app_dl_Object.getString("resName"));
					app_Info.setbComment(app_dl_Object.isNull("bComment") ? "" : app_dl_Object.getString("bComment"));
					app_Info.setcComment(app_dl_Object.isNull("cComment") ? "" : app_dl_Object.getString("cComment"));
					app_Info.setintroLon(app_dl_Object.isNull("introLon") ? "" : app_dl_Object.getString("introLon"));
					appdlInfos.add(app_Info);

				}
				// If reading itemCount throws, flag stays false, so the next parsed page tries
				// again.
				if(!flag){
					JSONObject page_object = newsObject.getJSONObject("page");
					total = page_object.getInt("itemCount");
					Log.v(tag, "total: "+ String.valueOf(total));
					flag = true;
				}
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return appdlInfos;

	}

	class MyScrollListener implements AbsListView.OnScrollListener {

		public void onScrollStateChanged(AbsListView view, int scrollState) {

		}

		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			// Loads only when the last visible position is within 3 rows of the end: with 20 rows,
			// first 10 and 8 visible gives 18, not below 17, so the next page is requested; first
			// 5 gives 13 and only logs. An empty list also reaches the else branch, where a total
			// of 0 blocks loading.
			if (firstVisibleItem + visibleItemCount < totalItemCount - 3) {
				Log.v(tag, "firstVisibleItem: " + firstVisibleItem);
				Log.v(tag, "visibleItemCount: " + visibleItemCount);
				Log.v(tag, "totalItemCount: " + totalItemCount);
				Log.v(tag, "firstVisibleItem + visibleItemCount: " + (firstVisibleItem + visibleItemCount));
			} else {
				// Requests stop once the received rows reach total.
				if (!isLoading&&current_count<total) {
					Log.v(tag, "加载下一页");
					loadNextPage(++current_page);
				}
			}

		}
	}

	/**
	 * 初始化Views
	 */
	public void FindViews() {

		// Must run before SetListeners, which uses button_back.
		button_back = (Button) findViewById(R.id.moreapp_bt_left);

	}

	private Button button_back;

	/**
	 * 注册事件监听器
	 */
	private void SetListeners() {

		button_back.setOnClickListener(to_SetPage);

	}

	private View.OnClickListener to_SetPage = new View.OnClickListener() {

		public void onClick(View v) {
			// The dialog is dismissed before finishing so it is not left showing once the
			// activity's window goes away.
			pd.dismiss();
			finish();
		}

	};

	/*
	 * 返回键监听
	 */
	@Override
	public void onBackPressed() {
		// Same path as the title back button.
		pd.dismiss();
		finish();
	}

}
