/*
 * Checks signing in on the IM tab. The tests cover the roster with presence text and avatars,
 * filtering by the search field, a wrong password, and hiding offline contacts through the IM
 * settings. The server account always has the password "secret", so IMFixture("wrong") makes the
 * login fail.
 */
package com.zaldatia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;

import com.velnevio.ui.R;
import com.zaldatia.im.contactsmanager.VOPMainContactsManager;
import com.zaldatia.im.global.VOPGlobal;
import com.zaldatia.im.ui.VOPMainContactsList;

import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.Arrays;
import java.util.Base64;

@RunWith(AppTestRunner.class)
public class IMLoginTest {

	/**
	 * Image bytes used as Bob's vCard avatar, decoded once for the class.
	 */
	static final byte[] PNG = Base64.getDecoder().decode(
			"iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg==");

	@Test
	public void theImTabSignsInAndShowsTheRosterWithPresenceAndAvatars() throws Exception {
		IMFixture im = new IMFixture("secret");
		String bob = im.friend("Bob");
		im.friend("Carol");
		im.im.vcard(bob, "Bob", PNG);
		// Bob's status text takes the place of the show word in his row, giving "Bob at lunch".
		im.im.available(bob, "away", "at lunch");

		VOPMainContactsList list = im.openIm();

		im.await(() -> im.rows().equals(Arrays.asList("Bob at lunch", "Carol Offline")));
		assertTrue(VOPGlobal.isZaldatiaLogin);
		assertEquals("", im.im.show(im.jid));
		// The avatar loads separately from the roster, so the test waits for Bob's bitmap to be
		// set.
		im.await(() -> VOPMainContactsManager.getMainContactsManager().getUserFromMainList(bob).getIconBitmap() != null);
		// Once signed in, the login button is INVISIBLE, not GONE.
		assertEquals(View.INVISIBLE, list.getLoginButton().getVisibility());

		// "ca" leaves only Carol's row; clearing the field must bring both rows back.
		list.getSearchField().setText("ca");
		im.await(() -> im.rows().equals(Arrays.asList("Carol Offline")));
		list.getSearchField().setText("");
		im.await(() -> im.rows().size() == 2);
	}

	@Test
	public void aWrongPasswordShowsInvalidCredentials() throws Exception {
		IMFixture im = new IMFixture("wrong");

		VOPMainContactsList list = im.openIm();

		im.await(() -> "Invalid username or password.".equals(im.message()));
		// Dismissing the error must leave the login button visible. The server must hold no
		// presence for the user.
		im.click(AlertDialog.BUTTON_NEUTRAL);
		assertEquals(View.VISIBLE, list.getLoginButton().getVisibility());
		assertEquals(null, im.im.show(im.jid));
		assertNotNull(list);
	}

	@Test
	public void offlineContactsCanBeHidden() throws Exception {
		IMFixture im = new IMFixture("secret");
		String bob = im.friend("Bob");
		im.friend("Carol");
		im.im.available(bob, "", null);
		im.signedIn();
		im.await(() -> im.rows().equals(Arrays.asList("Bob Available", "Carol Offline")));

		im.menu(im.list(), 4); // IM settings
		Activity settings = im.driver.current();
		// One click flips the show-offline option, and the back press leaves the settings.
		settings.findViewById(R.id.show_offline_contacts).performClick();
		im.back(settings);
		// Switching to tab 0 and back to the IM tab rebuilds the list with the new setting.
		im.main.getTabHost().setCurrentTab(0);
		im.main.getTabHost().setCurrentTab(2);

		im.await(() -> im.rows().equals(Arrays.asList("Bob Available")));
	}
}
