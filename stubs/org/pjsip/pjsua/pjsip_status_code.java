package org.pjsip.pjsua;

/**
 * Stand-in for pjsua's SWIG enum pjsip_status_code (the native pjsip library is not on these
 * machines): the SIP status codes the stand-in reports for a registration.
 */
public enum pjsip_status_code {
	/**
	 * Only three codes exist here, while the real enum holds every SIP status.
	 */
	PJSIP_SC_OK,
	PJSIP_SC_FORBIDDEN,
	PJSIP_SC_REQUEST_TIMEOUT
}
