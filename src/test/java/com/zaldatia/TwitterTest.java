/*
 * Tests the tweet features inside the IM tab against TwitterServer. The constructor sets up an IM
 * fixture and a friend, makes me follow alice and has alice post "Good morning". signedInToTwitter
 * skips the account flow by writing the account and token into preferences; enterAccount goes
 * through the IM gateway settings instead. After either, the ticker on the IM list shows the
 * friends' timeline, and clicking it opens the tweet list. From that list the tests post, retweet,
 * reply and send direct messages, checking both the toasts and what the server stored. post, row
 * and tapRow are shared by those list tests.
 */
package com.zaldatia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.velnevio.ui.R;
import com.zaldatia.im.ui.VOPIMGatewaySettingsList;
import com.zaldatia.im.ui.VOPIMSettingsActivity;
import com.zaldatia.im.ui.VOPTweetsScreen;
import com.zaldatia.im.ui.VOPTweetsTicker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.List;

import standin.TwitterServer;

@RunWith(AppTestRunner.class)
public class TwitterTest {

	final IMFixture im;
	/**
	 * The fresh suffix gives each test instance new screen names, so server-side users and
	 * timelines do not collide between tests.
	 */
	final TwitterServer.User me = TwitterServer.user("me" + IMFixture.fresh(), "Me", "tpw");
	final TwitterServer.User alice = TwitterServer.user("alice" + IMFixture.fresh(), "Alice", "apw");
	/**
	 * The id of this first tweet is checked later as the target of a reply.
	 */
	TwitterServer.Status morning;

	/**
	 * Runs once per test, since JUnit builds a new instance for each test.
	 */
	public TwitterTest() throws Exception {
		im = new IMFixture("secret");
		im.friend("Bob");
		TwitterServer.follow(me, alice);
		morning = TwitterServer.post(alice, "Good morning");
	}

	VOPTweetsTicker ticker() {
		return (VOPTweetsTicker) im.list().findViewById(R.id.ticker_text);
	}

	String pref(int key) {
		return PreferenceManager.getDefaultSharedPreferences(im.app).getString(im.app.getString(key), null);
	}

	/** The user enters the Twitter account in the IM settings (row Twitter) and comes back to the IM tab. */
	void enterAccount(String user, String password) {
		im.signedIn();
		// Row 6 of the network list is the Twitter entry.
		IMGatewayTest.openNetwork(im, 6);
		IMGatewayTest.save(im, user, password, false);
		VOPIMGatewaySettingsList gateways = VOPIMGatewaySettingsList.getInstance();
		// Delivering a cancelled result from the settings activity is what makes the gateway list
		// finish and hand control back.
		shadowOf(gateways).receiveResult(new Intent(gateways, VOPIMSettingsActivity.class), Activity.RESULT_CANCELED, null);
		assertTrue(gateways.isFinishing());
		Customer.back(im.main);
	}

	/** The app holds the Twitter account and the token the vendor issued for it, and signs in to IM. */
	void signedInToTwitter() {
		PreferenceManager.getDefaultSharedPreferences(im.app).edit()
				.putString(im.app.getString(R.string.twitter_key), me.screenName + "#tpw#false")
				.putString(im.app.getString(R.string.twitter_onauth_tokenkey), TwitterServer.token(me)).commit();
		im.signedIn();
		// The ticker showing alice's tweet is the sign that sign-in and the first timeline fetch
		// have finished.
		im.await(() -> ticker().getText().toString().contains("Good morning"));
	}

	VOPTweetsScreen openTweets() {
		ticker().performClick();
		im.driver.settle(300);
		return (VOPTweetsScreen) im.driver.current();
	}

	static List<String> row(ListView list, int i) {
		// The row is built fresh from the adapter, with no view to recycle, and its visible texts
		// are returned in order.
		return AppDriver.visibleTexts(list.getAdapter().getView(i, null, list));
	}

	void tapRow(ListView list, int i) {
		// The built row view is passed along so the click behaves like a tap on it.
		list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
		im.driver.settle(300);
	}

	/** Types into the open Twitter text dialog (what's happening, reply, message) and posts. */
	void post(String text) {
		EditText edit = im.dialog().findViewById(R.id.twitter_text_edit);
		edit.setText(text);
		im.click(AlertDialog.BUTTON_POSITIVE);
	}


	static boolean progressShowing() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		// Only a progress dialog that is still showing counts, so a dismissed one reads as false.
		return dialog instanceof android.app.ProgressDialog && dialog.isShowing();
	}

	@Test
	public void theAccountSignsInThroughTheVendorAndTheTickerScrollsTheFriendsTimeline() {
		enterAccount(me.screenName, "tpw");

		im.await(() -> ticker().getVisibility() == View.VISIBLE && ticker().getText().toString().startsWith("Alice: Good morning"));
		assertEquals(TwitterServer.token(me), pref(R.string.twitter_onauth_tokenkey));
		assertTrue(ticker().getText().toString().contains("via web"));
		// computeScroll moves the ticker by the time that has passed; after a second of
		// main-looper time its scroll offset must have grown.
		ticker().computeScroll();
		int x = ticker().getScrollX();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		ticker().computeScroll();
		assertTrue(ticker().getScrollX() > x);

		// refreshed from time to time
		TwitterServer.post(alice, "Lunch time");
		// Moving the clock ahead two minutes triggers the periodic refresh, which puts the newer
		// tweet first.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(2));
		im.await(() -> ticker().getText().toString().startsWith("Alice: Lunch time"));
	}

	@Test
	public void aWrongTwitterPasswordShowsInvalidCredentials() {
		enterAccount(me.screenName, "wrong");

		im.await(() -> "Invalid Twitter username or password.".equals(im.message()));
		// A failed sign-in clears both the stored account fields and the token, and hides the
		// ticker.
		assertEquals("##", pref(R.string.twitter_key));
		assertEquals("", pref(R.string.twitter_onauth_tokenkey));
		assertEquals(View.GONE, ticker().getVisibility());
	}

	@Test
	public void theTickerOpensTheTweetListWhoseMenuPostsATweet() {
		// alice gets a profile image so the row icon has a drawable to show.
		alice.image = IMLoginTest.PNG;
		signedInToTwitter();

		VOPTweetsScreen tweets = openTweets();
		ListView list = tweets.getListView();
		assertEquals(1, list.getAdapter().getCount());
		assertEquals(List.of(alice.screenName + ":", "Good morning"), row(list, 0).subList(0, 2));
		assertTrue(row(list, 0).get(2).endsWith(" via web"));
		ImageView icon = list.getAdapter().getView(0, null, list).findViewById(R.id.twitter_tweetlists_icon);
		assertNotNull(icon.getDrawable());

		// Menu item 0 opens the text dialog for a new status.
		im.menu(tweets, 0);
		post("Hello from the app");
		im.await(() -> "Your status has been updated.".equals(AppDriver.toast()) && !progressShowing());
		// The posted status joins the list on top, giving two rows.
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("Hello from the app", TwitterServer.timeline(me).get(0).text);
		assertEquals(List.of(me.screenName + ":", "Hello from the app"), row(list, 0).subList(0, 2));
	}

	@Test
	public void aDuplicateTweetShowsItsMessage() {
		// The same text is already on me's timeline, so the app's post below is a duplicate.
		TwitterServer.post(me, "Same again");
		signedInToTwitter();
		VOPTweetsScreen tweets = openTweets();

		im.menu(tweets, 0);
		post("Same again");

		im.await(() -> "You have already posted this status.".equals(AppDriver.toast()));
		assertFalse(progressShowing());
		// The count stays at 2, showing the duplicate was not stored as a new status.
		assertEquals(2, TwitterServer.timeline(me).size());
	}

	@Test
	public void theStatusFieldOfTheImScreenPostsAStatus() {
		signedInToTwitter();
		EditText status = im.list().findViewById(R.id.twitter_status);
		status.requestFocus();
		status.setText("Status from the IM screen");
		// Moving focus away from the status field is what asks whether to post it; settle lets
		// that dialog appear.
		im.list().findViewById(R.id.search_field).requestFocus();
		im.driver.settle(300);

		assertEquals("Do you want to post this as your Twitter status?", im.message());
		im.click(AlertDialog.BUTTON_POSITIVE);

		im.await(() -> ticker().getText().toString().startsWith("Me: Status from the IM screen"));
		assertEquals("Status from the IM screen", TwitterServer.timeline(me).get(0).text);
		// After posting, the status field is cleared.
		assertEquals("", status.getText().toString());
	}

	@Test
	public void aTweetCanBeRetweetedRepliedToAndItsAuthorMessaged() {
		signedInToTwitter();
		ListView list = openTweets().getListView();

		tapRow(list, 0);
		im.pick(0); // retweet
		im.await(() -> "Retweeted.".equals(AppDriver.toast()));
		assertEquals("RT @" + alice.screenName + ": Good morning", TwitterServer.timeline(me).get(0).text);

		tapRow(list, 0);
		im.pick(1); // reply
		EditText reply = im.dialog().findViewById(R.id.twitter_text_edit);
		// A reply starts out filled with "@" plus the author's screen name and a space.
		assertEquals("@" + alice.screenName + " ", reply.getText().toString());
		post(reply.getText() + "morning!");
		im.await(() -> "Your reply has been sent.".equals(AppDriver.toast()));
		TwitterServer.Status sent = TwitterServer.timeline(me).get(0);
		assertEquals("@" + alice.screenName + " morning!", sent.text);
		// The reply is linked to the original tweet's id.
		assertEquals(morning.id, sent.inReplyTo);

		tapRow(list, 0);
		im.pick(2); // direct message
		// The direct-message dialog names the author in its title.
		assertEquals("Send " + alice.screenName + " a message", shadowOf(im.dialog()).getTitle().toString());
		post("Coffee?");
		im.await(() -> "Your message has been sent.".equals(AppDriver.toast()));
		TwitterServer.DirectMessage message = TwitterServer.messages(alice).get(0);
		assertEquals(me, message.sender);
		assertEquals("Coffee?", message.text);
	}
}
