package org.pjsip.pjsua;

/**
 * Stand-in for pjsua's SWIG type pj_str_t (the native pjsip library is not on these machines): a
 * string, made by pjsua.pj_str_copy.
 */
public class pj_str_t {
	/**
	 * Holds only ptr, with no slen, unlike the real pj_str_t.
	 */
	private String ptr;

	public pj_str_t() {
	}

	public void setPtr(String value) {
		ptr = value;
	}

	public String getPtr() {
		return ptr;
	}
}
