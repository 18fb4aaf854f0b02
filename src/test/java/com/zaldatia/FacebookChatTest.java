/*
 * Checks chatting with a Facebook friend through FBFixture: a message from the chat window reaches
 * the friend's inbox, the friend's replies, with and without a message type, appear in the
 * window's log, and the user's own status reaches the friend's side.
 */
package com.zaldatia;

import static org.junit.Assert.assertEquals;

import android.app.AlertDialog;
import android.widget.EditText;
import android.widget.TextView;

import com.velnevio.ui.R;
import com.zaldatia.im.ui.VOPChatWindow;

import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.Arrays;

import standin.Xml;

@RunWith(AppTestRunner.class)
public class FacebookChatTest {

	@Test
	public void chatWithAFacebookFriendBothWays() throws Exception {
		FBFixture fb = new FBFixture();
		String ann = fb.friend("Ann");
		// Ann is made available before sign-in so the list shows her as "Ann Available" once
		// signed in.
		fb.chat.available(ann, "", null);
		fb.signedIn("Ann Available");

		fb.im.tap("Ann"); // a Facebook friend opens the chat at once
		VOPChatWindow chat = (VOPChatWindow) fb.im.driver.current();
		((EditText) chat.findViewById(R.id.edit_sms_txt)).setText("hello Ann");
		chat.findViewById(R.id.send).performClick();
		fb.im.await(() -> fb.chat.inbox(ann).equals(Arrays.asList("hello Ann")));
		fb.chat.message(ann, fb.me, "hi there");
		fb.chat.send(ann, Xml.element("message", "to", fb.me).add("body", "and no type")); // a normal message

		TextView log = chat.findViewById(R.id.text_log);
		// The log writes "Me: " with a space but the friend's name followed by a colon and no
		// space, with each message ending in a newline.
		fb.im.await(() -> log.getText().toString().equals("Me: hello Ann\nAnn:hi there\nAnn:and no type\n"));
	}

	@Test
	public void theOwnStatusReachesTheFacebookFriends() throws Exception {
		FBFixture fb = new FBFixture();
		fb.friend("Ann");
		fb.signedIn("Ann Offline");
		// An empty show means the user is present with no special status.
		assertEquals("", fb.chat.show(fb.me));

		// Menu item 2 opens the status choice; picking index 1 and confirming must show "dnd" both
		// on the Facebook account and on the IM account.
		fb.im.menu(fb.im.list(), 2); // set status
		fb.im.pick(1); // busy
		fb.im.click(AlertDialog.BUTTON_POSITIVE);

		fb.im.await(() -> "dnd".equals(fb.chat.show(fb.me)));
		assertEquals("dnd", fb.im.im.show(fb.im.jid));
	}
}
