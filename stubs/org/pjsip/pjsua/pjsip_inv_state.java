package org.pjsip.pjsua;

/**
 * Stand-in for pjsua's SWIG enum pjsip_inv_state (the native pjsip library is not on these
 * machines): the states of a call.
 */
public enum pjsip_inv_state {
	PJSIP_INV_STATE_NULL,
	PJSIP_INV_STATE_CALLING,
	PJSIP_INV_STATE_INCOMING,
	PJSIP_INV_STATE_EARLY,
	PJSIP_INV_STATE_CONNECTING,
	PJSIP_INV_STATE_CONFIRMED,
	PJSIP_INV_STATE_DISCONNECTED
}
