package com.zaldatia.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;

import com.velnevio.ui.R;
import com.zaldatia.calling.ZaldatiaCallUtil;
import com.zaldatia.manager.VOPPreferenceManager;

/**
 * The alert shown when a call meant for the service is dialled while roaming (extra DialedNumber):
 * the user says whether the service routes calls while roaming abroad, then the call goes on,
 * by the Call row or by Back. It is asked once while roaming: ZaldatiaCallUtil clears the flag at
 * home, the service when it ends.
 */
public class VOPRoamingAlert extends PreferenceActivity {

	/**
	 * Static: true from create until destroy, so other classes can tell the alert is up.
	 */
	private static boolean showing;

	private String dialedNumber;

	private BroadcastReceiver mDestroyReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			finish();
		}
	};

	public static boolean isShowing() {
		return showing;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.askonroaming);
		registerReceiver(mDestroyReceiver, new IntentFilter(ZaldatiaApplication.INTENT_ACTION_ZALDATIA_ACTIVITY_DESTROY));
		showing = true;
		setTitle(R.string.vop_detect_roaming);
		dialedNumber = getIntent().getStringExtra("DialedNumber");
		// Set on arrival, before any answer, so the re-route in routeCall doesn't bring this alert
		// back.
		VOPPreferenceManager.getInstance().setAskOnRoaming(this, true);

		String appName = getString(R.string.app_name);
		CheckBoxPreference roamingPref = (CheckBoxPreference) findPreference(getString(R.string.whenroamingabord_key));
		// Both summaries name the app, whichever state the checkbox is in.
		roamingPref.setSummaryOn(getString(R.string.preferences_roaming_on, appName));
		roamingPref.setSummaryOff(getString(R.string.preferences_roaming_off, appName));

		Preference callPref = new Preference(this);
		callPref.setTitle(R.string.lbl_call);
		callPref.setSummary(dialedNumber);
		callPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			public boolean onPreferenceClick(Preference preference) {
				routeCall();
				return true;
			}
		});
		getPreferenceScreen().addPreference(callPref);
	}

	@Override
	public void onBackPressed() {
		// Back doesn't call super. It routes the call instead, and that also finishes the screen.
		routeCall();
	}

	/**
	 * Routes the dialled number again, now with the user's answer and without this alert.
	 */
	private void routeCall() {
		finish();
		new ZaldatiaCallUtil(this).checkAndRoutCall(null, dialedNumber);
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Also when destroyed without finishing (a turned screen), so no receiver stays behind.
		unregisterReceiver(mDestroyReceiver);
		// Cleared only on destroy, so isShowing stays true until the screen is gone.
		showing = false;
	}
}
