/*
 * Builds the service URLs for SMS, invites, country-list updates, top-up, balance checks and
 * balance sharing. Each URL goes to a VOPHttpReqRespHandler, which sends it as a GET and shows the
 * reply. The user's stored credentials are read once in the constructor and URL-encoded into each
 * query string. The two- and three-argument constructors fire inviteFriends or sendSMSText
 * immediately, and the other methods are called on an instance made with the one-argument
 * constructor. Each method starts the request through the handler's constructor and then adjusts
 * its dialog and display flags.
 */
package com.zaldatia.http;

import android.app.Activity;

import com.velnevio.ui.R;
import com.zaldatia.manager.VOPPreferenceManager;
import com.zaldatia.manager.VOPTrackerManger;
import com.zaldatia.models.UserInfo;
import com.zaldatia.models.VOPUserDataInfo;
import com.zaldatia.utils.VOPApplicationUtils;
import com.zaldatia.utils.VOPCurrentLocation;
import com.zaldatia.utils.VOPParser;
import com.zaldatia.utils.VOPUtility;

import java.net.URLEncoder;

public class VOPSendRequests
{
	private  Activity activity = null;
	private String smsText;
	private String toNumbers;
	private String liveUpdateUrl = null;
	private String topUpURL = null;
	private String checkBalanceURL = null;
	private String sendSMSURL = null;
	private String inviteFriendsUrl = null;
	private String shareBalanceUrl = null;
	private UserInfo userInfo;
	/**
	 * Passed to the handler as optionId and on to VOPShowResponse. SEND_SMS being 0 is what makes
	 * the handler add a Content-Type header.
	 */
	private final int SEND_SMS = 0;
	private final int TELL_A_Friend = 1;
	private final int Live_UPDATE = 2;
	private final int CHECK_BALANCE = 3;
	private final int TOP_UP = 4;
	private final int SHARE_BALANCE = 5;
	 
	 
	
	public VOPSendRequests(Activity activity)
	{
		this.activity = activity;
		// Read once, so credentials changed after construction are not used by this instance.
		userInfo = VOPPreferenceManager.getInstance().getUserInfoFromPreferences();
	}
	
	public VOPSendRequests(Activity activity,String toNumbers)
	{
		this(activity);
		this.toNumbers = toNumbers;
		// This constructor sends the invite before returning, so toNumbers must be non-null.
		inviteFriends();
	}
	public VOPSendRequests(Activity activity,String smsText,String toNumbers)
	{
		this(activity);
		this.smsText = smsText;
		this.toNumbers = toNumbers;
		// This constructor sends the SMS before returning, so smsText and toNumbers must be
		// non-null.
		sendSMSText();
	}
	
	public void sendSMSText()
	{
		VOPTrackerManger.getInstance().trackEvent(activity.getString(R.string.track_sms), activity.getString(R.string.track_sending_sms), activity.getString(R.string.track_sending_sms), 1);
		
		// A literal '+' in a query string reads as a space, so when one is present the numbers go
		// to parseGetString with '+' and its percent-encoding %2b.
		if(toNumbers.indexOf("+")>-1)
			toNumbers = VOPApplicationUtils.getInstance().parseGetString(toNumbers, '+',"%2b");
		  
		 
		String sms = smsText;
		try
		{
			// For "hi there" this gives "hi+there". If encoding throws, the raw text is sent as
			// is.
			sms = URLEncoder.encode(smsText,"UTF-8");
			
		}catch(Exception ue)
		{
			ue.printStackTrace();
		}
		// The one-argument URLEncoder.encode uses the platform default charset, unlike the
		// explicit UTF-8 used for the message.
		sendSMSURL = activity.getString(R.string.vop_send_sms_url, activity.getString(R.string.domain_name)) + "?username="+ URLEncoder.encode(userInfo.getUsername())+
					 "&password="+ URLEncoder.encode(userInfo.getPassword())+
					 "&tophone="+ toNumbers+"&message="+sms+
					 "&multilang=true&language="+VOPUtility.getLanguageCode(activity)+"&encoding=Y";
		
		VOPHttpReqRespHandler httpH = new VOPHttpReqRespHandler(sendSMSURL, activity, activity.getString(R.string.sending_sms),SEND_SMS);
		// Shown after the handler has started the request. The reply callback is queued on this
		// thread, so it still finds the dialog to dismiss.
		httpH.showPrgDialog();
	}
	
	public void inviteFriends()
	{
		if(toNumbers.indexOf("+")>-1)
		  toNumbers = VOPApplicationUtils.getInstance().parseGetString(toNumbers, '+',"%2b");
		
		inviteFriendsUrl = activity.getString(R.string.vop_invite_friend_url, activity.getString(R.string.domain_name)) + "?username="+ URLEncoder.encode(userInfo.getUsername())+"&password="+ URLEncoder.encode(userInfo.getPassword())+
		 "&tophone="+ toNumbers+"&multilang=true&language="+VOPUtility.getLanguageCode(activity);
		
		VOPHttpReqRespHandler httpH = new VOPHttpReqRespHandler(inviteFriendsUrl, activity, activity.getString(R.string.invite_friends),TELL_A_Friend);
		httpH.showPrgDialog();
	}
	
	public void doLiveupdate(boolean showProgDialog)
	{
		VOPTrackerManger.getInstance().trackEvent(activity.getString(R.string.track_live_update), activity.getString(R.string.track_live_update), activity.getString(R.string.track_request_live_update), 1);
				
		String xmlVersion;
		// With no selected country, version "1.0" is sent instead of the version parsed from the
		// country XML.
		if (VOPCurrentLocation.getInstance(activity).getSelectedCountry() == null) {
			xmlVersion = "1.0";
		}
		else
			xmlVersion = VOPParser.getInstance(activity).getXmlVersion();
		
		liveUpdateUrl = activity.getString(R.string.vop_live_update_url, activity.getString(R.string.domain_name)) + "?version="+ xmlVersion +
				"&fileformat=3&username="+ URLEncoder.encode(userInfo.getUsername())+"&password="+ URLEncoder.encode(userInfo.getPassword())+
		 "&multilang=true&language="+VOPUtility.getLanguageCode(activity);
		
		VOPHttpReqRespHandler httpH = new VOPHttpReqRespHandler(liveUpdateUrl, activity, activity.getString(R.string.updating_country_list),Live_UPDATE);
		
		// Without a dialog, showAlert is turned off and pd stays null, so the handler also skips
		// its invalid-argument and generic failure alerts.
		if(showProgDialog)
			httpH.showPrgDialog();
		else
			httpH.setShowAlert(false);
	}
	
	public void doTopup()
	{
		VOPTrackerManger.getInstance().trackEvent(activity.getString(R.string.track_topup), activity.getString(R.string.track_topup), activity.getString(R.string.track_toping_up), 1);
		
		topUpURL = activity.getString(R.string.vop_top_up_sec_url, activity.getString(R.string.domain_name))  + 
				   "?phone="+URLEncoder.encode(userInfo.getUsername())+"&pw="+URLEncoder.encode(userInfo.getPassword())+
				   "&multilang=true"+ "&language="+VOPUtility.getLanguageCode(activity);
		
		VOPHttpReqRespHandler httpH = new VOPHttpReqRespHandler(topUpURL, activity, activity.getString(R.string.topup),TOP_UP);
		httpH.showPrgDialog();
	}
	
	public void checkBalance(boolean showOnDialer,boolean showPrgDialog)
	{
		checkBalanceURL = activity.getString(R.string.vop_check_balance_url, activity.getString(R.string.domain_name)) + "?username="+ URLEncoder.encode(userInfo.getUsername()) +
				"&password="+ URLEncoder.encode(userInfo.getPassword())+ "&amountonly=y" + "&multilang=true"+"&language="+VOPUtility.getLanguageCode(activity);
		
		VOPHttpReqRespHandler httpH = new VOPHttpReqRespHandler(checkBalanceURL, activity, activity.getString(R.string.check_balance),CHECK_BALANCE);
		
		if(showPrgDialog)
			httpH.showPrgDialog();
		
		// Set after the request has started, but it is read only in the queued callback on this
		// thread, so it still applies.
		httpH.setShowOnDialer(showOnDialer);
	}

	public void shareBalance()
	{
		// Clears the second pass code flag in the shared user data before the share request is
		// built.
		VOPUserDataInfo.getUserDataInfo().setSecondPassCode(false);
		shareBalanceUrl = activity.getString(R.string.vop_share_balance, activity.getString(R.string.domain_name)) + "?phone="+ URLEncoder.encode(userInfo.getUsername()) +
				"&pw="+ URLEncoder.encode(userInfo.getPassword())+ "&multilang=true"+"&language="+VOPUtility.getLanguageCode(activity);
		
		VOPHttpReqRespHandler httpH = new VOPHttpReqRespHandler(shareBalanceUrl, activity, activity.getString(R.string.share_balance),SHARE_BALANCE);
		httpH.showPrgDialog();
	}
	
	public String getSmsText() {
		return smsText;
	}

	public void setSmsText(String smsText) {
		this.smsText = smsText;
	}

	public String getToNumbers() {
		return toNumbers;
	}

	public void setToNumbers(String toNumbers) {
		this.toNumbers = toNumbers;
	}
	

}
