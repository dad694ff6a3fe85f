/*
 * Shows a share editor, loads the user's avatar and posts a share to one of four services picked
 * by the "type" intent extra ("Qweibo", "SinaWeibo", "QQ" or "RenRen"). onCreate takes the token
 * and avatar URL from cached FileCache login data when present, otherwise from the extras. It then
 * starts a thread that downloads the avatar, saves it as a JPEG under ALBUM_PATH and tells the
 * handler to show it. The post and share buttons each branch on type: Qweibo, RenRen and the post
 * button's SinaWeibo path run on new threads, and QQ goes through mTencent.requestAsync with
 * BaseApiListener. Threads and listeners report only through handler messages, and ShareSuccess
 * shows a toast and finishes the activity; fields such as msg, bm, SHAREURL, ShareContent and
 * fileName are written from several threads.
 */
package com.example.connect;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.belbebex.ui.FileCache;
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
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class ShareResultAActivity extends Activity {
	/**
	 * Directory on external storage where downloaded pictures are written; it ends with "/" so
	 * ALBUM_PATH + fileName forms a file path.
	 */
	private static final String ALBUM_PATH = Environment.getExternalStorageDirectory() + "/download_test/";
	
	private Button share;
	private Button share_content_back;
	private Button post;

	private TextView tv_access_token;
	private TextView tv_expires_in;
	private TextView tv_profile_image_url;
	private TextView tv_uid;
	private TextView share_ci;
	private TextView tv_screen_name;
	private ImageView iv_profile_image;
	
	private String SHAREURL; //分享图片链接
	private String type;     //微博类型标识

	private String access_token = "";    //人人的access_token
	private String profile_image_url = ""; //各个微博头像链接标识
	/**
	 * Values for Message.what; handleMessage compares against each one, so the four must stay
	 * distinct.
	 */
	int DownloadPic=0;
	int ShareSuccess=1;
	int DuplicateShare=2;
	int ServerError=3;
	/**
	 * Reassigned with handler.obtainMessage() before each send from the worker threads and
	 * BaseRequestListener.
	 */
	Message msg = new Message();//负责新建线程与主线程交互
	/**
	 * Written by the avatar thread in onCreate and read on the UI thread when DownloadPic arrives;
	 * the SinaWeibo post thread uses its own local bitmap instead.
	 */
	Bitmap bm = null;
	InputStream is = null;
	/**
	 * The avatar is saved under this name. The SinaWeibo post branch changes it to "Goodfile.jpg",
	 * and the share button's paths build ALBUM_PATH + fileName from whatever value it holds at
	 * click time.
	 */
	String fileName="test.jpg";
	/**
	 * Default text. Most branches overwrite it from share_ci, but the share button's Qweibo branch
	 * sends it as it stands.
	 */
	String ShareContent = "fortest fortest fortestfortest";
	/**
	 * Created during construction on the main thread, so handleMessage runs on the UI thread;
	 * worker threads go through it before touching views or finishing.
	 */
	private Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			//下载图片
			if(msg.what==DownloadPic && bm != null){
				iv_profile_image.setImageBitmap(bm);
			}
			//分享成功，提示成功并结束分享
			if(msg.what==ShareSuccess){
				Toast.makeText(getApplicationContext(), "分享成功！", Toast.LENGTH_SHORT).show();
				ShareResultAActivity.this.finish();
			}
			//重复分享
			if(msg.what==DuplicateShare){
				
			}
			//服务器出错
			if(msg.what==ServerError){
				
			}
		}
	};
	
	//取消分享
	private OnClickListener back_to = new OnClickListener() {

		@Override
		public void onClick(View v) {
			ShareResultAActivity.this.finish();
		}
	};
	
	/**
	 * Each branch compares type with a different literal, so at most one branch runs per click;
	 * type must already be set by onCreate.
	 */
	private OnClickListener post_to = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			//腾讯
			if(type.equals("Qweibo")){
				// Network calls cannot run on the UI thread, so the whole Qweibo exchange runs
				// here.
				new Thread(new Runnable() {
					@Override
					public void run() {
						TAPI tAPI = new TAPI("2.a");
				        ShareContent = share_ci.getText().toString();
				        SHAREURL = FileCache.goodimage_url; //分享的商品地址   
				        try {
							// Sends the text and the product picture URL with the cached OAuth
							// data, asks for a "json" reply and passes a loopback client IP; the
							// returned string is parsed below.
							String data=tAPI.addPic(FileCache.oAuth, "json", ShareContent, "127.0.0.1", SHAREURL);
							JSONObject resobj;
							try {
								resobj = new JSONObject(data);
								// "ret" arrives as a string; 0 maps to ShareSuccess. A non-zero
								// ret with another errcode sends no message, so the screen stays
								// open.
								int ret = Integer.parseInt(resobj.getString("ret"));
								//errcode == 111 表示发表重复微博
								if(ret ==0){
									msg = handler.obtainMessage();
									msg.what=ShareSuccess;
									handler.sendMessage(msg);
								}
								else{
									if("111".equals(resobj.getString("errcode"))){
										msg = handler.obtainMessage();
										msg.what=DuplicateShare;
										handler.sendMessage(msg);
									}
								}
							} catch (NumberFormatException e) {
								e.printStackTrace();
							} catch (JSONException e) {
								e.printStackTrace();
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
						// Reached after success and after every caught exception, so the
						// connection is shut down either way.
						tAPI.shutdownConnection();
					}
				}).start();
			}
			//微博
			if(type.equals("SinaWeibo")){
				// sina_goodimage_url holds the last product image handed to the upload below; a
				// match means this product was already sent, so only a toast is shown.
				if(FileCache.sina_goodimage_url.equals(FileCache.goodimage_url)){
					Toast.makeText(getApplicationContext(), "您已经分享过该商品", Toast.LENGTH_SHORT).show();
				}else{
					new Thread(new Runnable() {
						@Override
						public void run() {
							try {
								// The upload below takes a local file path, so the product picture
								// is downloaded, decoded and re-encoded to a file first.
								URL url = new URL(FileCache.goodimage_url);
								HttpURLConnection conn = (HttpURLConnection) url.openConnection();
								conn.setDoInput(true);
								conn.connect();
								InputStream is = conn.getInputStream();
								Bitmap bm = BitmapFactory.decodeStream(is);
								is.close();
								conn.disconnect();
								// decodeStream returns null for data it cannot decode; then nothing is shared.
								if (bm == null) return;
								File dirFile = new File(ALBUM_PATH);
								// mkdir creates only the last directory level.
								if (!dirFile.exists()) {
									dirFile.mkdir();
								}
								fileName = "Goodfile.jpg";
								File myCaptureFile = new File(ALBUM_PATH, fileName);
								// Deleting and recreating leaves an empty file in place of any
								// earlier picture with the same name.
								if (!myCaptureFile.exists()) {
									myCaptureFile.createNewFile();
								} else {
									myCaptureFile.delete();
									myCaptureFile.createNewFile();
								}
								FileOutputStream fos = new FileOutputStream(myCaptureFile);
								// JPEG at quality 50 halves the size budget.
								bm.compress(Bitmap.CompressFormat.JPEG, 50, fos);
								System.out.println(myCaptureFile.getAbsolutePath());
								fos.flush();
								fos.close();
							} catch (MalformedURLException e1) {
								e1.printStackTrace();
								return;
							} catch (IOException e1) {
								e1.printStackTrace();
								return;
							}
							// Reached only when this product's picture was saved, so no stale file is uploaded.
							SHAREURL = ALBUM_PATH + fileName;
							ShareContent = share_ci.getText().toString();
							// Recorded as soon as the upload starts, whatever its result; a later
							// click for the same goodimage_url gets the toast above.
							FileCache.sina_goodimage_url =FileCache.goodimage_url ;
							StatusesAPI api = new StatusesAPI(FileCache.xinlangtoken);
							// The call takes a BaseRequestListener, whose onComplete posts
							// ShareSuccess; its error callbacks do nothing.
							api.upload(ShareContent,SHAREURL,"","",new BaseRequestListener());
						}
					}).start();
				}
			}
			//分享到qq空间
			if(type.equals("QQ")){
				// The QQ branch builds its parameters on the UI thread and hands them to
				// requestAsync, which reports back through BaseApiListener.
				final Bundle parmas = new Bundle();
				parmas.putString("title", "轻松穿出明星范-示例商城");
				String title_link_url;
				// With a non-empty goodtaobao_url, that link is logged and then replaced by the
				// fixed shop link; otherwise a qq.com link with a time fragment is used.
				if(FileCache.goodtaobao_url != null && FileCache.goodtaobao_url.length()>0){
					title_link_url = FileCache.goodtaobao_url;
					Log.v("titleurl",title_link_url);
					title_link_url = "http://www.shop.example";
				}
				else{
					title_link_url = "http://www.qq.com#" + System.currentTimeMillis();
				}
				// Appending the current milliseconds makes the url differ between shares; in the
				// fallback case the link ends up with two "#" parts.
				parmas.putString("url",title_link_url + "#" + System.currentTimeMillis());
				parmas.putString("comment", "QQ分享示例商城地址链接");
				parmas.putString("summary", "轻松穿出明星范-示例商城");
				String image_url;
				// A null or empty goodimage_url falls back to a fixed picture URL.
				if(FileCache.goodimage_url != null && FileCache.goodimage_url.length()>0){
					image_url = FileCache.goodimage_url;
				}
				else{
					image_url = "http://t2.baidu.com/it/u=2056196698,2463869886&fm=25&gp=0.jpg";
				}
				parmas.putString("images",image_url);
				parmas.putString("type", "4");
				parmas.putString("format", "json");
				
				FileCache.mTencent.requestAsync("share/add_share", parmas, "POST", new BaseApiListener(), null);
			}
			//人人分享
			if(type.equals("RenRen")){
				// RenRen shares are a form-encoded POST to the REST endpoint using the
				// access_token chosen in onCreate.
				new Thread(new Runnable() {
					@Override
					public void run() {
						String url = "https://api.renren.com/restserver.do";
						HttpPost httpRequest = new HttpPost(url);
						SHAREURL = "http://fmn.rrimg.com/fmn065/20130317/1535/original_pCtv_22610001c5481260.jpg";
						String description_con = "我就是测试一下而已";
						// Only null is checked here, so an empty goodtaobao_url still replaces the
						// default link, unlike the length check in the QQ branch.
						if(FileCache.goodtaobao_url != null){
							SHAREURL = FileCache.goodtaobao_url;
						}
						NameValuePair pair1 = new BasicNameValuePair("v", "1.0");
						NameValuePair pair2 = new BasicNameValuePair("access_token", access_token);
						NameValuePair pair3 = new BasicNameValuePair("format", "JSON");
						NameValuePair pair4 = new BasicNameValuePair("method", "feed.publishFeed");
						NameValuePair pair5 = new BasicNameValuePair("name", "人人分享:点击链接到淘宝店");
						// If the edit box is empty, the default description is kept.
						if(share_ci.getText().toString().length()>0){
							description_con = share_ci.getText().toString();
						}
						NameValuePair pair6 = new BasicNameValuePair("description",description_con);							
						NameValuePair pair7 = new BasicNameValuePair("url", SHAREURL);
						NameValuePair pair9 = new BasicNameValuePair("image",FileCache.goodimage_url);
						NameValuePair pair8 = new BasicNameValuePair("message", "示例商城人人分享测试");
						
						List<NameValuePair> list = new ArrayList<NameValuePair>();
						list.add(pair1);
						list.add(pair2);
						list.add(pair3);
						list.add(pair4);
						list.add(pair5);
						list.add(pair6);
						list.add(pair7);
						list.add(pair8);
						list.add(pair9);
						try {
							// The values contain non-ASCII text, so the form is encoded as UTF-8.
							httpRequest.setEntity(new UrlEncodedFormEntity(list,"UTF-8"));
							DefaultHttpClient client = new DefaultHttpClient();
							HttpResponse httpResponse = client.execute(httpRequest);
							// An API error (e.g. an expired token) comes with HTTP 200 too, as a JSON
							// body with error_code.
							if (httpResponse.getStatusLine().getStatusCode() == 200
									&& !new JSONObject(EntityUtils.toString(httpResponse.getEntity())).has("error_code")) {
								//分享成功，要发送消息
								msg = handler.obtainMessage();
								msg.what = ShareSuccess;
								handler.sendMessage(msg);
							} 
						} catch (ClientProtocolException e) {
							// Failures are only printed and no message is sent, so the screen
							// stays open.
							e.printStackTrace();
						} catch (IOException e) {
							e.printStackTrace();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}).start();
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);  
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,   
		                     WindowManager.LayoutParams.FLAG_FULLSCREEN); 
		setContentView(R.layout.share_content);
		initView();
		SetListeners();
		//获得传过来的access token和头像url
		Bundle bundle = this.getIntent().getExtras();
		//分享标识
		type = bundle.getString("type");
		// 优先使用已缓存的登录信息，否则取传入的值
		if(type.equals("RenRen") && FileCache.renren_access_token!=null){
			this.access_token = FileCache.renren_access_token;
			this.profile_image_url = FileCache.renren_profile_image_url;
		}else if(type.equals("SinaWeibo") && FileCache.xinlangtoken != null){
			this.profile_image_url = FileCache.xinlang_profile_image_url;
		}else if(type.equals("QQ") && FileCache.mTencent != null){
			this.profile_image_url = FileCache.qq_profile_image_url;
		}else if(type.equals("Qweibo") && FileCache.oAuth != null){
			this.profile_image_url = FileCache.qqweibo_profile_image_url;
		}else{
			this.access_token = bundle.getString("access_token");
			this.profile_image_url = bundle.getString("profile_image_url");
		}
		//线程操作 获取头像 并保存到sdcard
		new Thread(new Runnable() {
			@Override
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
					// 根据指定的文件名创建一个新文件
					File dirFile = new File(ALBUM_PATH);
					if (!dirFile.exists()) {
						dirFile.mkdir();
					}
					// The share button's Qweibo and SinaWeibo branches later upload this same file
					// through ALBUM_PATH + fileName.
					File myCaptureFile = new File(ALBUM_PATH, fileName);
					if (!myCaptureFile.exists()) {
						myCaptureFile.createNewFile();
					} else {
						myCaptureFile.delete();
						myCaptureFile.createNewFile();
					}
					FileOutputStream fos = new FileOutputStream(myCaptureFile);
					bm.compress(Bitmap.CompressFormat.JPEG, 50, fos);
					fos.flush();
					fos.close();
					// DownloadPic is sent only after the file is written; any exception on the way
					// skips it, and the avatar is not shown.
					msg = handler.obtainMessage();
					msg.what=DownloadPic;
					handler.sendMessage(msg);
				} catch (IOException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
		
		//分享标识跳转
		share.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				//腾讯
				if(type.equals("Qweibo")){
					new Thread(new Runnable() {
						@Override
						public void run() {
							TAPI tAPI = new TAPI("2.a");
					        SHAREURL = ALBUM_PATH+fileName;
					        try {
								// Uses ShareActivity.oAuth here, not FileCache.oAuth as in
								// post_to.
								String data=tAPI.addPic(ShareActivity.oAuth, "json", ShareContent, "127.0.0.1", SHAREURL);
								JSONObject resobj;
								try {
									resobj = new JSONObject(data);
									int ret = Integer.parseInt(resobj.getString("ret"));
									if(ret ==0){
										msg = handler.obtainMessage();
										msg.what=ShareSuccess;
										handler.sendMessage(msg);
									}
									else{
										if("111".equals(resobj.getString("errcode"))){
											msg = handler.obtainMessage();
											msg.what=DuplicateShare;
											handler.sendMessage(msg);
										}
									}
								} catch (NumberFormatException e) {
									e.printStackTrace();
								} catch (JSONException e) {
									e.printStackTrace();
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
							tAPI.shutdownConnection();
						}
					}).start();
				}
				//微博
				if(type.equals("SinaWeibo")){
					// This SinaWeibo path starts the upload directly from the click handler on the
					// UI thread; the result arrives at BaseRequestListener.
					SHAREURL = ALBUM_PATH+fileName;
					ShareContent = share_ci.getText().toString();
					StatusesAPI api = new StatusesAPI(ShareActivity.token);
					api.upload(ShareContent,SHAREURL,"","",new BaseRequestListener());
				}
				//分享到qq空间
				if(type.equals("QQ")){
					final Bundle parmas = new Bundle();
					parmas.putString("title", "QQ登陆SDK：Add_Share测试");
					parmas.putString("url","http://www.qq.com#" + System.currentTimeMillis());
					parmas.putString("comment", "QQ登陆SDK：测试comment"+ new Date());
					parmas.putString("summary", "QQ登陆SDK：测试summary");
					parmas.putString("images","http://t2.baidu.com/it/u=2056196698,2463869886&fm=25&gp=0.jpg");
					parmas.putString("type", "4");
					parmas.putString("format", "json");
					ShareActivity.mTencent.requestAsync("share/add_share", parmas, "POST", new BaseApiListener(), null);
				}
				//人人分享
				if(type.equals("RenRen")){
					new Thread(new Runnable() {
						@Override
						public void run() {
							String url = "https://api.renren.com/restserver.do";
							HttpPost httpRequest = new HttpPost(url);
							// Every field is fixed here except access_token.
							SHAREURL = "http://fmn.rrimg.com/fmn065/20130317/1535/original_pCtv_22610001c5481260.jpg";
							
							NameValuePair pair1 = new BasicNameValuePair("v", "1.0");
							NameValuePair pair2 = new BasicNameValuePair("access_token", access_token);
							NameValuePair pair3 = new BasicNameValuePair("format", "JSON");
							NameValuePair pair4 = new BasicNameValuePair("method", "feed.publishFeed");
							NameValuePair pair5 = new BasicNameValuePair("name", "分享分享");
							NameValuePair pair6 = new BasicNameValuePair("description","我就是测试一下而已");							
							NameValuePair pair7 = new BasicNameValuePair("url", SHAREURL);
							NameValuePair pair9 = new BasicNameValuePair("image","http://t2.baidu.com/it/u=2056196698,2463869886&fm=25&gp=0.jpg");
							NameValuePair pair8 = new BasicNameValuePair("message", "测试测试测试测试");
							
							List<NameValuePair> list = new ArrayList<NameValuePair>();
							list.add(pair1);
							list.add(pair2);
							list.add(pair3);
							list.add(pair4);
							list.add(pair5);
							list.add(pair6);
							list.add(pair7);
							list.add(pair8);
							list.add(pair9);
							try {
								httpRequest.setEntity(new UrlEncodedFormEntity(list,"UTF-8"));
								DefaultHttpClient client = new DefaultHttpClient();
								HttpResponse httpResponse = client.execute(httpRequest);
								if (httpResponse.getStatusLine().getStatusCode() == 200
										&& !new JSONObject(EntityUtils.toString(httpResponse.getEntity())).has("error_code")) {
									//分享成功，要发送消息
									msg = handler.obtainMessage();
									msg.what = ShareSuccess;
									handler.sendMessage(msg);
								} 
							} catch (ClientProtocolException e) {
								e.printStackTrace();
							} catch (IOException e) {
								e.printStackTrace();
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}).start();
				}
			}
		});
	}

	/**
	 * Must run after setContentView. The text box is filled with FileCache.gooddesc, and the
	 * screen name is set only when one is cached.
	 */
	private void initView() {
		share_content_back = (Button) this.findViewById(R.id.share_content_back);
		share_ci=(TextView) this.findViewById(R.id.shareci);
		share_ci.setText(FileCache.gooddesc);
		post = (Button) this.findViewById(R.id.post);
		share = (Button) this.findViewById(R.id.share);
		
		tv_screen_name = (TextView) this.findViewById(R.id.screen_name);
		if(FileCache.screen_name != null){
			tv_screen_name.setText(FileCache.screen_name);
		}
		
		iv_profile_image = (ImageView) this.findViewById(R.id.profile_image);
	}
	
	/**
	 * The share button's listener is attached separately in onCreate.
	 */
	private void SetListeners() {
		share_content_back.setOnClickListener(back_to);
		post.setOnClickListener(post_to);
	}

	private void showResult(final String base, final String msg) {
		
	}
	
	/**
	 * Back just finishes, the same as the share_content_back button.
	 */
	@Override
	public void onBackPressed() {
		finish();
	}	
	
	//下面的是微博分享和Qzone分享
	public class BaseApiListener implements IRequestListener {
		@Override
		public void onComplete(JSONObject response, Object state) {
			doComplete(response, state);
		}
		
		/**
		 * Applies the same ret/errcode rule as the Qweibo branch and prints non-zero ret values.
		 */
		protected void doComplete(JSONObject response, Object state) {
			Message msg = new Message();
			try {
				int ret = Integer.parseInt(response.getString("ret"));
				if(ret ==0){
					// Sending through handler moves the result to the UI thread, where
					// handleMessage shows the toast and finishes.
					msg = handler.obtainMessage();
					msg.what=ShareSuccess;
					handler.sendMessage(msg);
				}
				else{
					System.out.println("ret====" + ret);
					if("111".equals(response.getString("errcode"))){
						msg = handler.obtainMessage();
						msg.what=DuplicateShare;
						handler.sendMessage(msg);
					}
				}
			} catch (NumberFormatException e) {
				e.printStackTrace();
			} catch (JSONException e){
				e.printStackTrace();
			}
			
		}
		
		@Override
		public void onIOException(IOException e, Object state) {

		}

		@Override
		public void onMalformedURLException(MalformedURLException e, Object state) {
			// Each error callback below passes a label and the exception text to showResult.
			showResult("IRequestListener.onMalformedURLException", e.toString());
		}

		@Override
		public void onJSONException(JSONException e, Object state) {
			showResult("IRequestListener.onJSONException:", e.getMessage());
		}

		@Override
		public void onConnectTimeoutException(ConnectTimeoutException e,
				Object state) {
			showResult("IRequestListener.onConnectTimeoutException:",
					e.getMessage());
		}

		@Override
		public void onSocketTimeoutException(SocketTimeoutException e,
				Object state) {
			showResult("IRequestListener.SocketTimeoutException:",
					e.getMessage());
		}

		@Override
		public void onUnknowException(Exception e, Object state) {
			showResult("IRequestListener.onUnknowException:", e.getMessage());
		}

		@Override
		public void onHttpStatusException(HttpStatusException e, Object state) {
			showResult("IRequestListener.HttpStatusException:", e.getMessage());
		}

		@Override
		public void onNetworkUnavailableException(
				NetworkUnavailableException e, Object state) {
			showResult("IRequestListener.onNetworkUnavailableException:",
					e.getMessage());
		}
	}
	
	//微博分享监听
	class BaseRequestListener implements RequestListener { 
		
		@Override
		public void onComplete(String response) {

			doComplete(response);

		}
		public void doComplete(String response){
				msg = handler.obtainMessage();
				msg.what=ShareSuccess;
				handler.sendMessage(msg);
		}

		@Override
		public void onIOException(IOException e) {}

		@Override
		public void onError(WeiboException e) {}

	}
}
