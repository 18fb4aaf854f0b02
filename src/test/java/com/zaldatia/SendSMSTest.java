/*
 * Exercises VOPMain's SMS tab for a signed-in account with a balance of 5 and three phone
 * contacts. smsTab creates the account and the PhoneContacts rows before launching, switches the
 * tab host to index 1 and puts the tab on the network. send fills the recipient and text fields
 * and presses send. The tests check how typed, suggested and picked recipients are normalised and
 * merged, the checks made on the recipient list, and the balance reported after sending.
 */
package com.zaldatia;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ListView;

import com.velnevio.ui.R;
import com.zaldatia.ui.AddContactActivity;
import com.zaldatia.ui.VOPMain;
import com.zaldatia.ui.VOPSendSMS;
import com.zaldatia.utils.VOPApplicationUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.AccountStore;

@RunWith(AppTestRunner.class)
public class SendSMSTest {

	private AppDriver driver = new AppDriver();
	private AccountStore.Account account;

	private VOPSendSMS smsTab() throws Exception {
		account = Customer.signedIn("31612345678", "secret", "5");
		PhoneContacts.install();
		PhoneContacts.phone("Anna Smit", "06-1234 5678");
		PhoneContacts.phone("Bob de Vries", "020-555 1234");
		PhoneContacts.phone("Dirk", "+31 6 1111 2222");
		VOPMain main = (VOPMain) driver.launch();
		main.getTabHost().setCurrentTab(1);
		VOPSendSMS sms = (VOPSendSMS) main.getCurrentActivity();
		Customer.onNetwork(sms);
		return sms;
	}

	private void send(VOPSendSMS sms, String to, String text) {
		((EditText) sms.findViewById(R.id.contacts_edit)).setText(to);
		((EditText) sms.findViewById(R.id.edit_sms_txt)).setText(text);
		sms.findViewById(R.id.sendSMS_text_button).performClick();
	}

	@Test
	public void anSmsGoesToTypedSuggestedAndPickedRecipients() throws Exception {
		VOPSendSMS sms = smsTab();
		AutoCompleteTextView to = sms.findViewById(R.id.contacts_edit);
		to.setText("Bo");
		driver.settle(500);
		to.showDropDown(); // a tab's window has no focus under Robolectric, which shows it on a phone
		driver.settle(200);
		to.setListSelection(0);
		driver.settle(200);
		to.performCompletion();
		// The suggestion for "Bo" is Bob de Vries, whose stored 020-555 1234 is completed without
		// its dash and space.
		assertEquals("0205551234", to.getText().toString());
		to.append(",0612000000");

		sms.findViewById(R.id.contacts_list_view_button).performClick();
		driver.settle(300);
		AddContactActivity picker = (AddContactActivity) driver.current();
		ListView list = picker.getListView();
		shadowOf(list).performItemClick(0);
		shadowOf(list).performItemClick(2);
		picker.findViewById(R.id.add_contact_ok_btn).performClick();
		assertEquals("Dirk,Anna Smit", VOPApplicationUtils.getInstance().getToName());
		Customer.back(VOPMain.instance());
		// Row 0 is Dirk and row 2 is Anna Smit. Their numbers follow the typed ones with spaces
		// and dashes removed, so +31 6 1111 2222 becomes +31611112222.
		assertEquals("0205551234,0612000000,+31611112222,0612345678", sms.getToNumbers());

		((EditText) sms.findViewById(R.id.edit_sms_txt)).setText("Hello");
		sms.findViewById(R.id.sendSMS_text_button).performClick();
		assertTrue(driver.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 5000));
		// Each recipient is reported in +31 form. Four messages take the balance from 5 to 4.60,
		// which is 0.10 each.
		assertEquals("Send SMS: Your SMS has been sent to +31205551234, +31612000000, +31611112222, +31612345678. Balance : 4.60",
				Customer.alert());
		assertEquals("", sms.getToNumbers());
	}

	@Test
	public void theSmsScreenChecksRecipientsAndAsksBeforeALongText() throws Exception {
		VOPSendSMS sms = smsTab();
		send(sms, "", "Hi");
		assertEquals(sms.getString(R.string.empty_tofield_msg), AppDriver.toast());
		send(sms, "12+3,0612345678", "Hi");
		assertEquals("Invalid number: These numbers are not valid: 12+3,", Customer.alert());
		StringBuilder many = new StringBuilder("0612000000");
		// Builds 26 numbers, 0612000000 plus 0612000010 to 0612000034. The screen refuses them as
		// over its limit, and the balance stays at 5.
		for (int i = 10; i < 35; i++) {
			many.append(",06120000").append(i);
		}
		send(sms, many.toString(), "Hi");
		assertEquals(sms.getString(R.string.numbers_limit_exceeded_msg), AppDriver.toast());
		assertEquals(new java.math.BigDecimal("5"), account.balance);

		// The 161 characters are counted as 2 SMS, and sending them takes the balance from 5 to
		// 4.80.
		send(sms, "0612000000", "x".repeat(161));
		ShadowAlertDialog confirm = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals("Total SMS: Number of SMS : 2", confirm.getTitle() + ": " + confirm.getMessage());
		ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
		assertTrue(driver.await(() -> Customer.alert().startsWith("Send SMS"), 5000));
		assertEquals("Send SMS: Your SMS has been sent to +31612000000. Balance : 4.80", Customer.alert());
	}
}
