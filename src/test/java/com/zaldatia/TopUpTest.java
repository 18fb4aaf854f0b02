/*
 * Tests the top-up menu item on the main screen. With saved credentials it opens a browser intent
 * to the buy-credit page, carrying the phone number and a six-digit passcode. With a wrong
 * password it shows an alert and opens nothing. Without saved credentials it first asks for them
 * in a dialog.
 */
package com.zaldatia;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.widget.EditText;

import com.velnevio.ui.R;
import com.zaldatia.ui.VOPMain;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(AppTestRunner.class)
public class TopUpTest {

	/**
	 * JUnit creates a new instance for each test, so each test gets its own driver and its own
	 * list of external intents.
	 */
	private AppDriver driver = new AppDriver();

	@Test
	public void topUpOpensTheBuyCreditPageWithAPasscode() throws Exception {
		Customer.signedIn("31611110000", "secret", "1");
		Customer.menu(((VOPMain) driver.launch()).getCurrentActivity(), R.string.lbl_topup);
		// externalIntents gathers intents sent outside the app; the passcode request may take up
		// to the 5 s allowed.
		assertTrue(driver.await(() -> !driver.externalIntents().isEmpty(), 5000));
		Intent browser = driver.externalIntents().get(0);
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		// pc must be exactly six digits; the phone number and language parameters are fixed.
		assertTrue(browser.getDataString(), browser.getDataString()
				.matches("http://localhost:8642/buy_credit\\?phone=31611110000&pc=\\d{6}&multilang=true&language=en"));
	}

	@Test
	public void aWrongPasswordGetsNoPasscode() throws Exception {
		// Changing the password on the record returned by signedIn makes the passcode request fail
		// while the app keeps the old one.
		Customer.signedIn("31611110000", "secret", "1").password = "changed";
		Customer.menu(((VOPMain) driver.launch()).getCurrentActivity(), R.string.lbl_topup);
		assertTrue(driver.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 5000));
		assertEquals("Top up: Invalid phone number or password", Customer.alert());
		// Failing the passcode request must not open the page at all.
		assertTrue(driver.externalIntents().isEmpty());
	}

	@Test
	public void withoutSavedCredentialsTheMenuAsksForThemFirst() throws Exception {
		Customer.signedIn("31611110000", "secret", "1");
		Application app = RuntimeEnvironment.getApplication();
		// Both username and password keys are removed, so the menu has no saved credentials to
		// use.
		PreferenceManager.getDefaultSharedPreferences(app).edit().remove(app.getString(R.string.username_key))
				.remove(app.getString(R.string.password_key)).commit();
		Customer.menu(((VOPMain) driver.launch()).getCurrentActivity(), R.string.lbl_topup);
		// The credentials dialog is read at once, without waiting, because it is expected as soon
		// as the menu item runs.
		AlertDialog credentials = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(app.getString(R.string.lbl_user_credentials), shadowOf(credentials).getTitle());
		((EditText) credentials.findViewById(R.id.username_dialog_edit)).setText("31611110000");
		((EditText) credentials.findViewById(R.id.password_dialog_edit)).setText("secret");
		// Confirming the dialog continues with the top-up using the typed credentials.
		credentials.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertTrue(driver.await(() -> !driver.externalIntents().isEmpty(), 5000));
		assertTrue(driver.externalIntents().get(0).getDataString().contains("buy_credit?phone=31611110000&pc="));
	}
}
