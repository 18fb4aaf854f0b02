/*
 * Checks that a newer country list from the account endpoints replaces the bundled one, either at
 * start or from settings row 4. list reads the bundled config.xml from the source tree, raises its
 * version from 1.0 and splices extra XML in place of a given piece of text; dialogSaying finds a
 * showing alert whose message contains a text. After each test the published list is cleared so
 * later tests do not inherit it.
 */
package com.zaldatia;

import static com.zaldatia.AccountSteps.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.preference.ListPreference;
import android.preference.PreferenceManager;
import android.view.ViewGroup;
import android.widget.ListView;

import com.velnevio.ui.R;
import com.zaldatia.ui.SelectRegionActivity;
import com.zaldatia.ui.VOPCallSettings;
import com.zaldatia.ui.VOPMain;
import com.zaldatia.ui.VOPSettingsList;
import com.zaldatia.utils.VOPApplicationUtils;
import com.zaldatia.utils.VOPCurrentLocation;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import standin.AccountEndpoints;
import standin.AccountStore;
import standin.StandIns;

@RunWith(AppTestRunner.class)
public class CountryListTest {

	/** The bundled list as version, with one piece of text replaced. */
	private static String list(String version, String text, String replacement) throws Exception {
		// The path is relative to the working directory, so the tests must run from the module
		// root; the version is raised only if the file holds exactly <Version>1.0</Version>, and
		// text absent from the file leaves the list otherwise unchanged.
		return new String(Files.readAllBytes(Paths.get("src/main/res/raw/config.xml")), StandardCharsets.UTF_8)
				.replace("<Version>1.0</Version>", "<Version>" + version + "</Version>").replace(text, replacement);
	}

	private static AlertDialog dialogSaying(String text) {
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			// String.valueOf turns a missing message into "null", so dialogs without one are
			// skipped instead of throwing; the cast assumes every shown dialog is an AlertDialog.
			if (dialog.isShowing() && String.valueOf(shadowOf((AlertDialog) dialog).getMessage()).contains(text)) {
				return (AlertDialog) dialog;
			}
		}
		return null;
	}

	@After
	public void bundledListAgain() {
		AccountEndpoints.publishCountryList(null);
	}

	@Test
	public void theUpdateAtStartTakesANewerListWhoseCountryAsksForARegion() throws Exception {
		StandIns.start();
		// Version 1.1 is above the bundled 1.0, and the entry with CC 31 gains one region,
		// Amsterdam, with its own access number, minimum length and dialing pattern.
		AccountEndpoints.publishCountryList(list("1.1", "<CC>31</CC>", "<CC>31</CC><Region><RegionName>Amsterdam</RegionName>"
				+ "<RegionAN>0201230000</RegionAN><RegionMinLength>9</RegionMinLength><RegionRE><REType>Local Fix</REType>"
				+ "<REPattern>0[1-57-9][0-9]{8}</REPattern><REAllow>Y</REAllow></RegionRE></Region>"));
		phone("20408", "350000000000009");
		// an active user of an earlier session
		PreferenceManager.getDefaultSharedPreferences(app()).edit().putInt(text(R.string.valid_user_key), 0).commit();
		AppDriver driver = new AppDriver();
		driver.launch();

		// The region alert names Amsterdam; the region picker screen must be in the stack behind
		// it and the selected country must already be Netherlands.
		assertTrue(driver.await(() -> dialogSaying("Amsterdam") != null, 10000));
		assertTrue(driver.screens().stream().anyMatch(screen -> screen instanceof SelectRegionActivity));
		assertEquals("Netherlands", VOPCurrentLocation.getInstance(app()).getSelectedCountry().getCountryName());
		// Confirming must open call settings, whose region list then holds only Amsterdam, and
		// save Amsterdam as the chosen region.
		dialogSaying("Amsterdam").getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertTrue(driver.await(() -> driver.current() instanceof VOPCallSettings, 5000));
		ListPreference regions = (ListPreference) ((VOPCallSettings) driver.current()).findPreference(text(R.string.region_key_name));
		assertArrayEquals(new CharSequence[] { "Amsterdam" }, regions.getEntries());
		assertEquals("Amsterdam", pref(R.string.region_key_name));
	}

	@Test
	public void settingsRowFourTakesANewerList() throws Exception {
		StandIns.start();
		phone("20408", "350000000000010");
		AccountStore.add("31612340010", "678901");
		savedCredentials("31612340010", "678901");
		AppDriver driver = new AppDriver();
		driver.launch();
		assertTrue(driver.await(() -> driver.current() instanceof VOPMain, 10000));
		// Publishing after the main screen is up means the check at start has already run against
		// the bundled list; version 1.2 appends a Belgium entry with CC 32 before the closing root
		// tag.
		AccountEndpoints.publishCountryList(list("1.2", "</VPConfig>", "<Country><Name>Belgium</Name><AN>022001234</AN>"
				+ "<SC>8600</SC><CC>32</CC><MCC>206</MCC><Carabian>0</Carabian><MinLength>8</MinLength></Country></VPConfig>"));
		VOPMain main = (VOPMain) driver.current();
		main.getTabHost().setCurrentTab(3);
		ListView rows = (ListView) ((ViewGroup) main.getCurrentActivity().findViewById(android.R.id.content)).getChildAt(0);

		// The row view from the adapter is passed along with position and id 4, the row that asks
		// for a newer list.
		rows.performItemClick(rows.getAdapter().getView(4, null, rows), 4, 4);
		assertTrue(driver.await(() -> text(R.string.live_update_success_message).equals(AppDriver.toast()), 10000));
		// Belgium mapping to "32" shows the new list is loaded into the countries map in memory,
		// not only received.
		assertEquals("32", VOPApplicationUtils.getInstance().getCountriesMap().get("Belgium"));

		// A second click finds nothing newer, since the published version now matches the one
		// held, and shows the up-to-date alert instead.
		rows.performItemClick(rows.getAdapter().getView(4, null, rows), 4, 4);
		assertTrue(driver.await(() -> dialogSaying("Your country list is up to date.") != null, 10000));
	}
}
