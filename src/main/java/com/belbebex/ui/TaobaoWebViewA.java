/*
 * Loads a fixed server page into the WebView from the layout, with JavaScript enabled. Every link
 * is loaded in the same view, and the horizontal progress bar follows the load. The back key walks
 * back through the page history and closes the screen once none is left.
 */
package com.belbebex.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.tencent.mm.sdk.platformtools.Log;

/**
 * 淘宝搜索网页打开
 */
public class TaobaoWebViewA extends Activity{
	WebView wv;
	String TAG="淘宝测试";
	/** 进度条*/
	private ProgressBar pgbar_webview;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.taobao_webviewa);
		pgbar_webview = (ProgressBar) findViewById(R.id.progress_horizontal);// 横向加载
		wv = (WebView) findViewById(R.id.webview);
		// init must run before loadUrl so that the progress and link clients already handle the
		// first load.
		init();
		wv.loadUrl("http://wap.portal.example/about/private.jsp");
		
	}
	public void init() {
		wv.getSettings().setJavaScriptEnabled(true);// 支持javascript
		wv.setVisibility(View.VISIBLE);// 显示webview
		wv.setWebChromeClient(new WebChromeClient(){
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
				Log.v(TAG, "测试网址"+url);
			
				// The URL is loaded here and true is returned, so links never open outside this
				// view.
				view.loadUrl(url);
				return true;
			}

		});
	}
	
	 /**
	 * 重写onKeyDown，当浏览网页的时候，点击手机的“Back”键的效果跟浏览器一致
	 * 即“Back”键为网页的返回而不是退出该Activity
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back steps through WebView history first and finishes only when nothing is left.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& wv.canGoBack()) {
			wv.goBack();// goBack()表示返回WebView的上一页面
			return true;
		}
		else if(keyCode == KeyEvent.KEYCODE_BACK)
		{
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
