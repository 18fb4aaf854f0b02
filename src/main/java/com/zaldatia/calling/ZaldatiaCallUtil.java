/*
 * Decides how an outgoing call is placed: by the service instead of the native dial, through an
 * outside-call screen or a roaming alert, or left to the operator. The constructor caches location
 * data (subscriber prefix, MCC, country code) that the routing checks read later. checkAndRoutCall
 * is the entry point. It stores the number and receiver in fields that checkIfOnRoaming,
 * getCallType, dialCall and routCall read, so those steps only work after it. Clearing the
 * receiver's result data stops the native dial, while leaving it alone lets the operator place the
 * call. shouldZaldatiaRout matches the number against the current location's patterns.
 */
package com.zaldatia.calling;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.telephony.TelephonyManager;

import com.velnevio.ui.R;
import com.zaldatia.manager.UserAlertsManager;
import com.zaldatia.manager.VOPPreferenceManager;
import com.zaldatia.service.ZaldatiaService;
import com.zaldatia.ui.OutSideCallActivity;
import com.zaldatia.ui.VOPRoamingAlert;
import com.zaldatia.ui.ZaldatiaApplication;
import com.zaldatia.utils.APPLog;
import com.zaldatia.utils.VOPApplicationUtils;
import com.zaldatia.utils.VOPCurrentLocation;
import com.zaldatia.utils.VOPLog;
import com.zaldatia.utils.VOPParser;
import com.zaldatia.utils.VOPSystemServices;
import com.zaldatia.utils.VOPUtility;
import com.zaldatia.utils.VopCountryInformation;
import com.zaldatia.utils.models.Country;
import com.zaldatia.utils.models.Region;

import java.util.regex.Pattern;

public class ZaldatiaCallUtil {
    private static final String THIS_FILE = "ZaldatiaCallUtil";
    /**
     * Set on each checkAndRoutCall and read by the later private steps. A null receiver means the
     * dial came from inside the app, with no native call to cancel.
     */
    private String dialNumber;
    private BroadcastReceiver callReceiver;

    /**
     * First three digits of the subscriber ID, which in an IMSI are its mobile country code, or
     * "00000" when no telephony manager or subscriber ID is available. checkIfOnRoaming compares
     * it with mcc.
     */
    private String imsi;
    private boolean notOnRoaming;
    private String mcc;
    private Context context;
    VOPCurrentLocation vopCurrentLocation = null;
    /**
     * Calling code of the selected country, or "-1" until one is found. getNumberType treats a
     * leading "1" as a North American number only when this is "1".
     */
    private String code = "-1";
    /**
     * Result of getCallType, stored by checkIfOnRoaming and read again by routCall, which may run
     * up to 1200 ms later.
     */
    private boolean callType;
    private boolean isCarabian;

    public ZaldatiaCallUtil(Context pContext) {
        context = pContext;
        TelephonyManager telManager = VOPSystemServices.getTelephonyManager(pContext);
        vopCurrentLocation = VOPCurrentLocation.getInstance(pContext);
        // Gives the shared country information a context on first use, so that the
        // getSelectedCountry calls below can run.
        if (VopCountryInformation.getInstance().getAppContext() == null) {
            VopCountryInformation.getInstance().setAppContext(pContext);
        }
        // getSubscriberId is called twice here: once for the null check and once for the
        // substring.
        imsi = (telManager != null && telManager.getSubscriberId() != null ? telManager.getSubscriberId().substring(0, 3) : "00000");
        // The return value is ignored. The code reads vopCurrentLocation again afterwards to see
        // whether a country is now selected.
        if (vopCurrentLocation.getSelectedCountry() == null) {
            VopCountryInformation.getInstance().getSelectedCountry();
        }
        if (vopCurrentLocation.getSelectedCountry() != null) {
            mcc = vopCurrentLocation.getSelectedMCC();
        }

        // Asks for the country again when the selected MCC differs from the first three digits of
        // the network operator, or when nothing is selected. For example, a selected MCC "310"
        // with operator "23415" gives "234", so the country is looked up again.
        if ((mcc != null && telManager.getNetworkOperator().length() >= 3 && !mcc.equals(telManager.getNetworkOperator().substring(0, 3)))
                || vopCurrentLocation.getSelectedCountry() == null || vopCurrentLocation.getSelectedMCC() == null) {
            VopCountryInformation.getInstance().getSelectedCountry();
        }
        // Fills the fields from whatever country is selected after the lookups. If none is
        // selected, code stays "-1".
        if (vopCurrentLocation.getSelectedCountry() != null) {
            code = vopCurrentLocation.getSelectedCountry().getCountryCC();
            mcc = vopCurrentLocation.getSelectedMCC();
            isCarabian = vopCurrentLocation.getSelectedCountry().isCarabian();
        }
    }

    /**
     * Checks run in a fixed order. A call already in progress or a null number ends here. With
     * valid credentials, the outside-call screen or the remind-later reset comes first. Next come
     * the operator checks, then flight mode, then the registered service, then the roaming path.
     * Each return leaves the native call untouched unless the receiver was cleared first.
     */
    public void checkAndRoutCall(BroadcastReceiver callReceiver,
                                 String pDialNumber) {
        dialNumber = pDialNumber;
        this.callReceiver = callReceiver;
        boolean isOperatorAvailable = VOPApplicationUtils.getInstance()
                .isOperatorAvailable(context);
        boolean isFlightModeOn = VOPUtility.isAirplaneModeOn(context);
        // Loads stored preferences when the service is not running, before the preference checks
        // below read them.
        if (!ZaldatiaService.isReady()) {
            VOPPreferenceManager.getInstance().loadPreferences(context);
        }
        // Returns without clearing the receiver or placing anything, so an ongoing service call is
        // not disturbed.
        if (ZaldatiaService.isReady() && ZaldatiaService.getInstance().isInCall()) {
            return;
        }
        if (pDialNumber == null)
            return;
        ZaldatiaApplication vopApplication = (ZaldatiaApplication) context
                .getApplicationContext();

        // Logs true for any non-negative number type, including 0 for a North American number.
        VOPLog.getInstance().writeLog(
                "The dialed number ('" + pDialNumber
                        + "') is international number :"
                        + (getNumberType(pDialNumber) >= 0));


        // With valid credentials, asking enabled and no pending direction, the native call is
        // cancelled. The number goes to OutSideCallActivity with direction FROM_OUTSIDE_CALL. Any
        // other direction, while asking is still enabled, falls through to the routing checks
        // below.
        if (VOPApplicationUtils.getInstance().checkCredentials(context)) {

            /**
             * calling interceptor fro outside call screen
             */
            if (!VOPPreferenceManager.getInstance().isDonotAskSettings(context)
                    && VOPApplicationUtils.getInstance().getCallDirection() == VOPApplicationUtils.FROM_NONE) {
                if (callReceiver != null) {
                    callReceiver.setResultData(null);
                }
                if (!ZaldatiaService.isReady()) {
                    vopApplication.startZaldatiaService();
                }
                VOPApplicationUtils.getInstance()
                        .setCalleeNumber(pDialNumber);
                VOPApplicationUtils.getInstance().setCallDirection(VOPApplicationUtils.FROM_OUTSIDE_CALL);
                Intent mainIntent = new Intent(context, OutSideCallActivity.class);
                // Starting an activity from a context that is not an Activity, such as a
                // receiver's, needs FLAG_ACTIVITY_NEW_TASK.
                mainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(mainIntent);

                return;
            } else {
                // REMIND_FORCALL_LATER, or asking disabled, resets to FROM_NONE and lets the native call
                // go through unchanged.
                if (VOPApplicationUtils.getInstance().getCallDirection() == VOPApplicationUtils.REMIND_FORCALL_LATER || VOPPreferenceManager.getInstance().isDonotAskSettings(context)) {
                    VOPApplicationUtils.getInstance().setCallDirection(VOPApplicationUtils.FROM_NONE);
                    leaveToOperator();
                    return;
                }
            }
        }
        // Because && binds tighter than ||, the call goes to the operator when there is neither an
        // operator nor a registered service, when the background service preference is off, or
        // when the user status is non-zero. For example, with an operator available, the
        // preference on and status 0, execution continues.
        if (!isOperatorAvailable
                && (!ZaldatiaService.isReady() || !ZaldatiaService.getInstance()
                .isRegistered())
                || !VOPPreferenceManager.getInstance()
                .isVopBackgroundService(context)
                || VOPPreferenceManager.getInstance().getUserStatus() != 0) {
            leaveToOperator();
            return;
        }
        // In flight mode with no registered service, neither route can carry the call. The native
        // dial is cancelled, a toast is shown, and no call is placed.
        if (isFlightModeOn
                && (!ZaldatiaService.isReady() || !ZaldatiaService.getInstance()
                .isRegistered())) {
            if (callReceiver != null) {
                callReceiver.setResultData(null);
            }
            UserAlertsManager.getInstance().showToastWithMessage(
                    context.getString(R.string.flight_mode_message), false);
        } else {
            if (ZaldatiaService.isReady()
                    && ZaldatiaService.getInstance().isRegistered()) {
                VOPLog.getInstance().writeLog("zaldatia wifi call");
                // A registered service takes any call the operator cannot carry (no operator or
                // flight mode), and international-format numbers; other numbers stay native.
                if ((!isOperatorAvailable || isFlightModeOn)
                        || getNumberType(pDialNumber) >= 0) {
                    if (callReceiver != null) {
                        callReceiver.setResultData(null);
                    }
                    // Call data is set before RoutCall, just as routCall does outside the app.
                    ZaldatiaService.getInstance().setCallData("", pDialNumber);
                    ZaldatiaService.getInstance().RoutCall(pDialNumber, true);
                } else {
                    leaveToOperator();
                }
            } else {
                // Without a registered service, the roaming check runs only when a country is
                // selected, its AN is not "0", a subscriber ID is readable and the service object
                // exists. Otherwise the call stays with the operator.
                if (vopCurrentLocation.getSelectedCountry() != null
                        && !vopCurrentLocation.getSelectedAN().equals("0")) {
                    TelephonyManager telManager = VOPSystemServices
                            .getTelephonyManager(context);
                    if (telManager != null
                            && telManager.getSubscriberId() != null
                            && ZaldatiaService.isReady()) {
                        // Returns so that the operator fallback below does not also run;
                        // checkIfOnRoaming now owns the decision.
                        checkIfOnRoaming();
                        return;
                    }
                }
                leaveToOperator();
            }
        }
    }

    /**
     * The native call is left to the operator by not touching it. A dial from inside the app has no
     * receiver and no native call, so the operator call is placed here, as routCall does.
     */
    private void leaveToOperator() {
        // Does nothing when a receiver exists, and does nothing when the service is not ready, so
        // an in-app dial without a ready service places no call here.
        if (callReceiver == null && ZaldatiaService.isReady()) {
            ZaldatiaService.getInstance().getZaldatiaGSM().callThroughOperator(dialNumber);
        }
    }

    private void checkIfOnRoaming() {
        // Not roaming when the subscriber prefix equals the selected MCC; for example "234" and
        // "234". At home, ask-on-roaming is turned off and when-roaming-abroad is turned on for
        // later calls.
        notOnRoaming = imsi.equals(mcc);
        if (notOnRoaming) {
            VOPPreferenceManager.getInstance().setAskOnRoaming(context, false);
            VOPPreferenceManager.getInstance().setWhenRoamingAbroad(context,
                    true);

        }
        // Must follow the notOnRoaming assignment, because getCallType reads that field for its
        // roaming decisions.
        callType = getCallType(dialNumber, context);
        // The roaming alert appears only when roaming, when the number qualifies for the service
        // and when ask-on-roaming is off. The alert receives the number, and the native dial is
        // cancelled. Otherwise dialCall decides.
        if (!notOnRoaming && callType
                && !VOPPreferenceManager.getInstance().isAskOnRoaming(context)) {
            if (callReceiver != null) {
                callReceiver.setResultData(null);
            }
            Intent roamingIntent = new Intent(context, VOPRoamingAlert.class);
            roamingIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            roamingIntent.putExtra("DialedNumber", dialNumber);
            context.startActivity(roamingIntent);
        } else {
            dialCall();
        }
    }

    private void dialCall() {
        // The Handler binds to the calling thread's Looper, so routCall runs on that thread after
        // 1200 ms. The extra thread only posts the runnable. If the service is still not ready by
        // then, routCall returns without dialing.
        if (!ZaldatiaService.isReady()) {
            final Handler uiThreadCallback = new Handler();
            final Runnable runInUIThread = new Runnable() {
                @Override
                public void run() {
                    routCall();
                }
            };
            new Thread() {
                @Override
                public void run() {
                    uiThreadCallback.postDelayed(runInUIThread, 1200);
                }
            }.start();
        } else {
            routCall();
        }

    }

    private void routCall() {
        // Read before the readiness check; it is only used on the route outside the app.
        String userName = VOPPreferenceManager.getInstance()
                .getUsernameFromPreferences();
        if (!ZaldatiaService.isReady()) {
            return;
        }

        // The service carries the call when getCallType approved it and the AN is not "0". The
        // native dial is cancelled first. Inside the app, the call routes directly. Outside the
        // app, the call data is set first, and only when a username is stored.
        if (callType && !vopCurrentLocation.getSelectedAN().equals("0")) {
            if (callReceiver != null) {
                callReceiver.setResultData(null);
            }
            if (VOPPreferenceManager.getInstance().isInApplication()) {
                ZaldatiaService.getInstance().RoutCall(dialNumber, false);

            } else if (userName.length() > 0) {
                ZaldatiaService.getInstance().setCallData("", dialNumber);
                ZaldatiaService.getInstance().RoutCall(dialNumber, false);
            }
        } else {
            // Only an in-app dial is placed through the operator here. With a receiver, the native
            // call continues untouched.
            if (callReceiver == null) {
                VOPApplicationUtils.getInstance().setVopService(false);
                ZaldatiaService.getInstance().getZaldatiaGSM()
                        .callThroughOperator(dialNumber);
            }
        }
    }

    /**
     * Returns 2 for a "00" prefix, 1 for "+", 3 for "011", and 0 for a leading "1" when code is
     * "1"; otherwise -1. The excluded prefixes "0011", "+11", "0111" and "11" give -1. Examples:
     * "0044…" gives 2, "+44…" gives 1, "01144…" gives 3, and "0011…" falls through every test to
     * -1. An empty string gives -1.
     */
    public int getNumberType(String phoneNumber) {
        if (phoneNumber.startsWith("00") && !phoneNumber.startsWith("0011"))// internationalNumberWithDoubleZero
            return 2;
        else if (phoneNumber.startsWith("+") && !phoneNumber.startsWith("+11"))// internationalNumberWithPlus
            return 1;
        else if (phoneNumber.startsWith("011")
                && !phoneNumber.startsWith("0111"))// internationalNumberWith011
            return 3;
        else if (phoneNumber.startsWith("1") && code.equals("1")
                && !phoneNumber.startsWith("11"))
            return 0;// NorthAmerica

        return -1;// is not international
    }

    /**
     * Returns false unless the location initializes and the number reaches the country's minimum
     * length and, when a region exists, the region's minimum length. Local fixed and then local
     * mobile patterns are tried first, then national fixed and national mobile. For a number that
     * is not in international format, the national patterns are tried only when the country has
     * regions, and no match gives false. For an international-format number, the national patterns
     * are always tried, and no match falls back to shouldZaldatiaRoutInternational.
     */
    public boolean shouldZaldatiaRout(CharSequence pPhoneNumber) {
        boolean shouldZaldatiaRout = false;
        APPLog.i("shouldZaldatiaRout",
                "********************************************************************************************");
        // *
        // * Re-initialize the current location. This will ensure that the local
        // variables inside vopCurrentLocation
        // * are up-to-date.
        // *
        vopCurrentLocation.init(context);
        if (vopCurrentLocation.isInit()) {

            if (context != null)
            {
                APPLog.i("shouldZaldatiaRout", "context is NOT null");

                Country country = vopCurrentLocation.getSelectedCountry();

                Region region = vopCurrentLocation.getSelectedRegion();

                // Numbers shorter than the country minimum keep the initial false.
                if (pPhoneNumber.length() >= country.getMinLength()) {
                    if (region != null
                            && pPhoneNumber.length() < region
                            .getRegionMinLength()) {
                        // *
                        // * A region is present and phone number length is less
                        // than the region's min length,
                        // * route through operator
                        // *
                        APPLog.i("shouldZaldatiaRout", "number is less than region's min length");

                        shouldZaldatiaRout = false;
                        APPLog.i("shouldZaldatiaRout", "shouldZaldatiaRout = " + shouldZaldatiaRout);
                    } else {
                        APPLog.i("shouldZaldatiaRout", "NOT emergency");

                        // *
                        // * Check for international call here
                        // *
                        if (getNumberType(pPhoneNumber.toString()) <= -1) {
                            APPLog.i("shouldZaldatiaRout", "NOT international format");
                            // Pattern.matches requires the whole number to match, not just a part
                            // of it, and the first pattern that matches decides.
                            if (Pattern.matches(vopCurrentLocation
                                    .getLocalFixRE().getPattern(), pPhoneNumber)) {
                                APPLog.i("shouldZaldatiaRout", "local fixed matched");
                                shouldZaldatiaRout = vopCurrentLocation
                                        .getLocalFixRE().isAllowed();
                                APPLog.i("shouldZaldatiaRout", "shouldZaldatiaRout = " + shouldZaldatiaRout);
                            } else if (Pattern.matches(vopCurrentLocation
                                    .getLocalMobileRE().getPattern(), pPhoneNumber)) {
                                APPLog.i("shouldZaldatiaRout", "local mobile matched");
                                shouldZaldatiaRout = vopCurrentLocation
                                        .getLocalMobileRE().isAllowed();
                                APPLog.i("shouldZaldatiaRout", "shouldZaldatiaRout = " + shouldZaldatiaRout);
                            } else {
                                APPLog.i("shouldZaldatiaRout", "local fix & mobile could NOT matched");
                                // For a country without regions, a non-international number that
                                // matches neither local pattern stays false.
                                if (country.getRegionNames().length > 0) // does
                                // have
                                // regions
                                {
                                    APPLog.i("shouldZaldatiaRout", "country has regions");
                                    if (Pattern.matches(vopCurrentLocation
                                            .getNationalFixRE().getPattern(),
                                            pPhoneNumber)) {
                                        APPLog.i("shouldZaldatiaRout", "national fix matched");
                                        shouldZaldatiaRout = vopCurrentLocation
                                                .getNationalFixRE().isAllowed();
                                        APPLog.i("shouldZaldatiaRout", "is allowed = " + shouldZaldatiaRout);
                                    } else if (Pattern.matches(
                                            vopCurrentLocation
                                                    .getNationalMobileRE()
                                                    .getPattern(), pPhoneNumber)) {
                                        APPLog.i("shouldZaldatiaRout", "national mobile matched");
                                        shouldZaldatiaRout = vopCurrentLocation
                                                .getNationalMobileRE()
                                                .isAllowed();
                                        APPLog.i("shouldZaldatiaRout", "is allowed = " + shouldZaldatiaRout);
                                    } else {
                                        APPLog.i("shouldZaldatiaRout", "national fixed & mobile could NOT match");
                                        shouldZaldatiaRout = false;
                                        APPLog.i("shouldZaldatiaRout", "shouldZaldatiaRout = " + shouldZaldatiaRout);
                                    }
                                }
                            }
                        } else {
                            APPLog.i("shouldZaldatiaRout", "international format detected");
                            if (Pattern.matches(vopCurrentLocation
                                    .getLocalFixRE().getPattern(), pPhoneNumber)) {
                                APPLog.i("shouldZaldatiaRout", "local fixed matched");
                                shouldZaldatiaRout = vopCurrentLocation
                                        .getLocalFixRE().isAllowed();
                                APPLog.i("shouldZaldatiaRout", "shouldZaldatiaRout = " + shouldZaldatiaRout);
                            } else if (Pattern.matches(vopCurrentLocation
                                    .getLocalMobileRE().getPattern(), pPhoneNumber)) {
                                APPLog.i("shouldZaldatiaRout", "local mobile matched");
                                shouldZaldatiaRout = vopCurrentLocation
                                        .getLocalMobileRE().isAllowed();
                                APPLog.i("shouldZaldatiaRout", "shouldZaldatiaRout = " + shouldZaldatiaRout);
                            } else {
                                APPLog.i("shouldZaldatiaRout", "local fixed & mobile could NOT matched");
                                if (country.getRegionNames().length > 0) // does
                                // have
                                // regions
                                {
                                    APPLog.i("shouldZaldatiaRout", "country has regions");
                                    if (Pattern.matches(vopCurrentLocation
                                            .getNationalFixRE().getPattern(),
                                            pPhoneNumber)) {
                                        APPLog.i("shouldZaldatiaRout", "national fix matched");
                                        shouldZaldatiaRout = vopCurrentLocation
                                                .getNationalFixRE().isAllowed();
                                        APPLog.i("shouldZaldatiaRout", "is allowed = " + shouldZaldatiaRout);
                                    } else if (Pattern.matches(
                                            vopCurrentLocation
                                                    .getNationalMobileRE()
                                                    .getPattern(), pPhoneNumber)) {
                                        APPLog.i("shouldZaldatiaRout", "national mobile matched");
                                        shouldZaldatiaRout = vopCurrentLocation
                                                .getNationalMobileRE()
                                                .isAllowed();
                                        APPLog.i("shouldZaldatiaRout", "is allowed = " + shouldZaldatiaRout);
                                    } else {
                                        APPLog.i("shouldZaldatiaRout", "national fixed & mobile could NOT match");
                                        // The international patterns decide only after every local
                                        // and national pattern has failed to match.
                                        shouldZaldatiaRout = shouldZaldatiaRoutInternational(pPhoneNumber);
                                    }
                                } else // does NOT have any regions
                                {
                                    APPLog.i("shouldZaldatiaRout", "country does NOT has regions");
                                    if (Pattern.matches(vopCurrentLocation
                                            .getNationalFixRE().getPattern(),
                                            pPhoneNumber)) {
                                        APPLog.i("shouldZaldatiaRout", "national fix matched");
                                        shouldZaldatiaRout = vopCurrentLocation
                                                .getNationalFixRE().isAllowed();
                                        APPLog.i("shouldZaldatiaRout", "shouldZaldatiaRout = " + shouldZaldatiaRout);
                                    } else if (Pattern.matches(
                                            vopCurrentLocation
                                                    .getNationalMobileRE()
                                                    .getPattern(), pPhoneNumber)) {
                                        APPLog.i("shouldZaldatiaRout", "national mobile matched");
                                        shouldZaldatiaRout = vopCurrentLocation
                                                .getNationalMobileRE()
                                                .isAllowed();
                                        APPLog.i("shouldZaldatiaRout", "shouldZaldatiaRout = " + shouldZaldatiaRout);
                                    } else {
                                        APPLog.i("shouldZaldatiaRout", "national fixed & mobile could NOT match");
                                        shouldZaldatiaRout = shouldZaldatiaRoutInternational(pPhoneNumber);
                                    }
                                }
                            }
                        }
                    }
                }
            }
            APPLog.i("shouldZaldatiaRout", "shouldZaldatiaRout ... Decision = " + shouldZaldatiaRout);
        } else {
            APPLog.i("shouldZaldatiaRout", "vopCurrentLocation is not initialized... Operator might not be up yet.");
        }
        // Logs the parsed XML version on every call, whether or not the location was initialized.
        APPLog.i("shouldZaldatiaRout", "XML version : " + VOPParser.getInstance(context).getXmlVersion().toString());
        APPLog.i("shouldZaldatiaRout",
                "******************************************END***********************************************");
        return shouldZaldatiaRout;
    }

    /**
     * A match on an allowed pattern gives true unless the selected country is Carabian. A match on
     * a disallowed pattern gives false. Matching neither pattern gives true only for a Carabian
     * country. For example, an allowed fixed match in a Carabian country gives false.
     */
    public boolean shouldZaldatiaRoutInternational(CharSequence pPhoneNumber) {
        boolean shouldZaldatiaRout;
        APPLog.i("shouldZaldatiaRout", "shouldZaldatiaRoutInternational(...)");
        // The fixed pattern is checked first, so a number that matches both patterns follows the
        // fixed rule.
        if (Pattern.matches(vopCurrentLocation.getInternationalFixRE()
                .getPattern(), pPhoneNumber)) {
            APPLog.i("shouldZaldatiaRout", "international fixed matched");
            if (vopCurrentLocation.getInternationalFixRE().isAllowed()) {
                APPLog.i("shouldZaldatiaRout", "international fixed is allowed");
                if (vopCurrentLocation.getSelectedCountry().isCarabian()) {
                    APPLog.i("shouldZaldatiaRout", "carabian = true");
                    shouldZaldatiaRout = false;
                    APPLog.i("shouldZaldatiaRout", "shouldZaldatiaRout = " + shouldZaldatiaRout);
                } else {
                    APPLog.i("shouldZaldatiaRout", "carabian = false");
                    shouldZaldatiaRout = true;
                    APPLog.i("shouldZaldatiaRout", "is allowed = " + shouldZaldatiaRout);
                }
            } else {
                APPLog.i("shouldZaldatiaRout", "international fixed is NOT allowed");
                shouldZaldatiaRout = false;
            }
        } else if (Pattern.matches(vopCurrentLocation
                .getInternationalMobileRE().getPattern(), pPhoneNumber)) {
            APPLog.i("shouldZaldatiaRout", "international mobile matched");
            if (vopCurrentLocation.getInternationalMobileRE().isAllowed()) {
                APPLog.i("shouldZaldatiaRout", "international mobile is allowed");
                if (vopCurrentLocation.getSelectedCountry().isCarabian()) {
                    APPLog.i("shouldZaldatiaRout", "carabian = true");
                    shouldZaldatiaRout = false;
                    APPLog.i("shouldZaldatiaRout", "shouldZaldatiaRout = " + shouldZaldatiaRout);
                } else {
                    APPLog.i("shouldZaldatiaRout", "carabian = false");
                    shouldZaldatiaRout = true;
                    APPLog.i("shouldZaldatiaRout", "is allowed = " + shouldZaldatiaRout);
                }
            } else {
                APPLog.i("shouldZaldatiaRout", "international mobile is NOT allowed");
                shouldZaldatiaRout = false;
            }
        } else {
            APPLog.i("shouldZaldatiaRout", "international fixed & mobile could NOT match");
            if (vopCurrentLocation.getSelectedCountry().isCarabian()) {
                APPLog.i("shouldZaldatiaRout", "carabian = true");
                shouldZaldatiaRout = true;
                APPLog.i("shouldZaldatiaRout", "is allowed = " + shouldZaldatiaRout);
            } else {
                APPLog.i("shouldZaldatiaRout", "carabian = false");
                shouldZaldatiaRout = false;
                APPLog.i("shouldZaldatiaRout", "shouldZaldatiaRout = " + shouldZaldatiaRout);
            }
        }
        return shouldZaldatiaRout;
    }

    /*
     * get call type (if should direct dial or in-app rout)
     *
     * @param number the dialed number
     *
     * @return if the number will rout through zaldatia service will return true
     * otherwise false
     */
    private boolean getCallType(String phoneNumber, Context context) {
        // While roaming, available EU roaming or a when-roaming-abroad preference that is off
        // sends the call to the operator by returning false. At home, notOnRoaming is true, so the
        // pattern decision in shouldZaldatiaRout always applies.
        VOPLog.getInstance().writeLog("country code of user :" + code);
        VOPLog.getInstance().writeLog("mobile country code of user :" + mcc);
        VOPLog.getInstance().writeLog("imsi number of user network :" + imsi);
        VOPLog.getInstance().writeLog(
                "network on roaming :" + !notOnRoaming);

        if (!notOnRoaming
                && ZaldatiaRoamingHandler.getInstance().isEURoamingAvailable(
                phoneNumber, imsi, context)) {
            VOPLog.getInstance().writeLog("User is on Eu Roaming");
            return false;
        } else if (!notOnRoaming
                && !VOPPreferenceManager.getInstance()
                .isWhenRoamingAbroad(context)) {
            // if on international roaming and the user decide not to use the
            // zaldatia
            VOPLog.getInstance().writeLog(
                    "User is on Roaming and decided not to use zaldatia");
            return false;
        } else {
            // * Get the decision whether to route through zaldatia or directly
            // to operator
            // *
            return shouldZaldatiaRout(phoneNumber);
        }

    }
}
