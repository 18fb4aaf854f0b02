package com.zaldatia.calling;

import android.content.Context;

/**
 * Tells whether a call made while roaming stays within the EU roaming zone.
 */
public class ZaldatiaRoamingHandler {

	private static ZaldatiaRoamingHandler instance;

	public static ZaldatiaRoamingHandler getInstance() {
		if (instance == null) {
			instance = new ZaldatiaRoamingHandler();
		}
		return instance;
	}

	public boolean isEURoamingAvailable(String phoneNumber, String imsi, Context context) {
		return false;
	}

	public void clean() {
		instance = null;
	}
}
