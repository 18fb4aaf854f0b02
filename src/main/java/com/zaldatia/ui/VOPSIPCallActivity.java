package com.zaldatia.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.KeyEvent;

/**
 * The SIP call screen.
 */
public class VOPSIPCallActivity extends Activity {

	private static VOPSIPCallActivity instance;

	private boolean releasedActivity;

	private BroadcastReceiver mDestroyReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			finish();
		}
	};

	public static boolean isReady() {
		return instance != null;
	}

	public static VOPSIPCallActivity getInstance() {
		return instance;
	}

	public boolean isReleasedActivity() {
		return releasedActivity;
	}

	public void finishScreen(boolean hangUp) {
	}

	public void sendDtmf(char key, int keyCode) {
	}

	public void dropCall() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		registerReceiver(mDestroyReceiver, new IntentFilter(ZaldatiaApplication.INTENT_ACTION_ZALDATIA_ACTIVITY_DESTROY));
		instance = this;
		releasedActivity = true;
	}

	@Override
	protected void onResume() {
		super.onResume();
		releasedActivity = false;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			releasedActivity = true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (isFinishing()) {
			unregisterReceiver(mDestroyReceiver);
		}
	}
}
