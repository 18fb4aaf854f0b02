/*
 * Restarts the SIP stack on a broadcast when the service is running, the Wi-Fi preference is on
 * and Wi-Fi is connected; any exception is printed and ignored.
 */
package com.zaldatia.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.zaldatia.manager.VOPPreferenceManager;
import com.zaldatia.service.ZaldatiaService;
import com.zaldatia.utils.APPLog;
import com.zaldatia.utils.VOPApplicationUtils;

public class WifiReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		try {
			// isReady is checked first so getInstance is only reached when the service exists.
			if (ZaldatiaService.isReady()
					&& VOPPreferenceManager.getInstance().getWifiPreference()
					&& VOPApplicationUtils.getInstance().isWifiConnected(context)) {
				ZaldatiaService.getInstance().getZaldatiaSIP().sipStart();
				APPLog.i("here in wifi ---------------", "connected ");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
