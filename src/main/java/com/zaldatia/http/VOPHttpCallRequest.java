/*
 * Sends a call-setup GET request to a caller-given URL on a worker thread. It then reads the
 * trimmed reply on the thread that called execute and tells a VOPHttpCallListener how to start the
 * call, or shows an alert. When responseType is 1 the reply is matched against a "0000" prefix or
 * the callee number; otherwise it is searched for "200|", "500|" or "201|" anywhere in it.
 * sendRequest fills responseData and ex before the Handler post. responseType, calleeNumber and
 * the listener are read after that post, so set them before execute.
 */
package com.zaldatia.http;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import com.velnevio.ui.R;
import com.zaldatia.listeners.VOPHttpCallListener;
import com.zaldatia.manager.UserAlertsManager;
import com.zaldatia.ui.NoInternetDialogActivity;
import com.zaldatia.ui.VOPDialer;
import com.zaldatia.ui.VopAskOnDial;
import com.zaldatia.utils.APPLog;
import com.zaldatia.utils.VOPApplicationUtils;
import com.zaldatia.utils.VOPLog;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.ConnectException;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class VOPHttpCallRequest
{
	private String THIS_FILE = "VOPHttpCallRequest";
	public Activity activity;
	/**
	 * True from construction and cleared by the first "201|" reply shown. A later "201|" reply
	 * with no exception then skips the message branch and reaches the no-internet branch.
	 */
	private boolean isInsideCall;
	/**
	 * Value 1 turns on the "0000"/callee-number check, and that check resets it to 0.
	 */
	private int responseType;
	private String URL;

	/**
	 * An exact match between this and the reply means the call goes through the operator.
	 */
	private String calleeNumber;

	public VOPHttpCallListener callListener;

	private String responseData = null;

	private Exception ex;
	public static boolean status = true;

	public Context context = null;

	/**
	 * Needed URL will be assigned with given context
	 * 
	 * @param _URL
	 * @param _context
	 */
	public VOPHttpCallRequest(String _URL, Context _context)
	{
		this.URL = _URL;
		this.context = _context;
		isInsideCall = true;
	}

	/**
	 * Receive response in UI
	 */
	public void execute()
	{
		// Bound to the calling thread, which must have a Looper; showResponseInUI runs there once
		// sendRequest has finished.
		final Handler uiThreadCallback = new Handler();
		final Runnable runInUIThread = new Runnable()
		{
			public void run()
			{
				showResponseInUI();
			}
		};

		Thread action = new Thread()
		{
			public void run()
			{
				sendRequest();
				uiThreadCallback.post(runInUIThread);
			}
		};

		action.start();
	}

	/**
	 * Write response string in its corresponding object
	 * 
	 * @param response
	 * @return
	 */
	public String getText(HttpResponse response)
	{
		String text = "";
		try
		{
			text = EntityUtils.toString(response.getEntity());
		}
		catch (Exception ex)
		{
			responseData = "";
			this.ex = ex;
		}
		return text;
	}

	/**
	 * Convert stream response into string object
	 * 
	 * @param in
	 * @return Response in string form
	 */
	public String getText(InputStream in)
	{
		String text = "";
		BufferedReader reader = new BufferedReader(new InputStreamReader(in));
		StringBuilder sb = new StringBuilder();
		try
		{
			String line = null;
			while ((line = reader.readLine()) != null)
			{
				sb.append(line + "\n");
			}
			text = sb.toString();
		}
		catch (Exception ex)
		{
			responseData = "";
			this.ex = ex;

		}
		finally
		{
			try
			{
				in.close();
			}
			catch (Exception ex)
			{
				ex.printStackTrace();
			}
		}
		return text;
	}

	/**
	 * Send/Receive HTTP request/response
	 */
	public void sendRequest()
	{
		// Every catch path leaves responseData "" and keeps the exception in ex.
		HttpClient client = new DefaultHttpClient();
		try
		{
			HttpGet request = new HttpGet(URL);
			HttpResponse response = client.execute(request);
			responseData = getText(response).trim();
		}
		catch (IllegalArgumentException e)
		{
			ex = e;
			responseData = "";
		}
		catch (ConnectException e)
		{
			ex = e;
			responseData = "";
		}
		catch (Exception ex)
		{
			responseData = "";
			this.ex = ex;

		}
	}

	public VOPHttpCallListener getCallListener()
	{
		return callListener;
	}

	public void setCallListener(VOPHttpCallListener callListener)
	{
		this.callListener = callListener;
	}

	public void setResponseType(int resType)
	{
		responseType = resType;
	}

	public void setCalleeNumber(String number)
	{
		calleeNumber = number;
	}

	public String getCalleeNumber()
	{
		return calleeNumber;
	}

	/**
	 * Send responses to User interface with help of handler
	 */
	private void showResponseInUI()
	{
		APPLog.i("showResponseInUI=========================>>>>>>", ">> " + responseData);
		VOPLog.getInstance().writeLog("response from server : "+responseData);
		// Taken only for type 1 without an exception. A type-1 request that failed goes on to the
		// marker checks below, where "" matches none of them.
		if (responseType == 1 && ex == null)
		{
			// Reset before dispatch, so a second showResponseInUI on this object uses the marker
			// checks.
			responseType = 0;
			if (responseData.startsWith("0000"))
			{
				VOPLog.getInstance().writeLog("success received. Call should rout via Wi-Fi");
				// Drops the first two characters only: "0000123" is passed as "00123".
				callListener.callStartOnSuccessResponse(responseData.substring(2));
			}
			else if (responseData.equals(calleeNumber))
			{
				VOPLog.getInstance().writeLog("Failed to call through wi-fi. Call should rout vai operator");
				callListener.callStartOnSuccessResponse("");
			}
			else
			{
				showAlertMessage(context, context.getString(R.string.error_while_processing_call));
			}
		}
		else if (responseData.indexOf("200|") != -1)
		{
			// Matches "200|" anywhere, e.g. "x200|y" gives "VGSM". It is tested before "500|" and
			// "201|", so a reply holding both "200|" and "500|" gives "VGSM".
			callListener.callStartOnSuccessResponse("VGSM");
		}
		else if (responseData.indexOf("500|") != -1)
		{
			callListener.callStartOnSuccessResponse("");
		}
		else
		{
			// Runs for every reply without "200|" or "500|", including all failures, before any
			// alert is chosen.
			VOPApplicationUtils.getInstance().setVopService(true);
			if (responseData.indexOf("201|") != -1 && isInsideCall && ex == null)
			{
				isInsideCall = false;
				// The text after the first "|" is the message. For "201|Busy" the message is
				// "Busy"; a reply of "201|" alone has no second element and gets the general error.
				String[] parts = responseData.split("[|]");
				showAlertMessage(context, parts.length > 1 ? parts[1] : context.getString(R.string.error_while_processing_call));
			}
			else if (ex != null && ex instanceof ConnectException)
			{
				showAlertMessage(context, context.getString(R.string.zaldatia_dwon, context.getString(R.string.app_name)));
			}
			else if (ex != null && ex instanceof IllegalArgumentException)
			{
				showAlertMessage(context, context.getString(R.string.invalid_char));
			}
			else
			{
				// Reached for any other exception, or for no exception with an unmatched reply
				// such as "". It opens the no-internet screen as a new task and closes the
				// ask-on-dial screen if that screen is ready and not finishing.
				if (context != null)
				{
					VopAskOnDial vopAos = null;
					Intent intent = new Intent(context,NoInternetDialogActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(intent);
					vopAos = VopAskOnDial.getInstance();
					if (VopAskOnDial.isReady() && !vopAos.isFinishing())
					{
						vopAos.finish();
					}
				}
				else
				{
					APPLog.d(THIS_FILE, "context is null");
				}
			}
		}
	}

	/**
	 * Closes the ask-on-dial screen and re-enables the dialer when each is ready, then shows the
	 * message through UserAlertsManager.
	 */
	public void showAlertMessage(Context context, String message)
	{
		if (VopAskOnDial.isReady())
		{
			VopAskOnDial.getInstance().finishActivity();
		}
		if (VOPDialer.isReady())
		{
			VOPDialer.getDialer().setEnabled();
		}
		UserAlertsManager.getInstance().showToastWithMessage(message, false);
	}
}
