/*
 * Runs two incoming-call scenarios end to end. A SipFixture registers a user, SipServer rings the
 * app, and the test drives the call screen while checking which button rows show, the call
 * notification and the looping ring player. The first test answers on the screen and hangs up with
 * the headset button. The second answers with the headset button and declines a second call, then
 * checks both calls in the history. Every wait goes through the fixture's await or
 * awaitCallScreen, since signalling and screen updates happen asynchronously.
 */
package com.zaldatia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaPlayer;
import android.provider.CallLog;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.velnevio.ui.R;
import com.zaldatia.manager.VOPContentManager;
import com.zaldatia.models.ZaldatiaCallLog;
import com.zaldatia.service.ZaldatiaService;
import com.zaldatia.ui.VOPSIPCallActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.List;

import standin.SipServer;

@RunWith(AppTestRunner.class)
public class SipIncomingCallTest {

	@Test
	@Config(qualifiers = "w320dp-h480dp") // a phone's width, with text measured as drawn
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void anIncomingCallIsAnsweredOnItsScreenAndTheHeadsetButtonHangsUp() throws Exception {
		// Each test uses its own user, so SipServer's per-user registration and call state cannot
		// leak between tests.
		SipFixture phone = new SipFixture("4915100000021", "secret21");
		phone.launchRegistered();

		// callApp reports whether the server could start the call, so false here means nothing
		// will ring.
		assertTrue(SipServer.callApp(phone.user, "4930555666"));

		// This blocks until the call screen shows the incoming state, then returns that screen.
		VOPSIPCallActivity screen = phone.awaitCallScreen(R.string.call_state_incoming);
		assertEquals("4930555666", SipFixture.text(screen, R.id.call_screen_number));
		// While ringing only the decline/accept row is shown; the end and settings rows appear
		// after answering.
		assertEquals(View.VISIBLE, screen.findViewById(R.id.decline_accept_button_layout).getVisibility());
		assertEquals(View.GONE, screen.findViewById(R.id.end_button_layout).getVisibility());
		assertEquals(View.GONE, screen.findViewById(R.id.setting_button_layout).getVisibility());
		String notification = phone.notification(ZaldatiaService.CALL_NOTIF_ID);
		assertTrue(notification, notification.contains(phone.app.getString(R.string.lbl_incoming))
				&& notification.contains("4930555666"));
		// The player is captured before answering so its state can still be checked after the
		// service lets it go.
		MediaPlayer ring = ZaldatiaService.getInstance().getRingingPlayer();
		assertTrue(ring.isPlaying() && ring.isLooping());

		screen.findViewById(R.id.sipcall_answer_button).performClick();
		phone.awaitCallScreen(R.string.call_state_confirmed);
		// END, not merely paused, shows the ring player was released when the call connected.
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(ring).getState());
		assertEquals(View.GONE, screen.findViewById(R.id.decline_accept_button_layout).getVisibility());
		assertEquals(View.VISIBLE, screen.findViewById(R.id.end_button_layout).getVisibility());
		assertEquals(View.VISIBLE, screen.findViewById(R.id.setting_button_layout).getVisibility());
		// settle lets the native-graphics layout pass run, so the line count below reflects the
		// text as drawn at the 320dp width.
		phone.driver.settle(100);
		assertEquals(1, ((TextView) screen.findViewById(R.id.sipcall_keypad_button)).getLineCount());

		// The same headset-hook press that answers a ringing call in the other test hangs up a
		// connected one here.
		headsetButton(phone);
		// Both sides must agree: the server no longer has a call and the call screen is gone.
		phone.await("hung up", () -> !SipServer.inCall(phone.user) && !VOPSIPCallActivity.isReady());
		assertFalse(ZaldatiaService.getInstance().isInCall());
	}

	@Test
	public void theHeadsetButtonAnswersAndTheDeclineButtonRefuses() throws Exception {
		SipFixture phone = new SipFixture("4915100000022", "secret22");
		phone.launchRegistered();

		assertTrue(SipServer.callApp(phone.user, "4930555777"));
		phone.awaitCallScreen(R.string.call_state_incoming);
		headsetButton(phone);
		phone.awaitCallScreen(R.string.call_state_confirmed);
		// The far end hangs up, so the first call is logged as a completed incoming call before
		// the second one rings.
		assertTrue(SipServer.hangUp(phone.user));
		phone.await("the call screen closed", () -> !VOPSIPCallActivity.isReady());

		assertTrue(SipServer.callApp(phone.user, "4930555888"));
		VOPSIPCallActivity screen = phone.awaitCallScreen(R.string.call_state_incoming);
		MediaPlayer ring = ZaldatiaService.getInstance().getRingingPlayer();
		// Declining while ringing must also end the server call and release the ring player.
		screen.findViewById(R.id.sipcall_decline_button).performClick();
		phone.await("declined", () -> !SipServer.inCall(phone.user) && !ZaldatiaService.getInstance().isInCall());
		assertFalse(VOPSIPCallActivity.isReady());
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(ring).getState());

		// both calls are in the history: the one declined as missed
		List<ZaldatiaCallLog> history = VOPContentManager.getInstance().getHistory();
		// The newest call comes first, so index 0 is the declined call and index 1 the answered
		// one.
		assertEquals("4930555888", history.get(0).getNumber());
		assertEquals(CallLog.Calls.MISSED_TYPE, history.get(0).getType());
		assertEquals("4930555777", history.get(1).getNumber());
		assertEquals(CallLog.Calls.INCOMING_TYPE, history.get(1).getType());
	}

	private static void headsetButton(SipFixture phone) {
		// Only ACTION_DOWN of KEYCODE_HEADSETHOOK is sent, as the media-button intent a wired
		// headset produces.
		Intent press = new Intent(Intent.ACTION_MEDIA_BUTTON)
				.putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_HEADSETHOOK));
		// The press is sent as an ordered broadcast, the way media-button presses are delivered.
		phone.app.sendOrderedBroadcast(press, null);
	}
}
