/*
 * Shows pages in a WebView with a spinner dialog during each load. init must run before loadurl,
 * since it sets handler and wv. Every load, including tapped links, goes through loadurl, which
 * sends message 0 to show the spinner and posts loadUrl to the main thread. Reaching 100 percent
 * progress sends message 1 to hide the spinner.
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
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

//意见投诉  webview
public class EvaluateWebView extends Activity {
	ProgressDialog pd;
	WebView wv;
	Handler handler;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.webview);
		init();

		loadurl(wv, "http://wap.suggestions.example/suggestion/index!add.xhtml");
	}
	
	public void init() {
		pd = new ProgressDialog(this);
		pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		pd.setMessage("马上就好，请稍候！");
		
		// Built on the main thread during onCreate, so its messages and posted Runnables run
		// there.
		handler = new Handler() {
			public void handleMessage(Message msg) {
				if (!Thread.currentThread().isInterrupted()) {
					switch (msg.what) {
					case 0:
						pd.show();
						break;
					case 1:
						pd.hide();
						break;
					default:
						break;
					}
				}
				super.handleMessage(msg);
			}
		};
		
		wv = (WebView) findViewById(R.id.wv);
		wv.getSettings().setJavaScriptEnabled(true);
		wv.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
		wv.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				loadurl(view, url);
				// Returning true keeps the WebView from loading the link itself, so loadurl loads
				// it with the spinner shown.
				return true;
			}
		});
		wv.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int progress) {
				if (progress == 100) {
					handler.sendEmptyMessage(1);
				}
				super.onProgressChanged(view, progress);
			}
		});
	}
	
	//手机返回键响应，控制跳转事件
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = true;
			// Back with history steps back one page, back without history closes the activity, and
			// other keys get the default handling.
			if (keyCode == KeyEvent.KEYCODE_BACK && wv.canGoBack()) {
				wv.goBack();
			} else if (keyCode == KeyEvent.KEYCODE_BACK) {
				finish();
			} else {
				ret = super.onKeyDown(keyCode, event);
			}
		return ret;
	}
	
	/**
	 * Yes finishes the activity, while no only closes the dialog.
	 */
	public void ConfirmExit() {
		AlertDialog.Builder ad = new AlertDialog.Builder(this);
		ad.setTitle("退出");
		ad.setMessage("是否退出软件?");
		ad.setPositiveButton("是", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface i, int which) {
				finish();
			}
		});
		ad.setNegativeButton("否",new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int i) {
				
			}
		});
		ad.show();
	};
	
	public void loadurl(final WebView view, final String url) {
		new Thread() {
			@Override
			public void run() {
				handler.sendEmptyMessage(0);
				// The background thread only sends messages; the load is posted back because
				// WebView calls belong on the thread that created it.
				handler.post(new Runnable() {
					public void run() {
						view.loadUrl(url);
					}
				});
			}
		}.start();
	}
	
}
