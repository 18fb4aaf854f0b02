/*
 * Checks what the dialer does with a typed number: which calls go to an access number, which go
 * out as typed, and which alerts stop a call. Each test builds a Phone for a SIM and a network
 * operator, opens the dialer by launching or by restoring screens, dials with phone.dial, and
 * compares the calls placed through calls or awaitCalls.
 */
package com.zaldatia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageButton;

import com.velnevio.ui.R;
import com.zaldatia.ui.VOPDialer;
import com.zaldatia.ui.VOPMain;
import com.zaldatia.ui.VOPSIPCallActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Collections;

/** A number typed in the dialer while not registered by SIP. */
@RunWith(AppTestRunner.class)
public class DialerCallTest {

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE) // images decoded as drawn
	public void aTypedNumberGoesThroughTheAccessNumberOrTheOperator() {
		Phone phone = new Phone("20408", "20408");
		VOPDialer dialer = phone.launch();
		// Each key image must hold at least two distinct fully opaque colors along its middle
		// pixel row, which a blank or single-color bitmap fails.
		for (int id : new int[] { R.id.btn0, R.id.btn1, R.id.btn8, R.id.Erase, R.id.Call, R.id.contacts, R.id.history }) {
			Bitmap image = ((BitmapDrawable) ((ImageButton) dialer.findViewById(id)).getDrawable()).getBitmap();
			int[] middle = new int[image.getWidth()];
			image.getPixels(middle, 0, middle.length, 0, image.getHeight() / 2, middle.length, 1);
			// p >>> 24 is the alpha byte read unsigned; keeping 0xff drops transparent and
			// half-transparent pixels, so the background does not count as a color.
			assertTrue(Arrays.stream(middle).filter(p -> p >>> 24 == 0xff).distinct().count() > 1); // shape and word
		}

		phone.dial(dialer, "0612345678"); // a Dutch mobile number, routed by the service
		// The routed call goes to the Dutch access number, not to 0612345678.
		assertEquals(Arrays.asList(Phone.NL_AN), phone.awaitCalls(1));
		phone.dial(dialer, "112"); // shorter than the country's numbers: the operator's

		// calls is read with no wait, so the call to 112 must already be placed when dial returns,
		// after the routed call.
		assertEquals(Arrays.asList(Phone.NL_AN, "112"), phone.calls());
	}

	@Test
	public void theDialersGatesStopOrTurnTheCall() {
		Phone phone = new Phone("20408", "20408");
		VOPDialer dialer = phone.launch();

		// Three gates are tried in turn, each undone before the next: flight mode, an empty SIM
		// operator, and the service turned off.
		phone.flightMode(true);
		phone.dial(dialer, "0612345678");
		assertNotNull(Phone.dialog("Airplane mode is on"));
		// The Call button stays enabled after the alert, so the user can dial again.
		assertTrue(dialer.findViewById(R.id.Call).isEnabled());
		phone.flightMode(false);

		phone.telephony.setSimOperator("");
		phone.dial(dialer, "0612345678");
		assertNotNull(Phone.dialog("Network problem"));
		phone.telephony.setSimOperator("20408");

		phone.prefs().putBoolean(phone.app.getString(R.string.vopiumservice_key), false).commit();
		phone.dial(dialer, "0612345678");
		assertNotNull(Phone.dialog("Zaldatia is off"));
		// Only the service-off alert offers Normal call; the two earlier gates placed nothing, so
		// the list holds just this call as typed.
		phone.press("Normal call");

		assertEquals(Arrays.asList("0612345678"), phone.calls());
		assertTrue(dialer.findViewById(R.id.Call).isEnabled());
	}

	@Test
	public void theDialerBroughtBackWithoutTheServiceStillChecksTheCall() {
		Phone phone = new Phone("20408", "20408");
		// The call screen is restored first and the main screen second, with no normal launch; the
		// dialer is then the main screen's current tab activity.
		phone.driver.restore(VOPSIPCallActivity.class); // the system brings back the killed app's screens
		VOPDialer dialer = (VOPDialer) ((VOPMain) phone.driver.restore(VOPMain.class)).getCurrentActivity();

		phone.flightMode(true);
		phone.dial(dialer, "0612345678");
		assertNotNull(Phone.dialog("Airplane mode is on"));
		assertTrue(dialer.findViewById(R.id.Call).isEnabled());
	}

	@Test
	public void aCountryWithoutAccessNumberIsNotSupported() {
		Phone phone = new Phone("20801", "20801"); // France: not in the country list
		VOPDialer dialer = phone.launch();

		phone.dial(dialer, "0612345678");
		assertNotNull(Phone.dialog("Unknown country"));
		// the phone's own call is left alone
		assertEquals("0612345678", phone.outgoing("0612345678"));
		assertEquals(Collections.emptyList(), phone.calls());
	}

	@Test
	public void aDialTheServiceCannotTakeGoesToTheOperator() {
		Phone phone = new Phone("20408", "20408");
		// With a null subscriber id the service cannot take the dial, so the number must go to the
		// operator unchanged.
		phone.telephony.setSubscriberId(null); // the SIM's identity cannot be read
		VOPDialer dialer = phone.launch();

		phone.dial(dialer, "0612345678");

		assertEquals(Arrays.asList("0612345678"), phone.calls());
	}

	@Test
	public void theVendorsRefusalOfTheCallSetupIsShownAndNoCallIsPlaced() {
		Phone phone = new Phone("20408", "20408");
		// A wrong stored password makes the vendor refuse the call setup; the refusal arrives as a
		// toast, awaited up to 15 seconds, and no call is placed at all, not even through the
		// operator.
		phone.prefs().putString(phone.app.getString(R.string.password_key), "wrong").commit();
		VOPDialer dialer = phone.launch();

		phone.dial(dialer, "0612345678");

		assertTrue(phone.driver.await(() -> ShadowToast.getLatestToast() != null, 15000));
		assertEquals("Wrong username or password.", AppDriver.toast());
		assertEquals(Collections.emptyList(), phone.calls());
	}
}
