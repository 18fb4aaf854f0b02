package com.zaldatia.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.velnevio.ui.R;
import com.zaldatia.manager.UserAlertDialogManager;
import com.zaldatia.manager.VOPPreferenceManager;
import com.zaldatia.utils.VOPApplicationUtils;
import com.zaldatia.utils.VOPUtility;

/**
 * <p>
 * Title:VOPCallSMSDecisionDialog
 * 
 * <p>
 * Description:Dialog to let the user choose between call and sms
 * using the VOPCallSMSAdapter for the list
 * 
 */
public class VOPCallSMSDecisionDialog {

	private Activity activity;
	/**
	 * Sole constructor
	 * 
	 * @param _activity
	 *            activity object
	 * @param cName
	 *            name of the contact
	 * @param cPhoneNo
	 *            phone no of the contact
	 */
	public VOPCallSMSDecisionDialog(final Activity _activity, final String cName,
			final String cPhoneNo) {
		/**
		 * reference for activity passed as a parameter
		 */
		activity = _activity;

		/**
		 * new adapter instance
		 */
		VOPCallSMSAdapter adapter = new VOPCallSMSAdapter(_activity);
		// The item index comes from VOPCallSMSAdapter rows: 0 is call and 1 is SMS.
		new AlertDialog.Builder(_activity)
						.setTitle(cName)
						.setIcon(R.drawable.info_icon)
						.setAdapter(adapter,
								new DialogInterface.OnClickListener() {
									
									/**
									 * This method handles the option the user
									 * picked in the dialog: call or SMS
									 */
									public void onClick(DialogInterface dialog,
											int item) {
										// Whichever option is chosen, VOPContacts, if present, and
										// the calling activity are finished after the switch.
										switch (item) {
										case 0:
											if (VOPHistory.isReady()) {
												/**
												 * checks the status of VOPHistory
												 */
												VOPHistory.getInstance()
														.setReleasedActivity(
																true);
											}

											if (VOPContacts.isReady()) {
												/**
												 * check the VOPContacts status
												 */
												VOPContacts.getInstance()
														.setReleasedActivity(
																true);
											}
											// The dial tab is selected before the dialer gets the
											// number, so the call starts from the dial tab.
											if (VOPMain.isReady()) {
												VOPMain.instance()
														.getTabHost()
														.setCurrentTabByTag(
																VOPMain.instance().TAB_DIAL);
											}

											// If the dialer is not ready, nothing is dialed and
											// only the tab switch and the finishing steps happen.
											if (VOPDialer.isReady()) {
												VOPDialer
														.getDialer()
														.setContactAddress(
																VOPUtility
																		.excludeIrrelevantCharacters(cPhoneNo),
																cName);
												/**
												 * set true on vopPreferenceManager- in application
												 */
												VOPPreferenceManager
														.getInstance()
														.setInApplication(true);
												/** 
												 * launch the VOPDialer 
												 * and do a call
												 */
												VOPDialer.getDialer()
														.checkIsZaldatiaOnAndDial();
											}

											break;
										case 1:
											/**
											 * username and password check
											 */
											if (VOPApplicationUtils
													.getInstance()
													.checkCredentials(
															activity)) {

												UserAlertDialogManager
														.getInstance()
														.setSMSContact(
																cPhoneNo);
												/**
												 * launches a dialog to enter
												 * username and password
												 */
												UserAlertDialogManager
														.getInstance()
														.showEnterUsernamePasswordDialog(
																VOPDialer.getDialer(),
																-1,
																UserAlertDialogManager.getInstance().SMS_ACTION);

											} else {
												/**
												 * set the current tab SMS
												 */
												VOPMain.instance().getTabHost()
														.setCurrentTab(1);
												/**
												 * call the method of VOPSendSMS 
												 * for given number
												 * to setPhoneNumber
												 */
												VOPSendSMS.getInstance()
														.setPhoneNumber(
																cPhoneNo);
											}
											break;
										}
										/**
										 * check the status of VOPContacts
										 */
										if (VOPContacts.isReady()) {
											/**
											 * finishing the VOPContacts
											 * Activity 
											 */
											VOPContacts.getInstance().finish();
										}
										/**
										 * finishing the current Activity
										 */
										activity.finish();
									}
								}

						).show();

	}

}
