/*
 * Hosts a WebView for the URL passed in the intent's "url" extra, adding a toolbar with previous,
 * next, refresh and stop buttons plus a title-bar button that closes the activity. onCreate binds
 * the progress bar and WebView before FindViews and SetListeners, because every click listener
 * acts on wv. init then enables JavaScript, installs a progress callback that hides the bar at 100
 * and adds a default WebViewClient, all before the page is loaded. The hardware back key and the
 * previous button both move back in history. When no history remains, the key finishes the
 * activity while the button only shows a toast.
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

public class AdWebViewa extends Activity {

	private ProgressBar pgbar_webview;

	WebView wv;
	String TAG = "示例商城";
	
	Button previous_btn;
    Button next_btn;
    Button refresh_btn;
    Button cancel_btn;
    Button back_btn; 

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.adwebviewa);
		pgbar_webview = (ProgressBar) findViewById(R.id.progress_horizontal);
		wv = (WebView) findViewById(R.id.webview);
		// FindViews must come before SetListeners, which calls setOnClickListener on each button
		// field and would fail on an unbound null field.
		FindViews();
		SetListeners();
		String URL = getIntent().getStringExtra("url");
		
		Log.i("淘宝网址", "测试网址" + URL);

		System.out.println("淘宝网址" + URL);

		init();
		
		wv.loadUrl(URL);
	}

	public void init() {
		wv.getSettings().setJavaScriptEnabled(true);
		wv.setVisibility(View.VISIBLE);
		wv.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				if (newProgress == 100) {
					pgbar_webview.setVisibility(View.GONE);
				} else {
					pgbar_webview.setProgress(newProgress);
					pgbar_webview.setVisibility(View.VISIBLE);
				}
			}

		});
		// Only delegates to the default, so links keep loading inside this WebView instead of
		// being handed to another app.
		wv.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				return super.shouldOverrideUrlLoading(view, url);
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if ((keyCode == KeyEvent.KEYCODE_BACK) && wv.canGoBack()) {
			wv.goBack();
			return true;
		} else if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	public void FindViews() {
		previous_btn = (Button) findViewById(R.id.previous_btn);
		next_btn = (Button) findViewById(R.id.next_btn);
		refresh_btn = (Button) findViewById(R.id.refresh_btn);
		cancel_btn = (Button) findViewById(R.id.cancel_btn);
		back_btn = (Button) findViewById(R.id.taobaotitle_bt_left);
	}

	public void SetListeners() {
		previous_btn.setOnClickListener(previousbtn);
		next_btn.setOnClickListener(nextbtn);
		refresh_btn.setOnClickListener(refreshbtn);
		cancel_btn.setOnClickListener(cancelbtn);
		back_btn.setOnClickListener(backbtn);
	}
	/**
	 * Listener fields are initialized when the activity object is constructed, before onCreate, so
	 * they already exist when SetListeners attaches them.
	 */
	private View.OnClickListener previousbtn = new View.OnClickListener() {

	    @Override
	    public void onClick(View v) {
			Log.i("The button is ", "touched!");
			// Same history check as the back key, but with no history it stays on the page and
			// shows a long toast instead of finishing.
			if(wv.canGoBack()){
				wv.goBack(); // 同action的back
			}
			else {
				Toast.makeText(AdWebViewa.this, "对不起， 您现在不能前进。", Toast.LENGTH_LONG).show();
			}
			
	    }

	  };
	/**
	 * Does nothing when there is no forward history.
	 */
	private View.OnClickListener nextbtn = new View.OnClickListener() {

	    @Override
	    public void onClick(View v) {
	    	Log.i("The button is.......... ", "touched!");
			if(wv.canGoForward())
				wv.goForward();//前进
	    }

	  };
	  private View.OnClickListener refreshbtn = new View.OnClickListener() {

	    @Override
	    public void onClick(View v) {
	    	wv.reload();
	    	
	    }

	  };
	  private View.OnClickListener cancelbtn = new View.OnClickListener() {

		    @Override
		    public void onClick(View v) {
		      
		    wv.stopLoading();
	    	
		    }

	  };
	  private View.OnClickListener backbtn = new View.OnClickListener() {

		    @Override
		    public void onClick(View v) {
		      
		    	// Closes only this activity; the screen that launched it is left as it was.
		    	AdWebViewa.this.finish();
	    	
		    }

	  };
}
