/*
 * Sends a GET request to the live-update URL on a worker thread, with the version the parser
 * holds, fileformat=3 and the language code. The trimmed reply goes to a VOPCountryUpdateListener
 * on the thread that called execute. showResponseInUI hands responseData over as it is, so the
 * listener receives "" after any failure and must be set before execute.
 */
package com.zaldatia.http;

import android.content.Context;
import android.os.Handler;

import com.velnevio.ui.R;
import com.zaldatia.listeners.VOPCountryUpdateListener;
import com.zaldatia.utils.VOPParser;
import com.zaldatia.utils.VOPUtility;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.ConnectException;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class VOPHttpCountryUpdateRequest {
	private String URL;
	public VOPCountryUpdateListener countryUpdateListener;
	private String responseData = null;
	private Exception ex;
	public Context context = null;
	/**
	 * Sent as the version query parameter.
	 */
	private String xmlVersion;

	/**
	 * Country Update HTTP request with needed Context and URL
	 * 
	 */
	public VOPHttpCountryUpdateRequest(Context _context) {
		this.context = _context;

		// An empty version from the parser is sent as "1.0"; any other is sent unchanged, e.g.
		// "2.3" gives version=2.3.
		if ("".equals(VOPParser.getInstance(_context).getXmlVersion())) {
			xmlVersion = "1.0";
		} else {
			xmlVersion = VOPParser.getInstance(_context).getXmlVersion();
		}

		URL = context.getString(R.string.vop_live_update_url, context.getString(R.string.domain_name)) + "?version="
				+ xmlVersion + "&fileformat=3" + "&multilang=true" + "&language="
				+ VOPUtility.getLanguageCode(context);
	}

	/**
	 * Receive response in UI
	 */
	public void execute() {
		// Bound to the calling thread, which needs a Looper; the reply is delivered there.
		final Handler uiThreadCallback = new Handler();
		final Runnable runInUIThread = new Runnable() {
			public void run() {
				showResponseInUI();
			}
		};

		Thread action = new Thread() {
			public void run() {
				sendRequest();
				// Posted after sendRequest returns, so responseData is final when the listener
				// reads it.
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
	public String getText(HttpResponse response) {
		String text = "";
		try {
			text = EntityUtils.toString(response.getEntity());
		} catch (Exception ex) {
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
	public String getText(InputStream in) {
		// Adds "\n" after each line. A read error returns "", and the stream is closed in both
		// cases.
		String text = "";
		BufferedReader reader = new BufferedReader(new InputStreamReader(in));
		StringBuilder sb = new StringBuilder();


		try {
			String line = null;
			while ((line = reader.readLine()) != null) {
				sb.append(line + "\n");
			}
			text = sb.toString();
		} catch (Exception ex) {
			responseData = "";
			this.ex = ex;

		} finally {
			try {
				in.close();
			} catch (Exception ex) {

			}
		}
		return text;
	}

	/**
	 * Send/Receive HTTP request/response
	 */
	public void sendRequest() {
		// Every catch path sets responseData to "", so a failed request reaches the listener as an
		// empty string.
		HttpClient client = new DefaultHttpClient();
		try {
			HttpGet request = new HttpGet(URL);
			HttpResponse response = client.execute(request);
			responseData = getText(response).trim();
		} catch (IllegalArgumentException e) {
			this.ex = e;
			responseData = "";
		} catch (ConnectException e) {
			ex = this.ex;
			responseData = "";
		} catch (Exception ex) {
			responseData = "";
			this.ex = ex;

		}
	}

	public VOPCountryUpdateListener getVOPCountryUpdateListener() {
		return countryUpdateListener;
	}

	public void setVOPCountryUpdateListener(VOPCountryUpdateListener countryUpdateListener) {
		this.countryUpdateListener = countryUpdateListener;
	}

	/**
	 * Send responses to User interface with help of handler
	 */
	private void showResponseInUI() {
		// The reply is passed without any check, so "" after a failure reaches the listener too.
		countryUpdateListener.countryUpdateListener(responseData);
	}
}
