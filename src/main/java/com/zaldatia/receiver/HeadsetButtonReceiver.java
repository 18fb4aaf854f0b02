/*
 * Forwards headset-hook presses to a UAStateReceiver held in a static field that setService sets.
 * When that receiver reports that it handled the press, the broadcast is aborted. Until setService
 * supplies a non-null value, each broadcast is only logged.
 */
package com.zaldatia.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;

import com.zaldatia.utils.APPLog;

public class HeadsetButtonReceiver extends BroadcastReceiver {
	private final static String THIS_FILE = "HeadsetButtonReceiver";
	/**
	 * Static, so every instance shares it; calling setService with null turns handling off again.
	 */
	private static UAStateReceiver UAReceiver = null;

	@Override
	public void onReceive(Context context, Intent intent) {
		APPLog.d(THIS_FILE, "onReceive");

		// Only handled while a receiver is registered
		if (UAReceiver != null) { 
			String action = intent.getAction();

			if (Intent.ACTION_MEDIA_BUTTON.equals(action)) {
				KeyEvent event = (KeyEvent) intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);

				APPLog.d(THIS_FILE, "Key : " + (event != null ? event.getKeyCode() : null));

				// Only key-down events act, so one press and release calls handleHeadsetButton
				// once, not twice.
				if (event != null && event.getAction() == KeyEvent.ACTION_DOWN) {
					// Consume the headset hook press if the receiver handled it
					if (event.getKeyCode() == KeyEvent.KEYCODE_HEADSETHOOK) {
						if (UAReceiver.handleHeadsetButton()) {
							// Stops lower-priority receivers of the ordered media-button broadcast
							// from also acting on this press.
							abortBroadcast();
						}
					}
				}
			}
		}
	}
	
	public static void setService(UAStateReceiver aUAReceiver) {
		HeadsetButtonReceiver.UAReceiver = aUAReceiver;
	}
}
