package org.pjsip.pjsua;

/**
 * Stand-in for pjsua's SWIG type pjsip_cred_info (the native pjsip library is not on these
 * machines): the digest credentials of an account (realm, username, plain-text password as data).
 */
public class pjsip_cred_info {
	pj_str_t realm;
	pj_str_t username;
	/**
	 * There is no data_type here, so data always counts as a plain-text password.
	 */
	pj_str_t data;

	public void setRealm(pj_str_t value) {
		realm = value;
	}

	public void setUsername(pj_str_t value) {
		username = value;
	}

	public void setData(pj_str_t value) {
		data = value;
	}
}
