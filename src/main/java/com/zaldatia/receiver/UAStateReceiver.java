package com.zaldatia.receiver;

/**
 * Receives the SIP stack's registration and call states.
 */
public class UAStateReceiver {

	public boolean handleHeadsetButton() {
		return false;
	}
}
