/*
 * Opens the "url" extra in the WebView from the layout, with toolbar buttons for back, forward,
 * reload, stop and close. onCreate finds the buttons, attaches listeners, configures the WebView
 * and then loads the page, in that order. The link hook only logs and defers to the default, so
 * navigation stays in the view. Progress drives the horizontal bar. The hardware back key walks
 * the page history, then stops loading and closes.
 */
package com.belbebex.ui;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.Toast;

/**
 * 淘宝搜索网页打开
 */
public class TaobaoWebViewAA extends Activity {
	WebView wv;
	/**
	 * Filled by FindViews and wired by SetListeners; all five must exist in taobao_webviewa or
	 * SetListeners throws NullPointerException.
	 */
	Button previous_btn, next_btn, refresh_btn, cancel_btn,back_btn;
	String TAG = "淘宝测试";
	/** 进度条 */
	private ProgressBar pgbar_webview;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.taobao_webviewa);
		pgbar_webview = (ProgressBar) findViewById(R.id.progress_horizontal);// 横向加载
		wv = (WebView) findViewById(R.id.webview);
		// FindViews must run before SetListeners, which calls methods on the button fields.
		FindViews();
		SetListeners();
		String url = getIntent().getStringExtra("url");
		Log.i("淘宝网址", "测试网址" + url);
		System.out.println("淘宝网址"+url);
		// init runs before loadUrl so the clients see the first load.
		init();
		wv.loadUrl(url);

	}

	public void init() {
		wv.getSettings().setJavaScriptEnabled(true);// 支持javascript
		wv.setVisibility(View.VISIBLE);// 显示webview
		wv.setWebChromeClient(new WebChromeClient() {
			public void onProgressChanged(WebView view, int newProgress) {

				/** 网页处理进度 */
				if (newProgress == 100) {
					pgbar_webview.setVisibility(View.GONE);
				} else {
					pgbar_webview.setProgress(newProgress);
					pgbar_webview.setVisibility(View.VISIBLE);
				}
			}

		});
		wv.setWebViewClient(new WebViewClient() {// 链接在本类中实现
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				Log.i(TAG, "测试网址shouldOverrideUrlLoading" + url);
				System.out.println("override: " + url);
				// The default returns false, letting the WebView follow the link in place.
				return super.shouldOverrideUrlLoading(view, url);
			}

		});
	}

	/**
	 * 重写onKeyDown，当浏览网页的时候，点击手机的“Back”键的效果跟浏览器一致 即“Back”键为网页的返回而不是退出该Activity
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// With history the back key goes back one page; without it, the load is stopped and the
		// Activity is closed.
		if (keyCode == KeyEvent.KEYCODE_BACK && wv.canGoBack()) {
			wv.goBack();// goBack()表示返回WebView的上一页面
			return true;
		} else if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Stops any load still running before the Activity closes.
			wv.stopLoading(); // 結束 WebView 的 Load
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 宣告 Button 按鈕
	 */
	public void FindViews() {
		previous_btn = (Button) findViewById(R.id.previous_btn);
		next_btn = (Button) findViewById(R.id.next_btn);
		refresh_btn = (Button) findViewById(R.id.refresh_btn);
		cancel_btn = (Button) findViewById(R.id.cancel_btn);
		// The close button is the title bar's left button, not part of the bottom toolbar.
		back_btn=(Button)findViewById(R.id.taobaotitle_bt_left);
	}

	/**
	 * 連結 Button 的事件
	 */
	public void SetListeners() {
		previous_btn.setOnClickListener(previousbtn);
		next_btn.setOnClickListener(nextbtn);
		refresh_btn.setOnClickListener(refreshbtn);
		cancel_btn.setOnClickListener(cancelbtn);
		back_btn.setOnClickListener(backbtn);
	}

	/**
	 * 按下 回上一頁按鈕的事件
	 */
	private View.OnClickListener previousbtn = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Log.i("The", " button is touched!"
					+ "\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n");
			// With no page to return to, a toast is shown instead of leaving the screen.
			if (wv.canGoBack()) {
				wv.goBack();
			} else {
				Toast.makeText(TaobaoWebViewAA.this, "对不起， 您现在不能后退。", Toast.LENGTH_LONG).show();
			}
		}
	};
	/**
	 * 按下 下一頁按鈕的事件
	 */
	private View.OnClickListener nextbtn = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Log.i("The", " button is touched!"
					+ "\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n");
			// Goes forward only when the history has a next page, otherwise it shows a toast.
			if (wv.canGoForward()) {
				wv.goForward();
			} else {
				Toast.makeText(TaobaoWebViewAA.this, "对不起， 您现在不能前进。", Toast.LENGTH_LONG).show();
			}
		}
	};
	/**
	 * 按下 重新載入按鈕的事件
	 */
	private View.OnClickListener refreshbtn = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Log.i("The", " button is touched!"
					+ "\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n");
			// Reloads the current page with the same WebView settings.
			wv.reload();
		}
	};
	/**
	 * 按下 停止載入按鈕的事件
	 */
	private View.OnClickListener cancelbtn = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			wv.stopLoading(); // 結束 WebView 的 Load

		}
	};
	/**
	 * 按下 返回按鈕的事件
	 */
	private View.OnClickListener backbtn = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Closes the screen at once, skipping any page history, unlike the hardware back key.
			finish(); 

		}
	};
}
