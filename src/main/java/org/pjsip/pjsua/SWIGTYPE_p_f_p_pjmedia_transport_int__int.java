/*
 * Carries one opaque long handle, which getCPtr reads back for code in this package or in
 * subclasses.
 */
package org.pjsip.pjsua;

public class SWIGTYPE_p_f_p_pjmedia_transport_int__int {
  private long swigCPtr;

  protected SWIGTYPE_p_f_p_pjmedia_transport_int__int(long cPtr, boolean futureUse) {
    swigCPtr = cPtr;
  }

  protected SWIGTYPE_p_f_p_pjmedia_transport_int__int() {
    swigCPtr = 0;
  }

  protected static long getCPtr(SWIGTYPE_p_f_p_pjmedia_transport_int__int obj) {
    // A null wrapper maps to 0, matching the no-argument constructor.
    return (obj == null) ? 0 : obj.swigCPtr;
  }
}
