/*
 * Screen that takes a mobile number and a payment account, posts them with the cached user's id
 * and real name to a remote endpoint on a background thread, and reacts to the reply on the UI
 * thread. onCreate must inflate the layout before FindViews looks up views, and SetListeners then
 * wires the back and bind buttons. The bind click builds form parameters and hands them to
 * updateUserAlipayForAPP, which calls postUrl and returns the JSON "message" field. A message
 * containing "success" stores the account on FileCache.user and opens TiXian; empty inputs instead
 * show one of two prompt dialogs.
 */
package com.belbebex.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.example.connect.BasicNameValuePair;
import com.peldeza.com.Tools;

import java.io.IOException;
import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class ZfbBinder extends Activity {

	private Button taobaotitle_bt_left,binder_zfb;
	private EditText zfb_text,mobile_text;
	private String mobile,alipay;
	/**
	 * Static so the static network helpers below can log under the same tag.
	 */
	private static String TAG="ZfbBinder";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);// 设置无标题窗口
		setContentView(R.layout.zfb_binder);
		

		// Must follow setContentView, or findViewById returns null and SetListeners fails when it
		// wires the buttons.
		FindViews();
		SetListeners();
		
	
	}


	public void FindViews(){
		taobaotitle_bt_left =(Button) this.findViewById(R.id.taobaotitle_bt_left);
		zfb_text=(EditText) this.findViewById(R.id.zfb_text);
		mobile_text= (EditText) this.findViewById(R.id.mobile_text);
		binder_zfb=(Button) this.findViewById(R.id.binder_zfb);
	}
	
	private void SetListeners(){
		taobaotitle_bt_left.setOnClickListener(to_back);
		binder_zfb.setOnClickListener(to_binder_zfb);
	}
	
	
	private android.view.View.OnClickListener to_back = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			finish();
		}
	};

	
	private android.view.View.OnClickListener to_binder_zfb = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			mobile=mobile_text.getText().toString();
			alipay=zfb_text.getText().toString();
			// Submits only when both fields are non-empty; otherwise alipay is checked before
			// mobile, so with both empty only the account prompt is shown.
			if(!TextUtils.isEmpty(mobile)&!TextUtils.isEmpty(alipay)){
				
				// Falls back to 1 when FileCache.userid holds -1; for example, a cached id of 42
				// is sent as uid 42, while -1 is sent as uid 1.
				int userId=1;
				if(FileCache.userid!=-1){
					userId=FileCache.userid;
				}
				String realName=FileCache.user.getRealName();
				String actUrl = "http://api.example/1sservice/api/updateUserAlipayForAPP";
			
				ArrayList<NameValuePair> postParameters = new ArrayList<NameValuePair>();
		
				postParameters.add(new BasicNameValuePair("uid", userId));
				postParameters.add(new BasicNameValuePair("realName", realName));
				postParameters.add(new BasicNameValuePair("alipay", alipay));
				postParameters.add(new BasicNameValuePair("phone", mobile));
				// The validate value is built from FileCache.userid itself rather than the
				// defaulted userId, then passed through Tools.encryption.
				postParameters.add(new BasicNameValuePair("validate", Tools.encryption("uid="+FileCache.userid+"&salt=SALT_PLACEHOLDER")));
				Log.v(TAG, actUrl+" "+userId+":"+realName+":"+alipay+":"+mobile);
				// The request runs off the main thread because Android rejects network calls on
				// the UI thread.
				new Thread(new Runnable() {
					public void run() {
						String ret = null;
						try {
							ret = updateUserAlipayForAPP(actUrl, postParameters);
						} catch (IOException e) {
							e.printStackTrace();
						}
						// Copied into a final local so the inner Runnable can capture it.
						final String answer = ret;
						// Toasts, activity starts and finish must run on the UI thread.
						runOnUiThread(new Runnable() {
							public void run() {
								// Success is a substring match on the returned message text.
								if(answer.contains("success")){
									Toast.makeText(ZfbBinder.this, "绑定成功", Toast.LENGTH_SHORT).show();
									FileCache.user.setAlipay(alipay);
									// Finishing after starting TiXian removes this form from the
									// back stack.
									Intent intent=new Intent(ZfbBinder.this,TiXian.class);
									startActivity(intent);
									finish();
								}else{
									Toast.makeText(ZfbBinder.this, "绑定失败，请检查账号和手机号码是否正确！", Toast.LENGTH_SHORT).show();
								}
							}
						});
					}
				}).start();
				
			}else if(TextUtils.isEmpty(alipay)){
				zfb_alert();
			}else if(TextUtils.isEmpty(mobile)){
				mobile_alert();
			}
			
		
		}
	};

	
	/**
	 * The OK button clears the cached alipay string only; the text typed in the EditText stays.
	 */
	private void zfb_alert(){
		Dialog textDialog = new AlertDialog.Builder(ZfbBinder.this)
        .setTitle("提示")
        .setMessage("请输入支付宝账号")
        .setPositiveButton("确定", new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
            	alipay=null;
            }


        })
        .create();
        textDialog.show();//显示对话框
	}
	
	/**
	 * Same prompt as zfb_alert, but for the phone number; OK resets only the cached mobile string.
	 */
	private void mobile_alert(){
		Dialog textDialog = new AlertDialog.Builder(ZfbBinder.this)
        .setTitle("提示")
        .setMessage("请输入手机号码")
        .setPositiveButton("确定", new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
            	mobile=null;
            }


        })
        .create();
        textDialog.show();//显示对话框
		
	}
	
	/**
	 * Confirmation dialog in which the positive button closes the screen and the negative button
	 * only dismisses the dialog.
	 */
	private void openQuitDialog() {
		new AlertDialog.Builder(ZfbBinder.this).setTitle(R.string.quit_title)
				.setMessage(R.string.quit_msg)
				.setPositiveButton(R.string.ok_label, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						finish();
					}
				}).setNegativeButton(R.string.cancel_label, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				}).show();
	}
	
	/**
	 * Creates a new client for each call and decodes the response body as UTF-8; request failures
	 * propagate to the caller.
	 */
	public String getStringFromUrl(String url) throws ClientProtocolException, IOException{
		// Prepare a request object  
	    HttpGet httpRequest = new HttpGet(url);
	    HttpClient httpclient = new DefaultHttpClient();
	     
	     // Execute the request  
        HttpResponse httpResponse = httpclient.execute(httpRequest);
       
        // Get hold of the response entity (-> the data)  
        HttpEntity entity = httpResponse.getEntity();
        return EntityUtils.toString(entity, "UTF-8");
	}
	
	/*
	 * POST to URL
	 */
	public static String postUrl(String url,ArrayList<NameValuePair> POST) throws ClientProtocolException, IOException{
		// Sends the pairs as a form-encoded body; exceptions are not caught here but passed to the
		// caller.
		HttpPost httpRequest = new HttpPost(url);
		
		UrlEncodedFormEntity p_entity = new UrlEncodedFormEntity(POST);
		// 设置参数实体
		httpRequest.setEntity(p_entity);

		HttpClient httpclient = new DefaultHttpClient();

		// 请求HttpClient，取得HttpResponse
		HttpResponse httpResponse = httpclient.execute(httpRequest);
		HttpEntity entity = httpResponse.getEntity();
		
		return EntityUtils.toString(entity, "UTF-8");
	}
	
	/**
	 * Returns "" on failure: an IOException is logged and leaves result empty, the JSON parse of
	 * "" then throws and is caught, and the same happens when the "message" key is absent, so the
	 * caller sees a message without "success".
	 */
	public static String updateUserAlipayForAPP(String url,ArrayList<NameValuePair> POST) throws IOException{
		String result = "";
		String msg = "";
		try {
			result = postUrl(url, POST);
			Log.v(TAG, result);
		} catch (IOException e) {
    			Log.e("IOException is : ", e.toString());
    			e.printStackTrace();
    	}
    	
    	try {
    		JSONObject jObject = new JSONObject(result);
    		msg = jObject.getString("message");
					
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return msg;
	}
	
	/**
	 * The lifecycle overrides below call super first and only add a log line.
	 */
	@Override
	public void onStart() {
		super.onStart();
		Log.e(TAG, "OnStart...");
	}

	@Override
	protected void onResume() {
		super.onResume();
		Log.e(TAG, "OnResume...");
	}

	@Override
	public void onPause() {
		super.onPause();
		Log.e(TAG, "OnPause...");
	}

	@Override
	public void onStop() {
		super.onStop();
		
		Log.e(TAG, "OnStop...");
	}

	@Override
	public void onRestart() {
		super.onRestart();
		Log.e(TAG, "OnRestart...");
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.e(TAG, "OnDestory...");
	}
	
	
}
