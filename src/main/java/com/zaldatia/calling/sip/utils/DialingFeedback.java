/*
 * Gives an Activity's keypad its feedback: resume() makes the tone generator and pause() releases
 * it, so the two bracket the time the screen is shown. Between them, giveFeedback plays the given
 * ToneGenerator tone for 150 ms at volume 80, but only while a generator exists and the ringer
 * mode is normal. It then vibrates for 30 ms whether or not a tone played.
 */
package com.zaldatia.calling.sip.utils;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.Vibrator;

/**
 * The keypad's feedback: a short DTMF tone (not in silent or vibrate mode) and a short vibration.
 */
public class DialingFeedback {

	private static final int TONE_LENGTH_MS = 150;
	private static final int TONE_VOLUME = 80;
	private static final long VIBRATE_MS = 30;

	private final Activity context;
	private final boolean inCall;
	private ToneGenerator toneGenerator;

	public DialingFeedback(Activity context, boolean inCall) {
		this.context = context;
		this.inCall = inCall;
	}

	public void resume() {
		// The null check makes repeated resume() calls keep one generator instead of making
		// another.
		if (toneGenerator == null) {
			// During a call the tone goes to the voice call stream, so it is heard in the call's
			// audio; otherwise it goes to the DTMF stream.
			int stream = inCall ? AudioManager.STREAM_VOICE_CALL : AudioManager.STREAM_DTMF;
			try {
				toneGenerator = new ToneGenerator(stream, TONE_VOLUME);
			} catch (RuntimeException e) {
				// no tone generator on this device: the keypad stays silent
				toneGenerator = null;
			}
		}
	}

	public void pause() {
		if (toneGenerator != null) {
			// The generator holds native audio resources until released, and the next resume()
			// builds a fresh one.
			toneGenerator.release();
			toneGenerator = null;
		}
	}

	public void giveFeedback(int tone) {
		AudioManager audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		if (toneGenerator != null && audio.getRingerMode() == AudioManager.RINGER_MODE_NORMAL) {
			toneGenerator.startTone(tone, TONE_LENGTH_MS);
		}
		hapticFeedback();
	}

	public void hapticFeedback() {
		Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
		if (vibrator != null) {
			vibrator.vibrate(VIBRATE_MS);
		}
	}
}
