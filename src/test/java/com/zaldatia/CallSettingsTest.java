/*
 * Drives the call settings screen through the main screen's tabs and checks that its preferences
 * change how a dialed number is routed. open switches to tab 3, clicks settings row 0, lets each
 * step settle and returns the screen that phone.screen reports. pref looks up a preference by the
 * resolved text of a string resource key. The tests then flip rows by title with RoamingTest.click
 * and check the stored booleans, the outgoing-number rewrite and the calls placed.
 */
package com.zaldatia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.preference.DialogPreference;
import android.preference.Preference;
import android.view.ViewGroup;
import android.widget.ListView;

import com.velnevio.ui.R;
import com.zaldatia.service.ZaldatiaService;
import com.zaldatia.ui.VOPCallSettings;
import com.zaldatia.ui.VOPDialer;
import com.zaldatia.ui.VOPMain;
import com.zaldatia.ui.VopAskOnDial;

import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.Arrays;

/** The call settings (settings row 0): service, ask on dial, roaming, country and region. */
@RunWith(AppTestRunner.class)
public class CallSettingsTest {

	/**
	 * Tab index 3 and row 0 must match the main screen's tab order and the settings list; if
	 * either changes, open lands on another screen and the returned lookup no longer finds
	 * VOPCallSettings.
	 */
	static VOPCallSettings open(Phone phone) {
		VOPMain.instance().getTabHost().setCurrentTab(3);
		phone.driver.settle(300);
		// The row list is taken as the first child of the content view, so this relies on the
		// settings tab's activity having a ListView as its root.
		ListView rows = (ListView) ((ViewGroup) VOPMain.instance().getCurrentActivity()
				.findViewById(android.R.id.content)).getChildAt(0);
		rows.performItemClick(null, 0, 0);
		phone.driver.settle(300);
		return phone.screen(VOPCallSettings.class);
	}

	static Preference pref(VOPCallSettings settings, int key) {
		return settings.findPreference(settings.getString(key));
	}

	@Test
	public void theServiceAndAskOnDialDecideTheCall() {
		Phone phone = new Phone("20408", "20408");
		phone.launch();
		VOPCallSettings settings = open(phone);
		assertEquals("Netherlands", pref(settings, R.string.countrylist).getSummary());
		assertFalse(pref(settings, R.string.region_key_name).isEnabled());

		// A click toggles the checkbox row, so this first click turns the service row off; with it
		// off, outgoing hands the typed number back unchanged.
		RoamingTest.click(settings, "Use Zaldatia"); // the service off
		assertFalse(phone.pref(R.string.vopiumservice_key));
		assertEquals("0612345678", phone.outgoing("0612345678"));

		// The second click turns the service back on. Roaming-only and ask-on-dial are then both
		// cleared, so the dial is taken over: outgoing yields null, no ask-on-dial screen is
		// ready, and the single call goes to the Dutch access number.
		RoamingTest.click(settings, "Use Zaldatia");
		RoamingTest.click(settings, "When roaming abroad");
		assertFalse(phone.pref(R.string.whenroamingabord_key));
		RoamingTest.click(settings, "Ask on dial");
		assertFalse(phone.pref(R.string.askondial_key));
		assertNull(phone.outgoing("0612345678"));
		assertFalse(VopAskOnDial.isReady());
		assertEquals(Arrays.asList(Phone.NL_AN), phone.awaitCalls(1));
	}

	@Test
	public void theServiceTurnedOnInSettingsBroughtBackWithoutItStartsIt() {
		Phone phone = new Phone("20408", "20408");
		// The preference is written before restore, so the recreated screen reads the service as
		// off; the click must then start the service even though the app never went through its
		// main screen.
		phone.prefs().putBoolean(phone.app.getString(R.string.vopiumservice_key), false).commit();
		VOPCallSettings settings = (VOPCallSettings) phone.driver.restore(VOPCallSettings.class);

		RoamingTest.click(settings, "Use Zaldatia");
		assertTrue(phone.pref(R.string.vopiumservice_key));
		assertTrue(phone.driver.await(() -> ZaldatiaService.isReady(), 10000));
	}

	@Test
	public void theRegionChosenGivesItsAccessNumber() {
		Phone phone = new Phone("31026", "31026");
		phone.launch();
		VOPCallSettings settings = open(phone);
		assertEquals("United States", pref(settings, R.string.countrylist).getSummary());
		Preference region = pref(settings, R.string.region_key_name);
		// For a phone on network 31026 the region row is enabled, unlike the Dutch case above
		// where it is disabled.
		assertTrue(region.isEnabled());

		RoamingTest.click(settings, region.getTitle().toString());
		// The region row is a DialogPreference, so its dialog exists only after the click has
		// shown it.
		AlertDialog regions = (AlertDialog) ((DialogPreference) region).getDialog();
		// Item index 1 is the second entry in the region list, which the summary check expects to
		// be Texas.
		shadowOf(regions).clickOnItem(1);
		regions.dismiss(); // the list posts it to the dialog's window, which Robolectric does not run
		phone.driver.settle(300);
		assertEquals("Texas", region.getSummary());

		VOPMain.instance().getTabHost().setCurrentTab(0);
		phone.driver.settle(300);
		phone.dial(VOPDialer.getDialer(), "5125550123");
		// The local number 5125550123 dialed with Texas chosen yields one call to 15125550100, the
		// access number of the region rather than of the country.
		assertEquals(Arrays.asList("15125550100"), phone.awaitCalls(1));
	}
}
