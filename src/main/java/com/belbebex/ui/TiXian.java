/*
 * Shows the user's coin balance, the largest cash amount it converts to at 100 coins per yuan, and
 * the bound Alipay account, and sends a withdrawal request for an amount the user enters.
 * getYishanbiInfo reads the balance from FileCache.user and fills the amount field and labels; it
 * runs on create and again on every resume. The withdraw button parses the amount and checks it
 * against max_renminbi, which getYishanbiInfo sets. It then calls the addCashCheck endpoint on a
 * background thread and reports the result on the UI thread. A success lowers the cached balance
 * and refreshes the screen.
 */
package com.belbebex.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.peldeza.com.Tools;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class TiXian extends Activity {

	private Button taobaotitle_bt_left; 
	private EditText tixian_money_edittext; 
	private TextView own_shopmoney_text; 
	private TextView binder_zfb_text; 
	private TextView huilv_text; 
	private Button zfb_xiugai;
	private Button mashang_tixian;
	
	private String TAG = "马上提现"; 
	
	/**
	 * Largest withdrawable yuan amount, the balance divided by 100; only getYishanbiInfo sets it,
	 * and only when the balance is positive, and the withdraw handler's range check reads it.
	 */
	private float max_renminbi;
	
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.tixian);
		FindViews(); 
		SetListeners(); 
		getYishanbiInfo(); 
	}

	public void FindViews()
	{
		taobaotitle_bt_left = (Button)findViewById(R.id.taobaotitle_bt_left); 
		tixian_money_edittext = (EditText)findViewById(R.id.tixian_money_edittext); 
		huilv_text = (TextView)findViewById(R.id.huilv_text); 
		own_shopmoney_text = (TextView)findViewById(R.id.own_shopmoney_text); 
		binder_zfb_text = (TextView)findViewById(R.id.binder_zfb_text);
		zfb_xiugai = (Button)findViewById(R.id.zfb_xiugai);
		mashang_tixian = (Button)findViewById(R.id.mashang_tixian);
	}
	
	private void SetListeners()
	{
		//返回
		taobaotitle_bt_left.setOnClickListener(to_back);
		zfb_xiugai.setOnClickListener(to_zfb_xiugai);
		mashang_tixian.setOnClickListener(to_mashang_tixian);
	}
	
	
	private OnClickListener to_back = new OnClickListener() {
        public void onClick(View v) {
			finish();
        } 
    }; 
      
    /**
     * Opens ZfbXiuGai; when the user comes back, onResume reruns getYishanbiInfo, so the bound
     * account text is redrawn.
     */
    private OnClickListener to_zfb_xiugai = new OnClickListener() {
        public void onClick(View v) {
        	Intent intent = new Intent(TiXian.this,ZfbXiuGai.class);
			startActivity(intent);
        } 
    }; 
     
    
    private OnClickListener to_mashang_tixian = new OnClickListener() {
        public void onClick(View v) {
        	
        	long yishanbi = FileCache.user.getYsb();
			
			// The cached balance is reread on each click; with no balance no request is sent.
			if(yishanbi > 0)
			{
				//提现金额
				float tixian_renminbi = 0;
				try
				{
					tixian_renminbi = Float.parseFloat(tixian_money_edittext.getText().toString());
				} catch (NumberFormatException e)
				{
					// 空的或不是数字的金额按0处理，下面提示金额不在范围内
				}
				// The upper bound is inclusive, so the prefilled maximum passes; for example, a
				// balance of 12345 gives a max of 123.45, and 123.45 is accepted.
				if(tixian_renminbi > 0 && tixian_renminbi <= max_renminbi)
				{
					int uid;
					// A userid of -1 means no known user here; the request then goes out with uid
					// 1.
					if(FileCache.userid != -1)
					{
						uid = FileCache.userid;
					}else
					{
						uid = 1;
					}
					
					// Converts yuan back to coins, rounding so float error does not drop a coin:
					// 1.5 becomes 150, and 0.29, held as slightly under, still becomes 29.
					long yishanbi_quantity = Math.round(tixian_renminbi * 100);
					
					String url = "http://api.app-backend.example/1sservice/api/addCashCheck?uid=" + uid + "&quantity=" + yishanbi_quantity;
					
					// Stays disabled until the reply is handled, so repeated taps cannot send a
					// second request while one is in flight; it is re-enabled on the UI thread
					// below whatever the outcome.
					mashang_tixian.setEnabled(false);
					// The blocking HTTP call runs off the main thread; views are touched again
					// only through runOnUiThread.
					new Thread(new Runnable() {
						public void run() {
							String status = null;
							try 
							{
								status = parseNewsJSON_Tixian(url);
							} catch (IOException e) 
							{
								e.printStackTrace();
							} 
							final String result = status;
							runOnUiThread(new Runnable() {
								public void run() {
									mashang_tixian.setEnabled(true);
									// Only a status of exactly the string 200 counts as success;
									// null from a network, IO or JSON failure falls through to the
									// failure toast.
									if("200".equals(result))
									{ 
										// After this, the cached balance is lowered by the
										// quantity sent, using the balance read at click time, and
										// getYishanbiInfo redraws the field and labels from it.
										Toast.makeText(TiXian.this, "提现成功", Toast.LENGTH_SHORT).show(); 
						
										//更新个人信息一闪币
										FileCache.user.setYsb(yishanbi - yishanbi_quantity); 
						
										//更新提现信息
										getYishanbiInfo(); 
						
									}else
									{
										Toast.makeText(TiXian.this, "提现失败", Toast.LENGTH_SHORT).show(); 
									} 
								}
							});
						}
					}).start();
						
				}else {
					tixian_outbound_alert();
				} 
			}else {
				Toast.makeText(TiXian.this, "没有可供提现的一闪币", Toast.LENGTH_SHORT).show(); 
			}
			
		}
    };
	
	/**
	 * Fills the amount field with the maximum yuan, cut (not rounded) to two decimals, plus the
	 * balance and Alipay labels; with a zero or negative balance the field and label show 0.
	 */
	public void getYishanbiInfo()
	{
		//获取用户的一闪币
		long yishanbi = FileCache.user.getYsb();
		String tixian_str = "0"; 
		if(yishanbi > 0)
		{
			//最大人民币
			max_renminbi = (float)yishanbi / 100;
			
			String renminbi_str = String.valueOf(max_renminbi);
			
			if(renminbi_str.contains("."))
			{
				// Keeps at most two digits after the point: for "123.456" the point is at 3, so
				// the cut at 6 gives "123.45"; "1.5" from 150 coins is shorter than point+3 and is
				// used whole.
				if((renminbi_str.indexOf(".")+3) <= renminbi_str.length())
				{
					tixian_str = renminbi_str.substring(0, (renminbi_str.indexOf(".")+3));
				}else{
					tixian_str = renminbi_str;
				}	
			}else{
				tixian_str = renminbi_str;
			} 
			 
			
			tixian_money_edittext.setText(tixian_str); 
				
		}else {
			tixian_money_edittext.setText(tixian_str);
		}
		 
		
		String own_shopmoney_str = "您当前的购物币为" + String.valueOf(yishanbi) + " ,您最多可提现" + tixian_str + "元人民币";
		own_shopmoney_text.setText(own_shopmoney_str);
		
		
		//绑定的支付宝
		String binder_zfb_str = "当前绑定支付宝" + FileCache.user.getAlipay();
		binder_zfb_text.setText(binder_zfb_str);
	}
	
	/**
	 * Blocking GET that returns the response body decoded as UTF-8, so callers must run it off the
	 * main thread.
	 */
	public String getStringFromUrl(String url) throws ClientProtocolException, IOException
	{  
		HttpGet get = new HttpGet(url); 
		HttpClient client = new DefaultHttpClient();
		HttpResponse response = client.execute(get);
		return EntityUtils.toString(response.getEntity(),HTTP.UTF_8);
	} 
	
	/**
	 * Returns the reply's status field, or null when the fetch throws, the reply is not JSON or
	 * has no status; with no network nothing is fetched, json stays empty and the result is null.
	 */
	public String parseNewsJSON_Tixian(String url) throws IOException
	{ 
		String json = ""; 
		String status = null;
		
		if (Tools.isNetworkAvailable(TiXian.this)) 
		{ 
			try
			{
				json = getStringFromUrl(url);
			} catch (IOException e)
			{
				Log.e("IOException is : ", e.toString()); 
				e.printStackTrace(); 
				return null;
			} 
		}
	 
		try
		{
			if (json != null && !"".equals(json))
			{
				JSONObject jsonObjectIn = new JSONObject(json);
				status = jsonObjectIn.getString("status");
			}
		} catch (JSONException e)
		{
			e.printStackTrace(); 
		} 
		return status;
	} 
	
	private void tixian_outbound_alert() 
    {
    	// Shown when the entered amount is zero, negative, unparsable or above max_renminbi; its
    	// button only dismisses it.
    	Dialog dialog = new AlertDialog.Builder(this)
		.setTitle("提示")
		.setMessage("提现金额需在0与最大金额之间")
		.setPositiveButton("确定",new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int which)
			{
				
			}
		}).create();
		dialog.show(); 
    }
	
	/**
	 * Confirmation dialog whose OK finishes the activity; Cancel just closes the dialog.
	 */
	private void openQuitDialog() 
	{
		new AlertDialog.Builder(this).setTitle(R.string.quit_title).setMessage(
				R.string.quit_msg).setPositiveButton(R.string.ok_label,
				new DialogInterface.OnClickListener() 
				{
					public void onClick(DialogInterface dialog, int which) 
					{
						finish();
					}
				}).setNegativeButton(R.string.cancel_label,
				new DialogInterface.OnClickListener() 
				{
					public void onClick(DialogInterface dialog, int which) 
					{
					}
				}).show();
	}
	
	@Override
	public void onStart() {
		super.onStart();
		Log.e(TAG, "OnStart..."); 
	}

	@Override
	protected void onResume() {
		// Refreshes the balance and Alipay text each time the screen returns, such as after
		// ZfbXiuGai.
		super.onResume();
		Log.e(TAG, "OnResume..."); 
		getYishanbiInfo(); 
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
