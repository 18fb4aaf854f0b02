package com.zaldatia.calling;

import com.zaldatia.service.ZaldatiaService;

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

	public void callThroughOperator(String number) {
	}

	public void throughCall(String number) {
	}

	public void sendDTMF(String number) {
	}

	public void callThroughZaldatiaGSM(ZaldatiaService service) {
	}
}
