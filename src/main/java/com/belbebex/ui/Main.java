/*
 * Hosts the app's five-tab bottom navigation. onCreate moves the tab bar below the content. If
 * Tools reports a network, it starts SendMessage and GetCity, and also UpdateApk when the stored
 * UPDATE_TIME is more than a week old. It then builds five tabs tagged "0" to "4", each launching
 * its activity by intent. The tab-change listener and ChangeBackground share LastTabId to set the
 * previous tab back to its gray, plain icon and mark the current one with its red, highlighted
 * icon. Click handlers on each tab view destroy and recreate a tab's activity when it is tapped
 * again. The soft-input mode comes from a preference read at the end of onCreate.
 */
package com.belbebex.ui;

import android.app.Activity;
import android.app.TabActivity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TabHost.OnTabChangeListener;
import android.widget.TabHost.TabSpec;
import android.widget.TabWidget;
import android.widget.TextView;

import cn.velrozo.context.MyApplication;
import cn.velrozo.tool.Alert;

import com.peldeza.com.Tools;
import com.peldeza.logic.GetCity;
import com.peldeza.logic.SendMessage;
import com.peldeza.logic.UpdateApk;

public class Main extends TabActivity{

	private String TAG = "MAIN";
    /**
     * Static reference to the most recently created instance; overwritten on every onCreate.
     */
    static Activity activity;
    /**
     * Index of the tab shown last; ChangeBackground uses it as the tab to un-highlight, and the
     * click handlers use it to detect a repeat tap.
     */
    private int LastTabId = 0;
	/**
	 * Tab selected at start; the start highlight in onCreate is built for tab 0.
	 */
	private int StartTabId = 0;
	private TabWidget mTabWidget;
	/**
	 * Static so it is reachable without a Main instance; reassigned on each onCreate.
	 */
	public static TabHost mTabHost;
	TextView tv;
	ImageView iv;
	
	// for input method test.
    private static final String PREF_ADJUST = "ADJUST";
    private static final String PREF_PACKAGE = "INPUT_METHOD_TEST";
    
    /**
     * Chooses between resize and pan soft-input modes in setupInputWindow; false when the
     * preference is absent.
     */
    private boolean resize;
    SharedPreferences prefs;
    
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        activity = this;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        Log.e(TAG,"OnCreate...");
        mTabHost = getTabHost();
        
        // move the tab widget below the tab content
    	LinearLayout tabWidgetContainer = (LinearLayout) mTabHost.getChildAt(0);
        // The TabHost's first child is the layout whose child 0 is the tab bar; removing it and
        // adding it back appends it after the content view.
        View tabWidget = tabWidgetContainer.getChildAt(0);
        tabWidgetContainer.removeViewAt(0);
        tabWidgetContainer.addView(tabWidget);
        
        mTabHost = getTabHost();
        // Trims 8 pixels of bottom padding from the host.
        mTabHost.setPadding(mTabHost.getPaddingLeft(), 
        		mTabHost.getPaddingTop(), 
        		mTabHost.getPaddingRight(), 
        		mTabHost.getPaddingBottom() - 8);
        mTabWidget = getTabWidget();
        
        // Shared static context for Tools, set before the network check and the background tasks
        // below use it.
        Tools.currentContext = this;
        
		if(Tools.isNetworkAvailable(this)){
			Log.i(TAG,"有网络");
			SendMessage sendmessage = new SendMessage(this);
			sendmessage.start();
			
			GetCity getcity = new GetCity(this);
			getcity.start();	
			
			Log.i(TAG,"time = "+System.currentTimeMillis());
			long curr_t =  System.currentTimeMillis();	
			SharedPreferences    settings = this.getSharedPreferences("tab_preferences", MODE_PRIVATE);
			// UPDATE_TIME defaults to 0 when unset, so a first run with a network always passes
			// the weekly check.
			long last_t =  settings.getLong("UPDATE_TIME", 0);              

			// check for an update at most once a week
			if(((curr_t - last_t)>604800000L)){
				UpdateApk updateapk = new UpdateApk(this);
				updateapk.start(0);
			}	
			

		}
		else{
			Log.i(TAG,"无可用网络");
		}

        // Fires on every tab switch, including the programmatic ones in the click handlers, and
        // keeps LastTabId in step after restyling.
        mTabHost.setOnTabChangedListener(new OnTabChangeListener(){	
			public void onTabChanged(String tabId) {
				Log.v(TAG,"tab "+tabId+" changed");
				ChangeBackground(LastTabId,mTabHost.getCurrentTab());
				LastTabId = mTabHost.getCurrentTab();
			}
        });
        for (int i = 0;i < 5; i++){
        	// Tab tags are "0" to "4"; the click handlers rely on this to destroy a tab's activity
        	// by String.valueOf(i).
        	TabSpec spec = mTabHost.newTabSpec(String.valueOf(i));
        	Intent intent = new Intent();
        	// Each tab's activity is started without keeping history.
        	intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        	switch(i){
        		case 0:
	        		Log.v(TAG,"add XingFan");
	        		intent.setClass(this, XingFan.class);
					if(!Tools.isNetworkAvailable(this)){
						// setFlags replaces the NO_HISTORY flag instead of adding to it, so
						// without a network the intent carries only CLEAR_TOP; the same holds for
						// every tab below.
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					}
	        		// Only tab 0 gets its _on icon here, matching its start as the selected tab;
	        		// the other four start with plain icons.
	        		spec.setIndicator(getResources().getString(R.string.xingfan),
	        				getResources().getDrawable(R.drawable.menu_01_on));
	        		
	        	break;
	        	case 1:
	        		Log.v(TAG,"add Topic");
	        		intent.setClass(this, Topic.class);
					if(!Tools.isNetworkAvailable(this)){
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					}
	        		spec.setIndicator(getResources().getString(R.string.topic),
	        				getResources().getDrawable(R.drawable.menu_02));
	        		
	        	break;
	        	case 2:
	        		Log.v(TAG,"add Search");
	        		intent.setClass(this, Search.class);
					if(!Tools.isNetworkAvailable(this)){
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					}
	        		spec.setIndicator(getResources().getString(R.string.search),
	        				getResources().getDrawable(R.drawable.menu_03));
	        		
	        	break;
	        	case 3:
	        		Log.v(TAG,"add MyProducta");
	        		intent.setClass(this, MyProducta.class);
					if(!Tools.isNetworkAvailable(this)){
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					}
	        		spec.setIndicator(getResources().getString(R.string.myshoucang),
	        				getResources().getDrawable(R.drawable.menu_04));
	        		
	        	break;
	        	case 4:
	        		Log.v(TAG,"add Setting");
	        		intent.setClass(this, Setting.class);
					if(!Tools.isNetworkAvailable(this)){
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					}
	        		spec.setIndicator(getResources().getString(R.string.setting),
	        				getResources().getDrawable(R.drawable.menu_05));
	        		
	        	break;
        	}
        	spec.setContent(intent);
        	mTabHost.addTab(spec);
			// The tab view just added sits at index i in the widget and gets the shared footer
			// background.
			View tabView = mTabWidget.getChildAt(i);
			tabView.setBackgroundResource(R.drawable.bg_foot);
			TextView title = (TextView)tabView.findViewById(android.R.id.title);
			ImageView icon = (ImageView)tabView.findViewById(android.R.id.icon);
        }
		
		// With StartTabId 0, the later ChangeBackground(0, 0) does nothing because last equals
		// now, so this red title and the menu_01_on icon form the whole start highlight.
		tv = (TextView)mTabWidget.getChildAt(0).findViewById(android.R.id.title);
		tv.setTextColor(Color.RED);
		// Click handlers are attached only after all tabs exist, since each looks up its tab view
		// by index.
		for(int i = 0; i < 5; i++) SetTabOnClick(i);
		
        mTabHost.setCurrentTab(StartTabId);		
		// LastTabId is set after setCurrentTab so the highlight bookkeeping starts from the chosen
		// tab.
		LastTabId = StartTabId;
		Log.i(TAG,"start tab item is "+ StartTabId);
		ChangeBackground(LastTabId,StartTabId);

		//check if need change soft input method.
		prefs = getSharedPreferences(PREF_PACKAGE, MODE_PRIVATE);
        
        // Read the resize setting from preferences
        resize = prefs.getBoolean (PREF_ADJUST, false);
        
        // Applies the mode read just above, so prefs must be loaded first.
        setupInputWindow();
    }
    
    /**
     * Replaces the tab view's default click handling. Example: tapping tab 4 while it is current
     * switches to tab (4+1)%5 = 0, which runs the change listener and sets LastTabId to 0,
     * destroys the activity tagged "4", then selects tab 4 again so its activity is created fresh.
     */
    private void SetTabOnClick(final int i){
		mTabWidget.getChildAt(i).setOnClickListener(new OnClickListener(){
			public void onClick(View view){
				// clicking the current tab switches away, destroys it and switches back to start it anew
				if(LastTabId == i){
					mTabHost.setCurrentTab((i+1)%5);
					getLocalActivityManager().destroyActivity(String.valueOf(i), true);
				}
				// A RuntimeException while switching finishes this activity and shows the memory
				// dialog; an OutOfMemoryError shows the dialog but leaves the activity running.
				try {
					mTabHost.setCurrentTab(i);
				}catch(RuntimeException e) {
					// shown exception dialog
					finish();
					Alert.OpenMemoryExceptionDialog(Main.this);
				}catch(OutOfMemoryError oomerr) {
					Alert.OpenMemoryExceptionDialog(Main.this);
				}
				
				Log.i(TAG,"clicked item is "+ i);
			}
		});
	}
	    
    /**
     * Restyles two tab views by index: last gets its plain icon and gray title, now gets its _on
     * icon and red title. Indexes outside 0 to 4 match no case and are left alone, and equal
     * indexes change nothing. The iv and tv fields are reused as scratch.
     */
    private void ChangeBackground(int last,int now){
		Log.v(TAG,"ChangeBackground " + now);
		if(last != now){
			switch(last){
				case 0:
				iv = (ImageView)mTabWidget.getChildAt(last).findViewById(android.R.id.icon);
				iv.setImageResource(R.drawable.menu_01);
				tv = (TextView)mTabWidget.getChildAt(last).findViewById(android.R.id.title);
				tv.setTextColor(Color.GRAY);
				break;
				case 1:
				iv = (ImageView)mTabWidget.getChildAt(last).findViewById(android.R.id.icon);
				iv.setImageResource(R.drawable.menu_02);
				tv = (TextView)mTabWidget.getChildAt(last).findViewById(android.R.id.title);
				tv.setTextColor(Color.GRAY);
				break;
				case 2:
				iv = (ImageView)mTabWidget.getChildAt(last).findViewById(android.R.id.icon);
				iv.setImageResource(R.drawable.menu_03);
				tv = (TextView)mTabWidget.getChildAt(last).findViewById(android.R.id.title);
				tv.setTextColor(Color.GRAY);
				break;
				case 3:
				iv = (ImageView)mTabWidget.getChildAt(last).findViewById(android.R.id.icon);
				iv.setImageResource(R.drawable.menu_04);
				tv = (TextView)mTabWidget.getChildAt(last).findViewById(android.R.id.title);
				tv.setTextColor(Color.GRAY);
				break;
				case 4:
				iv = (ImageView)mTabWidget.getChildAt(last).findViewById(android.R.id.icon);
				iv.setImageResource(R.drawable.menu_05);
				tv = (TextView)mTabWidget.getChildAt(last).findViewById(android.R.id.title);
				tv.setTextColor(Color.GRAY);
				break;
			}
			switch(now){
			case 0:
				iv = (ImageView)mTabWidget.getChildAt(now).findViewById(android.R.id.icon);
				iv.setImageResource(R.drawable.menu_01_on);
				tv = (TextView)mTabWidget.getChildAt(now).findViewById(android.R.id.title);
				tv.setTextColor(Color.RED);
				break;
			case 1:
				iv = (ImageView)mTabWidget.getChildAt(now).findViewById(android.R.id.icon);
				iv.setImageResource(R.drawable.menu_02_on);
				tv = (TextView)mTabWidget.getChildAt(now).findViewById(android.R.id.title);
				tv.setTextColor(Color.RED);
				break;
			case 2:
				iv = (ImageView)mTabWidget.getChildAt(now).findViewById(android.R.id.icon);
				iv.setImageResource(R.drawable.menu_03_on);
				tv = (TextView)mTabWidget.getChildAt(now).findViewById(android.R.id.title);
				tv.setTextColor(Color.RED);
				break;
			case 3:
				iv = (ImageView)mTabWidget.getChildAt(now).findViewById(android.R.id.icon);
				iv.setImageResource(R.drawable.menu_04_on);
				tv = (TextView)mTabWidget.getChildAt(now).findViewById(android.R.id.title);
				tv.setTextColor(Color.RED);
				break;
			case 4:
				iv = (ImageView)mTabWidget.getChildAt(now).findViewById(android.R.id.icon);
				iv.setImageResource(R.drawable.menu_05_on);
				tv = (TextView)mTabWidget.getChildAt(now).findViewById(android.R.id.title);
				tv.setTextColor(Color.RED);
				break;
			}
        }
	}
	  
	private void setupInputWindow() {
		// With no stored preference, resize is false and the window pans instead of resizing when
		// the keyboard opens.
		int value = resize ? WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
				: WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN;
		getWindow().setSoftInputMode(value);
    }
	  
	public void onStart()
	{
		super.onStart();
	    Log.e(TAG,"OnStart...");
	}
    
	protected void onResume()
	{
		super.onResume();
	    Log.e(TAG,"OnResume...");
	}
    
	public void onPause()
	{
		super.onPause();
	    Log.e(TAG,"OnPause...");
	}
    
	public void onStop()
	{
		super.onStop();
	    MyApplication ma = (MyApplication)this.getApplication();
	    // The application's pauseCanExit flag only triggers a log line here.
	    if (ma.pauseCanExit) {
		    Log.e(TAG,"exit(0)");
	    }
	}
    
	public void onRestart()
	{
		super.onRestart();
		Log.e(TAG,"OnRestart...");
	}
    
	@Override
	public void onDestroy()
	{
		// Logs out through FileCache.rr when it is set and clears FileCache data, then resets the
		// host to tab 0 before the superclass tears down the tab activities.
		if(FileCache.rr != null)
			FileCache.rr.logout(this);
		FileCache.getInstance().clearAllData();
		mTabHost.setCurrentTab(0);
		super.onDestroy();
	    Log.e(TAG,"OnDestory...");
	}
    
}
