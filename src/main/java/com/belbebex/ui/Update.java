/*
 * Update screen that starts and binds DownloadService, then keeps the binder it returns. The
 * update button runs Check on a worker thread. Check either restarts the download or asks the
 * binder whether a newer version exists. It reports back through the main-thread Handler hand with
 * codes 0 (offer update), 1 (already current) and 2 (downloading). The binding is released in
 * onDestroy.
 */
package com.belbebex.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.peldeza.update.DownloadService;

public class Update extends Activity{
	/**
	 * Set only in onServiceConnected; Check and the update dialog dereference it, so they rely on
	 * the service having connected before the user taps update.
	 */
	private DownloadService.DownloadBinder binder;
	private String   TAG    = "Update";
	private Context  mContext = this;
	private Button   button_quit,button_update;
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.update);
		
		Intent intent = new Intent(this,DownloadService.class);
		// The service is both started and bound, so it keeps running after this activity unbinds.
		startService(intent);
		bindService(intent,conn,BIND_AUTO_CREATE);
		findViews();
		setListeners();
	}
	
	public void  onBackPressed(){
		System.out.println("In Update");
		finish();
	}
	
	@Override
	public void onStart() {
		super.onStart();
		Log.e(TAG, "OnStart...");
	}

	@Override
	public void onResume() {
		super.onResume();
		Log.e(TAG, "OnResume...");
	}

	@Override
	public void onPause() {
		super.onPause();
		Log.e(TAG, "OnPause...");
	}

	@Override
	public void onStop() {
		super.onStop();
		Log.e(TAG, "OnStop...");
	}

	@Override
	public void onRestart() {
		super.onRestart();
		Log.e(TAG, "OnRestart...");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Log.e(TAG, "OnDestroy...");
		
		// binder is non-null only after onServiceConnected has run, so unbinding happens only once
		// a connection was made.
		if (binder != null) {
			// 解除Context和Service的绑定
			Log.e(TAG, "unbindService...");
			unbindService(conn);
		}
	}
	
	private void findViews()
	{
		button_quit   = (Button)findViewById(R.id.quit);
		button_update = (Button)findViewById(R.id.update);
	}
	
	private void setListeners()
	{
		button_quit.setOnClickListener(action_quit);
		button_update.setOnClickListener(action_update);
	}
	
	private ServiceConnection conn = new ServiceConnection() {
		@Override
		public void onServiceDisconnected(ComponentName name) {
			// 当Context和Service失去联系会调用此法
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			// 通过Context和Service绑定来获取Binder对象
			binder = (DownloadService.DownloadBinder) service;
		}
	};
	
	private Button.OnClickListener action_quit = new Button.OnClickListener()
	{
		@Override
		public void onClick(View v) {
			finish();
		}
	};
	
	private Button.OnClickListener action_update = new Button.OnClickListener()
	{
		@Override
		public void onClick(View v) {
			Check();
		}
	};
	
	// 主UI线程的Handler
	protected final Handler hand = new Handler() 
    { 
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Code 0 offers the update, with the version string from DownloadService.versionInfo
			// in the title, and confirming calls binder.start(); code 1 reports the installed
			// version is current; code 2 reports a download in progress.
			switch (msg.what) {
			case 0:
				String version = DownloadService.versionInfo.get("version");
				new AlertDialog.Builder(mContext)
						.setTitle("发现新的版本V" + version + "，是否更新？")
						.setPositiveButton("确定",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										// 点击确定时，启动下载
										binder.start();
									}
								}).setNegativeButton("取消", null).create()
						.show();
				break;
			case 1:
				Toast.makeText(mContext,
						"您当前已经是最新版本！", Toast.LENGTH_SHORT)
						.show();
				break;
			case 2:
				
				Toast.makeText(mContext,
						"最新版本正在下载！", Toast.LENGTH_SHORT)
						.show();
				
				break;
			}
		}

    }; 
 
    /**
     * Shows a progress dialog, then does the binder calls on a new thread and hands the UI work to
     * hand through message codes.
     */
    private void Check()
    {
    	final ProgressDialog pd = new ProgressDialog(mContext);  
        pd.setMessage("正在检测是否有新的版本...");  
        pd.show();
        
        // 新建一个线程用于检测是否有新版本
 		new Thread() {
 			
 			public void run() {
 				Log.i(TAG,"In Thread...");
 				// When the binder is not cancelled, the download is started again and code 2 is
 				// posted, with no version check.
 				if(!binder.isCancelled()){
 					Log.i(TAG,"In isCancelled...");
 					binder.start();
 					hand.sendEmptyMessage(2);
 					pd.dismiss();// 关闭ProgressDialog 
 				}else{
 					int ans = binder.isNewVersion();// 检测是否有新版本
                    // isNewVersion results other than 0 or 1 post no message, so the user sees
                    // only the dialog closing.
                    if (ans == 0) {
                    	// 有新版本 
                    	hand.sendEmptyMessage(0);
					} else if (ans == 1) {
						// 版本相同,无需更新 
						hand.sendEmptyMessage(1);
					}

                    pd.dismiss();// 关闭ProgressDialog 
 				}
 			}
 		}.start();
    }
}
