package com.zaldatia;

import android.content.Context;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadows.ShadowContextImpl;

/**
 * Robolectric gives each context a TelephonyManager of its own, each with its own shadow state
 * (SIM, network, call state, listeners). A phone has one: every context gets the first one made.
 */
@Implements(className = "android.app.ContextImpl", isInAndroidSdk = false)
public class OnePhone extends ShadowContextImpl {

	/**
	 * Shared by all contexts; reset() clears it between tests so no phone state carries over.
	 */
	private static Object telephony;

	@Implementation
	protected Object getSystemService(String name) {
		if (!Context.TELEPHONY_SERVICE.equals(name)) {
			return super.getSystemService(name);
		}
		// The first context to ask creates the manager that every later context gets.
		if (telephony == null) {
			telephony = super.getSystemService(name);
		}
		return telephony;
	}

	/**
	 * Robolectric runs this between tests.
	 */
	@Resetter
	public static void reset() {
		telephony = null;
	}
}
