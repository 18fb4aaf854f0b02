package com.zaldatia;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.velnevio.ui.R;
import com.zaldatia.im.global.VOPGlobal;
import com.zaldatia.im.ui.VOPMainContactsList;
import com.zaldatia.ui.VOPMain;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import standin.AccountStore;
import standin.ImServer;
import standin.StandIns;
import standin.XmppDomain;

/** The app with an account of its own on the IM stand-in, as the IM tests use it. */
class IMFixture {

	/**
	 * Appended to a user id, this makes a JID on the IM server.
	 */
	static final String DOMAIN = "@" + ImServer.DOMAIN;
	final Application app = RuntimeEnvironment.getApplication();
	final AppDriver driver = new AppDriver();
	final XmppDomain im;
	final String user = fresh();
	final String jid = user + DOMAIN;
	VOPMain main;

	/** An account "secret" in the vendor's store; the app holds the given password. */
	IMFixture(String password) throws Exception {
		StandIns.start();
		im = ImServer.im();
		AccountStore.add(user, "secret");
		// The store always holds "secret", so any other password here makes sign-in fail, which
		// IMLoginTest relies on.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putString(app.getString(R.string.username_key), user)
				.putString(app.getString(R.string.password_key), password)
				.putInt(app.getString(R.string.valid_user_key), 0).commit();
		// the phone is on Wi-Fi and plays the chat sound
		ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
		// Both the Wi-Fi entry and the active network are set, since the app may ask either.
		NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
		shadowOf(cm).setActiveNetworkInfo(wifi);
		// Every media source gets an empty MediaInfo, so preparing the chat sound does not fail on
		// an unknown source.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
	}

	/** A unique id: every test has users of its own on the stand-ins, which live for the whole JVM. */
	static String fresh() {
		// Modulo 10^8 keeps at most eight digits after the prefix: nanoTime 123456789012 gives
		// "004556789012", and a remainder of 42 gives "004542". Leading zeros are dropped.
		return "0045" + (System.nanoTime() % 100000000L);
	}

	/** Another user of the IM server, already in the user's roster. */
	String friend(String name) {
		String friend = fresh() + DOMAIN;
		// The user shows as "Me" to the friend, and the friend shows under the given name.
		im.friends(jid, "Me", friend, name);
		return friend;
	}

	/** The phone boots (the app's service starts) and the user launches the app. */
	VOPMain launch() {
		// The boot broadcast starts the service; the settle lets it come up before the launch.
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		driver.settle(300);
		return main = (VOPMain) driver.launch();
	}

	/** Launches the app and opens the IM tab. */
	VOPMainContactsList openIm() {
		launch().getTabHost().setCurrentTab(2);
		return list();
	}

	VOPMainContactsList list() {
		return VOPMainContactsList.getInstance();
	}

	void await(BooleanSupplier condition) {
		// Up to 20 s of polling allows for server round trips; a timeout fails the test.
		assertTrue(driver.await(condition, 20000));
	}

	/** The main list as shown: each row's texts. */
	List<String> rows() {
		List<String> rows = new ArrayList<>();
		ListView listView = list().getListView();
		ListAdapter adapter = listView.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			// Only visible texts, joined by spaces, so a row reads as a user sees it, e.g. "Bob
			// Available".
			rows.add(String.join(" ", AppDriver.visibleTexts(adapter.getView(i, null, listView))));
		}
		return rows;
	}

	/** Taps the row of the main list that starts with that name. */
	void tap(String name) {
		ListView listView = list().getListView();
		int i = 0;
		// Matches by prefix, so the first match wins. If no row matches, rows().get throws.
		while (!rows().get(i).startsWith(name)) {
			i++;
		}
		// The position and the id are both i.
		listView.performItemClick(listView.getAdapter().getView(i, null, listView), i, i);
		driver.settle(300);
	}

	/** Picks a row of the list dialog on screen. */
	void pick(int item) {
		shadowOf(dialog()).clickOnItem(item);
		driver.settle(300);
	}

	/** Signs in from the IM tab and waits for the roster. */
	VOPMainContactsList signedIn() {
		openIm();
		// The row count is checked as well as the flag, so a signed-in account must have at least
		// one contact or this times out.
		await(() -> VOPGlobal.isZaldatiaLogin && list().getListView().getAdapter().getCount() > 0);
		return list();
	}

	void menu(Activity activity, int id) {
		// Calls the activity's handler with an item of that id, without building the menu.
		activity.onOptionsItemSelected(new RoboMenuItem(id));
		driver.settle(300);
	}

	AlertDialog dialog() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		// Null once the latest dialog has closed or is not an alert, so message() is null between
		// dialogs and await keeps polling.
		return dialog instanceof AlertDialog && dialog.isShowing() ? (AlertDialog) dialog : null;
	}

	String message() {
		return dialog() == null ? null : String.valueOf(shadowOf(dialog()).getMessage());
	}

	void click(int button) {
		// Throws NullPointerException when no alert dialog is showing.
		dialog().getButton(button).performClick();
		driver.settle(300);
	}

	void back(Activity activity) {
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		driver.settle(300);
	}
}
