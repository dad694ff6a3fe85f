/*
 * Shows a web page in a WebView, taking its URL from the launching intent's "url" extra, with a
 * horizontal progress bar that tracks loading. onCreate binds both views and logs the URL. It then
 * calls init to enable JavaScript and install the two WebView callbacks, and only after that loads
 * the page, so progress is reported from the first request. The back key walks the WebView history
 * before it closes the activity.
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
import android.widget.ProgressBar;

public class AdWebView extends Activity{
	
	private ProgressBar pgbar_webview;
	
	WebView wv;
	String TAG = "广告网址";
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.adwebview);
	    pgbar_webview = (ProgressBar)findViewById(R.id.progress_horizontal);
	    wv = (WebView)findViewById(R.id.webview);
	    
	    String addurl = getIntent().getStringExtra("url");
	    
	    Log.i(TAG, TAG + " "+ addurl);
	    
	    System.out.println(TAG + addurl);
	    
	    // init dereferences wv, so the view must be bound first, and it must run before loadUrl or
	    // the first load's progress would go unreported.
	    init();
	    wv.loadUrl(addurl);
	    
	   
	}
	public void init(){
		wv.getSettings().setJavaScriptEnabled(true);
	    wv.setVisibility(View.VISIBLE);
	    wv.setWebChromeClient(new WebChromeClient(){
	    	@Override
	    	public void onProgressChanged(WebView view,
	    			int newProgress) {
	    		// At 100 the bar is hidden; any lower value updates the bar and shows it again, so
	    		// each new navigation brings the bar back.
	    		if(newProgress==100)
	    		{
	    			pgbar_webview.setVisibility(View.GONE);
	    		}
	    		else
	    		{
	    			pgbar_webview.setProgress(newProgress);
	    			pgbar_webview.setVisibility(View.VISIBLE);
	    		}
	    	}
	    	
	    });
	    wv.setWebViewClient(new WebViewClient(){
	   	 @Override
		        	public boolean shouldOverrideUrlLoading(WebView view, String url) {
	   		 Log.i(TAG, TAG + "shouldOverrideUrlLoading" + url);
	   		 
	   		 System.out.println("override: " + url);
		           // Delegating to the default WebViewClient lets the WebView load the link
		           // itself, keeping navigation inside this activity.
		           return super.shouldOverrideUrlLoading(view, url);
		        }
	    	});
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		 // Back first steps through page history and finishes only when none is left; in both
		 // cases the key is consumed, so default handling never runs.
		 if ((keyCode == KeyEvent.KEYCODE_BACK) && wv.canGoBack()) {
		 wv.goBack();
		 return true;
		 } else if (keyCode == KeyEvent.KEYCODE_BACK) {
		 finish();
		 return true;
		 }
		return super.onKeyDown(keyCode, event);
		 }
}
