/*
 * Tests the prompt the app shows when a call is dialled in the phone's own dialer while no
 * username is stored. Each test builds a Phone with an empty username and the same SIM home and
 * network, so it is not roaming, then launches the app and sends NEW_OUTGOING_CALL broadcasts
 * through Phone.outgoing. A null result means the app cancelled the call and asked. The button
 * pressed then decides whether the app places the call itself, which Phone.calls reads from its
 * ACTION_CALL intents.
 */
package com.zaldatia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.view.KeyEvent;

import com.zaldatia.ui.OutSideCallActivity;
import com.zaldatia.ui.VOPSMSSettings;
import com.zaldatia.ui.VOPSignupActivity;

import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.Arrays;

/** A call from the phone's own dialer while the app has no account. */
@RunWith(AppTestRunner.class)
public class OutsideCallTest {

	/**
	 * Counts the OutSideCallActivity screens the driver has recorded, which tells whether a call
	 * was asked about or let through.
	 */
	static long prompts(Phone phone) {
		return phone.driver.screens().stream().filter(s -> s instanceof OutSideCallActivity).count();
	}

	@Test
	public void askLaterAndNeverRemindLetTheCallGo() {
		Phone phone = new Phone("20408", "20408", "");
		phone.launch();

		assertNull(phone.outgoing("0612345678"));
		phone.press("Ask later");
		assertEquals(Arrays.asList("0612345678"), phone.calls());
		assertEquals("0612345678", phone.outgoing("0612345678")); // the phone dials it

		assertNull(phone.outgoing("0612345679"));
		phone.press("Never remind me");
		assertEquals(Arrays.asList("0612345678", "0612345679"), phone.calls());
		assertEquals("0612345679", phone.outgoing("0612345679"));

		// After Never remind me, a third number passes unchanged with no new prompt, so the count
		// stays at the two prompts already shown.
		assertEquals("0612345670", phone.outgoing("0612345670"));
		assertEquals(2, prompts(phone));
	}

	@Test
	public void anExistingOrNewCustomerSetsUpTheAccount() {
		Phone phone = new Phone("20408", "20408", "");
		phone.launch();

		assertNull(phone.outgoing("0612345678"));
		phone.press("Yes");
		phone.press("Existing customer");
		assertNotNull(phone.screen(VOPSMSSettings.class));

		// the next call asks again
		assertNull(phone.outgoing("0612345679"));
		// The count of 2 shows that choosing an account path did not stop the prompt for the next
		// call.
		assertEquals(2, prompts(phone));
		phone.press("Yes");
		phone.press("New customer");
		VOPSignupActivity signup = phone.screen(VOPSignupActivity.class);
		// leaving the sign-up places the call
		signup.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		phone.driver.settle(300);
		assertEquals(Arrays.asList("0612345679"), phone.calls());
	}
}
