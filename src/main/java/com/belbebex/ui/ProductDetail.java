/*
 * Shows one product's details: onCreate reads goodId and rid from the launching intent, then a
 * worker thread fetches the product JSON through getStringFromUrl and parseNewsJSON, which fill
 * the name, price, image URLs, favNum and picListUrls fields. Only after that thread finishes does
 * the UI thread bind views, attach listeners, copy values into FileCache and add one image row per
 * picList URL, so all of those steps depend on the parsed fields. Click listeners open a buy page,
 * a share screen or a login screen, or post a favorite request, and the wenta button sends a
 * webpage message through the WX API whose reply arrives in onResp.
 */
package com.belbebex.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.StrictMode;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.connect.LoginOnlyActivity;
import com.example.connect.ShareActivity;
import com.tencent.mm.sdk.openapi.BaseReq;
import com.tencent.mm.sdk.openapi.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXWebpageObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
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

/**
 * The activity is its own IWXAPIEventHandler, so handleIntent in onCreate routes a request or
 * response carried by the launch intent to onReq or onResp.
 */
public class ProductDetail extends Activity implements IWXAPIEventHandler {
	private static final String APP_ID = "YOUR_WECHAT_APP_ID";
	private IWXAPI api;
	ImageView menu_bg_image;
	LayoutInflater mLayoutInflater;
	ImageButton fenxiang;
	ImageButton shoucang;
	ImageButton wenta;
	TextView shoucang_number;
	int picListCount;
	TextView shoucangtextview;
	TextView fenxiangtextview;
	TextView wentatextview;
	TextView product_price;
	TextView product_gotobuy;
	TextView product_comment;
	ImageView mingxingdetail_imageview;
	LinearLayout menu_bg;
	LinearLayout pdetaillinearLayout_view;
	
	/**
	 * Filled by parseNewsJSON on the worker thread and read by initImageViewList on the UI thread,
	 * which only runs after parsing has returned true.
	 */
	List<String> picListUrls=new ArrayList<String>();
	private String resName;
	private String middleImgUrl;
	private String goodsUrl;
	private int goodId;
	private String rid;
	private int currentPrice;
	/**
	 * Starts at zero until parseNewsJSON stores the server count; the shoucang click shows
	 * favNum+1 without updating this field, so repeated clicks show the same number.
	 */
	private int favNum=0;
	/**
	 * Set by parseNewsJSON_shoucang from the server's message field; nothing else in this class
	 * reads it.
	 */
	private String message=new String();
	private final ImageDownloader imageDownloader = new ImageDownloader();
	String TAG="商品详情界面";
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		
		super.onCreate(savedInstanceState);
		// The thread policy only logs disk and network access on the main thread, while the VM
		// policy kills the process when a leaked SQLite object is detected (penaltyDeath).
		StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().detectDiskReads().detectDiskWrites().detectNetwork().penaltyLog().build());
		StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().detectLeakedSqlLiteObjects().detectLeakedSqlLiteObjects().penaltyLog().penaltyDeath().build());
		
		this.requestWindowFeature(Window.FEATURE_NO_TITLE); 
		this.setContentView(R.layout.productdetaila);
		mLayoutInflater=getLayoutInflater();
		Intent intent=getIntent();
		Bundle bundle=intent.getExtras();
		
		// goodId falls back to 4711 when the extra is absent; rid may be null, is logged only when
		// present, and is concatenated as the text null into the FileCache description otherwise.
		goodId=bundle.getInt("goodId",4711);
		rid=bundle.getString("rid");
		if(rid!=null)
		{
			Log.i("rid = ",rid);
		}
		final String mingxingurl_goodId = "http://api.shopapp.example/1sservice/api/getGoodByRid?goodId="+goodId;
		// the product data must be loaded before the views are filled
		new Thread() {
			public void run() {
				// Stays false when the fetch or the JSON parsing fails, because parseNewsJSON
				// reports both as a false return instead of throwing.
				boolean loaded = false;
				try {
					loaded = ProductDetail.this.parseNewsJSON(mingxingurl_goodId);
				} catch (IOException e) {
					e.printStackTrace();
				}
				final boolean ok = loaded;
				// Views may only be touched on the UI thread, so the result is posted back; on
				// failure a toast is shown and the activity finishes without binding any view.
				runOnUiThread(new Runnable() {
					public void run() {
						if (!ok) {
							Toast.makeText(ProductDetail.this, "商品加载失败", Toast.LENGTH_SHORT).show();
							finish();
							return;
						}
						// FindViews must come first: SetListeners and initImageViewList use the
						// view fields it assigns, such as pdetaillinearLayout_view.
						FindViews();

						SetListeners();
						SaveDataToFileCache();
						initImageViewList();
					}
				});
			}
		}.start();
		// Created right after the worker thread starts; WeixinConnect relies on this instance
		// existing when the wenta button is clicked.
		api = WXAPIFactory.createWXAPI(this, APP_ID, false);
    	api.handleIntent(getIntent(), this);
	}
	
	public void initImageViewList()
	{
		// Each URL gets its own inflated row, inflated with no parent and then appended, so images
		// appear in picList order; an empty picList adds no rows.
		for(int i=0;i<picListUrls.size();i++)
		{	
			Log.v(TAG,picListUrls.get(i));
			View pdetailImageview=mLayoutInflater.inflate(R.layout.productdetail_image, null);
			ImageView imageview=(ImageView)pdetailImageview.findViewById(R.id.productdetail_imageview);
			imageview.setAdjustViewBounds(true);
			imageDownloader.download(picListUrls.get(i), imageview);
			pdetaillinearLayout_view.addView(pdetailImageview);
		}
	}
	
	private void WeixinConnect()
	{
		 // registerApp runs on every share click, just before the request is sent.
		 api.registerApp(APP_ID);
		 WXWebpageObject webpage = new WXWebpageObject();
         webpage.webpageUrl = "http://www.baidu.com";
         WXMediaMessage msg = new WXMediaMessage(webpage);
         msg.title = "WebPage Title WebPage Title WebPage Title WebPage Title WebPage Title WebPage Title WebPage Title WebPage Title WebPage Title Very Long Very Long Very Long Very Long Very Long Very Long Very Long Very Long Very Long Very Long";
         msg.description = "WebPage Description WebPage Description WebPage Description WebPage Description WebPage Description WebPage Description WebPage Description WebPage Description WebPage Description Very Long Very Long Very Long Very Long Very Long Very Long Very Long";

         Bitmap thumb = BitmapFactory.decodeResource(getResources(), R.drawable.send_img);
         // Passing true recycles the decoded thumbnail once its PNG bytes are taken, so thumb must
         // not be used after this line.
         msg.thumbData = bmpToByteArray(thumb, true);
         SendMessageToWX.Req req = new SendMessageToWX.Req();
         // Gives each request a distinct transaction id, for example the text webpage followed by
         // the current milliseconds.
         req.transaction = buildTransaction("webpage");
         req.message = msg;
         req.scene = SendMessageToWX.Req.WXSceneSession;
         api.sendReq(req);
	}
	
	
	/**
	 * Encodes the bitmap as PNG (the quality argument of 100 has no effect on this lossless
	 * format) into memory and returns the bytes; with needRecycle the caller's bitmap is unusable
	 * afterwards.
	 */
	public static byte[] bmpToByteArray(final Bitmap bmp, final boolean needRecycle) {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.PNG, 100, output);
        if (needRecycle) {
            bmp.recycle();
        }
        
        byte[] result = output.toByteArray();
        try {
            output.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }
	 private String buildTransaction(final String type) {
	        // A null type yields only the millisecond timestamp as text; otherwise the type is
	        // prefixed to it.
	        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
	    }

	@Override
	public void onReq(BaseReq arg0) {
		
	}

	
	@Override
	public void onResp(BaseResp resp) {
		// Maps the SDK error code to a string resource; any code other than OK, user cancel and
		// auth denied is shown as the unknown-error text.
		int result = 0;
		 switch (resp.errCode) {
	        case BaseResp.ErrCode.ERR_OK:
	            result = R.string.errcode_success;
	            break;
	        case BaseResp.ErrCode.ERR_USER_CANCEL:
	            result = R.string.errcode_cancel;
	            break;
	        case BaseResp.ErrCode.ERR_AUTH_DENIED:
	            result = R.string.errcode_deny;
	            break;
	        default:
	            result = R.string.errcode_unknown;
	            break;
	        }
        Toast.makeText(this, result, Toast.LENGTH_LONG).show();
	}
	
	public void FindViews()
	{
		pdetaillinearLayout_view=(LinearLayout)this.findViewById(R.id.pdetaillinearLayout_view);
		product_gotobuy=(TextView)this.findViewById(R.id.product_gotobuy);
		product_price=(TextView)this.findViewById(R.id.product_price);
		// Price is the integer from the JSON prefixed with the ￥ sign, so a currentPrice of 128
		// shows as ￥128.
		product_price.setText("￥"+currentPrice);
		product_comment=(TextView)this.findViewById(R.id.product_comment);
		product_comment.setText(""+resName);
		// Downloads the middle image on a separate thread because network use on the main thread
		// is flagged by the StrictMode policy set in onCreate.
		new Thread() {
			public void run() {
				Bitmap bitdownmiddle=downloadBitmap(middleImgUrl);
				new BitmapDrawable(bitdownmiddle);
			}
		}.start();
		wenta=(ImageButton)this.findViewById(R.id.wenta);
		fenxiang=(ImageButton)this.findViewById(R.id.fenxiang);
		fenxiangtextview=(TextView)this.findViewById(R.id.fenxiangtextview);
		shoucangtextview=(TextView)this.findViewById(R.id.shoucangtextview);
		wentatextview=(TextView)this.findViewById(R.id.wentatextview);
		shoucang=(ImageButton)this.findViewById(R.id.shoucang);
		shoucang_number=(TextView)this.findViewById(R.id.shoucang_number);
		// Shows the count loaded from the server; the favorite click later replaces this text.
		shoucang_number.setText(""+favNum);
		menu_bg=(LinearLayout)this.findViewById(R.id.menu_bg);
		menu_bg_image=(ImageView)this.findViewById(R.id.menu_bg_image);
	}
	
	public void SaveDataToFileCache()
	{
		// FileCache fields are static, so these values stay available to other screens after this
		// activity finishes.
		FileCache.gooddesc=resName + " 详情点击：" + "http://www.shopapp.example/goods/detail.xhtml?goodId=" + goodId + "&rid=" + rid;
		FileCache.goodimage_url=middleImgUrl;
		FileCache.goodtaobao_url=goodsUrl;
	}
	
	private void SetListeners()
	{
		product_gotobuy.setOnClickListener(to_gotobuy);
		fenxiang.setOnClickListener(to_fenxiang);
		fenxiangtextview.setOnClickListener(to_fenxiang);
		shoucang.setOnClickListener(to_shoucang);
		shoucangtextview.setOnClickListener(to_shoucang);
		wenta.setOnClickListener(to_wenta);
		wentatextview.setOnClickListener(to_wenta);
		// Tapping the menu_bg area closes the screen, the same as the back key.
		menu_bg.setOnClickListener(to_previous);
	}
	
	private android.view.View.OnClickListener to_previous = new android.view.View.OnClickListener()
	{
		public void onClick(View v) {
			ProductDetail.this.finish();
		}
	};
	
	private android.view.View.OnClickListener to_gotobuy = new android.view.View.OnClickListener()
	{
		public void onClick(View v) {
			String content_url=goodsUrl;
			// goodsUrl from the product JSON is passed under the url extra.
			Intent intent=new Intent(ProductDetail.this,TaobaoWebViewAA.class);
			intent.putExtra("url", content_url);
			ProductDetail.this.startActivity(intent);
		}
	};
	
	private android.view.View.OnClickListener to_fenxiang = new android.view.View.OnClickListener()
	{
		public void onClick(View v) {
			Intent intent = new Intent(ProductDetail.this, ShareActivity.class);
			ProductDetail.this.startActivity(intent);
		}
	};
	
	private android.view.View.OnClickListener to_shoucang = new android.view.View.OnClickListener()
	{
		public void onClick(View v) {
			// -1 means no user is logged in
			if(FileCache.userid!=-1)
			{
				int userid=FileCache.userid;
				// The request carries the logged-in uid and this goodId as rids; type and
				// platformType are fixed values.
				final String shoucangurl="http://api.shopapp.example/1sservice/api/addFavorite.json?uid="+userid+"&rids="+goodId+"&type="+2+"&platformType="+3;
				new Thread() {
					public void run() {
						try {
							ProductDetail.this.parseNewsJSON_shoucang(shoucangurl);
						} catch (IOException e) {
							e.printStackTrace();
						}
						// The button and count change once the request returns, whatever its
						// outcome, since IOException is caught above and message is not checked.
						runOnUiThread(new Runnable() {
							public void run() {
								shoucang.setBackgroundResource(R.drawable.shoucang_on);
								shoucang_number.setText(""+(favNum+1));
								FileCache.hasShoucang=true;
							}
						});
					}
				}.start();
			}else{
				Intent intent = new Intent(ProductDetail.this, LoginOnlyActivity.class);
				// Opened with request code 3 when FileCache.userid is -1.
				ProductDetail.this.startActivityForResult(intent, 3);
			}
		}
	};

	
	private android.view.View.OnClickListener to_wenta = new android.view.View.OnClickListener()
	{
		public void onClick(View v) {
	    		ProductDetail.this.WeixinConnect();
		}
	};

	
	// returns null when the server sends no content length
	Bitmap downloadBitmap(String url) {
	       // Reads the body in 512-byte chunks until contentlen bytes arrive or the stream ends; a
	       // 1200-byte image is read as 512, 512 and 176, with each read capped at the bytes still
	       // missing.
	       try {
	    	    URL imageUrl = new URL(url);
	    	    HttpURLConnection conn = (HttpURLConnection) imageUrl.openConnection();  
	    	    InputStream is = conn.getInputStream();
	        	int contentlen = conn.getContentLength();  
	    	    
	    	 
	        	if(contentlen != -1){  
   	              ByteArrayOutputStream imgData = new ByteArrayOutputStream();  
   	                      
   	              byte[] temp = new byte[512];  
   	              int readlen = 0;  
   	              int destPos = 0;  
   	              while (destPos < contentlen && (readlen = is.read(temp, 0, Math.min(temp.length, contentlen - destPos))) > 0) {  
       	                imgData.write(temp, 0, readlen);  
       	                destPos += readlen;  
       	              }  
   	              byte[] imgBytes = imgData.toByteArray();
   	              // decodeByteArray returns null when the bytes are not a decodable image, and
   	              // that null is returned unchanged.
   	              Bitmap bitmap = BitmapFactory.decodeByteArray(imgBytes, 0, imgBytes.length);    
   	               
   	              
   	              return bitmap;
   	            }}
	       	catch (IOException e) {
	       		e.printStackTrace();
	        }
			return null;
	    }
	 /**
	  * If the fetch fails, jsonResult stays empty, the JSONObject constructor throws
	  * JSONException, which is caught, and message keeps its earlier value.
	  */
	 public void parseNewsJSON_shoucang(String url) throws IOException {  
			 String jsonResult = "";
			try {
				jsonResult = getStringFromUrl(url);
			} catch (IOException e) {
				Log.e("IOException is : ", e.toString());
				e.printStackTrace();
			}
			    try{ 
			      JSONObject detailobject = new JSONObject(jsonResult);
			      message  = detailobject.getString("message"); 
			      
			    }catch(JSONException e) { 
			    e.printStackTrace(); 
			    } 
	}
	
	/**
	 * Returns true only when every field, including picList, parses; a JSON error partway leaves
	 * the fields assigned before it set and returns false.
	 */
	public boolean parseNewsJSON(String url) throws IOException {  
		 String jsonResult = "";
		try {
			jsonResult = getStringFromUrl(url);
		} catch (IOException e) {
			Log.e("IOException is : ", e.toString());
			e.printStackTrace();
			return false;
		}
		    try{ 
		      JSONObject newsObject = new JSONObject(jsonResult);
		      middleImgUrl  = new String(newsObject.getString("middleImgUrl")); 
			  resName  =new String(newsObject.getString("resName"));
			  goodsUrl  = new String(newsObject.getString("goodsUrl"));
			  currentPrice = newsObject.getInt("currentPrice");
		      favNum=newsObject.getInt("favNum"); 
		      JSONArray piclist=newsObject.getJSONArray("picList");
		      picListCount=piclist.length();
		      for(int i = 0;i<piclist.length();i++)
		      {
		    	 
		    	  // Appends at index i, which is the current end of the list while it starts
		    	  // empty.
		    	  picListUrls.add(i, piclist.getString(i));
		    	  
		      }
		      return true;
		    }catch(JSONException e) { 
		    e.printStackTrace(); 
		    } 
		return false;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag;
		// Back finishes the activity and consumes the event; other keys go to the default
		// handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			ProductDetail.this.finish();
			flag=true;
		}else{
			flag=super.onKeyDown(keyCode, event);
		}
		return flag;
	}
	/**
	 * Builds a new DefaultHttpClient per call and decodes the body as UTF-8; the body is returned
	 * without checking the HTTP status, and connection failures surface as IOException.
	 */
	public String getStringFromUrl(String url) throws ClientProtocolException, IOException{
	       HttpGet httpRequest = new HttpGet(url);
	       HttpClient httpclient = new DefaultHttpClient();
	       HttpResponse httpResponse = httpclient.execute(httpRequest);
	       return EntityUtils.toString(httpResponse.getEntity(),"UTF-8");
	    }	
}
