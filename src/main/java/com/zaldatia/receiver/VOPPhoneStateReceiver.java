/*
 * Receives phone-state broadcasts and only logs a fixed message for each, ignoring the intent and
 * context.
 */
package com.zaldatia.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.zaldatia.utils.APPLog;

public class VOPPhoneStateReceiver extends BroadcastReceiver {
	
	@Override
	public void onReceive(Context context, Intent intent) {
		APPLog.i("VOPPhoneStateReceiver-----", ">>>");
	}
	
	
}
