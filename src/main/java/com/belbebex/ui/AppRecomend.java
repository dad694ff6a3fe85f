/*
 * Full-screen, title-less screen that lists recommended apps through an AppRecomAdapter and closes
 * when its back button is tapped.
 */
package com.belbebex.ui;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ListView;

public class AppRecomend extends Activity{
	
	 private Button button_back;
	@Override 
	public void onCreate(Bundle savedInstanceState) { 
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, or Android rejects the request.
		requestWindowFeature(Window.FEATURE_NO_TITLE);// 去除标题栏
		setContentView(R.layout.app_recommend);
		
		ListView listview = (ListView) findViewById(R.id.recommendlist);
		// Building this adapter runs its network fetch on the current thread, so onCreate waits
		// for the server response before the list appears.
		AppRecomAdapter appAdapter = new AppRecomAdapter(this);
		listview.setAdapter(appAdapter);
		
		Log.i("moreapp", "moreappppppppppppaaaaaaaaaaaaaa");
		
		FindViews();
		SetListeners();
	}
	 public void FindViews() {
			button_back = (Button) findViewById(R.id.moreapp_bt_left);
		}

		private void SetListeners() {
			button_back.setOnClickListener(to_SetPage);
		  }

		private View.OnClickListener to_SetPage = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				AppRecomend.this.finish();
			}
		};
}
