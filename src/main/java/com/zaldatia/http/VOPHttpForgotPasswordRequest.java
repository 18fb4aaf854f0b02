/*
 * Sends a password-recovery GET request for a phone number on a worker thread and reports the
 * outcome to a VOPForgotPasswordListener as a message and a success flag. sendRequest fills
 * responseData and ex. showResponseInUI reads them after the Handler post, on the thread that
 * called execute, and splits the reply on "|". A success reply also saves the phone number with
 * the last field through VOPPreferenceManager. Only the (Context, String) constructor sets context
 * and phoneNumber, and the reply handling reads both.
 */
package com.zaldatia.http;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;

import com.velnevio.ui.R;
import com.zaldatia.listeners.VOPForgotPasswordListener;
import com.zaldatia.manager.VOPPreferenceManager;
import com.zaldatia.utils.VOPUtility;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.ConnectException;
import java.net.URLEncoder;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class VOPHttpForgotPasswordRequest
{
    /**
     * Set by either constructor; the second one builds it from the string resources.
     */
    private String URL;

    /**
     * Saved together with the last reply field on success.
     */
    private String phoneNumber;

    public Activity activity;

    public VOPForgotPasswordListener forgotPasswordListener;

    private String responseData = null;

    private Exception ex;

    public static boolean status = true;

    public Context context = null;

    /**
     * 
     * 
     * @param _URL
     * @param _activity
     */
    public VOPHttpForgotPasswordRequest(String _URL, Activity _activity)
    {
        // Sets only URL and activity; context and phoneNumber stay null.
        this.URL = _URL;
        this.activity = _activity;
    }

    public VOPHttpForgotPasswordRequest(Context _context, String _phoneNumber)
    {
        // The phone number goes into the query URL-encoded, as given.
        this.URL = _context.getString(R.string.vop_forgot_password_url, _context.getString(R.string.domain_name)) + "?phoneno=" + URLEncoder.encode(_phoneNumber) + "&multilang=true" + "&language="
                +  VOPUtility.getLanguageCode(_context);
        this.phoneNumber = _phoneNumber;
        this.context = _context;
    }

    /**
     * Receive response in UI
     */
    public void execute()
    {
        // Bound to the calling thread, which needs a Looper; the listener is called there.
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
                // Posted once sendRequest has returned, so responseData and ex are final.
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
        // Adds "\n" after each line. A read error returns "" with ex set, and the stream is closed
        // either way.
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
            }
        }
        return text;
    }

    /**
     * Send/Receive HTTP request/response
     */
    public void sendRequest()
    {
        // Each catch path records the exception and leaves responseData "", which the 200 checks
        // below never match.
        HttpClient client = new DefaultHttpClient();
        try
        {
            HttpGet request = new HttpGet(URL);
            HttpResponse response = client.execute(request);
            responseData = getText(response).trim();
        }
        catch (IllegalArgumentException e)
        {
            this.ex = e;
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

    public VOPForgotPasswordListener getVOPForgotPasswordListener()
    {
        return forgotPasswordListener;
    }

    public void setVOPForgotPasswordListener(VOPForgotPasswordListener forgotPasswordListener)
    {
        this.forgotPasswordListener = forgotPasswordListener;
    }

    /**
     * Send responses to User interface with help of handler
     */
    private void showResponseInUI()
    {
        try
        {
            // "[|]" is a regex for a literal "|". For "200|Sent|abc" this gives ["200", "Sent",
            // "abc"], and "" gives [""], so text is never empty.
            final String[] text = responseData.split("[|]");

            // A reply starting with "200" and holding a "|" counts as success. A bare "200" has no
            // message or password, so it is told to the listener as a server error.
            if (responseData.startsWith("200") && text.length > 1)
            {
            	// Saves the last field, so "200|Sent|abc" stores "abc" and reports "Sent", while
            	// "200|xyz" both stores and reports "xyz".
            	VOPPreferenceManager.getInstance().saveUserInfo(phoneNumber, text[text.length-1]);
                forgotPasswordListener.forgotResponseReceived(text[1], true);
            }

            else if (responseData.equals("200") && ex == null)
            {
                forgotPasswordListener.forgotResponseReceived(context.getString(R.string.server_error), false);
            }

            else if (ex != null && ex instanceof ConnectException)
            {
                // Failures reach these branches, since their responseData "" passes neither 200
                // test. ConnectException, then IllegalArgumentException, then any other exception
                // each gets its own message.
                forgotPasswordListener.forgotResponseReceived(context.getString(R.string.zaldatia_dwon, context.getString(R.string.app_name)), false);
            }

            else if (ex != null && ex instanceof IllegalArgumentException)
            {
                forgotPasswordListener.forgotResponseReceived(context.getString(R.string.forgot_password_invalid_number), false);
            }

            else if (ex != null)
            {
                forgotPasswordListener.forgotResponseReceived(context.getString(R.string.http_request_problem, context.getString(R.string.gprs_settings)), false);
            }

            else
            {
                // No exception and no 200 prefix: the second field, or the whole reply when there
                // is no "|", goes out as a failure message, e.g. "300|Unknown number" gives
                // "Unknown number".
                forgotPasswordListener.forgotResponseReceived(text.length > 1 ? text[1] : responseData, false);
            }

        }
        catch (ArrayIndexOutOfBoundsException aIOOBE)
        {
        	aIOOBE.printStackTrace();
        }
    }
}
