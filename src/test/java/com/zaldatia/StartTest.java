/*
 * Checks where launch leads: a fresh install lands on account activation, while a stored
 * valid_user_key leads to the four-tab main screen with the dialer first and SMS on tab 1.
 */
package com.zaldatia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.TabActivity;
import android.preference.PreferenceManager;
import android.widget.TabHost;

import com.velnevio.ui.R;
import com.zaldatia.ui.VOPAccountActivation;
import com.zaldatia.ui.VOPDialer;
import com.zaldatia.ui.VOPMain;
import com.zaldatia.ui.VOPSendSMS;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

@RunWith(AppTestRunner.class)
public class StartTest {

	@Test
	public void aNewUserIsSentToActivation() {
		Activity screen = new AppDriver().launch();

		assertTrue(AppDriver.describe(screen), screen instanceof VOPAccountActivation);
		assertNotNull(screen.findViewById(R.id.account_activate_text1));
	}

	@Test
	public void anActiveUserGetsTheMainScreen() {
		android.app.Application app = RuntimeEnvironment.getApplication();
		// The second test stores valid_user_key before launch and the first stores nothing; that
		// difference is what decides the screen.
		PreferenceManager.getDefaultSharedPreferences(app).edit()
				.putInt(app.getString(R.string.valid_user_key), 0).commit();

		Activity screen = new AppDriver().launch();

		assertTrue(AppDriver.describe(screen), screen instanceof VOPMain);
		TabHost tabs = ((TabActivity) screen).getTabHost();
		assertEquals(4, tabs.getTabWidget().getTabCount());
		assertTrue(((VOPMain) screen).getCurrentActivity() instanceof VOPDialer);
		// Finding the digit-5 button confirms the dialer layout was actually inflated inside the
		// tab.
		assertNotNull(((VOPMain) screen).getCurrentActivity().findViewById(R.id.btn5));

		tabs.setCurrentTab(1);
		assertTrue(((VOPMain) screen).getCurrentActivity() instanceof VOPSendSMS);
	}
}
