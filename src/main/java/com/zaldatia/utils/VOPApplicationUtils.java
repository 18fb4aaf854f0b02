/*
 * A lazily created singleton holds call and UI state that screens share, and offers helpers for
 * country data, connectivity checks, balance requests, SMS, string encoding and service control.
 * loadCountries fills a name-sorted country map from XML; getCountryList reads that map and
 * records the user's country index, which getSelectedCountryPosition then returns. Call fields
 * such as the callee number, call direction and times are plain setters and getters; throughCall
 * consumes the callee number and resets it. clean() empties the map and drops the singleton, so
 * the next getInstance call builds a fresh object with default values.
 */
package com.zaldatia.utils;

import android.app.Activity;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.telephony.gsm.SmsManager;

import com.velnevio.ui.R;
import com.zaldatia.http.VOPSendRequests;
import com.zaldatia.manager.UserAlertDialogManager;
import com.zaldatia.manager.UserAlertsManager;
import com.zaldatia.manager.VOPAudioManager;
import com.zaldatia.manager.VOPPreferenceManager;
import com.zaldatia.models.UserInfo;
import com.zaldatia.service.ZaldatiaService;
import com.zaldatia.ui.Splash;
import com.zaldatia.ui.VOPDialer;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class VOPApplicationUtils 
{
	/**
	 * Values for callDirection. The constructor starts it at FROM_NONE, and setCallDirection
	 * accepts any int, not only these four.
	 */
	public static final int REMIND_FORCALL_LATER = 2;
	public static final int FROM_INSIDE_CALL = 3;
	public static final int FROM_OUTSIDE_CALL = 1;
	public static final int FROM_NONE = 4;
	
	/**
	 * Created on first getInstance call and set back to null by clean().
	 */
	private static VOPApplicationUtils vOPApplicationUtils;
	
	private boolean tempConfiguration;
	
	/**
	 * The most recent dialog from showProgressDialog. A second show replaces this reference, so
	 * only the latest dialog can be dismissed through closeProgressDialog.
	 */
	private ProgressDialog pdialog;
	
	/**
	 * Index of the user's country in the list last built by getCountryList. It stays 0 when no
	 * name matches.
	 */
	private int  position;
	
	/**
	 * Starts at -1 in the constructor, before any call time is stored.
	 */
	private long callStartTime;
	
	private boolean vopService;
	
	private long elapsedTime;

	private int callDirection;
	private String calleeNumber;
	private String toNumber;
	private String toName;

	private UserInfo userInfo;
	
	private boolean addContact;
	private boolean call;
	private boolean twitterStatus;
	
	private boolean inSideCall;
	private String userId;
	private static final String THIS_FILE = "VOPApplicationUtils";
	/**
	 * A TreeMap keeps country names in sorted key order, so the indices produced by getCountryList
	 * follow alphabetical order. Each entry maps a country name to its CC text.
	 */
	private Map<String, String> countriesMap = new TreeMap<String, String>();
	/**
	 * The string fields start as empty strings rather than null, both times start at -1, and
	 * vopService starts true.
	 */
	private VOPApplicationUtils()
	{
		this.callDirection = FROM_NONE;
		this.calleeNumber  = "";
		this.toNumber 	   = "";
		this.toName	       = "";
		this.userId	       ="";
		setElapsedTime(-1);
		setCallStartTime(-1);
		this.setVopService(true);
	}
	
	/**
	 * After clean() clears the static field, the next call creates a new instance with an empty
	 * country map and the default field values.
	 */
	public static  VOPApplicationUtils getInstance(){
		if(vOPApplicationUtils == null){
			vOPApplicationUtils = new  VOPApplicationUtils();
		}
		return vOPApplicationUtils;
	}

	/**
	 * Maps an exact server message text to a string resource id for getTextId.
	 */
	private Map<String,Integer> multiLangMessage = new HashMap<String, Integer>(){
		private static final long serialVersionUID = 1L;

		{
			put("You were disconnected from MSN because your account signed in at another location.", R.string.msn_signed_another_location);
			// These four puts and the next one use the same key, so each overwrites the previous
			// one and the key ends up mapped to the gtalk resource.
			put("You have been disconnected because your account has logged in at another location.", R.string.aim_signed_another_location);
			put("You have been disconnected because your account has logged in at another location.", R.string.icq_signed_another_location);
			put("You have been disconnected because your account has logged in at another location.", R.string.yahoo_signed_another_location);
			put("You have been disconnected because your account has logged in at another location.", R.string.gtalk_signed_another_location);
			
			put("MSN invalid username or password",R.string.msn_invalid_credentials);
			put("Yahoo invalid username or password",R.string.yahoo_invalid_credentials);
			put("GTalk invalid username or password",R.string.gtalk_invalid_credentials);
			put("AIM invalid username or password",R.string.aim_invalid_credentials);
			put("ICQ invalid username or password",R.string.icq_invalid_credentials);
			
			put("Status is a duplicate", R.string.twitter_status_duplicate);
			put("There was an error sending your message: Whoops! You already said that",R.string.twitter_direct_message_error);
			put("sharing is not permissable for this status (Share validations failed)",R.string.twitter_sharing_not_permitted);
			put("Facebook invalid username or password",R.string.fb_invalid_credentials);
			
		}
	};
	
	/**
	 * This method is used to load the country names and codes from the given XML stream
	 */
	public void loadCountries (Context context, InputStream is ) {
		DocumentBuilderFactory dbf;
		dbf = DocumentBuilderFactory.newInstance();
		Element elem;
		Document doc;
		// The map is cleared before parsing. A parse failure therefore leaves it empty, or holding
		// only the entries read before the failure.
		getCountriesMap().clear();
		
		try {
			DocumentBuilder db;
			db = dbf.newDocumentBuilder();
			// Parse errors fall through to the catch blocks below, which only log them, so callers
			// get no error signal.
			doc = db.parse(is);
			doc.normalize();
			// Country elements are visited in document order. A missing Name or CC child gives ""
			// through getTextContent, and a repeated name keeps the CC of its last occurrence.
			NodeList  countriesList  = doc.getElementsByTagName("Country");
			for (int count= 0 ; count < countriesList.getLength();count++) {
				elem = (Element) countriesList.item(count);
				
				getCountriesMap().put(getTextContent("Name", elem),
						 getTextContent("CC", elem));
			}
			
		} catch (ParserConfigurationException pce) {
			APPLog.i("Parse Configuration Exception",pce.getMessage());
		}
		catch (Exception se) {
			APPLog.i("Exception",se.getMessage());
		}
	}

	public void showProgressDialog(Context context ){
		 // The dialog is indeterminate and not cancelable, so it stays on screen until
		 // closeProgressDialog dismisses it.
		 pdialog = ProgressDialog.show(context, context.getString(R.string.im_signing_in), context.getString(R.string.please_wait), true,false);	
		 
	}

	public void closeProgressDialog(){
		if(pdialog!=null){
			pdialog.dismiss();
		}
	}

	/**
	 * Returns the value of the first child of the first descendant element with the given tag. For
	 * example, <Name>France</Name> gives "France". A missing tag, an empty element, or a first
	 * child with a null value (such as a nested element) gives "".
	 */
	public String getTextContent(String tagurl,Element elem){
		NodeList nodeList = elem.getElementsByTagName(tagurl);
        if (nodeList.getLength()>0) {
	        Node node = nodeList.item(0).getFirstChild();
	        if (node != null) {
	        	String nodeValue = node.getNodeValue();
	        	if (nodeValue != null) {
	        		return nodeValue;
	        	}
	        }
        }
        return "";
	}
	
	/**
	 * This method is used to return the OS Version
	 */	
	public int getOSVersion(){
		// Build.VERSION.SDK is a string. If parsing it fails, the method returns 3.
		int version = 3;
		try{
			version = Integer.parseInt(android.os.Build.VERSION.SDK);
			
		}catch (Exception e) {
			version = 3;
		}			
		return version;
	}

	/**
	 * This method is used to return the phonenumber is valid or not 
	 */
	public boolean isValidNumber(String number){
		// Only letters make a number invalid, so digits, spaces and symbols all pass, and "" is
		// valid. For example, "+1 (555) 12" is valid but "12a4" is not.
		boolean isValid = true;
		for(int index = 0; index < number.length(); index++){
			if(Character.isLetter(number.charAt(index))){
				isValid = false;
				break;
			}
		}
		return isValid;
	}
	
	/**
	 * This method is used to get the balance
	 */
	public void getBalanceOnIntent(Activity activity) {
		// The checks run in order: vibrate, then no network shows an alert, then airplane mode
		// without Wi-Fi shows a toast. Missing credentials open the login dialog; otherwise a
		// balance request is sent with both flags true.
		VOPAudioManager.getInstance().vibrate(activity);
		if(!getInstance().isNetworkAvailable(activity)) {
			UserAlertDialogManager.getInstance().showAlertMessage(activity,
					activity.getString(R.string.network_problem_title), activity.getString(R.string.network_problem_msg));
		} else if(VOPUtility.isAirplaneModeOn(activity) && !isWifiConnected(activity)) {
			UserAlertsManager.getInstance().showToastWithMessage(activity.getString(R.string.flight_mode_message), false);
		} else {
			if (checkCredentials(activity)) {	
				UserAlertDialogManager.getInstance().showEnterUsernamePasswordDialog(activity, -1, UserAlertDialogManager.getInstance().DIALER_ACTION);
			} else {
				VOPSendRequests vopSendRequest = new VOPSendRequests(activity);
				vopSendRequest.checkBalance(true,true);
			}
		}
	}
	/**
	 * This method is used to get the balance
	 */
	public void getBalance(Activity activity) {
		// checkCredentials returns true when credentials are missing. In that case the dialer, if
		// ready, only shows the balance label, and no request is made.
		if (checkCredentials(activity)) {	
			if(VOPDialer.isReady()){
				VOPDialer.getDialer().setBalance(activity.getString(R.string.lbl_balance));
			}
		} else {
			VOPSendRequests vopSendRequest = new VOPSendRequests(activity);
			vopSendRequest.checkBalance(true,false);
		}
	}
	/**
	 * This method is used to parse the invalid numbers and return them in a string
	 */
	public String invalidNumbers(String[] number){
		// && binds tighter than ||. An entry is listed if it contains '+' somewhere other than
		// only at index 0, or if its length is 1 to 3. For example, "12+3" and "123" are listed,
		// while "+12345" and "" are not. Each match is followed by ", ", so a non-empty result
		// ends with ", ".
		StringBuffer sBuffer = new StringBuffer();
		for(int i = 0; i< number.length; i++){
			if((number[i].lastIndexOf("+") != 0 && number[i].indexOf("+") != -1) || number[i].length() <= 3 && 
					number[i].length() > 0){
				sBuffer.append(number[i]+", ");
			}
		}
		return sBuffer.toString();
	}
	/**
	 * This method is used to replace the given symbol to the given string in message
	 */
	public String parseGetString(String msg, char ch, String replaceBy){
		char[] msgChars =  null;
		char value;
		int pre = 0;
		msgChars =  msg.toCharArray();
		String  str[] = null;
		int length =  msgChars.length;
		int in = 0;
		int countCharacters = 0;
		// The first pass counts occurrences of ch to size the segment array. The second pass
		// stores the text before each occurrence and moves pre past it.
		for (in = 0; in <length; in++) {

			value = msgChars[in];
			if (value == ch) {
				countCharacters++;
			}
		}
		str =  new String[countCharacters];
		int count = 0;
		for (in = 0; in <length;in++) {
			value = msgChars[in];
			if (value == ch) {
				str[count] = msg.substring(pre, in);
				pre =  in+1;
				count++;
			} 
		}
		String sms = "";
		for(int k = 0; k<str.length; k++){
			sms  = sms + str[k]+replaceBy;
		}
		// The text after the last occurrence is appended without a replacement. For example, "a b"
		// with ' ' and "%20" gives segments {"a"}, pre=2, and the result is "a%20b". A message
		// without ch comes back unchanged.
		sms =sms + msg.substring(pre,msg.length());
		return sms;
	}
	
	public void setInApplicationFlags(boolean isInApplication)
	{
		// The preference is written only when the manager is ready, but inSideCall is set in every
		// case.
		if(VOPPreferenceManager.isReady())
			VOPPreferenceManager.getInstance().setInApplication(isInApplication);
		setInSideCall(isInApplication);
	}
	
	/**
	 * This method is used to parse the message
	 */
	public String parseMessage(String msg) {
		// '+' is replaced first. None of the inserted codes (%2b, %20, %0D%0A) contain a space or
		// newline, so the later passes leave them alone. For example, "a+b c" becomes "a%2bb%20c".
		// Other characters, including '%', pass through unchanged.
		if(msg.indexOf("+") > -1)
			msg = parseGetString(msg, '+', "%2b");
		if(msg.indexOf(" ") > -1)
			msg = parseGetString(msg, ' ', "%20");
		if(msg.indexOf("\n") > -1){
			msg = parseGetString(msg, '\n', "%0D%0A");
		}
		return msg;
	}
	/**
	 * This method is used to return the list of countries
	 */
	public List<CharSequence> getCountryList(Context context){
		List<CharSequence> list = new ArrayList<CharSequence>();
		int index = 0;
		Set<String> countrySet = getInstance().getCountriesMap().keySet();
		Iterator<String> iter = countrySet.iterator();
		// position is reset on every call. It is updated only when a key equals the selected
		// country's name, which is looked up only when both the selected country and the selected
		// MCC are non-null.
		position = 0;
		int cPosition = index;
		VOPCurrentLocation vopCurrentLocation = VOPCurrentLocation.getInstance(context);
		String userCountry = "";
		if(vopCurrentLocation.getSelectedCountry() != null && vopCurrentLocation.getSelectedMCC() != null) {
			userCountry = vopCurrentLocation.getSelectedCountry().getCountryName();	
		}
		while (iter.hasNext()) {
			String country = iter.next();
			list.add(country);
			if(userCountry.equals(country))
				position=  cPosition; 
			cPosition++;
		}
		return list;
	}

	/**
	 * Meaningful only after getCountryList has run; before that it returns 0.
	 */
	public int getSelectedCountryPosition(){
		return position;
	}


	/**
	 * This method is used to check the username and password
	 */
	public boolean checkCredentials(Context context){
		// Reloads preferences and caches userInfo. It returns true when the stored username or
		// password is empty, meaning credentials are missing, and false when both are present.
		boolean flag = false;
		VOPPreferenceManager.getInstance().loadPreferences(context);
		userInfo = VOPPreferenceManager.getInstance().getUserInfoFromPreferences();
		if (userInfo.getUsername().length() >0 && userInfo.getPassword().length()>0) {
			flag = false;
		} else{
			flag = true;
		}
		return flag;
	}
	
	/**
	 * This method is used to send the given text as an SMS to the selected country's service number
	 */
	public void getSMSSettings(Context context, String messageText){
		
		VOPCurrentLocation vopCurrentLocation = VOPCurrentLocation.getInstance(context);
		// Without a selected country, only a toast is shown. Otherwise the text goes to the
		// country's service number, with a broadcast of an empty Intent as the sent callback. Send
		// exceptions are only logged.
		if (vopCurrentLocation.getSelectedCountry()!=null) {			
			SmsManager smsManager = SmsManager.getDefault();
			String destAddress = vopCurrentLocation.getSelectedCountry().getCountrySC();	
			try {
				PendingIntent pIntent =  PendingIntent.getBroadcast(context, 0, new Intent(), 0);
				smsManager.sendTextMessage(destAddress, null, messageText, pIntent, null);
			} catch (Exception e) {
				APPLog.i("TEST", e.toString());
			}
		} else {
			UserAlertsManager.getInstance().showToastWithMessage(context.getString(R.string.select_country_message), false);
		}
	}
	/**
	 * This method is used to return the error string from the response
	 * @param body
	 * @param begin
	 * @param end
	 * @return
	 */
	public String catchPattern(String body,String begin,String end){
		// Returns the text between the first begin and the next end after it. For example, body
		// "x<e>bad</e>" with "<e>" and "</e>" gives index 1, endIndex 7, and substring(4,7)="bad".
		// A missing begin returns the default directly. A missing end makes endIndex -1, so
		// substring throws, the exception is caught, and the default is kept.
		String value = "Error at server";
		try {
			int index =  body.indexOf(begin);
			if (index < 0) return value;
			int endIndex = body.indexOf(end, index);
			value = body.substring(index+begin.length(), endIndex);
		} catch (Exception e) {
		}
		return value;
	}

	public void setUserId(String id){
		this.userId =  id;
	}

	public String getUserId(){
		return userId;		
	}
	/**
	 * This method is used to create the intent
	 * @param cls
	 * @param context
	 * @return
	 */
	public Intent createIntent(Class<?> cls,Context context){
	 	Intent startActivity =  new Intent();
		startActivity.setClass(context,cls);
		// FLAG_ACTIVITY_NEW_TASK lets the intent start an activity from a Context that is not an
		// Activity.
		startActivity.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		return startActivity;
	}
	/**
	 * This method is used to start the zaldatia service
	 * @param context
	 */
	public void startService(Context context){
		Intent intent = new Intent("android.intent.action.MAIN");
		// The SPLASHSHOWN extra is always true here, and the service reads it from the start
		// intent.
		intent.putExtra("SPLASHSHOWN", true);
		intent.setClass(context, ZaldatiaService.class);
		context.startService(intent);
	}
	/**
	 * This method is used to stop the zaldatia service
	 * @param context
	 */
	public void exitService(Context context){
		Intent intent = new Intent("android.intent.action.MAIN");
		intent.setClass(context, ZaldatiaService.class);
		context.stopService(intent);
		// Location handling is also shut down after the service stop is requested.
		VOPCurrentLocation.onDestroy();
	}
	
	/**
	 * This method is used to load the Splash when app has been paused
	 * @param activity
	 */
	public void loadSplashOnSave(Activity activity){
		// The user status is set to -1 before the Splash screen starts.
		VOPPreferenceManager.getInstance().setUserStatus(-1);
		Intent mainIntent = new Intent(activity, Splash.class);
		activity.startActivity(mainIntent);
	}
		
	
	
	/**
	 * Takes the text after "sip:" (4 characters), or from the start when there is no "sip:", up
	 * to the first '@'. For example, "sip:123@host" gives "123"; any failure returns "Unknown".
	 */
	public String parseNumber(String number){
		String contactNumber ="Unknown";
		try {
			String prefix="sip:"; 
			String split="@";
			contactNumber=number.substring(number.indexOf(prefix) < 0 ? 0 : number.indexOf(prefix)+4, number.indexOf(split));
		} catch (Exception e) {
		}
		return contactNumber;
	}
	
	public boolean isGalaxyS() {
		final String GALAXYS =  "GT-I9000";
		final String GALAXYS_VODAFONE  =  "SPH-D700";
		final String GALAXYS_TELSTRA  =  "SGH-I897";
		final String GALAXYS_SFR = "SGH-T959";
		final String GALAXYS_US  = "SCH-I500";
		final String GALAXYS_CHINA = "SCH-I400";
		
		String model = Build.MODEL;
		// Build.MODEL is compared case-insensitively against six fixed model codes; any other
		// model returns false.
		if (model.equalsIgnoreCase(GALAXYS)) {
			return true;
		} else if (model.equalsIgnoreCase(GALAXYS_VODAFONE)) {
			return true;
		} else if (model.equalsIgnoreCase(GALAXYS_TELSTRA)) {
			return true;
		} else if (model.equalsIgnoreCase(GALAXYS_SFR)) {
			return true;
		} else if (model.equalsIgnoreCase(GALAXYS_US)) {
			return true;
		} else if (model.equalsIgnoreCase(GALAXYS_CHINA)) {
			return true;
		} else
			return false;
	}
	public boolean isNetworkAvailable(Context context) {
		TelephonyManager mTelephonyMgr = VOPSystemServices.getTelephonyManager(context);
	
		ConnectivityManager connectivity =  VOPSystemServices.getConnectivityManager(context);
		// A Wi-Fi connection is enough. Otherwise the method needs an available operator and an
		// active network whose state is CONNECTED.
		if (isWifiConnected(context)) {
			return true;
		} else if (isOperatorAvailable(context) && connectivity.getActiveNetworkInfo() != null){
			return (connectivity.getActiveNetworkInfo().getState() == NetworkInfo.State.CONNECTED);
		} else {	
				return false;
		}	
	}
	public boolean isOperatorAvailable(Context context) {
		TelephonyManager telephonyManager = VOPSystemServices.getTelephonyManager(context);
		// For GSM, the SIM operator string must have at least 5 characters. For CDMA, the network
		// type must be known. Any other phone type returns false.
		if (telephonyManager.getPhoneType() == TelephonyManager.PHONE_TYPE_GSM) {
			return ((telephonyManager.getSimOperator() != null) && (telephonyManager.getSimOperator().length() >= 5));
		} else if (telephonyManager.getPhoneType() == TelephonyManager.PHONE_TYPE_CDMA) {
			return (VOPSystemServices.getTelephonyManager(context).getNetworkType() != TelephonyManager.NETWORK_TYPE_UNKNOWN);
		} else {
			return false;
		}
		
	}

	public void setWifiState(Context context, boolean enabled) {
		WifiManager wifiM =  VOPSystemServices.getWifiManager(context);
			wifiM.setWifiEnabled(enabled);
	}

	public  static WifiInfo getWifiInfo(Context context) {
		WifiManager wifiM =  VOPSystemServices.getWifiManager(context);
		return wifiM.getConnectionInfo();
	}
	public boolean getVoipState(Context context) {
		// True when a preferred bearer is actually up: Wi-Fi preference with Wi-Fi connected, or
		// 3G preference with a network that is3GConnected accepts.
		return (VOPPreferenceManager.getInstance().getWifiPreference() && isWifiConnected(context)) || (VOPPreferenceManager.getInstance().get3gPreference() && is3GConnected(context));
	}

	public boolean is3GConnected(Context context){
		TelephonyManager mTelephonyMgr = VOPSystemServices.getTelephonyManager(context);
		// Relies on the numeric order of TelephonyManager network type constants. Any type whose
		// value is at least UMTS counts, while GPRS and EDGE have lower values and do not.
		return (mTelephonyMgr.getNetworkType()  >= TelephonyManager.NETWORK_TYPE_UMTS);
	}

	public boolean isWifiConnected(Context context){
		ConnectivityManager cm = VOPSystemServices.getConnectivityManager(context);
		NetworkInfo ni = cm.getNetworkInfo(cm.TYPE_WIFI);
		return (ni.getState() == NetworkInfo.State.CONNECTED);
	}

	public boolean isValidConnection(Context context) {
		boolean flag = false;
			// Same bearer test as getVoipState, but it returns false whenever the service
			// preference is off.
			if (VOPPreferenceManager.getInstance().getVOPServicePreference()) {
				if (VOPPreferenceManager.getInstance().get3gPreference()) {
					if (is3GConnected(context)){
						flag =  true;
					}
				}
				if (VOPPreferenceManager.getInstance().getWifiPreference()) {
					if (isWifiConnected(context)){
						flag =  true;
					}
				}		
			} 
		return flag;
	}
	
	/**
	 * After this call, this instance's countriesMap is null, so getCountriesMap returns null and
	 * loadCountries would fail at clear(). Callers should obtain a new instance through
	 * getInstance.
	 */
	public void clean() {
		if(countriesMap!=null)
		{
			countriesMap.clear();
			countriesMap =  null;
		}
		tempConfiguration = false;
		vOPApplicationUtils =  null;	
	}

	public void setTempConfiguration(boolean tempConfiguration) {
		this.tempConfiguration = tempConfiguration;
	}

	public boolean isTempConfiguration() {
		return tempConfiguration;
	}
	
	public void throughCall( Activity activity){
		// The stored callee number is passed to the GSM layer first and only then cleared to "",
		// so a later throughCall without a new setCalleeNumber passes "".
		ZaldatiaService.getInstance().getZaldatiaGSM().throughCall(getInstance().getCalleeNumber());
		getInstance().setCalleeNumber("");
		activity.finish();
	}
	private void setCountriesMap(Map<String, String> countriesMap) {
		this.countriesMap = countriesMap;
	}
	public Map<String, String> getCountriesMap() {
		return countriesMap;
	}
	
	/**
	 * @return the callDirection
	 */
	public int getCallDirection() {
		return callDirection;
	}
	/**
	 * @param callDirection the callDirection to set
	 */
	public void setCallDirection(int callDirection) {
		this.callDirection = callDirection;
	}
	/**
	 * @return the calleeNumber
	 */
	public String getCalleeNumber() {
		return calleeNumber;
	}
	/**
	 * @param calleeNumber the calleeNumber to set
	 */
	public void setCalleeNumber(String calleeNumber) {
		this.calleeNumber = calleeNumber;
	}

	public void setCall(boolean call) {
		this.call = call;
	}

	public boolean isCall() {
		return call;
	}

	public void setTwitterStatus(boolean twitterStatus) {
		this.twitterStatus = twitterStatus;
	}

	public boolean getTwitterStatus() {
		return twitterStatus;
	}
	public void setToNumber(String toNumber) {
		this.toNumber = toNumber;
	}
	public String getToNumber() {
		return toNumber;
	}
	public void setToName(String toName) {
		this.toName = toName;
	}
	public String getToName() {
		return toName;
	}
	public void setAddContact(boolean addContact) {
		this.addContact = addContact;
	}
	public boolean isAddContact() {
		return addContact;
	}
	public void setElapsedTime(long elapsedTime) {
		this.elapsedTime = elapsedTime;
	}
	public long getElapsedTime() {
		return elapsedTime;
	}
	public void setCallStartTime(long callStartTime) {
		this.callStartTime = callStartTime;
	}
	public long getCallStartTime() {
		return callStartTime;
	}
	public boolean isInSideCall() {
		return inSideCall;
	}
	public void setInSideCall(boolean inSideCall) {
		this.inSideCall = inSideCall;
	}
	public void setVopService(boolean vopService) {
		this.vopService = vopService;
	}
	public boolean isVopService() {
		return vopService;
	}
	/**
	 * Matches only the exact text used as a key in multiLangMessage; any other text returns null.
	 */
	public Integer getTextId(String text){
		return multiLangMessage.get(text);
	}
}
