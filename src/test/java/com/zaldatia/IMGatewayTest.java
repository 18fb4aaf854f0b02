/*
 * Tests logging in to other IM networks through gateways, driven from the app's IM settings
 * screens. openNetwork opens the settings list and taps a network's row, and save fills in and
 * saves that network's account form. The tests then log in or out from the network's item dialog
 * and check the gateway registration, the global login flags, the roster rows and the stored
 * preference. The last test builds the settings list on its own, with no fixture.
 */
package com.zaldatia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;

import com.velnevio.ui.R;
import com.zaldatia.im.global.VOPGlobal;
import com.zaldatia.im.ui.VOPIMGatewaySettingsList;
import com.zaldatia.im.ui.VOPIMSettingsActivity;
import com.zaldatia.im.ui.VOPMainContactsList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import standin.Gateway;
import standin.ImServer;

@RunWith(AppTestRunner.class)
public class IMGatewayTest {

	/** Opens the IM settings and taps a network's row (without Skype: 0 MSN ... 3 AIM). */
	static void openNetwork(IMFixture im, int row) {
		// Menu item 4 opens the IM settings list, and the current activity is cast to ListActivity
		// to reach its rows.
		im.menu(im.list(), 4);
		ListView rows = ((android.app.ListActivity) im.driver.current()).getListView();
		// The row is clicked with a fresh view from the adapter, the same way a tap would deliver
		// it.
		rows.performItemClick(rows.getAdapter().getView(row, null, rows), row, row);
		im.driver.settle(300);
	}

	/**
	 * Fills in and saves the account form. The caller must first open a network row, so that the
	 * current activity is that form.
	 */
	static void save(IMFixture im, String user, String password, boolean autoLogin) {
		VOPIMSettingsActivity settings = (VOPIMSettingsActivity) im.driver.current();
		((EditText) settings.findViewById(R.id.im_username_edit)).setText(user);
		((EditText) settings.findViewById(R.id.im_password_edit)).setText(password);
		((CheckBox) settings.findViewById(R.id.auto_login)).setChecked(autoLogin);
		settings.findViewById(R.id.save_button).performClick();
		im.driver.settle(300);
	}

	@Test
	public void aSavedAccountLogsTheNetworkInAndOut() throws Exception {
		IMFixture im = new IMFixture("secret");
		im.friend("Bob");
		Gateway msn = ImServer.gateway("msn");
		String me = IMFixture.fresh(), ann = IMFixture.fresh(), ben = IMFixture.fresh();
		// Ann is online with an empty show and Ben is "away". The user's MSN account lists Ann,
		// which is why her row appears once the login succeeds.
		msn.account(ann + "@hotmail.com", "x", "");
		msn.account(ben + "@hotmail.com", "x", "away");
		msn.account(me + "@hotmail.com", "pw", null, ann + "@hotmail.com");
		VOPMainContactsList list = im.signedIn();

		openNetwork(im, 0);
		save(im, me + "@hotmail.com", "pw", false);
		// Saving with auto-login off does not register the user with the gateway.
		assertEquals(null, msn.registered(im.jid));
		openNetwork(im, 0);
		// For a saved account the row opens an item dialog instead of the form; item 1 logs in.
		im.pick(1); // log in
		im.await(() -> VOPGlobal.isMSNLogin && im.rows().contains(ann + " Available"));

		im.menu(list, 3); // add a contact on MSN
		// With MSN logged in, the add-contact dialog offers the MSN choice. Picking it adds Ben on
		// that network, and his row then shows his away status.
		RadioButton rbMsn = im.dialog().findViewById(R.id.rb_msn);
		assertEquals(View.VISIBLE, rbMsn.getVisibility());
		rbMsn.setChecked(true);
		((EditText) im.dialog().findViewById(R.id.username_edit)).setText(ben + "@hotmail.com");
		im.click(AlertDialog.BUTTON_POSITIVE);
		im.await(() -> im.rows().contains(ben + " Away"));

		openNetwork(im, 0);
		im.pick(1); // log out
		// Logging out drops the gateway registration and the MSN rows, leaving only Bob's row.
		im.await(() -> msn.registered(im.jid) == null && im.rows().size() == 1);
		assertFalse(VOPGlobal.isMSNLogin);
	}

	@Test
	public void theCredentialsTheServerHoldsAreStoredAndUsed() throws Exception {
		IMFixture im = new IMFixture("secret");
		Gateway yahoo = ImServer.gateway("yahoo");
		String me = IMFixture.fresh(), yan = IMFixture.fresh();
		yahoo.account(yan, "x", "");
		yahoo.account(me, "pw", null, yan);
		// The server already holds Yahoo and Skype registrations for the user, so no form is
		// filled in and everything follows from signing in.
		yahoo.registration(im.jid, me, "pw");
		ImServer.gateway("skype").registration(im.jid, "someone", "pw");

		im.signedIn();

		im.await(() -> VOPGlobal.isYahooLogin && im.rows().contains(yan + " Available"));
		// The credentials are stored as user#password#auto-login, here me + "#pw#true".
		im.await(() -> (me + "#pw#true").equals(pref(im, R.string.yahoo_key)));
		// Skype is off in this app: its account is given up
		im.await(() -> ImServer.gateway("skype").registered(im.jid) == null);
		// The Skype preference is written with an empty user and password and auto-login off,
		// which gives "##false".
		assertEquals("##false", pref(im, R.string.skype_key));
	}

	@Test
	public void aNetworkRefusingTheCredentialsIsShown() throws Exception {
		IMFixture im = new IMFixture("secret");
		im.friend("Bob");
		Gateway aim = ImServer.gateway("aim");
		String me = IMFixture.fresh();
		aim.account(me, "right", null);
		im.signedIn();

		openNetwork(im, 3);
		// Saving with auto-login on tries the login right away, and the AIM gateway refuses the
		// wrong password.
		save(im, me, "wrong", true);

		im.await(() -> "Invalid AIM username or password.".equals(im.message()));
		im.await(() -> aim.registered(im.jid) == null);
		// The refused AIM login leaves the main IM session signed in.
		assertFalse(VOPGlobal.isAIMLogin);
		assertTrue(VOPGlobal.isZaldatiaLogin);
	}

	@Test
	public void aPasswordHoldingTheSeparatorIsShownAndUsedWhole() throws Exception {
		IMFixture im = new IMFixture("secret");
		im.friend("Bob");
		Gateway yahoo = ImServer.gateway("yahoo");
		String me = IMFixture.fresh();
		// The password holds '#', the same character that separates the fields of the stored
		// preference.
		yahoo.account(me, "p#w", null);
		im.signedIn();

		openNetwork(im, 1);
		save(im, me, "p#w", false);
		openNetwork(im, 1);
		im.pick(0); // update the account
		VOPIMSettingsActivity settings = (VOPIMSettingsActivity) im.driver.current();
		// The form shows the whole password "p#w", not cut at the '#', and the auto-login box
		// stays unchecked as it was saved.
		assertEquals("p#w", ((EditText) settings.findViewById(R.id.im_password_edit)).getText().toString());
		assertFalse(((CheckBox) settings.findViewById(R.id.auto_login)).isChecked());

		im.back(settings);
		openNetwork(im, 1);
		im.pick(1); // log in
		// The login succeeds with the stored value, so the gateway received the whole password.
		im.await(() -> VOPGlobal.isYahooLogin);
	}

	@Test
	public void theSettingsRowsShowBeforeTheServiceRuns() throws Exception {
		// the system brings the IM settings back in a new process, before the app's service has started
		ListActivity settings = Robolectric.buildActivity(VOPIMGatewaySettingsList.class).setup().get();
		ListView rows = settings.getListView();
		List<String> names = new ArrayList<>();
		for (int i = 0; i < rows.getAdapter().getCount(); i++) {
			names.addAll(AppDriver.visibleTexts(rows.getAdapter().getView(i, null, rows)));
		}
		// This list includes Skype at index 3, while the row numbers openNetwork takes are counted
		// without Skype.
		assertEquals(Arrays.asList("MSN", "Yahoo", "GTalk", "Skype", "AIM", "ICQ", "Facebook", "Twitter"), names);
	}

	/**
	 * Returns null when the key was never written.
	 */
	static String pref(IMFixture im, int key) {
		return PreferenceManager.getDefaultSharedPreferences(im.app).getString(im.app.getString(key), null);
	}
}
