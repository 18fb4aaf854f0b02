/*
 * Connects the SIP stack's callback thread to the app's main thread. Each callback copies what it
 * needs from the stack (the account status, the remote contact or the call state) into final
 * locals while still on the stack's thread. It then posts a Runnable to a main-looper Handler,
 * which changes the service, the notifications and the call screen. Call states are handled only
 * for the call that ZaldatiaSIP tracks. The ringtone player started for an incoming call is kept
 * on the service, and the first later state of that call other than INCOMING releases it.
 */
package com.zaldatia.receiver;

import android.app.Notification;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.velnevio.ui.R;
import com.zaldatia.calling.ZaldatiaSIP;
import com.zaldatia.manager.VOPNotificationManager;
import com.zaldatia.service.ZaldatiaService;
import com.zaldatia.ui.VOPSIPCallActivity;
import com.zaldatia.utils.APPLog;
import com.zaldatia.utils.VOPApplicationUtils;

import org.pjsip.pjsua.Callback;
import org.pjsip.pjsua.SWIGTYPE_p_pjsip_rx_data;
import org.pjsip.pjsua.pjsip_event;
import org.pjsip.pjsua.pjsip_inv_state;
import org.pjsip.pjsua.pjsip_status_code;
import org.pjsip.pjsua.pjsua;
import org.pjsip.pjsua.pjsua_acc_info;
import org.pjsip.pjsua.pjsua_call_info;

/**
 * Receives the SIP stack's registration and call states. The stack raises them on its own
 * thread; they are read there and handled on the main thread: the status notification and the
 * registration failure, the incoming call, the call screen, the ongoing-call notification and the
 * audio mode of a call.
 */
public class UAStateReceiver extends Callback {
	private static final String THIS_FILE = "UAStateReceiver";

	private final ZaldatiaService service;
	/**
	 * Bound to the main looper, so every posted Runnable runs on the UI thread, whatever thread
	 * the stack calls from.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper());

	public UAStateReceiver(ZaldatiaService service) {
		this.service = service;
	}

	@Override
	public void on_reg_state(int accId) {
		// The account info is read here, on the stack's thread; only the derived boolean is
		// carried to the main thread.
		pjsua_acc_info info = new pjsua_acc_info();
		pjsua.acc_get_info(accId, info);
		// Any status other than PJSIP_SC_OK counts as a failure and raises the alert.
		final boolean failed = info.getStatus() != pjsip_status_code.PJSIP_SC_OK;
		APPLog.i(THIS_FILE, "registration " + info.getStatus() + " expires " + info.getExpires());
		handler.post(new Runnable() {
			public void run() {
				if (failed) {
					service.showAlertMessage(service.getString(R.string.sip_reg_failed));
				}
				// the status layout computes its texts and icon from isRegistered()
				VOPNotificationManager.getInstance().showNotification(Notification.FLAG_ONGOING_EVENT,
						R.drawable.unregistered, service.getString(R.string.sip_reg_failed), 0L, "",
						ZaldatiaService.REGISTER_NOTIF_ID);
			}
		});
	}

	@Override
	public void on_incoming_call(int accId, final int callId, SWIGTYPE_p_pjsip_rx_data rdata) {
		// The remote contact is copied into a String here, so the Runnable never touches the
		// stack's call info.
		pjsua_call_info info = new pjsua_call_info();
		pjsua.call_get_info(callId, info);
		final String remoteContact = info.getRemote_info().getPtr();
		handler.post(new Runnable() {
			public void run() {
				service.getZaldatiaSIP().setCall(callId, true, remoteContact);
				// The ring loops until callStateChanged sees a state other than INCOMING for this
				// call.
				MediaPlayer ring = MediaPlayer.create(service, R.raw.oldphone_mono);
				ring.setLooping(true);
				ring.start();
				service.setRingingPlayer(ring);
				// The base is the current elapsedRealtime; on CONFIRMED the connect time replaces
				// it.
				showCallNotification(R.string.lbl_incoming, SystemClock.elapsedRealtime());
				service.getZaldatiaSIP().showCallScreen("Incoming...");
			}
		});
	}

	@Override
	public void on_call_state(final int callId, pjsip_event e) {
		pjsua_call_info info = new pjsua_call_info();
		pjsua.call_get_info(callId, info);
		final pjsip_inv_state state = info.getState();
		handler.post(new Runnable() {
			public void run() {
				callStateChanged(callId, state);
			}
		});
	}

	private void callStateChanged(int callId, pjsip_inv_state state) {
		ZaldatiaSIP sip = service.getZaldatiaSIP();
		// Callbacks for any other call id are dropped, so only the tracked call changes the
		// ringtone, the notifications and the screen.
		if (callId != sip.getCallId()) {
			return;
		}
		APPLog.i(THIS_FILE, "call " + callId + " " + state);
		// Any state past INCOMING stops the ring, for example an answer or a disconnect. The
		// player is cleared after release, so later states find null and skip this step.
		if (state != pjsip_inv_state.PJSIP_INV_STATE_INCOMING && service.getRingingPlayer() != null) {
			service.getRingingPlayer().release();
			service.setRingingPlayer(null);
		}
		if (state == pjsip_inv_state.PJSIP_INV_STATE_CALLING) {
			showCallNotification(R.string.lbl_dialing, SystemClock.elapsedRealtime());
		} else if (state == pjsip_inv_state.PJSIP_INV_STATE_CONFIRMED) {
			service.setIncoming(false);
			// The connect time is stored before the notification is built. The notification and
			// the call screen's chronometer both read it, so they share one base.
			sip.setConnectTime(SystemClock.elapsedRealtime());
			ZaldatiaService.setAudioInCall();
			showCallNotification(R.string.lbl_connected, sip.getConnectTime());
		} else if (state == pjsip_inv_state.PJSIP_INV_STATE_DISCONNECTED) {
			// After this the screen update below receives DISCONNECTED, and showCallState closes
			// the call screen.
			sip.callEnded();
			ZaldatiaService.unsetAudioInCall();
			VOPNotificationManager.getInstance().cancelNotification(ZaldatiaService.CALL_NOTIF_ID);
		}
		// Runs only while the call screen is open; the states above take effect either way.
		if (VOPSIPCallActivity.isReady()) {
			VOPSIPCallActivity.getInstance().showCallState(state);
		}
	}

	/**
	 * All call notifications share CALL_NOTIF_ID, so each new one replaces the last. The number
	 * comes from the service's CallInfo remote contact, parsed out of "sip:NUMBER@host".
	 */
	private void showCallNotification(int textId, long base) {
		VOPNotificationManager.getInstance().showNotification(Notification.FLAG_ONGOING_EVENT,
				R.drawable.ongoing_sip_call, service.getString(textId), base,
				VOPApplicationUtils.getInstance().parseNumber(service.getCallInfo().getRemoteContact()),
				ZaldatiaService.CALL_NOTIF_ID);
	}

	/**
	 * The headset's hook button: answers a ringing incoming call, else hangs up the current one.
	 * Returns false, leaving the press to others, when there is no call.
	 */
	public boolean handleHeadsetButton() {
		ZaldatiaSIP sip = service.getZaldatiaSIP();
		if (!sip.isInCall()) {
			return false;
		}
		if (sip.getCallState() == pjsip_inv_state.PJSIP_INV_STATE_INCOMING) {
			sip.answerCall();
		} else {
			sip.hangUp();
		}
		return true;
	}
}
