package org.pjsip.pjsua;

/**
 * Stand-in for pjsua's SWIG type pjsua_call_info (the native pjsip library is not on these
 * machines): a call's state and remote party, filled by pjsua.call_get_info.
 */
public class pjsua_call_info {
	pjsip_inv_state state;
	pj_str_t remote_info;

	public pjsip_inv_state getState() {
		return state;
	}

	public pj_str_t getRemote_info() {
		return remote_info;
	}
}
