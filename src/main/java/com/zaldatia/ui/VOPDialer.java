/*
 * Runs the keypad screen. Digit keys insert at the cursor of the number field. The call button, a
 * tap on a filled field and the hardware call key all go through checkAndThroughCall, which checks
 * the user status and the background-service setting before throughCall picks a route. throughCall
 * refuses in airplane mode, for an unsupported country or with no network; it broadcasts a SIP
 * call when VoIP is on and the service is registered, and otherwise hands the number to
 * ZaldatiaCallUtil. onResume clears the field, may start SIP registration, fetches the balance and
 * reopens a pending screen or the active call screen. The instance is kept in theDialer so
 * listeners and other classes can reach it, and on first run with a ready SIM the device ID is
 * reported once.
 */
package com.zaldatia.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velnevio.ui.R;
import com.zaldatia.calling.ZaldatiaCallUtil;
import com.zaldatia.calling.sip.utils.DialingFeedback;
import com.zaldatia.http.VOPHttpUdidRequest;
import com.zaldatia.im.ui.VOPMainContactsList;
import com.zaldatia.listeners.VOPUdidListener;
import com.zaldatia.manager.UserAlertDialogManager;
import com.zaldatia.manager.UserAlertsManager;
import com.zaldatia.manager.VOPAudioManager;
import com.zaldatia.manager.VOPPreferenceManager;
import com.zaldatia.manager.VOPTrackerManger;
import com.zaldatia.receiver.VOPSMSReceiver;
import com.zaldatia.service.ZaldatiaService;
import com.zaldatia.utils.APPLog;
import com.zaldatia.utils.VOPApplicationUtils;
import com.zaldatia.utils.VOPCurrentLocation;
import com.zaldatia.utils.VOPSystemServices;
import com.zaldatia.utils.VOPUtility;
import com.zaldatia.utils.VopCountryInformation;

@SuppressWarnings("deprecation")
public class VOPDialer extends VOPActivity implements VOPUdidListener {
	private static final String THIS_FILE = "VOPDialer";
	private ImageButton mOne, mTwo, mThree, mFour, mFive, mSix, mSeven, mEight,
			mZero, mNine;

	private LinearLayout mAddressLayout;

	private ImageButton mCall;
	private ImageButton mErase;
	private ImageButton mContacts;
	private ImageButton mHistory;

	private Button mBalance;
		
	private TextView mAddress;
	/**
	 * Name sent with setCallData; every digit key clears it to "", so a name from
	 * setContactAddress survives only while the number is not typed over.
	 */
	private String mDisplayName;
	
	private DialingFeedback dialFeedback;
	String PREF_CHECK_CONFIG = "pref_check_config";
	
	private String imei = "";
	/**
	 * Set to the newest instance in onCreate; getDialer returns null and isReady false before any
	 * onCreate.
	 */
	private static VOPDialer theDialer;
	/**
	 * getParent() gives the hosting activity when this screen is embedded, else null; it is the
	 * context passed to several preference calls.
	 */
	private Activity parentActivity = null;
	
	/**
	 * A value of "0" marks the selected country as unsupported when a call is attempted.
	 */
	private String currentAccessNumber = null;
	
	private ProgressDialog progressDialog = null;
	
	/**
	 * Snapshot of the field taken at the start of throughCall, handed to the weak-WiFi dialog.
	 */
	private String dialedNumber ="" ;
	private int userPreferredOption;
	public static VOPDialer getDialer() {
		return theDialer;
	}
	
	/**
	 * test if class is ready
	 */
	public static boolean isReady() {
		return theDialer != null;
	}
		
	
	/**
	 * Before onCreate mAddress is null, so only the display name is stored.
	 */
	public void setContactAddress(String aContact,String aDisplayName) {
		if(mAddress != null) {
			mAddress.setText(aContact);
		}
		
		mDisplayName = aDisplayName;
	}
	@Override
	protected void onStart() {
		super.onStart();
	}

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.dialer);
		
		VOPTrackerManger.getInstance().trackPageView("/Dialer screen");
		theDialer = this;
		
		parentActivity = this.getParent();

		// Init the feedback
		dialFeedback = new DialingFeedback(this, false);

		// Phone address
		mAddress = (TextView) findViewById(R.id.SipUri);
		mAddress.setCursorVisible(false);
		// Tapping the field dials when it holds text and opens the contacts screen when it is
		// empty.
		mAddress.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				if (mAddress != null && mAddress.getText().length() > 0) {
					// Disabled so repeated taps cannot start a second check; failure branches in
					// throughCall, onResume and setEnabled turn it back on.
					mCall.setEnabled(false);
					checkAndThroughCall();
				} else {
					Intent contactIntent = new Intent(theDialer,VOPContacts.class);
					theDialer.startActivity(contactIntent);
				}
			}

		});
		mErase = (ImageButton) findViewById(R.id.Erase);
		mErase.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				VOPAudioManager.getInstance().vibrate(theDialer);
				if (mAddress.length() > 0) {

					// Deletes the character before the cursor. With no selection the position
					// falls back to the end, so the last character is removed, e.g. "1234"
					// becomes "123".
					int lBegin = mAddress.getSelectionStart();
					if (lBegin == -1)	
						lBegin = mAddress.getEditableText().length();
					if (lBegin > 0) {
						mAddress.getEditableText().delete(lBegin - 1, lBegin);
					}
				}
			}
		});

		// Long press clears the whole number; returning true consumes the event so the
		// single-character erase does not also run.
		mErase.setOnLongClickListener(new View.OnLongClickListener() {

			public boolean onLongClick(View arg0) {
				VOPAudioManager.getInstance().vibrate(theDialer);
				mAddress.getEditableText().clear();
				return true;

			}
		});

		mCall = (ImageButton) findViewById(R.id.Call);
		mCall.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				VOPAudioManager.getInstance().vibrate(theDialer);
					
				if (mAddress != null && mAddress.getText().length() > 0) {
					mCall.setEnabled(false);
					checkAndThroughCall();						
             	} else {
					// Nothing to dial, so the button is left enabled and only a toast is shown.
					UserAlertsManager.getInstance().showToastWithMessage(
							theDialer.getString(R.string.enter_number_press),false);

            	}
			}

		});
	
		
		mAddressLayout = (LinearLayout) findViewById(R.id.Addresslayout);

		mZero = (ImageButton) findViewById(R.id.btn0);
		// All keypad, balance, history and contacts wiring sits inside this check, so a layout
		// without btn0 leaves those buttons without listeners.
		if (mZero != null) {

			// Plays the key's tone and inserts its digit at the cursor, or at the end with no
			// cursor; e.g. "12" with the cursor after "1", pressing 5 gives "152".
			class DialKeyListener implements View.OnClickListener {
				final String mKeyCode;
				final TextView mAddressView;

				DialKeyListener(TextView anAddress, char aKeyCode) {
					mKeyCode = String.valueOf(aKeyCode);
					mAddressView = anAddress;
				}

				public void onClick(View arg0) {
					dialFeedback.giveFeedback(VOPAudioManager.getInstance()
							.getTone(mKeyCode.charAt(0)));
					int lBegin = mAddressView.getSelectionStart();
					if (lBegin == -1)
						lBegin = mAddressView.getEditableText().length();

					if (lBegin >= 0) {
						mAddressView.getEditableText().insert(lBegin, mKeyCode);
					}
					mDisplayName = "";
				}
			}

			mZero.setOnClickListener(new DialKeyListener(mAddress, '0'));
			// Long press on 0 inserts "+" with haptic feedback only; returning true stops the
			// click listener from also adding "0".
			mZero.setOnLongClickListener(new View.OnLongClickListener() {

				public boolean onLongClick(View arg0) {
					dialFeedback.hapticFeedback();
					int lBegin = mAddress.getSelectionStart();
					if (lBegin == -1)
						lBegin = mAddress.getEditableText().length();

					if (lBegin >= 0) {
						mAddress.getEditableText().insert(lBegin, "+");
					}

					return true;

				}
			});
			mOne = (ImageButton) findViewById(R.id.btn1);
			mOne.setOnClickListener(new DialKeyListener(mAddress, '1'));

			mTwo = (ImageButton) findViewById(R.id.btn2);
			mTwo.setOnClickListener(new DialKeyListener(mAddress, '2'));

			mThree = (ImageButton) findViewById(R.id.btn3);
			mThree.setOnClickListener(new DialKeyListener(mAddress, '3'));

			mFour = (ImageButton) findViewById(R.id.btn4);
			mFour.setOnClickListener(new DialKeyListener(mAddress, '4'));

			mFive = (ImageButton) findViewById(R.id.btn5);
			mFive.setOnClickListener(new DialKeyListener(mAddress, '5'));

			mSix = (ImageButton) findViewById(R.id.btn6);
			mSix.setOnClickListener(new DialKeyListener(mAddress, '6'));

			mSeven = (ImageButton) findViewById(R.id.btn7);
			mSeven.setOnClickListener(new DialKeyListener(mAddress, '7'));

			mEight = (ImageButton) findViewById(R.id.btn8);
			mEight.setOnClickListener(new DialKeyListener(mAddress, '8'));

			mNine = (ImageButton) findViewById(R.id.btn9);
			mNine.setOnClickListener(new DialKeyListener(mAddress, '9'));

			mBalance = (Button) findViewById(R.id.check_balance);

			mHistory = (ImageButton) findViewById(R.id.history);

			mContacts = (ImageButton) findViewById(R.id.contacts);

			
			View.OnClickListener lCheckBalanceListener = new View.OnClickListener() {

				public void onClick(View v) {
					// Status 0 fetches the balance; any other status shows the not-allowed alert
					// only under a temporary configuration and otherwise does nothing.
					if(VOPPreferenceManager.isReady() && VOPPreferenceManager.getInstance().getUserStatus()==0 ){
						VOPApplicationUtils.getInstance().getBalanceOnIntent(
							theDialer);
					}
					else{
					if(VOPApplicationUtils.getInstance().isTempConfiguration()){
						UserAlertDialogManager.getInstance().showAlertDialog(theDialer, theDialer.getString(R.string.not_allowed),
								theDialer.getString(R.string.not_activated_user), getString(R.string.ok_button), null, 0, 1);
					
					}
					}

				}
			};
			
			
			mBalance.setOnClickListener(lCheckBalanceListener);

			View.OnClickListener lContactsListener = new View.OnClickListener() {

				public void onClick(View v) {
					VOPAudioManager.getInstance().vibrate(theDialer);
					Intent contactIntent = new Intent(theDialer,VOPContacts.class);
					theDialer.startActivity(contactIntent);
				}
			};

			View.OnClickListener lHistoryListener = new View.OnClickListener() {

				public void onClick(View v) {
					VOPAudioManager.getInstance().vibrate(theDialer);
					Intent historyIntent = new Intent(theDialer,VOPHistory.class);
					theDialer.startActivity(historyIntent);
				}
			};

			mHistory.setOnClickListener(lHistoryListener);
			mContacts.setOnClickListener(lContactsListener);
		}
	
		// The device ID is reported only while no successful report is stored and the SIM is
		// ready; the reply arrives in udidResponseReceived.
		if(!VOPPreferenceManager.getInstance().isUDIDSettings(VOPDialer.this) && VOPUtility.isSimStateReady(VOPDialer.this)){
			TelephonyManager mTelephonyMgr = VOPSystemServices.getTelephonyManager(VOPDialer.this);
			imei = mTelephonyMgr.getDeviceId();
			String URL = getString(R.string.vop_udid_url,getString(R.string.domain_name))
					+ "?platform=andriod&udid="+imei +"&multilang=true&language="+VOPUtility.getLanguageCode(this);
			
			VOPHttpUdidRequest uDidRequest = new VOPHttpUdidRequest(URL,VOPDialer.this);
			uDidRequest.setUdidListener(VOPDialer.this);
			uDidRequest.execute();
		}
	
	}

	/**
	 * Example with label "Balance": "Balance : 5.00" is stored and the button shows " 5.00",
	 * leading space kept; "Balance" stores "" and shows the label.
	 */
	public void setBalance(String bal) {

		String balance = getString(R.string.lbl_balance);

		// if balance is null or equals the bare 'Balance' label, clear it
		if (bal == null || bal.equalsIgnoreCase(balance)) {
			setUserBalance("");

		} else {
			setUserBalance(bal);
		}

		// show only the amount after 'Balance :'
		if (bal != null
				&& bal.contains(balance + " :")) {

			// "Balance :" alone splits into one element, so index 1 throws, is caught, and the
			// button keeps its previous text.
			try {
				mBalance.setText(bal.split(":")[1]);
			} catch (ArrayIndexOutOfBoundsException aIOOBE) {
				aIOOBE.printStackTrace();
				
			}
		} else {
			mBalance.setText(balance);
		}
		mBalance.invalidate();
	}

	@Override
	protected void onDestroy() {

		super.onDestroy();
	}

	@Override
	protected void onStop() {
		
		super.onStop();
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		// The field and display name are cleared on every return to the screen, and the call
		// button is re-enabled.
		mAddress.setText("");
		setContactAddress("","");
		mCall.setEnabled(true);
		// Credentials needing setup bring up the account prompt; otherwise the ask-on-SMS flag is
		// set.
		if (VOPApplicationUtils.getInstance().checkCredentials(this) ) {

			UserAlertDialogManager.getInstance().chooseAccountSettingsMessage(
					this,
					getString(R.string.account_configuration),
					getString(R.string.new_user_account,theDialer.getString(R.string.app_name)));

		}else if(!VOPApplicationUtils.getInstance().checkCredentials(this)){
			
			VOPPreferenceManager.getInstance().setVopAskonSMSSettings(parentActivity,true);
		}

		if(VOPPreferenceManager.isReady() && VOPPreferenceManager.getInstance().getUserStatus()==0){
			VOPApplicationUtils.getInstance().getBalance(this);
		}	
		
		// SIP starts only when the preferred network (WiFi or 3G) is connected, the service runs
		// unregistered, the ask-on-SMS flag is set and the user status is 0.
		if (((VOPPreferenceManager.getInstance().getWifiPreference() && VOPApplicationUtils
				.getInstance().isWifiConnected(this))||
				(VOPPreferenceManager.getInstance().get3gPreference() && VOPApplicationUtils
						.getInstance().is3GConnected(this)))
						&& ZaldatiaService.isReady()
				&& !ZaldatiaService.getInstance().isRegistered()
				&& VOPPreferenceManager.getInstance().isVopAskonSMSSettings(this)
				&& VOPPreferenceManager.isReady() && VOPPreferenceManager
				.getInstance().getUserStatus()==0
				) {
			
			ZaldatiaService.getInstance().getZaldatiaSIP().sipStart();
		}
		
		// A pending ask-on-dial decision takes priority and is relaunched from the service
		// context, which needs FLAG_ACTIVITY_NEW_TASK.
		if (VopAskOnDial.isReady() && !VopAskOnDial.getInstance().isReleasedActivity()
				&& ZaldatiaService.isReady()) {
			Intent decisionActivity = new Intent( ZaldatiaService.getInstance(),VopAskOnDial.class);
			decisionActivity.putExtra("calltype",ZaldatiaService.getInstance().getDecision());
			decisionActivity.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			ZaldatiaService.getInstance().startActivity(decisionActivity);
		} else if ((!VOPSIPCallActivity.isReady() || !ZaldatiaService.isReady())
				&& (!ZaldatiaService.isReady()
				|| (!ZaldatiaService.getInstance().isInCall() && 
						!ZaldatiaService.getInstance().isIncoming()))) {

			// Reached when the service is not running, or when no call screen exists and the
			// service has neither an active nor an incoming call; the first still-open screen in
			// this order is reopened.
			if (VOPInviteFriendsActivity.isReady()
					&& !VOPInviteFriendsActivity.getInstance().isReleasedActivity()) {

				loadActivity(VOPInviteFriendsActivity.class, this);
			} else if (VOPBalanceTransferActivity.isReady()
					&& !VOPBalanceTransferActivity.getInstance().isReleasedActivity()) {

				loadActivity(VOPBalanceTransferActivity.class, this);

			}else if(VOPSMSSettings.isReady() && !VOPSMSSettings.getInstance().isReleasedActivity()) {	
				
				loadActivity(VOPSMSSettings.class, this);

			}else if (VOPContacts.isReady()
					&& !VOPContacts.getInstance().isReleasedActivity()) {

				loadActivity(VOPContacts.class, this);

			} else if (VOPHistory.isReady()
					&& !VOPHistory.getInstance().isReleasedActivity()) {

				loadActivity(VOPHistory.class, this);

			} else {

				// With nothing to reopen, the contact list's login button is hidden and dial tones
				// are resumed.
				if (VOPMainContactsList.isReady()) {
					VOPMainContactsList.getInstance().setLoginButtonVisibility(
							View.INVISIBLE);
				}

				dialFeedback.resume();
			}
		} else {
			
				// Reached only when the service is running and a call screen exists or the service
				// reports an active or incoming call.
				String number = VOPApplicationUtils.getInstance().parseNumber(
						ZaldatiaService.getInstance().getCallInfo()
								.getRemoteContact());

				Intent sipcall = new Intent(ZaldatiaService.getInstance(),VOPSIPCallActivity.class);
				sipcall.putExtra("call_info", ZaldatiaService.getInstance().getCallInfo());
				// Status text depends on isIncoming, and NUMBER falls back to "" when the remote
				// contact cannot be parsed.
				if( ZaldatiaService.getInstance().isIncoming()){
					sipcall.putExtra("CALLSTATUS", "Incoming...");
				}else{
					sipcall.putExtra("CALLSTATUS", "Connected");
				}
				sipcall.putExtra("NUMBER", number != null ? number : "");
				sipcall.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				ZaldatiaService.getInstance().startActivity(sipcall);
		}

	}

	/**
	 * Lets other code re-enable the call button, since a dial that goes through leaves it
	 * disabled.
	 */
	public void setEnabled() {
		mCall.setEnabled(true);
	}
	
	
	/**
	 * Only users with status 0 go on to dialing; others get the not-allowed alert under a
	 * temporary configuration.
	 */
	private void checkAndThroughCall(){
		
		if(VOPPreferenceManager.isReady() && VOPPreferenceManager.getInstance().getUserStatus()==0){
			checkIsZaldatiaOnAndDial();
		
		}
		else{
			if(VOPApplicationUtils.getInstance().isTempConfiguration()){
				
				UserAlertDialogManager.getInstance().showAlertDialog(theDialer, theDialer.getString(R.string.not_allowed),
				theDialer.getString(R.string.not_activated_user), getString(R.string.ok_button), null, 0, 1);
			}
		}
		
	}
	
	/**
	 * The hardware call key behaves like the call button, and the event still goes to super for
	 * default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		switch (event.getKeyCode()) {

		case KeyEvent.KEYCODE_CALL:
			
			
			if (mAddress != null && mAddress.getText().length() > 0) {
				mCall.setEnabled(false);
				checkAndThroughCall();
			} else {
				UserAlertsManager.getInstance().showToastWithMessage(
						theDialer.getString(R.string.enter_number_press),false);

			}

			break;
		}

		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void udidResponseReceived(int response) {
		
		// Only 200 stores the flag; any other code leaves it unset, so the report is sent again on
		// the next onCreate.
		if(response ==200){
			
			VOPPreferenceManager.getInstance().setUDIDSettings(VOPDialer.this,true);
		}
	}
	
	
	public void askForAccountSettings() {

		UserAlertDialogManager.getInstance()
				.chooseAccountSettingsMessage(
						this,getString(R.string.account_configuration),
						getString(R.string.new_user_account,theDialer.getString(R.string.app_name)));
	}
	private Handler accountSettingHandler = new Handler();

	/**
	 * Schedules showToast after 90000 ms, i.e. 90 seconds.
	 */
	public void showAccountSettingsToast() {
		accountSettingHandler.postDelayed(showToast, 90000);
	}
	
	/**
	 * Besides closing the progress dialog, sets the ask-on-SMS flag and starts SIP registration
	 * when the service runs unregistered.
	 */
	public void dismissPrgDialog(){
		if(progressDialog!=null)
			progressDialog.dismiss();
		
		VOPPreferenceManager.getInstance().setVopAskonSMSSettings(parentActivity,true);
		
		if (ZaldatiaService.isReady() && !ZaldatiaService.getInstance().isRegistered()) {
			ZaldatiaService.getInstance().getZaldatiaSIP().sipStart();
		}

	}
	
	private Runnable showToast = new Runnable() {

		public void run() {

			// No settings SMS arrived within the delay, so the wait ends and the user is told to
			// enter settings by hand.
			if (!VOPSMSReceiver.isSMSReceived) {
				dismissPrgDialog();
				UserAlertsManager.getInstance().showToastWithMessage(
						theDialer
								.getString(R.string.set_settigns_manually), false);

				VOPSMSReceiver.isSMSReceived = false;
			}

			// Set whether or not the SMS arrived.
			VOPPreferenceManager.getInstance().setVopAskonSMSSettings(parentActivity,true);

		}

	};
	
	public void checkIsZaldatiaOnAndDial() {
		
		//if - user has turned off "Run in background", show the enable dialog
		//else - dial
		if (VOPPreferenceManager.isReady() && 
				!VOPPreferenceManager.getInstance().isVopBackgroundService(this)) {
			UserAlertDialogManager.getInstance().showTurnONZaldatiaAlertDialog(
					this,mAddress.getText().toString());

		} else {
			
			throughCall();

		}
	}
	
	/**
	 * Checks run in order: airplane mode, unsupported country, then no network; each refusal
	 * re-enables the call button and clears the field. The first two refuse only while SIP is not
	 * registered.
	 */
	public void throughCall(){
		dialedNumber = mAddress.getText().toString();
		
		VOPTrackerManger.getInstance().trackEvent("Call", "calling", "to "+mAddress.getText(), 1);
		
		
		if (VOPUtility.isAirplaneModeOn(this)
				&& !(ZaldatiaService.isReady() && ZaldatiaService.getInstance().isRegistered())) {
			
			mCall.setEnabled(true);
			UserAlertDialogManager.getInstance().showAlertDialog(this,
					theDialer.getString(R.string.airplane_mode_on), getString(R.string.flight_mode_message),
					getString(R.string.ok_button), null, 0, 11);
			
			setContactAddress("","");
		
		}else{
		
		// With no country selected, the country information lookup runs before the access number
		// is read.
		if (VOPCurrentLocation.getInstance(this).getSelectedCountry() == null) {
			VopCountryInformation.getInstance().getSelectedCountry();
		}

		currentAccessNumber = VOPCurrentLocation.getInstance(this).getSelectedAN();
		if ( currentAccessNumber.equals("0") && 
				!(ZaldatiaService.isReady() && ZaldatiaService.getInstance().isRegistered())) {
			mCall.setEnabled(true);
			UserAlertDialogManager.getInstance().showAlertDialog(this,
					theDialer.getString(R.string.unknown_country), getString(R.string.sorry_not_supported),
					getString(R.string.ok_button), null, 0, 11);
			
			
			setContactAddress("","");
		
			
		} else if (!VOPApplicationUtils.getInstance().isOperatorAvailable(
				this)
				&& !VOPApplicationUtils.getInstance().getVoipState(this)) {
			
			// Neither a mobile operator nor VoIP is available, so the user gets a network problem
			// message.
			mCall.setEnabled(true);
			UserAlertDialogManager.getInstance().showAlertMessage(
					this,
					theDialer.getString(R.string.network_problem_title),
					theDialer.getString(R.string.network_problem_msg));
			
			setContactAddress("","");
			
		} else if (VOPApplicationUtils.getInstance().getVoipState(getApplicationContext())
				&& ZaldatiaService.isReady()
				&& ZaldatiaService.getInstance().isRegistered()) {

			UserAlertsManager.getInstance();
			
			WifiInfo lWifiInfo = VOPSystemServices.getWifiManager(this).getConnectionInfo();

			if (lWifiInfo != null) {

				// calculateSignalLevel maps RSSI onto levels 0 to 9; on connected WiFi, levels 0
				// to 2 count as too weak and bring up the no-data dialog instead of dialing.
				int signalLevel = WifiManager.calculateSignalLevel(lWifiInfo.getRssi(), 10);
				if ( VOPApplicationUtils.getInstance().isWifiConnected(this) && signalLevel <= 2) {
					
					UserAlertDialogManager.getInstance().showNodataNetworkAlertDialog(this,dialedNumber);
					
						mCall.setEnabled(true);
				

				} else {

					// Name and number are stored in the service before the SIP call broadcast,
					// which carries the app name.
					ZaldatiaService.getInstance().setCallData(mDisplayName,mAddress.getText().toString());
					VOPApplicationUtils.getInstance().setInSideCall(true);

					Intent sipCallIntent = new Intent( "com.zaldatia.sip.SIP_CALL");
					sipCallIntent.putExtra("app_name", getString(R.string.app_name));
					sendBroadcast(sipCallIntent);
						
				    APPLog.i(" ---throughCall ----------->", "if wifi on");
					
				}
			}

		}else{
			
			
			// Reached when VoIP is off or SIP is not registered; the number is routed through
			// ZaldatiaCallUtil only when the background-service preference is on.
			APPLog.i("else ---throughCall ----------->", "if wifi off");
			if (ZaldatiaService.isReady())
				ZaldatiaService.getInstance().setCallData(mDisplayName,mAddress.getText().toString());	
			try {
				
				if (VOPPreferenceManager.getInstance().isVopBackgroundService(parentActivity)) {
					VOPApplicationUtils.getInstance().setInSideCall(true);

					ZaldatiaCallUtil zaldatiaCallUtil = new ZaldatiaCallUtil(this);
					zaldatiaCallUtil.checkAndRoutCall(null, mAddress.getText().toString());

				}
			} catch (Exception e) {

				e.printStackTrace();
			}
			
		}
			
		}
		
	
	}

	@Override
	protected void onPause() {

		super.onPause();
		// Pairs with dialFeedback.resume() in onResume.
		dialFeedback.pause();
	}
	
	}
