package org.pjsip.pjsua;

/**
 * Stand-in for pjsua's SWIG type pjsua_acc_config (the native pjsip library is not on these
 * machines): an account's SIP URI, its registrar and its credentials.
 */
public class pjsua_acc_config {
	pj_str_t id;
	pj_str_t reg_uri;
	/**
	 * Holds one credential only, while the real cred_info is an array.
	 */
	long cred_count;
	pjsip_cred_info cred_info;

	public void setId(pj_str_t value) {
		id = value;
	}

	public void setReg_uri(pj_str_t value) {
		reg_uri = value;
	}

	public void setCred_count(long value) {
		cred_count = value;
	}

	public void setCred_info(pjsip_cred_info value) {
		cred_info = value;
	}
}
