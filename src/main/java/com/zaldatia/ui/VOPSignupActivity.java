/*
 * Collects a phone number, an email address and a country, sends a VOPSignupRequest, and reacts to
 * its callback. Selecting a country in the spinner sets the country name and looks up its code.
 * The button checks that both fields are non-empty, disables itself and starts the request with
 * this screen as listener. A successful response shows a dialog, updates preferences and sets
 * doFinish, and the next time the window gains focus the screen opens Splash and closes. A failed
 * response re-enables the button and shows a toast, and the DESTROY broadcast closes the screen at
 * any time.
 */
package com.zaldatia.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager.LayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.velnevio.ui.R;
import com.zaldatia.http.VOPSignupRequest;
import com.zaldatia.listeners.VOPSignupListener;
import com.zaldatia.manager.UserAlertDialogManager;
import com.zaldatia.manager.UserAlertsManager;
import com.zaldatia.manager.VOPPreferenceManager;
import com.zaldatia.manager.VOPTrackerManger;
import com.zaldatia.service.ZaldatiaService;
import com.zaldatia.utils.VOPApplicationUtils;
import com.zaldatia.utils.VOPSystemServices;

public class VOPSignupActivity extends Activity implements AdapterView.OnItemSelectedListener,
        View.OnFocusChangeListener, VOPSignupListener {
    private EditText phoneNumberText;
    private EditText emailText;
    private TextView cCode;
    /**
     * Country name and dialling code. onItemSelected fills both, and they are sent with the
     * request.
     */
    private String country;
    private String countryCode;
    /**
     * Set only by a successful response. It is read and cleared in onWindowFocusChanged.
     */
    private boolean doFinish;
    private Button signUpButton;
    private TelephonyManager tManager;

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.vopsignup);
        // The DESTROY broadcast closes this screen from elsewhere. The receiver is unregistered in
        // onDestroy.
        registerReceiver(mDestroyReceiver, new IntentFilter(
                "com.zaldatia.ui.intent.action.DESTROY"));
        cCode = (TextView) findViewById(R.id.country_code);
        doFinish = false;
        tManager = VOPSystemServices.getTelephonyManager(this);
        emailText = (EditText) findViewById(R.id.email_address);
        phoneNumberText = (EditText) findViewById(R.id.phonenum);
        VOPTrackerManger.getInstance().trackPageView("/Sign Up Screen");
        // The listener is attached before requestFocus, so the initial focus already forces the
        // soft keyboard visible.
        phoneNumberText.setOnFocusChangeListener(this);
        phoneNumberText.requestFocus();
        signUpButton = (Button) findViewById(R.id.signup_button);
        Spinner spinner = (Spinner) findViewById(R.id.countryDropDown);
        ArrayAdapter adapter = new ArrayAdapter(this, android.R.layout.simple_spinner_item,
                VOPApplicationUtils.getInstance().getCountryList(this));
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);
        spinner.setSelection(VOPApplicationUtils.getInstance().getSelectedCountryPosition());
        spinner.setOnItemSelectedListener(this);
        signUpButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Only emptiness is checked here, and the phone number is checked before the
                // email.
                if (phoneNumberText.getText().length() == 0) {
                    UserAlertsManager.getInstance().showToastWithMessage(
                            getString(R.string.phone_number_message), false);
                } else if (emailText.getText().length() == 0) {
                    UserAlertsManager.getInstance().showToastWithMessage(
                            getString(R.string.email_message), false);
                } else {
                    // Stays disabled while the request is in flight. Only a failed response turns
                    // it back on.
                    signUpButton.setEnabled(false);
                    VOPTrackerManger.getInstance().trackEvent("Sign UP", "Signing Up",
                            "Requesting for Registration", 1);
                    VOPSignupRequest signupRequest = new VOPSignupRequest(VOPSignupActivity.this,
                            countryCode, getString(R.string.android_useragent), emailText.getText()
                                    .toString(), phoneNumberText.getText().toString(), country);
                    signupRequest.setVOPSignupListener(VOPSignupActivity.this);
                    signupRequest.execute();
                }
            }
        });

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (event.getKeyCode()) {
            case KeyEvent.KEYCODE_BACK:
                // The direction is set to REMIND_FORCALL_LATER first. The check then needs both
                // that direction and a non-empty callee number before it places the pending call
                // over GSM and exits the service.
                VOPApplicationUtils.getInstance().setCallDirection(VOPApplicationUtils.REMIND_FORCALL_LATER);
                if (VOPApplicationUtils.getInstance().getCalleeNumber().length() > 0
                        && VOPApplicationUtils.getInstance().getCallDirection() == VOPApplicationUtils.REMIND_FORCALL_LATER) {
                    throughCall();
                    VOPApplicationUtils.getInstance().exitService(this);
                }
                finish();
                break;
            default:
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Passes the stored callee number to the GSM component, then clears it so the same number is
     * not dialled again.
     */
    public void throughCall() {
        ZaldatiaService.getInstance().getZaldatiaGSM()
                .throughCall(VOPApplicationUtils.getInstance().getCalleeNumber());
        VOPApplicationUtils.getInstance().setCalleeNumber("");
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Only the phone field registers this listener, so only it forces the keyboard visible.
        if (hasFocus) {
            getWindow().setSoftInputMode(LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }

    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
        // The spinner item's text is the key into the countries map, and the code is shown as
        // "(+code)".
        country = parent.getItemAtPosition(pos).toString();
        countryCode = VOPApplicationUtils.getInstance().getCountriesMap().get(country);
        cCode.setText("(+" + countryCode + ")");
    }

    @Override
    public void onNothingSelected(AdapterView parent) {

    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate; a paused screen keeps receiving.
        unregisterReceiver(mDestroyReceiver);
        InputMethodManager imm;
        // The keyboard is hidden through whichever field holds focus, because its window token is
        // needed for that.
        getWindow().setSoftInputMode(LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        imm = VOPSystemServices.getInputMethodManager(this);
        if (phoneNumberText.hasFocus()) {
            imm.hideSoftInputFromWindow(phoneNumberText.getWindowToken(), 0);
        } else {
            imm.hideSoftInputFromWindow(emailText.getWindowToken(), 0);
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            // doFinish is cleared before Splash starts, so a later focus change cannot launch
            // Splash twice.
            if (doFinish) {
                doFinish = false;
                Intent mainIntent = new Intent(this, Splash.class);
                startActivity(mainIntent);
                finish();
            }
        }
    }

    private BroadcastReceiver mDestroyReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            finish();
        }
    };

    @Override
    public void signupResponseReceived(String message, boolean doFinish) {
        // Logs the server message before branching on the outcome.
        VOPTrackerManger.getInstance().trackEvent("Sing UP", "Response from server", message, 1);
        if (doFinish) {
            String appName = getString(R.string.app_name);
            // A message containing this exact sentence is shown as-is. Any other success uses the
            // sign_up_success text with the app name filled in twice.
            if (message.contains("You are now ready to start using your free minutes and SMS")) {
                UserAlertDialogManager.getInstance().showAlertMessage(this,
                        getString(R.string.lbl_success), message);
            } else {
                UserAlertDialogManager.getInstance().showAlertMessage(
                        this,
                        getString(R.string.lbl_success),
                        getString(R.string.sign_up_success, appName, appName));
            }

            // The SMS-settings prompt flag is set to true and the user status to -1, and both are
            // stored before the screen closes.
            VOPPreferenceManager.getInstance().setVopAskonSMSSettings(this, true);
            VOPPreferenceManager.getInstance().setUserStatus(-1);
            this.doFinish = true;
        } else {
            signUpButton.setEnabled(true);
            UserAlertsManager.getInstance().showToastWithMessage(message, true);
        }
    }
}
