package com.zaldatia.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;

import com.velnevio.ui.R;
import com.zaldatia.http.VOPHttpActivateUserRequest;
import com.zaldatia.http.VOPHttpValidateUserRequest;
import com.zaldatia.listeners.VOPActivateUserListener;
import com.zaldatia.listeners.VOPValidateUserListener;
import com.zaldatia.manager.UserAlertDialogManager;
import com.zaldatia.manager.UserAlertsManager;
import com.zaldatia.manager.VOPPreferenceManager;
import com.zaldatia.utils.VOPApplicationUtils;
import com.zaldatia.utils.VOPCurrentLocation;
import com.zaldatia.utils.VOPSystemServices;
import com.zaldatia.utils.models.Country;

/**
 * Account activation: where a user whose status is not 0 is validated and activated. The stored
 * credentials are validated on arrival: a valid account gets user status 0 and the main screen, an
 * account not activated yet stays here for the activation call (Call me), and anything else gets
 * the new/existing customer chooser.
 */
public class VOPAccountActivation extends Activity implements VOPValidateUserListener, VOPActivateUserListener {

	/** Validation reply for an account whose credentials are right but which is not activated. */
	private static final int NOT_ACTIVATED = 202;

	/**
	 * The newest instance, so a later start can finish the earlier one.
	 */
	private static VOPAccountActivation instance;

	private BroadcastReceiver mDestroyReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			finish();
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		registerReceiver(mDestroyReceiver, new IntentFilter(ZaldatiaApplication.INTENT_ACTION_ZALDATIA_ACTIVITY_DESTROY));
		setContentView(R.layout.account_activation);
		if (instance != null) {
			instance.finish(); // the one of an earlier start, left under the screens it opened
		}
		instance = this;

		findViewById(R.id.callme).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Without a selected country, an empty country code is sent.
				Country country = VOPCurrentLocation.getInstance(VOPAccountActivation.this).getSelectedCountry();
				// the request's last argument is sent as imei
				VOPHttpActivateUserRequest request = new VOPHttpActivateUserRequest(VOPAccountActivation.this,
						VOPPreferenceManager.getInstance().getUsernameFromPreferences(),
						country != null ? country.getCountryCC() : "",
						VOPSystemServices.getTelephonyManager(VOPAccountActivation.this).getDeviceId());
				request.setVOPActivateUserListener(VOPAccountActivation.this);
				request.execute();
			}
		});
		findViewById(R.id.manual_configure).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				VOPPreferenceManager.getInstance().setVopAskonSMSSettings(VOPAccountActivation.this, true);
				startActivity(new Intent(VOPAccountActivation.this, VOPSMSSettings.class));
			}
		});

		// When checkCredentials is true, the chooser is shown straight away. Only otherwise are
		// the stored credentials sent for validation.
		if (VOPApplicationUtils.getInstance().checkCredentials(this)) {
			showAccountChooser();
		} else {
			VOPHttpValidateUserRequest request = new VOPHttpValidateUserRequest(this);
			request.setVOPValidateUserListener(this);
			request.execute();
		}
	}

	/**
	 * 200 loads the main screen. NOT_ACTIVATED does nothing and leaves this screen up for Call me.
	 * Any other code toasts user as the message and shows the chooser.
	 */
	public void responseUserValidation(int responseCode, String user) {
		if (responseCode == 200) {
			loadMain();
		} else if (responseCode != NOT_ACTIVATED) {
			UserAlertsManager.getInstance().showToastWithMessage(user, false);
			showAccountChooser();
		}
	}

	public void activateResponse(String response) {
		// The reply is split on "|": the code comes first, then the message. For example, "500|Bad
		// number" toasts "Bad number". A reply with no "|" is shown whole.
		String[] parts = response.split("[|]");
		if (parts[0].equals("200")) {
			loadMain();
		} else {
			UserAlertsManager.getInstance().showToastWithMessage(parts.length > 1 ? parts[1] : response, false);
			showAccountChooser();
		}
	}

	private void loadMain() {
		// Status 0 marks the account as validated; this screen serves status other than 0.
		VOPPreferenceManager.getInstance().setUserStatus(0);
		startActivity(new Intent(this, VOPMain.class));
		// Finished so Back from the main screen doesn't return here.
		finish();
	}

	private void showAccountChooser() {
		UserAlertDialogManager.getInstance().chooseAccountSettingsMessage(this, getString(R.string.account_configuration),
				getString(R.string.new_user_account, getString(R.string.app_name)));
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Also when destroyed without finishing (a turned screen), so no receiver stays behind.
		unregisterReceiver(mDestroyReceiver);
	}
}
