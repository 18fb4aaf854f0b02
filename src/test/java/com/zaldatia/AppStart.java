package com.zaldatia;

import android.app.Activity;
import android.app.Dialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;

import standin.StandIns;

/**
 * The README's start command (not one of the tests): starts the stand-ins, launches the app from
 * its launcher under Robolectric and prints each screen it reaches.
 */
@RunWith(AppTestRunner.class)
public class AppStart {

	@Test
	public void start() throws Exception {
		StandIns.start();
		AppDriver driver = new AppDriver();
		driver.launch();
		for (Activity screen : driver.screens()) {
			System.out.println("=== " + AppDriver.describe(screen));
		}
		Dialog dialog = ShadowDialog.getLatestDialog();
		// Only a dialog still showing is printed.
		if (dialog != null && dialog.isShowing()) {
			System.out.println("=== dialog");
			for (String text : AppDriver.visibleTexts(dialog.getWindow().getDecorView())) {
				System.out.println("  " + text);
			}
		}
	}
}
