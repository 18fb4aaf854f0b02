/*
 * Simulates calls dialled in the phone's own dialer through the Phone helper. When outgoing
 * returns null, the app has stopped the dialled call and opened the ask-on-dial question.
 * Answering yes places a call to the access number, which then goes through untouched. Answering
 * no places the dialled number itself. The last test covers a number the country does not route,
 * flight mode, and the service preference turned off.
 */
package com.zaldatia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.velnevio.ui.R;
import com.zaldatia.ui.VopAskOnDial;

import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.Arrays;
import java.util.Collections;

/** A call dialled in the phone's own dialer (NEW_OUTGOING_CALL) at home. */
@RunWith(AppTestRunner.class)
public class OutgoingCallTest {

	@Test
	public void askOnDialYesCallsThroughTheAccessNumber() {
		Phone phone = new Phone("20408", "20408");
		phone.launch();

		// Null means the app stopped the dialled call and brought up the question instead.
		assertNull(phone.outgoing("0612345678"));
		VopAskOnDial ask = VopAskOnDial.getInstance();
		TextView text = ask.findViewById(R.id.call_screen_text);
		assertEquals("Do you want to call with Zaldatia ?", text.getText().toString());
		ask.findViewById(R.id.vopcall_yes_button).performClick();
		phone.driver.settle(300);

		assertEquals("Connecting your call through Zaldatia...", text.getText().toString());
		String call = Phone.NL_AN;
		// Exactly one call is placed, and it goes to Phone.NL_AN, not to the dialled number.
		assertEquals(Arrays.asList(call), phone.awaitCalls(1));
		// the phone dials the app's own call: it goes through and the question closes
		assertEquals(call, phone.outgoing(call));
		assertTrue(ask.isFinishing());
	}

	@Test
	public void askOnDialNoCallsThroughTheOperator() {
		Phone phone = new Phone("20408", "20408");
		phone.launch();

		assertNull(phone.outgoing("0612345678"));
		VopAskOnDial ask = VopAskOnDial.getInstance();
		ask.findViewById(R.id.vopcall_no_button).performClick();
		phone.driver.settle(300);

		// No places the dialled number itself. Dialling it afterwards passes through without a new
		// question.
		assertEquals(Arrays.asList("0612345678"), phone.calls());
		assertTrue(ask.isFinishing());
		assertEquals("0612345678", phone.outgoing("0612345678"));
	}

	@Test
	public void callsTheServiceDoesNotTakeAreLeftOrStopped() {
		Phone phone = new Phone("20408", "20408");
		phone.launch();

		assertEquals("112", phone.outgoing("112")); // not a number the country routes

		phone.flightMode(true);
		// In flight mode the call is stopped and a toast shown, with no question.
		assertNull(phone.outgoing("0612345678"));
		assertEquals(phone.app.getString(R.string.flight_mode_message), AppDriver.toast());
		phone.flightMode(false);

		phone.prefs().putBoolean(phone.app.getString(R.string.vopiumservice_key), false).commit();
		// With the service preference off, the dialled number passes through unchanged.
		assertEquals("0612345678", phone.outgoing("0612345678"));

		// None of these cases opened the question or placed a call of the app's own.
		assertFalse(VopAskOnDial.isReady());
		assertEquals(Collections.emptyList(), phone.calls());
	}
}
