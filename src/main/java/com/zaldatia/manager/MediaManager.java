package com.zaldatia.manager;

import android.content.Context;
import android.media.AudioManager;

import com.zaldatia.utils.VOPSystemServices;

/**
 * The audio mode during a SIP call: in-call mode while the call is connected, and the normal
 * mode, earpiece and microphone back when it ends (the call screen's mute and speaker buttons
 * change them through VOPAudioManager).
 */
public class MediaManager {

	private final AudioManager audioManager;

	public MediaManager(Context context) {
		audioManager = VOPSystemServices.getAudioManager(context);
	}

	/**
	 * Only the mode changes here; speaker, microphone and voice stream are left as the call screen
	 * sets them.
	 */
	public void setAudioInCall() {
		audioManager.setMode(AudioManager.MODE_IN_CALL);
	}

	/**
	 * Resets everything a call may have changed, so the next call starts with the earpiece and an
	 * unmuted microphone and stream.
	 */
	public void unsetAudioInCall() {
		audioManager.setMode(AudioManager.MODE_NORMAL);
		audioManager.setSpeakerphoneOn(false);
		audioManager.setMicrophoneMute(false);
		audioManager.setStreamMute(AudioManager.STREAM_VOICE_CALL, false);
	}
}
