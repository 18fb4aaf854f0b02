/*
 * Runs as the central call-routing service: onCreate builds the SIP and GSM call helpers, loads
 * preference, notification, IM and tracking managers, registers broadcast receivers and content
 * observers, and starts the SIP stack while SIP is on. Other code reaches the running service
 * through a static instance, which is set in onCreate and cleared at the end of onDestroy. Dialing
 * goes through RoutCall, which records the number and then picks a SIP check, a direct SIP call,
 * an operator call or a user decision screen. Later answers arrive through
 * callStartOnSuccessResponse and yesNoDialogResult, which reuse the numbers RoutCall and earlier
 * answers stored, so RoutCall has to run first.
 */
package com.zaldatia.service;

import android.app.Notification;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.LocationListener;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.provider.CallLog;
import android.provider.Contacts;

import com.velnevio.ui.R;
import com.zaldatia.calling.CallStateListener;
import com.zaldatia.calling.ZaldatiaGSM;
import com.zaldatia.calling.ZaldatiaRoamingHandler;
import com.zaldatia.calling.ZaldatiaSIP;
import com.zaldatia.calling.sip.utils.PreferencesWrapper;
import com.zaldatia.http.VOPHttpLocationRequest;
import com.zaldatia.im.ui.VOPTwitterHandler;
import com.zaldatia.im.utils.VOPIMHandler;
import com.zaldatia.listeners.VOPCountryListener;
import com.zaldatia.listeners.VOPHttpCallListener;
import com.zaldatia.manager.MediaManager;
import com.zaldatia.manager.UserAlertDialogManager;
import com.zaldatia.manager.UserAlertsManager;
import com.zaldatia.manager.VOPAudioManager;
import com.zaldatia.manager.VOPContentManager;
import com.zaldatia.manager.VOPContentManagerSDK5Higher;
import com.zaldatia.manager.VOPNotificationManager;
import com.zaldatia.manager.VOPPreferenceManager;
import com.zaldatia.manager.VOPTrackerManger;
import com.zaldatia.models.CallInfo;
import com.zaldatia.models.ZaldatiaContact;
import com.zaldatia.observer.ContactsContentObserver;
import com.zaldatia.observer.LogContentObserver;
import com.zaldatia.receiver.NetworkManager;
import com.zaldatia.receiver.UAStateReceiver;
import com.zaldatia.receiver.VOPPhoneStateReceiver;
import com.zaldatia.ui.VOPDialer;
import com.zaldatia.ui.ZaldatiaApplication;
import com.zaldatia.utils.APPLog;
import com.zaldatia.utils.VOPApplicationUtils;
import com.zaldatia.utils.VOPCurrentLocation;
import com.zaldatia.utils.VOPLog;
import com.zaldatia.utils.VopCountryInformation;

import java.util.List;

/**
 * Implements the HTTP-call and country listener callbacks, so lookup results come back to the
 * service as callStartOnSuccessResponse and countryReceived.
 */
public class ZaldatiaService extends Service implements

VOPHttpCallListener, VOPCountryListener {

	public static final String TAG = "Zaldatia";
	static boolean created = false;
	static boolean creating = false;

	/**
	 * Log tag, kept static so the static audio helpers below can use it.
	 */
	static String THIS_FILE = "SIP SRV";
	
	private MediaPlayer ringingPlayer;
	private VOPPhoneStateReceiver phoneStateReceiver;
	private LogContentObserver logContentObserver;
	private ContactsContentObserver contactsContentObserver;
	private boolean imRegistrationNeeded;
	private LocationListener mlocListener;
	private CallInfo callInfo;
	private boolean incoming;
	private boolean doLog = true;
	private boolean registrationNeeded;
	private boolean writeLog;
	/**
	 * Caller name and number set together by setCallData; sipCallReceiver routes cNumber, so
	 * setCallData must run before that broadcast is sent.
	 */
	private String cName;
	private String cNumber;
	private PreferencesWrapper prefsWrapper;
	/**
	 * False once onCreate has run, and set to true near the end of onDestroy.
	 */
	private boolean exit;
	private NetworkManager networkManager;
	/**
	 * Holds "GSM" or "VOIP", whichever startDecisionActivity last used.
	 */
	private String decision;
	private boolean splashShown;
	
	/**
	 * onCreate sets skypeOff to true and sipOff to false; sipOff decides whether onCreate and
	 * onStart load the SIP stack.
	 */
	private boolean skypeOff;
	private boolean sipOff;
	
	private ZaldatiaSIP zaldatiaSIP;
	private ZaldatiaGSM zaldatiaGSM;
	
	public static MediaManager mediaManager;
	/**
	 * Static handle behind isReady and getInstance; non-null only from the start of onCreate until
	 * the last step of onDestroy.
	 */
	private static ZaldatiaService zaldatiaService;
	
	private List<ZaldatiaContact> vContacts;
	
	private VOPIMHandler imHandler;
	 
	private static UAStateReceiver userAgentReceiver;
    
	private VOPHttpLocationRequest vopHttpRequest;
    /**
     * Receives the app's own SIP call broadcast and routes the stored cNumber, not a number from
     * the intent, as a SIP call.
     */
    private BroadcastReceiver sipCallReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			APPLog.i("here in sip call receiver --->", ">>>>>" + cNumber);
			Bundle bundle = intent.getExtras();
			// only route calls that were requested by this application
			if (bundle != null
					&& getString(R.string.app_name).equals(bundle.getString(APP_NAME))) {
				RoutCall(cNumber, true);
			}
		}
	};
    /**
     * Trimmed SIP number from the last non-empty, non-"VGSM" lookup answer; yesNoDialogResult uses
     * it on "VYes".
     */
    private String dialCheckSipNumber;
    
    /**
     * Number last passed to RoutCall; the operator and DTMF paths dial this value.
     */
    private String dialTelNumber;
    /**
     * Set to -1 in onCreate.
     */
    private int accountId;
    
    /**
     * Notification IDs: the registration notification is shown in onCreate, and onDestroy cancels
     * both IDs.
     */
    public static final int REGISTER_NOTIF_ID = 1;
    public static final int CALL_NOTIF_ID = 2;
    /**
     * Extra key that sipCallReceiver compares with the app name.
     */
    public static final String APP_NAME="app_name";
    
    public static final String ACTION_SIP_REGISTRATION_CHANGED = "com.zaldatia.service.REGISTRATION_CHANGED";
    public static final String ACTION_SIP_CALL_CHANGED = "com.zaldatia.service.CALL_CHANGED";
    public static final String ACTION_SIP_CALL_UI = "com.zaldatia.phone.action.INCALL";
    public static final String ACTION_SIP_MEDIA_CHANGED = "com.zaldatia.service.MEDIA_CHANGED";
    
    static final String ACTION_PHONE_STATE_CHANGED = "android.intent.action.PHONE_STATE";
    private final String ACTION_CONNECTIVITY_CHANGED = "android.net.conn.CONNECTIVITY_CHANGE";
    public static final String ACTION_VOP_SIP_CALL = "com.zaldatia.sip.SIP_CALL";
    public static final String PERMISSION_SIP_CALL = "com.zaldatia.permission.SIP_CALL";
   
    /**
     * True from the start of onCreate until onDestroy clears the instance.
     */
    public static boolean isReady() {
		return (zaldatiaService != null);
	}
	
	/**
	 * Throws instead of returning null, so callers outside the service should check isReady first.
	 */
	public static ZaldatiaService getInstance() {
		if (zaldatiaService == null) {
			throw new RuntimeException("ZaldatiaService not instanciated yet");
		}
		return zaldatiaService;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		
		APPLog.i(THIS_FILE, "Create SIP Service-->"+ZaldatiaSIP.hasSipStack);
		// Assigned before anything else, so the background thread below, which reads this field,
		// finds the service.
		zaldatiaService = this;
		setZaldatiaSIP(new ZaldatiaSIP(this));
		setZaldatiaGSM(new ZaldatiaGSM(this));
		setSkypeOff(true);
		setSipOff(false);
		setExit(false);
		VOPTwitterHandler.getTwitterHandler().setContext(getApplicationContext()); 
		setAccountId(-1);
		
		// Init wrapper
		setPrefsWrapper(new PreferencesWrapper(this));
		
		ZaldatiaApplication ap = (ZaldatiaApplication) getApplication();
		ap.loadZaldatia();
		
		imHandler = VOPIMHandler.getInstance();
		imHandler.setContext(this);
		imHandler.loadProperties();
		UserAlertsManager.getInstance().init(this);
		getZaldatiaGSM().setCallStateListener(new CallStateListener());
		
			// Content and audio managers load on a separate thread, so they may still be loading
			// while the rest of onCreate runs.
			Thread thread = new Thread() {
				@Override
				public void run() {
					VOPContentManager.getInstance().init(
							zaldatiaService);
					VOPAudioManager.getInstance().loadAudioManager(
							zaldatiaService);
				}
			};
			thread.start();
		
		// Preferences are loaded here; RoutCall and callStartOnSuccessResponse read them later.
		VOPPreferenceManager.getInstance().loadPreferences(this);
		VOPNotificationManager.getInstance().loadNotificationManager(this);
		VOPTrackerManger.getInstance().trackPageView(
						getString(R.string.track_service_started,
								getString(R.string.app_name)));

		// only senders holding the app's signature permission (the app itself) reach it
		registerReceiver(sipCallReceiver, new IntentFilter(
				ZaldatiaService.ACTION_VOP_SIP_CALL), PERMISSION_SIP_CALL, null);

		networkManager = new NetworkManager();
		registerReceiver(networkManager, new IntentFilter(
				ACTION_CONNECTIVITY_CHANGED));

		// OS version 4 or lower watches the old Contacts.Phones table directly; newer versions
		// hand registration to the SDK 5 manager. Both use logHandler.
		if (VOPApplicationUtils.getInstance().getOSVersion() <= 4) {
			contactsContentObserver = new ContactsContentObserver(logHandler);

			getContentResolver().registerContentObserver(Contacts.Phones.CONTENT_URI, true,
					contactsContentObserver);
		} else {
			VOPContentManagerSDK5Higher.getInstance().registerContentObserver(
					this, logHandler);

		}

		// Call log changes are watched on every version, with the same logHandler.
		logContentObserver = new LogContentObserver(logHandler);
		getContentResolver().registerContentObserver(CallLog.Calls.CONTENT_URI,
				true, logContentObserver);
		
		
		// sipOff was just set to false, so during onCreate this branch always runs: it shows an
		// ongoing "registration failed" notification under REGISTER_NOTIF_ID and then loads the
		// stack.
		if (!isSipOff()) {
			VOPNotificationManager.getInstance().showNotification(
					Notification.FLAG_ONGOING_EVENT,
					R.drawable.unregistered,
					getString(R.string.sip_reg_failed),
					0L,
					"", REGISTER_NOTIF_ID);
			
			getZaldatiaSIP().loadAndConnectStack();
		}
		
	}
	
	/**
	 * Shows a toast when no country is selected or the selected country's short code is "0".
	 */
	public void checkCountry() {

		VOPCurrentLocation vopLocation = VOPCurrentLocation.getInstance(this);
		if (vopLocation.getSelectedCountry() == null
				|| vopLocation.getSelectedCountry().getCountrySC().equals("0")) {
			showAlertMessage(getString(R.string.counry_set_to_unknown));
		}

	}
	@Override
	public void onStart(Intent intent, int startId) {
		// A null intent sets splashShown to true; an intent without extras or without a true
		// "SPLASHSHOWN" extra sets it to false.
		if(intent!=null){
		Bundle extras = intent.getExtras();
		splashShown= extras != null && extras.getBoolean("SPLASHSHOWN");
		}else{splashShown= true;}
		
		super.onStart(intent, startId);
		// Reconnects only when the static hasSipStack flag is set and SIP is on; sipStart runs on
		// every start either way.
		if (ZaldatiaSIP.hasSipStack && !isSipOff()) {
			getZaldatiaSIP().loadAndConnectStack();
		}
		getZaldatiaSIP().sipStart();
		APPLog.i("vopiujm service ------------", "----------starting -----------------");
	}
	
	private Handler mHandler = new Handler(); 
	/**
	 * Target for the contacts and call-log observers registered in onCreate; each message is only
	 * logged.
	 */
	private Handler logHandler = new Handler() { 

		public void handleMessage(Message msg) {

			APPLog.i("here in handler --------->", "hmmmmmm");
		}
		
	};
	
	public VOPIMHandler getImHandler() {
		return imHandler;
	}

	public void setImHandler(VOPIMHandler imHandler) {
		this.imHandler = imHandler;
	}

	public boolean isRegistered() {
		return getZaldatiaSIP().isRegistered();
	}

	/**
	 * Clients that bind get the SIP helper's binder, not a binder defined in this class.
	 */
	@Override
	public IBinder onBind(Intent intent) {
		return getZaldatiaSIP().getBinder();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		//unregister account when service is destroying
		if(isReady() && getInstance().isRegistered())
			getInstance().getZaldatiaSIP().unregisterAccount();
		
		try {
			APPLog.d(THIS_FILE, "Unregister telephony receiver");
			// unregisterReceiver throws IllegalArgumentException if the device state receiver was
			// never registered; that case is caught and logged, so teardown continues.
			unregisterReceiver(getZaldatiaSIP().getDeviceStateReceiver());
			getZaldatiaSIP().setDeviceStateReceiver(null);
		} catch (IllegalArgumentException e) {
			APPLog.d(THIS_FILE, "Has not to unregister telephony receiver");
		}
	
		// Notify the UI that the service is exiting
		sendBroadcast(new Intent("com.zaldatia.ui.intent.action.DESTROY"));
		// sipStop runs on its own thread, so onDestroy goes on without waiting for the stack to
		// stop.
		Thread thread = new Thread() {
			@Override
			public void run() {
				getZaldatiaSIP().sipStop();
			}
		};
		thread.start();

		// contactsContentObserver is set only on OS version 4 or lower, hence the null check.
		if (contactsContentObserver != null)
			getContentResolver().unregisterContentObserver(
					contactsContentObserver);

		if (logContentObserver != null)
			getContentResolver().unregisterContentObserver(logContentObserver);
	
		// Both receivers were registered in onCreate without conditions, so they are unregistered
		// here without checks.
		unregisterReceiver(sipCallReceiver);
		unregisterReceiver(networkManager);
		imHandler.clean();
		VOPTrackerManger.getInstance().dispatchBatch();
		// Tracker and application utilities are cleaned only when the tracker reports an app exit;
		// the other managers are cleaned on every destroy.
		if (VOPTrackerManger.getInstance().isExitApp()) {
			VOPTrackerManger.getInstance().clean();
			VOPApplicationUtils.getInstance().clean();

		}
		VOPApplicationUtils.getInstance().setTempConfiguration(false);
		ZaldatiaRoamingHandler.getInstance().clean();
		VOPAudioManager.getInstance().clean();
		VOPPreferenceManager.getInstance().clean();
		VOPContentManager.getInstance().clean();
		UserAlertsManager.getInstance().clean();
		UserAlertDialogManager.getInstance().clean();

		VOPNotificationManager.getInstance().cancelNotification(
				3);
		VOPNotificationManager.getInstance().cancelNotification(
				CALL_NOTIF_ID);
		VOPNotificationManager.getInstance().cancelNotification(
				REGISTER_NOTIF_ID);
		VOPNotificationManager.getInstance().clean();
		VOPPreferenceManager.getInstance().setAskOnRoaming(this, false);
		VopCountryInformation.getInstance().clean();
		imHandler.setTweeterStatus(0);
		setExit(true);
		// Cleared last, so isReady turns false and getInstance throws only after all cleanup.
		zaldatiaService = null;
	}
	
	/**
	 * Example: isZaldatia true, number "12345" not equal to the stored username, operator
	 * unavailable, registered: makeCall("12345"). If the service is not registered, the
	 * vop-service flag is cleared and the operator places the call instead.
	 */
	public void RoutCall(String telNumber, boolean isZaldatia) {

		this.dialTelNumber = telNumber;
		VOPLog.getInstance().writeLog("Dialed number :" + telNumber);
		VOPLog.getInstance().writeLog("Is WiFi call :" + isZaldatia);
		if (isZaldatia) {
			// Dialing your own username while registered only shows a toast and re-enables the
			// dialer if it is open.
			if (VOPPreferenceManager.getInstance()
					.getUsernameFromPreferences().equals(telNumber)
					&& isRegistered()) {
				showAlertMessage(getString(R.string.sip_call_to_own));
				if (VOPDialer.isReady()) {
					VOPDialer.getDialer().setEnabled();

				}
			} else {
				APPLog.i("RoutCall----------------------", ">>>" + telNumber);

				// With an operator available the number goes to checkSIP; RoutCall itself places
				// no call on this path.
				if (VOPApplicationUtils.getInstance().isOperatorAvailable(this)) {
					getZaldatiaSIP().checkSIP(telNumber);
				} else {
					if (isRegistered()) {
						VOPLog
								.getInstance()
								.writeLog(
										"operator is not available so routing call direct through Wi-Fi");
						getZaldatiaSIP().makeCall(dialTelNumber);
					} else {
						VOPApplicationUtils.getInstance().setVopService(false);
						getInstance().getZaldatiaGSM().callThroughOperator(dialTelNumber);
					}
				}
			}
		} else {
			// Calls from outside the app open the decision screen when ask-on-dial is on, no call
			// is in progress and the user is not in the app; otherwise the app flags are cleared
			// and the number goes to sendDTMF.
			if (!isZaldatia) {

				if (VOPPreferenceManager.getInstance().isAskonDial(this)
						&& !VOPApplicationUtils.getInstance().isInSideCall()
						&& !VOPPreferenceManager.getInstance()
								.isInApplication()) {
					startDecisionActivity("GSM");
					VOPLog.getInstance().writeLog(
							"Call from outside applicaton to number :"
									+ telNumber);

				} else {
					VOPLog.getInstance().writeLog(
							"Call from inside applicaton to number :"
									+ telNumber);

					VOPApplicationUtils.getInstance().setInApplicationFlags(false);
					VOPApplicationUtils.getInstance().setVopService(false);
					getZaldatiaGSM().sendDTMF(dialTelNumber);
				}
			}
		}
	}

	private void startDecisionActivity(String decision) {
		setDecision(decision);
		Intent callscreen = new Intent();
		// NEW_TASK is required because a Service has no activity task to start the screen in.
		callscreen.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		callscreen.putExtra("calltype", decision);
		callscreen.setAction("com.askondial");
		startActivity(callscreen);

	}
	

	
	public void showAlertMessage(String message) {
		UserAlertsManager.getInstance()
				.showToastWithMessage(message, false);

	}
	

	/**
	 * Handles the decision screen's answer: "VYes" calls the stored SIP number, "GYes" sends the
	 * dialed number through sendDTMF, "NO" falls back to the operator through the empty-answer
	 * path, and any other value does nothing.
	 */
	public void yesNoDialogResult(String result) {
		if ("VYes".equals(result)) {
			getZaldatiaSIP().makeCall(dialCheckSipNumber);
		} else if ("GYes".equals(result)) {
			getZaldatiaGSM().sendDTMF(dialTelNumber);
		} else if ("NO".equals(result)) {
			callStartOnSuccessResponse("");
		}
	}
	
	/**
	 * Example: result " 5551 " is stored as "5551"; if registered and ask-on-dial applies, the
	 * "VOIP" decision screen opens, otherwise the call goes out over SIP. result must be non-null
	 * because equals is called on it.
	 */
	@Override
	public void callStartOnSuccessResponse(String result) {

		APPLog.i("Zaldatia callStartOnSuccessResponse==================",
				result);

		// "VGSM" sends the call through the service's GSM route, and an empty string sends it
		// through the operator; every other value is treated as a SIP number.
		if (result.equals("VGSM")) {
			VOPLog.getInstance().writeLog(
					"try to call via zaldatia ");
				getZaldatiaGSM().callThroughZaldatiaGSM(this);

		} else if (result.equals("")) {
			VOPLog.getInstance().writeLog(
					"trying to call through operator");
			
			VOPTrackerManger.getInstance().trackEvent(
					getString(R.string.track_call),
					getString(R.string.track_routing_call),
					getString(R.string.track_routing_operator), 1);
			
			getZaldatiaGSM().callThroughOperator(dialTelNumber);

		} else {
			dialCheckSipNumber = result.trim();
			if (isRegistered()) {

				if (VOPPreferenceManager.getInstance().isAskonDial(this)
						&& !VOPApplicationUtils.getInstance().isInSideCall()
						&& !VOPPreferenceManager.getInstance()
								.isInApplication()) {

					startDecisionActivity("VOIP");

				} else {
					VOPTrackerManger.getInstance().trackEvent(
							getString(R.string.track_call),
							getString(R.string.track_routing_call),
							getString(R.string.track_routing_call_sip), 1);
						
					VOPApplicationUtils.getInstance().setInApplicationFlags(false);
					getZaldatiaSIP().makeCall(dialCheckSipNumber);				
				}

			} else {
				// no SIP registration any more: the operator carries the call
				getZaldatiaGSM().callThroughOperator(dialTelNumber);
			}

		}
	}
	
	
	public boolean isRegistrationNeeded() {
		return registrationNeeded;
	}

	public void setRegistrationNeeded(boolean registrationNeeded) {
		this.registrationNeeded = registrationNeeded;
	}
	
	public boolean isIMRegistrationNeeded() {
		return imRegistrationNeeded;
	}

	public void setIMRegistrationNeeded(boolean imRegistrationNeeded) {
		this.imRegistrationNeeded = imRegistrationNeeded;
	}

	public boolean isSplashShown() {
		return splashShown;
	}

	public void setSplashShown(boolean splashShown) {
		this.splashShown = splashShown;
	}
	
	
	/**
	 * A null or empty name is replaced by the name the content manager finds for the number.
	 */
	public void setCallData(String name, String number) {
		if (name == null || name.equals("")) {
			name = VOPContentManager.getInstance().getName(number);
		}
		cName = name;
		cNumber = number;

	}

	public String getCName() {
		return cName;
	}

	public String getCNumber() {
		return cNumber;
	}

	public boolean isWriteLog() {
		return writeLog;
	}

	public void setWriteLog(boolean writeLog) {
		this.writeLog = writeLog;
	}

	public PreferencesWrapper getPrefs() {
		return getPrefsWrapper();
	}
	
	/**
	 * Records whether this call should be logged, then places it over SIP.
	 */
	public void makeCall(String phoneNumber, boolean doLog) {
		setDoLog(doLog);
		getZaldatiaSIP().makeCall(phoneNumber);
	}
	
	public int getAccountId() {
		return accountId;
	}

	public void setAccountId(int accountId) {
		this.accountId = accountId;
	}

	

	public boolean isInCall() {
		return getZaldatiaSIP().isInCall();
	}
	
	public void setInCall(boolean inCall) {
		getZaldatiaSIP().setInCall(inCall);
	}
	

	public MediaPlayer getRingingPlayer() {
		return ringingPlayer;
	}

	public void setRingingPlayer(MediaPlayer ringingPlayer) {
		this.ringingPlayer = ringingPlayer;
	}

	

	/* Call handling */

	public static void setAudioInCall() {
		APPLog.i(THIS_FILE, "Audio driver ask to set in call");
		// Does nothing until setMediaManager has supplied a media manager.
		if (getMediaManager() != null) {
			getMediaManager().setAudioInCall();
		}
	}
	
	/**
	 * @return the userAgentReceiver
	 */
	public static UAStateReceiver getUAStateReceiver() {
		return userAgentReceiver;
	}


	/**
	 * @param userAgentReceiver
	 *            the userAgentReceiver to set
	 */
	public static void setUAStateReceiver(UAStateReceiver userAgentReceiver) {
		ZaldatiaService.userAgentReceiver = userAgentReceiver;
	}
	
	/**
	 * Like setAudioInCall, this does nothing when no media manager is set.
	 */
	public static void unsetAudioInCall() {
		APPLog.i(THIS_FILE, "Audio driver ask to unset in call");
		if (getMediaManager() != null) {
			getMediaManager().unsetAudioInCall();
		}
	}

	
	public void setCallInfo(CallInfo currentCallInfo) {
		this.callInfo = currentCallInfo;
		
	}
	
	public CallInfo getCallInfo() {
		return callInfo;
	}

	public void setIncoming(boolean incoming) {
		this.incoming = incoming;
		}
	
	public boolean isIncoming() {
		return incoming;
	}

	@Override
	public void countryReceived(String country) {
		// The country is trimmed before storing; a null country would throw here.
		VopCountryInformation.getInstance().updateCountry(country.trim());
	}

	public void setDoLog(boolean doLog) {
		this.doLog = doLog;
	}

	public boolean isDoLog() {
		return doLog;
	}



	public void setPrefsWrapper(PreferencesWrapper prefsWrapper) {
		this.prefsWrapper = prefsWrapper;
	}

	public PreferencesWrapper getPrefsWrapper() {
		return prefsWrapper;
	}

	public void setExit(boolean exit) {
		this.exit = exit;
	}

	public boolean isExit() {
		return exit;
	}

	public static void setMediaManager(MediaManager mediaManager) {
		ZaldatiaService.mediaManager = mediaManager;
	}

	public static MediaManager getMediaManager() {
		return mediaManager;
	}

	public VOPHttpLocationRequest getVOPHttpLocationRequest() {
		return vopHttpRequest;
	}

	public void setZaldatiaSIP(ZaldatiaSIP zaldatiaSIP) {
		this.zaldatiaSIP = zaldatiaSIP;
	}

	public ZaldatiaSIP getZaldatiaSIP() {
		return zaldatiaSIP;
	}

	public void setZaldatiaGSM(ZaldatiaGSM zaldatiaGSM) {
		this.zaldatiaGSM = zaldatiaGSM;
	}

	public ZaldatiaGSM getZaldatiaGSM() {
		return zaldatiaGSM;
	}

	public void setDecision(String decision) {
		this.decision = decision;
	}

	public String getDecision() {
		return decision;
	}

	public void setSkypeOff(boolean skypeOff) {
		this.skypeOff = skypeOff;
	}

	public boolean isSkypeOff() {
		return skypeOff;
	}

	public void setSipOff(boolean sipOff) {
		this.sipOff = sipOff;
	}

	public boolean isSipOff() {
		return sipOff;
	}

	public String getDialTelNumber() {
		return dialTelNumber;
	}
	
	
}
