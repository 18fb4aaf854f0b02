/*
 * Handles a call started from outside the app by offering account set-up before the call goes
 * through. The first dialog has three choices: Yes opens an account chooser that leads to sign-up
 * or SMS settings, Ask later routes the call, and Never remind stores a preference and then routes
 * it. isWrongAction records whether a choice was made, and onStop routes the call when the screen
 * is left without one. Routing places the call through the service's GSM helper, clears the stored
 * callee number, closes the screen and exits the service.
 */
package com.zaldatia.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import com.velnevio.ui.R;
import com.zaldatia.manager.VOPPreferenceManager;
import com.zaldatia.service.ZaldatiaService;
import com.zaldatia.utils.VOPApplicationUtils;

public class OutSideCallActivity extends Activity {

	private static OutSideCallActivity outSideCallActivity;
	private AlertDialog alertDialog;
	private AlertDialog accountChooserDialog;
	private static final String THIS_FILE = "OutSideCallActivity";
	/**
	 * Starts true in onCreate and is cleared by each of the three first-dialog buttons; while it
	 * is still true, onStop lets the call go through as if Ask later had been chosen.
	 */
	private boolean isWrongAction;

	private ZaldatiaApplication vopApplication;
	private BroadcastReceiver mDestroyReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			finish();
		}
	};

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		outSideCallActivity = this;

		isWrongAction = true;
		registerReceiver(mDestroyReceiver, new IntentFilter("com.zaldatia.ui.intent.action.DESTROY"));
	}

	public void onResume() {
		super.onResume();
		// Runs on every resume and builds a new dialog each time; the field keeps only the latest
		// one, which is the one onStop cancels.
		showGetAccountSettingsMessage(getString(R.string.account_configuration),
				getString(R.string.promt_from_outside, getString(R.string.app_name)), "");
	}

	@Override
	protected void onStop() {

		super.onStop();
		// Example: the user presses Home while the dialog is open, isWrongAction is still true, so
		// the pending call is routed before the dialogs are cancelled.
		if (isWrongAction) {
			routeCall();
		}

		if (alertDialog != null) {
			alertDialog.cancel();
		}
		if (accountChooserDialog != null) {
			accountChooserDialog.cancel();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(mDestroyReceiver);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}

	public static boolean isReady() {
		return outSideCallActivity != null;
	}

	public static OutSideCallActivity getInstance() {
		return outSideCallActivity;
	}

	public void showGetAccountSettingsMessage(String title, String message, final String reseller_id) {
		alertDialog = new AlertDialog.Builder(OutSideCallActivity.this).setTitle(title)
				.setIcon(R.drawable.info_icon).setCancelable(false).setMessage(message)
				.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Clearing the flag keeps onStop from placing the call when the account
						// screens replace this one.
						isWrongAction = false;
						// The call gives way to the account set-up; the next call from outside asks again.
						VOPApplicationUtils.getInstance().setCallDirection(VOPApplicationUtils.FROM_NONE);
						chooseAccountSettingsMessage(getString(R.string.account_configuration),
								getString(R.string.new_user_account, getString(R.string.app_name)));
					}
				}).setNeutralButton(getString(R.string.ask_later), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
						isWrongAction = false;
						routeCall();
					}
				}).setNegativeButton(getString(R.string.never_remind_me), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
						// The preference is saved before the call is routed, so it is stored even
						// though routeCall closes the screen.
						VOPPreferenceManager.getInstance().setDonotAskSettings(OutSideCallActivity.this, true);
						isWrongAction = false;
						routeCall();
					}
				}).show();
	}

	private void routeCall() {
		// The callee number is read before it is cleared, and the call is placed only if the
		// service is running; finish and exitService run either way.
		VOPApplicationUtils.getInstance().setCallDirection(VOPApplicationUtils.REMIND_FORCALL_LATER);
		if (ZaldatiaService.isReady()) {
			ZaldatiaService.getInstance().getZaldatiaGSM()
					.throughCall(VOPApplicationUtils.getInstance().getCalleeNumber());
		}
		VOPApplicationUtils.getInstance().setCalleeNumber("");

		finish();
		VOPApplicationUtils.getInstance().exitService(this);

	}

	public void chooseAccountSettingsMessage(final String title, final String message) {

		accountChooserDialog = new AlertDialog.Builder(OutSideCallActivity.this).setTitle(title)
				.setIcon(R.drawable.info_icon).setCancelable(false).setMessage(message)
				.setPositiveButton(getString(R.string.new_customer), new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						Intent mainIntent = new Intent(OutSideCallActivity.this, VOPSignupActivity.class);
						startActivity(mainIntent);
						finish();
						dialog.cancel();
					}
				}).setNeutralButton(getString(R.string.existing_customer), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
						// The existing-customer path sets the SMS settings preference before
						// opening that screen, then closes this one.
						VOPPreferenceManager.getInstance().setVopAskonSMSSettings(
								OutSideCallActivity.this, true);
						Intent mainIntent = new Intent(OutSideCallActivity.this, VOPSMSSettings.class);
						startActivity(mainIntent);
						finish();
						dialog.cancel();
					}
				}).show();
	}

}
