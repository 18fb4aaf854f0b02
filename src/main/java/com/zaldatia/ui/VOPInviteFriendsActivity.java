package com.zaldatia.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.KeyEvent;

/**
 * Invite friends: the numbers to invite and the invitation sent through the vendor.
 */
public class VOPInviteFriendsActivity extends Activity {

	private static VOPInviteFriendsActivity instance;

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

	public static VOPInviteFriendsActivity getInstance() {
		return instance;
	}

	public boolean isReleasedActivity() {
		return releasedActivity;
	}

	public String getToNumbers() {
		return "";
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
