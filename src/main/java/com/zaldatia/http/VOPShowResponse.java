package com.zaldatia.http;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.velnevio.ui.R;
import com.zaldatia.manager.UserAlertDialogManager;
import com.zaldatia.manager.UserAlertsManager;
import com.zaldatia.manager.VOPPreferenceManager;
import com.zaldatia.manager.VOPTrackerManger;
import com.zaldatia.models.UserInfo;
import com.zaldatia.models.VOPUserDataInfo;
import com.zaldatia.utils.APPLog;
import com.zaldatia.utils.VOPApplicationUtils;
import com.zaldatia.utils.VOPUtility;
import com.zaldatia.utils.VopCountryInformation;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.net.URLEncoder;

/**
 * Turns the server response for one menu option into a dialog, a browser launch or a follow-up
 * request. Responses are pipe-delimited, e.g. "201|Invalid passcode", with the status code before
 * the first pipe.
 */
public class VOPShowResponse {	

/**
 * SHARE_BALANCE is also passed to VOPHttpReqRespHandler as the tag of the follow-up request, so
 * its result comes back through ShowResponse with this same id.
 */
private final int SEND_SMS=0;
private final int TELL_A_Friend=1;
private final int Live_UPDATE=2;
private final int CHECK_BALANCE=3;
private final int TOP_UP=4;
private final int SHARE_BALANCE=5;
private Activity parentActivity=null;
private  boolean showAlert;
	
/**
 * For showing responses of different options. 
 * @param act : Activity
 * @param optionId: option id of options SendSMS,Topup etc
 * @param serverResponse
 */
public void ShowResponse(Activity act,int optionId,String serverResponse,boolean showAlert){
	
	// These fields are read later by the helper methods and by the register dialog listener, and
	// each call replaces them. An optionId outside 0..5 does nothing.
	this.parentActivity=act;
	this.showAlert=showAlert;
	switch (optionId) {
	case SEND_SMS:
		showAlertMessage(act.getString(R.string.send_sms), serverResponse);
		VOPTrackerManger.getInstance().trackEvent(act.getString(R.string.send_sms), act.getString(R.string.server_response), serverResponse, 1);
		break;
	case TELL_A_Friend:
		showAlertMessage(act.getString(R.string.tell_friend), serverResponse);
		break;
	case Live_UPDATE:
		showAndWriteLiveupdateResponse(act.getString(R.string._live_update), serverResponse);
		
		VOPTrackerManger.getInstance().trackEvent(act.getString(R.string._live_update), 
				act.getString(R.string.server_response), serverResponse, 1);
		
		break;
	case CHECK_BALANCE:
		showAlertMessage(act.getString(R.string.check_balance), serverResponse);
		break;
	case TOP_UP:
		VOPTrackerManger.getInstance().trackEvent(act.getString(R.string.topup), act.getString(R.string.server_response), serverResponse, 1);
		handleTopupResponse(serverResponse);
		break;
	case SHARE_BALANCE:
		handleShareBalanceResponse(serverResponse);
		break;
		
	}
	
	
	
}
/**
 * Handle the live update response. If the response contains the countries data tag, save it,
 * reload the countries from the private file and show the live update success message.
 * Otherwise show the response message in an alert dialog.
 * 
 * @param title title of the alert dialog
 * @param liveUpdateResponse this string is the live update response string 
 */
public void showAndWriteLiveupdateResponse(String title,String liveUpdateResponse) 
{

	// Only a response carrying the "<VPConfig>" tag counts as country data. Any other response is
	// treated as a message.
	if (liveUpdateResponse.contains("<VPConfig>"))
	{
		
			VopCountryInformation.getInstance().saveData(liveUpdateResponse);
			FileInputStream fis;
			try 
			{
				
				// If Countries.txt cannot be opened, the countries are not reloaded, but the
				// success toast is still shown when showAlert is set.
				fis = parentActivity.openFileInput("Countries.txt");
				VOPApplicationUtils.getInstance().loadCountries(parentActivity,fis);
			} 
			catch (FileNotFoundException fNFE) 
			{

			}
			if(showAlert)
			 updationCompleteMsg(parentActivity);

	}
	else 
	{
		// With showAlert false, a response that is not country data is dropped without any
		// feedback.
		if(showAlert)
		try 
			{
				// "201|Invalid passcode" shows "Invalid passcode". A bare "201|" splits to
				// ["201"], so index 1 throws, the exception is only logged and no dialog appears.
				showAlertMessage(title,liveUpdateResponse.startsWith("201|") ? liveUpdateResponse.split("[|]")[1] : liveUpdateResponse);
			} catch (ArrayIndexOutOfBoundsException aIOOBE) {
				
				aIOOBE.printStackTrace();
			}
		
	}
}

/**
 * Handle the Topup response. If the response is like 201|Invalid passcode then show alert message,
 * otherwise take the passcode after the first pipe and open the browser with the top up URL.
 * @param scode response message
 */
public void handleTopupResponse(String scode) 
{
	try
	{
		// Any response other than "201|..." must be "code|passcode"; "200|ab12" gives passcode
		// "ab12". A response with no pipe throws at index 1, so no browser opens.
		if(scode.startsWith("201|")) 
		{
			String responseMsg = scode.split("[|]")[1];
			showAlertMessage(parentActivity.getString(R.string.topup), responseMsg);
		}
		
		else{
			String phone=VOPPreferenceManager.getInstance().getUsernameFromPreferences();
			String passcode=scode.split("[|]")[1];
			VOPTrackerManger.getInstance().trackEvent(parentActivity.getString(R.string.topup), "hitting top up url",
					parentActivity.getString(R.string.vop_topup_buy_credit, parentActivity.getString(R.string.domain_name))
					+"?phone="+phone+"&pc="+passcode+"&multilang=true"+"&language="+VOPUtility.getLanguageCode(parentActivity), 1);
			
			// This URL is built the same way as the tracked one above, so the two must be changed
			// together.
			Intent myIntent = new Intent(Intent.ACTION_VIEW,Uri
					.parse(parentActivity.getString(R.string.vop_topup_buy_credit, parentActivity.getString(R.string.domain_name))
							+"?phone="+phone+"&pc="+passcode+"&multilang=true"+"&language="+VOPUtility.getLanguageCode(parentActivity)));

			parentActivity.startActivity(myIntent);
		}
	}
	catch (ArrayIndexOutOfBoundsException aIOOBE) {
		aIOOBE.printStackTrace();
	}
		
	
	}

/**
 * Handle the balance share response.
 *  If response starts with tag 200,we have to extract the passcode part and again hit the VOPHttpReqRespHandler 
 * with balance share URL. The last argument of VOPHttpReqRespHandler is the tag number of balance share request
 *  i.e 5.
 * <br>If response starts with tag 007, ask the user to register the number.
 * <br>Otherwise display the response message in AlertDialog with title balance share.
 *  
 * @param serviceResponse response from server
 */
public void handleShareBalanceResponse(String serviceResponse) 
{
	try 
	{
		// The order matters: "200|" and "007" are checked before the generic pipe branch, because
		// both of those responses also contain a pipe.
		if (serviceResponse.startsWith("200|"))
		{
			String passcode=serviceResponse.split("[|]")[1];
			String username=VOPPreferenceManager.getInstance().getUsernameFromPreferences();
			String number=VOPUserDataInfo.getUserDataInfo().getBalanceshareToNumber();
			String amount=VOPUserDataInfo.getUserDataInfo().getBalanceshareAmount();
		
			// "&confirm=yes" is added only after the user has accepted the register dialog, which
			// sets the second-passcode flag.
			String balanceshareurl=parentActivity.getString(R.string.vop_let_share_balance, parentActivity.getString(R.string.domain_name))
								   +"?"+"fromPhone="+username+"&toPhone="+number+"&amount="+amount+"&passcode="
								   +passcode+"&multilang=true"+"&language="+VOPUtility.getLanguageCode(parentActivity)
								   +(VOPUserDataInfo.getUserDataInfo().isSecondPassCode() ? "&confirm=yes" : "");
			// The reply to this request arrives as SHARE_BALANCE and is handled by this method
			// again.
			VOPHttpReqRespHandler httpH = new VOPHttpReqRespHandler(balanceshareurl,parentActivity,parentActivity.getString(R.string.share_balance),SHARE_BALANCE);
			httpH.showPrgDialog();
		} 
		else if(serviceResponse.startsWith("007")) 
		{
			// This keeps the text after the first pipe. With no pipe, indexOf is -1 and
			// substring(0) keeps the whole response.
			String serverresponse=serviceResponse.substring(serviceResponse.indexOf('|')+1, serviceResponse.length());
			showNumberRegisterDialog(serverresponse);
		}
		else if(serviceResponse.indexOf('|')!=-1)
		{
			// A "000|..." response also refreshes the balance before its message is shown.
			if(serviceResponse.startsWith("000")) 
				VOPApplicationUtils.getInstance().getBalance(parentActivity);
			String serverresponse=serviceResponse.substring(serviceResponse.indexOf('|')+1, serviceResponse.length());
			showAlertMessage(parentActivity.getString(R.string.share_balance), serverresponse);
		}
		else
		{
			showAlertMessage(parentActivity.getString(R.string.share_balance), serviceResponse);
		}
	}
	
	catch (StringIndexOutOfBoundsException sIOOBE) {
		
		sIOOBE.printStackTrace();
	}
	
	catch (ArrayIndexOutOfBoundsException aIOOBE) {
		
		aIOOBE.printStackTrace();
	}
	
}
/**
 * Display the response message in AlertDialog with the given title.
 * @param title
 * @param message
 */
public void showAlertMessage(String title, String message) {
	
	try
	{
	String serverResponseMsg;
	// Only the segment between the first and second pipe is shown, e.g. "000|Done|x" shows "Done".
	// "abc|" splits to ["abc"], which throws, so no dialog appears.
	if(message.contains("|"))
	{
		serverResponseMsg = message.split("[|]")[1];
	}
	else
		serverResponseMsg=message;
	
	UserAlertDialogManager.getInstance().showAlertDialog(parentActivity, title, serverResponseMsg.trim()+"\n", parentActivity.getString(R.string.ok_button), null, 0, 1);
	}
	
	catch (ArrayIndexOutOfBoundsException aIOOBE) 
	{
       aIOOBE.printStackTrace();
	}
	}

/**
 * On returning error 007 from server(Number not found in receipent's list), a confirm 
 * dialog box is displaying ts error msg and asking wether to register the number,if user selects yes then registering the
 * number in receipent's list. 
 */
public void showNumberRegisterDialog(String serverresponse) {

	// Pressing No does nothing. Pressing Yes sends a request whose reply is handled as
	// SHARE_BALANCE.
	new AlertDialog.Builder(parentActivity)
			.setIcon(R.drawable.info_icon)
			.setTitle(parentActivity.getString(R.string.register_number))
			.setMessage(serverresponse.trim()
					).setPositiveButton(parentActivity.getString(R.string.yes),new DialogInterface.OnClickListener(){
				@Override
				public void onClick(DialogInterface dialog,int whichButton)
						{		
				
				
				UserInfo userInfo=VOPPreferenceManager.getInstance().getUserInfoFromPreferences();
				// This flag is set before the request so that the next "200|" reply adds
				// "&confirm=yes" to the share URL.
				VOPUserDataInfo.getUserDataInfo().setSecondPassCode(true);
				String shareBalanceURL=parentActivity.getString(R.string.vop_share_balance, parentActivity.getString(R.string.domain_name))
							   +"?phone="+URLEncoder.encode(userInfo.getUsername())+"&pw="+URLEncoder.encode(userInfo.getPassword())
							   +"&multilang=true"+"&language="+VOPUtility.getLanguageCode(parentActivity);
				// the password is masked before logging
				APPLog.i("Balance Share Number Register URL", ""+shareBalanceURL.replace("&pw="+URLEncoder.encode(userInfo.getPassword()), "&pw=***"));
				VOPHttpReqRespHandler httpH = new VOPHttpReqRespHandler(shareBalanceURL,parentActivity,parentActivity.getString(R.string.share_balance),SHARE_BALANCE);
				httpH.showPrgDialog();
				
			
			} 
		}).setNegativeButton(parentActivity.getString(R.string.no),new DialogInterface.OnClickListener(){
			@Override
			public void onClick(DialogInterface dialog,int whichButton)
			{
				
				}
		}).show();
	
}
public void updationCompleteMsg(Context context) {
	// The message string is always taken from parentActivity, not from the argument.
	UserAlertsManager.getInstance().showToastWithMessage(parentActivity.getString(R.string.live_update_success_message), false);
}

}
