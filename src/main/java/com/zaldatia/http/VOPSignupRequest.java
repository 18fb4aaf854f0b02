/*
 * Sends a signup form as an HTTP POST on a background thread and reports the outcome to a listener
 * back on the thread that called execute. The first constructor builds the signup URL from
 * resources, keeps the form values and shows a progress dialog at once. execute runs sendRequest,
 * which leaves the trimmed reply or the caught exception in fields, then posts showResponseInUI,
 * which dismisses the dialog, saves the user on a "200|" reply and calls the listener. The
 * listener is called without a null check, so it must be set before the reply is handled.
 */
package com.zaldatia.http;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Build;
import android.os.Handler;

import com.velnevio.ui.R;
import com.zaldatia.listeners.VOPSignupListener;
import com.zaldatia.manager.VOPPreferenceManager;
import com.zaldatia.utils.APPLog;
import com.zaldatia.utils.VOPSystemServices;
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
import org.apache.http.util.EntityUtils;

public class VOPSignupRequest {

	public static boolean status = true;
	public Context context = null;
	public Activity activity;
	private ProgressDialog pd;
	private String responseData = null;
	private Exception ex;
	private String URL;
	private String phoneNumber;
	private String email;
	private String countryCode;
	private String userAgent;
	private String countryName;
	public VOPSignupListener signupListener;
	public VOPSignupRequest(Context context, String countryCode, String userAgent, final String email, final String phoneNumber, final String cname) {
		URL = context.getString(R.string.vop_signup_url, context.getString(R.string.domain_name));
		APPLog.i("signup url ----------->", ">>>>>>>"+URL);
		this.phoneNumber = phoneNumber;
		this.email = email;
		this.countryCode = countryCode;
		this.userAgent = userAgent;
		this.countryName = cname; 
		this.context = context;
		showPrgDialog();
	}
	/**
	 * Leaves the form fields null and shows no dialog; context is taken from the activity.
	 */
	public VOPSignupRequest(String URL, Activity activity) {
		this.URL = URL;
		this.activity = activity;
		this.context = activity;
	}
	
	/**
	 * show progress dialog
	 */
	public void showPrgDialog() {
		// Relies on context being set, which is why the first constructor assigns it before
		// calling this.
		this.pd = new ProgressDialog(this.context);
		this.pd.setIcon(R.drawable.info_icon);
		this.pd.setTitle(this.context.getString(R.string.lbl_signup_prog_title));
		this.pd.setMessage(this.context.getString(R.string.please_wait));
		this.pd.setCancelable(true);
		this.pd.show();
	}
	public void execute() {

		// A Handler built with no arguments binds to the calling thread's Looper, so execute must
		// be called from a thread that has one for the result to be delivered.
		final Handler uiThreadCallback = new Handler();
		final Runnable runInUIThread = new Runnable() {
			public void run() {
				showResponseInUI();
			}
		};
		Thread t = new Thread() {
			public void run() {
				sendRequest();
				uiThreadCallback.post(runInUIThread);
			}
		};
		t.start();

	}

	/**
	 * Returns the body of the HTTP response as text, or an empty string on failure.
	 */
	public String getText(HttpResponse httpResponse) {
		// On failure this also stores the exception in ex, which showResponseInUI later uses to
		// pick an error message.
		String string = "";
		try {
			string = EntityUtils.toString(httpResponse.getEntity());
		} catch (Exception e) {
			ex = e;
			responseData = "";
		}
		return string;
	}

	public String getText(InputStream in) {
		String string = "";
		BufferedReader reader = new BufferedReader(new InputStreamReader(in));
		StringBuilder sb = new StringBuilder();
		String line = null;
		try {
			while ((line = reader.readLine()) != null) {
				sb.append(line + "\n");
			}
			string = sb.toString();

		} catch (Exception e) {
			ex = e;
			responseData = "";
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (Exception e) {
				}
			}
		}
		return string;
	}

	public void sendRequest() {
		HttpClient httpClient = new DefaultHttpClient();
		try {
			HttpPost httpPost = new HttpPost(URL);
			
			// The capacity of 2 is only a starting size; the list grows to hold all ten pairs.
			List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>(2);
			nameValuePair.add(new BasicNameValuePair("ccode",countryCode));
			nameValuePair.add(new BasicNameValuePair("email",email));
			nameValuePair.add(new BasicNameValuePair("cname",countryName));
			nameValuePair.add(new BasicNameValuePair("pnum",phoneNumber));
			nameValuePair.add(new BasicNameValuePair("imei",VOPSystemServices.getTelephonyManager(context).getDeviceId()));
			nameValuePair.add(new BasicNameValuePair("useragent",userAgent));
			nameValuePair.add(new BasicNameValuePair("osv",context.getString(R.string.app_user_agent, context.getString(R.string.app_name), Build.VERSION.SDK , Build.DEVICE, 
					Build.MODEL, context.getString(R.string.build_version))));
			nameValuePair.add(new BasicNameValuePair("apv",context.getString(R.string.build_version)));
			nameValuePair.add(new BasicNameValuePair("multilang","true"));
			nameValuePair.add(new BasicNameValuePair("language",VOPUtility.getLanguageCode(context)));
			

			// Encodes the pairs as a UTF-8 form body.
			UrlEncodedFormEntity formEntity = new UrlEncodedFormEntity(nameValuePair, "UTF-8");
			
			httpPost.setEntity(formEntity);
			
			final HttpResponse response = httpClient.execute(httpPost);

			responseData = getText(response);
			responseData = responseData.trim();

		} catch (ConnectException exc) {
			// ex keeps the ConnectException type so showResponseInUI can show the server-down
			// message instead of the general request error.
			ex = exc;
			responseData = "";

		} catch (Exception exc) {
			ex = exc;
			responseData = "";
		}
	}

	private void showResponseInUI() {
		APPLog.i("response ------------->", ">>>"+responseData);
		try {
			if (this.pd != null) {
				this.pd.dismiss();
			}
		} catch (Exception exc) {
		}
		try{
			// Splits on a literal pipe; for example "200|Welcome|abc123" gives three parts, so the
			// listener gets "Welcome" and "abc123" is saved as the second value beside the number.
			String[] response = responseData.split("[|]");
			if (responseData.startsWith("200") && response.length > 1) {
				
				// Drop a leading 0 from the phone number before saving it
				if (phoneNumber != null && phoneNumber.startsWith("0")) {
					// For example country code "44" with phone "0712" is saved as "44712".
					phoneNumber = phoneNumber.substring(1, phoneNumber.length());
				}
				VOPPreferenceManager.getInstance().saveUserInfo(this.countryCode+this.phoneNumber, response[response.length-1]);
				signupListener.signupResponseReceived(response[1],true);
			} else if (!responseData.equals("200") || ex != null) {
				if (ex != null && ex instanceof ConnectException) {
					signupListener.signupResponseReceived(this.context.getString(R.string.zaldatia_dwon, this.context.getString(R.string.app_name)),false);
				} else if (ex != null) {
					signupListener.signupResponseReceived(context.getString(R.string.http_request_problem, (context.getString(R.string.gprs_settings))),false);
				} else {
					// With no exception, a reply such as "201|Taken" gives "Taken", and a reply
					// without a pipe is passed on whole.
					signupListener.signupResponseReceived( response.length>1 ? response[1] : responseData,false);
				}
			} else {
				signupListener.signupResponseReceived(context.getString(R.string.server_error), false);
			}
		}catch(ArrayIndexOutOfBoundsException aIOOBE)
		{
			aIOOBE.printStackTrace();
		}
	}
	public VOPSignupListener getVOPSignupListener() {
		return signupListener;
	}
	public void setVOPSignupListener(VOPSignupListener signupListener) {
		this.signupListener = signupListener;
	}
}
