/*
 * Opens the page URL passed in the "url" extra in a WebView created in code and added to a
 * LinearLayout. SetWebView enables JavaScript and zoom, shows a bundled error page on load errors,
 * cancels pages with certificate errors, and refuses .mp4, .3gp and .apk links. It also moves the
 * horizontal progress bar with load progress. When Tools reports no network, cached content is
 * preferred. The back key walks back through the WebView history and closes the screen once no
 * history remains.
 */
package com.belbebex.ui;

import android.app.Activity;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.peldeza.com.Tools;

import java.util.List;

/**
 * 淘宝搜索网页打开
 */
public class TaobaoWebView extends Activity {
	/**
	 * Configured only by init, which applies a different settings set from SetWebView.
	 */
	WebView wv;
	/** 进度条*/
	private ProgressBar pgbar_webview;
	/** 显示的图块 */
	private List<View> mListViews;
	private WebView currentview;
	LinearLayout webview_linear;
	String TAG="淘宝网页";
	/**
	 * The WebView built in onCreate; all loading and back-key navigation use this one.
	 */
	WebView webView;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.taobao_webview);
		pgbar_webview = (ProgressBar) findViewById(R.id.progress_horizontal);// 横向加载
		webview_linear=(LinearLayout)findViewById(R.id.webview_linear);
		String good_url= getIntent().getStringExtra("url");
		System.out.println("淘宝商品地址："+good_url);
		// Built in code rather than inflated, then added to webview_linear after the load has
		// started.
		webView=new WebView(this);
		SetWebView(webView);
		Log.i(TAG, "user agent is "+webView.getSettings().getUserAgentString());
		// When offline, LOAD_CACHE_ELSE_NETWORK uses a cached copy even if expired; when online
		// the default cache mode stays.
		if(!Tools.IsNetworkAvailable)
		{
			webView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
		}
		webView.loadUrl(good_url);
		 webview_linear.addView(webView);
		
	}
	/**
	 * The parameter is final so that the anonymous touch listener can refer to it.
	 */
	public void SetWebView(final WebView webview_content)
	{
		webview_content.getSettings().setJavaScriptEnabled(true);/* 支持javascript */
		
		webview_content.getSettings().setSupportZoom(true);		
		
		webview_content.setWebViewClient(new WebViewClient() {// 链接在本类中实现
					public void onReceivedError(WebView view, int errorCode,
							String description, String failingUrl) {
						Log.i("WEB_VIEW_TEST", "error code:" + errorCode);
						// Replaces the failed page with the bundled asset page; failingUrl is only
						// logged.
						view.loadUrl("file:///android_asset/error.html"); // 加载本地错误页面
						Log.i(TAG,"onReceivedError进入的链接url = "+ failingUrl);
					}

					@Override
					public void onReceivedSslError(WebView view,
							SslErrorHandler handler, SslError error) {
						// cancel() aborts the load instead of proceeding past the certificate
						// error.
						handler.cancel();// 证书有误时不加载
					}

					@Override
					public void onPageStarted(WebView view, String url,
							Bitmap favicon) {
						Log.i(TAG,"onPageStarted进入的链接url = "+ url);
						super.onPageStarted(view, url, favicon);
					}

					/**
					 * 重写此方法表明点击网页里面的链接还是在当前的webview里跳转，不跳到浏览器那边
					 */
					@Override
		            public boolean shouldOverrideUrlLoading(WebView view, String url) {
						Log.i(TAG, "url = " + url);
						Log.i(TAG, "type = " + view.getHitTestResult().getType());
		            	
		            	// Only the .apk check lowercases the URL; the video suffixes match
		            	// case-sensitively, so "clip.MP4" is not blocked.
		            	if (url.endsWith(".mp4") || url.endsWith(".3gp") ||url.toLowerCase().endsWith(".apk")) {//多媒体文件或安装包，不加载
	            			// Returning true marks the URL as handled, so nothing is loaded for
	            			// it.
	            			return true;
	            		}
		            	
		            	// The default returns false, letting the WebView load the link in place.
		            	return super.shouldOverrideUrlLoading(view, url);
		            }
		 });
		 
		 webview_content.setOnTouchListener(new View.OnTouchListener() {
				
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					
					// Taking focus on touch lets inputs in the page receive the keyboard;
					// returning false lets the WebView still process the touch.
					webview_content.requestFocus();
					return false;
				}
			});
		 
		 webview_content.setWebChromeClient(new WebChromeClient(){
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
		
	}
	/**
	 * Applies a separate configuration to wv: no zoom, no scroll bars, no caching, the user agent
	 * extended with an app suffix, and every link loaded inside the view.
	 */
	public void init() {
		wv.setScrollContainer(false);
		wv.setBackgroundResource(R.color.deepwhite);//背景色
		wv.getSettings().setJavaScriptEnabled(true);/* 支持javascript */
		wv.getSettings().setPluginsEnabled(true);/* 支持插件 */
		wv.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);/* 
		 * 支持通过JS打开新窗口 */
		wv.getSettings().setSupportMultipleWindows(false);/* 不支持多窗口 */
		wv.getSettings().setSupportZoom(false);
		wv.setVerticalScrollBarEnabled(false); //不显示垂直滚动条；
		wv.setHorizontalScrollBarEnabled(false); //不显示水平滚动条；
		wv.setLongClickable(true);
		wv.getSettings().setUserAgentString(wv.getSettings().getUserAgentString()+" belbebex");//在UA后追加应用标识
		// LOAD_NO_CACHE always fetches from the network.
		wv.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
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
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				Log.i("WEB_VIEW_TEST", "error code:" + errorCode);
				view.loadUrl("file:///android_asset/error.html"); // 加载本地错误页面
				Log.i(TAG,"onReceivedError进入的链接url = "+ failingUrl);
			}

			@Override
			public void onReceivedSslError(WebView view,
					SslErrorHandler handler, SslError error) {
				handler.cancel();// 证书有误时不加载
			}

			@Override
			public void onPageStarted(WebView view, String url,
					Bitmap favicon) {
				Log.i(TAG,"onPageStarted进入的链接url = "+ url);
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {

				// Loading the URL here and returning true keeps every link inside this view.
				view.loadUrl(url);
				return true;
			}

		});
		wv.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				
				wv.requestFocus();
				return false;
			}
		});
	}
	
	 /**
	 * 重写onKeyDown，当浏览网页的时候，点击手机的“Back”键的效果跟浏览器一致
	 * 即“Back”键为网页的返回而不是退出该Activity
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back with history steps back one page, back without history closes the Activity, and
		// other keys take the default path.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& webView.canGoBack()) {
			webView.goBack();// goBack()表示返回WebView的上一页面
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
