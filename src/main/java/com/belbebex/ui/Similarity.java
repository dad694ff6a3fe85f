/*
 * Shows up to 20 goods for one resource in a list, fetched as JSON in one of three orders:
 * order_num descending by default, or the original column descending or ascending as the price
 * button toggles. Each order has its own adapter class, parse method and five parallel field
 * lists, where index i in all five is one item. The parse method fills the lists, then the adapter
 * constructor builds rows from them and downloads each thumbnail. All three adapters share one
 * bitmap cache keyed by image URL. Each adapter is built inside a ModalBgTask job and given to the
 * list view only once it is built.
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
import android.os.StrictMode;
import android.util.Log;
import android.view.InflateException;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.velrozo.tool.Alert;
import cn.velrozo.tool.ModalBgTask;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Similarity extends Activity {

	/**
	 * Taken from the launching intent's resourceId extra. It is sent as the rid parameter of every
	 * request and as the rid extra of the detail screen.
	 */
	private String resourceId;
	/**
	 * The resourceTypeId extra, or 10 when the intent lacks it. It is sent as the lid parameter of
	 * every request.
	 */
	private int lid;
	private Button button_similarity;
	private Button button_price;
	private Button backButton;

	/**
	 * Parallel lists for the original-descending order, filled by parseNewsJSON. An item's name,
	 * goods URL, thumbnail URL, price and good id share one index.
	 */
	private List<String> ListResNameDown = new ArrayList<String>();
	private List<String> ListGoodsUrlDown = new ArrayList<String>();
	private List<String> ListSmallImgUrlDown = new ArrayList<String>();
	private List<Integer> ListCurrentPriceDown = new ArrayList<Integer>();
	private List<Integer> ListGoodIdDown = new ArrayList<Integer>();
	
	/**
	 * Same layout for the original-ascending order, filled by parseNewsJSONUp.
	 */
	private List<String> ListResNameUp = new ArrayList<String>();
	private List<String> ListGoodsUrlUp = new ArrayList<String>();
	private List<String> ListSmallImgUrlUp = new ArrayList<String>();
	private List<Integer> ListCurrentPriceUp = new ArrayList<Integer>();
	private List<Integer> ListGoodIdUp = new ArrayList<Integer>();
	
	/**
	 * Same layout for the default order_num order, filled by parseNewsJSONSim.
	 */
	private List<String> ListResNameSim = new ArrayList<String>();
	private List<String> ListGoodsUrlSim = new ArrayList<String>();
	private List<String> ListSmallImgUrlSim = new ArrayList<String>();
	private List<Integer> ListCurrentPriceSim = new ArrayList<Integer>();
	private List<Integer> ListGoodIdSim = new ArrayList<Integer>();
	
	/**
	 * Shared by all three adapters, so a thumbnail that appears in more than one order is
	 * downloaded once. A failed download is stored as null, and because lookups test containsKey,
	 * that URL is not fetched again.
	 */
	private Map<String, Bitmap> imageCache = new HashMap<String, Bitmap>();

	/**
	 * Chooses what the next price-button tap loads. When true, the tap loads the descending list
	 * and sets it false; when false, it loads the ascending list and sets it true. It starts true,
	 * so the first tap shows descending, and the similarity button leaves it unchanged.
	 */
	private boolean pricedown = true;

	private ListView listview = null;
	private ListView listview1 = null;

	private View.OnClickListener to_Back = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			finish();

		}
	};

	private View.OnClickListener to_price = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Takes the similarity button out of its selected look before the price list loads.
			button_similarity.setBackgroundResource(R.drawable.bg_like);
			if (pricedown==true) {
				
				// Drops the current rows from the list view before the new request starts; the
				// same list view is then looked up again.
				listview.removeAllViewsInLayout();
				listview = (ListView) findViewById(R.id.similaritylist);
				// The new adapter's network request and image downloads run in the background; the
				// list changes when they are done.
				new ModalBgTask(new ModalBgTask.BgTask() {
					SimilarityAdapter appAdapter;
					public void doBgTask() {
						appAdapter = new SimilarityAdapter(Similarity.this);
					}
					public void bottomHalf() {
						listview.setAdapter(appAdapter);
					}
				}, Similarity.this).execute(null);
				
				// bg_price_on_1 goes with the descending list and bg_price_on with the ascending
				// one, so the button's look follows the order on screen.
				button_price.setBackgroundResource(R.drawable.bg_price_on_1);
				pricedown=false;
			}else {
				listview.removeAllViewsInLayout();
				listview = (ListView) findViewById(R.id.similaritylist);
				new ModalBgTask(new ModalBgTask.BgTask() {
					SimilarityAdapterUp appAdapter;
					public void doBgTask() {
						appAdapter = new SimilarityAdapterUp(Similarity.this);
					}
					public void bottomHalf() {
						listview.setAdapter(appAdapter);
					}
				}, Similarity.this).execute(null);
				button_price.setBackgroundResource(R.drawable.bg_price_on);
				pricedown=true;
			}
		}
	};

	private View.OnClickListener to_sim = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Resets the price button to its unselected look. pricedown keeps its value, so the
			// next price tap continues the toggle from where it was.
			button_price.setBackgroundResource(R.drawable.bg_price);
			button_similarity.setBackgroundResource(R.drawable.bg_like_on);


			listview.removeAllViewsInLayout();
			listview = (ListView) findViewById(R.id.similaritylist);
			// A fresh adapter is built on each tap, so the request and parsing run again;
			// thumbnails already in imageCache are not downloaded again.
			new ModalBgTask(new ModalBgTask.BgTask() {
				SimilarityAdapterSim appAdapterSim;
				public void doBgTask() {
					appAdapterSim = new SimilarityAdapterSim(Similarity.this);
				}
				public void bottomHalf() {
					listview.setAdapter(appAdapterSim);
				}
			}, Similarity.this).execute(null);

		}
	};

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The thread policy only logs, so network and disk access on the main thread is reported
		// but not stopped.
		StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().detectDiskReads().detectDiskWrites().detectNetwork().penaltyLog().build());
		// Unlike the thread policy, this VM policy ends the process when a leaked SQLite object is
		// detected.
		StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().detectLeakedSqlLiteObjects().detectLeakedSqlLiteObjects().penaltyLog().penaltyDeath().build());
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// If inflation fails, the memory dialog is shown and onCreate carries on.
		try { setContentView(R.layout.similarity);}catch(InflateException e){Alert.OpenMemoryExceptionDialog(Similarity.this);}
		
		Intent intent = getIntent();
		resourceId = intent.getStringExtra("resourceId");
		lid = intent.getIntExtra("resourceTypeId", 10);
		
		button_price = (Button) findViewById(R.id.similarity_bt_right);
		// Errors are caught too, here and in the background load of the first list, so an
		// OutOfMemoryError shows the memory dialog instead of crashing.
		try {
			
			button_price.setOnClickListener(to_price);
			button_similarity = (Button) findViewById(R.id.similarity_bt_left);
			button_price.setBackgroundResource(R.drawable.bg_price);
			button_similarity.setBackgroundResource(R.drawable.bg_like_on);
			button_similarity.setOnClickListener(to_sim);
			backButton = (Button)findViewById(R.id.similarity_title_bt_left);
			backButton.setOnClickListener(to_Back);

			listview = (ListView) findViewById(R.id.similaritylist);

			// Runs the same load as the similarity button, so the default order_num list is the
			// one shown first.
			new ModalBgTask(new ModalBgTask.BgTask() {
				SimilarityAdapterSim appAdapterSim;
				public void doBgTask() {
					try {
						appAdapterSim = new SimilarityAdapterSim(
								Similarity.this);
					} catch (Exception e) {
					} catch (Error e) {
					}
				}
				public void bottomHalf() {
					// Null only when the constructor threw. A request that fails or returns no
					// items still yields an adapter, just one with no rows.
					if (appAdapterSim == null)
						Alert.OpenMemoryExceptionDialog(Similarity.this);
					else
						listview.setAdapter(appAdapterSim);
				}
			}, Similarity.this).execute(null);
			
		} catch (Exception e) {
			Alert.OpenMemoryExceptionDialog(Similarity.this);
		} catch (Error e) {
			Alert.OpenMemoryExceptionDialog(Similarity.this);
		}

	}

	// Reads the reported content length, or to the end when the server reports none.
	Bitmap downloadBitmap(String url) {
		// Stays null, and null is returned, when the URL is malformed, the connection or read
		// fails, or the bytes are not an image BitmapFactory can decode.
		Bitmap b = null;
		HttpURLConnection conn = null;
		try {
			URL url1 = new URL(url);
			conn = (HttpURLConnection) url1.openConnection();
			// For an HTTP error status this call throws, so the IOException handler returns null.
			InputStream is=conn.getInputStream();
			int c_len = conn.getContentLength();
			// A length of -1 means the server sent no Content-Length. In that case the stream is
			// decoded to its end.
			if(c_len != -1)
			{
				ByteArrayOutputStream data=new ByteArrayOutputStream();
				byte[] temp=new byte[512];
				int readLen=0;
				int destPos=0;
				// Each read asks for at most 512 bytes and never more than remain of the declared
				// length. For a length of 1300 it reads 512, 512, then 276 and stops. A read that
				// returns -1 ends the loop early, and only the bytes received are decoded.
				while(destPos<c_len && (readLen=is.read(temp, 0, Math.min(temp.length, c_len-destPos)))>0)
				{
					data.write(temp, 0, readLen);
					destPos+=readLen;
				}
				byte[] bytes=data.toByteArray();
				b=BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
			} else {
				b=BitmapFactory.decodeStream(is);
			}
			is.close();
		
		return b;
		} catch (IOException e1) {
			e1.printStackTrace();
			return null;
		} finally {
			// Runs on both the success and the failure paths, so the connection is released
			// whether or not a bitmap was decoded.
			if (conn != null)
				conn.disconnect();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		boolean rtnValue = false;

		// Back closes the screen and reports the key as handled; every other key gets the default
		// handling.
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			finish();
			rtnValue = true;
			break;

		default:
			rtnValue = super.onKeyDown(keyCode, event);
			break;
		}
		return rtnValue;
	}

	/**
	 * Adapter for the original-descending order, reading the *Down lists. Its constructor blocks
	 * on the request and on every thumbnail download, and the callers build it inside a
	 * ModalBgTask job.
	 */
	public class SimilarityAdapter extends BaseAdapter {

		private LayoutInflater mInflater;
		private Context context;

		/**
		 * One row per item counted by the parse method, in response order.
		 */
		private List<SimilarityProduct> appList = new ArrayList<SimilarityProduct>();

		public SimilarityAdapter(Context context) {

			this.context = context;
			mInflater = LayoutInflater.from(context);
			
			int i;
			// Asks for page 1, with 20 items per page, ordered by the original column, descending.
			String reach = "http://api.goods.example/1sservice/api/getGoodsByRidWithLid?rid=" + resourceId + "&lid="
			+lid+ "&orderColumn=original&orderType=desc&page=1&pageSize=20";
			int count = 0;
			try {
				// On a failed request count stays 0 and the adapter is built with no rows.
				count = parseNewsJSON(reach);
			} catch (IOException e1) {
				e1.printStackTrace();
			}
			// The loop stops at count, not at the list sizes. If item 3 fails to parse after its
			// name was added, count is 3 and the stray name at index 3 is never read.
			for (i = 0; i < count; i++) {
				Bitmap bitmap;
				String imageUrl = ListSmallImgUrlDown.get(i);

				if (imageCache.containsKey(imageUrl)) {
					bitmap = imageCache.get(imageUrl);
				} else {
					bitmap = downloadBitmap(imageUrl);
					imageCache.put(imageUrl, bitmap);
				}

				// The price is the integer from the response after an RMB: prefix, so 1999 is
				// shown as RMB:1999.
				SimilarityProduct app = new SimilarityProduct(bitmap,ListResNameDown.get(i), "RMB:"+ ListCurrentPriceDown.get(i),"跳转到淘宝相应页面");

				appList.add(app);
			}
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

		/**
		 * Binds the row at position from appList. The image and name clicks look up the good id in
		 * the outer lists by the same position, which holds because appList and those lists share
		 * indexes.
		 */
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {

			ViewHolder holder;

			// A recycled row keeps its ViewHolder in its tag, so the child views are looked up
			// only when a row is first inflated.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.similarity_list_item,null);
				holder.imageTv = (ImageView) convertView.findViewById(R.id.productImage);
				holder.nameTv = (TextView) convertView.findViewById(R.id.productName);
				holder.recommendTv = (TextView) convertView.findViewById(R.id.productPrice);
				holder.clickMeBtn = (Button) convertView.findViewById(R.id.gotobuy);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			final SimilarityProduct app = appList.get(position);

			holder.imageTv.setImageBitmap(app.getBitmap());
			holder.nameTv.setText(app.getAppName());
			holder.recommendTv.setText(app.getIntroduction());

			holder.clickMeBtn.setOnClickListener(new View.OnClickListener() {

				public void onClick(View arg0) {
					showInfo(app);
				}
			});
			
			// New listeners are set on every bind, so a recycled row's clicks act on the position
			// it now shows.
			holder.imageTv.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					// Opens the detail screen with the resource id under rid and this item's good
					// id under goodId.
					Intent intent = new Intent(context, ProductDetail.class);
					int idForDetail = ListGoodIdDown.get(position);
					
					Bundle bundle = new Bundle();
					bundle.putString("rid", resourceId);
					bundle.putInt("goodId", idForDetail);
					intent.putExtras(bundle);	
					Log.e("resourceId = " , resourceId);	
					context.startActivity(intent);

				}
			});
			
			holder.nameTv.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					Intent intent = new Intent(context, ProductDetail.class);
					int idForDetail = ListGoodIdDown.get(position);
					Bundle bundle = new Bundle();
					bundle.putString("rid", resourceId);
					bundle.putInt("goodId", idForDetail);
					intent.putExtras(bundle);			
					context.startActivity(intent);
				}
			});
			
			holder.clickMeBtn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					// Opens the web view screen with this item's goods URL under the url extra.
					String content_url = ListGoodsUrlDown.get(position);
					Intent intent = new Intent(Similarity.this,TaobaoWebViewAA.class);
					intent.putExtra("url", content_url);
					startActivity(intent);
				}
			});
			
		
			return convertView;
		}

		/**
		 * Empties the given list and refreshes the list view. An empty list is left alone and no
		 * refresh happens.
		 */
		public void clearList(List<SimilarityProduct> f) {

			int size = f.size();
			if (size > 0) {
				f.removeAll(f);
				notifyDataSetChanged();
			}
		}

		/**
		 * Shows a one-button dialog whose message ends with the item's download URL; pressing the
		 * button only closes the dialog.
		 */
		public void showInfo(SimilarityProduct app) {
			new AlertDialog.Builder(context).setTitle("hello").setMessage("hello ,click "+ app.getDownloadUrl())
					.setPositiveButton("确定",new DialogInterface.OnClickListener() {
						@Override
						public void onClick( DialogInterface dialog,int which) {
						}
					}).show();
		}

		/**
		 * Holds the four child views of one row so getView can take them back from the row's tag.
		 */
		public final class ViewHolder {
			public ImageView imageTv;
			public TextView nameTv;
			public TextView recommendTv;
			public Button clickMeBtn;
		}
	}

	
	/**
	 * Works like SimilarityAdapter, but for the original-ascending order, reading the *Up lists.
	 */
	public class SimilarityAdapterUp extends BaseAdapter {

		private LayoutInflater mInflater;
		private Context context;

		private List<SimilarityProduct> appList = new ArrayList<SimilarityProduct>();

		public SimilarityAdapterUp(Context context) {

			this.context = context;
			mInflater = LayoutInflater.from(context);
			
			int i;
			// Differs from the descending request only in orderType=asc.
			String reach = "http://api.goods.example/1sservice/api/getGoodsByRidWithLid?rid=" + resourceId + "&lid="
			+lid+ "&orderColumn=original&orderType=asc&page=1&pageSize=20";
			int count = 0;
			try {
				count = parseNewsJSONUp(reach);
			} catch (IOException e1) {
				e1.printStackTrace();
			}
			for (i = 0; i < count; i++) {
				Bitmap bitmap;
				String imageUrl = ListSmallImgUrlUp.get(i);

				if (imageCache.containsKey(imageUrl)) {
					bitmap = imageCache.get(imageUrl);
				} else {
					bitmap = downloadBitmap(imageUrl);
					imageCache.put(imageUrl, bitmap);
				}

				SimilarityProduct app = new SimilarityProduct(bitmap,ListResNameUp.get(i), "RMB:"+ ListCurrentPriceUp.get(i),"跳转到淘宝相应页面");

				appList.add(app);
			}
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
		public View getView(final int position, View convertView, ViewGroup parent) {

			ViewHolder holder;

			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.similarity_list_item,null);
				holder.imageTv = (ImageView) convertView.findViewById(R.id.productImage);
				holder.nameTv = (TextView) convertView.findViewById(R.id.productName);
				holder.recommendTv = (TextView) convertView.findViewById(R.id.productPrice);
				holder.clickMeBtn = (Button) convertView.findViewById(R.id.gotobuy);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			final SimilarityProduct app = appList.get(position);

			holder.imageTv.setImageBitmap(app.getBitmap());
			holder.nameTv.setText(app.getAppName());
			holder.recommendTv.setText(app.getIntroduction());

			holder.clickMeBtn.setOnClickListener(new View.OnClickListener() {

				public void onClick(View arg0) {
					showInfo(app);
				}
			});
			
			holder.imageTv.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					Intent intent = new Intent(context, ProductDetail.class);
					// Reads the *Up list, matching the order this adapter shows.
					int idForDetail = ListGoodIdUp.get(position);
					
					Bundle bundle = new Bundle();
					bundle.putString("rid", resourceId);
					bundle.putInt("goodId", idForDetail);
					intent.putExtras(bundle);			
					context.startActivity(intent);

				}
			});
			
			holder.nameTv.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					Intent intent = new Intent(context, ProductDetail.class);
					int idForDetail = ListGoodIdUp.get(position);
					Bundle bundle = new Bundle();
					bundle.putString("rid", resourceId);
					bundle.putInt("goodId", idForDetail);
					intent.putExtras(bundle);			
					context.startActivity(intent);
				}
			});
			
			holder.clickMeBtn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					String content_url = ListGoodsUrlUp.get(position);
					Intent intent = new Intent(Similarity.this,TaobaoWebViewAA.class);
					intent.putExtra("url", content_url);
					startActivity(intent);
				}
			});
			
		
			return convertView;
		}

		/**
		 * Empties the given list and refreshes the list view, but only when the list has items.
		 */
		public void clearList(List<SimilarityProduct> f) {

			int size = f.size();
			if (size > 0) {
				f.removeAll(f);
				notifyDataSetChanged();
			}
		}

		public void showInfo(SimilarityProduct app) {
			new AlertDialog.Builder(context).setTitle("hello").setMessage("hello ,click "+ app.getDownloadUrl())
					.setPositiveButton("确定",new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog,int which) {
						}
					}).show();
		}

		public final class ViewHolder {
			public ImageView imageTv;
			public TextView nameTv;
			public TextView recommendTv;
			public Button clickMeBtn;
		}
	}
	
	
	/**
	 * Adapter for the default order, ranked by order_num descending, reading the *Sim lists.
	 * Unlike the other two, it has no clearList.
	 */
	public class SimilarityAdapterSim extends BaseAdapter {

		private LayoutInflater mInflater;
		private Context context;

		private List<SimilarityProduct> appList = new ArrayList<SimilarityProduct>();

		public SimilarityAdapterSim(Context context) {

			this.context = context;
			mInflater = LayoutInflater.from(context);
			
			int i;
			// Orders by order_num rather than by the original column.
			String reach = "http://api.goods.example/1sservice/api/getGoodsByRidWithLid?rid=" + resourceId + "&lid="
			+lid+ "&orderColumn=order_num&orderType=desc&page=1&pageSize=20";
			int count = 0;
			try {
				count = parseNewsJSONSim(reach);
			} catch (IOException e1) {
				e1.printStackTrace();
			}
			for (i = 0; i < count; i++) {
				Bitmap bitmap;
				String imageUrl = ListSmallImgUrlSim.get(i);

				if (imageCache.containsKey(imageUrl)) {
					bitmap = imageCache.get(imageUrl);
				} else {
					bitmap = downloadBitmap(imageUrl);
					imageCache.put(imageUrl, bitmap);
				}

				SimilarityProduct app = new SimilarityProduct(bitmap,ListResNameSim.get(i), "RMB:"+ ListCurrentPriceSim.get(i),"跳转到淘宝相应页面");

				appList.add(app);
			}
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
		public View getView(final int position, View convertView, ViewGroup parent) {

			ViewHolder holder;

			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.similarity_list_item,null);
				holder.imageTv = (ImageView) convertView.findViewById(R.id.productImage);
				holder.nameTv = (TextView) convertView.findViewById(R.id.productName);
				holder.recommendTv = (TextView) convertView.findViewById(R.id.productPrice);
				holder.clickMeBtn = (Button) convertView.findViewById(R.id.gotobuy);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			final SimilarityProduct app = appList.get(position);

			holder.imageTv.setImageBitmap(app.getBitmap());
			holder.nameTv.setText(app.getAppName());
			holder.recommendTv.setText(app.getIntroduction());

			holder.clickMeBtn.setOnClickListener(new View.OnClickListener() {

				public void onClick(View arg0) {
					showInfo(app);
				}
			});
			
			holder.imageTv.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					Intent intent = new Intent(context, ProductDetail.class);
					int idForDetail = ListGoodIdSim.get(position);
					
					Bundle bundle = new Bundle();
					bundle.putString("rid", resourceId);
					bundle.putInt("goodId", idForDetail);
					intent.putExtras(bundle);				
					context.startActivity(intent);

				}
			});
			
			holder.nameTv.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					Intent intent = new Intent(context, ProductDetail.class);
					int idForDetail = ListGoodIdSim.get(position);
					
					Bundle bundle = new Bundle();
					bundle.putString("rid", resourceId);
					bundle.putInt("goodId", idForDetail);
					intent.putExtras(bundle);				
					context.startActivity(intent);
				}
			});
			
			holder.clickMeBtn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					String content_url = ListGoodsUrlSim.get(position);
					Intent intent = new Intent(Similarity.this,TaobaoWebViewAA.class);
					intent.putExtra("url", content_url);
					startActivity(intent);
				}
			});
			
		
			return convertView;
		}

		public void showInfo(SimilarityProduct app) {
			new AlertDialog.Builder(context).setTitle("hello").setMessage("hello ,click "+ app.getDownloadUrl())
					.setPositiveButton("确定",new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog,int which) {
						}
					}).show();
		}

		public final class ViewHolder {
			public ImageView imageTv;
			public TextView nameTv;
			public TextView recommendTv;
			public Button clickMeBtn;
		}
	}
	
	

/**
 * Fills the *Down lists and returns the number of items read whole from the response. It returns 0
 * on a network failure.
 */
public int parseNewsJSON(String url) throws IOException {

	String JSONdata = null;
	int count = 0;
	try {
		// Any I/O failure, including a protocol error, ends the method with 0 and leaves the lists
		// untouched.
		JSONdata = getStringFromUrl(url); // 把全部数据以字符串格式读进来
	} catch (IOException io) {
		Log.e("IOException is : ", io.toString());
		io.printStackTrace();
		return count;
	}


	try {
		// Expects an object whose items array holds objects with resName, goodsUrl, smallImgUrl,
		// currentPrice and goodId. A body that is not such an object, or has no items array, gives
		// 0.
		JSONObject object = new JSONObject(JSONdata);
		JSONArray array = object.getJSONArray("items"); // 建立数组
		// count grows with each item read whole, so an item that fails to parse ends the list there.
		for (int i = 0; i < array.length(); i++) {
			JSONObject subobj = array.getJSONObject(i);
			ListResNameDown.add(i,subobj.getString("resName"));
			ListGoodsUrlDown.add(i,subobj.getString("goodsUrl"));
			ListSmallImgUrlDown.add(i,subobj.getString("smallImgUrl"));
			ListCurrentPriceDown.add(i,subobj.getInt("currentPrice"));
			ListGoodIdDown.add(i,subobj.getInt("goodId"));
			count = i + 1;
		}
	} catch (JSONException e) {
		e.printStackTrace();
	}
	
	return count;
}


/**
 * Parses the same way as parseNewsJSON, but fills the *Up lists.
 */
public int parseNewsJSONUp(String url) throws IOException {

	String JSONdata = null;
	int count = 0;
	try {
		JSONdata = getStringFromUrl(url); // 把全部数据以字符串格式读进来
	} catch (IOException io) {
		Log.e("IOException is : ", io.toString());
		io.printStackTrace();
		return count;
	}


	try {
		JSONObject object = new JSONObject(JSONdata);
		JSONArray array = object.getJSONArray("items"); // 建立数组
		// As in parseNewsJSON, an item with a field that is missing or can't be read as the needed
		// type ends the read, and count covers only the items before it.
		for (int i = 0; i < array.length(); i++) {
			JSONObject subobj = array.getJSONObject(i);
			ListResNameUp.add(i,subobj.getString("resName"));
			ListGoodsUrlUp.add(i,subobj.getString("goodsUrl"));
			ListSmallImgUrlUp.add(i,subobj.getString("smallImgUrl"));
			ListCurrentPriceUp.add(i,subobj.getInt("currentPrice"));
			ListGoodIdUp.add(i,subobj.getInt("goodId"));
			count = i + 1;
		}
	} catch (JSONException e) {
		e.printStackTrace();
	}
	
	return count;
}

/**
 * Parses the same way as parseNewsJSON, but fills the *Sim lists. Its count bounds the loop in the
 * SimilarityAdapterSim constructor.
 */
public int parseNewsJSONSim(String url) throws IOException {

	String JSONdata = null;
	int count = 0;
	try {
		JSONdata = getStringFromUrl(url); // 把全部数据以字符串格式读进来
	} catch (IOException io) {
		Log.e("IOException is : ", io.toString());
		io.printStackTrace();
		return count;
	}


	try {
		JSONObject object = new JSONObject(JSONdata);
		JSONArray array = object.getJSONArray("items"); // 建立数组
		for (int i = 0; i < array.length(); i++) {
			JSONObject subobj = array.getJSONObject(i);
			ListResNameSim.add(i,subobj.getString("resName"));
			ListGoodsUrlSim.add(i,subobj.getString("goodsUrl"));
			ListSmallImgUrlSim.add(i,subobj.getString("smallImgUrl"));
			ListCurrentPriceSim.add(i,subobj.getInt("currentPrice"));
			ListGoodIdSim.add(i,subobj.getInt("goodId"));
			count = i + 1;
		}
	} catch (JSONException e) {
		e.printStackTrace();
	}
	
	return count;
}

/**
 * Blocking GET with a new client per call, shut down after the body is read. The body is decoded
 * as UTF-8, and a non-2xx body is returned as well.
 */
public String getStringFromUrl(String url) throws ClientProtocolException,IOException {
	HttpGet get = new HttpGet(url);
	HttpClient httpclient = new DefaultHttpClient();
	try {
		HttpResponse response = httpclient.execute(get);
		// UTF-8 is the charset EntityUtils falls back on when the response names none; a charset
		// given in the Content-Type header takes precedence.
		return EntityUtils.toString(response.getEntity(), "UTF-8"); // 把全部数据以字符串格式读进来
	} finally {
		// Shutting down the connection manager after the body is read releases this call's
		// connections. Each call builds a new client, so no connection is reused between calls.
		httpclient.getConnectionManager().shutdown();
	}
}

}
