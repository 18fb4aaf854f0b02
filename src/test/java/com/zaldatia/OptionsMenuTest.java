/*
 * Walks the options menus of the tab screens. Help is opened from tab 1, and About and Exit from
 * the settings tab on tab 3. Confirming Exit stops the service and finishes the main activity.
 */
package com.zaldatia;

import static org.junit.Assert.*;

import android.app.Activity;
import android.content.DialogInterface;

import com.velnevio.ui.R;
import com.zaldatia.service.ZaldatiaService;
import com.zaldatia.ui.VOPMain;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(AppTestRunner.class)
public class OptionsMenuTest {

	@Test
	public void theTabScreensMenuShowsHelpAndAboutAndExits() throws Exception {
		Customer.signedIn("31611110000", "secret", "1");
		AppDriver driver = new AppDriver();
		VOPMain main = (VOPMain) driver.launch();
		main.getTabHost().setCurrentTab(1);
		Customer.menu(main.getCurrentActivity(), R.string.help_title);
		// The alert text doubles as the failure message, so a mismatch shows what was actually
		// displayed.
		assertTrue(Customer.alert(), Customer.alert().startsWith("Help: Zaldatia lets you make cheap calls"));
		main.getTabHost().setCurrentTab(3);
		Activity settings = main.getCurrentActivity();
		Customer.menu(settings, R.string.menu_about);
		assertTrue(Customer.alert(), Customer.alert().startsWith("About Zaldatia: "));

		Customer.menu(settings, R.string.menu_exit);
		assertEquals("Exit: Do you want to exit?", Customer.alert());
		// Confirms the exit question through its positive button.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		driver.settle(500);
		// After exit the service reports not ready, and the main activity is finishing.
		assertFalse(ZaldatiaService.isReady());
		assertTrue(main.isFinishing());
	}
}
