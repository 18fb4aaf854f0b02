package com.zaldatia.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.velnevio.ui.R;
import com.zaldatia.http.VOPSendRequests;
import com.zaldatia.listeners.VOPSignupListener;
import com.zaldatia.manager.UserAlertDialogManager;
import com.zaldatia.manager.UserAlertsManager;
import com.zaldatia.manager.VOPPreferenceManager;
import com.zaldatia.manager.VOPTrackerManger;
import com.zaldatia.models.VOPUserDataInfo;
import com.zaldatia.utils.VOPApplicationUtils;
import com.zaldatia.utils.VOPSystemServices;

/**
 * class will handel the view for transfer balance screen
 */
public class VOPBalanceTransferActivity extends Activity implements AdapterView.OnItemSelectedListener,
		View.OnFocusChangeListener, VOPSignupListener {
	private static VOPBalanceTransferActivity vOPBalanceTransferActivity = null;
	private Button submitButton;
	private Button cancelButton;
	private String country;
	private String countryCode;
	private TextView cCode;
	private EditText phoneNumberText;
	private EditText amountText;
	private TextView balanceText;
	private boolean releasedActivity;

	private boolean doFinish;

	// register broadcast receiver to destroy VOPBalanceTransferActivity
	private BroadcastReceiver mDestroyReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			/**
			 * on receiving broadcast call finish for VOPBalanceTransferActivity
			 */
			finish();
		}
	};

	/**
	 * Method for get the status for VOPBalanceTransferActivity
	 * 
	 * @return true if vOPBalanceTransferActivity not null else return false
	 */
	public static boolean isReady() {
		return vOPBalanceTransferActivity != null;
	}

	/**
	 * Method for get instance for class VOPBalanceTransferActivity
	 * 
	 * @return vOPBalanceTransferActivity
	 */
	public static VOPBalanceTransferActivity getInstance() {
		return vOPBalanceTransferActivity;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		/**
		 * register receiver for action destroy
		 */
		registerReceiver(mDestroyReceiver, new IntentFilter("com.zaldatia.ui.intent.action.DESTROY"));

		setContentView(R.layout.vop_balance_transfer);
		// The static instance is set here and never cleared in the code, so isReady() stays true
		// after this activity is destroyed and getInstance() can return a finished activity.
		vOPBalanceTransferActivity = this;
		/**
		 * reference for country text view
		 */
		cCode = (TextView) findViewById(R.id.bt_country_code);

		doFinish = false;

		/**
		 * reference for phone number edit text
		 */
		phoneNumberText = (EditText) findViewById(R.id.bt_phonenum);

		/**
		 * reference for amount edit text
		 */
		amountText = (EditText) findViewById(R.id.bt_amount);

		/**
		 * reference for balance amount
		 */
		balanceText =
				(TextView) findViewById(R.id._balance);

		// getExtras() returns null when the launching intent carries no extras, and the next line
		// would then throw; callers must always pass "user_balance".
		Bundle bundle = getIntent().getExtras();
		balanceText.setText(bundle.getString("user_balance"));
		VOPTrackerManger.getInstance().trackPageView("/Transfer Balance Screen");

		/**
		 * Attach focus change listener to phone number text editor
		 */
		phoneNumberText.setOnFocusChangeListener(this);
		/**
		 * set focus on phone number text editor
		 */
		phoneNumberText.requestFocus();

		/**
		 * reference for submit button
		 */
		submitButton = (Button) findViewById(R.id.submit_button);

		/**
		 * reference for cancel button
		 */
		cancelButton = (Button) findViewById(R.id.cancel_button);
		/**
		 * reference for country spinner
		 */
		Spinner countryDropDown = (Spinner) findViewById(R.id.bt_countryDropDown);

		ArrayAdapter<CharSequence> countries =
				new ArrayAdapter<CharSequence>(this, android.R.layout.simple_spinner_item, VOPApplicationUtils
						.getInstance().getCountryList(this));
		countries.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		/**
		 * set countries adapter to country spinner
		 */
		countryDropDown.setAdapter(countries);

		/**
		 * set country selected position
		 */
		countryDropDown.setSelection(VOPApplicationUtils.getInstance().getSelectedCountryPosition());

		/**
		 * set item selected listener to countryDropDown spinner
		 */
		countryDropDown.setOnItemSelectedListener(this);

		submitButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				// Only emptiness is checked; any non-empty text, including non-numeric amounts, is
				// passed on unchanged.
				if (phoneNumberText.getText().length() == 0) {
					/**
					 * display toast message if phone number is empty
					 */
					UserAlertsManager.getInstance().showToastWithMessage(
							vOPBalanceTransferActivity.getString(R.string.phone_number_message), false);
				} else if (amountText.getText().length() == 0) {
					/**
					 * display toast message if amount is empty
					 */
					UserAlertsManager.getInstance().showToastWithMessage(
							vOPBalanceTransferActivity.getString(R.string.amount_message), false);
				} else {
					/**
					 * set contact phone number to VOPUserDataInfo
					 */
					VOPUserDataInfo.getUserDataInfo().setBalanceshareToNumber(
							countryCode + phoneNumberText.getText().toString());
					/**
					 * set amount to VOPUserDataInfo
					 */
					VOPUserDataInfo.getUserDataInfo().setBalanceshareAmount(amountText.getText().toString());
					// The request gets this activity through the static field, so the field must
					// already be set when the button is clicked; onCreate sets it before any
					// listener exists.
					new VOPSendRequests(vOPBalanceTransferActivity).shareBalance();

					// releasedActivity is set right after the request is sent, without waiting for
					// the response; onResume sets it back to false.
					releasedActivity = true;
				}
			}
		});

		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finishActivity();
			}
		});
	}

	/**
	 * Sets releasedActivity before finishing, so isReleasedActivity() reports true while the
	 * activity is closing.
	 */
	public void finishActivity() {
		releasedActivity = true;
		hideKeyboard();
		finish();
	}

	@Override
	protected void onResume() {
		super.onResume();
		releasedActivity = false;
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	/**
	 * 
	 * @return true if released Activity else false
	 */
	public boolean isReleasedActivity() {
		return releasedActivity;
	}

	
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (event.getKeyCode()) {
		// Back finishes the activity here and then still passes the key to the superclass, whose
		// default back handling also calls finish.
		case KeyEvent.KEYCODE_BACK:
			finishActivity();
			break;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		if (hasFocus) {
			/**
			 * show up the keyboard
			 */
			VOPBalanceTransferActivity.this.getWindow().setSoftInputMode(
					WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
		}

	}

	/**
	 * call back method for selected country from countries spinner
	 */
	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {

		// The spinner items are country names from getCountryList; the map lookup below relies on
		// the same names being keys in getCountriesMap, otherwise countryCode becomes null.
		country = parent.getItemAtPosition(pos).toString();
		/**
		 * get country code from the countries map based on selected country
		 */
		countryCode = VOPApplicationUtils.getInstance().getCountriesMap().get(country);
		/**
		 * display country code
		 */
		cCode.setText("(+" + countryCode + ")");

	}

	
	public void onNothingSelected(AdapterView parent) {
	}

	/**
	 * auto hiding the key board
	 */
	private void hideKeyboard() {
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		InputMethodManager inputManager = VOPSystemServices.getInputMethodManager(this);
		// Only one field is expected to hold focus, so the keyboard is hidden from the phone field
		// if it has focus and otherwise from the amount field.
		if (phoneNumberText.hasFocus()) {
			/**
			 *hiding pop up keyboard from phone number text editor
			 */
			inputManager.hideSoftInputFromWindow(phoneNumberText.getWindowToken(), 0);
		} else {
			/**
			 * hiding pop up keyboard from amount text editor
			 */
			inputManager.hideSoftInputFromWindow(amountText.getWindowToken(), 0);
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// A pause keeps the receiver registered; it is unregistered here.
		unregisterReceiver(mDestroyReceiver);
		// hideKeyboard also runs here, after finishActivity may already have called it, so it is
		// called twice on the cancel and back paths.
		hideKeyboard();
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);

		// finish is delayed until the window regains focus, which happens after the success alert
		// from signupResponseReceived is dismissed; the flag is cleared first so it fires only
		// once.
		if (hasFocus && doFinish) {
			/**
			 * call finish activity if doFinish is true and focus is changed
			 */
			doFinish = false;
			finish();
		}
	}

	@Override
	public void signupResponseReceived(String responseString, boolean status) {
		if (status) {
			String appName = getString(R.string.app_name);
			UserAlertDialogManager.getInstance().showAlertMessage(this, getString(R.string.lbl_success),
					getString(R.string.sign_up_success, appName, appName));
			VOPPreferenceManager.getInstance().setVopAskonSMSSettings(this, true);
			// Set instead of finishing at once, so the success alert stays visible;
			// onWindowFocusChanged finishes the activity later.
			doFinish = true;
		} else {
			// Re-enabled on failure so the user can retry; nothing in this class disables the
			// button.
			submitButton.setEnabled(true);
			UserAlertsManager.getInstance().showToastWithMessage(responseString, true);
		}

	}

	/**
	 * Method for resetFields
	 * 
	 * @param balance
	 *            String for balance amount
	 */
	public void resetFields(String balance) {
		/**
		 * set empty to phone number text editor
		 */
		phoneNumberText.setText("");
		/**
		 * set empty to amount text editor
		 */
		amountText.setText("");
		/**
		 * call method to set the balance
		 */
		setBalance(balance);
	}

	/**
	 * Method for set the balance value to balance text view
	 * 
	 * @param balance
	 *            String for balance amount
	 */
	private void setBalance(String balance) {
		/**
		 * set balance amount to balance text view
		 */
		balanceText.setText(balance);
		// Forces a redraw in addition to setText; resetFields calls it after clearing both input
		// fields.
		balanceText.invalidate();
	}
}
