/*
 * Loads one resource by the "resourceId" intent extra and builds a scrolling page from the
 * server's JSON reply. parseNewsJSON runs inside a ModalBgTask and fills index-aligned lists and
 * fields. Small and middle picture URLs share one index. Each relation's image URL, count and type
 * id share another index, counted by image_index. onCreateBottomHalf then adds one tappable image
 * per small picture, which opens MingXingDetailA with the middle URL at the same index, and shows
 * the favourite count. It then calls initList, which adds one tile per relation that opens
 * Similarity with that tile's type id. Tapping the favourite area sends an add-favourite request
 * when FileCache.userid is set and opens the login screen otherwise.
 */
package com.belbebex.ui;

import android.app.Activity;
import android.content.Context;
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
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.velrozo.tool.Alert;
import cn.velrozo.tool.ModalBgTask;

import com.example.connect.LoginOnlyActivity;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MingXingSimilarity extends Activity {

	/**
	 * Starts from the server's value and is raised by one locally after each favourite request; it
	 * is shown as "99+" from 100 upward.
	 */
	private int favNum = 0;
	private String message = new String();
	/**
	 * Index i must line up with ListSmallImgUrls, because a tap on small image i reads entry i
	 * here.
	 */
	private List<String> ListMiddleImgUrls = new ArrayList<String>();
	private List<String> ListSmallImgUrls = new ArrayList<String>();
	private List<String> ListImageUrls = new ArrayList<String>();
	private List<Integer> ListResourceTypeId = new ArrayList<Integer>();
	private List<Integer> ListRelationNum = new ArrayList<Integer>();
	/**
	 * Number of relation entries parsed; it is both the insert position for the three relation
	 * lists and the loop bound in initList.
	 */
	private int image_index = 0;
	private String bComment;
	private TextView textview;
	private final ImageDownloader imageDownloader = new ImageDownloader();
	private final ImageDownloader imageDownloaderng = new ImageDownloader();
	/**
	 * Overwritten by parseNewsJSON's return value, which is 0 when the request fails.
	 */
	private int imageCount = 1;
	private Context ctx = this;
	private String resourceId;
	
	private Button button_back;
	LinearLayout shoucang_top;
	LinearLayout linearLayout_view;
	LinearLayout linearLayout_view1;
	LayoutInflater mLayoutInflater;
	ImageButton imagebutton;
	TextView textView;
	
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // Logs disk and network access on the main thread. The VM policy below kills the process
        // when a leaked SQLite object is detected.
        StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder()
        .detectDiskReads()
        .detectDiskWrites()
        .detectNetwork()
        .penaltyLog()
        .build());
        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder()
        .detectLeakedSqlLiteObjects()
        .detectLeakedSqlLiteObjects()
        .penaltyLog()
        .penaltyDeath()
        .build());
        
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.mingxingsimilaritya);
        // FindViews must run first because SetListeners attaches to the button_back that FindViews
        // looks up.
        FindViews();
        SetListeners();
        
        resourceId= getIntent().getExtras().getString("resourceId");
        final String similarity = "http://api.picture-service.example/1sservice/api/getResourceByRid.json?rid="+resourceId;
        // The resource request is parsed in doBgTask, and the views are built from the filled
        // lists in bottomHalf.
        new ModalBgTask(new ModalBgTask.BgTask() {

        @Override
        public void doBgTask() {
        	try {
				imageCount = parseNewsJSON(similarity);
			} catch (IOException e) {
				e.printStackTrace();
			}
        }

        @Override
        public void bottomHalf() {
        	onCreateBottomHalf();
		}
        }, ctx).execute(null);
    }
    
    
	private ImageButton.OnClickListener to_back = new ImageButton.OnClickListener(){
		public void onClick(View v){
	    	MingXingSimilarity.this.finish();
	    }
	};
    
    
    public void onCreateBottomHalf() {
    	try{
    	/*↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓添加列表头部的内容*/
        mLayoutInflater = getLayoutInflater();
        linearLayout_view = (LinearLayout)findViewById(R.id.linearLayout_view);
        linearLayout_view1 = (LinearLayout)findViewById(R.id.linearLayout_view1);
        textview=(TextView)findViewById(R.id.bComment);
        textview.setText(bComment);

        // Each image is tagged with its loop index, so the shared click handler can find its
        // middle URL.
        for(int i = 0;i < imageCount;i++) {
        	RelativeLayout relativeLayout = new RelativeLayout(MingXingSimilarity.this);
        	View topView = mLayoutInflater.inflate(R.layout.mingxing_image,null);
        	ImageView imageview = (ImageView) topView.findViewById(R.id.mingxingImage);
	        imageview.setTag(i);
	        // Integer math multiplies before dividing, e.g. a 1080-wide, 1920-high display gives
	        // 745 by 1248.
	        int item_width = getWindowManager().getDefaultDisplay().getWidth() * 69/100;
	        int item_height = getWindowManager().getDefaultDisplay().getHeight() * 65/100;
	        imageview.setMinimumHeight(item_height);
	        imageview.setMinimumWidth(item_width);
        	imageDownloader.download(ListSmallImgUrls.get(i), imageview);
        	imageview.setOnClickListener(new ImageView.OnClickListener(){

				@Override
				public void onClick(View v) {
		        	Intent intent = new Intent(MingXingSimilarity.this,MingXingDetailA.class);
			        intent.putExtra("middleImgUrl", ListMiddleImgUrls.get((((Integer) v.getTag()).intValue())));
			        startActivity(intent);
				}
        		
        	});
	        relativeLayout.addView(topView);
	        linearLayout_view.addView(relativeLayout);
        } 
        /*↑↑↑↑↑↑↑↑↑↑↑↑↑↑↑↑↑↑↑↑↑↑↑↑↑↑↑↑↑↑↑↑↑↑↑↑↑↑↑↑↑↑↑↑↑↑↑添加列表头部的内容*/
        
        String shoucang_number = new String();
        // e.g. favNum 42 shows "42", and 100 or more shows "99+".
        if(favNum < 100){
        	shoucang_number += favNum;
        }else{
        	shoucang_number = "99+";
        }
        textView.setText(shoucang_number);
        
		shoucang_top.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v) {
				// Starts the login screen when no user is stored.
				if(FileCache.userid == -1){
					// FileCache.userid of -1 means no user is stored, so no request is sent.
					Intent intent = new Intent(MingXingSimilarity.this,LoginOnlyActivity.class);
					startActivityForResult(intent,3);
					return;
				}
				int uid = FileCache.userid;
				String similarity = "http://api.picture-service.example/1sservice/api/addFavorite.json?uid="+uid+"&rids="+resourceId+"&type=1&platformType=3";
				new ModalBgTask(new ModalBgTask.BgTask() {

					@Override
					public void doBgTask() {
						try {
							// The reply's message is stored, but bottomHalf below updates the
							// count without reading it.
							parseNewsJSON_shoucang(similarity);
						} catch (IOException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void bottomHalf() {
						String shoucang_number = new String();
						// Each successful tap raises the shown count, sets the star icon and
						// records FileCache.hasShoucang.
						favNum+=1;
						if(favNum < 100){
							shoucang_number += favNum;
						}else{
							shoucang_number = "99+";
						}
						textView.setText(shoucang_number);
						imagebutton.setBackgroundResource(R.drawable.icon_star_on);
						FileCache.hasShoucang = true;
					}
				}, ctx).execute(null);
			}
		});
        
        /*↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓加载列表内容*/
		initList();
		/*↑↑↑↑↑↑↑↑↑↑↑↑↑↑↑↑↑↑↑↑↑↑↑↑↑↑↑↑↑↑↑↑↑↑↑↑↑↑↑↑↑↑↑↑↑↑↑加载列表内容*/
    } catch (OutOfMemoryError e){
	    	// An out-of-memory or inflate failure while building views opens the memory dialog;
	    	// any views already added stay on screen.
	    	Alert.OpenMemoryExceptionDialog(MingXingSimilarity.this);
	}catch (InflateException e){
	    	Alert.OpenMemoryExceptionDialog(MingXingSimilarity.this);
	}
	}
    
    public void initList() {
        for(int i = 0;i < image_index;i++) {
        	
        	RelativeLayout relativeLayout = new RelativeLayout(MingXingSimilarity.this);
        	
        	View topView = mLayoutInflater.inflate(R.layout.mingxing_kind_image,null);
        	ImageView imageview = (ImageView) topView.findViewById(R.id.mingxingkindImage);
	        // A fifth of the display height, e.g. 384 on a 1920-high display.
	        int item_height = getWindowManager().getDefaultDisplay().getHeight() * 1/5;
	        imageview.setMinimumHeight(item_height);
	        imageview.setTag(i);
	        imageDownloader.download(ListImageUrls.get(i), imageview);
        	
        	imageview.setOnClickListener(new ImageView.OnClickListener(){

					@Override
					public void onClick(View v) {
			        	Intent intent = new Intent(MingXingSimilarity.this,Similarity.class);
				        intent.putExtra("resourceId", resourceId);
				        // Every tile sends the same resourceId and differs only by the type id at
				        // its tag index.
				        intent.putExtra("resourceTypeId", ListResourceTypeId.get(((Integer) v.getTag()).intValue()));
				        startActivity(intent);
					}
        		
        	});
        	
        	View bottomView = mLayoutInflater.inflate(R.layout.mingxing_bottom,null);
        	Button button = (Button) bottomView.findViewById(R.id.kind_number_btn);
        	button.setTag(i);
        	String number = new String();
        	// Same cap as the favourite label: 100 or more shows "99+".
        	if(ListRelationNum.get(i) < 100){
        		number += String.valueOf(ListRelationNum.get(i));
        	}else{
        		number = "99+";
        	}
        	button.setText(number);
          RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
          // Pins the count badge to the tile's bottom-right corner. It is added after the image,
          // so it draws on top of it.
          lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);    
          lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
          bottomView.setLayoutParams(lp);
        	
	        relativeLayout.addView(topView);
	        relativeLayout.addView(bottomView);
	        linearLayout_view1.addView(relativeLayout);
        }
    }
    
    /**
     * Returns null when the server reports no content length (-1). Otherwise it reads at most that
     * many bytes in chunks of up to 512, e.g. 1300 bytes arrive as 512, 512 and 276. It also stops
     * early at end of stream. decodeByteArray returns null for data that is not an image.
     */
    Bitmap downloadBitmap(String url) {
        try {
        	  URL u = new URL(url);  
              HttpURLConnection conn = (HttpURLConnection) u.openConnection();  
              InputStream is = conn.getInputStream();  
              byte data[] = null;  
              int len = conn.getContentLength();//返回值为-1表示没有知道  
              if(len==-1){//没有知道长度  
              	return null;
              }else{ 
              	//设置了长度                    
        	      ByteArrayOutputStream buffer = new ByteArrayOutputStream();  
        	      byte c[] = new byte[512];//取512是防止长度太大。  
        	      int pos=0;//位置  
        	      int l=0;//每次读的结果  
        	      while(pos < len && (l=is.read(c, 0, Math.min(c.length, len - pos)))>0){  
        	          //读到字节 c,c的长度是l，追加到 buffer 中，最多读取 len 个字节  
        	          buffer.write(c, 0, l);  
        	          pos+=l;  
        	      }  
        	      data = buffer.toByteArray();  
              }   	    
      	    return BitmapFactory.decodeByteArray(data, 0, data.length);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }
    
    /**
     * On a failed fetch json stays "", the JSONObject constructor throws, and message keeps its
     * old value.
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
        	JSONObject jsonObject = new JSONObject(json);
        	message = jsonObject.getString("message");
        	
        } catch (JSONException e) {
            e.printStackTrace();
        }
	}

    
    /**
     * Returns the size of smallPicList. That count is set before the other arrays are read, so a
     * JSONException part-way returns it with the later lists only partly filled.
     */
    public int parseNewsJSON(String url) throws IOException {
        String json = null;
        int count = 0;
        try {
                json = getStringFromUrl(url);
        } catch (IOException e) {
                Log.e("IOException is : ", e.toString());
                e.printStackTrace();
                return count;
        }
        try {
        	JSONObject jsonObject = new JSONObject(json);
        	JSONObject resource = jsonObject.getJSONObject("resource");
        	JSONArray smallPicList = resource.getJSONArray("smallPicList");
        	count = smallPicList.length();
        	for(int i = 0;i < smallPicList.length();i++){
        		// On an empty list, add(i, …) with i equal to the size simply appends.
        		ListSmallImgUrls.add(i,smallPicList.getString(i));
        	}
        	JSONArray middlePicList = resource.getJSONArray("middlePicList");
        	for(int i = 0;i < middlePicList.length();i++) {
        		ListMiddleImgUrls.add(i,middlePicList.getString(i));
        	}
        	favNum  = resource.getInt("favNum");
        	Log.i("favNum = ",""+favNum);
        	bComment = new String (resource.getString("bComment"));
        	
        	JSONArray relationNums = jsonObject.getJSONArray("relationNums");
        	for(int i = 0;i < relationNums.length();i++) {
        		JSONObject relationObject = relationNums.getJSONObject(i);
        		// All three lists are inserted at the same image_index, so entry i of each
        		// describes the same relation.
        		ListImageUrls.add(image_index,relationObject.getString("imgUrl"));
        		ListRelationNum.add(image_index,relationObject.getInt("relationNum"));
        		ListResourceTypeId.add(image_index,relationObject.getInt("resourceTypeId"));
        		image_index++;
            }
        	return count;
        } catch (JSONException e) {
            e.printStackTrace();
        }
		return count;
	}

    /**
     * The status code is not checked, so any response body is returned. UTF-8 is used only when
     * the entity does not declare a charset.
     */
    public String getStringFromUrl(String url) throws  ClientProtocolException, IOException{
        HttpGet httpGet = new HttpGet(url);
        HttpClient httpClient = new DefaultHttpClient();
        HttpResponse httpResponse = httpClient.execute(httpGet);
        HttpEntity httpEntity = httpResponse.getEntity();
        return EntityUtils.toString(httpEntity,"UTF-8");
    }
    
    /**
     * Must run after setContentView, because the views are looked up in the inflated layout.
     */
    public void FindViews(){
    	button_back = (Button)findViewById(R.id.mingxingsimilarity_title_bt_left);
    	imagebutton = (ImageButton)findViewById(R.id.imageButton);
    	textView = (TextView)findViewById(R.id.shoucang_number);
    	shoucang_top = (LinearLayout)findViewById(R.id.shoucang_top);
    }
	
    private void SetListeners(){
    	button_back.setOnClickListener(to_back);//返回
    }
    
    /**
     * Back finishes the screen and is consumed; other keys fall through to the superclass.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        boolean bRet = false;       // return value

        switch (keyCode) {
        case KeyEvent.KEYCODE_BACK: // back button

            finish();

            bRet = true;
            break;
            }

        if ( !bRet ) {

            // process by super class

            bRet = super.onKeyDown(keyCode, event);
        }

        return bRet;
    }
}
