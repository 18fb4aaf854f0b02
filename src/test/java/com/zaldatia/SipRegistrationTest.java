/*
 * Checks when the app registers with SipServer and how it reports the result. The wifi test turns
 * the network off and on and sends the matching broadcasts, then checks both the server's and the
 * service's view of registration and the status notification. The password test starts with a
 * wrong stored password, expects a failure toast, then fixes it and re-enters the dialer tab to
 * register. The settings test unregisters through the wifi checkbox, registers over a UMTS network
 * with the 3G checkbox, and toggles the service checkbox. openSetting opens a row of the settings
 * tab and returns whatever activity is then in front.
 */
package com.zaldatia;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceActivity;
import android.telephony.TelephonyManager;
import android.view.ViewGroup;
import android.widget.ListView;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;

import com.velnevio.ui.R;
import com.zaldatia.service.ZaldatiaService;

import org.junit.Test;
import org.junit.runner.RunWith;

import standin.SipServer;

@RunWith(AppTestRunner.class)
public class SipRegistrationTest {

	@Test
	public void registersOnWifiAndUnregistersWhenItGoes() throws Exception {
		SipFixture phone = new SipFixture("4915100000001", "secret1");
		phone.launchRegistered();

		assertTrue(SipServer.isRegistered(phone.user));
		String available = phone.app.getString(R.string.voip_available1, phone.app.getString(R.string.app_name));
		// String.valueOf turns a notification that is not posted yet into "null", so the await
		// keeps polling instead of throwing.
		phone.await("status shows VoIP", () -> String.valueOf(phone.notification(ZaldatiaService.REGISTER_NOTIF_ID)).contains(available));

		// Changing wifi alone is not enough; the connectivity broadcast below is what tells the
		// app.
		phone.wifi(false);
		phone.app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		phone.await("unregistered", () -> !SipServer.isRegistered(phone.user));
		String unavailable = phone.app.getString(R.string.voip_unavailable1, phone.app.getString(R.string.app_name));
		phone.await("status without VoIP", () -> String.valueOf(phone.notification(ZaldatiaService.REGISTER_NOTIF_ID)).contains(unavailable));
		assertFalse(ZaldatiaService.getInstance().isRegistered());

		phone.wifi(true);
		// Re-enabling is signalled with the wifi network-state action, not the connectivity action
		// used above.
		phone.app.sendBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION));
		phone.await("registered again", () -> ZaldatiaService.getInstance().isRegistered() && SipServer.isRegistered(phone.user));
	}

	@Test
	public void aWrongPasswordShowsTheFailureAndTheDialerRegistersOnceItIsRight() throws Exception {
		SipFixture phone = new SipFixture("4915100000002", "secret2");
		android.content.SharedPreferences prefs = android.preference.PreferenceManager.getDefaultSharedPreferences(phone.app);
		// The wrong password is stored before launch, and launch is used instead of
		// launchRegistered because registration is expected to fail.
		prefs.edit().putString(phone.app.getString(R.string.password_key), "wrong").commit();
		phone.main = (com.zaldatia.ui.VOPMain) phone.driver.launch();

		String failed = phone.app.getString(R.string.sip_reg_failed);
		phone.await("the failure shown", () -> failed.equals(AppDriver.toast()));
		String unavailable = phone.app.getString(R.string.voip_unavailable1, phone.app.getString(R.string.app_name));
		assertTrue(phone.notification(ZaldatiaService.REGISTER_NOTIF_ID), phone.notification(ZaldatiaService.REGISTER_NOTIF_ID).contains(unavailable));
		assertFalse(ZaldatiaService.getInstance().isRegistered());

		// Switching to tab 1 and back to tab 0 brings the dialer back to the front, and that makes
		// it try to register again with the corrected password.
		prefs.edit().putString(phone.app.getString(R.string.password_key), "secret2").commit();
		phone.main.getTabHost().setCurrentTab(1);
		phone.main.getTabHost().setCurrentTab(0);
		phone.await("registered from the dialer", () -> ZaldatiaService.getInstance().isRegistered());
		assertTrue(SipServer.isRegistered(phone.user));
	}

	@Test
	public void theVoipAndCallSettingsTurnRegistrationOffAndOn() throws Exception {
		SipFixture phone = new SipFixture("4915100000003", "secret3");
		phone.launchRegistered();
		// Tab 3 is the settings tab; openSetting reads its rows from the current tab activity.
		phone.main.getTabHost().setCurrentTab(3);

		PreferenceActivity wlan = (PreferenceActivity) openSetting(phone, 3);
		((CheckBoxPreference) wlan.findPreference(phone.app.getString(R.string.use_wifi))).setChecked(false);
		phone.await("unregistered", () -> !SipServer.isRegistered(phone.user));

		// The network type is set to UMTS before enabling 3G, so the app sees a mobile data
		// network to register over.
		shadowOf((TelephonyManager) phone.app.getSystemService(Context.TELEPHONY_SERVICE)).setNetworkType(TelephonyManager.NETWORK_TYPE_UMTS);
		((CheckBoxPreference) wlan.findPreference(phone.app.getString(R.string.use_3g))).setChecked(true);
		phone.await("registered over 3G", () -> ZaldatiaService.getInstance().isRegistered());
		// Registering over 3G must not switch wifi back on.
		assertFalse(((WifiManager) phone.app.getSystemService(Context.WIFI_SERVICE)).isWifiEnabled());

		PreferenceActivity call = (PreferenceActivity) openSetting(phone, 0);
		CheckBoxPreference service = (CheckBoxPreference) call.findPreference(phone.app.getString(R.string.vopiumservice_key));
		service.setChecked(false);
		phone.await("unregistered", () -> !SipServer.isRegistered(phone.user));
		service.setChecked(true);
		phone.await("registered", () -> ZaldatiaService.getInstance().isRegistered() && SipServer.isRegistered(phone.user));
	}

	private static Activity openSetting(SipFixture phone, int row) {
		// The first child of the content view is the list of setting rows.
		ListView rows = (ListView) ((ViewGroup) phone.main.getCurrentActivity().findViewById(android.R.id.content)).getChildAt(0);
		// No row view is passed; position and id are both the row index.
		rows.performItemClick(null, row, row);
		// Waits 500 ms for the chosen setting screen to start before reading the current activity.
		phone.driver.settle(500);
		return phone.driver.current();
	}
}
