/*
 * Shows the account details passed in the launching intent's extras, downloads the profile picture
 * on a background thread, saves it as a JPEG under external storage and displays it, then shares a
 * post through the service named by the "type" extra when the share button is pressed. Background
 * threads and SDK listeners do not touch views themselves: they set a code in a Message and hand
 * it to handler, which runs on the main thread and either shows the bitmap or toasts and finishes
 * on success. The Qweibo and SinaWeibo branches upload the saved file, so they rely on the
 * download having written it first, while the QQ and RenRen branches send image addresses instead.
 */
package com.example.connect;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.belbebex.ui.R;
import com.tencent.open.HttpStatusException;
import com.tencent.open.NetworkUnavailableException;
import com.tencent.tauth.IRequestListener;
import com.tencent.weibo.api.TAPI;
import com.weibo.sdk.android.WeiboException;
import com.weibo.sdk.android.api.StatusesAPI;
import com.weibo.sdk.android.net.RequestListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class ForResult extends Activity{
	/**
	 * Labels whose layout text is kept as a prefix; onCreate appends the matching extra to each
	 * one.
	 */
	private TextView tv_screen_name, tv_profile_image_url, tv_uid,
			tv_access_token, tv_expires_in;
	private ImageView iv_profile_image;
	private String profile_image_url;
	InputStream is;
	/**
	 * Written by the download thread and read by handler when DownloadPic arrives, so the handler
	 * only shows it after the thread has filled it.
	 */
	Bitmap bm;
	/**
	 * Codes put into msg.what; handler acts on DownloadPic and ShareSuccess, and any other code
	 * leaves the screen as it is.
	 */
	int DownloadPic=0;
	int ShareSuccess=1;
	int DuplicateShare=2;
	int ServerError=3;
	/**
	 * Filled by the background threads and listeners; each send hands the handler a copy, since a
	 * Message that was sent once can't be sent again.
	 */
	Message msg = new Message();
	private Button share;
	/**
	 * Computed once when the class loads; with fileName it gives the single path that the download
	 * writes and the Qweibo and SinaWeibo uploads read.
	 */
	private static final String ALBUM_PATH = Environment.getExternalStorageDirectory() + "/download_test/";
	String fileName = "test.jpg";
	String ShareContent="fortest fortest fortestfortest";
	/**
	 * Set by each share branch just before use; the RenRen branch puts a fixed image address here
	 * instead of the local path.
	 */
	private String SHAREURL;
	private String type;
	/**
	 * Taken from the extras and sent only as the RenRen form's access_token field; the other
	 * branches use static state held by ShareActivity.
	 */
	private String access_token;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.forresult);
		// Must run before the setText calls below, which use the views it looks up.
		this.initView();
		// The extras are assumed present; each label gets its extra appended to its layout text,
		// so a missing key appends the text "null".
		Bundle bundle_new = this.getIntent().getExtras();
		type = bundle_new.getString("type");
		access_token=bundle_new.getString("access_token");
		profile_image_url= bundle_new.getString("profile_image_url");
		tv_screen_name.setText(tv_screen_name.getText().toString()
				+ bundle_new.getString("screen_name"));
		tv_profile_image_url.setText(tv_profile_image_url.getText().toString()
				+ bundle_new.getString("profile_image_url"));
		tv_uid.setText(tv_uid.getText().toString()
				+ bundle_new.getString("uid"));
		tv_access_token.setText(tv_access_token.getText().toString()
				+ bundle_new.getString("access_token"));
		tv_expires_in.setText(tv_expires_in.getText().toString()
				+ bundle_new.getString("expires_in"));
		
		// Network and file work run off the main thread; their result reaches the UI only through
		// handler.
		new Thread(new Runnable(){
			public void run() {
				 try {
					URL url = new URL(profile_image_url);
					HttpURLConnection conn = (HttpURLConnection) url.openConnection(); 
					conn.setDoInput(true); 
					conn.connect(); 
					is = conn.getInputStream(); 
					bm = BitmapFactory.decodeStream(is); 
					is.close(); 
					conn.disconnect(); 
					String savePath = ALBUM_PATH;//建立路径
		            File file = new File(savePath);//获得文件
				    // mkdir creates only the last directory level and its result is not checked,
				    // so a failure surfaces as an IOException when the file is created.
				    if (!file.exists()) {
					  file.mkdir();
				    }
				    File myCaptureFile = new File(ALBUM_PATH, fileName);
				    if (!myCaptureFile.exists()) {
				    	myCaptureFile.createNewFile();
				    	}
				    else//若文件已存在则删除
				    {
				    	myCaptureFile.delete();
				    	myCaptureFile.createNewFile();
					}
				     
					FileOutputStream fos = new FileOutputStream(myCaptureFile);  
					// JPEG at quality 50 out of 100; this re-encoded file, not the downloaded
					// bytes, is what the upload branches send.
					bm.compress(Bitmap.CompressFormat.JPEG, 50, fos);  
					fos.flush();  
					fos.close(); 
		        	 // Reached only after the file is flushed and closed, so DownloadPic means the
		        	 // image exists both in memory and on disk; any exception skips this and the
		        	 // image view stays empty.
		        	 msg.what =DownloadPic;
					 handler.sendMessage(Message.obtain(msg));  
				} catch (IOException e) {  
					e.printStackTrace();        
					} catch (Exception e) {  
						e.printStackTrace();        
					}  
       }
		}).start();
		share.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// type picks the service; the four checks are separate ifs, and a type that
				// matches none makes the click do nothing.
				if(type.equals("Qweibo"))
				{
					new Thread(new Runnable(){
			        	public void run(){
			        TAPI tAPI = new TAPI("2.a");
				    SHAREURL=ALBUM_PATH+fileName;
					    try {
							// Blocks on the network, hence the thread; the reply is a JSON string
							// whose ret field is parsed from text into an int.
							String response = tAPI.addPic(ShareActivity.oAuth, "json",
									ShareContent, "127.0.0.1", SHAREURL);
							JSONObject response2 = new JSONObject(response);
							int ret = Integer.parseInt(response2.getString("ret"));
							// Zero is success; a nonzero ret with errcode "111" maps to
							// DuplicateShare, and any other nonzero ret sends no message at all.
							if(ret!=0)
							{
							if("111".equals(response2.getString("errcode")))//判断是否是第一次分享
								{
								msg.what=DuplicateShare;
								handler.sendMessage(Message.obtain(msg));
								}
							}
							else//ret==0说明成功添加分享
							{
								msg.what=ShareSuccess;
								handler.sendMessage(Message.obtain(msg));
							}
						} catch (NumberFormatException e1) {
							e1.printStackTrace();
						} catch (JSONException e1) {
							e1.printStackTrace();
						} 
					    catch (Exception e) 
					    {
							e.printStackTrace();
						} 
	                // Runs whether or not the request threw, since every exception is caught
	                // above.
	                tAPI.shutdownConnection();
			        }
		        }).start();
				}
				// Runs on the main thread; upload returns at once and its reply arrives in
				// BaseRequestListener.
				if(type.equals("SinaWeibo"))
				{
					SHAREURL=ALBUM_PATH+fileName;
					StatusesAPI statusesAPI = new StatusesAPI(ShareActivity.token);
	                statusesAPI.upload(ShareContent, SHAREURL,"","", new BaseRequestListener());
				}
				if(type.equals("QQ"))
				{
	    	Bundle params = new Bundle();
	    	params.putString("title", "QQ登陆SDK：Add_Share测试" );
	    	// Appending the current time after '#' makes each shared url differ from the one
	    	// before.
	    	params.putString("url", "http://www.qq.com#" +System.currentTimeMillis() );
	    	params.putString("comment", "QQ登陆SDK：测试comment" +new Date() );
	    	params.putString("summary", "QQ登陆SDK：测试summary" );
	    	params.putString("images", "http://t2.baidu.com/it/u=2056196698,2463869886&fm=25&gp=0.jpg");
	    	params.putString("type", "4");
	    	params.putString("format", "json");
	    	// Asynchronous; the reply reaches BaseApiListener, which reads ret and errcode the
	    	// same way as the Qweibo branch.
	    	ShareActivity.mTencent.requestAsync("share/add_share", params, "POST", new BaseApiListener(), null);
				}
				if(type.equals("RenRen"))
				{
					new Thread(new Runnable(){
						public void run(){
						try {
							String ServerUrl = "https://api.renren.com/restserver.do";
							HttpPost httpRequest = new HttpPost(ServerUrl);
							SHAREURL="http://fmn.rrimg.com/fmn065/20130317/1535/original_pCtv_22610001c5481260.jpg";
							// Form fields for the POST, sent in list order; the BasicNameValuePair
							// used here stores each value as a string.
							NameValuePair v=new BasicNameValuePair("v","1.0");
							NameValuePair access_token2=new BasicNameValuePair("access_token", access_token);
							NameValuePair format=new BasicNameValuePair("format", "JSON");
							NameValuePair method=new BasicNameValuePair("method", "feed.publishFeed");
							NameValuePair name=new BasicNameValuePair("name", "分享分享");
							NameValuePair description=new BasicNameValuePair("description", "我就是测试一下而已");
							NameValuePair url=new BasicNameValuePair("url", SHAREURL);
							NameValuePair image=new BasicNameValuePair("image", "http://t2.baidu.com/it/u=2056196698,2463869886&fm=25&gp=0.jpg");
							NameValuePair message=new BasicNameValuePair("message", "测试测试测试测试");
							List<NameValuePair> params = new ArrayList<NameValuePair>();
						    	params.add(v);
						    	params.add(access_token2);
						    	params.add(format);
						    	params.add(method);
						    	params.add(name);
						    	params.add(description);
						    	params.add(url);
						    	params.add(message);
						    	params.add(image);
						   //这句话就是将内容进行明码转化时用的
						    httpRequest.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
						    //发送post请求
						    HttpResponse httpResponse = new DefaultHttpClient().execute(httpRequest);
	                        // An API error (e.g. an expired token) comes with HTTP 200 too, as a JSON
	                        // body with error_code.
	                        if (httpResponse.getStatusLine().getStatusCode() == 200
	                        		&& !new JSONObject(EntityUtils.toString(httpResponse.getEntity())).has("error_code"))
	                        {
	                        	// Success needs both a 200 status and a body without error_code;
	                        	// any other reply sends no message and the screen stays open.
	                        	msg.what=ShareSuccess;
	                        	handler.sendMessage(Message.obtain(msg));
								} 
							} catch (ClientProtocolException e) {
								e.printStackTrace();
							} catch (IOException e) {
								e.printStackTrace();
							}
						    catch (Exception e) {
								e.printStackTrace();
							}
			        }
		        }).start();
				}
			}
			});
}
	/**
	 * Created while the activity is constructed on the main thread, so it is bound to that
	 * thread's Looper and handleMessage may touch views.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			 if(msg.what==DownloadPic){
				 iv_profile_image.setImageBitmap(bm);
				
			 }
			 if(msg.what==ShareSuccess)
			 {
				 Toast toast = Toast.makeText(getApplicationContext(), "分享成功！",
                         Toast.LENGTH_SHORT);
                 toast.show();
					// Closes the screen after any reported success, whichever service it came
					// from.
					finish();
			 }
			 
		}
	};
	private void initView() {
		tv_screen_name = (TextView) findViewById(R.id.screen_name);
		tv_profile_image_url = (TextView) findViewById(R.id.profile_image_url);
		tv_uid = (TextView) findViewById(R.id.uid);
		tv_access_token = (TextView) findViewById(R.id.access_token);
		tv_expires_in = (TextView) findViewById(R.id.expires_in);
		iv_profile_image = (ImageView) findViewById(R.id.profile_image);
		share=(Button) findViewById(R.id.share);
	}
	/**
	 * Receives the QQ share reply; doComplete maps ret and errcode to handler codes just like the
	 * Qweibo branch does.
	 */
	public class BaseApiListener implements IRequestListener {

        public void onComplete(final JSONObject response, Object state) {
       doComplete(response, state);
			}
       protected void doComplete(JSONObject response, Object state) {
			// A fresh Message per reply rather than the shared field, so it can be sent directly
			// without a copy.
			Message msg = new Message();
   		try {
			int ret = Integer.parseInt(response.getString("ret"));
			if(ret!=0)
			{
			if("111".equals(response.getString("errcode")))//判断是否是第一次分享
				{
				msg.what=DuplicateShare;
				handler.sendMessage(msg);
				}
			}
			else//ret==0说明成功添加分享
			{
				msg.what=ShareSuccess;
				handler.sendMessage(msg);
			}
		} catch (NumberFormatException e1) {
			e1.printStackTrace();
		} catch (JSONException e1) {
			e1.printStackTrace();
		} 
        }

        /**
         * An I/O failure is dropped here: no message is sent and the screen stays open.
         */
        public void onIOException(IOException e, Object state) {
        }

        public void onMalformedURLException(MalformedURLException e,
                Object state) {
        	  showResult("IRequestListener.onMalformedURLException", e.toString());
        }

        public void onJSONException(JSONException e, Object state) {
        	showResult("IRequestListener.onJSONException:", e.getMessage());
        }

        public void onConnectTimeoutException(ConnectTimeoutException e,
                Object state) {
        	showResult("IRequestListener.onConnectTimeoutException:", e.getMessage());
        }

        public void onSocketTimeoutException(SocketTimeoutException e,
                Object state) {
        	showResult("IRequestListener.SocketTimeoutException:", e.getMessage());
        }

        public void onUnknowException(Exception e, Object state) {
        	showResult("IRequestListener.onUnknowException:", e.getMessage());
        }

        public void onHttpStatusException(HttpStatusException e, Object state) {
        	showResult("IRequestListener.HttpStatusException:", e.getMessage());
        }

        public void onNetworkUnavailableException(NetworkUnavailableException e,
                Object state) {
        	showResult("IRequestListener.onNetworkUnavailableException:", e.getMessage());
        }
    }
	/**
	 * Only finishes the activity; a download or share thread already started keeps running.
	 */
	public void onBackPressed () {  
		finish();
        } 
	private void showResult(final String base, final String msg) {

    }


    /**
     * Receives the SinaWeibo upload reply; any completed response counts as success, while
     * onIOException and onError send nothing.
     */
    class BaseRequestListener implements RequestListener {

        public void onComplete(String response) {
        	doComplete(response);
        }
        public void doComplete(String value){
    		// Uses the shared msg field, so a copy is sent, as the background threads do.
    		msg.what=ShareSuccess;
    		handler.sendMessage(Message.obtain(msg));
        }

        public void onIOException(IOException e) {
        }

        public void onError(WeiboException e) {
        }

    }

}
