/*
 * Shows a fixed page in a WebView with JavaScript on, and a spinner dialog while pages load.
 * loadurl shows the spinner and queues the load on the main thread. Links inside the page are
 * routed back through loadurl, and reaching 100 percent progress hides the spinner. The back key
 * steps back through the page history before closing the activity.
 */
package com.belbebex.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class declare_webview extends Activity{
	WebView wv;
	Handler handler;
	ProgressDialog pd;
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.webview);
		init();
		String cUrl = "http://wap.appservice.example/about/private.jsp";
		loadurl(wv,cUrl);
	}
	public void init(){
		pd = new ProgressDialog(this);
		pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		pd.setMessage("马上就好，请稍候！");
		// Message 0 shows the ProgressDialog and message 1 hides it. The handler is created here
		// on the main thread, so both actions run there.
		handler = new Handler(){
			public void handleMessage(Message msg){
				if(!Thread.currentThread().isInterrupted()){
					switch(msg.what){
					case 0:
						pd.show();
						break;
					case 1:
						pd.hide();
						break;
					}
				}
				super.handleMessage(msg);
			}};
		wv = (WebView)findViewById(R.id.wv);
		wv.getSettings().setJavaScriptEnabled(true);
		wv.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		wv.setWebViewClient(new WebViewClient(){
			// Returning true keeps the navigation in this WebView and sends it through loadurl, so
			// each link shows the spinner again.
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				loadurl(view,url);
				return true;
			}
		});
		wv.setWebChromeClient(new WebChromeClient(){
			public void onProgressChanged(WebView view, int progress) {
				if(progress == 100){
					handler.sendEmptyMessage(1);
				}
				super.onProgressChanged(view, progress);
			}
		});
	}
	public boolean onKeyDown(int keyCode, KeyEvent event){
		boolean flag = true;
		// Back is always consumed: it walks back in the history while there is any, and otherwise
		// finishes the activity. Other keys get the default handling.
		if(keyCode ==KeyEvent.KEYCODE_BACK && wv.canGoBack()){
			wv.goBack();
		}else if(keyCode ==KeyEvent.KEYCODE_BACK ){
			finish();
		}else{
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}

	public void ConfirmExit(){
		AlertDialog.Builder ad=new AlertDialog.Builder(this);
		ad.setTitle("退出");
		ad.setMessage("是否退出软件?");
		ad.setPositiveButton("是", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int i) {
			finish();
			}
	});
		ad.setNegativeButton("否",new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int i) {
	//				不退出，无需执行任何操作
			}
	});
		ad.show();//显示对话框
	}
	public void loadurl(final WebView view,final String url){
		new Thread(){
			public void run(){
				// The spinner message is sent before the load is posted, and both go to the same
				// handler queue. So the dialog is shown first, and loadUrl runs on the main
				// thread.
				handler.sendEmptyMessage(0);
				handler.post(new Runnable(){
					public void run(){
						view.loadUrl(url);
					}});
			}}.start();
	}
}
