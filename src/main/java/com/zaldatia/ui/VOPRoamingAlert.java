package com.zaldatia.ui;

import android.app.Activity;

/**
 * The alert shown when a call is dialled while roaming (extra DialedNumber).
 */
public class VOPRoamingAlert extends Activity {

	private static boolean showing;

	public static boolean isShowing() {
		return showing;
	}
}
