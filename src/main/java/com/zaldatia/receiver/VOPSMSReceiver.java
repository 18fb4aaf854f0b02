/*
 * Handles incoming SMS broadcasts, picks out account-settings messages and applies them. onReceive
 * parses the PDUs through getMessagesFromIntent. A message counts as a settings SMS when its body
 * starts with the media code, has at least three space-separated words and comes from the selected
 * country's short code. For such a message, the second and third words are stored as username and
 * password, and the SMS is then either deleted after a delay, kept from later receivers, or has
 * its result data cleared, depending on the OS version value. Progress dialogs are dismissed, the
 * splash reloads on whichever settings screen is ready, and a toast confirms.
 */
package com.zaldatia.receiver;

import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.gsm.SmsMessage;

import com.velnevio.ui.R;
import com.zaldatia.manager.UserAlertDialogManager;
import com.zaldatia.manager.UserAlertsManager;
import com.zaldatia.manager.VOPPreferenceManager;
import com.zaldatia.manager.VOPTrackerManger;
import com.zaldatia.ui.VOPDialer;
import com.zaldatia.ui.VOPSMSSettings;
import com.zaldatia.ui.VOPSettingsList;
import com.zaldatia.utils.APPLog;
import com.zaldatia.utils.VOPApplicationUtils;
import com.zaldatia.utils.VOPCurrentLocation;
import com.zaldatia.utils.VOPUtility;
import com.zaldatia.utils.models.Country;

public class VOPSMSReceiver extends BroadcastReceiver {

	/**
	 * Message currently being handled in the loop; the delayed runnable reads this field when it
	 * runs, so it sees whichever message was assigned last.
	 */
	SmsMessage msg;

	/**
	 * Set to true once a settings SMS has been applied; this class never resets it.
	 */
	public static boolean isSMSReceived = false;

	int i;

	Context context;
	/** Holds the current received text message. */
	private String receivedSMS = null;

	@Override
	public void onReceive(Context context, Intent intent) {
		// Stored so the delayed runnable can reach it through VOPSMSReceiver.this.
		this.context = context;
		if (intent.getAction()
				.equals("android.provider.Telephony.SMS_RECEIVED")) {
			SmsMessage[] smsMsg = getMessagesFromIntent(intent);

			for (i = 0; i < smsMsg.length; i++) {
				// A PDU that could not be parsed leaves a null entry, which becomes an empty body
				// and so fails the startsWith check.
				receivedSMS = smsMsg[i] == null ? ""
						: smsMsg[i].getDisplayMessageBody();
				msg = smsMsg[i];
				String mediaCode = context.getString(R.string.vop_media_code);
				Country country = VOPCurrentLocation.getInstance(context).getSelectedCountry();
				// "<code> <username> <password>": an SMS without both values is not a settings SMS;
				// only the short code the settings request went to (getSMSSettings) may send it
				if (receivedSMS != null && receivedSMS.startsWith(mediaCode)
						&& VOPUtility.breakIntoLines(receivedSMS, ' ').length > 2
						&& country != null && country.getCountrySC().equals(msg.getOriginatingAddress())) {
					int osVersion = (VOPApplicationUtils.getInstance()
							.getOSVersion());
					VOPTrackerManger.getInstance().trackEvent(
							context.getString(R.string.track_sms),
							context.getString(R.string.track_sms_received),
							context.getString(R.string.track_account_sms_received),
							1);

					// At 3 or below the SMS is deleted from the provider 1.5 s later instead of
					// being held back from other receivers.
					if (osVersion <= 3) {
						// Created on the thread running onReceive, so the runnable runs there; the
						// extra Thread only posts to it.
						final Handler uiThreadCallback = new Handler();

						final Runnable runInUIThread = new Runnable() {

							@Override
							public void run() {

								setMessageRead(VOPSMSReceiver.this.context,
										msg.getTimestampMillis(),
										msg.getOriginatingAddress(),
										receivedSMS);
							}
						};

						new Thread() {

							@Override
							public void run() {

								uiThreadCallback.postDelayed(runInUIThread,
										1500);
							}
						}.start();
					} else if (osVersion == 4) {
						abortBroadcast();
					} else {
						setResultData(null);
					}
					// For "<code> alice secret" this yields ["<code>", "alice", "secret"], so
					// index 1 is the username and 2 the password; the length check above
					// guarantees both exist.
					String[] dataArray = VOPUtility.breakIntoLines(receivedSMS,
							' ');
					String uName = dataArray[1];
					String uPassword = dataArray[2];
					updateUsernamePassword(context, uName, uPassword);

					if (VOPDialer.isReady()) {
						VOPDialer.getDialer().dismissPrgDialog();
					}
					UserAlertDialogManager.getInstance().dismissPrgDialog();
					if (VOPSMSSettings.isReady())
						VOPSMSSettings.getInstance()
								.loadSplashOnSettingsReceived();
					else if (VOPSettingsList.isReady())
						VOPApplicationUtils.getInstance().loadSplashOnSave(
								VOPSettingsList.getInstance());
					// The toast text is a tab followed by the saved-settings string.
					showAccountSettingsSavedMessage(context, ""
							+ "\t"
							+ context
									.getString(R.string.account_settings_saved));
					isSMSReceived = true;
				}
			}
		}
	}

	/**
	 * This method is used for receiving the messages.
	 */
	private SmsMessage[] getMessagesFromIntent(Intent intent) {
		SmsMessage[] receivedSMS = null;
		Bundle extras = intent.getExtras();
		// If extras or "pdus" is missing the catch returns null; if a later PDU fails, the partly
		// filled array is returned.
		try {
			Object[] pdus = (Object[]) extras.get("pdus");
			receivedSMS = new SmsMessage[pdus.length];
			// get message from every component of sms.
			for (int n = 0; n < pdus.length; n++) {
				byte[] byteData = (byte[]) pdus[n];
				receivedSMS[n] = SmsMessage.createFromPdu(byteData);
			}
			return receivedSMS;
		} catch (Exception e) {
			APPLog.i("GetMessages", "fail");
			return receivedSMS;
		}
	}

	public void setMessageRead(Context context, long timestamp,
			String address, String smsContent) {
		final String SMS_READ_COLUMN = "read";
		final String UNREAD_CONDITION = SMS_READ_COLUMN + "=0";
		String SMSTime = UNREAD_CONDITION + " and date=" + timestamp;
		Uri objUri = Uri.parse("content://sms");
		Uri uri = Uri.parse("content://sms/inbox");
		Uri uri_sms = Uri.parse("content://sms");
		ContentValues values = new ContentValues();
		values.put(SMS_READ_COLUMN, 1);
		// Removes every SMS row matching sender, timestamp and body, then logs how many rows went.
		int deletedRows = context.getContentResolver().delete(uri_sms,
				"address=? and date=? and body=?",
				new String[] { address, timestamp + "", smsContent });
		APPLog.i("<----addresss --------->" + deletedRows, "" + address);
	}

	public void updateUsernamePassword(Context context,
			String updatedUserName, String updatedPassword) {
		VOPPreferenceManager.getInstance().saveUserInfo(updatedUserName,
				updatedPassword);
	}

	public void showAccountSettingsSavedMessage(final Context context,
			final String viewMessage) {

		UserAlertsManager.getInstance().showToastWithMessage(viewMessage, false);
	}
}
