/*
 * Drives the invite-friends screen, reached from the menu on tab 1. Pressing invite with no
 * numbers shows a toast, and an invalid number shows an alert. A typed number and one picked from
 * the phone contacts are then sent together. The reply names who was invited and who already uses
 * the service.
 */
package com.zaldatia;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;

import com.velnevio.ui.R;
import com.zaldatia.ui.AddContactActivity;
import com.zaldatia.ui.VOPInviteFriendsActivity;
import com.zaldatia.ui.VOPMain;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.AccountStore;

@RunWith(AppTestRunner.class)
public class InviteFriendsTest {

	/**
	 * Each test instance gets its own driver.
	 */
	private AppDriver driver = new AppDriver();

	@Test
	public void friendsTypedAndPickedAreInvited() throws Exception {
		Customer.signedIn("31611110000", "secret", "1");
		// Gives the typed number an account of its own, so the reply reports it as already using
		// the service.
		AccountStore.add("31687654321", "other");
		PhoneContacts.install();
		// A single phone contact is installed for the picker to offer.
		PhoneContacts.phone("Anna Smit", "06-1234 5678");
		VOPMain main = (VOPMain) driver.launch();
		main.getTabHost().setCurrentTab(1);
		Customer.menu(main.getCurrentActivity(), R.string.lbl_invite);
		driver.settle(300);
		VOPInviteFriendsActivity invite = (VOPInviteFriendsActivity) driver.current();
		invite.findViewById(R.id.invite_friend_invite_btn).performClick();
		// With no numbers, invite shows a toast and sends nothing.
		assertEquals(invite.getString(R.string.invite_friend_enternumber_message), AppDriver.toast());
		((EditText) invite.findViewById(R.id.contacts_edit)).setText("123");
		invite.findViewById(R.id.invite_friend_invite_btn).performClick();
		// "123" is rejected, and the alert lists it with a trailing comma.
		assertEquals("Invalid number: These numbers are not valid: 123,", Customer.alert());

		((EditText) invite.findViewById(R.id.contacts_edit)).setText("0687654321");
		invite.findViewById(R.id.contacts_list_view_button).performClick();
		driver.settle(300);
		AddContactActivity picker = (AddContactActivity) driver.current();
		// Row 0 is the only installed contact. OK adds it, and back returns to the invite screen.
		shadowOf(picker.getListView()).performItemClick(0);
		picker.findViewById(R.id.add_contact_ok_btn).performClick();
		Customer.back(invite);
		// The picked number is added after the typed one with its dash and spaces stripped, so
		// "06-1234 5678" becomes "0612345678".
		assertEquals("0687654321,0612345678", invite.getToNumbers());

		invite.findViewById(R.id.invite_friend_invite_btn).performClick();
		assertTrue(driver.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 5000));
		// The reply gives both numbers in international form, with 31 in place of the leading 0:
		// 0612345678 becomes +31612345678.
		assertEquals("Tell a friend: An invitation has been sent to +31612345678. +31687654321 already use the service.",
				Customer.alert());
	}
}
