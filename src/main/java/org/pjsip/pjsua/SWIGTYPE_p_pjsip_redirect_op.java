/*
 * Wraps a single long handle that never changes after construction; getCPtr returns it.
 */
package org.pjsip.pjsua;

public class SWIGTYPE_p_pjsip_redirect_op {
  private long swigCPtr;

  protected SWIGTYPE_p_pjsip_redirect_op(long cPtr, boolean futureUse) {
    swigCPtr = cPtr;
  }

  protected SWIGTYPE_p_pjsip_redirect_op() {
    swigCPtr = 0;
  }

  protected static long getCPtr(SWIGTYPE_p_pjsip_redirect_op obj) {
    // A null argument yields 0.
    return (obj == null) ? 0 : obj.swigCPtr;
  }
}
