/*
 * Covers asking for settings by SMS on the existing-customer path. askBySms starts StandIns, sets
 * up the phone through AccountSteps, launches the app, picks existing customer and the
 * get-settings menu, and checks that the media code went to 1266. The tests then deliver replies.
 * A reply from 1266 that carries a username and a password is saved and opens VOPMain, while the
 * others are ignored.
 */
package com.zaldatia;

import static com.zaldatia.AccountSteps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;

import com.velnevio.ui.R;
import com.zaldatia.ui.VOPMain;
import com.zaldatia.ui.VOPSMSSettings;

import org.junit.Test;
import org.junit.runner.RunWith;

import standin.AccountStore;
import standin.StandIns;

@RunWith(AppTestRunner.class)
public class SettingsBySmsTest {

	/** Asks for the settings by SMS from the existing customer's settings, on a Dutch network. */
	private static AppDriver askBySms() throws Exception {
		StandIns.start();
		phone("20408", "350000000000006");
		AppDriver driver = new AppDriver();
		driver.launch();
		click(dialog(), R.id.acc_existing_customer);
		driver.settle(300);
		menu(driver.current(), R.string.lbl_get_settings);
		press(AlertDialog.BUTTON_POSITIVE);

		// the media code goes to the short code of the country of the network
		assertEquals("1266", lastSentSms().getDestinationAddress());
		assertEquals(text(R.string.vop_media_code), lastSentSms().getText());
		return driver;
	}

	@Test
	public void theSettingsSmsIsSavedAndActivated() throws Exception {
		AccountStore.add("31612340006", "456789");
		AppDriver driver = askBySms();

		receiveSms("1266", text(R.string.vop_media_code) + " 31612340006 456789");
		assertTrue(driver.await(() -> driver.current() instanceof VOPMain, 10000));
		assertEquals("31612340006", pref(R.string.username_key));
		assertEquals("456789", pref(R.string.password_key));
	}

	@Test
	public void anSmsWithoutTheSettingsIsNotTaken() throws Exception {
		AppDriver driver = askBySms();

		// A reply with only the username, and a full reply from a number other than 1266, both
		// leave the settings screen open with no username stored.
		receiveSms("1266", text(R.string.vop_media_code) + " 31612340007");
		driver.settle(300);
		receiveSms("31687654321", text(R.string.vop_media_code) + " 31612340007 456789"); // not the short code
		driver.settle(1000);
		assertTrue(driver.current() instanceof VOPSMSSettings);
		assertEquals("", pref(R.string.username_key));
	}
}
