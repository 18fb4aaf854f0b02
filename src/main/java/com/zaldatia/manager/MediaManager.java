package com.zaldatia.manager;

/**
 * The audio mode during a SIP call.
 */
public class MediaManager {

	public void setAudioInCall() {
	}

	public void unsetAudioInCall() {
	}
}
