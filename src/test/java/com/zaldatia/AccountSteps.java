package com.zaldatia;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.view.Menu;
import android.widget.EditText;
import android.widget.ListView;

import com.velnevio.ui.R;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSmsManager;

import java.io.ByteArrayOutputStream;

/** What the account tests do as the user, the phone and the network: enter, click, read. */
class AccountSteps {

	static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/** A phone with a ready SIM on the operator (MCC + MNC) and the device id. */
	static void phone(String operator, String deviceId) {
		TelephonyManager telephony = (TelephonyManager) app().getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(telephony).setNetworkOperator(operator);
		shadowOf(telephony).setSimOperator(operator);
		shadowOf(telephony).setSimState(TelephonyManager.SIM_STATE_READY);
		shadowOf(telephony).setDeviceId(deviceId);
	}

	/** A value the app keeps under the preference key of keyRes. */
	static String pref(int keyRes) {
		// String.valueOf gives "null" for a key never stored. getAll returns the value whatever
		// type it was stored as.
		return String.valueOf(PreferenceManager.getDefaultSharedPreferences(app()).getAll().get(app().getString(keyRes)));
	}

	/** Credentials the phone kept from an earlier session. */
	static void savedCredentials(String username, String password) {
		// commit writes at once, so the app reads these values when it is launched.
		PreferenceManager.getDefaultSharedPreferences(app()).edit()
				.putString(app().getString(R.string.username_key), username)
				.putString(app().getString(R.string.password_key), password).commit();
	}

	static AlertDialog dialog() {
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	static void click(Dialog dialog, int viewId) {
		dialog.findViewById(viewId).performClick();
		// Runs the main looper, so whatever the click posted (dialogs, handlers) has happened on
		// return.
		idle();
	}

	/** Presses a button (AlertDialog.BUTTON_*) of the latest dialog. */
	static void press(int button) {
		dialog().getButton(button).performClick();
		idle();
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void type(Activity activity, int viewId, String text) {
		((EditText) activity.findViewById(viewId)).setText(text);
	}

	/** The text of the app's latest toast (its own layout). */
	static String text(int stringRes) {
		return app().getString(stringRes);
	}

	/** Opens the screen's options menu and picks the item titled titleRes. */
	static void menu(Activity activity, int titleRes) {
		Menu menu = new RoboMenu(activity);
		activity.onCreateOptionsMenu(menu);
		for (int i = 0; i < menu.size(); i++) {
			// Items are matched by their shown title, so their ids and order may change freely.
			if (menu.getItem(i).getTitle().toString().equals(activity.getString(titleRes))) {
				activity.onOptionsItemSelected(menu.getItem(i));
				idle();
				return;
			}
		}
		fail("no menu item " + activity.getString(titleRes));
	}

	/** Taps the preference of keyRes, types value into its dialog and presses OK. */
	static void enter(PreferenceActivity activity, int keyRes, String value) {
		ListView list = activity.getListView();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Compared by identity with the Preference object. The click opens that preference's
			// dialog.
			if (list.getAdapter().getItem(i) == activity.findPreference(activity.getString(keyRes))) {
				list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
			}
		}
		idle();
		((EditText) dialog().findViewById(android.R.id.edit)).setText(value);
		press(AlertDialog.BUTTON_POSITIVE);
	}

	static ShadowSmsManager.TextSmsParams lastSentSms() {
		return shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
	}

	/** An SMS arrives: SMS_RECEIVED with the GSM deliver PDU of body (7-bit alphabet) from sender. */
	static void receiveSms(String sender, String body) {
		ByteArrayOutputStream pdu = new ByteArrayOutputStream();
		pdu.write(0); // no service centre
		pdu.write(0x04); // SMS-DELIVER
		// The address length counts digits, not bytes.
		pdu.write(sender.length());
		// Type of address 0x81: unknown number type, telephone numbering plan.
		pdu.write(0x81);
		// An odd digit count is padded with F, and each pair is written swapped: "3161" gives
		// bytes 0x13, 0x16.
		String digits = sender.length() % 2 == 0 ? sender : sender + "F";
		for (int i = 0; i < digits.length(); i += 2) {
			pdu.write(Integer.parseInt("" + digits.charAt(i + 1) + digits.charAt(i), 16));
		}
		pdu.write(0); // protocol
		pdu.write(0); // 7-bit default alphabet
		// Seven-octet timestamp in swapped semi-octets.
		pdu.write(new byte[] { 0x52, 0x10, 0x21, 0x21, 0x43, 0x65, 0x00 }, 0, 7);
		// For the 7-bit alphabet the length counts characters (septets), not bytes.
		pdu.write(body.length());
		// Rounded up to whole bytes: 10 characters are 70 bits, which is 9 bytes.
		byte[] packed = new byte[(body.length() * 7 + 7) / 8];
		for (int bit = 0; bit < body.length() * 7; bit++) {
			// Bit i of the stream is bit i%7 of character i/7, packed least significant bit first.
			// A char code is used as its GSM 7-bit code, which matches for letters, digits and
			// space.
			if ((body.charAt(bit / 7) >> (bit % 7) & 1) != 0) {
				packed[bit / 8] |= 1 << (bit % 8);
			}
		}
		pdu.write(packed, 0, packed.length);
		// The system's form: "pdus" holds an array of byte[], sent as an ordered broadcast.
		Intent sms = new Intent("android.provider.Telephony.SMS_RECEIVED").putExtra("pdus", new Object[] { pdu.toByteArray() });
		app().sendOrderedBroadcast(sms, null);
	}
}
