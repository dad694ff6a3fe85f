/*
 * Shows one web page in a WebView behind a spinner dialog. loadurl's worker thread queues message
 * 0 (show the dialog) and then the load itself onto the UI-thread handler. The chrome client sends
 * message 1 to hide the dialog when progress reaches 100. The back key steps back through page
 * history and finishes the activity once there is none left.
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

public class DeclareWebView extends Activity {

	WebView wv;

	ProgressDialog pd;
	Handler handler;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.webview);

		init();

		loadurl(wv, "http://wap.apphub.example/about/private.jsp");

	}

	public void init() {

		pd = new ProgressDialog(this);
		pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		pd.setMessage("马上就好，请稍候！");

		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// Messages are ignored if the handling thread has been interrupted.
				if (!Thread.currentThread().isInterrupted()) {
					switch (msg.what) {
					case 0:
						pd.show();
						break;
					case 1:
						pd.hide();
						break;
					}
				}
				super.handleMessage(msg);
			}
		};

		wv = (WebView) findViewById(R.id.wv);
		wv.getSettings().setJavaScriptEnabled(true); // 是否使用JavaScript

		wv.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY); // 滚动条覆盖在内容内侧


		wv.setWebViewClient(new WebViewClient() {

			// Returning true tells the WebView that the host handled the link; since nothing loads
			// it, tapped links do not navigate.
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				return true;
			}
		});

		wv.setWebChromeClient(new WebChromeClient() {

			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				if (newProgress == 100) {

					handler.sendEmptyMessage(1);
				}
				super.onProgressChanged(view, newProgress);
			}
		});
	}

	/**
	 * Back presses are consumed and return true; other keys return the default result.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result_msg = true;
		if ((keyCode == KeyEvent.KEYCODE_BACK) && wv.canGoBack()) { // 如果返回键(keyCode=4)被按下并且wv可以后退
			wv.goBack(); // 后退
		} else if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();// 关闭页面

		} else {
			result_msg = super.onKeyDown(keyCode, event);// 其他按键交给默认处理

		}
		return result_msg;
	}

	/**
	 * Asks for confirmation: "yes" finishes the activity and "no" only closes the dialog.
	 */
	public void ConfirmExit() {

		AlertDialog.Builder ad = new AlertDialog.Builder(this);
		ad.setTitle("退出");
		ad.setMessage("是否退出软件?");
		ad.setPositiveButton("是", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int i) {
				DeclareWebView.this.finish();// 关闭activity
			}
		});
		ad.setNegativeButton("否", new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int i) {

				// 不退出不用执行任何操作
			}

		});
		ad.show();// 显示对话框
	}

	public void loadurl(final WebView view, final String url) {
		// The show message is queued before the load, which the worker thread hands to the UI thread.
		new Thread() {
			public void run() {

				handler.sendEmptyMessage(0);
				handler.post(new Runnable() {
					public void run() {
						view.loadUrl(url);
					}
				});
			}
		}.start();

	}

}
