/*
 * On any broadcast, posts an ongoing notification with the unregistered icon and the
 * registration-failed text under the service's REGISTER_NOTIF_ID.
 */
package com.zaldatia.receiver;

import android.app.Notification;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.velnevio.ui.R;
import com.zaldatia.manager.VOPNotificationManager;
import com.zaldatia.service.ZaldatiaService;

public class ConnectivityReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		// Neither the intent nor the actual network state is checked before the notification is
		// shown.
		VOPNotificationManager.getInstance().showNotification(Notification.FLAG_ONGOING_EVENT, R.drawable.unregistered,
				context.getString(R.string.sip_reg_failed), 0L, "", ZaldatiaService.REGISTER_NOTIF_ID);
	}
}
