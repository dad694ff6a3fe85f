package com.belbebex.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

/** 启动画面：显示logo，随后进入Main。 */
public class Logo extends Activity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.logo);
		new Handler().postDelayed(new Runnable() {
			public void run() {
				startActivity(new Intent(Logo.this, Main.class));
				finish();
			}
		}, 1500);
	}
}
