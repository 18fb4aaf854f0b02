/*
 * Checks signing in as an existing customer from the activation screen's chooser. enterSettings
 * starts the vendor on a fresh phone, picks the existing-customer choice, saves once with empty
 * fields to get the prompt, then enters username and password and saves again. The tests check
 * where the app lands and the stored valid_user_key: "0" for an accepted account, "-1" after a
 * refusal.
 */
package com.zaldatia;

import static com.zaldatia.AccountSteps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.velnevio.ui.R;
import com.zaldatia.ui.VOPAccountActivation;
import com.zaldatia.ui.VOPMain;
import com.zaldatia.ui.VOPSMSSettings;

import org.junit.Test;
import org.junit.runner.RunWith;

import standin.AccountStore;
import standin.StandIns;

@RunWith(AppTestRunner.class)
public class ExistingCustomerTest {

	/** From the activation screen's chooser to the account settings, with the password given. */
	private AppDriver enterSettings(String username, String password) throws Exception {
		StandIns.start();
		phone("20408", "350000000000003");
		AppDriver driver = new AppDriver();
		driver.launch();
		click(dialog(), R.id.acc_existing_customer);
		driver.settle(300);
		VOPSMSSettings settings = (VOPSMSSettings) driver.current();

		// Saving with no fields filled must only show the prompt toast, checked right away with no
		// wait.
		menu(settings, R.string.lbl_save_settings);
		assertEquals(text(R.string.enter_account_settings), AppDriver.toast());
		enter(settings, R.string.username_key, username);
		enter(settings, R.string.password_key, password);
		menu(settings, R.string.lbl_save_settings);
		return driver;
	}

	@Test
	public void savedSettingsOfAnActiveAccountOpenTheMainScreen() throws Exception {
		AccountStore.add("31612340003", "345678");
		AppDriver driver = enterSettings("31612340003", "345678");

		assertTrue(driver.await(() -> driver.current() instanceof VOPMain, 10000));
		assertEquals("31612340003", pref(R.string.username_key));
		assertEquals("0", pref(R.string.valid_user_key));
	}

	@Test
	public void aPasswordWithAmpersandAndPlusIsValidated() throws Exception {
		// The ampersand and plus are special characters in URL-encoded text, so this checks the
		// password is accepted exactly as typed.
		AccountStore.add("31612340016", "ab&c+12");
		AppDriver driver = enterSettings("31612340016", "ab&c+12");

		assertTrue(driver.await(() -> driver.current() instanceof VOPMain, 10000));
		assertEquals("0", pref(R.string.valid_user_key));
	}

	@Test
	public void aWrongPasswordGetsTheChooser() throws Exception {
		AccountStore.add("31612340004", "345678");
		AppDriver driver = enterSettings("31612340004", "999999");

		// A refusal shows the vendor's message, returns to the activation screen with its chooser,
		// and stores "-1" as the user state.
		assertTrue(driver.await(() -> "Wrong username or password.".equals(AppDriver.toast()), 10000));
		assertTrue(driver.current() instanceof VOPAccountActivation);
		assertNotNull(dialog().findViewById(R.id.acc_new_customer));
		assertEquals("-1", pref(R.string.valid_user_key));
	}
}
