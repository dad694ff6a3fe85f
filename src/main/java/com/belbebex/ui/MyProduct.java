/*
 * Shows the logged-in user's favorites as a three-column waterfall of images, with two tabs (goods
 * and resources) selected by xp. Each page of 20 items is fetched on the single-thread loader and
 * parsed into parallel lists indexed by global item position. The cells are then laid out on the
 * UI thread, and item n lands in column n % 3. Scrolling to the bottom loads the next page, while
 * pull-to-refresh, tab switches, deletions and onResume rebuild the columns and request the pages
 * again. Each page result carries the first column it was queued for and is dropped if the columns
 * were rebuilt in between, and button counts and the avatar are fetched separately and posted back
 * to the UI thread.
 */
package com.belbebex.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.connect.LoginOnlyActivity;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

//我的单品页面
public class MyProduct extends Activity implements RefreshableView.RefreshListener,
		LazyScrollView.OnScrollListener, RefreshableView.OnOutScrollListener {
	private Context mContext;
	String TAG = "我的单品";
	/**
	 * Last loaded page (0-based) of the resources tab. The server request sends this value plus
	 * one, and a rebuild reloads pages 0 through this value.
	 */
	private int current_page = 0;// 当前 page_xingfan
	/**
	 * Same role as current_page, but for the goods tab.
	 */
	private int current_page_good = 0;// 当前
	/**
	 * Page size, and also the stride between pages in the item lists, so page p covers global
	 * indexes p*20 to p*20+19.
	 */
	private int count = 20;// 每页 显示的 图片个数
	private int column = 3;// 显示列数
	/**
	 * Totals shown on the two tab buttons. They are written on the loader thread by refreshCount
	 * and read afterwards on the UI thread.
	 */
	private int goodCount = 0;
	private int resourceCount = 0;

	/**
	 * ListImageUrls and ListResourceId are parallel lists for the resources tab, and a cell's view
	 * tag holds their shared index.
	 */
	private List<String> ListImageUrls = new ArrayList<String>();// 已加载的图片url列表
	/**
	 * ListImageUrlsGood, ListGoodId and ListCurrentPrice are parallel lists for the goods tab, all
	 * filled at the same index per item.
	 */
	private List<String> ListImageUrlsGood = new ArrayList<String>();// 已加载的图片url列表
	private List<String> ListResourceId = new ArrayList<String>();// 已加载的resourceId列表
	private List<Integer> ListCurrentPrice = new ArrayList<Integer>();// 已加载的价格列表
	private List<Integer> ListGoodId = new ArrayList<Integer>();// 已加载的商品Id列表
	/**
	 * True selects the goods tab (addImageGood, favFlag=2), and false selects the resources tab
	 * (addImage, favFlag=1).
	 */
	private boolean xp = true;// xp is productPage and !xp is xingfan page
	private Button button_myproduct;
	private Button button_myxingfan;

	private TextView userName;
	private ImageView productImage;

	private Bitmap usrImage;
	private String usrName;
	LayoutInflater mLayoutInflater;
	private TextView loadtext;// 显示加载图片
	private LinearLayout progressbar;// 显示加载图片

	private RefreshableView mRefreshableView;// 下拉刷新工具类

	private LazyScrollView lazyScrollView;// 滚动视图
	private LinearLayout waterfall_container;// 图片容器

	/**
	 * Set once in initWaterfallView as the screen width divided by column, and also handed to each
	 * ImageDownLoadAsyncTask.
	 */
	private int item_width;// 图片宽度
	/**
	 * The current column layouts. Every rebuild replaces them wholesale with new objects, which is
	 * what the identity check in addImage and addImageGood detects.
	 */
	private ArrayList<LinearLayout> linearLayouts;// 存放 列的布局

	/**
	 * Holds only the most recently started task, because each new cell overwrites it.
	 */
	private ImageDownLoadAsyncTask asyncTask;// 逐个显示 线程
	// 依次在后台线程中执行本页的网络请求
	private ExecutorService loader = Executors.newSingleThreadExecutor();

	// 下拉刷新的 Handler
	Handler handler = new Handler() {
		// Runs 500 ms after a pull-to-refresh. It ends the refresh animation and replaces the
		// columns with empty ones. It then re-queues every page from 0 up to the current page of
		// the active tab, so the visible range is rebuilt in order. Finally it refreshes the
		// counts and the user header.
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			mRefreshableView.finishRefresh();

			linearLayouts.clear();
			waterfall_container.removeAllViews();
			for (int i = 0; i < column; i++) {
				LinearLayout layout = new LinearLayout(MyProduct.this);
				LinearLayout.LayoutParams itemParam = new LinearLayout.LayoutParams(
						item_width, LayoutParams.WRAP_CONTENT);
				layout.setOrientation(LinearLayout.VERTICAL);
				layout.setLayoutParams(itemParam);

				linearLayouts.add(layout);
				waterfall_container.addView(layout);
			}
			if (xp) {
				for (int k = 0; k <= current_page_good; k++) {
					addImageGood(k, count);
				}
			} else {
				for (int k = 0; k <= current_page; k++) {
					addImage(k, count);
				}
			}

			refreshCount();
			refreshUser();
		};
	};

	/**
	 * The order of steps matters. init wires the refresh view before initWaterfallView sets its
	 * scroll listener, and FindViews assigns the buttons before their backgrounds are set. The
	 * columns also exist before the first page is queued. When no user is logged in (userid -1),
	 * the login screen is started instead of loading page 0.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.myproduct);

		mLayoutInflater = getLayoutInflater();
		mContext = this;

		userName = (TextView) findViewById(R.id.userName);
		productImage = (ImageView) findViewById(R.id.productImage);

		init();

		initWaterfallView();
		FindViews();
		button_myproduct
				.setBackgroundResource(R.drawable.btn_wdyc_on);
		button_myxingfan.setBackgroundResource(R.drawable.btn_wdyc);

		SetListeners();
		if (FileCache.userid != -1) {// 用户已经登陆
			refreshUser();
			refreshCount();
			addImageGood(current_page_good, count);
		} else {
			Intent intent = new Intent(this, LoginOnlyActivity.class);
			startActivity(intent);
		}
		
	}

	// 初始化
	private void init() {
		initView();
	}

	/**
	 * 初始化组件
	 */
	private void initView() {
		mRefreshableView = (RefreshableView) findViewById(R.id.refresh_root);// 下拉刷新组件

		initData();
	}

	/**
	 * 初始化数据
	 */
	private void initData() {
		mRefreshableView
				.setRefreshListener(MyProduct.this);
	}

	/**
	 * 下拉刷新
	 */
	@Override
	public void onRefresh(RefreshableView view) {
		// Message code 1 is the one onDestroy removes, so a pending refresh does not fire after
		// destruction.
		handler.sendEmptyMessageDelayed(1, 500);
	}

	/**
	 * Last message returned by a delete request, written from the loader thread.
	 */
	private String message = new String();
	/**
	 * 解析json得到返回的message
	 * @throws IOException
	 */
	public void parseNewsJSON_shoucang(String url) throws IOException {
		// Sends the request and keeps the server's "message" field in message. On a network error
		// json stays empty, JSONObject then throws JSONException, and message keeps its previous
		// value.
		String json = "";
		try {
			json = getStringFromUrl(url);
		} catch (IOException e) {
			Log.e("IOException is : ", e.toString());
			e.printStackTrace();
		}
		try {
			JSONObject jsonObject = new JSONObject(json);
			message = jsonObject.getString("message");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 获取星范的个数
	 * @throws IOException
	 */
	public int getResourceCountsFromJSON() throws IOException {
		// Requests a single item per page only to read page.itemCount, the total number of
		// resource favorites. uid falls back to 1 without a login. A network error or a JSON error
		// both return 0, because num is left unchanged.
		String url = "";
		int uid = 1;
		int num = 0;
		if(FileCache.userid !=-1){
			uid = FileCache.userid;
		}
		url = "http://api.favorites.example/1sservice/api/getResourceFavorite.json?uid="
				+ uid
				+ "&favFlag=1"
				+ "&page="
				+ 1
				+ "&pageSize=" + 1 + "&platformType=-1";
		String json = "";
		try {
			json = getStringFromUrl(url);
		} catch (IOException e) {
			Log.e("IOException is : ", e.toString());
			e.printStackTrace();
			return num;
		}
		try {
			JSONObject jsonObject = new JSONObject(json);
			num = jsonObject.getJSONObject("page").getInt("itemCount");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return num;
	}

	/**
	 * 获取单品的个数
	 * @throws IOException
	 */
	public int getGoodCountsFromJSON() throws IOException {
		String url = "";
		int uid = 1;
		int num = 0;
		if(FileCache.userid !=-1){
			 uid = FileCache.userid;
			// Logged-in users send their id, and otherwise uid is left empty in the query. The
			// count is read the same way as in getResourceCountsFromJSON.
			url = "http://api.favorites.example/1sservice/api/getGoodFavorite.json?uid=" + uid
					+ "&favFlag=2"
					+ "&page="
					+ 1
					+ "&pageSize=" + 1 + "&platformType=-1";
		}else{
			url = "http://api.favorites.example/1sservice/api/getGoodFavorite.json?uid="
					+ ""
					+ "&favFlag=2"
					+ "&page="
					+ 1
					+ "&pageSize=" + 1 + "&platformType=-1";
		}
		
		String json = "";
		try {
			json = getStringFromUrl(url);
		} catch (IOException e) {
			Log.e("IOException is : ", e.toString());
			e.printStackTrace();
			return num;
		}
		try {
			JSONObject jsonObject = new JSONObject(json);
			num = jsonObject.getJSONObject("page").getInt("itemCount");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return num;
	}

	/**
	 * 解析JSON
	 */
	public int parseNewsJSON(String url, int nw) throws IOException {
		// Returns how many items the page held, or 0 if the request or the JSON parsing failed. nw
		// is the global index of the page's first item.
		String json = "";
		int image_num = 0;
		try {
			json = getStringFromUrl(url);
		} catch (IOException e) {
			Log.e("IOException is : ", e.toString());
			e.printStackTrace();
			return image_num;
		}
		try {
			JSONObject jsonObject = new JSONObject(json);
			JSONArray jsonObjectIn = jsonObject.getJSONArray("items");
			// Global index i maps back to array position i % 20, which holds because nw is a
			// multiple of the page size 20. For example, page 2 gives nw = 40, so i runs 40, 41,
			// ... and reads array entries 0, 1, ...
			for (int i = nw; i < jsonObjectIn.length() + nw; i++) {
				JSONObject newsInfoLeftObject = jsonObjectIn.getJSONObject(i
						% 20);
				// List.add(index, element) throws IndexOutOfBoundsException when index exceeds the
				// list size, so earlier pages must already be parsed. The single-thread loader
				// runs queued pages in submission order.
				ListImageUrls.add(i,
						newsInfoLeftObject.getString("smallImgUrl"));
				ListResourceId.add(i,
						newsInfoLeftObject.getString("resourceId"));
			}
			image_num = jsonObjectIn.length();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return image_num;
	}

	/**
	 * 解析JSON 单品
	 */
	public int parseNewsJSONGood(String url, int nw) throws IOException {
		String json = "";
		int image_num = 0;
		try {
			json = getStringFromUrl(url);
		} catch (IOException e) {
			Log.e("IOException is : ", e.toString());
			e.printStackTrace();
			return image_num;
		}
		try {
			JSONObject jsonObject = new JSONObject(json);
			JSONArray jsonObjectIn = jsonObject.getJSONArray("items");
			// Same index mapping as parseNewsJSON. It fills the three goods lists at the same
			// position, so URL, goodId and price stay aligned.
			for (int i = nw; i < jsonObjectIn.length() + nw; i++) {
				JSONObject newsInfoLeftObject = jsonObjectIn.getJSONObject(i
						% 20);
				ListImageUrlsGood.add(i,
						newsInfoLeftObject.getString("smallImgUrl"));
				ListGoodId.add(i, newsInfoLeftObject.getInt("goodId"));
				ListCurrentPrice.add(i,
						newsInfoLeftObject.getInt("currentPrice"));
			}
			image_num = jsonObjectIn.length();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return image_num;
	}

	/**
	 * Blocking GET that creates a new DefaultHttpClient per call and decodes the body as UTF-8.
	 * Every caller shown runs it on loader rather than on the UI thread.
	 */
	public String getStringFromUrl(String url) throws ClientProtocolException,
			IOException {
		// 取得HttpClient 对象
		HttpGet httpRequest = new HttpGet(url);
		HttpClient httpclient = new DefaultHttpClient();
		// 请求HttpClient ，取得HttpResponse
		HttpResponse httpResponse = httpclient
				.execute(httpRequest);
		return EntityUtils.toString(httpResponse.getEntity(), "UTF-8");
	}

	/**
	 * 初始化 组件的位置
	 */
	@SuppressWarnings("deprecation")
	public void initWaterfallView() {
		lazyScrollView = (LazyScrollView) findViewById(R.id.waterfall_scroll);
		lazyScrollView.getView();

		mRefreshableView.getView();
		mRefreshableView.setOnScrollListener(this);
		waterfall_container = (LinearLayout) findViewById(R.id.waterfall_container);

		progressbar = (LinearLayout) findViewById(R.id.progressbar);
		progressbar.setVisibility(View.GONE);

		loadtext = (TextView) findViewById(R.id.loadtext);
		loadtext.setVisibility(View.GONE);

		// 获取屏幕的宽度
		WindowManager manager = getWindowManager();
		Display display = manager.getDefaultDisplay();
		// For example, a 1080-pixel-wide display gives an item_width of 360 for each of the 3
		// columns.
		item_width = display.getWidth() / column; // 根据列数平分屏幕

		linearLayouts = new ArrayList<LinearLayout>();

		for (int i = 0; i < column; i++) {
			LinearLayout layout = new LinearLayout(this);
			LinearLayout.LayoutParams itemParam = new LinearLayout.LayoutParams(
					item_width, LayoutParams.WRAP_CONTENT);
			layout.setOrientation(LinearLayout.VERTICAL);
			layout.setLayoutParams(itemParam);

			linearLayouts.add(layout);
			waterfall_container.addView(layout);
		}
	}

	/**
	 * 加载图片
	 */
	private void addImage(int current_page, int count) {
		// 本页的图片放进这些列，除非加载完之前列已重建
		final LinearLayout firstColumn = linearLayouts.get(0);
		// The network request and the parsing run on loader, and only the view work is posted back
		// to the UI thread. firstColumn is captured on the calling thread, so it identifies the
		// columns this page was requested for.
		loader.execute(new Runnable() {
			public void run() {
				int image_num = 1;
				int uid = 1;
				if(FileCache.userid!=-1){
					 uid = FileCache.userid;
				}
				String jsonUrl = "http://api.favorites.example/1sservice/api/getResourceFavorite.json?uid="
						+ uid
						+ "&favFlag=1"
						+ "&page="
						+ (current_page + 1)
						+ "&pageSize="
						+ count
						+ "&pageSize=20&platformType=-1";

				// Global index of the page's first item; for example, page 1 starts at 20.
				int i = current_page * count;
				try {
					image_num = parseNewsJSON(jsonUrl, i);
				} catch (IOException e) {
					e.printStackTrace();
				}
				final int loaded = image_num;
				runOnUiThread(new Runnable() {
					public void run() {
						// A rebuild in between (refresh, tab switch, delete or onResume) creates
						// new column objects, so this stale page is not drawn.
						if (firstColumn != linearLayouts.get(0)) {
							return;
						}
						// 起始列
						int j = (current_page * count) % 3;
						// 显示图片
						for (int i1 = current_page * count; (i1 < (current_page + 1) * count)
								&& (i1 < (current_page * count) + loaded); i1++) {
							// The loop stops at the end of the page or after the loaded items,
							// whichever comes first, so an empty or failed page draws nothing. j
							// starts at (page*20) % 3 and wraps at column, putting each item n in
							// column n % 3. For example, page 1 puts item 20 in column 2 and then
							// item 21 in column 0.
							String imageUrl = ListImageUrls.get(i1);
							addBitMapToImage(imageUrl, j, i1);
							j = j + 1;
							if (j >= column) {
								j = 0;
							}
						}
					}
				});
			}
		});
	}

	/**
	 * 按照顺序 逐个显示Bitmap到各个单元格中
	 */
	private void addBitMapToImage(String imageUrl, int j, int i) {
		// Builds one cell: an image loaded by its own async task, plus a delete button. Both are
		// tagged with the global index i so the click handlers can look up ListResourceId.
		ImageView imageView = new ImageView(MyProduct.this);
		ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.FILL_PARENT);
		imageView.setLayoutParams(layoutParams);
		imageView.setPadding(2, 0, 2, 2);
		imageView.setBackgroundResource(R.drawable.image_border);
		imageView.setMinimumHeight(150);

		// 显示进度条
		asyncTask = new ImageDownLoadAsyncTask(MyProduct.this, imageUrl,
				imageView, item_width);
		asyncTask.setProgressbar(progressbar);
		asyncTask.setLoadtext(loadtext);
		asyncTask.execute();

		imageView.setTag(i);

		// 右上部分
		RelativeLayout layout = new RelativeLayout(this);

		View topView = mLayoutInflater.inflate(R.layout.myproduct_top, null);
		final ImageButton imagebutton = (ImageButton) topView
				.findViewById(R.id.imageButton);
		imagebutton.setClickable(true);
		imagebutton.setTag(i);
		RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);

		// Pins the delete button to the cell's top-right corner, on top of the image.
		params2.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		params2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

		topView.setLayoutParams(params2);

		layout.addView(imageView);
		layout.addView(topView);
		// j chooses which of the current columns receives the cell.
		linearLayouts.get(j).addView(layout);

		// Deletes this resource favorite. The delete request is queued on loader before the reload
		// pages, so the single-thread executor sends the reload requests only after the delete
		// request has finished.
		imagebutton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Changes the button immediately, before the rebuild below replaces the cell.
				imagebutton.setBackgroundResource(R.drawable.icon_34);
				// 删除收藏
				int uid = 1;
				if(FileCache.userid!=-1){
					 uid = FileCache.userid;
				}
				// type=1 marks a resource favorite here, while the goods handler sends type=2 with
				// a goodId.
				String url = "http://api.favorites.example/1sservice/api/delFavorite.json?uid="
						+ uid
						+ "&rids="
						+ ListResourceId.get((Integer) v.getTag())
						+ "&type=1";
				loader.execute(new Runnable() {
					public void run() {
						try {
							parseNewsJSON_shoucang(url);
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				});
				// Rebuilds the columns, reloads all pages of the active tab and refreshes the
				// counts. The new column objects also make any page still in flight discard
				// itself.
				linearLayouts.clear();
				waterfall_container.removeAllViews();
				for (int i = 0; i < column; i++) {
					LinearLayout layout = new LinearLayout(MyProduct.this);
					LinearLayout.LayoutParams itemParam = new LinearLayout.LayoutParams(
							item_width, LayoutParams.WRAP_CONTENT);
					layout.setOrientation(LinearLayout.VERTICAL);
					layout.setLayoutParams(itemParam);

					linearLayouts.add(layout);
					waterfall_container.addView(layout);
				}
				if (xp) {
					for (int k = 0; k <= current_page_good; k++) {
						addImageGood(k, count);
					}
				} else {
					for (int k = 0; k <= current_page; k++) {
						addImage(k, count);
					}
				}
				refreshCount();

			}
		});

		// Opens MingXingSimilarity with the tapped item's resourceId, found through the view's
		// tag.
		imageView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// 星范详情
				Intent intent = new Intent(MyProduct.this,
						MingXingSimilarity.class);
				intent.putExtra("resourceId",
						ListResourceId.get((Integer) v.getTag()));
				startActivity(intent);
			}

		});
	}

	/**
	 * 加载图片 单品
	 */
	private void addImageGood(int current_page, int count) {
		// 本页的图片放进这些列，除非加载完之前列已重建
		final LinearLayout firstColumn = linearLayouts.get(0);
		// Goods counterpart of addImage. It uses the same paging, column placement and
		// stale-column check, but calls getGoodFavorite with favFlag=2 and fills the goods lists.
		loader.execute(new Runnable() {
			public void run() {
				int image_num = 1;
				int uid = 1;
				if(FileCache.userid!=-1){
					 uid = FileCache.userid;
				}
		
				String jsonUrl = "http://api.favorites.example/1sservice/api/getGoodFavorite.json?uid=" + uid
						+ "&favFlag=2" + "&page=" + (current_page + 1) + "&pageSize="
						+ count + "&pageSize=20&platformType=-1";

				int i = current_page * count;
				try {
					image_num = parseNewsJSONGood(jsonUrl, i);
				} catch (IOException e) {
					e.printStackTrace();
				}
				final int loaded = image_num;
				runOnUiThread(new Runnable() {
					public void run() {
						if (firstColumn != linearLayouts.get(0)) {
							return;
						}
						// 起始列
						int j = (current_page * count) % 3;
						// 显示图片
						for (int i1 = current_page * count; (i1 < (current_page + 1) * count)
								&& (i1 < (current_page * count) + loaded); i1++) {
							// Item n goes to column n % 3, as in addImage.
							String imageUrl = ListImageUrlsGood.get(i1);
							addBitMapToImageGood(imageUrl, j, i1);
							j = j + 1;
							if (j >= column) {
								j = 0;
							}

						}
					}
				});
			}
		});
	}

	/**
	 * 按照顺序 逐个显示Bitmap到各个单元格中 单品
	 */
	private void addBitMapToImageGood(String imageUrl, int j, final int i) {
		// Works like addBitMapToImage, but the cell also shows the price, and i is used for the
		// price lookup and both tags.
		ImageView imageView = new ImageView(MyProduct.this);
		ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.FILL_PARENT);
		imageView.setLayoutParams(layoutParams);
		imageView.setPadding(2, 0, 2, 2);
		imageView.setBackgroundResource(R.drawable.image_border);
		imageView.setMinimumHeight(150);
		// 显示进度条
		asyncTask = new ImageDownLoadAsyncTask(MyProduct.this, imageUrl,
				imageView, item_width);
		asyncTask.setProgressbar(progressbar);
		asyncTask.setLoadtext(loadtext);
		asyncTask.execute();

		imageView.setTag(i);

		// 右上部分
		RelativeLayout layout = new RelativeLayout(this);

		View topView = mLayoutInflater.inflate(R.layout.myproduct_top, null);
		final ImageButton imagebutton = (ImageButton) topView
				.findViewById(R.id.imageButton);
		imagebutton.setClickable(true);
		imagebutton.setTag(i);

		RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);

		params2.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		params2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		topView.setLayoutParams(params2);

		// 右下部分
		View priceView = mLayoutInflater
				.inflate(R.layout.myproduct_bottom, null);
		TextView priceTextview = (TextView) priceView
				.findViewById(R.id.priceTextView);

		int priceNow = ListCurrentPrice.get(i);
		// The price is an integer, so for example 128 is shown as ￥128.00.
		priceTextview.setText("￥" + priceNow + ".00");
		priceTextview.setTag(i);

		RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);

		params1.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		params1.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		priceView.setLayoutParams(params1);

		// topView is added last, so the delete button is drawn above both the image and the price
		// view.
		layout.addView(imageView);
		layout.addView(priceView);
		layout.addView(topView);

		linearLayouts.get(j).addView(layout);

		// Same delete-and-rebuild flow as the resource cell, but it sends the goodId with type=2.
		imagebutton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				imagebutton.setBackgroundResource(R.drawable.icon_34);
				// 删除收藏
				int uid = 1;
				if(FileCache.userid!=-1){
					 uid = FileCache.userid;
				}
				String url = "http://api.favorites.example/1sservice/api/delFavorite.json?uid="
						+ uid
						+ "&rids="
						+ ListGoodId.get((Integer) v.getTag())
						+ "&type=2";
				loader.execute(new Runnable() {
					public void run() {
						try {
							parseNewsJSON_shoucang(url);
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				});
				linearLayouts.clear();
				waterfall_container.removeAllViews();
				for (int i = 0; i < column; i++) {
					LinearLayout layout = new LinearLayout(MyProduct.this);
					LinearLayout.LayoutParams itemParam = new LinearLayout.LayoutParams(
							item_width, LayoutParams.WRAP_CONTENT);
					layout.setOrientation(LinearLayout.VERTICAL);
					layout.setLayoutParams(itemParam);

					linearLayouts.add(layout);
					waterfall_container.addView(layout);
				}
				if (xp) {
					for (int k = 0; k <= current_page_good; k++) {
						addImageGood(k, count);
					}
				} else {
					for (int k = 0; k <= current_page; k++) {
						addImage(k, count);
					}
				}
				refreshCount();
			}
		});

		// Opens ProductDetail with the goodId stored at the tapped index.
		imageView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// 单品详情
				Intent intent = new Intent(MyProduct.this, ProductDetail.class);
				intent.putExtra("goodId", ListGoodId.get((Integer) v.getTag()));
				startActivity(intent);
			}
		});
	}

	/**
	 * 滑动到最底部
	 */
	@Override
	public void onBottom() {
		// 加载下一次请求图片
		if (xp) {
			// The pre-increment advances the active tab's page before the request, so the counter
			// is the last page queued even if that page comes back empty.
			addImageGood(++current_page_good, count);
		} else {
			addImage(++current_page, count);
		}
		Log.v(TAG, "------到底了------");
	}

	/**
	 * 滑动到最顶部
	 */
	@Override
	public void onTop() {
		Log.v(TAG, "------到顶了------");
	}

	/**
	 * 滑动到中间
	 */
	@Override
	public void onScroll() {
		Log.v(TAG, "------没有到顶,也没有到底------");
	}
	
	/**
	 * 滑动到最底部
	 */
	@Override
	public void onOutBottom() {
		// 加载下一次请求图片
		if (xp) {
			// Same as onBottom, for RefreshableView's out-of-bounds bottom event.
			addImageGood(++current_page_good, count);
		} else {
			addImage(++current_page, count);
		}
		Log.v(TAG, "------Out到底了------");
	}

	/**
	 * 滑动到最顶部
	 */
	@Override
	public void onOutTop() {
		Log.v(TAG, "------Out到顶了------");
	}

	/**
	 * 滑动到中间
	 */
	@Override
	public void onOutScroll() {
		Log.v(TAG, "------Out没有到顶,也没有到底------");
	}

	/**
	 * Find Views
	 */
	public void FindViews() {
		// refreshCount writes to these buttons, so they must be assigned before it is called.
		button_myproduct = (Button) findViewById(R.id.myproduct_button);
		button_myxingfan = (Button) findViewById(R.id.myxingfan_button);
		if(FileCache.userid !=-1){
			refreshCount();
		}
		
	}

	/**
	 * refresh count number
	 */
	public void refreshCount() {
		// The two count requests run back to back on loader, and then the labels are set on the UI
		// thread. Without a login the labels are reset synchronously and show no number.
		if(FileCache.userid!=-1){
			loader.execute(new Runnable() {
				public void run() {
					try {
						goodCount = getGoodCountsFromJSON();
						resourceCount = getResourceCountsFromJSON();
					} catch (IOException e) {
						e.printStackTrace();
					}
					runOnUiThread(new Runnable() {
						public void run() {
							String gCount = "" + goodCount;
							// Counts above 99 are shown as "99+"; for example, 150 becomes "99+"
							// while 42 stays "42".
							if (goodCount > 99) {
								gCount = "99+";
							}
							String rCount = "" + resourceCount;
							if (resourceCount > 99) {
								rCount = "99+";
							}
							button_myproduct.setText("我的单品"
									+ " " + gCount);
							button_myxingfan.setText("我的星范"
									+ " " + rCount);
						}
					});
				}
			});
		}else {
			goodCount = 0;
			resourceCount = 0;
			button_myproduct.setText("我的单品"
					+ " ");
			button_myxingfan.setText("我的星范"
					+ " ");
		}
		
	}

	/**
	 * refresh user's image and name
	 */
	public void refreshUser() {
		// With a login and a profile image URL, a plain thread downloads the avatar and signals
		// DownloadPic. Every other case signals UnLogin, which shows the default picture and the
		// stored name.
		if(FileCache.userid !=-1){
			if(FileCache.profile_image_url!=null){
				new Thread(new Runnable() {
					@Override
					public void run() {
						try {
							URL url = new URL(FileCache.profile_image_url);
							HttpURLConnection conn = (HttpURLConnection) url
									.openConnection();
							conn.setDoInput(true);
							conn.connect();
							InputStream is = conn.getInputStream();
							if (is == null) {
								Log.d("tag", "error");
								throw new RuntimeException("stream is null");
							} else {
								
								// bm is assigned before the message is sent, so handlerlogininfo
								// reads the decoded bitmap.
								bm = BitmapFactory.decodeStream(is);
								is.close();
							}
							conn.disconnect();
							// A null stream or any exception skips this message, so the header
							// keeps its previous content.
							Message msg = new Message();
							msg.what = DownloadPic;
							handlerlogininfo.sendMessage(msg);
						} catch (IOException e) {
							e.printStackTrace();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}).start();
			}else{
				Message msg = new Message();
				msg.what = UnLogin;
				handlerlogininfo.sendMessage(msg);
			}
		}else{
			Message msg = new Message();
			msg.what = UnLogin;
			handlerlogininfo.sendMessage(msg);
		}
	}

	/**
	 * Decoded avatar, handed from the download thread to handlerlogininfo.
	 */
	Bitmap bm;
	/**
	 * Message codes that handlerlogininfo switches on.
	 */
	int DownloadPic = 0;
	int UnLogin = 1;
	/**
	 * Created with the activity on the UI thread, so handleMessage runs there and may update
	 * views.
	 */
	private Handler handlerlogininfo = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == DownloadPic) {
				productImage.setImageBitmap(bm);
				String user = null;
				try {
					// screen_name is URL-decoded as UTF-8 before display, and if decoding throws,
					// user stays null.
					user = URLDecoder.decode(FileCache.screen_name, "UTF-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				userName.setText(user);
			}
			if (msg.what == UnLogin) {
				productImage.setImageResource(R.drawable.share_01a);
				userName.setText(FileCache.getInstance().getUsrName());
			}
		}
	};

	/**
	 * Button Listener
	 */
	private OnClickListener myproductPage = new OnClickListener() {
		// Switches to the goods tab: it highlights the goods button, refreshes the counts,
		// replaces the columns and restarts from page 0. Without a login it opens the login screen
		// instead.
		public void onClick(View v) {
			if(FileCache.userid!=-1){
				button_myproduct
				.setBackgroundResource(R.drawable.btn_wdyc_on);
				button_myxingfan.setBackgroundResource(R.drawable.btn_wdyc);
				xp = true;
				refreshCount();
				linearLayouts.clear();
				waterfall_container.removeAllViews();
				for (int i = 0; i < column; i++) {
					LinearLayout layout = new LinearLayout(MyProduct.this);
					LinearLayout.LayoutParams itemParam = new LinearLayout.LayoutParams(
							item_width, LayoutParams.WRAP_CONTENT);
					layout.setOrientation(LinearLayout.VERTICAL);
					layout.setLayoutParams(itemParam);

					linearLayouts.add(layout);
					waterfall_container.addView(layout);
				}
				current_page_good = 0;// 当前
				addImageGood(current_page_good, count);
			}else{
				Intent intent = new Intent(MyProduct.this, LoginOnlyActivity.class);
				startActivity(intent);
			}
			
		}
	};

	/**
	 * Switches to the resources tab and restarts it from page 0. Unlike the goods tab, it does not
	 * refresh the counts.
	 */
	private OnClickListener myxingfanPage = new OnClickListener() {
		public void onClick(View v) {
			if(FileCache.userid!=-1){
				button_myproduct.setBackgroundResource(R.drawable.btn_wdyc);
				button_myxingfan.setBackgroundResource(R.drawable.btn_wdyc_on);
				xp = false;
				linearLayouts.clear();
				waterfall_container.removeAllViews();
				for (int i = 0; i < column; i++) {
					LinearLayout layout = new LinearLayout(MyProduct.this);
					LinearLayout.LayoutParams itemParam = new LinearLayout.LayoutParams(
							item_width, LayoutParams.WRAP_CONTENT);
					layout.setOrientation(LinearLayout.VERTICAL);
					layout.setLayoutParams(itemParam);
					linearLayouts.add(layout);
					waterfall_container.addView(layout);
				}
				current_page = 0;// 当前 page_xingfan
				addImage(current_page, count);
			}else{
				Intent intent = new Intent(MyProduct.this, LoginOnlyActivity.class);
				startActivity(intent);
			}
			
		}
	};

	/**
	 * Called after FindViews, so both buttons already exist.
	 */
	private void SetListeners() {
		button_myproduct
				.setOnClickListener(myproductPage);
		
		button_myxingfan.setOnClickListener(myxingfanPage);
		
	}

	/**
	 * Back asks for confirmation instead of closing right away.
	 */
	@Override
	public void onBackPressed() {
		openQuitDialog();
	}

	private void openQuitDialog() {
		AlertDialog.Builder quitDialog = new AlertDialog.Builder(MyProduct.this);
		quitDialog.setTitle(R.string.quit_title);
		quitDialog.setMessage(R.string.quit_msg);
		quitDialog.setPositiveButton(R.string.ok_label,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						finish();
						
					}
				});
		// The cancel listener does nothing, so the dialog simply closes and the activity stays.
		quitDialog.setNegativeButton(R.string.cancel_label,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						
					}
				});
		quitDialog.show();
	}

	public void onStart() {
		super.onStart();
		Log.e(TAG, "OnStart...");
	}

	/**
	 * Branches on the login state and FileCache.hasShoucang. When logged out with hasShoucang
	 * false, it hides the grid, resets both pages to 0 and shows the logged-out header. When
	 * logged in, it shows the grid, rebuilds the columns and reloads every page up to the current
	 * one, and refreshes the counts and header. The two logged-in branches differ only in whether
	 * that refresh runs before or after the reload. Logged out with hasShoucang true matches no
	 * branch. Because onResume follows onCreate, these rebuilds make the page queued in onCreate
	 * fail the column check.
	 */
	@Override
	protected void onResume() {
		if(FileCache.userid == -1  && FileCache.hasShoucang==false){
			waterfall_container.setVisibility(View.GONE);
			refreshUser();
			refreshCount();
			current_page_good = 0;
			current_page = 0;
		}
		if(FileCache.userid != -1  && FileCache.hasShoucang==true){
			waterfall_container.setVisibility(View.VISIBLE);
			linearLayouts.clear();
			waterfall_container.removeAllViews();
			for (int i = 0; i < column; i++) {
				LinearLayout layout = new LinearLayout(MyProduct.this);
				LinearLayout.LayoutParams itemParam = new LinearLayout.LayoutParams(
						item_width, LayoutParams.WRAP_CONTENT);
				layout.setOrientation(LinearLayout.VERTICAL);
				layout.setLayoutParams(itemParam);

				linearLayouts.add(layout);
				waterfall_container.addView(layout);
			}
			if (xp) {
				for (int k = 0; k <= current_page_good; k++) {
					addImageGood(k, count);
				}
			} else {
				for (int k = 0; k <= current_page; k++) {
					addImage(k, count);
				}
			}
			refreshCount();
			refreshUser();
		}
		if(FileCache.userid != -1 && FileCache.hasShoucang==false){
			waterfall_container.setVisibility(View.VISIBLE);
			refreshUser();
			refreshCount();
			linearLayouts.clear();
			waterfall_container.removeAllViews();
			for (int i = 0; i < column; i++) {
				LinearLayout layout = new LinearLayout(MyProduct.this);
				LinearLayout.LayoutParams itemParam = new LinearLayout.LayoutParams(
						item_width, LayoutParams.WRAP_CONTENT);
				layout.setOrientation(LinearLayout.VERTICAL);
				layout.setLayoutParams(itemParam);
				linearLayouts.add(layout);
				waterfall_container.addView(layout);
			}
			if (xp) {
				for (int k = 0; k <= current_page_good; k++) {
					addImageGood(k, count);
				}
			} else {
				for (int k = 0; k <= current_page; k++) {
					addImage(k, count);
				}
			}
		}
		
		super.onResume();
		Log.e(TAG, "OnResume...");
	}

	public void onPause() {
		super.onPause();
		Log.e(TAG, "OnPause...");
	}

	public void onStop() {
		super.onStop();
		Log.e(TAG, "OnStop...");
	}

	public void onRestart() {
		super.onRestart();
		Log.e(TAG, "OnRestart...");
	}

	public void onDestroy() {
		super.onDestroy();
		// Removes a pending pull-to-refresh message, so handleMessage does not run after the
		// activity is gone.
		handler.removeMessages(1);
		// Stops loader from accepting new tasks, while tasks already queued still run.
		loader.shutdown();
		Log.e(TAG, "OnDestory...");
	}

}
