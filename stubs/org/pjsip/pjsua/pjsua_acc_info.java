package org.pjsip.pjsua;

/**
 * Stand-in for pjsua's SWIG type pjsua_acc_info (the native pjsip library is not on these
 * machines): an account's last registration status and the expiry it holds (0 when not
 * registered), filled by pjsua.acc_get_info.
 */
public class pjsua_acc_info {
	pjsip_status_code status;
	int expires;

	public pjsip_status_code getStatus() {
		return status;
	}

	public int getExpires() {
		return expires;
	}
}
