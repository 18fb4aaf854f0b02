package com.zaldatia.calling;

import android.content.Intent;
import android.net.Uri;
import android.telephony.PhoneStateListener;

import com.velnevio.ui.R;
import com.zaldatia.http.VOPHttpCallRequest;
import com.zaldatia.manager.VOPPreferenceManager;
import com.zaldatia.models.UserInfo;
import com.zaldatia.service.ZaldatiaService;
import com.zaldatia.utils.VOPApplicationUtils;
import com.zaldatia.utils.VOPCurrentLocation;
import com.zaldatia.utils.VOPSystemServices;
import com.zaldatia.utils.VOPUtility;

import java.net.URLEncoder;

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
		VOPApplicationUtils.getInstance().setVopService(false);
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
	 * Sends the callee to the vendor's server (the call-setup request): its reply "200|" has the
	 * call go through the access number, "500|" through the operator (ZaldatiaService's
	 * callStartOnSuccessResponse).
	 */
	public void sendDTMF(String number) {
		callSetupRequest(service, number).execute();
	}

	/**
	 * Calls the access number alone: the vendor's server already holds the callee (reply "200|").
	 */
	public void callThroughZaldatiaGSM(ZaldatiaService service) {
		callAccessNumber();
	}

	/** The call-setup request of the number to the vendor's server, answered to the service. */
	static VOPHttpCallRequest callSetupRequest(ZaldatiaService service, String number) {
		UserInfo user = VOPPreferenceManager.getInstance().getUserInfoFromPreferences();
		// A raw '+' in a query string is read as a space, so the number's '+' is passed on as its
		// escape "%2b".
		String url = service.getString(R.string.vop_call_dtm_url, service.getString(R.string.domain_name))
				+ "?username=" + URLEncoder.encode(user.getUsername()) + "&password=" + URLEncoder.encode(user.getPassword())
				+ "&number=" + VOPApplicationUtils.getInstance().parseGetString(number, '+', "%2b")
				+ "&multilang=true&language=" + VOPUtility.getLanguageCode(service);
		VOPHttpCallRequest callRequest = new VOPHttpCallRequest(url, service);
		// The server's reply goes to the service as the call listener, which picks access number
		// or operator from it.
		callRequest.setCallListener(service);
		callRequest.setCalleeNumber(number);
		return callRequest;
	}

	/**
	 * The call state listener marks the end of the call, after which the call log row of the access
	 * number is replaced by the app's own row for the callee.
	 */
	private void callAccessNumber() {
		// This is set before dialling because the outgoing call receiver reads it as the access
		// number's call goes out, and that call must not be routed again.
		VOPApplicationUtils.getInstance().setVopService(false);
		// The listener is registered before the call starts, so no state change of this call is
		// missed and its end is seen.
		VOPSystemServices.getTelephonyManager(service).listen(callStateListener,
				PhoneStateListener.LISTEN_CALL_STATE);
		call(VOPCurrentLocation.getInstance(service).getSelectedAN());
	}

	private void call(String number) {
		// Uri.fromParts encodes the number, so characters such as '#' or '*' stay part of the
		// dialled number.
		Intent intent = new Intent(Intent.ACTION_CALL, Uri.fromParts("tel", number, null));
		// Starting an activity from a service, which is not an activity context, needs
		// FLAG_ACTIVITY_NEW_TASK; without it startActivity throws.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		service.startActivity(intent);
	}
}
