package com.zaldatia;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Instrumentation;
import android.content.Context;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;

import com.velnevio.ui.R;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowTelephonyManager;

import java.math.BigDecimal;

import standin.AccountStore;
import standin.StandIns;

/** A vendor customer for the tests: the vendor's account and the app's saved, active credentials. */
class Customer {

	/** The customer's account, saved and active, on a phone on a Dutch GSM network. */
	static AccountStore.Account signedIn(String username, String password, String balance) throws Exception {
		StandIns.start();
		AccountStore.clear(); // the vendor's store outlives the test's sandbox
		AccountStore.Account account = AccountStore.add(username, password);
		account.balance = new BigDecimal(balance);
		Application app = RuntimeEnvironment.getApplication();
		// valid_user_key 0 marks the account as active; a refused password leaves -1.
		PreferenceManager.getDefaultSharedPreferences(app).edit()
				.putString(app.getString(R.string.username_key), username)
				.putString(app.getString(R.string.password_key), password)
				.putInt(app.getString(R.string.valid_user_key), 0).commit();
		// This sets only the application's context. A screen seen through its own context needs
		// onNetwork again, as the dialer does in the contacts tests.
		onNetwork(app);
		return account;
	}

	/** The phone seen through this context (Robolectric keeps it per context) has a ready SIM on a Dutch GSM network. */
	static void onNetwork(Context context) {
		ShadowTelephonyManager phone = shadowOf((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE));
		phone.setPhoneType(TelephonyManager.PHONE_TYPE_GSM);
		phone.setSimState(TelephonyManager.SIM_STATE_READY);
		phone.setSimOperator("20408");
		phone.setNetworkOperator("20408");
	}

	/** Opens the screen's options menu (built by its own onCreateOptionsMenu) and picks an item. */
	static void menu(Activity screen, int title) {
		// The menu is built fresh, not taken from the screen. The item is found by its title text,
		// so the title must match exactly.
		RoboMenu menu = new RoboMenu(screen);
		screen.onCreateOptionsMenu(menu);
		screen.onOptionsItemSelected(menu.findMenuItem(screen.getString(title)));
	}

	/** The title and message of the last alert shown. */
	static String alert() {
		ShadowAlertDialog alert = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
		// Joined as "title: message". A missing part appears as "null".
		return alert.getTitle() + ": " + alert.getMessage();
	}

	/** The system brings this screen back (pause, then resume), as when the screen above it closes. */
	static void back(Activity screen) {
		Instrumentation system = ShadowInstrumentation.getInstrumentation();
		// Pause comes before resume, matching the order the lifecycle requires.
		system.callActivityOnPause(screen);
		system.callActivityOnResume(screen);
	}
}
