/*
 * Lets the user change the account in zfb_text_xiugai after proving the phone number with an SMS
 * code. Tapping request_yzm_btn starts a background thread that fetches a uuid and asks the server
 * to text a code to the number. If the reply contains "success", a countdown keeps the button
 * disabled. Tapping xiugai_finish_btn checks the code against the same uuid; only if that passes
 * is the new account posted through ZfbBinder and stored in FileCache.user. Two Timer countdowns
 * post messages to mHandler, which updates the button on the main thread, and onResume swaps in
 * the second countdown using the saved request time.
 */
package com.belbebex.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.example.connect.BasicNameValuePair;
import com.peldeza.com.Tools;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class ZfbXiuGai extends Activity {
	private String TAG = "ZfbXiuGai";
	private Button taobaotitle_bt_left;
	private EditText zfb_text_xiugai,mobile_text_xiugai,yzm_text_xiugai;
	private Button request_yzm_btn,xiugai_finish_btn;
	
	/**
	 * The click listeners fill these from the EditTexts. The worker threads read them later, so
	 * each request uses the text as it was at the click.
	 */
	private String mobile,alipay,num4yz;
	/**
	 * The code-request thread sets this to the whole getUUID response body, and the verify step
	 * reuses it. It stays "" if no code was requested in this activity instance.
	 */
	private String uuid="";
	/** Timer首次执行前等待的毫秒数 */
	private static int delay = 1000;
	
	/** Timer的执行间隔毫秒数，与每次所减的倒计时数值对应 */
	private static int period = 1000;
	
	/** Handler消息类型 */
	private final int UPDATE_BUTTON_TEXT = 0;
	private final int FINISH_TIMER = 1;
	
	/** 重新发送验证码的倒计时秒数 */
	private int regetInterval = 300;
	
	/** 短信重新发送间隔时间的开始和结束操作 */
	private Timer mTimer = null;
	private TimerTask mTimerTask = null;
	
	/**
	 * Seconds left in the second countdown. It stays 0 until onResume computes it, and
	 * stopTimer_Count sets it to 300.
	 */
	private int time_count = 0;
	private Timer mTimer_Count = null;
	private TimerTask mTimerTask_Count = null;
	private final int UPDATE_BUTTON_TEXT_COUNT = 2;
	private final int FINISH_TIMER_COUNT = 3;
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.zfb_xiugai);
		FindViews();
		SetListeners();
	}
	
	/** 通过handler更新对应button显示（重新发送 + 剩余秒数） */
	public void updateButton_Text(){
		// Runs only through mHandler on the main thread, so the timer task never touches the
		// button itself.
		request_yzm_btn.setBackgroundResource(R.drawable.re_send_btn);
		request_yzm_btn.setText("重新发送  " + String.valueOf(regetInterval));
		ViewGroup.LayoutParams params = request_yzm_btn.getLayoutParams();
		params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
	}
	
	/** 另外一种本地计时：更新按钮显示 */
	public void updateButton_Text_COUNT(){
		request_yzm_btn.setBackgroundResource(R.drawable.re_send_btn);
		request_yzm_btn.setText("重新发送  " + String.valueOf(time_count));
		ViewGroup.LayoutParams params = request_yzm_btn.getLayoutParams();
		params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
	}
	
	/** 另外一种本地计时：停止计时，恢复发送 */
	public void finish_Timer_COUNT(){
		// Reached when time_count is no longer positive. It cancels the second countdown and gives
		// the button back its plain request look, clickable again.
		stopTimer_Count();
		request_yzm_btn.setText("");
		request_yzm_btn.setBackgroundResource(R.drawable.request_yzm_btn);
		request_yzm_btn.setEnabled(true);
	}
	
	/** 停止计时，恢复发送 */
	public void finish_Timer(){
		// Reached when regetInterval is no longer positive. stopTimer cancels the Timer and resets
		// the count, then the button returns to its plain request look and becomes clickable.
		stopTimer();
		request_yzm_btn.setText("");
		request_yzm_btn.setBackgroundResource(R.drawable.request_yzm_btn);
		request_yzm_btn.setEnabled(true);
	}

	/** 找到相应的控件 */
	public void FindViews() {
		
		taobaotitle_bt_left = (Button)findViewById(R.id.taobaotitle_bt_left);
		zfb_text_xiugai = (EditText)findViewById(R.id.zfb_text_xiugai);
		mobile_text_xiugai = (EditText)findViewById(R.id.mobile_text_xiugai);
		yzm_text_xiugai = (EditText)findViewById(R.id.yzm_text_xiugai);
		request_yzm_btn = (Button)findViewById(R.id.request_yzm_btn);
		xiugai_finish_btn = (Button)findViewById(R.id.xiugai_finish_btn);
	}
	
	/** 绑定每个控件的触发事件 */
	private void SetListeners() {
		taobaotitle_bt_left.setOnClickListener(to_back);
		request_yzm_btn.setOnClickListener(to_request_yzm);
		xiugai_finish_btn.setOnClickListener(to_xiugai_finish);
	}
	
	private View.OnClickListener to_back = new View.OnClickListener(){
		public void onClick(View v){
			// Both countdowns are cancelled before finishing, so no timer thread keeps posting to
			// mHandler for this activity.
			stopTimer();
			stopTimer_Count();
			ZfbXiuGai.this.finish();
		}
	};
	
	private View.OnClickListener to_request_yzm = new View.OnClickListener(){
		public void onClick(View v){
			mobile = mobile_text_xiugai.getText().toString();
			// An empty number never reaches the server; mobile_alert is shown instead.
			if(mobile.length() != 0){
				/** 向服务器申请uuid，再请求给mobile指定手机号发送短信验证码 */
				request_yzm_btn.setEnabled(false);// 请求期间不能再点
				// The network calls run off the main thread. Results come back through
				// runOnUiThread because the Toast and the button must be used on the main thread.
				new Thread(new Runnable() {
					public void run() {
						String message = null;
						try {
							// The uuid is fetched first because getValidateCode sends it along.
							// parseNewsJSON_getUUID returns "" on a failed fetch, and the code
							// request still goes out with that value.
							uuid = parseNewsJSON_getUUID();
						} catch (IOException e) {
							e.printStackTrace();
						}
						try {
							message = getValidateCode(mobile,uuid);
						} catch (IOException e) {
							e.printStackTrace();
						}
						Log.v(TAG, "message: " + message);
						final String answer = message;
						runOnUiThread(new Runnable() {
							public void run() {
								// Any message containing "success" counts as sent. getValidateCode
								// returns "" when the fetch or the JSON parse fails, which lands
								// in the else branch and re-enables the button.
								if(answer.contains("success")){
									Toast.makeText(ZfbXiuGai.this, 
											"验证码正在发送到您手机..", Toast.LENGTH_SHORT).show();
									startTimer();
									request_yzm_btn.setEnabled(false);
									// Saved so onResume can work out how much of the 300-second
									// wait is left when the user returns to this screen.
									FileCache.last_request_yzm_time = System.currentTimeMillis();
								} else {
									request_yzm_btn.setEnabled(true);
									Toast.makeText(ZfbXiuGai.this, 
											"发送验证码失败，请稍后再试！", Toast.LENGTH_SHORT).show();
								}
							}
						});
					}
				}).start();
			}else {
				mobile_alert();//弹窗提醒用户输入手机号
			}
		}
	};
	
	private View.OnClickListener to_xiugai_finish = new View.OnClickListener(){
		public void onClick(View v){
			mobile = mobile_text_xiugai.getText().toString();
			alipay = zfb_text_xiugai.getText().toString();
			num4yz = yzm_text_xiugai.getText().toString();
			// Each test yields 1 or 0, and & keeps 1 only when all three fields are non-empty. For
			// example, a blank code gives 1&1&0 = 0.
			int allowFlag = ((mobile.length() != 0) ? 1:0)&((alipay.length() != 0) ? 1:0)&((num4yz.length() != 0) ? 1:0);
			
			if(allowFlag != 0){//mobile、alipay、num4yz均不为空
				new Thread(new Runnable() {
					public void run() {
						// && short-circuits, so the account update is posted only after the code
						// check returns a message containing "success". A failed check or a failed
						// update both show the retry toast.
						final boolean done = validateMsg(mobile, uuid, num4yz).contains("success") && updateAlipay().contains("success");
						runOnUiThread(new Runnable() {
							public void run() {
								if(done){
									Toast.makeText(ZfbXiuGai.this, "支付宝修改成功", Toast.LENGTH_SHORT).show();
									FileCache.user.setAlipay(alipay);
									finish();
								} else {
									Toast.makeText(ZfbXiuGai.this, 
											"操作失败，请重新验证！", Toast.LENGTH_SHORT).show();
								}
							}
						});
					}
				}).start();
			}
			else if(alipay.length() == 0) {
				// Only one prompt is shown, checked in the order account, mobile, code. For
				// example, with mobile and code both blank, the mobile prompt appears.
				alipay_alert();//弹窗提醒用户输入支付宝账号
			}
			else if(mobile.length() == 0) {
				mobile_alert();//弹窗提醒用户输入手机号
			}
			else {
				yzm_alert();//弹窗提醒用户输入验证码
			}
		}
	};
	
	/** 验证通过后把新的支付宝账号交给服务器，与 ZfbBinder 的绑定相同 */
	private String updateAlipay() {
		// Sends uid, realName from FileCache.user, the new account and the phone, plus a validate
		// value from Tools.encryption over a string built from the uid. An IOException from
		// ZfbBinder becomes "", which the caller treats as failure.
		ArrayList<NameValuePair> postParameters = new ArrayList<NameValuePair>();
		postParameters.add(new BasicNameValuePair("uid", FileCache.userid));
		postParameters.add(new BasicNameValuePair("realName", FileCache.user.getRealName()));
		postParameters.add(new BasicNameValuePair("alipay", alipay));
		postParameters.add(new BasicNameValuePair("phone", mobile));
		postParameters.add(new BasicNameValuePair("validate", Tools.encryption("uid="+FileCache.userid+"&salt=SALT_PLACEHOLDER")));
		try {
			return ZfbBinder.updateUserAlipayForAPP("http://api.example/1sservice/api/updateUserAlipayForAPP", postParameters);
		} catch (IOException e) {
			return "";
		}
	}

	private void alipay_alert() {
		Dialog dialog = new AlertDialog.Builder(ZfbXiuGai.this).setTitle("提示")
		.setMessage("请输入支付宝账号")
		.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				alipay = null;
			}
		}).create();
		dialog.show();
	}

	private void mobile_alert() {
		Dialog dialog = new AlertDialog.Builder(ZfbXiuGai.this).setTitle("提示")
		.setMessage("请输入手机号码")
		.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				mobile = null;
			}
		}).create();
		dialog.show();
	}

	private void yzm_alert() {
		Dialog dialog = new AlertDialog.Builder(ZfbXiuGai.this).setTitle("提示")
		.setMessage("请输入收到的验证码")
		.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				mobile = null;
			}
		}).create();
		dialog.show();
	} 

	// 提示退出程序
	private void openQuitDialog() {
		new AlertDialog.Builder(ZfbXiuGai.this).setTitle(R.string.quit_title)
		.setMessage(R.string.quit_msg)
		.setPositiveButton(R.string.ok_label, new DialogInterface.OnClickListener(){
			public void onClick(DialogInterface dialog, int which) {
				finish();
			}
		})
		.setNegativeButton(R.string.cancel_label, new DialogInterface.OnClickListener(){
			public void onClick(DialogInterface dialog, int which) {
			}
		})
		.show();
	}
	
	/** 对URL查询参数值进行编码 */
	private static String encodeParam(String value) {
		// null comes back as null, which string concatenation puts into the URL as the text null.
		// If UTF-8 is unsupported, the value is used unencoded.
		if (value == null) {
			return null;
		}
		try {
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return value;
		}
	}
	
	/** 下面是使用Json的描述 */
	public String getStringFromUrl(String url) throws ClientProtocolException, IOException {// 使用URL和HttpClient取得字符串
	// 取得HttpGet对象
	HttpGet httpRequest = new HttpGet(url);
	
	// 取得HttpClient对象
	HttpClient httpclient = new DefaultHttpClient();
	
	// 请求HttpClient，取得HttpResponse
	HttpResponse httpResponse = httpclient.execute(httpRequest);
	
	// 取得返回的字符串
	return EntityUtils.toString(httpResponse.getEntity(), "UTF-8");
	}

	public String parseNewsJSON_getYZM(String url) throws IOException {// 解析.JSON格式的文件
		
		// A failed fetch leaves jsonString as "", which JSONObject rejects, so the method returns
		// "" rather than throwing. Otherwise it returns the status field. getStringFromUrl builds
		// a fresh DefaultHttpClient per call and reads the body as UTF-8.
		String code = "";
		String jsonString = "";
		try{
			jsonString = getStringFromUrl(url);
		}
		catch (IOException e){
			Log.e("IOException is : ", e.toString()); //当文件读取失败时，定位读取失败点
			e.printStackTrace();
		}
		try {
			code = new JSONObject(jsonString).getString("status");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return code;
	}

	public String parseNewsJSON_getUUID() throws IOException {// 直接返回服务器响应内容
		// Returns the whole response body unparsed, or "" when the fetch fails.
		String jsonString = "";
		String urlString = "http://api.appservice.example/1sservice/api/getUUID";
		try{
			jsonString = getStringFromUrl(urlString);
		}
		catch (IOException e){
			Log.e("IOException is : ", e.toString()); //当文件读取失败时，定位读取失败点
			e.printStackTrace();
		}
		return jsonString;
	}
	
	public String parseNewsJSON(String url) throws IOException {// 解析.JSON格式的文件
		// Same steps as parseNewsJSON_getYZM: the status field of the response, or "" after a
		// network or JSON error.
		String code = "";
		String jsonString = "";
		try{
			jsonString = getStringFromUrl(url);
		}
		catch (IOException e){
			Log.e("IOException is : ", e.toString()); //当文件读取失败时，定位读取失败点
			e.printStackTrace();
		}
		try {
			code = new JSONObject(jsonString).getString("status");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return code;
	}
	
	public String getValidateCode(String mobile, String uuid) throws IOException {// 解析.JSON格式的文件
		// mobile is URL-encoded and uuid is inserted as it is. Returns the message field, or ""
		// when the fetch or the parse fails.
		String uri = "http://api.appservice.example/1sservice/api/getValidateCode?mobile="+encodeParam(mobile)+"&uuid="+uuid;
		String message = "";
		String jsonString = "";
		try{
			jsonString = getStringFromUrl(uri);
			Log.v(TAG, jsonString);
		}
		catch (IOException e){
			Log.e("IOException is : ", e.toString()); //当文件读取失败时，定位读取失败点
			e.printStackTrace();
		}
		try {
			message = new JSONObject(jsonString).getString("message");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return message;
	}
	
	public String validateMsg(String mobile, String uuid, String msg) {// 解析.JSON格式的文件
		String uri = "http://api.appservice.example/1sservice/api/validateMsg?mobile="+encodeParam(mobile)+"&uuid="+uuid+"&msg="+encodeParam(num4yz);
		// Returns the message field, or "" after a network or JSON error. to_xiugai_finish then
		// checks it for "success".
		String message = "";
		String jsonString = "";
		try{
			jsonString = getStringFromUrl(uri);
			Log.v(TAG, "validateMsg");
		}
		catch (IOException e){
			Log.e("IOException is : ", e.toString()); //当文件读取失败时，定位读取失败点
			e.printStackTrace();
		}
		try {
			message = new JSONObject(jsonString).getString("message");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return message;
	}
	
	private void startTimer() {
		// The Timer and the task are created only when null, so stopTimer must run before this is
		// called again: Timer.schedule throws IllegalStateException for a task that is already
		// scheduled or cancelled. With delay and period both 1000, the first tick comes after one
		// second.
		if (mTimer == null) {
			mTimer = new Timer();
		}
		if (mTimerTask == null) {
			mTimerTask = new TimerTask() {
				@Override
				public void run() {
					// Starting from 300, the ticks show 300 down to 1, and the tick that sees 0
					// sends FINISH_TIMER. About 301 seconds pass before the button is enabled
					// again.
					if (regetInterval > 0) {
						Log.i(TAG, "count>0: " + String.valueOf(regetInterval));
						sendMessage(UPDATE_BUTTON_TEXT);
					} else {
						Log.i(TAG, "count: " + String.valueOf(regetInterval));
						sendMessage(FINISH_TIMER);
					}
					regetInterval--;
				}
			};
		}
		if(mTimer != null && mTimerTask != null ) {
			mTimer.schedule(mTimerTask, delay, period);
		}
	}

	/**
	 * 停止计时器
	 */
	private void stopTimer() {
		// A cancelled Timer or TimerTask cannot be scheduled again, so both fields are nulled and
		// startTimer builds new ones.
		if (mTimer != null) {
			mTimer.cancel();
			mTimer = null;  //这里需要置空！！！！
		}
		if (mTimerTask != null) {
			mTimerTask.cancel();
			mTimerTask = null; //这里需要置空！！！！
		}
		regetInterval = 300; //重置为300，保证下次显示正常
	}

	/**
	 * 根据上面handler消息的不同，发送不同的handler消息，在handler处理不同的逻辑操作
	 * 
	 * @param id
	 */
	public void sendMessage(int id){
		if (mHandler != null){
			// Message.obtain takes a pooled message with what set to id. mHandler was bound to the
			// main thread's Looper when the activity was constructed, so handleMessage runs there.
			Message message = Message.obtain(mHandler, id);
			mHandler.sendMessage(message);
		}
	}

	/**
	 * 在主线程处理计时器发来的消息，更新按钮状态
	 */
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg){
			// UPDATE_BUTTON_TEXT and FINISH_TIMER come from the first countdown and the _COUNT
			// codes from the second; both drive the same button.
			switch (msg.what){
			case UPDATE_BUTTON_TEXT:
				/** 更新按钮 */
				updateButton_Text();
				break;
			case FINISH_TIMER:
				finish_Timer();
				break;
			case UPDATE_BUTTON_TEXT_COUNT:
				/** 更新按钮 */
				updateButton_Text_COUNT();
				break;
			case FINISH_TIMER_COUNT:
				finish_Timer_COUNT();
				break;
			default:
				break;
			}
		};
	};
	
	private void startTimer_Count() {
		// Same scheduling rule as startTimer: stopTimer_Count must run first, and onResume does
		// that before each call.
		if (mTimer_Count == null) {
			mTimer_Count = new Timer();
		}
		if (mTimerTask_Count == null) {
			mTimerTask_Count = new TimerTask() {
				@Override
				public void run() {
					// onResume sets time_count before this starts. For example, 258 yields 258
					// update ticks and then a finish on the 259th tick.
					if (time_count > 0) {
						Log.i(TAG, "count: " + String.valueOf(time_count));
						sendMessage(UPDATE_BUTTON_TEXT_COUNT);
					} else {
						Log.i(TAG, "count: " + String.valueOf(time_count));
						sendMessage(FINISH_TIMER_COUNT);
					}
					time_count--;
				}
			};
		}
		if(mTimer_Count != null && mTimerTask_Count != null ) {
			mTimer_Count.schedule(mTimerTask_Count, delay, period);
		}
	}

	/**
	 * 停止计时器
	 */
	private void stopTimer_Count() {
		if (mTimer_Count != null) {
			mTimer_Count.cancel();
			mTimer_Count = null;  //这里需要置空！！！！
		}
		if (mTimerTask_Count != null) {
			mTimerTask_Count.cancel();
			mTimerTask_Count = null; //这里需要置空！！！！
		}
		// onResume overwrites this value before the next start.
		time_count = 300;
	}

	
	public void onStart() {
		super.onStart();
		Log.e(TAG, "OnStart...");
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		Log.e(TAG, "OnResume...");
		
		// Runs on every return to the screen, including the first. Within 300000 ms of the last
		// successful code request, the remaining wait is rebuilt from the saved time.
		long current_time = System.currentTimeMillis();
		
		/** 若仍处于上次验证码的发送间隔内，根据上次请求时间判断应该从哪个数开始倒计时 */
		if(current_time - FileCache.last_request_yzm_time < 300000/*5分钟*/){
			// 先停掉还在走的倒计时（本次发送的或上次回到本页时开始的），只留下面这一个
			stopTimer();
			stopTimer_Count();
			// Turns elapsed milliseconds into whole seconds left. For example, 42,500 ms since the
			// request gives 300 - 42500/1000 = 300 - 42 = 258, and integer division drops the
			// partial second.
			time_count = (int) (current_time - FileCache.last_request_yzm_time);
			time_count = 300 - time_count / 1000;
			///从当前时间开始计数，request_yzm_btn置未可操作状态
			request_yzm_btn.setEnabled(false);
			request_yzm_btn.setBackgroundResource(R.drawable.re_send_btn);
			startTimer_Count();
		}
	}

	@Override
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
		// Both countdowns are cancelled so their timer threads stop posting to mHandler once the
		// activity is destroyed.
		stopTimer();
		stopTimer_Count();
		Log.e(TAG, "OnDestory...");
	}
}
