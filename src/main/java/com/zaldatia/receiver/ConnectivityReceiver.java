package com.zaldatia.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.velnevio.ui.R;
import com.zaldatia.manager.VOPNotificationManager;

public class ConnectivityReceiver extends BroadcastReceiver {

	/**
	 * Every broadcast posts the registration-failed notification, with no check of the actual
	 * connection state.
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		VOPNotificationManager.getInstance().showNotification(2, R.drawable.unregistered,
				context.getString(R.string.sip_reg_failed), 0L, "", 1);
	}
}
