package com.zaldatia.calling;

import android.content.BroadcastReceiver;
import android.os.IBinder;

import com.zaldatia.service.ZaldatiaService;

/**
 * The service's SIP side (registration and VoIP calls).
 */
public class ZaldatiaSIP {

	public static boolean hasSipStack;

	private final ZaldatiaService service;
	private BroadcastReceiver deviceStateReceiver;
	private boolean inCall;

	public ZaldatiaSIP(ZaldatiaService service) {
		this.service = service;
	}

	public void loadAndConnectStack() {
	}

	public void sipStart() {
	}

	public void sipStop() {
	}

	public boolean isRegistered() {
		return false;
	}

	public void unregisterAccount() {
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

	public void checkSIP(String number) {
	}

	public void makeCall(String number) {
	}

	public boolean isInCall() {
		return inCall;
	}

	public void setInCall(boolean inCall) {
		this.inCall = inCall;
	}
}
