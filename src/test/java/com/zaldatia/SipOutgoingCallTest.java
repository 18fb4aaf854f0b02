/*
 * Covers outgoing calls from several entry points. Dialling in the app places a SIP call whose
 * number, notification, audio mode and history row are checked; the phone's own dialer goes
 * through an ordered NEW_OUTGOING_CALL broadcast; a vendor answer read after registration is lost
 * falls back to the operator. Further tests drive the in-call keypad, mute and speaker, and make
 * call setup fail in three ways. The helper operatorCalls swaps the service's ZaldatiaGSM for one
 * that records numbers instead of dialling. outgoing returns the final result data of the ordered
 * broadcast. Each test registers a fresh SipFixture user first.
 */
package com.zaldatia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.media.AudioManager;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;

import com.velnevio.ui.R;
import com.zaldatia.calling.ZaldatiaGSM;
import com.zaldatia.service.ZaldatiaService;
import com.zaldatia.ui.NoInternetDialogActivity;
import com.zaldatia.ui.VOPHistory;
import com.zaldatia.ui.VOPSIPCallActivity;
import com.zaldatia.ui.VOPSubDialer;
import com.zaldatia.ui.VopAskOnDial;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

import standin.AccountStore;
import standin.CallSetup;
import standin.SipServer;

@RunWith(AppTestRunner.class)
public class SipOutgoingCallTest {

	@Test
	public void aDialledNumberIsCalledOverSipUntilTheUserHangsUp() throws Exception {
		SipFixture phone = new SipFixture("4915100000011", "secret11");
		phone.launchRegistered();

		phone.dial("+4930123456");

		phone.await("the call screen", () -> VOPSIPCallActivity.isReady());
		VOPSIPCallActivity screen = VOPSIPCallActivity.getInstance();
		// The screen opens in the calling state, passed in its CALLSTATUS extra, before the server
		// confirms the call.
		assertEquals(phone.app.getString(R.string.call_state_calling), screen.getIntent().getStringExtra("CALLSTATUS"));
		// The leading plus is shown as 00: "+4930123456" becomes "004930123456".
		assertEquals("004930123456", SipFixture.text(screen, R.id.call_screen_number));
		phone.awaitCallScreen(R.string.call_state_confirmed);
		// The server receives the same 00 form, so the rewrite happens before the call is placed.
		assertEquals("004930123456", SipServer.peer(phone.user));
		assertEquals(View.VISIBLE, screen.findViewById(R.id.elapsedTimeViewGroup).getVisibility());
		// The service switches the audio mode for the call; after hang-up it must return to
		// MODE_NORMAL.
		assertEquals(AudioManager.MODE_IN_CALL, audio(phone).getMode());
		assertTrue(phone.notification(ZaldatiaService.CALL_NOTIF_ID).contains("004930123456"));

		screen.findViewById(R.id.sipcall_end_button).performClick();

		phone.await("hung up", () -> !SipServer.inCall(phone.user) && !ZaldatiaService.getInstance().isInCall());
		assertFalse(VOPSIPCallActivity.isReady());
		assertTrue(screen.isFinishing());
		assertEquals(AudioManager.MODE_NORMAL, audio(phone).getMode());
		// A null notification text means the call notification was removed, not just emptied.
		assertNull(phone.notification(ZaldatiaService.CALL_NOTIF_ID));

		phone.dialer().findViewById(R.id.history).performClick();
		phone.await("the history", () -> phone.driver.current() instanceof VOPHistory);
		VOPHistory history = (VOPHistory) phone.driver.current();
		// The row is built by the adapter with no view to recycle, and its second line carries the
		// dialled number in 00 form.
		assertEquals("004930123456", SipFixture.text(history.getListAdapter().getView(0, null, history.getListView()),
				R.id.call_log_cell_second_line));

		// another app's call request, with the app's name in it, places no call
		PackageInfo other = new PackageInfo();
		other.packageName = "com.example.other";
		shadowOf(phone.app.getPackageManager()).installPackage(other);
		phone.app.createPackageContext(other.packageName, 0).sendBroadcast(new Intent(ZaldatiaService.ACTION_VOP_SIP_CALL)
				.putExtra(ZaldatiaService.APP_NAME, phone.app.getString(R.string.app_name)));
		// await returns false after 3000 ms because neither the call screen nor the ask-on-dial
		// screen appeared.
		assertFalse(phone.driver.await(() -> VOPSIPCallActivity.isReady() || VopAskOnDial.isReady(), 3000));
	}

	@Test
	public void thePhonesOwnDialerKeepsLocalNumbersWithTheOperatorAndWithoutOneCallsOverSip() throws Exception {
		SipFixture phone = new SipFixture("4915100000014", "secret14");
		phone.launchRegistered();

		// With a SIM operator present, the number comes back unchanged as result data, so the
		// operator keeps the call.
		assertEquals("112", outgoing(phone, "112"));

		TelephonyManager tm = (TelephonyManager) phone.app.getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(tm).setSimOperator(""); // no operator: the phone cannot carry it
		// null result data means the app cancelled the broadcast and takes the call itself over
		// SIP.
		assertNull(outgoing(phone, "030123456"));
		phone.awaitCallScreen(R.string.call_state_confirmed);
		// Unlike the plus form, a local number reaches the server as dialled.
		assertEquals("030123456", SipServer.peer(phone.user));
		assertTrue(SipServer.hangUp(phone.user));
		phone.await("the call screen closed", () -> !VOPSIPCallActivity.isReady());
	}

	@Test
	public void aSipAnswerAfterTheRegistrationIsLostGoesToTheOperator() throws Exception {
		SipFixture phone = new SipFixture("4915100000015", "secret15");
		phone.launchRegistered();
		List<String> operatorCalls = operatorCalls();

		phone.dial("+4930123456");
		// The main looper is driven by hand so the test can step in between sending the request
		// and reading the answer.
		ShadowLooper main = shadowOf(Looper.getMainLooper());
		main.idle(); // the call request goes to the vendor
		// isIdle turns false once the vendor's answer is queued; 500 polls of 20 ms cap the wait
		// at about ten seconds.
		for (int i = 0; i < 500 && main.isIdle(); i++) {
			Thread.sleep(20); // until the vendor's answer waits on the main thread
		}
		ZaldatiaService service = ZaldatiaService.getInstance();
		service.getZaldatiaSIP().unregisterAccount(); // the registration ends before the answer is read
		// Same ten-second cap, this time until the service itself reports it is unregistered.
		for (int i = 0; i < 500 && service.isRegistered(); i++) {
			Thread.sleep(20);
		}

		// The queued answer only runs now, after registration is gone, and must route the call
		// through the operator.
		phone.await("a call through the operator", () -> operatorCalls.contains("+4930123456"));
		assertFalse(VOPSIPCallActivity.isReady());
	}

	/** The operator calls the service places from now on, recorded instead of placed. */
	private static List<String> operatorCalls() {
		// The list is returned live, so later awaits see numbers added after this helper returns.
		List<String> operatorCalls = new ArrayList<String>();
		ZaldatiaService service = ZaldatiaService.getInstance();
		// The anonymous subclass records the number instead of dialling through the operator.
		service.setZaldatiaGSM(new ZaldatiaGSM(service) {
			@Override
			public void callThroughOperator(String number) {
				operatorCalls.add(number);
			}
		});
		return operatorCalls;
	}

	/** The phone's own dialer dials number (ordered NEW_OUTGOING_CALL); null when the app cancelled it. */
	private static String outgoing(SipFixture phone, String number) {
		// A one-element array lets the receiver write the result; "unset" tells a receiver that
		// never ran apart from a null result.
		String[] result = { "unset" };
		// As an ordered broadcast with the number as initial data, the app's receiver can rewrite
		// or clear the data before the final receiver reads it.
		phone.app.sendOrderedBroadcast(new Intent(Intent.ACTION_NEW_OUTGOING_CALL).putExtra(Intent.EXTRA_PHONE_NUMBER, number),
				null, new BroadcastReceiver() {
					@Override
					public void onReceive(Context context, Intent intent) {
						result[0] = getResultData();
					}
				}, null, Activity.RESULT_OK, number, null);
		// Waits 300 ms so the app's receiver and the final receiver both run before the result is
		// read.
		phone.driver.settle(300);
		return result[0];
	}

	@Test
	public void theInCallKeypadSendsDtmfMuteAndSpeakerWorkAndTheFarEndHangsUp() throws Exception {
		SipFixture phone = new SipFixture("4915100000012", "secret12");
		phone.launchRegistered();
		phone.dial("004420700000");
		VOPSIPCallActivity screen = phone.awaitCallScreen(R.string.call_state_confirmed);

		// The keypad opens as its own activity over the call screen.
		screen.findViewById(R.id.sipcall_keypad_button).performClick();
		phone.await("the keypad", () -> phone.driver.current() instanceof VOPSubDialer);
		VOPSubDialer keypad = (VOPSubDialer) phone.driver.current();
		keypad.findViewById(R.id.btn1).performClick();
		keypad.findViewById(R.id.btn2).performClick();
		keypad.findViewById(R.id.ButtonHash).performClick();
		// The server must get the digits in key order, as "12#".
		phone.await("DTMF at the far end", () -> "12#".equals(SipServer.dtmfReceived(phone.user)));
		keypad.findViewById(R.id.keypad_hide_button).performClick();

		// Each button toggles, so a second click must undo the first; both states are checked.
		screen.findViewById(R.id.mic_mute_button1).performClick();
		screen.findViewById(R.id.speaker_button1).performClick();
		assertTrue(audio(phone).isMicrophoneMute());
		assertTrue(audio(phone).isSpeakerphoneOn());
		screen.findViewById(R.id.speaker_button1).performClick();
		assertFalse(audio(phone).isSpeakerphoneOn());
		screen.findViewById(R.id.mic_mute_button1).performClick();
		assertFalse(audio(phone).isMicrophoneMute());

		// Here the far end ends the call, unlike the end button in the first test.
		assertTrue(SipServer.hangUp(phone.user));
		phone.await("the call screen closed", () -> !VOPSIPCallActivity.isReady());
		assertFalse(ZaldatiaService.getInstance().isInCall());
		assertEquals(AudioManager.MODE_NORMAL, audio(phone).getMode());
	}

	@Test
	public void theCallSetupSendsOtherNumbersToTheOperatorAndShowsItsErrors() throws Exception {
		SipFixture phone = new SipFixture("4915100000013", "secret13");
		phone.launchRegistered();
		List<String> operatorCalls = operatorCalls();

		// A number with no plus or 00 prefix goes to the operator, and no call screen opens.
		phone.dial("030123456");
		phone.await("a call through the operator", () -> operatorCalls.contains("030123456"));
		assertFalse(VOPSIPCallActivity.isReady());

		// Changing the password stored for this user makes the next call setup fail, and the app
		// shows its generic call error toast.
		AccountStore.get(phone.user).password = "changed";
		phone.dial("+4930123456");
		String error = phone.app.getString(R.string.error_while_processing_call);
		phone.await("the error", () -> error.equals(AppDriver.toast()));

		// dropRequests stays on for later tests unless reset, so the finally block turns it off
		// even if the await fails.
		CallSetup.dropRequests(true);
		try {
			phone.dial("+4930123456");
			phone.await("no network", () -> phone.driver.current() instanceof NoInternetDialogActivity
					&& ShadowAlertDialog.getLatestAlertDialog() != null);
		} finally {
			CallSetup.dropRequests(false);
		}
		// The title is the app-name string formatted into no_internet_connection, trimmed before
		// comparing.
		String title = phone.app.getString(R.string.no_internet_connection, phone.app.getString(R.string.app_name)).trim();
		assertEquals(title, shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
		assertFalse(VOPSIPCallActivity.isReady());
	}

	private static AudioManager audio(SipFixture phone) {
		return (AudioManager) phone.app.getSystemService(Context.AUDIO_SERVICE);
	}
}
