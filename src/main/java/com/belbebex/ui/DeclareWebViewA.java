/*
 * Shows a web page in a WebView with a horizontal progress bar instead of a dialog, loading it
 * directly in onCreate once init has set the clients. Tapped links open in the same WebView. The
 * back key walks back through that history before finishing, and the title button finishes at
 * once.
 */
package com.belbebex.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ProgressBar;

public class DeclareWebViewA extends Activity {

	WebView wv;
	
	private ProgressBar pgbar_webview;

	Button back;
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.declare_webview);

		pgbar_webview = (ProgressBar) findViewById(R.id.progress_horizontal);
		wv = (WebView) findViewById(R.id.webview);
		// Runs before loadUrl so the progress and link clients are in place for the first load.
		init();
		wv.loadUrl("http://wap.apphub.example/about/private.jsp");
		
		back = (Button)findViewById(R.id.declaretitle_bt_left);
		back.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				DeclareWebViewA.this.finish();
			}
			
		});

	}

	public void init() {

		WebSettings webSettings = wv.getSettings();

		webSettings.setJavaScriptEnabled(true);
		wv.setVisibility(View.VISIBLE);

		wv.setWebChromeClient(new WebChromeClient() {

			// Hides the bar at 100; otherwise it shows the bar with the current value.
			public void onProgressChanged(WebView view, int progress) {
				if (progress == 100) {
					pgbar_webview.setVisibility(View.GONE);
				} else {
					pgbar_webview.setProgress(progress);
					pgbar_webview.setVisibility(View.VISIBLE);
				}
			}

		});

		wv.setWebViewClient(new WebViewClient() {

			// Loads the tapped URL in this WebView and returns true, so navigation stays here and
			// adds to the history that onKeyDown walks back through.
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}
		});
	}
	
	/**
	 * Back goes to the previous page while there is one, then finishes; other keys get the default
	 * handling.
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
}
