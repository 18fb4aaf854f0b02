/*
 * On any broadcast it receives, starts ZaldatiaService with an ACTION_MAIN intent carrying
 * SPLASHSHOWN set to false.
 */
package com.zaldatia.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.zaldatia.service.ZaldatiaService;

public class BootReceiver extends BroadcastReceiver {

	public BootReceiver() {
	}

	@Override
	public void onReceive(Context context, Intent arg1) {

		// The incoming intent is never read, so every delivered action leads to the same service
		// start.
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.putExtra("SPLASHSHOWN", false);
		intent.setClass(context, ZaldatiaService.class);
		context.startService(intent);

	}
}
