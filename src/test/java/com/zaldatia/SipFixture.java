/*
 * Prepares an activated account and a phone on Wi-Fi for the SIP tests, then drives the app
 * through AppDriver. The constructor starts StandIns, adds the account and writes its credentials
 * and switches to the default preferences. It also shadows a GSM SIM that is ready, a connected
 * Wi-Fi with an RSSI of -50, and a media player that accepts any source. All of this precedes
 * launchRegistered, which sets main, and dialer and dial read main's current tab, so they need it
 * first.
 */
package com.zaldatia;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.Chronometer;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.velnevio.ui.R;
import com.zaldatia.service.ZaldatiaService;
import com.zaldatia.ui.VOPDialer;
import com.zaldatia.ui.VOPMain;
import com.zaldatia.ui.VOPSIPCallActivity;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

import standin.AccountStore;
import standin.StandIns;

/**
 * The phone and the vendor's account for the SIP tests: an active account with its credentials
 * saved, a GSM operator, Wi-Fi allowed (use_wifi) and connected with a good signal.
 */
public class SipFixture {

	final Application app = RuntimeEnvironment.getApplication();
	final AppDriver driver = new AppDriver();
	final String user;
	/**
	 * Null until launchRegistered runs.
	 */
	VOPMain main;

	SipFixture(String user, String password) throws Exception {
		this.user = user;
		StandIns.start();
		AccountStore.add(user, password);
		// valid_user_key is stored as 0, and use_wifi and askonsmssettings_key as true. commit
		// writes them synchronously, before the app is launched.
		android.preference.PreferenceManager.getDefaultSharedPreferences(app).edit()
				.putString(app.getString(R.string.username_key), user)
				.putString(app.getString(R.string.password_key), password)
				.putInt(app.getString(R.string.valid_user_key), 0)
				.putBoolean(app.getString(R.string.use_wifi), true)
				.putBoolean(app.getString(R.string.askonsmssettings_key), true).commit();
		TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(tm).setPhoneType(TelephonyManager.PHONE_TYPE_GSM);
		shadowOf(tm).setSimOperator("26201");
		shadowOf(tm).setNetworkOperator("26201");
		shadowOf(tm).setSimState(TelephonyManager.SIM_STATE_READY);
		WifiInfo info = Shadow.newInstanceOf(WifiInfo.class);
		shadowOf(info).setRssi(-50);
		shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
		wifi(true);
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo()); // the ring plays
	}

	/** Wi-Fi connected or not, as ConnectivityManager tells it. */
	void wifi(boolean connected) {
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo.State state = connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED;
		// Both the Wi-Fi entry and the active network get the same NetworkInfo, so either way of
		// asking reports the same state.
		NetworkInfo wifi = ShadowNetworkInfo.newInstance(connected ? NetworkInfo.DetailedState.CONNECTED
				: NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, state);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
		shadowOf(cm).setActiveNetworkInfo(wifi);
	}

	/** Launches the app and waits for the main screen and the SIP registration. */
	VOPMain launchRegistered() {
		main = (VOPMain) driver.launch();
		await("registered", () -> ZaldatiaService.getInstance().isRegistered());
		return main;
	}

	VOPDialer dialer() {
		return (VOPDialer) main.getCurrentActivity();
	}

	/** Types the number on the dialer's keypad ('+' by a long press on 0) and presses Call. */
	void dial(String number) {
		VOPDialer dialer = dialer();
		int[] keys = { R.id.btn0, R.id.btn1, R.id.btn2, R.id.btn3, R.id.btn4, R.id.btn5, R.id.btn6, R.id.btn7,
				R.id.btn8, R.id.btn9 };
		for (char c : number.toCharArray()) {
			// '+' maps to the 0 key and is entered by a long press. Any other character is taken
			// as a digit, so only 0-9 and '+' may appear.
			View key = dialer.findViewById(keys[c == '+' ? 0 : c - '0']);
			if (c == '+') {
				key.performLongClick();
			} else {
				key.performClick();
			}
		}
		// There is no settle after Call, so callers wait with await or awaitCallScreen.
		dialer.findViewById(R.id.Call).performClick();
	}

	void await(String what, java.util.function.BooleanSupplier condition) {
		// driver.await polls for up to 10 seconds. On timeout the error names what was awaited and
		// the current screen, as in "not registered on …".
		if (!driver.await(condition, 10000)) {
			Activity current = driver.current();
			throw new AssertionError("not " + what + (current == null ? "" : " on " + AppDriver.describe(current)));
		}
	}

	VOPSIPCallActivity awaitCallScreen(int stateText) {
		String state = app.getString(stateText);
		// The state text is resolved once, then compared with the status_text of the live call
		// screen only after isReady, so the wait also covers the screen not existing yet.
		await("the call screen showing " + state, () -> VOPSIPCallActivity.isReady()
				&& text(VOPSIPCallActivity.getInstance(), R.id.status_text).equals(state));
		return VOPSIPCallActivity.getInstance();
	}

	static String text(Activity activity, int id) {
		return text(activity.getWindow().getDecorView(), id);
	}

	static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	/** The texts of a notification's own layout (a call's chronometer by its format), or null. */
	String notification(int id) {
		Notification notification = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
				.getNotification(id);
		if (notification == null) {
			return null;
		}
		// The notification's RemoteViews are inflated into a throwaway FrameLayout so that the
		// texts they show can be read.
		View view = notification.contentView.apply(app, new FrameLayout(app));
		View title = view.findViewById(R.id.title);
		// When the title is a Chronometer, its format string is appended after the visible texts;
		// any other title adds nothing.
		return AppDriver.visibleTexts(view) + (title instanceof Chronometer ? ((Chronometer) title).getFormat() : "");
	}

}
