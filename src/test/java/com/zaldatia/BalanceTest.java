package com.zaldatia;

import static org.junit.Assert.*;

import android.widget.Button;

import com.velnevio.ui.R;
import com.zaldatia.ui.VOPDialer;
import com.zaldatia.ui.VOPMain;

import org.junit.Test;
import org.junit.runner.RunWith;

import java.math.BigDecimal;

import standin.AccountStore;

@RunWith(AppTestRunner.class)
public class BalanceTest {

	/**
	 * JUnit creates a new test instance for each test method, so every test gets its own driver
	 * and screen list.
	 */
	private AppDriver driver = new AppDriver();

	@Test
	public void theDialerShowsTheBalanceOnResumeAndOnItsButton() throws Exception {
		AccountStore.Account account = Customer.signedIn("31611110000", "secret", "12.5");
		VOPDialer dialer = (VOPDialer) ((VOPMain) driver.launch()).getCurrentActivity();
		Button balance = dialer.findViewById(R.id.check_balance);
		// The stored 12.5 shows with two decimals and a leading space; await runs the looper until
		// it appears or 5 seconds pass.
		assertTrue(driver.await(() -> balance.getText().toString().equals(" 12.50"), 5000));

		account.balance = new BigDecimal("3");
		Customer.onNetwork(dialer);
		balance.performClick();
		assertTrue(driver.await(() -> balance.getText().toString().equals(" 3.00"), 5000));
	}

	@Test
	public void aPasswordWithAmpersandAndPlusGetsTheBalance() throws Exception {
		Customer.signedIn("31611110000", "ab&c+12", "12.5");
		VOPDialer dialer = (VOPDialer) ((VOPMain) driver.launch()).getCurrentActivity();
		Button balance = dialer.findViewById(R.id.check_balance);
		assertTrue(driver.await(() -> balance.getText().toString().equals(" 12.50"), 5000));
	}

	@Test
	public void aWrongPasswordShowsTheLabelAndTheVendorsAnswer() throws Exception {
		// The password changes after signedIn, so the one the app sends no longer matches the
		// account.
		Customer.signedIn("31611110000", "secret", "12.5").password = "changed";
		VOPDialer dialer = (VOPDialer) ((VOPMain) driver.launch()).getCurrentActivity();
		Button balance = dialer.findViewById(R.id.check_balance);
		Customer.onNetwork(dialer);
		balance.performClick();
		assertTrue(driver.await(() -> org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog() != null, 5000));
		assertEquals("Check balance: Invalid username or password", Customer.alert());
		// No number replaces the label on failure.
		assertEquals("Balance", balance.getText().toString());
	}
}
