/*
 * Checks how the Facebook connection ends: logging out from the Facebook row of the IM network
 * settings, or the server dropping the connection or closing the stream, after which the app asks
 * to sign in again and clears its Facebook login flag.
 */
package com.zaldatia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.AlertDialog;

import com.zaldatia.im.global.VOPGlobal;

import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.Arrays;

@RunWith(AppTestRunner.class)
public class FacebookConnectionTest {

	@Test
	public void theFacebookRowLogsOut() throws Exception {
		FBFixture fb = new FBFixture();
		String ann = fb.friend("Ann");
		fb.chat.available(ann, "", null);
		fb.signedIn("Ann Available");

		IMGatewayTest.openNetwork(fb.im, 5);
		// While signed in, item 1 of the Facebook row logs out; the user's presence then
		// disappears on the Facebook side (null) while the IM account stays present ("").
		fb.im.pick(1); // log out

		fb.im.await(() -> fb.chat.show(fb.me) == null);
		fb.im.main.getTabHost().setCurrentTab(0); // back to the IM tab
		fb.im.main.getTabHost().setCurrentTab(2);
		// After the tab switches the list must have dropped every Facebook row.
		fb.im.await(() -> fb.im.rows().isEmpty());
		assertFalse(VOPGlobal.isFBLogin);
		assertEquals("", fb.im.im.show(fb.im.jid));
	}

	@Test
	public void aDroppedConnectionShowsTheLostConnection() throws Exception {
		FBFixture fb = new FBFixture();
		fb.friend("Ann");
		fb.signedIn("Ann Offline");

		// drop cuts the connection with no closing, unlike endStreams in the next test; both must
		// end in the same question.
		fb.chat.drop(fb.me);

		fb.im.await(() -> "The Facebook chat connection was lost. Do you want to sign in again?".equals(fb.im.message()));
		assertFalse(VOPGlobal.isFBLogin);
	}

	@Test
	public void theServerClosingTheStreamShowsTheLostConnection() throws Exception {
		FBFixture fb = new FBFixture();
		fb.friend("Ann");
		fb.signedIn("Ann Offline");

		fb.chat.endStreams(fb.me);

		fb.im.await(() -> "The Facebook chat connection was lost. Do you want to sign in again?".equals(fb.im.message()));
		assertFalse(VOPGlobal.isFBLogin);
		// Answering no keeps the user signed out; the Facebook row's item 1 then signs in again,
		// restoring presence and Ann's row.
		fb.im.click(AlertDialog.BUTTON_NEGATIVE);
		// the Facebook row offers to log in again
		IMGatewayTest.openNetwork(fb.im, 5);
		fb.im.pick(1);
		fb.im.await(() -> VOPGlobal.isFBLogin && "".equals(fb.chat.show(fb.me)));
		assertEquals(Arrays.asList("Ann Offline"), fb.im.rows());
	}
}
