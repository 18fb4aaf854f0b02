/*
 * Screen for composing a text message and sending it to one or more comma-separated numbers.
 * onCreate wires the number box and message box, and onStart attaches a contact cursor adapter to
 * the number box for suggestions. onResume may bring a call screen or another pending screen
 * forward, or append a number handed over through shared application state. A send checks the
 * network, the account, and airplane mode with Wi-Fi, then splits, validates, limits and converts
 * the numbers before creating VOPSendRequests and clearing the fields. A static reference to the
 * latest created screen lets other code reach it, and an id-keyed table gathers numbers for
 * getNumbersList.
 */
package com.zaldatia.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.velnevio.ui.R;
import com.zaldatia.http.VOPSendRequests;
import com.zaldatia.im.ui.VOPMainContactsList;
import com.zaldatia.manager.UserAlertDialogManager;
import com.zaldatia.manager.UserAlertsManager;
import com.zaldatia.manager.VOPContentManager;
import com.zaldatia.manager.VOPTrackerManger;
import com.zaldatia.service.ZaldatiaService;
import com.zaldatia.utils.APPLog;
import com.zaldatia.utils.VOPApplicationUtils;
import com.zaldatia.utils.VOPSystemServices;
import com.zaldatia.utils.VOPUtility;

import java.util.Enumeration;
import java.util.Hashtable;

public class VOPSendSMS extends VOPActivity implements View.OnClickListener, View.OnFocusChangeListener {

    /**
     * Set in onResume from the application's pending to-number, before dashes are stripped for
     * display.
     */
    private String toNumbers;

    /**
     * Message text captured when a send starts and passed to VOPSendRequests.
     */
    private String SMSText = null;

    private EditText messageBox;

    private ImageView addContactsButton;

    private Button sendButton;

    private AutoCompleteTextView viewNumbersBox;

    /**
     * Set in onCreate to the most recently created screen; isReady and getInstance read it.
     */
    private static VOPSendSMS vOPSendSMS;

    public Activity activity = null;

    /**
     * Numbers keyed by a caller-supplied id; getNumbersList joins them, and every successful send
     * clears them.
     */
    private Hashtable<Integer, String> hash = new Hashtable<Integer, String>();

    public static boolean isReady() {
	return vOPSendSMS != null;
    }

    public static VOPSendSMS getInstance() {
	return vOPSendSMS;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	// Assigned before any other setup, so getInstance returns this screen from here on.
	vOPSendSMS = this;
	setContentView(R.layout.new_send_sms_ui);
	activity = this;
	Bundle b = getIntent().getExtras();

	viewNumbersBox = (AutoCompleteTextView) findViewById(R.id.contacts_edit);
	messageBox = (EditText) findViewById(R.id.edit_sms_txt);
	// Extras are optional; a non-empty CONTACT value prefills the recipients and moves focus to
	// the message box.
	if (b != null) {
	    String contact = b.getString("CONTACT");
	    if (contact != null && contact.length() > 0) {
		viewNumbersBox.setText(contact);
		messageBox.requestFocus();
	    }
	}
	messageBox.setOnFocusChangeListener(this);
	addContactsButton = (ImageView) findViewById(R.id.contacts_list_view_button);
	sendButton = (Button) findViewById(R.id.sendSMS_text_button);

	sendButton.setOnClickListener(this);
	addContactsButton.setOnClickListener(this);
	VOPTrackerManger.getInstance().trackPageView("/SMS compose screen");
    }
      /**
       * Called whenever the device's configuration changes. 
       *
       * @param newConfiguration The device's updated configuration.
       */
    @Override
    public void onConfigurationChanged(Configuration newConfiguration) {
        APPLog.i("onConfigurationChanged------------","-----open");
      super.onConfigurationChanged(newConfiguration);
      final boolean mIsKeyboardOpen;
       // KEYBOARDHIDDEN_NO means a hardware keyboard is exposed; the result is only logged.
       mIsKeyboardOpen = newConfiguration.keyboardHidden ==     Configuration.KEYBOARDHIDDEN_NO; 
    
      if (mIsKeyboardOpen) {
          APPLog.i("open------------","-----open");
      }else{
          APPLog.i("closed------------","-----closed");
      }
     
  }
    @Override
    protected void onStart() {
	super.onStart();
	// onStart runs on every return to the foreground, so a fresh contact cursor and adapter are
	// built each time.
	Cursor contactCursor = VOPContentManager.getInstance().getContactCursor(null, true);
	ContactAdapter mContactAdapter = new ContactAdapter(this, contactCursor);
	viewNumbersBox.setAdapter(mContactAdapter);
    }

    @Override
    protected void onResume() {
	super.onResume();
	// With credentials to configure, only the account prompt is shown; the redirect chain is
	// skipped, but the contacts-list and info-layout steps below still run.
	if (VOPApplicationUtils.getInstance().checkCredentials(this)) {
	    UserAlertDialogManager.getInstance().chooseAccountSettingsMessage(this,
		    getString(R.string.account_configuration), getString(R.string.new_user_account, getString(R.string.app_name)));
	} else {
	    // If the service is running and a call screen exists or the service reports an active or
	    // incoming call, the call screen is brought forward instead, and the rest of resume setup
	    // is skipped.
	    if (ZaldatiaService.isReady() && (VOPSIPCallActivity.isReady() || ZaldatiaService.getInstance().isInCall() || ZaldatiaService.getInstance().isIncoming())) {
		// A null parsed number becomes an empty NUMBER extra below.
		String toNumber = VOPApplicationUtils.getInstance().parseNumber(ZaldatiaService.getInstance().getCallInfo().getRemoteContact());
		Intent sipcall = new Intent(ZaldatiaService.getInstance(), VOPSIPCallActivity.class);
		sipcall.putExtra("call_info", ZaldatiaService.getInstance().getCallInfo());

		if (ZaldatiaService.getInstance().isIncoming()) {
		    sipcall.putExtra("CALLSTATUS", "Incoming...");
		} else {
		    sipcall.putExtra("CALLSTATUS", "Connected");
		}

		sipcall.putExtra("NUMBER", toNumber != null ? toNumber : "");
		// NEW_TASK is needed because the call screen is started from the service's context, not
		// from this activity.
		sipcall.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		ZaldatiaService.getInstance().startActivity(sipcall);
		return;
	    }

	    // Checked in order: invite friends, add contact, balance transfer. The first screen that
	    // exists and is not released is brought forward and ends the resume.
	    if (VOPInviteFriendsActivity.isReady() && !(VOPInviteFriendsActivity.getInstance().isReleasedActivity())) {
		loadActivity(VOPInviteFriendsActivity.class, this);
		return;
	    }

	    if (AddContactActivity.isReady() && !(AddContactActivity.getInstance().isReleasedActivity())) {
		loadActivity(AddContactActivity.class, this);
		return;
	    }
	    
	    if (VOPBalanceTransferActivity.isReady() && !(VOPBalanceTransferActivity.getInstance().isReleasedActivity())) {
		loadActivity(VOPBalanceTransferActivity.class, this);
		return;
	    }

	    // A number handed over through the add-contact flag is appended with a comma separator;
	    // for example, box "111" and new number N give "111,N". The flag is reset so later resumes
	    // do not append it again.
	    if (VOPApplicationUtils.getInstance().isAddContact()) {
		toNumbers = VOPApplicationUtils.getInstance().getToNumber();
		String toNumberNew = VOPUtility.excludeDashesFromNumber(toNumbers);
		String numberBoxData = viewNumbersBox.getText().toString();
		viewNumbersBox.setText(numberBoxData.length() > 0 ? new StringBuilder(numberBoxData).append(",").append(toNumberNew).toString() : toNumberNew);
		VOPApplicationUtils.getInstance().setAddContact(false);
	    }
	}
	if (VOPMainContactsList.isReady()) {
	    VOPMainContactsList.getInstance().setLoginButtonVisibility(View.INVISIBLE);
	}
	((LinearLayout) findViewById(R.id.text_info_layout)).setVisibility(View.VISIBLE);
    }

    /**
     * Returns the raw box text, not the hashed numbers.
     */
    public String getToNumbers() {
	return viewNumbersBox.getText().toString();
    }

    @Override
    protected void onDestroy() {
	super.onDestroy();
	// Clears the shared recipient name and number so a later screen does not pick them up.
	VOPApplicationUtils.getInstance().setToName("");
	VOPApplicationUtils.getInstance().setToNumber("");
    }

    @Override
    protected void onStop() {
	super.onStop();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
       
    }

    public void onClick(View v) {
	if (v == addContactsButton) {
	    Intent addContactIntent = new Intent(this, AddContactActivity.class);
	    addContactIntent.putExtra("TEST", "test");
	    startActivityForResult(addContactIntent, 0);
	}
	// Checks run in order: network, temporary configuration, then airplane mode without Wi-Fi.
	// Each failure shows a message and stops the send.
	if (v == sendButton) {
	    if (!VOPApplicationUtils.getInstance().isNetworkAvailable(this)) {
		UserAlertDialogManager.getInstance().showAlertMessage(this, getString(R.string.network_problem_title),
			getString(R.string.network_problem_msg));
	    } else {
		if (VOPApplicationUtils.getInstance().isTempConfiguration()) {
		    UserAlertDialogManager.getInstance().showAlertDialog(this, getString(R.string.not_allowed),
			    getString(R.string.not_activated_user), getString(R.string.ok_button), null, 0,
			    1);
		}

		else {
		    if (VOPUtility.isAirplaneModeOn(this) && !VOPApplicationUtils.getInstance().isWifiConnected(this)) {
			showAlert(getString(R.string.flight_mode_message));
		    } else {
			// Counts 160-character segments: 161 characters give 2 and ask for confirmation, while
			// 160 give 1 and 0 give 0, so both send directly.
			int msgSize = (int) Math.ceil(messageBox.getText().length() / 160.0);
			if (msgSize > 1) {
			    
			    String msg = getString(R.string.lbl_no_sms) + " : "+ String.valueOf(msgSize);
			    new AlertDialog.Builder(this).setIcon(R.drawable.info_icon).setTitle(getString(R.string.lbl_total_sms)).setMessage(msg)
				    .setPositiveButton(getString(R.string.ok_button), new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int whichButton) {
					    // The confirmed path repeats the direct send below, except that it records
					    // no tracking event.
					    SMSText = messageBox.getText().toString();

					    String numberList = viewNumbersBox.getText().toString();
					    numberList = VOPUtility.excludeDashesFromNumber(numberList);
					    // A single trailing comma, as typing or getNumbersList leaves, is dropped
					    // before splitting.
					    if (numberList.endsWith(",")) {
						numberList = numberList.substring(0, numberList.length() - 1);
					    }
					    String[] numbers = VOPUtility.breakIntoLines(numberList, ',');
					    String invalidNumbers = VOPApplicationUtils.getInstance().invalidNumbers(numbers);
					    if (invalidNumbers.length() > 0) {
						showAlertMessage(getString(R.string.invalid_number_title),
							getString(R.string.invalid_numbers, invalidNumbers));
					    } else {
						// More than 25 recipients are refused; exactly 25 are allowed.
						if (numbers.length > 25) {
						    showAlert(getString(R.string.numbers_limit_exceeded_msg));
						} else {
						    String par_numberList = VOPUtility.convertNumbersInInternationalFormat(numbers,
							    VOPSendSMS.this);
						    // If conversion leaves nothing, the box is cleared and an
						    // empty-recipient toast is shown.
						    if (par_numberList.length() <= 0) {
							viewNumbersBox.setText("");
							showAlert(getString(R.string.empty_tofield_msg));
						    } else {
							// activity holds this screen, set in onCreate.
							new VOPSendRequests(activity, SMSText, par_numberList);
							messageBox.setText("");
							viewNumbersBox.setText("");
							hash.clear();
						    }
						}
					    }
					}
				    }).setNegativeButton(getString(R.string.cancel_button), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
					    /* User clicked Cancel */
					}
				    }).show();
			} else {
			    SMSText = messageBox.getText().toString();
			    String numberList = viewNumbersBox.getText().toString();
			    numberList = VOPUtility.excludeDashesFromNumber(numberList);
			    if (numberList.endsWith(",")) {
				numberList = numberList.substring(0, numberList.length() - 1);
			    }
			    String[] numbers = VOPUtility.breakIntoLines(numberList, ',');
			    String invalidNumbers = VOPApplicationUtils.getInstance().invalidNumbers(numbers);
			    if (invalidNumbers.length() > 0) {
				showAlertMessage(getString(R.string.invalid_number_title), getString(R.string.invalid_numbers, invalidNumbers));
			    } else {
				if (numbers.length > 25) {
				    showAlert(getString(R.string.numbers_limit_exceeded_msg));
				} else {
				    String par_numberList = VOPUtility.convertNumbersInInternationalFormat(numbers, VOPSendSMS.this);
				    if (par_numberList.length() <= 0) {
					viewNumbersBox.setText("");
					showAlert(getString(R.string.empty_tofield_msg));
				    } else {
					VOPTrackerManger.getInstance().trackEvent("SMS", "Sending", "to :" + par_numberList, 1);
					new VOPSendRequests(this, SMSText, par_numberList);
					messageBox.setText("");
					viewNumbersBox.setText("");
					hash.clear();
				    }
				}
			    }
			}
		    }
		}

	    }
	}
    }

    public void putNumbersInHash(int id, String number) {
	hash.put(id, number);
    }

    /**
     * Each number is followed by a comma, so two entries give "a,b," and an empty table gives "".
     * The order follows Hashtable enumeration, not insertion.
     */
    public String getNumbersList() {
	Enumeration<String> e = hash.elements();
	StringBuffer buffer = new StringBuffer();
	while (e.hasMoreElements()) {
	    buffer.append(new StringBuilder(e.nextElement().toString()).append(",").toString());
	}
	return buffer.toString();
    }

    public void removeNumberFromHash(int id) {

	// Absent ids are ignored.
	if (hash.containsKey(id)) {
	    hash.remove(id);
	}

    }

    @Override
    protected void onPause() {
	super.onPause();
	InputMethodManager imm = VOPSystemServices.getInputMethodManager(this);
	// Hides the soft keyboard using the window token of the number box if it has focus, otherwise
	// the message box.
	if (viewNumbersBox.hasFocus())
	    imm.hideSoftInputFromWindow(viewNumbersBox.getWindowToken(), 0);
	else
	    imm.hideSoftInputFromWindow(messageBox.getWindowToken(), 0);
    }

/**
 * Shows a toast rather than a dialog.
 */
public void showAlert(String stringMessage) {
	UserAlertsManager.getInstance().showToastWithMessage(stringMessage, false);
    }

    /**
     * Shows a dialog with a single OK button.
     */
    public void showAlertMessage(String title, String message) {
	UserAlertDialogManager.getInstance().showAlertDialog(this, title, message, getString(R.string.ok_button), null, 0,
		15);
    }

    /**
     * Replaces, rather than appends to, the recipients, then moves focus to the message box.
     */
    public void setPhoneNumber(String phoneNumber) {
	viewNumbersBox.setText(phoneNumber);
	messageBox.requestFocus();
    }
    public void onFocusChange(View v, boolean hasFocus) {
	
        Display display = getWindowManager().getDefaultDisplay();
        
	// Runs on both focus gain and loss, since hasFocus is not checked. On screens at most 480
	// high, the info layout hides for the message box, and at most 320 the box is also limited to
	// 2 lines.
	if(v == messageBox && display.getHeight() <= 480){
	if(display.getHeight() <= 320){
		messageBox.setMaxLines(2);
	    }

	    ((LinearLayout) findViewById(R.id.text_info_layout)).setVisibility(View.GONE);
	}
	// Between 321 and 480 the number box shows the info layout again; at 320 or less it stays
	// hidden until onResume shows it.
	if(v == viewNumbersBox && (display.getHeight() > 320) && (display.getHeight() <= 480)){
	    ((LinearLayout) findViewById(R.id.text_info_layout)).setVisibility(View.VISIBLE);
	}


	
    }

}
