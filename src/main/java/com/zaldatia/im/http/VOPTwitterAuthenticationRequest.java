/*
 * Sends Twitter credentials as a UTF-8 form POST on a worker thread, then turns the reply into an
 * authorization outcome on the thread that called execute. execute shows a progress dialog and
 * starts a thread running sendRequest, which fills responseData and ex. The thread then posts
 * showResponseInUI through a Handler back to the calling thread. showResponseInUI dismisses the
 * dialog, and on a 200 reply with AccessToken tags it stores the token and reports success. On an
 * exception, 401 or 500 it resets the stored Twitter credentials and reports failure. The listener
 * must be set before execute, since its callbacks are made without a null check.
 */
package com.zaldatia.im.http;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;

import com.velnevio.ui.R;
import com.zaldatia.im.global.VOPGlobal;
import com.zaldatia.im.listeners.VOPTwitterListener;
import com.zaldatia.im.utils.VOPGateWayInformation;
import com.zaldatia.manager.UserAlertDialogManager;
import com.zaldatia.manager.UserAlertsManager;
import com.zaldatia.utils.APPLog;
import com.zaldatia.utils.VOPUtility;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.ConnectException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

public class VOPTwitterAuthenticationRequest {

	private String URL  = null;
	public Activity activity = null;
	private String username = null;
	private String password = null;
	public static boolean status=true;
	
	
	
	private VOPTwitterListener onAuthTwitterListener; 
	private String responseData = null;
	public  Context context = null;
	private ProgressDialog pd = null;
	/**
	 * The last exception from sendRequest or getText; showResponseInUI uses it to choose the error
	 * branches.
	 */
	private Exception ex;
	
	/**
	 * Only stores its arguments; nothing is sent until execute is called.
	 */
	public VOPTwitterAuthenticationRequest(String URL, Activity activityContext,
			String username, String password) {

		this.URL = URL;
		activity = activityContext;
		this.username = username;
		this.password = password;
	}

	/**
	 * Must run on a thread that has a Looper, such as the UI thread, because the Handler below
	 * binds to the current thread. The dialog shown here is closed only in showResponseInUI.
	 */
	public void execute() {

		APPLog.i("Execute Calling onAuth","***********");
		pd = new ProgressDialog(activity);
		pd.setIcon(R.drawable.info_icon);
		pd.setTitle(activity.getString(R.string.twitter_auth));
		pd.setMessage(activity.getString(R.string.please_wait));
		pd.setCancelable(true);
		pd.show();
		
		final Handler uiThreadCallback = new Handler();
		
	    final Runnable runInUIThread = new Runnable() {
		 
	    	@Override
	    	public void run() {
	    		showResponseInUI();
	    	}
	    };		
			
			Thread sendRequestToServer = new Thread() {

			@Override
			public void run() {
				sendRequest();
				// Posted only after sendRequest has returned, so responseData and ex are already
				// set when showResponseInUI reads them.
				uiThreadCallback.post(runInUIThread);
			}
		};
		sendRequestToServer.start();
	}

	/**
	 * Returns the body as text, or "" if reading the entity fails, and records the exception in
	 * ex.
	 */
	public String getText(HttpResponse res) {
		String responseString = "";
		try {
			responseString = getText(res.getEntity().getContent());
		} catch (Exception ex) {
			ex.printStackTrace();
			responseData = "";
			this.ex = ex;
		}
		return responseString;
	}

	/**
	 * Appends "\n" after every line, so a body "a\r\nb" becomes "a\nb\n". On a read error the
	 * partial text is dropped and "" is returned, and the stream is closed in every case.
	 */
	public String getText(InputStream ins) {
		String responseString = "";
		BufferedReader r = new BufferedReader(new InputStreamReader(ins));
		StringBuilder total = new StringBuilder();
		String line;
		try {
			while ((line = r.readLine()) != null) {
				total.append(line + "\n");
			}
			responseString = total.toString();
		} catch (Exception ex) {
			responseData = "";
			this.ex = ex;
		} finally {
			if (ins != null) {
				try {
					ins.close();
				} catch (Exception ex) {
				}
			}
		}

		return responseString;
	}

	/**
	 * Every path assigns responseData, to the reply text or to "". A ConnectException is caught on
	 * its own but stored in the same ex field, and showResponseInUI tells it apart with
	 * instanceof.
	 */
	public void sendRequest() {
		HttpClient httpClient = new DefaultHttpClient();
		try {
			// Cleared first so a later call on the same object does not report an earlier failure,
			// while a failure reading this reply (getText) stays recorded.
			ex = null;
			HttpPost post = new HttpPost(URL);

			List<NameValuePair> nvps = new ArrayList<NameValuePair>();

			nvps.add(new BasicNameValuePair(
					"username", username));
			nvps.add(new BasicNameValuePair(
					"password", password));		
			
			nvps.add(new BasicNameValuePair("multilang", "true"));
			nvps.add(new BasicNameValuePair("language", VOPUtility.getLanguageCode(activity)));

			// Encoding POST data
			UrlEncodedFormEntity p_entity = new UrlEncodedFormEntity(nvps,
					"UTF-8");

			// making POST request.

			post.setEntity(p_entity);
			HttpResponse response = httpClient.execute(post);
			// trim removes the trailing newline that getText adds after the last line.
			responseData = getText(response).trim();
		} catch (ConnectException cex) {
			ex = cex;
			responseData = "";
		} catch (Exception ex) {
			this.ex = ex;
			responseData = "";
		}
	}

	private void showResponseInUI() {
		// responseData cannot be null here, because sendRequest assigns it on every path.
		APPLog.i("ONAUTH RESPONSE", String.valueOf(responseData.length()));
		pd.dismiss();
		
		
		// A connection failure and any other error each clear stored credentials and tell the
		// listener; responseData is then "" and none of the code checks below match.
		if(ex !=null && ex instanceof ConnectException){			
			showAlertMessage(activity,activity.getString(R.string.zaldatia_dwon, activity.getString(R.string.app_name)));
			setTwitterCredentialsToEmpty();
			onAuthTwitterListener.twitterOnAuthFailed();
		}else if(ex !=null) {
			showAlertMessage(activity,activity.getString(R.string.gprs_settings));
			setTwitterCredentialsToEmpty();
			onAuthTwitterListener.twitterOnAuthFailed();
		}
		
		
		// Checks run in order 200 (with its AccessToken tags), 401, 500; a body containing several
		// of these codes takes the first branch that matches.
		if (responseData.contains(VOPGlobal.VALID_TWITTER_CRED) && responseData.contains("<AccessToken>")
				&& responseData.contains("</AccessToken>")) {
			// For a reply "200<AccessToken>a&amp;b</AccessToken>", startInt is 3+13=16 and endInt
			// is 23, so the substring is "a&amp;b" and the token becomes "a&b".
			int startInt = responseData.indexOf("<AccessToken>")
					+ "<AccessToken>".length();
			int endInt = responseData.indexOf("</AccessToken>");
			// Only &amp; is unescaped; other XML entities stay in the token.
			String onAuth = responseData.substring(startInt, endInt).replace( "&amp;", "&");
			
			// The token is kept both in the gateway information store and in
			// VOPGlobal.twitterToken for in-memory use.
			VOPGateWayInformation.getGateWayInformation().setTwitterOnAuthToken(activity, onAuth);
			VOPGlobal.twitterToken =onAuth;
			
			onAuthTwitterListener.twitterOnAuthSuccess();
			APPLog.i("Twitter Token", " **** received");
			
		}
		else if (responseData.contains(VOPGlobal.INVALID_TWITTER_CRED)) {
			setTwitterCredentialsToEmpty();
			onAuthTwitterListener.twitterOnAuthFailed();
			APPLog.i("Invalid Valid Twitter Username Password", ">>>" + responseData.toString());			

			// Alerts appear only when the Zaldatia login flag is set; otherwise the failure reaches
			// only the listener.
			if (VOPGlobal.isZaldatiaLogin) {
				showAlertMessage(activity.getString(R.string.invalid_credentials),activity.getString(R.string.invalid_twitter_usr_pwd));
			}
			
		} else if (responseData.contains(VOPGlobal.SERVER_TWITTER_ERROR)) {
			setTwitterCredentialsToEmpty();
			onAuthTwitterListener.twitterOnAuthFailed();
			APPLog.i("Internal server error twitter", ">>>" + responseData.toString());
			
			if (VOPGlobal.isZaldatiaLogin) {
				showAlertMessage(activity.getString(R.string._error),activity.getString(R.string.internal_server_error));
			}
		}
	}

	/**
	 * Writes "##" as the stored Twitter credentials and an empty auth token, and every failure
	 * path calls it.
	 */
	private void setTwitterCredentialsToEmpty() {
		VOPGateWayInformation.getGateWayInformation().setTwitterCredentials(activity,"##");
		VOPGateWayInformation.getGateWayInformation().setTwitterOnAuthToken(activity,"");
		
	}

	/**
	 * This overload shows a dialog with an OK button; the other overload shows a toast instead.
	 */
	public void showAlertMessage(String title, String strMessage) {
		UserAlertDialogManager.getInstance().showAlertDialog(activity, title,
				strMessage.trim(), "OK", null,
				0, 2);
	}

	/**
	 * The context argument is not used; the message goes to UserAlertsManager as a toast.
	 */
	public void showAlertMessage(Context context, String message) {
		UserAlertsManager.getInstance().showToastWithMessage(message, false);		
	}
	
	
	
	
	
	public VOPTwitterListener getOnAuthTwitterListener() {
		return onAuthTwitterListener;
	}
	/**
	 * Must be called before execute, because showResponseInUI calls this listener on every error
	 * and success branch.
	 */
	public void setOnAuthTwitterListener(VOPTwitterListener onAuthTwitterListener) {
		this.onAuthTwitterListener = onAuthTwitterListener;
	}
	
	
	
	
}
