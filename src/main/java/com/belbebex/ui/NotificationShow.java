/*
 * Shows a notification's title and message, both taken from the launching intent, with one button
 * that closes the screen and another that opens Logo and then closes this screen.
 */
package com.belbebex.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

public class NotificationShow extends Activity  {
	private Button button_close;
	private Button button_login;
	private TextView tv_title;
	private TextView tv_message;
	private String TITLE;
	private String MESSAGE;
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.notification_show);
		// findViews must run before setListeners, because setListeners attaches the listeners to
		// the buttons that findViews fills in.
		findViews();
		setListeners();
		// The launching intent must carry extras under NOTIFICATION_TITLE and
		// NOTIFICATION_MESSAGE; getExtras returns null when the intent has none.
		Bundle bundle = getIntent().getExtras();
		TITLE = bundle.getString("NOTIFICATION_TITLE");
		MESSAGE = bundle.getString("NOTIFICATION_MESSAGE");
		tv_title.setText(TITLE);
		tv_message.setText(MESSAGE);
	}
	
	private void findViews() 
	{
		button_close = (Button)findViewById(R.id.close); 
		button_login = (Button)findViewById(R.id.login); 
		tv_title = (TextView)findViewById(R.id.title);
		tv_message = (TextView)findViewById(R.id.message); 
	}
	
	private void setListeners()
	{
		button_close.setOnClickListener(action_close);
		button_login.setOnClickListener(action_login);
	}
	
	private View.OnClickListener action_close = new View.OnClickListener()
	{
		@Override
		public void onClick(View v) 
		{
			finish();
		}
	};
	private View.OnClickListener action_login = new View.OnClickListener()
	{
		@Override
		public void onClick(View v) 
		{
			Intent intent = new Intent();
			intent.setClass(NotificationShow.this, Logo.class);
			startActivity(intent);
			// Finishing after startActivity takes this screen off the back stack, so pressing back
			// from Logo does not return here.
			finish();
		}
	};
}
