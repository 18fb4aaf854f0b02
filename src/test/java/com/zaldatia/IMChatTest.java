/*
 * Drives the IM chat screens against the IM server that IMFixture sets up. The first test has a
 * signed-in user open a chat with a roster friend, swap messages, find the chat in the
 * active-chats list and then remove it. The second recreates the active-chats screen to check that
 * its receivers are not left registered twice. The third checks that a message arriving while
 * another tab is shown posts a notification, and that opening the notification shows the chat.
 */
package com.zaldatia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.velnevio.ui.R;
import com.zaldatia.im.ui.VOPChatContactsList;
import com.zaldatia.im.ui.VOPChatWindow;
import com.zaldatia.im.ui.VOPMainContactsList;

import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.Arrays;

@RunWith(AppTestRunner.class)
public class IMChatTest {

	@Test
	public void chatInTheChatWindowAndTheActiveChats() throws Exception {
		IMFixture im = new IMFixture("secret");
		String bob = im.friend("Bob");
		// Bob is marked online before sign-in, so his presence is part of the roster the app
		// receives.
		im.im.available(bob, "", null);
		VOPMainContactsList list = im.signedIn();

		im.tap("Bob");
		im.pick(1); // chat
		// The pick is expected to open the chat window, so the current activity is cast to it; the
		// cast fails if anything else came up.
		VOPChatWindow chat = (VOPChatWindow) im.driver.current();
		((EditText) chat.findViewById(R.id.edit_sms_txt)).setText("hello Bob");
		chat.findViewById(R.id.send).performClick();
		// Waits until the text reaches Bob's inbox on the server, which proves the send left the
		// app, before Bob's reply is injected.
		im.await(() -> im.im.inbox(bob).equals(Arrays.asList("hello Bob")));
		im.im.message(bob, im.jid, "hi there");
		TextView log = chat.findViewById(R.id.text_log);
		// Outgoing lines carry "Me: " with a space and incoming ones "Bob:" with none, and each
		// line ends in a newline.
		im.await(() -> log.getText().toString().equals("Me: hello Bob\nBob:hi there\n"));

		im.menu(list, 1); // active chats
		VOPChatContactsList chats = (VOPChatContactsList) im.driver.current();
		ListView rows = chats.getListView();
		// Renders row 0 through the adapter with no view to recycle, to read the contact name as
		// the user sees it.
		assertEquals("Bob", ((TextView) rows.getAdapter().getView(0, null, rows).findViewById(R.id.chat_lists_text)).getText());

		// The menu goes to the chat window, not the list. Removing the chat must finish that
		// window and also empty the active-chats adapter fetched earlier.
		im.menu(chat, 0); // remove chat
		assertTrue(chat.isFinishing());
		assertEquals(0, rows.getAdapter().getCount());
	}

	@Test
	public void theActiveChatsTurnedWithThePhoneLeaveNoReceiverBehind() throws Exception {
		IMFixture im = new IMFixture("secret");
		im.friend("Bob");
		im.menu(im.signedIn(), 1); // active chats
		Intent destroy = new Intent("com.zaldatia.im.ui.intent.action.DESTROY");
		// Counts the receivers for the DESTROY action before the screen is recreated. An equal
		// count afterwards means the old instance unregistered what the new one registers.
		int receivers = shadowOf(im.app).getReceiversForIntent(destroy).size();

		im.driver.current().recreate(); // the phone is turned
		im.driver.settle(300);

		// Recreating must bring back the active-chats screen itself, not some other activity.
		assertTrue(im.driver.current() instanceof VOPChatContactsList);
		assertEquals(receivers, shadowOf(im.app).getReceiversForIntent(destroy).size());
	}

	@Test
	public void aMessageAwayFromTheImScreensIsNotifiedAndOpensTheChat() throws Exception {
		IMFixture im = new IMFixture("secret");
		String bob = im.friend("Bob");
		im.im.available(bob, "", null);
		im.signedIn();
		// Tab 0 takes the user off the IM tab, which is tab 2, so the incoming message has to come
		// through a notification.
		im.main.getTabHost().setCurrentTab(0);

		im.im.message(bob, im.jid, "are you there?");

		NotificationManager manager = im.app.getSystemService(NotificationManager.class);
		// Polls until a notification with id 2 is posted, since the message reaches the app
		// asynchronously.
		im.await(() -> shadowOf(manager).getNotification(2) != null);
		Notification notification = shadowOf(manager).getNotification(2);
		assertEquals("are you there?", notification.tickerText);
		// Sending the content intent acts as the user tapping the notification. The chat window it
		// opens must already hold the message in the incoming "Bob:" form.
		notification.contentIntent.send();
		im.await(() -> im.driver.current() instanceof VOPChatWindow);
		TextView log = im.driver.current().findViewById(R.id.text_log);
		assertEquals("Bob:are you there?\n", log.getText().toString());
	}
}
