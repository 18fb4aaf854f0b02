package com.zaldatia;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;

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
	}
}
