package com.zaldatia.calling;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.os.IBinder;
import android.os.SystemClock;
import android.provider.CallLog;

import com.velnevio.ui.R;
import com.zaldatia.http.VOPHttpCallRequest;
import com.zaldatia.manager.MediaManager;
import com.zaldatia.manager.VOPContentManager;
import com.zaldatia.manager.VOPPreferenceManager;
import com.zaldatia.models.CallInfo;
import com.zaldatia.models.UserInfo;
import com.zaldatia.receiver.HeadsetButtonReceiver;
import com.zaldatia.receiver.UAStateReceiver;
import com.zaldatia.service.ZaldatiaService;
import com.zaldatia.ui.VOPDialer;
import com.zaldatia.ui.VOPSIPCallActivity;
import com.zaldatia.utils.VOPApplicationUtils;

import org.pjsip.pjsua.pjsip_cred_info;
import org.pjsip.pjsua.pjsip_inv_state;
import org.pjsip.pjsua.pjsip_status_code;
import org.pjsip.pjsua.pjsua;
import org.pjsip.pjsua.pjsua_acc_config;
import org.pjsip.pjsua.pjsua_acc_info;
import org.pjsip.pjsua.pjsua_call_info;

/**
 * The service's SIP side (registration and VoIP calls), over the pjsua stack. The account is the
 * user's own (username and password of the preferences) at R.string.sip_server; its id is kept
 * by the service (getAccountId, -1 for none), the current call's id here (-1 for none).
 */
public class ZaldatiaSIP {

	/**
	 * This is set on every loadAndConnectStack call, whether or not pjsua started; nothing here
	 * clears it.
	 */
	public static boolean hasSipStack;

	private final ZaldatiaService service;
	private BroadcastReceiver deviceStateReceiver;
	private boolean inCall;
	private boolean stackStarted;
	/**
	 * Holds "username:password" of the account last added, so sipStart can tell whether the saved
	 * credentials changed.
	 */
	private String accountCredentials;
	private int callId = -1;
	private long connectTime;
	private long callDate;
	private boolean incomingCall;

	public ZaldatiaSIP(ZaldatiaService service) {
		this.service = service;
	}

	/**
	 * Starts pjsua once, with the service's state receiver as its callback, which also takes the
	 * headset button; the audio mode of calls goes to a MediaManager.
	 */
	public void loadAndConnectStack() {
		hasSipStack = true;
		if (stackStarted) {
			return;
		}
		UAStateReceiver userAgentReceiver = new UAStateReceiver(service);
		pjsua.create();
		pjsua.setCallbackObject(userAgentReceiver);
		// stackStarted is true only when start succeeded; until then sipStart, registration checks
		// and calls do nothing.
		stackStarted = pjsua.start() == pjsua.PJ_SUCCESS;
		ZaldatiaService.setUAStateReceiver(userAgentReceiver);
		ZaldatiaService.setMediaManager(new MediaManager(service));
		HeadsetButtonReceiver.setService(userAgentReceiver);
	}

	/**
	 * Registers the user's account when the service is on and an allowed network (use_wifi,
	 * use_3g) is up: the account added before registers again while its credentials are the
	 * saved ones, else a new one is added. The outcome arrives in UAStateReceiver.
	 */
	public void sipStart() {
		if (!stackStarted || !VOPApplicationUtils.getInstance().isValidConnection(service)) {
			return;
		}
		UserInfo user = VOPPreferenceManager.getInstance().getUserInfoFromPreferences();
		// With no username or password there is no account to register.
		if (user.getUsername().length() == 0 || user.getPassword().length() == 0) {
			return;
		}
		String credentials = user.getUsername() + ":" + user.getPassword();
		// Same credentials and an existing account: only the registration is renewed (1 =
		// register), and no second account is added.
		if (service.getAccountId() != -1 && credentials.equals(accountCredentials)) {
			pjsua.acc_set_registration(service.getAccountId(), 1);
			return;
		}
		// Changed credentials: the old account is deleted first, so only one account is ever held.
		if (service.getAccountId() != -1) {
			pjsua.acc_del(service.getAccountId());
			service.setAccountId(-1);
		}
		String server = service.getString(R.string.sip_server);
		pjsip_cred_info cred = new pjsip_cred_info();
		// The realm "*" lets pjsip answer a challenge from any realm with these credentials.
		cred.setRealm(pjsua.pj_str_copy("*"));
		cred.setUsername(pjsua.pj_str_copy(user.getUsername()));
		cred.setData(pjsua.pj_str_copy(user.getPassword()));
		pjsua_acc_config accConfig = new pjsua_acc_config();
		accConfig.setId(pjsua.pj_str_copy("sip:" + user.getUsername() + "@" + server));
		accConfig.setReg_uri(pjsua.pj_str_copy("sip:" + server));
		accConfig.setCred_count(1);
		accConfig.setCred_info(cred);
		int[] accId = new int[1];
		// PJ_TRUE makes this the default account. On failure the account id stays -1 and
		// accountCredentials is unchanged, so the next sipStart tries again.
		if (pjsua.acc_add(accConfig, pjsua.PJ_TRUE, accId) == pjsua.PJ_SUCCESS) {
			service.setAccountId(accId[0]);
			accountCredentials = credentials;
		}
	}

	public void sipStop() {
		if (stackStarted) {
			stackStarted = false;
			pjsua.destroy();
		}
	}

	public boolean isRegistered() {
		pjsua_acc_info info = new pjsua_acc_info();
		// Registered means the last registration was answered 200 and its expiry is still above
		// zero.
		return stackStarted && service.getAccountId() != -1
				&& pjsua.acc_get_info(service.getAccountId(), info) == pjsua.PJ_SUCCESS
				&& info.getStatus() == pjsip_status_code.PJSIP_SC_OK && info.getExpires() > 0;
	}

	public void unregisterAccount() {
		if (stackStarted && service.getAccountId() != -1) {
			// 0 unregisters but keeps the account, so sipStart with the same credentials registers
			// it again.
			pjsua.acc_set_registration(service.getAccountId(), 0);
		}
	}

	public IBinder getBinder() {
		return null;
	}

	public BroadcastReceiver getDeviceStateReceiver() {
		return deviceStateReceiver;
	}

	public void setDeviceStateReceiver(BroadcastReceiver deviceStateReceiver) {
		this.deviceStateReceiver = deviceStateReceiver;
	}

	/**
	 * Asks the vendor's call setup how to place a call: its reply comes to the service's
	 * callStartOnSuccessResponse (a SIP target, or "" for the operator).
	 */
	public void checkSIP(String number) {
		VOPHttpCallRequest callRequest = ZaldatiaGSM.callSetupRequest(service, number);
		callRequest.setResponseType(1);
		callRequest.execute();
	}

	/** Calls sip:number@sip_server (a phone number or an IM id's SIP user part) and opens the call screen. */
	public void makeCall(String number) {
		// Only one SIP call at a time.
		if (isInCall()) {
			service.showAlertMessage(service.getString(R.string.warning_already_incall));
			return;
		}
		String uri = "sip:" + number + "@" + service.getString(R.string.sip_server);
		int[] id = new int[1];
		// When the stack is not started, call_make_call is not tried. Either failure re-enables
		// the dialer so the user can dial again.
		if (!stackStarted || pjsua.call_make_call(service.getAccountId(), pjsua.pj_str_copy(uri), 0, null, null, id) != pjsua.PJ_SUCCESS) {
			service.showAlertMessage(service.getString(R.string.call_error));
			if (VOPDialer.isReady()) {
				VOPDialer.getDialer().setEnabled();
			}
			return;
		}
		// The current call is taken only once pjsua gave it an id.
		setCall(id[0], false, uri);
		showCallScreen(service.getString(R.string.call_state_calling));
	}

	/** Takes a new current call, outgoing or incoming. */
	public void setCall(int id, boolean incoming, String remoteContact) {
		callId = id;
		// callDate is wall-clock time for the call log. connectTime is
		// SystemClock.elapsedRealtime() at connect, and 0 until the call connects.
		callDate = System.currentTimeMillis();
		connectTime = 0;
		incomingCall = incoming;
		setInCall(true);
		service.setIncoming(incoming);
		service.setCallInfo(new CallInfo(remoteContact));
	}

	public int getCallId() {
		return callId;
	}

	/** The current call's state, or null when there is none. */
	public pjsip_inv_state getCallState() {
		pjsua_call_info info = new pjsua_call_info();
		return callId != -1 && pjsua.call_get_info(callId, info) == pjsua.PJ_SUCCESS ? info.getState() : null;
	}

	/**
	 * The value must come from SystemClock.elapsedRealtime() and be non-zero: callEnded subtracts
	 * it from elapsedRealtime, and 0 means never connected.
	 */
	public void setConnectTime(long connectTime) {
		this.connectTime = connectTime;
	}

	public long getConnectTime() {
		return connectTime;
	}

	/**
	 * Clears the current call once it is disconnected, after writing it to the call history when
	 * the service logs calls (a call from a chat is not logged; the next one is again).
	 */
	public void callEnded() {
		if (service.isDoLog()) {
			String number = VOPApplicationUtils.getInstance().parseNumber(service.getCallInfo().getRemoteContact());
			// Outgoing calls are always OUTGOING. An incoming call that never connected is MISSED,
			// else INCOMING.
			int type = !incomingCall ? CallLog.Calls.OUTGOING_TYPE
					: connectTime == 0 ? CallLog.Calls.MISSED_TYPE : CallLog.Calls.INCOMING_TYPE;
			// Seconds, truncated: connected at 10000 ms and ended at 75500 ms gives 65.
			long duration = connectTime == 0 ? 0 : (SystemClock.elapsedRealtime() - connectTime) / 1000;
			VOPContentManager.getInstance().insertCallLog(number, VOPContentManager.getInstance().getName(number),
					callDate, type, duration);
		}
		// doLog is reset after every call, so not logging a chat's call lasts for that call only.
		service.setDoLog(true);
		callId = -1;
		setInCall(false);
		service.setIncoming(false);
	}

	public void answerCall() {
		if (callId != -1) {
			// 200 answers the call with OK.
			pjsua.call_answer(callId, 200, null, null);
		}
	}

	/** Hangs up the current call, or declines it while it rings. */
	public void hangUp() {
		if (callId != -1) {
			// Code 0 lets pjsua choose the final status, whether the call is ringing or connected.
			pjsua.call_hangup(callId, 0, null, null);
		}
	}

	public void sendDtmf(char key) {
		if (callId != -1) {
			// One key per request.
			pjsua.call_dial_dtmf(callId, pjsua.pj_str_copy(String.valueOf(key)));
		}
	}

	/** Opens the call screen for the current call, from the service (a new task). */
	public void showCallScreen(String status) {
		Intent sipcall = new Intent(service, VOPSIPCallActivity.class);
		sipcall.putExtra("call_info", service.getCallInfo());
		sipcall.putExtra("CALLSTATUS", status);
		sipcall.putExtra("NUMBER", VOPApplicationUtils.getInstance().parseNumber(service.getCallInfo().getRemoteContact()));
		// Needed because the activity is started from the service, not from an activity.
		sipcall.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		service.startActivity(sipcall);
	}

	public boolean isInCall() {
		return inCall;
	}

	public void setInCall(boolean inCall) {
		this.inCall = inCall;
	}
}
