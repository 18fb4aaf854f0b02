package com.zaldatia.ui;

import android.app.Activity;
import android.content.Intent;

/**
 * Base of the main tab screens (dialer, SMS, settings): brings back secondary screens and keeps
 * the balance that the dialer last received.
 */
public class VOPActivity extends Activity {

	private static String userBalance = "";

	public void loadActivity(Class<?> cls, Activity activity) {
		Intent intent = new Intent();
		intent.setClass(activity, cls);
		startActivity(intent);
	}

	public void setUserBalance(String balance) {
		userBalance = balance;
	}
}
