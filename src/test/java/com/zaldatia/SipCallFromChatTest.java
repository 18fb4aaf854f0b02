/*
 * Covers SIP calls tied to the IM tab, index 2 of VOPMain's tab host, with a SipFixture registered
 * on SipServer. The first test adds one online roster contact, refreshes the adapter, taps the
 * contact and takes the first item of the dialog that opens. It then waits for a confirmed call to
 * bob and hangs up. The second test has the server ring the app and checks that opening the IM tab
 * starts one more screen, a call screen in the incoming state.
 */
package com.zaldatia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ListActivity;

import com.velnevio.ui.R;
import com.zaldatia.im.contactsmanager.VOPMainContactsManager;
import com.zaldatia.im.ui.VOPMainContactsList;
import com.zaldatia.manager.VOPContentManager;
import com.zaldatia.service.ZaldatiaService;
import com.zaldatia.ui.VOPSIPCallActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.SipServer;

@RunWith(AppTestRunner.class)
public class SipCallFromChatTest {

	@Test
	public void aContactOfTheImListIsCalledOverSip() throws Exception {
		SipFixture phone = new SipFixture("4915100000031", "secret31");
		phone.launchRegistered();
		phone.main.getTabHost().setCurrentTab(2);
		ListActivity contacts = (ListActivity) phone.main.getCurrentActivity();
		// the roster as the IM server sends it: bob of the app's own network, online
		VOPMainContactsManager.getMainContactsManager().addContactsInMainList("bob@zaldatia.test", "Bob", 1, "zaldatia", false, "", 0);
		((VOPMainContactsList.VOPMainContactsAdapter) contacts.getListAdapter()).listUpdated();
		phone.driver.settle(200);

		// The contact is at position 0 because the roster holds only bob.
		contacts.getListView().performItemClick(null, 0, 0);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);

		phone.awaitCallScreen(R.string.call_state_confirmed);
		assertEquals("bob", SipServer.peer(phone.user));
		VOPSIPCallActivity.getInstance().findViewById(R.id.sipcall_end_button).performClick();
		phone.await("hung up", () -> !ZaldatiaService.getInstance().isInCall());
		assertEquals(0, VOPContentManager.getInstance().getHistory().size()); // a chat's call is not logged
	}

	@Test
	public void theImTabOpenedWhileACallRingsShowsItAsIncoming() throws Exception {
		SipFixture phone = new SipFixture("4915100000032", "secret32");
		phone.launchRegistered();
		assertTrue(SipServer.callApp(phone.user, "4930555999"));
		phone.awaitCallScreen(R.string.call_state_incoming);
		int screens = phone.driver.screens().size();

		phone.main.getTabHost().setCurrentTab(2); // the IM tab brings the call screen back

		phone.driver.settle(300);
		// screens holds the count taken before the tab switch, so the one new screen sits at that
		// index.
		assertEquals(screens + 1, phone.driver.screens().size());
		Activity screen = phone.driver.screens().get(screens);
		assertTrue(screen instanceof VOPSIPCallActivity);
		assertEquals("Incoming...", screen.getIntent().getStringExtra("CALLSTATUS"));
	}
}
