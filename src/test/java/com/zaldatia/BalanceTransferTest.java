package com.zaldatia;

import static org.junit.Assert.*;

import android.content.DialogInterface;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.velnevio.ui.R;
import com.zaldatia.ui.VOPBalanceTransferActivity;
import com.zaldatia.ui.VOPDialer;
import com.zaldatia.ui.VOPMain;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowAlertDialog;

import java.math.BigDecimal;

import standin.AccountStore;

@RunWith(AppTestRunner.class)
public class BalanceTransferTest {

	private AppDriver driver = new AppDriver();
	private AccountStore.Account sender, friend;
	private VOPDialer dialer;

	private VOPBalanceTransferActivity transferScreen() throws Exception {
		sender = Customer.signedIn("31611110000", "secret", "12.5");
		friend = AccountStore.add("31687654321", "other");
		dialer = (VOPDialer) ((VOPMain) driver.launch()).getCurrentActivity();
		Button balance = dialer.findViewById(R.id.check_balance);
		// Waiting for the fetched balance ensures the transfer screen opens with it known.
		assertTrue(driver.await(() -> balance.getText().toString().equals(" 12.50"), 5000));
		Customer.menu(dialer, R.string.transfer_balance);
		// A short settle lets the driver create the activity the menu item started, so current()
		// returns it.
		driver.settle(300);
		return (VOPBalanceTransferActivity) driver.current();
	}

	private String transfer(VOPBalanceTransferActivity screen, String phone, String amount) {
		// Clearing earlier alerts makes the await below wait for this submit's answer, not an
		// older one.
		ShadowAlertDialog.reset();
		((EditText) screen.findViewById(R.id.bt_phonenum)).setText(phone);
		((EditText) screen.findViewById(R.id.bt_amount)).setText(amount);
		screen.findViewById(R.id.submit_button).performClick();
		assertTrue(driver.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 5000));
		return Customer.alert();
	}

	@Test
	public void balanceGoesToAFriendAfterConfirmingTheNewRecipient() throws Exception {
		VOPBalanceTransferActivity screen = transferScreen();
		assertEquals("Balance : 12.50", ((TextView) screen.findViewById(R.id._balance)).getText().toString());
		assertEquals("(+31)", ((TextView) screen.findViewById(R.id.bt_country_code)).getText().toString());

		// The friend is not yet a recipient, so the first transfer asks for confirmation and names
		// the number as 31687654321.
		assertEquals("Register number: 31687654321 is not registered as a recipient. Register it and transfer 2.5?",
				transfer(screen, "0687654321", "2.5"));
		// Confirming registers the recipient and sends 2.5, so 12.50 - 2.5 leaves 10.00;
		// BigDecimal equals needs the same scale, hence 2.5 and not 2.50.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertTrue(driver.await(() -> Customer.alert().startsWith("Share balance"), 5000));
		assertEquals("Share balance: 2.5 has been transferred to 31687654321. Balance : 10.00", Customer.alert());
		assertEquals(new BigDecimal("2.5"), friend.balance);
		Button balance = dialer.findViewById(R.id.check_balance);
		assertTrue(driver.await(() -> balance.getText().toString().equals(" 10.00"), 5000));

		// The recipient is now registered, so the answer comes at once: 10.00 - 1 = 9.00.
		assertEquals("Share balance: 1 has been transferred to 31687654321. Balance : 9.00", transfer(screen, "687654321", "1"));
	}

	@Test
	public void aTransferNeedsBothFieldsACustomerEnoughBalanceAndTheRightPassword() throws Exception {
		VOPBalanceTransferActivity screen = transferScreen();
		// Home, then back through the app's notification: the dialer brings the open screen back
		Customer.back(VOPMain.instance());
		driver.settle(300);
		assertNotSame(screen, driver.current());
		// The screen brought back is a new activity, so the old reference is stale.
		screen = (VOPBalanceTransferActivity) driver.current();
		assertEquals("Balance : 12.50", ((TextView) screen.findViewById(R.id._balance)).getText().toString());
		screen.findViewById(R.id.submit_button).performClick();
		// With both fields empty, the phone-number message comes first.
		assertEquals(screen.getString(R.string.phone_number_message), AppDriver.toast());
		((EditText) screen.findViewById(R.id.bt_phonenum)).setText("0687654321");
		screen.findViewById(R.id.submit_button).performClick();
		assertEquals(screen.getString(R.string.amount_message), AppDriver.toast());

		assertEquals("Share balance: 310699999999 is not a customer", transfer(screen, "0699999999", "1"));
		// 20 is more than 12.50, so the transfer is refused and the balance is restated.
		assertEquals("Share balance: Your balance is too low. Balance : 12.50", transfer(screen, "0687654321", "20"));
		sender.password = "changed";
		assertEquals("Share balance: Invalid phone number or password", transfer(screen, "0687654321", "1"));
		// None of the refused transfers moved money.
		assertEquals(new BigDecimal("12.5"), sender.balance);
	}
}
