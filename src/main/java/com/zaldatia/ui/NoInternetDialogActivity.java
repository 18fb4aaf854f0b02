/*
 * Shows the no-data-network alert for the number the service is dialing, and closes when the
 * app-wide destroy action is broadcast.
 */
package com.zaldatia.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import com.zaldatia.manager.UserAlertDialogManager;
import com.zaldatia.service.ZaldatiaService;
import com.zaldatia.utils.APPLog;

public class NoInternetDialogActivity extends Activity {

	private static final String THIS_FILE = "NoInternetDialogActivity";
	private BroadcastReceiver mDestroyReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			finish();
		}
	};
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		registerReceiver(mDestroyReceiver, new IntentFilter("com.zaldatia.ui.intent.action.DESTROY"));
	}

	public void onResume() {
		super.onResume();

		// Runs on every resume, so coming back to the screen shows the alert again; a null or
		// empty number only logs. ZaldatiaService must already be running, since getInstance is
		// used without a readiness check.
		String dialedNumber = ZaldatiaService.getInstance().getDialTelNumber();

		if (dialedNumber != null && dialedNumber.length() > 0) {
			UserAlertDialogManager.getInstance().showNodataNetworkAlertDialog(this,
					dialedNumber);
		} else {
			APPLog.d(THIS_FILE, "dialedNumber is invalid");
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Matches the single register in onCreate, also when destroyed without finishing.
		unregisterReceiver(mDestroyReceiver);
	}

	@Override
	public void onBackPressed() {
		finish();
		super.onBackPressed();
	}
}
