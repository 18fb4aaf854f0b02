package org.pjsip.pjsua;

/**
 * Stand-in for pjsua's SWIG type pjsip_event (the native pjsip library is not on these machines):
 * the event behind a call state change, which the stand-in does not describe (always null).
 */
public class pjsip_event {
}
