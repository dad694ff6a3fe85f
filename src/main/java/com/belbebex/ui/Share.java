/*
 * Shows a full-screen, untitled share panel anchored to the bottom of the window. onCreate looks
 * up the share buttons and wires only the cancel button, which finishes the activity; the platform
 * buttons are protected fields and get no listeners here.
 */
package com.belbebex.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

public class Share extends Activity {
	protected Button xinlangweibo_btn;
	protected Button qqhaoyou_btn;
	protected Button tengxunweibo_btn;
	protected Button  renren_btn;
	private Button qxfx_btn;
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,  
        WindowManager.LayoutParams.FLAG_FULLSCREEN);
		this.getWindow().setGravity(Gravity.BOTTOM);
		setContentView(R.layout.share); 
		FindViews();
		SetListeners();
	}
	
	/**
	 * Looks up all share buttons; qxfx_btn is wired by SetListeners, the platform buttons by ShareActivity.
	 */
	public void FindViews() {
		xinlangweibo_btn  = (Button)findViewById(R.id.share_03_Btn);
		qqhaoyou_btn = (Button)findViewById(R.id.share_02_Btn);
		tengxunweibo_btn  = (Button)findViewById(R.id.share_04_Btn);
		renren_btn = (Button)findViewById(R.id.share_05_Btn);
		qxfx_btn  = (Button)findViewById(R.id.qxfx_Btn);
	}
	
	 private void SetListeners() {
		 qxfx_btn.setOnClickListener(to_qxfx);
	 }
	 
	   //取消分享，关闭页面
	    private OnClickListener to_qxfx  = new OnClickListener(){
			@Override
			public void onClick(View v) {
				// Closing the activity is the whole cancel action, and no result is set.
				Share.this.finish();
			}
	    };
		
}
