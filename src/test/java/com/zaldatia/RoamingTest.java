/*
 * Checks calls made while the Phone's SIM home and network differ, which makes Phone report
 * roaming. A call that counts as roaming is cancelled, either at the NEW_OUTGOING_CALL broadcast
 * or from the app's dialer, and VOPRoamingAlert opens. The preference tapped there decides whether
 * this call and later ones go through the service's access number DE_AN or are left to the
 * operator as dialled. click finds a preference by its title through the screen's root adapter.
 */
package com.zaldatia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.preference.Preference;
import android.preference.PreferenceActivity;

import com.velnevio.ui.R;
import com.zaldatia.ui.VOPDialer;
import com.zaldatia.ui.VOPRoamingAlert;
import com.zaldatia.ui.VopAskOnDial;

import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.Arrays;

/** Calls made abroad: a Pakistani SIM or a Dutch one on a German network. */
@RunWith(AppTestRunner.class)
public class RoamingTest {

	static final String DE_AN = "03012345678";

	/** Clicks the screen's preference whose title is the given text. */
	static void click(PreferenceActivity screen, String title) {
		// Walks the root adapter's rows, so i serves as both the position and the id given to
		// performItemClick. A title that is not found fails the test.
		android.widget.ListAdapter rows = screen.getPreferenceScreen().getRootAdapter();
		for (int i = 0; i < rows.getCount(); i++) {
			if (title.equals(String.valueOf(((Preference) rows.getItem(i)).getTitle()))) {
				screen.getListView().performItemClick(null, i, i);
				return;
			}
		}
		throw new AssertionError("no preference " + title);
	}

	@Test
	public void roamingAsksOnceWhetherTheServiceRoutes() {
		Phone phone = new Phone("41001", "26201");
		phone.launch();

		assertNull(phone.outgoing("030123456")); // a Berlin number
		VOPRoamingAlert alert = phone.screen(VOPRoamingAlert.class);
		assertTrue(VOPRoamingAlert.isShowing());
		assertEquals("Roaming detected", alert.getTitle().toString());
		click(alert, "Call"); // the service still routes calls abroad
		phone.driver.settle(300);
		VopAskOnDial.getInstance().findViewById(R.id.vopcall_yes_button).performClick();
		phone.driver.settle(300);
		// Routing ends in an ACTION_CALL to the access number instead of the dialled one.
		// awaitCalls waits because that route depends on the vendor's call setup.
		assertEquals(Arrays.asList(DE_AN), phone.awaitCalls(1));

		// asked once while roaming
		phone.dial(VOPDialer.getDialer(), "030123457");
		assertEquals(Arrays.asList(DE_AN, DE_AN), phone.awaitCalls(2));
		// The second call is routed as well, and no second roaming screen opened.
		assertEquals(1, phone.driver.screens().stream().filter(s -> s instanceof VOPRoamingAlert).count());
	}

	@Test
	public void roamingWithoutTheServiceLeavesCallsToTheOperator() {
		Phone phone = new Phone("41001", "26201");
		VOPDialer dialer = phone.launch();

		phone.dial(dialer, "030123456");
		VOPRoamingAlert alert = phone.screen(VOPRoamingAlert.class);
		click(alert, "When roaming abroad");
		// Clicking the preference turns whenroamingabord_key off, so backing out of the alert
		// places the call as dialled.
		assertFalse(phone.pref(R.string.whenroamingabord_key));
		alert.onBackPressed();
		phone.driver.settle(300);
		assertEquals(Arrays.asList("030123456"), phone.calls());

		phone.dial(dialer, "030123457"); // not asked again
		assertEquals(Arrays.asList("030123456", "030123457"), phone.calls());
	}

	@Test
	public void euRoamingIsLeftToTheOperator() {
		Phone phone = new Phone("20408", "26201");
		VOPDialer dialer = phone.launch();

		assertEquals("030123456", phone.outgoing("030123456"));
		assertFalse(VOPRoamingAlert.isShowing());
		// a call out of the EU zone is not EU roaming
		assertNull(phone.outgoing("+923001234567"));
		assertTrue(VOPRoamingAlert.isShowing());

		phone.dial(dialer, "030123456");
		assertEquals(Arrays.asList("030123456"), phone.calls());
	}
}
