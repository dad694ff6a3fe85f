package com.example.connect;

import android.app.Activity;

/** The sign-in screen: one button for each platform whose sign-in the app keeps. */
public class LoginOnlyActivity extends Activity {
}
