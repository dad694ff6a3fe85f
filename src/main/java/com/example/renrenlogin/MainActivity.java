package com.example.renrenlogin;

import android.app.Activity;
import android.os.Bundle;
import android.view.Menu;

import com.belbebex.ui.R;

public class MainActivity extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Shows activity_allmain; nothing else is set up here.
		setContentView(R.layout.activity_allmain);		

	}


	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.activity_main, menu);
		// Returning true lets the options menu be displayed.
		return true;
	}

}
