/*
 * Shows the account preference list built from R.xml.preferences and keeps the newest screen in a
 * static field that other code reads through isReady and getInstance. The save menu item asks
 * checkCredentials whether to stay with a toast or to go to the splash, while the other two items
 * open dialogs owned by UserAlertDialogManager. The releasedActivity flag is set on creation,
 * cleared on resume, and set again by the back key or when leaving through the splash. An app-wide
 * destroy broadcast finishes the screen at any time.
 */
package com.zaldatia.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;

import com.velnevio.ui.R;
import com.zaldatia.manager.UserAlertDialogManager;
import com.zaldatia.manager.UserAlertsManager;
import com.zaldatia.utils.VOPApplicationUtils;

/**
 * The existing customer's account settings: username and password, kept as preferences. Its menu
 * saves them, or gets them by SMS or by forgot password; new settings restart the app through
 * Splash, which takes them to activation.
 */
public class VOPSMSSettings extends PreferenceActivity {

	/**
	 * These are the item ids that onOptionsItemSelected switches on, so each must differ or two
	 * items would run the same case.
	 */
	private static final int MENU_SAVE_SETTINGS = 0;
	private static final int MENU_GET_SETTINGS = 1;
	private static final int MENU_FORGOT_PASSWORD = 2;

	/**
	 * Assigned in onCreate, so after a rotation it points at the recreated screen.
	 */
	private static VOPSMSSettings instance;

	/**
	 * It is true from creation until onResume, and true again after the back key or
	 * loadSplashOnSettingsReceived.
	 */
	private boolean releasedActivity;

	/**
	 * Finishes this screen whenever the destroy action is broadcast; it is registered in onCreate
	 * and unregistered in onDestroy, so it lives as long as the activity.
	 */
	private BroadcastReceiver mDestroyReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			finish();
		}
	};

	public static boolean isReady() {
		return instance != null;
	}

	public static VOPSMSSettings getInstance() {
		return instance;
	}

	public boolean isReleasedActivity() {
		return releasedActivity;
	}

	/**
	 * Called by the save item when checkCredentials returns false, and reachable from other code
	 * through getInstance; the flag is set before finish so the screen already counts as released
	 * while it closes.
	 */
	public void loadSplashOnSettingsReceived() {
		VOPApplicationUtils.getInstance().loadSplashOnSave(this);
		releasedActivity = true;
		finish();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		registerReceiver(mDestroyReceiver, new IntentFilter(ZaldatiaApplication.INTENT_ACTION_ZALDATIA_ACTIVITY_DESTROY));
		// The username and password entered here are kept in the default shared preferences under
		// their keys.
		addPreferencesFromResource(R.xml.preferences);
		instance = this;
		// The screen starts released; onResume clears the flag once the screen is in front.
		releasedActivity = true;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(0, MENU_SAVE_SETTINGS, 0, R.string.lbl_save_settings).setIcon(R.drawable.save_settings);
		menu.add(0, MENU_GET_SETTINGS, 1, R.string.lbl_get_settings).setIcon(R.drawable.autosettings);
		menu.add(0, MENU_FORGOT_PASSWORD, 2, R.string.lbl_forget_password).setIcon(R.drawable.forgotpass);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case MENU_SAVE_SETTINGS:
			// A true result keeps the screen open with the enter_account_settings toast, and a
			// false one leaves through the splash.
			if (VOPApplicationUtils.getInstance().checkCredentials(this)) {
				UserAlertsManager.getInstance().showToastWithMessage(getString(R.string.enter_account_settings), false);
			} else {
				loadSplashOnSettingsReceived();
			}
			return true;
		case MENU_GET_SETTINGS:
			UserAlertDialogManager.getInstance().autoAccountConfiguration(this, false);
			return true;
		case MENU_FORGOT_PASSWORD:
			UserAlertDialogManager.getInstance().forgotPassword(this);
			return true;
		}
		// Ids other than the three fall through to the platform.
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onResume() {
		super.onResume();
		releasedActivity = false;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Only the back key sets the flag; the super call still performs the back action.
			releasedActivity = true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Also when destroyed without finishing (a turned screen), so no receiver stays behind.
		unregisterReceiver(mDestroyReceiver);
	}
}
