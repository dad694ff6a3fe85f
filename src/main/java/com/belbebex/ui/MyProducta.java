/*
 * Shows a signed-in user's profile with four tabs: favorited goods and favorited resources as a
 * three-column image waterfall, a list of orders, and a coin log. Every server request except the
 * profile image runs on the single-thread executor `loader`, so requests run one at a time in the
 * order they were queued, and results return to the main thread via runOnUiThread or a Handler.
 * Each waterfall page is parsed into parallel lists indexed by global position, then laid out
 * round-robin across the columns. The columns are rebuilt on refresh, delete, tab switch and
 * resume, and a page whose columns were replaced before it arrived is dropped. FileCache.userid of
 * -1 means signed out; requests then fall back to uid 1, and tab clicks open the login screen
 * instead.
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
import android.os.StrictMode;
import android.util.Log;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.velrozo.tool.Alert;

import com.example.connect.LoginOnlyActivity;
import com.peldeza.com.Tools;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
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

/**
 * Takes pull-to-refresh callbacks and two sets of scroll callbacks; only the two bottom callbacks
 * do work, loading the next page of the active favorites tab.
 */
public class MyProducta extends Activity  implements
		RefreshableView.RefreshListener, LazyScrollView.OnScrollListener,RefreshableView.OnOutScrollListener{
	
	/**
	 * Pull-to-refresh wrapper around the waterfall; it is hidden while the order or coin tab is
	 * shown and made visible again by the two favorites tabs.
	 */
	private RefreshableView mRefreshableView;
	
	String TAG="MyProduct";

	// current tab: 1 goods, 2 resources, 3 orders, 4 coin log
	int flag = 1;

	// last loaded page of the resource favorites
	private int current_page = 0;
	// last loaded page of the goods favorites
	private int current_page_good = 0;

	// page size
	private int count = 20;
	
	/**
	 * Width of one waterfall column in pixels, the screen width divided by column, e.g. 1080 / 3 =
	 * 360; set once in initWaterfallView and reused whenever the columns are rebuilt.
	 */
	private int item_width;
	
	/**
	 * Number of waterfall columns; also the modulus that picks the column for each tile.
	 */
	private final int column = 3; 
	
	/**
	 * Progress indicator and loading text handed to every image download task; both start hidden.
	 */
	private LinearLayout progressbar;
	private TextView loadtext;
	
	private LazyScrollView lazyScrollView;
	private LinearLayout waterfall_container;
	// one vertical layout per waterfall column
	private ArrayList<LinearLayout> linearLayouts;
	/**
	 * Holds only the most recently started image task, since each new tile overwrites it.
	 */
	private ImageDownLoadAsyncTask asyncTask;
	// runs the screen's requests one after another off the main thread; the list adapters get copies of the rows it loads
	private ExecutorService loader = Executors.newSingleThreadExecutor();

	/**
	 * Both filled by handlerlogininfo on the main thread.
	 */
	private TextView userName;
	private ImageView productImage;
	// downloaded profile image
	Bitmap bm;
	
	private Context mContext;

	/**
	 * The selected tab's button gets the "_on" drawable and the other three get the plain one.
	 */
	private Button button_myproduct, button_myxingfan, button_myorder, button_yishanbi;

	/**
	 * Set by refreshCount; all show "0" when signed out.
	 */
	private TextView myproduct_count, myxingfan_count, myorder_count, yishanbi_count;

	/**
	 * Parent layout whose child at index 4 is swapped for the order or coin view.
	 */
	LinearLayout myproduct_linearLayout;

	/**
	 * Inflated once in FindViews and attached or detached as child 4 by the tab listeners.
	 */
	LinearLayout myorder_view;
	private ListView orderListview;

	LinearLayout yishanbi_view;
	private ListView yishanbiListview;
	
	//layout inflater
	LayoutInflater mLayoutInflater;
	
	private TextView title_text;
	
	/**
	 * Written on the loader thread by refreshCount and read in the runOnUiThread block that
	 * follows.
	 */
	private int goodCount=0, resourceCount=0, orderCount=0;
	private long yishanbiCount=0;
	/**
	 * Parallel lists for goods favorites: the entry for tile n is at index n, where n = page *
	 * count + position in page, and each tile's view tag holds n.
	 */
	private List<String> ListImageUrlsGood = new ArrayList<String>();
	private List<Integer> ListCurrentPrice = new ArrayList<Integer>();
	private List<Integer> ListGoodId = new ArrayList<Integer>();
	/**
	 * Parallel lists for resource favorites, indexed the same way as the goods lists.
	 */
	private List<String> ListImageUrls = new ArrayList<String>();
	private List<String> ListResourceId = new ArrayList<String>();
	/**
	 * Order rows rebuilt by AddDataToOrderList from the parallel order lists below.
	 */
	private List<MyOrderEntity> orderList = new ArrayList<MyOrderEntity>();
	/**
	 * Number of orders in the last parsed response; AddDataToOrderList reads that many entries.
	 */
	private int order_firstPage_count = 0;
	// order thumbnails keyed by image url
	private Map<String,Bitmap> order_good_imageCache = new HashMap<String,Bitmap>();
	/**
	 * Coin log rows; parseNewsJSONYishanbi clears and refills it on every call.
	 */
	private List<MyYishanbiEntity> yishanbiList = new ArrayList<MyYishanbiEntity>();
	private int yishanbi_firstPage_count = 0;
	
	// true while the goods favorites are shown, false for resource favorites
	private boolean xp = true;
	// message returned when deleting a favorite
	private String message = new String();

	private Button order_submit_btn;
	private Button get_freeyishanbi_btn;
	private Button yishanbi_duihuan_cash_btn;

	/**
	 * Parallel order lists filled by parseNewsJSONOrder; after a parse, indices 0 to count-1 hold
	 * that response in order.
	 */
	private List<Long> ListOrderId = new ArrayList<Long>();
	private List<String> ListResourceOrder = new ArrayList<String>();
	private List<String> ListGoodTitleOrder = new ArrayList<String>();
	private List<String> ListSmallImgUrlOrder = new ArrayList<String>();
	private List<Integer> ListCurrentPriceOrder = new ArrayList<Integer>();
	private List<Integer> ListGoodIdOrder = new ArrayList<Integer>();
	
	private List<Integer> ListYishanbi = new ArrayList<Integer>();
	
	private List<String> ListPayTime = new ArrayList<String>();
	
	private String usrName;

	private Bitmap usrImage;
	
	/**
	 * Message codes for handlerlogininfo: DownloadPic means bm holds the profile image; UnLogin
	 * means show the guest profile.
	 */
	int DownloadPic =0;
	int UnLogin =1;
	
	/**
	 * Builds the views, then either starts loading profile, counts, user info and the first goods
	 * page, or opens the login screen when signed out.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {		
		super.onCreate(savedInstanceState);
		// Logs disk and network access made on the main thread; the VM policy ends the process
		// when a SQLite object leaks.
		StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder()
		        .detectDiskReads()
		        .detectDiskWrites()
		        .detectNetwork()
		        .penaltyLog().build());
		StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder()
		        .detectLeakedSqlLiteObjects()
		        .detectLeakedSqlLiteObjects()
		        .penaltyLog()
		        .penaltyDeath().build());
		// An InflateException while building the layout is reported through a memory-error dialog
		// instead of crashing the activity.
		try{
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			setContentView(R.layout.myproducta);

		mLayoutInflater = this.getLayoutInflater();		
		mContext = this;

		userName = (TextView) findViewById(R.id.userName);
		productImage = (ImageView) findViewById(R.id.productImage);
		
		// Must run before initWaterfallView, which uses mRefreshableView and would find it null
		// otherwise.
		init();
		
		initWaterfallView();
		// FindViews must run before SetListeners and the background calls below, or the buttons
		// would still be null.
		FindViews();
		button_myproduct.setBackgroundResource(R.drawable.myproduct_btn_on);
		button_myxingfan.setBackgroundResource(R.drawable.myxingfan_btn);
		SetListeners();
		
		if (FileCache.userid != -1) {
			refreshUser();
			refreshCount();
			// Queued after refreshCount's requests on the same executor; to_ZfbBinder reads the
			// result from FileCache.user.
			loader.execute(new Runnable() {
				public void run() {
					try {
						FileCache.user = getUserInfo();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			});
			// Loads page 0 of the goods favorites, the default tab.
			addImageGood(current_page_good, count);
		
		} else {
			// Signed out: opens login, and this activity stays behind it with an empty waterfall
			// until onResume reloads it.
			Intent intent = new Intent(MyProducta.this, LoginOnlyActivity.class);
			startActivity(intent);
			Log.e(TAG,"Start Login Activity");
		}
	}catch(InflateException e)
	{
		Log.e(TAG,"InfalteException");
		Alert.OpenMemoryExceptionDialog(MyProducta.this);
	}
	}

	/**
	 * Chain of helpers that only registers this activity as the pull-to-refresh listener.
	 */
	private void init(){
		initView();
	}
	
	private void initView(){
		
		mRefreshableView = (RefreshableView)findViewById(R.id.refresh_root);
		
		initData();
		
	}
	
	private void initData(){
		mRefreshableView.setRefreshListener(this);
	}
	
	// rebuilds the waterfall after a pull-to-refresh
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			
			// Ends the pull animation first, then rebuilds; replacing the columns makes any page
			// still pending for the old columns drop itself.
			mRefreshableView.finishRefresh();
			linearLayouts.clear();
			waterfall_container.removeAllViews();
			for (int i = 0; i < column; i++) {
				LinearLayout layout = new LinearLayout(MyProducta.this);
				LinearLayout.LayoutParams itemParam = new LinearLayout.LayoutParams(
						item_width, LayoutParams.WRAP_CONTENT);
				layout.setOrientation(LinearLayout.VERTICAL);
				layout.setLayoutParams(itemParam);
				linearLayouts.add(layout);
				waterfall_container.addView(layout);
				}
			
			// Reloads every page loaded so far, e.g. current_page_good = 2 queues three requests
			// for pages 1 to 3 in order.
			if (xp) {
				for (int k = 0; k <= current_page_good; k++) {
					addImageGood(k, count);
				}
			}else{
				for (int k = 0; k <= current_page; k++) {
					addImage(k, count);
				}
			}
			
			refreshCount();
			refreshUser();
		}
	};

	/**
	 * Delays the rebuild by 500 ms through message 1, which onDestroy removes if it is still
	 * pending.
	 */
	public void onRefresh(RefreshableView view){
		handler.sendEmptyMessageDelayed(1,500);
	}
	
	/**
	 * Runs on the loader thread; stores the server's reply text in message. A failed request
	 * leaves json empty, the JSON parse fails, and message keeps its old value.
	 */
	public void parseNewsJSON_shoucang(String url) throws IOException {
		String json = "";
		try {
			json = getStringFromUrl(url);
		} catch (IOException e) {
			Log.e("IOException is : ", e.toString());
			e.printStackTrace();
		}
		try {
			JSONObject newsObject = new JSONObject(json);
			message = newsObject.getString("message");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	
	}
	
	/**
	 * Asks for a single-item page and reads page.itemCount, so only the total is fetched; returns
	 * 0 when the request fails or the field is missing, and uses uid 1 when signed out.
	 */
	public int getResourceCountsFromJSON() throws IOException {
		int uid = 1;
		if (FileCache.userid != -1) {
			uid = FileCache.userid;
		}
		String url = "http://api.shop.example/1sservice/api/getResourceFavorite.json?"
				+ "uid="+uid+"&favFlag=1&page=1&pageSize=1&platformType=-1";
		String json = "";
		try {
			json = getStringFromUrl(url);
		} catch (IOException e) {
			Log.e("IOException is : ", e.toString());
			e.printStackTrace();
			return 0;
		}
		int num = 0;
		try {
			JSONObject newsObject = new JSONObject(json);
			num = newsObject.getJSONObject("page").getInt("itemCount");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return num;
	}
	
	/**
	 * Same total-count request for goods favorites, except that signed out sends an empty uid.
	 */
	public int getGoodCountsFromJSON() throws IOException {
		String url = "";
		if (FileCache.userid != -1) {
			int uid = FileCache.userid;
			url = "http://api.shop.example/1sservice/api/getGoodFavorite.json?"
					+ "uid="+uid+"&favFlag=2&page=1&pageSize=1&platformType=-1";
		}
		else{
			url = "http://api.shop.example/1sservice/api/getGoodFavorite.json?uid=&favFlag=2&page=1&pageSize=1&platformType=-1";
		}
		String json = "";
		
		try {
			json = getStringFromUrl(url);
		} catch (IOException e) {
			Log.e("IOException is : ", e.toString());
			e.printStackTrace();
			return 0;
		}
		int num = 0;
		try {
			JSONObject newsObject = new JSONObject(json);
			num = newsObject.getJSONObject("page").getInt("itemCount");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return num;
	}
	
	/**
	 * Skips the request when no network is available; json stays empty, the empty check skips
	 * parsing, and 0 is returned.
	 */
	public int getOrderCountsFromJSON() throws IOException {
		int uid = 1;
		if (FileCache.userid != -1) {
			uid = FileCache.userid;
		}
		String url = "http://api.shop.example/1sservice/api/getTrades?"
				+"uid="+uid+"&page=1&pageSize=1";
		
		String json = "";
		if (Tools.isNetworkAvailable(this)) {
			try {
				json = getStringFromUrl(url);
			} catch (IOException e) {
				Log.e("IOException is : ", e.toString());
				e.printStackTrace();
				return 0;
			}
		}
		int num = 0;
		try {
			if (json != null && !"".equals(json)){
			JSONObject newsObject = new JSONObject(json);
			num = newsObject.getJSONObject("page").getInt("itemCount");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return num;
	}
	
	/**
	 * Reads the user's coin balance from the "ysb" field of the user record; returns 0 with no
	 * network, on request failure or on a bad reply.
	 */
	public long getYishanbiCountsFromJSON()
			throws IOException {
		int uid = 1;
		if (FileCache.userid != -1) {
			uid = FileCache.userid;
		}
		String url = "http://api.shop.example/1sservice/api/getUser?"
				+"uid="+uid;
		String json = "";
		if (Tools.isNetworkAvailable(this)) {
			try {
				json = getStringFromUrl(url);
			} catch (IOException e) {
				Log.e("IOException is : ", e.toString());
				e.printStackTrace();
				return 0;
			}
		}

		long num = 0;
		try {
			if (json != null && !"".equals(json)){
			JSONObject newsObject = new JSONObject(json);
			num = newsObject.getLong("ysb");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return num;
	}

	/**
	 * Returns null with no network or on request failure. When a field is missing, the
	 * JSONException leaves a non-null user with only the fields read before it set.
	 */
	public UserEntity getUserInfo() throws IOException {
		UserEntity user=null;
		int uid = 1;
		if (FileCache.userid != -1) {
			uid = FileCache.userid;
		}
		String url = "http://api.shop.example/1sservice/api/getUser?"
				+"uid="+uid;
		String json = "";
		if (Tools.isNetworkAvailable(this)) {
			try {
				json = getStringFromUrl(url);
			} catch (IOException e) {
				Log.e("IOException is : ", e.toString());
				e.printStackTrace();
				return null;
			}
		}
		try {
			if (json != null && !"".equals(json)){
			user = new UserEntity();
			
			JSONObject newsObject = new JSONObject(json);
			Log.v(TAG, json);
			int id = newsObject.getInt("id");
			long ysb = newsObject.getLong("ysb");
			String phone = newsObject.getString("phone");
			String alipay = newsObject.getString("alipay");
			String realName = newsObject.getString("realName");
			user.setId(id);
			user.setYsb(ysb);
			user.setPhone(phone);
			user.setAlipay(alipay);
			user.setRealName(realName);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return user;
	}
	
	/**
	 * nw is the global index of the page's first item and must be a multiple of 20 with the list
	 * already holding nw entries. Example: nw = 20 and 5 items gives i = 20 to 24, reads items
	 * 20%20 = 0 to 4, and inserts them at indices 20 to 24. Returns the item count, or 0 on
	 * failure.
	 */
	public int parseNewsJSON(String url,int nw) throws IOException {
		int image_num = 0;
		String json = "";
		try {
			json = getStringFromUrl(url);
		} catch (IOException e) {
			Log.e("IOException is : ", e.toString());
			e.printStackTrace();
			return image_num;
		}
		try {
			JSONObject newsObject = new JSONObject(json);
			JSONArray jsonObjectIn = newsObject.getJSONArray("items");
			
				for (int i = nw; i < jsonObjectIn.length()+nw; i++) {
				JSONObject newsInfoLeftObject = jsonObjectIn.getJSONObject(i%20);
				// List.add(i, ...) inserts at i and shifts any entry already there one place
				// later.
				ListImageUrls.add(i, newsInfoLeftObject
						.getString("smallImgUrl"));	
				ListResourceId.add(i, newsInfoLeftObject
						.getString("resourceId"));			
		      }
		    
			image_num = jsonObjectIn.length();
		return image_num;
		}catch (JSONException e) {
		e.printStackTrace();
		}
		return image_num;
	}
	
	/**
	 * Goods version of parseNewsJSON, filling the image, goodId and price lists at the same global
	 * index; same nw rule and return values.
	 */
	public int parseNewsJSONGood(String url,int nw) throws IOException {
		int image_num = 0;
		String json = "";
		try {
			json = getStringFromUrl(url);
		} catch (IOException e) {
			Log.e("IOException is : ", e.toString());
			e.printStackTrace();
			return image_num;
		}
		try {
			JSONObject newsObject = new JSONObject(json);
			JSONArray jsonObjectIn = newsObject.getJSONArray("items");
			
				for (int i = nw; i < jsonObjectIn.length()+nw; i++) {
				JSONObject newsInfoLeftObject = jsonObjectIn.getJSONObject(i%20);
				ListImageUrlsGood.add(i, newsInfoLeftObject
						.getString("smallImgUrl"));	
				ListGoodId.add(i, newsInfoLeftObject
						.getInt("goodId"));	
				ListCurrentPrice.add(i,newsInfoLeftObject.getInt("currentPrice"));
		      }
		    
			image_num = jsonObjectIn.length();
		return image_num;
		}catch (JSONException e) {
		e.printStackTrace();
		}
		return image_num;
	}
	   
	    /**
	     * Blocking GET with a new client per call, decoding the body as UTF-8; callers run it on
	     * the loader thread, and connection failures surface as IOException.
	     */
	    public String getStringFromUrl(String url)throws ClientProtocolException,IOException{ 
	        HttpGet httpRequest=new HttpGet(url); 
	        HttpClient httpclient=new DefaultHttpClient(); 
	        HttpResponse httpResponse=httpclient.execute(httpRequest); 
	        return EntityUtils.toString(httpResponse.getEntity(),"UTF-8"); 
	     
	     }
	    
	/**
	 * Finds the waterfall views, hides the load indicators, and builds the first set of column
	 * layouts, each item_width wide and growing downward.
	 */
	public void initWaterfallView() {
				
		lazyScrollView = (LazyScrollView)findViewById(R.id.waterfall_scroll);
		lazyScrollView.getView();
		mRefreshableView.getView();
		mRefreshableView.setOnScrollListener(this);
		waterfall_container = (LinearLayout) findViewById(R.id.waterfall_container);
		progressbar=(LinearLayout)findViewById(R.id.progressbar);
		progressbar.setVisibility(View.GONE);
		loadtext=(TextView)findViewById(R.id.loadtext);
        loadtext.setVisibility(View.GONE);
        item_width = (getWindowManager().getDefaultDisplay().getWidth())/column;
        linearLayouts = new ArrayList<LinearLayout>();
        for (int i = 0; i < column; i++) {  
        	LinearLayout layout = new LinearLayout(this);
        	LinearLayout.LayoutParams itemParam = new LinearLayout.LayoutParams(item_width, LayoutParams.WRAP_CONTENT);
        	layout.setOrientation(LinearLayout.VERTICAL);
        	layout.setLayoutParams(itemParam);
        	linearLayouts.add(layout);
        	waterfall_container.addView(layout);
        }
    }
	
	/**
	 * current_page and count here are the parameters, not the fields. The request asks for 1-based
	 * page current_page + 1, and parsing starts at global index current_page * count.
	 */
	private void addImage(int current_page, int count) {
		// the page goes to these columns, unless they are built anew before it comes
		final LinearLayout firstColumn = linearLayouts.get(0);
		loader.execute(new Runnable() {
			public void run() {
				int image_num = 1;
				int uid = 1;
				if (FileCache.userid != -1) {
					uid = FileCache.userid;
				}
				String jsonUrl = "http://api.shop.example/1sservice/api/getResourceFavorite.json?"
						+ "uid="+uid+"&favFlag=1&page="+(current_page+1)+"&pageSize="+count+"&pageSize=20&platformType=-1";
				int i = current_page*count;
				try {
					image_num = parseNewsJSON(jsonUrl,i);
				} catch (IOException e) {
					e.printStackTrace();
				}
				final int loaded = image_num;
				runOnUiThread(new Runnable() {
					public void run() {
						if (firstColumn != linearLayouts.get(0)) {
							return;
						}
						// Continues the round-robin where the previous page stopped, e.g. page 1
						// starts at tile 20 in column 20 % 3 = 2, right after tile 19 in column 1.
						int j = (current_page*count)%column;
						// Stops at the page end or after the items actually loaded, whichever
						// comes first; a failed page adds nothing.
						for (int i1 = current_page*count; i1 < (current_page + 1) * count
								&& i1 < current_page * count + loaded; i1++) {

							addBitMapToImage(ListImageUrls.get(i1), j, i1);
							j++;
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
	 * Builds one resource tile in column j: an image downloaded asynchronously, with a delete
	 * button overlaid at the top right. Tag i is the global index that both click handlers use to
	 * look up the resource id.
	 */
	private void addBitMapToImage(String imageUrl, int j, int i) {
		ImageView imageView = new ImageView(this);
		ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.FILL_PARENT);
		imageView.setLayoutParams(layoutParams);
		imageView.setPadding(2, 0, 2, 2);
		imageView.setBackgroundResource(R.drawable.image_border);
		imageView.setMinimumHeight(150);
		asyncTask = new ImageDownLoadAsyncTask(this, imageUrl, imageView,
				item_width);
		asyncTask.setProgressbar(progressbar);
		asyncTask.setLoadtext(loadtext);
		asyncTask.execute();
		imageView.setTag(i);
		
		RelativeLayout layout = new RelativeLayout(this);
		View topView = mLayoutInflater.inflate(R.layout.myproduct_top, null);		
		final ImageButton imagebutton = (ImageButton)topView.findViewById(R.id.imageButton);
		imagebutton.setClickable(true);
		imagebutton.setTag(i);
		RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
		params2.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		params2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		topView.setLayoutParams(params2);
		
		layout.addView(imageView);
		layout.addView(topView);
		linearLayouts.get(j).addView(layout);

		// removes the favorite and reloads the waterfall
		imagebutton.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Switches the icon right away, before the delete request has run.
				imagebutton.setBackgroundResource(R.drawable.icon_34);
				int uid=1;
				if (FileCache.userid != -1) {
					uid = FileCache.userid;
				}
				String url = "http://api.shop.example/1sservice/api/delFavorite.json?"
						+ "uid="+uid+"&rids="+ListResourceId.get((Integer)v.getTag())+"&type=1";
				// Queued before the reload requests below, so on the single-thread executor the
				// delete runs first and the reloaded pages and counts no longer include the item.
				loader.execute(new Runnable() {
					public void run() {
						try {
							parseNewsJSON_shoucang(url);
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				});
				// Rebuilding the columns also makes any page still pending for the old columns
				// drop itself.
				linearLayouts.clear();
				waterfall_container.removeAllViews();
				for (int i = 0; i < column; i++) {
					LinearLayout layout = new LinearLayout(MyProducta.this);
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
				}else{
					for (int k = 0; k <= current_page; k++) {
						addImage(k, count);
					}
				}
				refreshCount();
			}
		});
		// Opens the similarity screen for the tapped resource, found through the tile's index tag.
		imageView
				.setOnClickListener(new android.view.View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(MyProducta.this,
								MingXingSimilarity.class);
						intent.putExtra("resourceId", ListResourceId.get((Integer)v.getTag()));
						startActivity(intent);
					}
				});

	}
	
	/**
	 * Goods version of addImage, using the goods lists and current_page_good; the same
	 * column-continuation and dropped-page rules apply.
	 */
	private void addImageGood(int current_page, int count) {
		// the page goes to these columns, unless they are built anew before it comes
		final LinearLayout firstColumn = linearLayouts.get(0);
		loader.execute(new Runnable() {
			public void run() {
				int image_num = 1;
				int uid = 1;
				if (FileCache.userid != -1) {
					uid = FileCache.userid;
				}
				String jsonUrl = "http://api.shop.example/1sservice/api/getGoodFavorite.json?"
						+ "uid="+uid+"&favFlag=2&page="+(current_page+1)+"&pageSize="+count+"&pageSize=20&platformType=-1";
				int i = current_page*count;
				try {
					image_num = parseNewsJSONGood(jsonUrl,i);
				} catch (IOException e) {
					e.printStackTrace();
				}
				final int loaded = image_num;
				runOnUiThread(new Runnable() {
					public void run() {
						if (firstColumn != linearLayouts.get(0)) {
							return;
						}
						int j = (current_page*count)%column;
						for (int i1 = current_page*count; i1 < (current_page + 1) * count
								&& i1 < current_page * count + loaded; i1++) {

							addBitMapToImageGood(ListImageUrlsGood.get(i1), j, i1);
							j++;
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
	 * Goods tile: like addBitMapToImage, with an extra price label at the bottom right taken from
	 * ListCurrentPrice at the same global index.
	 */
	private void addBitMapToImageGood(String imageUrl, int j, int i) {
		ImageView imageView = new ImageView(this);
		ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.FILL_PARENT);
		imageView.setLayoutParams(layoutParams);
		imageView.setPadding(2, 0, 2, 2);
		imageView.setBackgroundResource(R.drawable.image_border);
		imageView.setMinimumHeight(150);
		asyncTask = new ImageDownLoadAsyncTask(this, imageUrl, imageView,
				item_width);
		asyncTask.setProgressbar(progressbar);
		asyncTask.setLoadtext(loadtext);
		asyncTask.execute();
		imageView.setTag(i);
		
		RelativeLayout layout = new RelativeLayout(this);
		View topView = mLayoutInflater.inflate(R.layout.myproduct_top, null);		
		final ImageButton imagebutton = (ImageButton)topView.findViewById(R.id.imageButton);
		imagebutton.setClickable(true);
		imagebutton.setTag(i);
		RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
		params2.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		params2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		topView.setLayoutParams(params2);
		
		View priceView = mLayoutInflater.inflate(R.layout.myproduct_bottom, null);
		TextView priceTextview = (TextView) priceView.findViewById(R.id.priceTextView);
        int priceNow = ListCurrentPrice.get(i);
        // Prefixes a currency sign and appends ".00", so a price of 35 shows as 35.00 after the
        // sign.
        priceTextview.setText("\uffe5"+priceNow+".00");
        priceTextview.setTag(i);
        RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(
        		RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
        params1.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        params1.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        priceView.setLayoutParams(params1);
		
		layout.addView(imageView);
		layout.addView(priceView);
		// Added last so the delete button is drawn above the image and the price.
		layout.addView(topView);
		linearLayouts.get(j).addView(layout);

		// removes the favorite and reloads the waterfall
		imagebutton.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				imagebutton.setBackgroundResource(R.drawable.icon_34);
				int uid=1;
				if (FileCache.userid != -1) {
					uid = FileCache.userid;
				}
				String url = "http://api.shop.example/1sservice/api/delFavorite.json?"
						+ "uid="+uid+"&rids="+ListGoodId.get((Integer)v.getTag())+"&type=2";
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
					LinearLayout layout = new LinearLayout(MyProducta.this);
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
				}else{
					for (int k = 0; k <= current_page; k++) {
						addImage(k, count);
					}
				}
				refreshCount();
			}
		});
		imageView
				.setOnClickListener(new android.view.View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(MyProducta.this,
								ProductDetail.class);
						// Opens product detail for the goodId at the tile's global index.
						intent.putExtra("goodId", ListGoodId.get((int)v.getTag()));
						startActivity(intent);
					}
				});

	}

	/**
	 * Advances the active tab's page counter before loading, e.g. page 0 becomes 1 and requests
	 * page=2; the counter is what refresh and resume later reload up to.
	 */
	@Override
	public void onBottom() {
		if (xp) {
			current_page_good++;
			addImageGood(current_page_good, count);
		}else{
			current_page++;
			addImage(current_page, count);
		}

		Log.v(TAG, "------\u5230\u5e95\u4e86------");
	}

	/**
	 * Only logs.
	 */
	@Override
	public void onTop() {
		Log.v(TAG, "------\u5230\u9876\u4e86------");

	}

	@Override
	public void onScroll() {
		Log.v(TAG, "------\u6ca1\u6709\u5230\u9876,\u4e5f\u6ca1\u6709\u5230\u5e95------");
	}
	
	/**
	 * Same paging as onBottom, triggered by the pull-to-refresh view's own scroll listener.
	 */
	@Override
	public void onOutBottom() {
		if (xp) {
			current_page_good++;
			addImageGood(current_page_good, count);
		}else{
			current_page++;
			addImage(current_page, count);
		}
		
		Log.v(TAG, "------Out\u5230\u5e95\u4e86------");
	}

	@Override
	public void onOutTop() {
		Log.v(TAG, "------Out\u5230\u9876\u4e86------");
	}

	@Override
	public void onOutScroll() {
		Log.v(TAG, "------Out\u6ca1\u6709\u5230\u9876,\u4e5f\u6ca1\u6709\u5230\u5e95------");
	}
	
	// reloads the four tab counters
	public void refreshCount() {
		if (FileCache.userid != -1) {
			loader.execute(new Runnable() {
				public void run() {
					try {
						goodCount = getGoodCountsFromJSON();
						resourceCount = getResourceCountsFromJSON();
						orderCount = getOrderCountsFromJSON();
						yishanbiCount = getYishanbiCountsFromJSON();
					} catch (IOException e) {
						e.printStackTrace();
					}
					runOnUiThread(new Runnable() {
						public void run() {
							myproduct_count.setText("" + goodCount);
							myxingfan_count.setText("" + resourceCount);
							myorder_count.setText("" + orderCount);
							yishanbi_count.setText("" + yishanbiCount);
						}
					});
				}
			});

			
		} else {
			goodCount = 0;
			resourceCount = 0;
			orderCount = 0;
			yishanbiCount = 0;

			myproduct_count.setText("0");
			myxingfan_count.setText("0");
			myorder_count.setText("0");
			yishanbi_count.setText("0");

		}
	}

	// loads the profile image in the background, or shows the guest user
	public void refreshUser() {
		if (FileCache.userid != -1&&FileCache.profile_image_url!=null) {
			new Thread(new Runnable() {

				public void run() {
					try {
						String path = FileCache.profile_image_url;
						URL imageUrl = new URL(path);
						HttpURLConnection conn = (HttpURLConnection) imageUrl
								.openConnection();
						conn.setDoInput(true);
						conn.connect();
						InputStream is = conn.getInputStream();
						if (is == null) {
							Log.d("tag", "error");
							// Any exception is printed and no message is sent, so the profile view
							// keeps whatever it showed before.
							throw new RuntimeException("stream is null");
						}
						bm = BitmapFactory.decodeStream(is);
						is.close();
						conn.disconnect();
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
		} else {
			// Signed out or no image URL: the guest picture and name are shown.
			Message msg = new Message();
			msg.what = UnLogin;
			handlerlogininfo.sendMessage(msg);

		}
	}
	
	/**
	 * Looks up the tab widgets and inflates the order and coin views once, unattached. When signed
	 * in it also queues a count refresh, in addition to the one onCreate queues.
	 */
	public void FindViews() throws InflateException{
		button_myproduct = (Button) this.findViewById(R.id.myproduct_btn);
		button_myxingfan = (Button) this.findViewById(R.id.myxingfan_btn);
		button_myorder = (Button) this.findViewById(R.id.myorder_btn);
		button_yishanbi = (Button) this.findViewById(R.id.yishanbi_btn);

		myproduct_count = (TextView) this.findViewById(R.id.myproduct_count);
		myxingfan_count = (TextView) this.findViewById(R.id.myxingfan_count);
		myorder_count = (TextView) this.findViewById(R.id.myorder_count);
		yishanbi_count = (TextView) this.findViewById(R.id.yishanbi_count);

		myproduct_linearLayout = (LinearLayout) this
				.findViewById(R.id.myproduct);

		myorder_view = (LinearLayout) mLayoutInflater.inflate(
				R.layout.myorder_view, null);
		orderListview = (ListView) myorder_view.findViewById(R.id.order_list);
		order_submit_btn = (Button) myorder_view
				.findViewById(R.id.submit_order_btn);

		yishanbi_view = (LinearLayout) mLayoutInflater.inflate(
				R.layout.yishanbi, null);
		yishanbiListview = (ListView) yishanbi_view
				.findViewById(R.id.yishanbi_list);
		get_freeyishanbi_btn = (Button) yishanbi_view
				.findViewById(R.id.yishanbi_bt_left);
		yishanbi_duihuan_cash_btn = (Button) yishanbi_view
				.findViewById(R.id.yishanbi_bt_right);

		title_text = (TextView) findViewById(R.id.title_text);
		
		if (FileCache.userid != -1) {
			refreshCount();
		}
		
	}
	
	/**
	 * Coin tab: hides the waterfall, swaps the coin view into child 4, then loads the first page
	 * of the log on the loader thread.
	 */
	private View.OnClickListener myyishanbiPage = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (FileCache.userid != -1) {
			flag = 4;
			button_myorder.setBackgroundResource(R.drawable.myorder_btn);
			button_myproduct.setBackgroundResource(R.drawable.myproduct_btn);
			button_myxingfan.setBackgroundResource(R.drawable.myxingfan_btn);
			button_yishanbi.setBackgroundResource(R.drawable.yishanbi_btn_on);

			title_text.setText("\u6211\u7684\u4e00\u95ea\u5e01");
			mRefreshableView.setVisibility(View.GONE);
			// child 4 holds the currently shown order or coin view
			if (myproduct_linearLayout.getChildAt(4) != null) {
				myproduct_linearLayout.removeViewAt(4);
			}
			myproduct_linearLayout.addView(yishanbi_view);

			loader.execute(new Runnable() {
				public void run() {
					initYishanbi();
					// The copy keeps the adapter's rows fixed even when a later parse clears
					// yishanbiList on the loader thread.
					final List<MyYishanbiEntity> rows = new ArrayList<MyYishanbiEntity>(yishanbiList);
					runOnUiThread(new Runnable() {
						public void run() {
							MyYishanbiAdapter myYishanbiAdapter = new MyYishanbiAdapter(
									MyProducta.this, rows);
							yishanbiListview.setAdapter(myYishanbiAdapter);
						}
					});
				}
			});
			}
			else{
				Intent intent = new Intent(MyProducta.this, LoginOnlyActivity.class);
				startActivity(intent);
			}
		}

	};
	
	/**
	 * Order tab: same swap as the coin tab; the load runs on the loader thread because
	 * AddDataToOrderList downloads thumbnails.
	 */
	private View.OnClickListener myorderPage = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (FileCache.userid != -1) {
			flag = 3;
			button_myorder.setBackgroundResource(R.drawable.myorder_btn_on);
			button_myproduct.setBackgroundResource(R.drawable.myproduct_btn);
			button_myxingfan.setBackgroundResource(R.drawable.myxingfan_btn);
			button_yishanbi.setBackgroundResource(R.drawable.yishanbi_btn);

			title_text.setText("\u6211\u7684\u8ba2\u5355");
			mRefreshableView.setVisibility(View.GONE);
			if (myproduct_linearLayout.getChildAt(4) != null) {
				myproduct_linearLayout.removeViewAt(4);
			}
			myproduct_linearLayout.addView(myorder_view);

			loader.execute(new Runnable() {
				public void run() {
					initOrder();
					AddDataToOrderList();
					// Copied for the same reason as the coin rows, since orderList is cleared and
					// refilled on the loader thread.
					final List<MyOrderEntity> rows = new ArrayList<MyOrderEntity>(orderList);
					runOnUiThread(new Runnable() {
						public void run() {
							MyOrderAdapter myOrderAdapter = new MyOrderAdapter(MyProducta.this, rows);

							orderListview.setAdapter(myOrderAdapter);
						}
					});
				}
			});
			}else{
				Intent intent = new Intent(MyProducta.this, LoginOnlyActivity.class);
				startActivity(intent);
			}

		}

	};
	
	/**
	 * Goods tab: sets xp so paging and reloads follow goods, resets to page 0 and rebuilds the
	 * columns before loading.
	 */
	private View.OnClickListener myproductPage = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (FileCache.userid != -1) {
			flag = 1;
			mRefreshableView.setVisibility(View.VISIBLE);
			if (myproduct_linearLayout.getChildAt(4) != null) {
				myproduct_linearLayout.removeViewAt(4);
			}
			button_myproduct.setBackgroundResource(R.drawable.myproduct_btn_on);
			button_myxingfan.setBackgroundResource(R.drawable.myxingfan_btn);
			button_myorder.setBackgroundResource(R.drawable.myorder_btn);
			button_yishanbi.setBackgroundResource(R.drawable.yishanbi_btn);

			title_text.setText("\u6211\u7684\u5355\u54c1");
			xp = true;
			refreshCount();
			linearLayouts.clear();
			waterfall_container.removeAllViews();
			for (int i = 0; i < column; i++) {
				LinearLayout layout = new LinearLayout(MyProducta.this);
				LinearLayout.LayoutParams itemParam = new LinearLayout.LayoutParams(
						item_width, LayoutParams.WRAP_CONTENT);
				layout.setOrientation(LinearLayout.VERTICAL);
				layout.setLayoutParams(itemParam);
				linearLayouts.add(layout);
				waterfall_container.addView(layout);
			}
			current_page_good = 0;
			addImageGood(current_page_good, count);
		}
			else{
				Intent intent = new Intent(MyProducta.this, LoginOnlyActivity.class);
				startActivity(intent);
			}
		}
	};

	/**
	 * Resource tab: same as the goods tab with xp false and current_page reset, but it does not
	 * refresh the counters.
	 */
	private View.OnClickListener myxingfanPage = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (FileCache.userid != -1) {
			flag = 2;

			mRefreshableView.setVisibility(View.VISIBLE);
			if (myproduct_linearLayout.getChildAt(4) != null) {
				myproduct_linearLayout.removeViewAt(4);
			}
			button_myproduct.setBackgroundResource(R.drawable.myproduct_btn);
			button_myxingfan.setBackgroundResource(R.drawable.myxingfan_btn_on);
			button_myorder.setBackgroundResource(R.drawable.myorder_btn);
			button_yishanbi.setBackgroundResource(R.drawable.yishanbi_btn);

			title_text.setText("\u6211\u7684\u661f\u8303");
			xp = false;
			linearLayouts.clear();
			waterfall_container.removeAllViews();
			for (int i = 0; i < column; i++) {
				LinearLayout layout = new LinearLayout(MyProducta.this);
				LinearLayout.LayoutParams itemParam = new LinearLayout.LayoutParams(
						item_width, LayoutParams.WRAP_CONTENT);
				layout.setOrientation(LinearLayout.VERTICAL);
				layout.setLayoutParams(itemParam);
				linearLayouts.add(layout);
				waterfall_container.addView(layout);
			}
			current_page = 0;
			addImage(current_page, count);
		}
			else{
				Intent intent = new Intent(MyProducta.this, LoginOnlyActivity.class);
				startActivity(intent);
			}
		}

	};
	
	/**
	 * Requires FindViews to have run, or every button here is null.
	 */
	private void SetListeners() {
		button_myproduct.setOnClickListener(myproductPage);
		button_myxingfan.setOnClickListener(myxingfanPage);
		
		button_myorder.setOnClickListener(myorderPage);
		button_yishanbi.setOnClickListener(myyishanbiPage);
		order_submit_btn.setOnClickListener(to_SubmitOrder);
		get_freeyishanbi_btn.setOnClickListener(to_Get_Freeyishanbi);
		yishanbi_duihuan_cash_btn.setOnClickListener(to_ZfbBinder);
	}

		/**
		 * Opens order submission with the user id, which is 1 when signed out.
		 */
		private View.OnClickListener to_SubmitOrder = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				 
				int uid=1;
		        if (FileCache.userid != -1) {
					uid = FileCache.userid;
				}
				intent.setClass(MyProducta.this, SubmitOrder.class);
				Bundle bundle = new Bundle();  
		        intent.putExtra("uid", uid);
		        startActivity(intent);
				
			}

		};
	
		private View.OnClickListener to_Get_Freeyishanbi = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();

				intent.setClass(MyProducta.this, FreeGetYishanbi.class);
				startActivity(intent);

			}

		};
		// binds an Alipay account first if none is set, otherwise opens the withdrawal
		private View.OnClickListener to_ZfbBinder = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				int uid =1;
		        if (FileCache.userid != -1) {
					uid = FileCache.userid;
				}
		        // getUserInfo runs on the loader thread and may not have finished by the time this
		        // is tapped.
		        if (FileCache.user == null) {// the user info did not load
		        	Toast.makeText(MyProducta.this, "服务器连接失败，请稍后再试！", Toast.LENGTH_SHORT).show();
		        	return;
		        }
		        // getUserInfo stores alipay through JSONObject.getString, which turns a JSON null
		        // into the text "null"; that text means no account is bound yet.
		        if ("null".equals(FileCache.user.getAlipay())){
		        	intent.setClass(MyProducta.this, ZfbBinder.class);
		        	Bundle bundle = new Bundle();  
		        	intent.putExtra("uid", uid);
		        	startActivity(intent);
		        }else {
		        	intent.setClass(MyProducta.this, TiXian.class);
		        	Bundle bundle = new Bundle();  
		        	intent.putExtra("uid", uid);
		        	startActivity(intent);
		        }	
				
			}

		};
		
	// loads the first page of orders
	public void initOrder() {
		int uid = 1;
		if (FileCache.userid != -1) {
			uid = FileCache.userid;
		}
		String order_url = "http://api.shop.example/1sservice/api/getTrades?"
				+ "uid="+uid+"&page=1&pageSize=20";

		try {
			order_firstPage_count = parseNewsJSONOrder(order_url);
		} catch (IOException e) {
			e.printStackTrace();
		}

	}
	
	/**
	 * Local count shadows the page-size field. Each item needs a "goods" object; the eight order
	 * lists get this response at indices 0 to n-1, with older entries shifted after them. Returns
	 * 0 with no network or on failure.
	 */
	public int parseNewsJSONOrder(String url) throws IOException {
	    	
	    	String json="";
	    	int count = 0;
	    	if (Tools.isNetworkAvailable(this)) {
		    	try {
					json = getStringFromUrl(url);
					Log.v(TAG, "url: "+url);
				} catch (IOException e) {
			        Log.e("IOException is : ",e.toString());
					e.printStackTrace();
					return count;
				}
	    	}
	    	try {
	    		if (json!=null && !"".equals(json)){
		    	Log.v(TAG, json);
		    	JSONObject newsObject = new JSONObject(json);
		    	JSONArray jsonArray = newsObject.getJSONArray("items");
		    		for(int i = 0; i < jsonArray.length(); i++){
		    			JSONObject subObject = jsonArray.getJSONObject(i);
		    			JSONObject goodObject = subObject.getJSONObject("goods");
		    			
		    			ListOrderId.add(i, subObject.getLong("tradeId"));
		    	    	ListResourceOrder.add(i, goodObject.getString("relationRes"));
		    	    	ListGoodTitleOrder.add(i, goodObject.getString("resName"));
		    	    	ListSmallImgUrlOrder.add(i, goodObject.getString("smallImgUrl"));
		    	    	ListCurrentPriceOrder.add(i, goodObject.getInt("currentPrice"));	    	    	
		    	    	ListGoodIdOrder.add(i, goodObject.getInt("goodId"));
		    	    	//Yishanbi
		    	    	ListYishanbi.add(i, subObject.getInt("userCommission"));
		    	    	//TimeInfo
		    	    	ListPayTime.add(i, subObject.getString("payTime"));
		    		}
		    	count = jsonArray.length();
		    	Log.v(TAG, "ListSmallImgUrlOrder: "+ListSmallImgUrlOrder.toString());	
		    	return count;
	    		}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return count;
	    }

	// builds the order entries, downloading thumbnails not yet cached
		public void AddDataToOrderList() {
			// With zero orders the previous orderList is kept as it was.
			if (order_firstPage_count > 0) {
				orderList.clear();
				
				for (int i = 0; i < order_firstPage_count; i++) {
					String imageUrl = ListSmallImgUrlOrder.get(i);
					Bitmap bitmap;
					// Thumbnails are cached by URL for the activity's lifetime; a null from a
					// failed download is cached too, so that URL is not fetched again.
					if (order_good_imageCache.containsKey(imageUrl)) {
						bitmap = order_good_imageCache.get(imageUrl);
					} else {
						bitmap = downloadBitmap(imageUrl);
						order_good_imageCache.put(imageUrl, bitmap);
					}

					MyOrderEntity order = new MyOrderEntity(bitmap,
							ListOrderId.get(i), ListResourceOrder.get(i),
							ListGoodTitleOrder.get(i), ListCurrentPriceOrder.get(i),
							ListGoodIdOrder.get(i),ListYishanbi.get(i),ListPayTime.get(i));
					orderList.add(order);
				}
			}
		}
		
		// loads the first page of the coin log
		public void initYishanbi() {
			int uid = 1;
			if (FileCache.userid != -1) {
				uid = FileCache.userid;
			}
			String yishanbilog_url = "http://api.shop.example/1sservice/api/getCashLog?"
					+ "uid="+uid+"&page=1&pageSize=20";

			try {
				yishanbi_firstPage_count = parseNewsJSONYishanbi(yishanbilog_url);
			} catch (IOException e) {
				e.printStackTrace();
			}

		}
		
		/**
		 * Clears the list first, so a failed request leaves the coin tab empty rather than stale.
		 * count is set before the loop, so a parse failure part-way still returns the full item
		 * count.
		 */
		public int parseNewsJSONYishanbi(String url) throws IOException {
			String json = "";
			yishanbiList.clear();
			int count = 0;
			if (Tools.isNetworkAvailable(this)) {
				try {
					json = getStringFromUrl(url);
				} catch (IOException e) {
					Log.e("IOException is : ", e.toString());
					e.printStackTrace();
					return count;
				}
			}
			try {
				if (json!=null && !"".equals(json)){
				JSONObject newsObject = new JSONObject(json);
				JSONArray jsonArray = newsObject.getJSONArray("items");
				count = jsonArray.length();
				for (int i = 0; i < jsonArray.length(); i++) {
					MyYishanbiEntity yishanbi_entity = new MyYishanbiEntity();

					JSONObject subObject = jsonArray.getJSONObject(i);
					yishanbi_entity.setId(subObject.getInt("id"));
					yishanbi_entity.setCreateTime(subObject
							.getString("createTime"));
					yishanbi_entity.setDescription(subObject
							.getString("description"));
					yishanbi_entity.setQuantity(subObject.getLong("quantity"));
					yishanbi_entity.setUid(subObject.getInt("uid"));
					yishanbi_entity.setStatus(subObject.getInt("status"));

					yishanbiList.add(yishanbi_entity);

				}
				return count;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return count;
		}
		
		/**
		 * Reads exactly Content-Length bytes in chunks of up to 512, e.g. 1300 bytes reads 512,
		 * 512 and 276, then decodes them. Returns null when the length is unknown (-1), on an
		 * IOException, or when the bytes do not decode.
		 */
		Bitmap downloadBitmap(String url) {
			try {
				Bitmap bitmap = null;
				URL imageUrl = new URL(url);
				HttpURLConnection conn = (HttpURLConnection) imageUrl.openConnection();
				InputStream is = conn.getInputStream();
				int length = conn.getContentLength();
				int tmpLength = 512;
				int readLen = 0, desPos = 0;

				if (length != -1) {
					ByteArrayOutputStream out = new ByteArrayOutputStream();
					byte[] tmp = new byte[tmpLength];

					while (desPos < length
							&& (readLen = is.read(tmp, 0, Math.min(tmpLength, length - desPos))) > 0) {
						out.write(tmp, 0, readLen);
						desPos += readLen;
					}
					byte[] img_data = out.toByteArray();
					bitmap = BitmapFactory.decodeByteArray(img_data, 0,
							img_data.length);
				}

				return bitmap;
			} catch (IOException e) {
				e.printStackTrace();
			}
			return null;
		}
	
		/**
		 * Back asks for confirmation; only the positive button finishes the activity.
		 */
		@Override
		public void onBackPressed() {
			openQuitDialog();
		}

		private void openQuitDialog() {
			AlertDialog.Builder quitDialog = new AlertDialog.Builder(
					MyProducta.this);
			quitDialog.setTitle(R.string.quit_title);
			quitDialog.setMessage(R.string.quit_msg);

			quitDialog.setPositiveButton(R.string.ok_label,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							MyProducta.this.finish();
						}
					});
			quitDialog.setNegativeButton(R.string.cancel_label,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
						}
					});
			quitDialog.show();
		}
	
		/**
		 * Created on the main thread, so both cases update views safely. DownloadPic shows bm and
		 * the URL-decoded screen name; a decode failure leaves the name empty.
		 */
		private Handler handlerlogininfo = new Handler() {
			public void handleMessage(Message msg) {
				if (msg.what == DownloadPic) {
					productImage.setImageBitmap(bm);					
					String user=null;
					try {
						user =URLDecoder.decode(FileCache.screen_name, "UTF-8");
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
					userName.setText(user);
				}
				
				// Guest profile: fixed image and the stored user name.
				if (msg.what == UnLogin) {
					productImage.setImageResource(R.drawable.share_01a);
					userName.setText(FileCache.getInstance().getUsrName());
				}
			}
		};
	
	/**
	 * Only logs.
	 */
	@Override
	public void onStart(){
		super.onStart();
		Log.e(TAG,"OnStart...");
	}
	
	/**
	 * Three branches keyed on userid and hasShoucang; signed out with hasShoucang true matches
	 * none of them.
	 */
	@Override
	protected void onResume(){
		super.onResume();
		
		Log.e(TAG,"OnResume...");
		// Signed out: hides the waterfall and any tab view, resets both page counters and drops
		// the cached user info.
		if(FileCache.userid == -1 && FileCache.hasShoucang==false){
			waterfall_container.setVisibility(View.GONE);
			if (myproduct_linearLayout.getChildAt(4) != null) {
				myproduct_linearLayout.getChildAt(4).setVisibility(View.GONE);
			}
			refreshUser();
			refreshCount();
			current_page_good = 0;
			current_page = 0;
			
			FileCache.user=null;
		}
		if (FileCache.userid != -1&&FileCache.hasShoucang==true) {
			waterfall_container.setVisibility(View.VISIBLE);
			// Favorites tabs: rebuilds the columns and reloads every page up to the current one
			// for the active tab.
			if(flag==1 ||flag==2){
				
				linearLayouts.clear();
				waterfall_container.removeAllViews();
				for (int i = 0; i < column; i++) {
					LinearLayout layout = new LinearLayout(MyProducta.this);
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
				}else{
					for (int k = 0; k <= current_page; k++) {
						addImage(k, count);
					}
				}
			}else if(flag==3){
				if(myproduct_linearLayout.getChildAt(4) != null)
		    	{
					myproduct_linearLayout.getChildAt(4).setVisibility(View.VISIBLE);
		    	}
				loader.execute(new Runnable() {
					public void run() {
						initOrder();
						AddDataToOrderList();
						final List<MyOrderEntity> rows = new ArrayList<MyOrderEntity>(orderList);
						runOnUiThread(new Runnable() {
							public void run() {
								MyOrderAdapter myOrderAdapter = new MyOrderAdapter(MyProducta.this, rows);

								orderListview.setAdapter(myOrderAdapter);
							}
						});
					}
				});
			}else {
				if(myproduct_linearLayout.getChildAt(4) != null)
		    	{
					myproduct_linearLayout.getChildAt(4).setVisibility(View.VISIBLE);
		    	}
				
				loader.execute(new Runnable() {
					public void run() {
						initYishanbi();
						final List<MyYishanbiEntity> rows = new ArrayList<MyYishanbiEntity>(yishanbiList);
						runOnUiThread(new Runnable() {
							public void run() {
								MyYishanbiAdapter myYishanbiAdapter = new MyYishanbiAdapter(
										MyProducta.this, rows);
								yishanbiListview.setAdapter(myYishanbiAdapter);
							}
						});
					}
				});
			}
			// Here the user info request is queued after the tab reload; the last branch queues it
			// before.
			refreshCount();
			refreshUser();
			loader.execute(new Runnable() {
				public void run() {
					try {
						FileCache.user = getUserInfo();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			});
		}
		// Signed in without hasShoucang: same reloads as the branch above, in a different order.
		if(FileCache.userid != -1&&FileCache.hasShoucang==false){
			waterfall_container.setVisibility(View.VISIBLE);
			refreshUser();
			refreshCount();
			loader.execute(new Runnable() {
				public void run() {
					try {
						FileCache.user = getUserInfo();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			});
			if(flag==1 ||flag==2){
				linearLayouts.clear();
				waterfall_container.removeAllViews();
				for (int i = 0; i < column; i++) {
					LinearLayout layout = new LinearLayout(MyProducta.this);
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
				}else{
					for (int k = 0; k <= current_page; k++) {
						addImage(k, count);
					}
				}
			}else if(flag==3){
				if(myproduct_linearLayout.getChildAt(4) != null)
		    	{
					myproduct_linearLayout.getChildAt(4).setVisibility(View.VISIBLE);
		    	}
				loader.execute(new Runnable() {
					public void run() {
						initOrder();
						AddDataToOrderList();
						final List<MyOrderEntity> rows = new ArrayList<MyOrderEntity>(orderList);
						runOnUiThread(new Runnable() {
							public void run() {
								MyOrderAdapter myOrderAdapter = new MyOrderAdapter(MyProducta.this, rows);

								orderListview.setAdapter(myOrderAdapter);
							}
						});
					}
				});
			}
			else {
				if(myproduct_linearLayout.getChildAt(4) != null)
		    	{
					myproduct_linearLayout.getChildAt(4).setVisibility(View.VISIBLE);
		    	}
				
				loader.execute(new Runnable() {
					public void run() {
						initYishanbi();
						final List<MyYishanbiEntity> rows = new ArrayList<MyYishanbiEntity>(yishanbiList);
						runOnUiThread(new Runnable() {
							public void run() {
								MyYishanbiAdapter myYishanbiAdapter = new MyYishanbiAdapter(
										MyProducta.this, rows);
								yishanbiListview.setAdapter(myYishanbiAdapter);
							}
						});
					}
				});
			}
		}
		
	}
	
	@Override
	public void onPause(){
		super.onPause();		
		Log.e(TAG,"OnPause...");
	}
	
	@Override
	public void onStop(){
		super.onStop();
		Log.e(TAG,"OnStop...");
	}
	
	@Override
	public void onRestart(){
		super.onRestart();
		Log.e(TAG,"OnRestart...");
	}
	
	/**
	 * Drops a pending refresh message. shutdown lets queued tasks finish but refuses new ones.
	 */
	@Override
	public void onDestroy(){
		super.onDestroy();
		handler.removeMessages(1);
		loader.shutdown();
		Log.e(TAG,"OnDestory...");	
	}

}
