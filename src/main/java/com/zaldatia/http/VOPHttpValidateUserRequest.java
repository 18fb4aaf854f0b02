/*
 * Checks the stored user's credentials against the authentication service and hands the reply to a
 * VOPValidateUserListener. The constructor reads username and password from VOPPreferenceManager,
 * builds the URL and shows a progress dialog at once. execute must then be called to POST the
 * credentials on a background thread. showResponseInUI runs back on the calling thread, dismisses
 * the dialog, and either parses a "<code>|<message>" reply for the listener or shows toasts and
 * the account-settings dialog. abortRequest can cancel the POST and suppress that dialog.
 */
package com.zaldatia.http;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Handler;

import com.velnevio.ui.R;
import com.zaldatia.listeners.VOPValidateUserListener;
import com.zaldatia.manager.UserAlertDialogManager;
import com.zaldatia.manager.UserAlertsManager;
import com.zaldatia.manager.VOPPreferenceManager;
import com.zaldatia.models.UserInfo;
import com.zaldatia.utils.VOPUtility;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.ConnectException;
import java.util.Arrays;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

public class VOPHttpValidateUserRequest 
{
	private String URL;
	public VOPValidateUserListener validateUserListener;
	private String responseData = null;
	private ProgressDialog pd = null;
	public Activity context = null;
	private Exception ex;
	/**
	 * Kept as a field so that abortRequest, called from another thread, can reach the POST built
	 * on the worker thread.
	 */
	private HttpPost request;
	/**
	 * Cleared by abortRequest so that a failed or aborted request does not open the
	 * account-settings dialog.
	 */
	private boolean isValidAction;
	private String username;
	private String password;
	
	
	
	public VOPHttpValidateUserRequest(Activity context)
	{
		this.context = context;
		isValidAction = true;
		UserInfo uInfo = VOPPreferenceManager.getInstance().getUserInfoFromPreferences();
		
		// the credentials go in the POST body (sendRequest), not in the query
		username = uInfo.getUsername();
		password = uInfo.getPassword();
		// The auth URL resource is a format string filled with the domain name. Language and
		// partner id come from resources and the utility at build time.
		URL = context.getString(R.string.auth_user_url, context.getString(R.string.domain_name)) + "?serviceid=3&apiaccessid=android_auth&passphrase=YOUR_PASSPHRASE"+
			  "&partnerid="+context.getString(R.string.whitelabel_partner_id)+
			 "&multilang=true"+
			 "&language="+VOPUtility.getLanguageCode(context);
		// The dialog appears as soon as the object is built, before execute starts the request, so
		// construction must happen on a UI thread.
		showPrgDialog();
	}
	
	public void showPrgDialog()
	{
		// --- progress dialog ---
	    pd= new ProgressDialog(context);
	    pd.setIcon(R.drawable.info_icon);
	    pd.setTitle(context.getString(R.string.validating_user));
	    pd.setMessage(context.getString(R.string.please_wait));
	    pd.show();
	}
	
	public void execute()
	{
		// Binds to the calling thread's Looper, so the listener and toasts run on that thread
		// after sendRequest finishes.
		final Handler uiThreadCallback = new Handler();
		final Runnable runInUIThread = new Runnable()
		{
		  public void run() 
		  {
		    showResponseInUI();
		  }
		};
		
		Thread sendThread = new Thread() 
		{
		  public void run() 
		  {
		     sendRequest();
		     uiThreadCallback.post(runInUIThread);
		  }
		};
		sendThread.start();
	}
	
	
	
	public String getText(HttpResponse response) 
	{
		String text="";
		 
		// On failure the body is treated as empty, and the exception is kept in ex for the error
		// branch.
		try{ text = EntityUtils.toString(response.getEntity());}
		catch(Exception ex){this.responseData = "";this.ex = ex; }
		
		return text;
	}
	
	public String getText(InputStream in) throws UnsupportedEncodingException
	{
		String text ="";
		BufferedReader reader = new BufferedReader(new InputStreamReader(in, "ISO-8859-1"));
		StringBuilder sb = new StringBuilder();

		String line = null;
		try
		{
			while ((line = reader.readLine()) != null)
			{
				sb.append(line + "\n");
			}
			 
			text =  sb.toString();
		}
		catch (Exception ex){this.responseData = ""; this.ex = ex;}
		
		finally
		{
			if(in!= null)
			{
				try{in.close();}catch(Exception ex){}
			}
		}
		return text;
	}
	
	
	
	public void sendRequest()
	{
		HttpClient client = new DefaultHttpClient();
		 
		try 
		{
			 request = new HttpPost(URL);
			 // Form-encodes the two pairs as UTF-8 in the body. For example, a password "a b&c" is
			 // sent as password=a+b%26c.
			 request.setEntity(new UrlEncodedFormEntity(Arrays.asList(new BasicNameValuePair("username", username),
					 new BasicNameValuePair("password", password)), "UTF-8"));
			 HttpResponse response = client.execute(request);
			 responseData = getText(response).trim(); 
		}
		 catch (IllegalArgumentException e) 
		{
			// HttpPost throws IllegalArgumentException for a URL it cannot parse. The UI then
			// shows the invalid-character toast if a dialog was open.
			this.ex  = e;
			responseData =  "";
		}
		catch(ConnectException ce){ this.ex = ce;responseData =  "";}
		catch(Exception ex){this.responseData = "";this.ex = ex; }
	}
	
	public void abortRequest()
	{
		
		// request is null until sendRequest has built it, so an abort before that only clears
		// isValidAction.
		if(request!= null)
			request.abort();
		
		isValidAction = false;
	}
	
	
	public VOPValidateUserListener getVOPValidateUserListener()
	{
		return this.validateUserListener;
	}
	
	public void setVOPValidateUserListener(VOPValidateUserListener validateUserListener)
	{
		this.validateUserListener = validateUserListener;
	}
	private void showServerError()
	{
		// Used when a reply of acceptable length is not in "<code>|<message>" form. It shows a
		// toast plus the dialog offering account configuration.
		UserAlertsManager.getInstance().showToastWithMessage(context.getString(R.string.server_error), false);
		UserAlertDialogManager.getInstance().chooseAccountSettingsMessage(context, context.getString(R.string.account_configuration), context.getString(R.string.new_user_account,context.getString(R.string.app_name)));
	}
	private void showResponseInUI() 
	{
		try
		{
			if(pd!= null)
				pd.dismiss();
		}catch(Exception e){}
		
		
		// Replies longer than 150 characters are treated like failures and go to the else branch.
		if(responseData != null && responseData.length() > 0 && responseData.length() <= 150)
		{
		
			try
			{
				// expected response: "<code>|<message>"
				String[] responseDataArray = responseData.split("[|]");
				// For "0|Welcome" the listener gets 0 and "Welcome". "500" alone splits to one
				// element and shows the server error, and "OK|x" fails parseInt and does the same.
				if(responseDataArray.length > 1)
				this.validateUserListener.responseUserValidation(Integer.parseInt(responseDataArray[0]),responseDataArray[1]);
				else
				{
					this.showServerError();					
				}
			}
			catch(NumberFormatException ne)
			{
				this.showServerError();
			}
			
			 catch(ArrayIndexOutOfBoundsException aIOOBE)
	          {
	                         aIOOBE.printStackTrace();
	         } 
		}
		else
		{
			// Toasts differ by failure type. ConnectException is reported even with no dialog,
			// other failures only when pd was set, and an oversized reply with no exception shows
			// no toast.
			if(ex != null && ex instanceof ConnectException)
			{
				UserAlertsManager.getInstance().showToastWithMessage(context.getString(R.string.zaldatia_dwon, context.getString(R.string.app_name)), true);
			}
			else if(ex != null && ex instanceof IllegalArgumentException  && pd != null)
			{
				UserAlertsManager.getInstance().showToastWithMessage(context.getString(R.string.invalid_char_usr_pwd) ,true);
			}
			else if(ex != null  && pd != null)
			{
				UserAlertsManager.getInstance().showToastWithMessage(context.getString(R.string.network_problem, context.getString(R.string.gprs_settings)) ,true);
			}
			// Runs for every empty, null or oversized reply unless abortRequest was called first.
			if(isValidAction)
			{
				UserAlertDialogManager.getInstance().chooseAccountSettingsMessage(context, context.getString(R.string.account_configuration), context.getString(R.string.new_user_account,context.getString(R.string.app_name)));
			}
		}
	}
}
