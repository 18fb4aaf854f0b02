/*
 * Checks the forgot-password action of the existing customer's settings. openSettings launches the
 * app on a fresh phone and picks the existing-customer choice; forgotPassword opens the action
 * from the options menu, types a number and confirms. A known number must get a new password from
 * the vendor, stored with the username and the main screen opened, and the number reaches the
 * vendor as typed; a number with no digits or an unregistered one is refused and nothing is saved.
 */
package com.zaldatia;

import static com.zaldatia.AccountSteps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.widget.EditText;

import com.velnevio.ui.R;
import com.zaldatia.ui.VOPMain;
import com.zaldatia.ui.VOPSMSSettings;

import org.junit.Test;
import org.junit.runner.RunWith;

import standin.AccountStore;
import standin.StandIns;

@RunWith(AppTestRunner.class)
public class ForgotPasswordTest {

	/** Forgot password from the existing customer's settings, sending number. */
	private static void forgotPassword(Activity settings, String number) {
		menu(settings, R.string.lbl_forget_password);
		((EditText) dialog().findViewById(R.id.phonenumber_dialog_edit)).setText(number);
		press(AlertDialog.BUTTON_POSITIVE);
	}

	private static AppDriver openSettings() throws Exception {
		StandIns.start();
		phone("20408", "350000000000005");
		AppDriver driver = new AppDriver();
		driver.launch();
		click(dialog(), R.id.acc_existing_customer);
		driver.settle(300);
		return driver;
	}

	@Test
	public void aKnownNumberGetsANewPasswordAndIsActivated() throws Exception {
		AccountStore.Account account = AccountStore.add("31612340005", "345678");
		AppDriver driver = openSettings();

		forgotPassword(driver.current(), "31612340005");
		assertTrue(driver.await(() -> driver.current() instanceof VOPMain, 10000));
		// The vendor changes the account's password, and the app must store that new one, not the
		// old "345678".
		assertNotEquals("345678", account.password);
		assertEquals(account.password, pref(R.string.password_key));
		assertEquals("31612340005", pref(R.string.username_key));
	}

	@Test
	public void aNumberWithItsPlusReachesTheVendorAsTyped() throws Exception {
		AccountStore.Account account = AccountStore.add("31612340017", "345678");
		AppDriver driver = openSettings();

		// The plus sign is kept: the toast echoes +31612340017, yet the account saved as
		// 31612340017 still gets the new password.
		forgotPassword(driver.current(), "+31612340017");
		assertTrue(driver.await(() -> "A new password has been sent to +31612340017.".equals(AppDriver.toast()), 10000));
		assertTrue(driver.await(() -> driver.current() instanceof VOPMain, 10000));
		assertEquals(account.password, pref(R.string.password_key));
	}

	@Test
	public void anEmptyOrUnknownNumberIsRefused() throws Exception {
		AppDriver driver = openSettings();
		Activity settings = driver.current();

		// "--" holds no digits, so the app refuses it itself, and the toast is checked right away
		// with no wait.
		forgotPassword(settings, "--");
		assertEquals(text(R.string.forgot_password_valid_number_msg), AppDriver.toast());
		forgotPassword(settings, "31699999999");
		// The unregistered number gets the vendor's refusal, no username is stored, and the
		// settings screen stays open.
		assertTrue(driver.await(() -> "The number 31699999999 is not registered.".equals(AppDriver.toast()), 10000));
		assertEquals("", pref(R.string.username_key));
		assertTrue(driver.current() instanceof VOPSMSSettings);
	}
}
