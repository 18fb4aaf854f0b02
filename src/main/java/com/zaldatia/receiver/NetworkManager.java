/*
 * On each broadcast, starts SIP when the service is ready, SIP is not switched off and an allowed
 * network is connected. Otherwise it tears down the session: it closes an active call screen,
 * unregisters the SIP account and closes the IM connection if logged in.
 */
package com.zaldatia.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.zaldatia.im.global.VOPGlobal;
import com.zaldatia.manager.VOPPreferenceManager;
import com.zaldatia.service.ZaldatiaService;
import com.zaldatia.ui.VOPSIPCallActivity;
import com.zaldatia.utils.APPLog;
import com.zaldatia.utils.VOPApplicationUtils;

public class NetworkManager extends BroadcastReceiver {

	@Override
	public void onReceive(Context aCtx, Intent intent) {
		
		// 3G is tried first. For example, with the 3G preference off and the Wi-Fi preference on
		// and Wi-Fi connected, the second branch starts SIP; with both preferences on and both
		// networks up, sipStart runs once.
		if(ZaldatiaService.isReady() && VOPPreferenceManager.getInstance().get3gPreference()
				&& VOPApplicationUtils.getInstance().is3GConnected(aCtx) && 
					!ZaldatiaService.getInstance().isSipOff()) {
			ZaldatiaService.getInstance().getZaldatiaSIP().sipStart();
		} else if(ZaldatiaService.isReady() && VOPPreferenceManager.getInstance().getWifiPreference()
				&& VOPApplicationUtils.getInstance().isWifiConnected(aCtx) && 
					!ZaldatiaService.getInstance().isSipOff()) {
			ZaldatiaService.getInstance().getZaldatiaSIP().sipStart();
		} else {
			// Also reached when the service is not ready, in which case only this log line runs.
			APPLog.i("Network mnager -----------------", "fjasdklfla");
			if(ZaldatiaService.isReady()) {
				if(!ZaldatiaService.getInstance().isSipOff()) {
					// SIP teardown is skipped when SIP is switched off; if a call is in progress
					// and the call screen exists, the screen is closed before the account is
					// unregistered.
					if(ZaldatiaService.getInstance().isInCall() &&
							VOPSIPCallActivity.isReady()) {
						VOPSIPCallActivity.getInstance().finishScreen(true);
					}
					ZaldatiaService.getInstance().getZaldatiaSIP().unregisterAccount();
				}
				// Clearing the login flag here means repeated broadcasts call connectionClosed
				// only once per login.
				if(VOPGlobal.isZaldatiaLogin) {
					VOPGlobal.isZaldatiaLogin = false;
					VOPGlobal.isIMConnectionClosed = true;
					ZaldatiaService.getInstance().getImHandler().connectionClosed();
				}
			}
		}
	}

}
