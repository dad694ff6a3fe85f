/*
 * Drives the settings screen: a login/logout entry that reads and resets the shared login state in
 * FileCache, links to the update check and the rating and statement pages, a cache-clearing
 * action, a push-notification toggle, and a grid of recommended apps. onCreate wires every
 * control, then builds the grid adapter and probes the recommendation endpoint through
 * ModalBgTask, attaching the adapter only when that probe got HTTP 200. Tapping a grid entry whose
 * URL ends in apk hands that URL to the AppRecommendDownload service. The login label is
 * recomputed in onResume, so a login finished in LoginOnlyActivity shows once this screen returns.
 */
package com.belbebex.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.InflateException;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import cn.velrozo.tool.Alert;
import cn.velrozo.tool.ModalBgTask;

import com.example.connect.LoginOnlyActivity;
import com.peldeza.com.Tools;
import com.peldeza.logic.AppRecommendDownload;
import com.peldeza.logic.ClientServiceManager;
import com.peldeza.logic.UpdateApk;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

public class Setting extends Activity { 
	private String TAG="设置界面";	
	/**
	 * Created in onCreate before FindViews, which reads the notification setting through it; the
	 * toggle listener also calls it to run the push service.
	 */
	ClientServiceManager manager;
	private AppsAdapter appsAdapter;
	private TextView loginTextView;
    private final int[] image={
    	R.drawable.g11,R.drawable.g12,R.drawable.g13,R.drawable.g14
    }; 
    
    private TextView button_moreapp;
    private ToggleButton togbtn;
    private LinearLayout appLinear_container;
    private boolean netState = true;
    Button sure_btn;
	public void onCreate(Bundle savedInstanceState) { 
		super.onCreate(savedInstanceState); 
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// If inflation fails, the activity is finished and a memory dialog is opened; an
		// OutOfMemoryError only opens the dialog, and onCreate carries on.
		try {
			setContentView(R.layout.setting);
		} catch (InflateException e) {
			this.finish();
			Alert.OpenMemoryExceptionDialog(this);
		} catch (OutOfMemoryError e1) {
			Alert.OpenMemoryExceptionDialog(this);
		}
		manager = new ClientServiceManager(this);
		View view = findViewById(R.id.login);
		loginTextView = (TextView) findViewById(R.id.loginTextView);
		// A userid of -1 means nobody is logged in, so the entry offers login; any other value
		// means it offers logout.
		if (FileCache.userid == -1) {
			loginTextView.setText("登录");
		} else {
			loginTextView.setText("注销");
		}
		LinearLayout update_view = (LinearLayout) findViewById(R.id.update);  
		View evaluate_view = findViewById(R.id.evaluate);
		View declare_view = findViewById(R.id.declarearrowImageView);
		View clean_cache =  findViewById(R.id.clean_cache);
		update_view.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// 版本更新
				Update();
			}
		});
		
		view.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// When logged out this opens the login screen. When logged in it logs out, calling
				// rr.logout only for loginType 1, then resets userid to -1 and clears hasShoucang,
				// so this label and onResume show login again.
				if (FileCache.userid == -1) {
					Intent intent = new Intent(Setting.this,LoginOnlyActivity.class);
					startActivity(intent);	
				} else {
					// 登出
					if (FileCache.loginType == 1) {
						FileCache.rr.logout(Setting.this);
					}
					FileCache.userid = -1;
					FileCache.hasShoucang = false;
					loginTextView.setText("登录");
				}
			}
		});
		
		evaluate_view.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Setting.this,EvaluateWebView.class);
				startActivity(intent);
			}
		});
		
		declare_view.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Setting.this,DeclareWebViewA.class);
				startActivity(intent);
			}
		});
		
		clean_cache.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The in-memory image cache is cleared before the stored data and the WebView
				// cache directory (the app's cache dir, where WebView keeps it) are deleted.
				FileCache.getInstance().imageCache.clear();
				FileCache.getInstance().clearAllData();
				// Each entry of the cache directory is removed with Tools.deleteFile before the
				// directory itself is deleted; the confirmation dialog opens whether or not the
				// directory existed.
				File dir = getCacheDir();
				if(dir!=null&&dir.exists()&&dir.isDirectory()){
					for(File item:dir.listFiles()){
						Tools.deleteFile(item);
					}
					dir.delete();
				}
				SelfDefineDialog();
			}});
		final GridView mGrid=(GridView)findViewById(R.id.grid);
		mGrid.setOnItemClickListener(new ItemClickListener());
		// FindViews must follow the creation of manager, since it reads the notification setting
		// through it, and SetListeners must follow FindViews, since it attaches listeners to the
		// views FindViews looked up.
		FindViews();
        SetListeners();
        // The adapter is built and IsCorrect asked in doBgTask; bottomHalf runs afterwards, and the
        // grid is filled only if IsCorrect reported a 200 from the server, otherwise a warning dialog is shown.
        new ModalBgTask(new ModalBgTask.BgTask(){
			// Carries the probe result from doBgTask to bottomHalf; it stays false when IsCorrect
			// returns false.
			boolean correct;
			public void doBgTask() {
				appsAdapter=new AppsAdapter(Setting.this);
				correct = IsCorrect();
			}

			public void bottomHalf() {
				if (correct) {
				mGrid.setAdapter(appsAdapter);
				}
				else {
					new AlertDialog.Builder(Setting.this).setTitle("         警告").setMessage("       连接服务器出错").setNegativeButton("确定",new DialogInterface.OnClickListener() {
						 public void onClick(DialogInterface dialog, int which) {          
							 }
						 }).show();
				}
			}
        	
        }, this).execute(null);
	} 
	
	// 连接是否正确
	public boolean IsCorrect() {
		// Sends a GET to the recommendation endpoint with a 5000 ms connect timeout and returns
		// true only for response code 200; any IOException, a timeout included, leaves the result
		// false.
		boolean state = false;
		try {
			String url="http://api.shop-service.example/1sservice/api/getRecommendApps?packageId=9&page=1&pageSize=20";
			URL connurl=new URL(url);
			HttpURLConnection conn =(HttpURLConnection)connurl.openConnection();
			conn.setConnectTimeout(5000);
			conn.setRequestMethod("GET");
			if(conn.getResponseCode() != 200) {
				state = false;
			}
			else {
				state=true;
			}
			conn.disconnect();
		} catch (IOException e) {
		}
		return state;
	}
	
	//自定义对话框
	public void SelfDefineDialog() {
		// Opens the cache-cleared dialog in the FullHeightDialog style; its sure button only
		// dismisses it. A failed inflation opens the memory dialog.
		final Dialog dialog = new Dialog(this, R.style.FullHeightDialog);
        try {
			dialog.setContentView(R.layout.self_define_dialog);
		} catch (InflateException e) {
			Alert.OpenMemoryExceptionDialog(this);
		}
        dialog.show();
        sure_btn = (Button)dialog.findViewById(R.id.clear_cache_sure);
        sure_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	dialog.dismiss();
            }
        });
	}
	
	protected void clean_cache_Dialog() {
		new AlertDialog.Builder(Setting.this).
		setTitle("         缓存清除成功").setNegativeButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
					
			}
		}).show();	
	}
	
	//按钮初始化设置
	public void FindViews() {
		button_moreapp = (TextView)findViewById(R.id.moreAppButton);
        togbtn = (ToggleButton)findViewById(R.id.pushToggleButton);
        // A stored value of 0 means notifications are on, so 0 checks the toggle and any other
        // value leaves it unchecked.
        int id = manager.Get_SETTINGS_NOTIFICATION_ENABLED();
        if (id == 0) { 
        	togbtn.setChecked(true);
        } else {
        	togbtn.setChecked(false);
        }
	}
	
	private void SetListeners() {
		button_moreapp.setOnClickListener(to_moreAppPage);
		togbtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			//通知是否开启监听
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				int id;
				// Same mapping as FindViews: checked stores 0 and unchecked stores 1 under
				// SETTINGS_NOTIFICATION_ENABLED in client_preferences, and RunAndroidpnService is
				// called after that write is committed.
				if(isChecked){ 
					id=0;
				} else { 
					id=1;
				} 
				SharedPreferences settings=getSharedPreferences("client_preferences", Context.MODE_PRIVATE); 
		        settings.edit().putInt("SETTINGS_NOTIFICATION_ENABLED",id).commit();
		        manager.RunAndroidpnService();
		        togbtn.setChecked(isChecked);
			}});
	}

	//跳转至更多应用页面
	private OnClickListener to_moreAppPage  = new OnClickListener(){
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(Setting.this,AppRecommendA.class);
			startActivity(intent);
		}
	};
    
    //软件更新
    private void Update(){
    	UpdateApk update = new UpdateApk(this);
    	update.start(1);

    }

    //grid单击事件，下载对应应用
	class ItemClickListener implements OnItemClickListener{
		
		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int position,
				long id) {
			// position indexes AppsAdapter.APP_DL_URLS directly, so the grid's order must match
			// that array.
			Log.v(TAG,"Apk地址："+AppsAdapter.APP_DL_URLS[position]);			
    		// Only URLs ending in apk, in any letter case, start a download, and other entries do
    		// nothing. Any running download service is stopped before it is started again with the
    		// new DownloadUrl extra.
    		if(AppsAdapter.APP_DL_URLS[position].toLowerCase().endsWith("apk")){
    			Intent intent = new Intent(Setting.this,AppRecommendDownload.class);
    			stopService(intent);
    			intent.putExtra("DownloadUrl", AppsAdapter.APP_DL_URLS[position]);
    			Log.i(TAG,"应用推荐进行下载");
				startService(intent);
				Toast.makeText(Setting.this, "正在下载，请稍后....", Toast.LENGTH_SHORT).show();
    		}			
		}
	}
	@Override
	public void onBackPressed() {
		// Back does not close the screen directly; finish runs only if the user confirms in the
		// quit dialog.
		openQuitDialog();
	}
	
    private void openQuitDialog() {
		new AlertDialog.Builder(Setting.this).setTitle(
				R.string.quit_title).setMessage(R.string.quit_msg).setPositiveButton(
				R.string.ok_label, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						finish();
					}
				}).setNegativeButton(
				R.string.cancel_label,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
					}
				}).show();
	}
	
	@Override
	public void onStart() {
		super.onStart();
		Log.e(TAG,"OnStart...");
	}
	
	
	@Override
	protected void onResume() {
		// Recomputed here so the label follows a login or logout done while another activity was
		// in front.
		if (FileCache.userid == -1) {
			loginTextView.setText("登录");
		} else {
			loginTextView.setText("注销");
		}
		super.onResume();
		Log.e(TAG,"OnResume...");
	}

	@Override
	public void onPause() {
		super.onPause();
		Log.e(TAG,"OnPause...");
	}
	
	@Override
	public void onStop() {
		super.onStop();
		Log.e(TAG,"OnStop...");
	}
	
	@Override
	public void onRestart() {
		super.onRestart();
		Log.e(TAG,"OnRestart...");
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.e(TAG,"OnDestory...");
	}
}
