package org.pjsip.pjsua;

/**
 * Stand-in for pjsua's SWIG director class Callback (the native pjsip library is not on these
 * machines): the events the stack raises, on its own thread, to the object given to
 * pjsua.setCallbackObject. The app overrides them.
 */
public class Callback {

	public void on_reg_state(int acc_id) {
	}

	public void on_incoming_call(int acc_id, int call_id, SWIGTYPE_p_pjsip_rx_data rdata) {
	}

	public void on_call_state(int call_id, pjsip_event e) {
	}
}
