package com.zaldatia.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.zaldatia.calling.ZaldatiaCallUtil;
import com.zaldatia.ui.VopAskOnDial;
import com.zaldatia.utils.APPLog;
import com.zaldatia.utils.VOPApplicationUtils;

import java.util.Date;

/**
 * Broadcast receiver for outgoing calls that either routes the dialed number through
 * ZaldatiaCallUtil or, when the service flag is off, closes the ask-on-dial screen and clears the
 * call flags.
 */
public class VOPOutGoingCallReceiverIntent extends BroadcastReceiver {

	public String telNumber = "";
	public Context context;
	private ZaldatiaCallUtil zaldatiaCallUtil;
	

	@Override
	public void onReceive(Context pContext, Intent intent) {
		context = pContext;
		// Dialed number from the standard outgoing-call extra; may be null, and is passed on
		// unchecked.
		String dialNumber = intent.getStringExtra(Intent.EXTRA_PHONE_NUMBER);
		APPLog.i("here in vopoutgoingcallReceiver ======", ">>>" + new Date().getTime());
		if (VOPApplicationUtils.getInstance().isVopService()) {
			zaldatiaCallUtil = new ZaldatiaCallUtil(pContext);
			// Passes this receiver so the routing code can reach its public fields.
			zaldatiaCallUtil.checkAndRoutCall(this, dialNumber);
			APPLog.i("here in vopoutgoingcallReceiver after call process ======", ">>>" + new Date().getTime());
		} else {
			APPLog.i("here in vopoutgoingcallReceiver by zaldatia======", ">>>" + dialNumber);
			if (VopAskOnDial.isReady()) {
				VopAskOnDial.getInstance().finishActivity();
			}
			VOPApplicationUtils.getInstance().setInApplicationFlags(false);
			// Clearing both flags means the next outgoing call also takes this branch until
			// something sets the service flag again.
			VOPApplicationUtils.getInstance().setVopService(false);
		}
	}

}
