/*
 * Checks how the IM connection goes down and comes back. One test signs out from the menu and back
 * in with the login button. Another runs one keep-alive tick, drops the connection on the server
 * and accepts the sign-in offer. A third signs in from row 5 of the settings list. The tests wait
 * on the server's view of the user (presence show, ping count) as well as on the app's login flag
 * and rows.
 */
package com.zaldatia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.zaldatia.im.global.VOPGlobal;
import com.zaldatia.im.ui.VOPChatWindow;
import com.zaldatia.im.ui.VOPIMGatewaySettingsList;
import com.zaldatia.im.ui.VOPMainContactsList;
import com.zaldatia.im.utils.VOPIMCommunicationHandler;
import com.zaldatia.ui.VOPMain;
import com.zaldatia.ui.VOPSettingsList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.Arrays;
import java.util.TimerTask;

@RunWith(AppTestRunner.class)
public class IMConnectionTest {

	@Test
	public void signOutThenSignInWithTheButton() throws Exception {
		IMFixture im = new IMFixture("secret");
		String bob = im.friend("Bob");
		im.im.available(bob, "", null);
		VOPMainContactsList list = im.signedIn();

		im.menu(list, 0); // sign out
		// A null show means the server no longer holds a presence for the user, that is, the
		// sign-out reached it.
		im.await(() -> im.im.show(im.jid) == null);
		assertEquals(0, im.rows().size());
		assertEquals(View.VISIBLE, list.getLoginButton().getVisibility());

		list.getLoginButton().performClick();
		// Both the login flag and the rebuilt roster must hold, because the flag alone can turn
		// true before the roster arrives.
		im.await(() -> VOPGlobal.isZaldatiaLogin && im.rows().equals(Arrays.asList("Bob Available")));
		// After sign-in the server records an empty show for the user, the same value the tests
		// give an "Available" contact.
		assertEquals("", im.im.show(im.jid));
	}

	@Test
	public void theKeepAlivePingsAndALostConnectionOffersToSignInAgain() throws Exception {
		IMFixture im = new IMFixture("secret");
		im.im.available(im.friend("Bob"), "", null);
		im.signedIn();
		im.tap("Bob");
		im.pick(1); // chat
		Activity chat = im.driver.current();

		// a minute passes without a word from the server: the keep-alive timer's tick
		VOPIMCommunicationHandler handler = VOPIMCommunicationHandler.getInstance();
		// Setting the handler's private time field to 0 and then running a new ConnEstablished
		// task by reflection acts as one tick of the keep-alive timer, without waiting for the
		// timer itself.
		ReflectionHelpers.setField(handler, "time", 0L);
		((TimerTask) ReflectionHelpers.callConstructor(
				Class.forName("com.zaldatia.im.utils.VOPIMCommunicationHandler$ConnEstablished"),
				ClassParameter.from(VOPIMCommunicationHandler.class, handler))).run();
		// Exactly one ping must reach the server from that single tick.
		im.await(() -> im.im.pings(im.jid) == 1);

		// Dropping the user's connection on the server side sets off the app's connection-lost
		// handling, which the dialog message below confirms.
		im.im.drop(im.jid);
		im.await(() -> "Connection lost. Do you want to sign in again?".equals(im.message()));
		assertEquals(0, im.rows().size());
		// the chat window closed with the connection and stays closed when the IM tab comes back
		assertTrue(chat.isFinishing());
		// Pressing back on the IM list after the drop must not bring back the chat window that was
		// open before.
		Customer.back(im.list());
		im.driver.settle(300);
		assertFalse(im.driver.current() instanceof VOPChatWindow);
		// Accepting the offer signs in again, checked the same way as after signing in with the
		// button.
		im.click(AlertDialog.BUTTON_POSITIVE);
		im.await(() -> VOPGlobal.isZaldatiaLogin && im.rows().equals(Arrays.asList("Bob Available")));
	}

	@Test
	public void settingsRowFiveSignsInAndOpensTheImSettings() throws Exception {
		IMFixture im = new IMFixture("secret");
		im.friend("Bob");
		VOPMain main = im.launch();
		main.getTabHost().setCurrentTab(3);
		VOPSettingsList settings = (VOPSettingsList) main.getCurrentActivity();
		// The settings list view is the first child of the content view. Calling onItemClick
		// directly with position 5 stands for tapping that row.
		ListView rows = (ListView) ((ViewGroup) settings.findViewById(android.R.id.content)).getChildAt(0);

		settings.onItemClick(rows, null, 5, 5);

		im.await(() -> im.driver.current() instanceof VOPIMGatewaySettingsList);
		// Opening the IM settings from that row also signed the user in, which the server's empty
		// show confirms.
		assertEquals("", im.im.show(im.jid));
		im.back(im.driver.current());
		main.getTabHost().setCurrentTab(2);
		// Back on the IM tab the roster shows Bob as offline, since no presence was set for him in
		// this test.
		im.await(() -> VOPGlobal.isZaldatiaLogin && im.rows().equals(Arrays.asList("Bob Offline")));
	}
}
