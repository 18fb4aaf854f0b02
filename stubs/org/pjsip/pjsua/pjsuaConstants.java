package org.pjsip.pjsua;

/**
 * Stand-in for the constants interface of pjsua's SWIG binding (the native pjsip library is not
 * on these machines): the status values the app compares with.
 */
public interface pjsuaConstants {
	int PJ_SUCCESS = 0;
	int PJ_TRUE = 1;
	/** pj_status_t of an invalid argument (PJ_ERRNO_START_STATUS + 4). */
	int PJ_EINVAL = 70004;
	/** pj_status_t of an operation not valid in the current state (PJ_ERRNO_START_STATUS + 13). */
	int PJ_EINVALIDOP = 70013;
}
