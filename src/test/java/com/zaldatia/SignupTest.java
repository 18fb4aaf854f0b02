/*
 * Covers new-customer sign-up, starting from the activation screen that a fresh launch shows. The
 * first test signs up 0612340001 under the (+31) country code and checks the account created in
 * AccountStore and the saved preferences. It then dismisses the success dialog and completes
 * activation with the call-me button. The second test checks the toasts for missing fields, and
 * checks that rotating the sign-up screen keeps the same number of DESTROY receivers. shadowTitle
 * reads the title of the current AccountSteps dialog.
 */
package com.zaldatia;

import static com.zaldatia.AccountSteps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.TextView;

import com.velnevio.ui.R;
import com.zaldatia.ui.VOPAccountActivation;
import com.zaldatia.ui.VOPMain;
import com.zaldatia.ui.VOPSignupActivity;

import org.junit.Test;
import org.junit.runner.RunWith;

import standin.AccountStore;
import standin.StandIns;

@RunWith(AppTestRunner.class)
public class SignupTest {

	@Test
	public void aNewCustomerSignsUpAndIsActivatedByTheCall() throws Exception {
		StandIns.start();
		phone("20408", "350000000000001");
		AppDriver driver = new AppDriver();
		Activity first = driver.launch();
		assertTrue(AppDriver.describe(first), first instanceof VOPAccountActivation);

		click(dialog(), R.id.acc_new_customer);
		driver.settle(300);
		VOPSignupActivity signup = (VOPSignupActivity) driver.current();
		assertEquals("(+31)", ((TextView) signup.findViewById(R.id.country_code)).getText().toString());
		type(signup, R.id.phonenum, "0612340001");
		type(signup, R.id.email_address, "new@customer.test");
		signup.findViewById(R.id.signup_button).performClick();
		// Polls until the dialog title reads the success text, and fails after 10 seconds.
		assertTrue(driver.await(() -> text(R.string.lbl_success).equals(shadowTitle()), 10000));

		// The national number 0612340001 under country code 31 becomes the username 31612340001,
		// with its leading 0 dropped.
		AccountStore.Account account = AccountStore.get("31612340001");
		assertEquals("new@customer.test", account.email);
		assertEquals("31", account.countryCode);
		assertFalse(account.activated);
		assertEquals("31612340001", pref(R.string.username_key));
		assertEquals(account.password, pref(R.string.password_key));
		assertEquals("true", pref(R.string.askonsmssettings_key));

		press(AlertDialog.BUTTON_NEUTRAL);
		signup.onWindowFocusChanged(true);
		// validated but not activated: the activation screen stays for the call
		assertTrue(driver.await(() -> driver.current() instanceof VOPAccountActivation && driver.current() != first
				&& !dialog().isShowing(), 10000));
		driver.current().findViewById(R.id.callme).performClick();
		assertTrue(driver.await(() -> driver.current() instanceof VOPMain, 10000));
		assertTrue(account.activated);
		assertTrue(first.isFinishing()); // no activation screen is left under the main screen
		assertEquals("0", pref(R.string.valid_user_key));
	}

	@Test
	public void emptyFieldsAreRefused() throws Exception {
		StandIns.start();
		phone("20408", "350000000000002");
		AppDriver driver = new AppDriver();
		driver.launch();
		click(dialog(), R.id.acc_new_customer);
		driver.settle(300);
		Activity signup = driver.current();
		Intent destroy = new Intent("com.zaldatia.ui.intent.action.DESTROY");
		// The receiver count must be the same after rotate as before, so a recreated screen that
		// leaves an extra registration fails here.
		int receivers = shadowOf(signup.getApplication()).getReceiversForIntent(destroy).size();
		signup = driver.rotate(signup);
		assertEquals(receivers, shadowOf(signup.getApplication()).getReceiversForIntent(destroy).size());

		signup.findViewById(R.id.signup_button).performClick();
		assertEquals(text(R.string.phone_number_message), AppDriver.toast());
		type(signup, R.id.phonenum, "0612340002");
		signup.findViewById(R.id.signup_button).performClick();
		assertEquals(text(R.string.email_message), AppDriver.toast());
		driver.settle(500);
		// A missing field creates no account and leaves the button enabled for another try.
		assertNull(AccountStore.get("31612340002"));
		assertTrue(signup.findViewById(R.id.signup_button).isEnabled());
	}

	private static String shadowTitle() {
		CharSequence title = org.robolectric.Shadows.shadowOf(dialog()).getTitle();
		// A dialog without a title yields null here and does not throw.
		return title == null ? null : title.toString();
	}
}
