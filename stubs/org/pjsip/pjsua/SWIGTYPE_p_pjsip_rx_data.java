package org.pjsip.pjsua;

/**
 * Stand-in for pjsua's SWIG pointer type of a received SIP message (the native pjsip library is
 * not on these machines); the stand-in passes none (null).
 */
public class SWIGTYPE_p_pjsip_rx_data {
}
