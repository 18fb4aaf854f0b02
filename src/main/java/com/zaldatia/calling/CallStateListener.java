/*
 * Watches call states and, after a call that went off-hook returns to idle, clears the in-call
 * flag; when the service is ready, it also turns the service's logging back on and unregisters
 * this listener.
 */
package com.zaldatia.calling;

import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.zaldatia.service.ZaldatiaService;
import com.zaldatia.utils.VOPApplicationUtils;
import com.zaldatia.utils.VOPSystemServices;

public class CallStateListener extends PhoneStateListener {
    /**
     * Set only by an off-hook state, so an idle report that was not preceded by an off-hook state
     * is ignored.
     */
    boolean called = false;

    @Override
    public void onCallStateChanged(int state, String incomingNumber) {
        super.onCallStateChanged(state, incomingNumber);
        if (state == TelephonyManager.CALL_STATE_OFFHOOK)// When phone call is in use
            called = true;
        if (called && state == TelephonyManager.CALL_STATE_IDLE) // on hung up event
        {
            called = false;
            VOPApplicationUtils.getInstance().setInSideCall(false);
            if (ZaldatiaService.isReady()) {
                ZaldatiaService.getInstance().setWriteLog(true);
                TelephonyManager telManager = VOPSystemServices.getTelephonyManager(ZaldatiaService.getInstance());
                telManager.listen(this, LISTEN_NONE);
            }
        }
    }
}
