/*
 * Shows one album topic screen: it reads a "resourceId" extra, downloads a JSON array of albums
 * with their child goods, and renders one column per album with a row per good. parseNewsJSON runs
 * inside a ModalBgTask's doBgTask and fills a set of parallel lists indexed by album. init, called
 * from bottomHalf, reads those lists back to build the views. Tapping a good's image opens
 * ProductDetail for that good. Tapping its favorite button either sends the user to
 * LoginOnlyActivity or calls the addFavorite endpoint and shows the server's message.
 */
package com.belbebex.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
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
import android.widget.Toast;

import cn.velrozo.tool.ModalBgTask;

import com.example.connect.LoginOnlyActivity;
import com.peldeza.com.Configure;

import java.io.IOException;
import java.io.Serializable;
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

public class TopicDetail extends Activity {
	private static final String TAG = "TopicDetail";
	/**
	 * Number of albums parseNewsJSON reported, and the number of columns init builds; it stays 0
	 * when the fetch fails, so the screen is then left empty.
	 */
	private int detailCount;
	private String resourceId;
	/**
	 * Parallel lists: index i in ListTitle, ListTitleImage, rid and Length, and in each nested
	 * list below, all describe the i-th album of the response, in response order.
	 */
	private List<String> ListTitle = new ArrayList<String>();
	private List<String> ListTitleImage = new ArrayList<String>();
	private List<String> rid = new ArrayList<String>();
	private List<Integer> Length = new ArrayList<Integer>();
	/**
	 * Each inner list holds one album's child goods in response order, so
	 * ListPriceArray.get(1).get(2) is the price of the third good in the second album.
	 */
	private List<ArrayList<String>> ListImageUrlArray = new ArrayList<ArrayList<String>>();
	private List<ArrayList<String>> ListResNameArray = new ArrayList<ArrayList<String>>();
	private List<ArrayList<Integer>> ListPriceArray = new ArrayList<ArrayList<Integer>>();
	private List<ArrayList<Integer>> ListFavNumArray = new ArrayList<ArrayList<Integer>>();
	private List<ArrayList<Integer>> ListGoodIdArray = new ArrayList<ArrayList<Integer>>();
	LayoutInflater columnInflater ;
	LayoutInflater itemInflater;
	LinearLayout topicListView ;
	LinearLayout topicColumnView;
	/**
	 * One downloader shared by every column image and item image on the screen.
	 */
	private final ImageDownloader imageDownloader = new ImageDownloader();
	
	
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
		resourceId = getIntent().getStringExtra("resourceId");
		Log.i(TAG, "ResourceId is here : "+resourceId);
        setContentView(R.layout.topic_detail);
        Button backButton = (Button)findViewById(R.id.topic_detail_back);

		topicColumnView = (LinearLayout)findViewById(R.id.topic_column_view);
        backButton.setOnClickListener(to_Back);
        // The blocking HTTP request and the JSON parsing run in doBgTask, while init, which
        // creates views and reads the filled lists, is called from bottomHalf.
        new ModalBgTask(new ModalBgTask.BgTask() {
			
			public void doBgTask() {
	
				String detail;
				try {
					detail = "http://api.catalog.example/1sservice/api/getGoodsForAlbumByRelationId?rid="+resourceId;
					// parseNewsJSON catches its own IOException and returns 0, so this catch is
					// not reached from the code shown.
					detailCount = parseNewsJSON(detail);					
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			
			public void bottomHalf() {
				init();
			}
		},this).execute(null);

    }
	
	private Button.OnClickListener to_Back = new Button.OnClickListener() {
		
		public void onClick(View v) {
			finish();
			
		}
	};
	
	/**
	 * Builds the columns from the parsed lists, so it must run only after parseNewsJSON has filled
	 * them; detailCount bounds the outer loop, and Length bounds each inner loop.
	 */
	private void init(){

		columnInflater = getLayoutInflater();
    	for (int j = 0;j<detailCount;j++){
			RelativeLayout relativelayout = new RelativeLayout(this);
			final View topicView = columnInflater.inflate
		        	(R.layout.topic_column, null);
			// The column keeps its album index j in its tag, and the click handlers read the album
			// back from this tag when they run.
			topicView.setTag(j);
			ImageView topicImage = (ImageView)topicView.findViewById(R.id.topicImage);
			TextView topicTitle = (TextView)topicView.findViewById(R.id.topicTitle);
			topicTitle.setText(ListTitle.get(j));
			Log.i("Tetle ", ListTitle.get(j));
			topicTitle.setTag(j);
			imageDownloader.download(ListTitleImage.get(j), topicImage);
			topicImage.setTag(j);	
        		
			topicListView = (LinearLayout)topicView.findViewById(R.id.topic_list_view);
			itemInflater = getLayoutInflater();
	        List<String> ListImageUrls = ListImageUrlArray.get(j);
	        List<String> ListResNames = ListResNameArray.get(j);
	        List<Integer> ListCurrentPrice = ListPriceArray.get(j);
	        List<Integer> ListFavNum = ListFavNumArray.get(j);
	        int length = Length.get(j);

	        // Length.get(j) is the size of every child list for album j, so each get(i) in this
	        // loop stays in range.
	        for(int i=0;i<length;i++){
	        	RelativeLayout relativelayout_item = new RelativeLayout(this);
	        	View itemView = itemInflater.inflate(R.layout.topic_detail_item, null);
	        	itemView.setTag(i);
	        	ImageView imageview = (ImageView)itemView.findViewById(R.id.detialImage);
	        	imageview.setTag(i);
	        	Log.i("ImageUrl:", ListImageUrls.get(i));
	        	// This reads the same list as ListImageUrls, reached again through the column's
	        	// tag.
	        	imageDownloader.download(ListImageUrlArray.get((Integer)topicView.getTag()).get(i), imageview);
	        	imageview.setOnClickListener(new View.OnClickListener(){
	        		public void onClick(View v){
	        			Intent intent = new Intent(TopicDetail.this,ProductDetail.class);
	        			Bundle goodsbundle = new Bundle();
	        			goodsbundle.putString("rid", rid.get((Integer)topicView.getTag()));
	        			// The album index comes from the column's tag and the item index from the
	        			// clicked view's tag; clicking the third item of the second column reads
	        			// ListGoodIdArray.get(1).get(2).
	        			goodsbundle.putInt("goodId",ListGoodIdArray.get((Integer)topicView.getTag()).get((Integer)v.getTag()));
	        			intent.putExtras(goodsbundle);
	        			intent.putExtra("goodId", (Serializable)ListGoodIdArray.get((Integer)topicView.getTag()).get((Integer)v.getTag()));
	        			startActivity(intent);
	        			
	        		}
	        	});
	        	TextView title = (TextView)itemView.findViewById(R.id.resName);
	        	title.setText(ListResNames.get(i));
	        	
	        	TextView price = (TextView)itemView.findViewById(R.id.price);
	        	// currentPrice is shown as an integer after a yuan sign, so 128 becomes "￥ 128".
	        	price.setText("￥ "+String.valueOf(ListCurrentPrice.get(i)));
	        	
	        	TextView shoucang_text = (TextView)itemView.findViewById(R.id.shoucang_text);
	        	int favNum = ListFavNum.get(i);
	        	String textin = favNum + "个人收藏";
	        	shoucang_text.setText(textin);
	        	
	        	final ImageButton imagebutton = (ImageButton)itemView.findViewById(R.id.shoucang_button);
	        	imagebutton.setTag(i);
	        	imagebutton.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						final String url;
						int uid;
						// A userid of -1 is treated as no signed-in user: the login screen is
						// started with request code 3, and no favorite request is sent on this
						// click.
						if (FileCache.userid == -1){
							Intent intent = new Intent(TopicDetail.this, LoginOnlyActivity.class);
							startActivityForResult(intent,3);
							return;
						}
						uid = FileCache.userid;
						// The good id is looked up with the column tag and the button's tag, the
						// same way as for the image click.
						url = "http://"+Configure.SERVER_ADDRESS+"/1sservice/api/addFavorite.json?uid="+uid+"&rids="+ListGoodIdArray.get((Integer)topicView.getTag()).get((Integer)v.getTag())+"&type=2&platformType=3";
						new ModalBgTask(new ModalBgTask.BgTask() {
							String message = new String();
							public void doBgTask() {
								try {
									message = parseNewsJSON_shoucang(url);
								} catch (IOException e) {
									e.printStackTrace();
								}
							}
							public void bottomHalf() {
								// parseNewsJSON_shoucang returns an empty string on any failure,
								// so the button switches to the "on" drawable only when a message
								// came back, while the toast is shown either way.
								if (message.length() > 0)
									imagebutton.setBackgroundResource(R.drawable.shoucang_on);
								Toast.makeText(TopicDetail.this, message+"", Toast.LENGTH_SHORT).show();
							}
						},TopicDetail.this).execute(null);

					}
				});
	        	relativelayout_item.addView(itemView);
	        	topicListView.addView(relativelayout_item);
	        }
	        relativelayout.addView(topicView);
	        topicColumnView.addView(relativelayout);
        }
		
	}
	/**
	 * Back finishes the activity and consumes the event; every other key goes to the default
	 * handling.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {  
        boolean ret = true;  
  
        switch (keyCode) {  
        case KeyEvent.KEYCODE_BACK:  
            finish();  
            break;  
        default:  
            ret = super.onKeyDown(keyCode, event);  
        }  
        return ret;  
    }
	
	/**
	 * Sends a blocking GET with a new DefaultHttpClient on each call and decodes the body as
	 * UTF-8; in this class it is called only from background tasks.
	 */
	public String getStringFromUrl(String url) throws ClientProtocolException, IOException{

		HttpGet getMethod = new HttpGet(url);
		HttpClient httpClient = new DefaultHttpClient();
		HttpResponse response = httpClient.execute(getMethod);
		return EntityUtils.toString(response.getEntity(),"UTF-8");
		
	}
	
	
	   /**
	    * Returns the number of albums that init may render: 0 when the download fails, the array
	    * length on success, or only the albums fully parsed when the JSON is malformed.
	    */
	   public int parseNewsJSON(String url) throws IOException{
		   int length = 1;
		   String jsonData = "";
		   
	           try {
	        	   jsonData = getStringFromUrl(url);
			  } catch (IOException e) {
				Log.e("IOException is : ", e.toString());
			    e.printStackTrace();
			    return 0;
			  }
	        try {
	        	JSONArray jsonArray = new JSONArray(jsonData);
			    length = jsonArray.length();
			    for (int i = 0; i < jsonArray.length(); ++i) {
			    	JSONObject newsInfoObject = jsonArray.getJSONObject(i);
			    	JSONObject newsInfo_resource = newsInfoObject.getJSONObject("resource");
			    	// add(i, ...) appends here, because each list starts empty and grows by
			    	// exactly one entry per album.
			    	ListTitle.add(i, newsInfo_resource.getString("resName"));
			    	ListTitleImage.add(i, newsInfo_resource.getString("middleImgUrl"));
			    	rid.add(i,newsInfo_resource.getString("resourceId"));
			    	JSONArray news_childGoods = newsInfoObject.getJSONArray("childGoods");
		        	int len = news_childGoods.length();
		        	Length.add(i,len);
		        	Log.i("Length = ", len+"");
		        	ArrayList<String> ListImageUrls= new ArrayList<String>();
		        	ArrayList<String> ListResNames = new ArrayList<String>();
		        	ArrayList<Integer> ListCurrentPrice = new ArrayList<Integer>();
		        	ArrayList<Integer> ListFavNum = new ArrayList<Integer>();
		        	ArrayList<Integer> ListGoodId = new ArrayList<Integer>();
		        	for(int j = 0;j<len;j++){
		        		JSONObject newsInfoLeftObject = news_childGoods.getJSONObject(j);
		        		ListResNames.add(j,newsInfoLeftObject.getString("resName"));
		        		ListImageUrls.add(j,newsInfoLeftObject.getString("smallImgUrl"));
		        		ListCurrentPrice.add(j,newsInfoLeftObject.getInt("currentPrice"));
		        		ListFavNum.add(j,newsInfoLeftObject.getInt("favNum"));
		        		ListGoodId.add(j,newsInfoLeftObject.getInt("goodId"));
		        		Log.i("GoodId = ", ""+newsInfoLeftObject.getInt("goodId"));
		        	}
		        	ListResNameArray.add(i, ListResNames);
		        	ListImageUrlArray.add(i,ListImageUrls);
		        	ListPriceArray.add(i,ListCurrentPrice);
		        	ListFavNumArray.add(i,ListFavNum);
		        	ListGoodIdArray.add(i,ListGoodId);
		        }	
			} catch (JSONException e) {
			e.printStackTrace();
			// Only albums whose child goods were all parsed reach ListGoodIdArray; if the third
			// album lacks "childGoods", this returns 2, and init ignores the extra entries already
			// added to ListTitle.
			length = ListGoodIdArray.size();
			}
		return length;
	}
	   /**
	    * Returns the "message" field of the favorite response, or an empty string when the request
	    * or the parse fails.
	    */
	   public String parseNewsJSON_shoucang(String url) throws IOException{
		   String messageinfo = new String();
		   String jsonData = "";
	           try {
	        	   jsonData = getStringFromUrl(url);
			  } catch (IOException e) {
				Log.e("IOException is : ", e.toString());
			    e.printStackTrace();
			  }
	        
	        try {
	        	// After a failed download jsonData is still "", and parsing it throws
	        	// JSONException, so messageinfo stays empty.
	        	JSONObject jsonObject = new JSONObject(jsonData);
	        	messageinfo = jsonObject.getString("message");
			} catch (JSONException e) {
			e.printStackTrace();
			}
		return messageinfo;
	}

}
