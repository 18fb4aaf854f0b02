/*
 * Covers roster changes made from the IM list: adding a contact who then accepts, answering
 * incoming subscription requests, deleting an offline contact while the list reorders, and setting
 * one's own status. Subscription state is read from the server's roster maps. Their values join
 * the subscription with "+ask" while a request is still unanswered.
 */
package com.zaldatia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.AlertDialog;
import android.widget.EditText;

import com.velnevio.ui.R;
import com.zaldatia.im.ui.VOPMainContactsList;

import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.Arrays;

import standin.Xml;

@RunWith(AppTestRunner.class)
public class IMContactsTest {

	@Test
	public void anAddedContactAppearsOnceItAccepts() throws Exception {
		IMFixture im = new IMFixture("secret");
		im.friend("Bob");
		// Dave gets a fresh id but is not made a friend, so he starts outside the user's roster.
		String dave = IMFixture.fresh();
		VOPMainContactsList list = im.signedIn();

		im.menu(list, 3); // add contact
		((EditText) im.dialog().findViewById(R.id.username_edit)).setText(dave);
		im.click(AlertDialog.BUTTON_POSITIVE);
		// The user's roster entry for Dave becomes "none+ask": the request went out and has no
		// answer yet.
		im.await(() -> "none+ask".equals(im.im.roster(im.jid).get(dave + IMFixture.DOMAIN)));

		// Dave's side answers with a "subscribed" presence and then comes online; his row is
		// expected only after both.
		im.im.send(dave + IMFixture.DOMAIN, Xml.element("presence", "to", im.jid, "type", "subscribed"));
		im.im.available(dave + IMFixture.DOMAIN, "", null);
		im.await(() -> im.rows().contains(dave + " Available"));
	}

	@Test
	public void requestsAreAcceptedOrRefused() throws Exception {
		IMFixture im = new IMFixture("secret");
		im.friend("Bob");
		String eve = IMFixture.fresh() + IMFixture.DOMAIN;
		String frank = IMFixture.fresh() + IMFixture.DOMAIN;
		im.signedIn();

		im.im.send(eve, Xml.element("presence", "to", im.jid, "type", "subscribe"));
		im.await(() -> (eve + " wants to add you as a contact. Accept?").equals(im.message()));
		im.click(AlertDialog.BUTTON_POSITIVE);
		// Accepting sets Eve's entry for the user to "to". The user's entry for Eve reads
		// "from+ask", so a request back to Eve is still pending.
		im.await(() -> "to".equals(im.im.roster(eve).get(im.jid)));
		assertEquals("from+ask", im.im.roster(im.jid).get(eve));

		im.im.send(frank, Xml.element("presence", "to", im.jid, "type", "subscribe"));
		im.await(() -> (frank + " wants to add you as a contact. Accept?").equals(im.message()));
		// Refusing leaves Frank at "none" toward the user, and no entry for Frank is added to the
		// user's roster.
		im.click(AlertDialog.BUTTON_NEGATIVE);
		im.await(() -> "none".equals(im.im.roster(frank).get(im.jid)));
		assertFalse(im.im.roster(im.jid).containsKey(frank));
	}

	@Test
	public void anOfflineContactIsDeleted() throws Exception {
		IMFixture im = new IMFixture("secret");
		String bob = im.friend("Bob");
		String carol = im.friend("Carol");
		String dan = im.friend("Dan");
		im.im.available(bob, "", null);
		im.signedIn();
		// Online contacts are listed before offline ones, so Bob comes first and Carol and Dan
		// follow while both are offline.
		im.await(() -> im.rows().equals(Arrays.asList("Bob Available", "Carol Offline", "Dan Offline")));

		im.tap("Carol");
		im.pick(0); // delete
		im.await(() -> "Do you want to delete Carol from your contacts?".equals(im.message()));
		// Dan coming online moves Carol from row 1 to row 2 while the question is open. The delete
		// must still remove Carol, not whatever row sits where she was tapped.
		im.im.available(dan, "", null); // the list reorders while the question is open
		im.await(() -> im.rows().equals(Arrays.asList("Bob Available", "Dan Available", "Carol Offline")));
		im.click(AlertDialog.BUTTON_POSITIVE);

		// After confirming, Carol is gone from the rows and from the user's roster, and her own
		// entry toward the user is "none".
		im.await(() -> im.rows().equals(Arrays.asList("Bob Available", "Dan Available")));
		im.await(() -> !im.im.roster(im.jid).containsKey(carol));
		assertEquals("none", im.im.roster(carol).get(im.jid));
	}

	@Test
	public void ownStatusIsAvailableBusyOrAway() throws Exception {
		IMFixture im = new IMFixture("secret");
		im.friend("Bob");
		VOPMainContactsList list = im.signedIn();

		// shows[i] is the server show expected after picking status row i: row 0 gives "", row 1
		// "dnd" and row 2 "away". The order 1, 2, 0 changes the value at every step and ends back
		// on available.
		String[] shows = { "", "dnd", "away" };
		for (int item : new int[] { 1, 2, 0 }) {
			im.menu(list, 2); // set status
			im.pick(item);
			im.click(AlertDialog.BUTTON_POSITIVE);
			im.await(() -> shows[item].equals(im.im.show(im.jid)));
		}

		// a choice that was cancelled is forgotten: Set sends the row shown as checked
		im.menu(list, 2);
		im.pick(2);
		im.click(AlertDialog.BUTTON_NEGATIVE);
		im.menu(list, 2);
		im.click(AlertDialog.BUTTON_POSITIVE);
		// driver.await returning false means the show never left "" within 1000. So the cancelled
		// pick of row 2 was not sent, and Set sent the checked available row.
		assertFalse(im.driver.await(() -> !"".equals(im.im.show(im.jid)), 1000));
	}
}
