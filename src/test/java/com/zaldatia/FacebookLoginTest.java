/*
 * Checks signing in to Facebook from the IM settings: the friend list with presence, status text
 * and avatars, a challenge listing more than one qop option, and a wrong password.
 */
package com.zaldatia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import com.zaldatia.im.contactsmanager.VOPMainContactsManager;
import com.zaldatia.im.global.VOPGlobal;
import com.zaldatia.models.VOPMainContactsInfo;

import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.Arrays;

import standin.FacebookChat;

@RunWith(AppTestRunner.class)
public class FacebookLoginTest {

	@Test
	public void theFacebookRowSignsInAndListsTheFriendsWithPresenceAndAvatars() throws Exception {
		FBFixture fb = new FBFixture();
		String ann = fb.friend("Ann");
		fb.friend("Ben");
		fb.chat.vcard(ann, "Ann", IMLoginTest.PNG);
		// Ann is away with status text, so her row must show that text; Ben, with no presence
		// sent, shows Offline.
		fb.chat.available(ann, "away", "on the road");

		fb.signIn("pass");

		fb.im.await(() -> VOPGlobal.isFBLogin && fb.im.rows().equals(Arrays.asList("Ann on the road", "Ben Offline")));
		VOPMainContactsInfo annInfo = VOPMainContactsManager.getMainContactsManager().getUserFromMainList(ann);
		assertEquals(2, annInfo.getUserstatus()); // away
		// The avatar is awaited because it may arrive after the rows are listed.
		fb.im.await(() -> annInfo.getIconBitmap() != null);
		assertEquals("", fb.chat.show(fb.me));
	}

	@Test
	public void aChallengeOfferingAQopListSignsIn() throws Exception {
		FBFixture fb = new FBFixture();
		fb.friend("Ann");
		// The static option is set back to "auth" in finally, so later tests see the single option
		// even if this sign-in fails.
		FacebookChat.qopOptions = "auth,auth-int";
		try {
			fb.signedIn("Ann Offline");
		} finally {
			FacebookChat.qopOptions = "auth";
		}
	}

	@Test
	public void aWrongPasswordShowsFacebookInvalidCredentials() throws Exception {
		FBFixture fb = new FBFixture();
		fb.friend("Ann");

		fb.signIn("wrong");

		fb.im.await(() -> "Invalid Facebook username or password.".equals(fb.im.message()));
		assertFalse(VOPGlobal.isFBLogin);
		// After the refusal the account has no presence at all (null), unlike the empty show of a
		// signed-in user.
		assertNull(fb.chat.show(fb.me));
	}
}
