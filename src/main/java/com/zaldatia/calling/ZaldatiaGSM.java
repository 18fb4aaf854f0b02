package com.zaldatia.calling;

import android.content.Intent;
import android.net.Uri;
import android.telephony.PhoneStateListener;

import com.zaldatia.service.ZaldatiaService;
import com.zaldatia.utils.VOPApplicationUtils;
import com.zaldatia.utils.VOPCurrentLocation;
import com.zaldatia.utils.VOPSystemServices;

/**
 * The service's GSM side: calls by the phone, through the operator or the access number.
 */
public class ZaldatiaGSM {

	private final ZaldatiaService service;
	private CallStateListener callStateListener;

	public ZaldatiaGSM(ZaldatiaService service) {
		this.service = service;
	}

	public void setCallStateListener(CallStateListener callStateListener) {
		this.callStateListener = callStateListener;
	}

	/**
	 * The number by the operator. The app's own call is not to be routed again, so the outgoing
	 * call receiver is told to let it go.
	 */
	public void callThroughOperator(String number) {
		VOPApplicationUtils.getInstance().setVopserivce(false);
		call(number);
	}

	/**
	 * Dials the number again as it was; the caller has set the call direction that makes the
	 * outgoing call receiver let it go.
	 */
	public void throughCall(String number) {
		call(number);
	}

	/**
	 * Calls the selected country's access number and, once it answers, sends the callee's number
	 * as DTMF digits (the pause ',' of the dial string).
	 */
	public void sendDTMF(String number) {
		callAccessNumber("," + number);
	}

	/**
	 * Calls the access number alone: the vendor's server already holds the callee (reply "200|").
	 */
	public void callThroughZaldatiaGSM(ZaldatiaService service) {
		callAccessNumber("");
	}

	/**
	 * The call state listener marks the end of the call, after which the call log row of the access
	 * number is replaced by the app's own row for the callee.
	 */
	private void callAccessNumber(String dtmf) {
		VOPApplicationUtils.getInstance().setVopserivce(false);
		VOPSystemServices.getTelephonyManager(service).listen(callStateListener,
				PhoneStateListener.LISTEN_CALL_STATE);
		call(VOPCurrentLocation.getInstance(service).getSelectedAN() + dtmf);
	}

	private void call(String number) {
		Intent intent = new Intent(Intent.ACTION_CALL, Uri.fromParts("tel", number, null));
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		service.startActivity(intent);
	}
}
