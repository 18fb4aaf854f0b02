/*
 * Sends an account-activation GET request built from a user name, a country code and the time
 * argument (sent as the imei parameter), and passes the trimmed reply to a
 * VOPActivateUserListener. The constructor builds the URL and opens a progress dialog at once.
 * execute then runs sendRequest on a new thread and posts showResponseInUI through a Handler bound
 * to the calling thread. The worker fills responseData and ex, and the UI side reads them only
 * after that post, so the listener must be set before execute.
 */
package com.zaldatia.http;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;

import com.velnevio.ui.R;
import com.zaldatia.listeners.VOPActivateUserListener;
import com.zaldatia.manager.UserAlertsManager;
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

public class VOPHttpActivateUserRequest
{
    /**
     * Complete request URL, fixed in the constructor.
     */
    private String URL;

    public VOPActivateUserListener activateUserListener;

    /**
     * Trimmed reply body; null until the worker runs, then "" after any failure.
     */
    private String responseData = null;

    /**
     * Exception from the last failure, or null; its type picks the toast in showResponseInUI.
     */
    private Exception ex;

    /**
     * Opened at construction and dismissed in showResponseInUI; it is never set back to null, so
     * the pd checks there pass.
     */
    private ProgressDialog pd = null;

    public Context context = null;

    /**
     * Activate user HTTP request with needed context and URL
     * 
     */
    public VOPHttpActivateUserRequest(Context _context,String username,String Countrycode,String time)
    {
    	context= _context;
    	// The user name is URL-encoded; the other values are joined as given. Characters the URI
    	// parser rejects make the HttpGet constructor throw IllegalArgumentException, which is later
    	// shown as the invalid-character toast.
    	URL = context.getString(R.string.vop_activate_user_url,context.getString(R.string.domain_name))+"?username="+ URLEncoder.encode(username)+"&ccode="+Countrycode+"&imei="+time+"&multilang=true"+"&language="+VOPUtility.getLanguageCode(context);
        showPrgDialog();
    }

    public void showPrgDialog()
    {
        pd = new ProgressDialog(context);
        pd.setIcon(R.drawable.info_icon);
        pd.setTitle(context.getString(R.string.sending_request));
        pd.setMessage(context.getString(R.string.please_wait));
        pd.show();
    }

    /**
     * Receive response in UI
     */
    public void execute()
    {
        // Bound to the calling thread's Looper, so execute must run on a Looper thread such as the
        // UI thread, and the reply is handled there.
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
                // Posted only after sendRequest returns, so showResponseInUI sees the final
                // responseData and ex.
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
        // Returns "" when reading the entity throws, and keeps the exception in ex.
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
        // Adds "\n" after each line, so "a\r\nb" becomes "a\nb\n". A read error returns "" with ex
        // set, and the stream is closed either way.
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
        // A new client for each call; every catch path leaves responseData "" and records the
        // exception in ex.
        HttpClient client = new DefaultHttpClient();
        try
        {
            HttpGet request = new HttpGet(URL);
            HttpResponse response = client.execute(request);
            responseData = getText(response).trim();
        }
        catch (IllegalArgumentException e)
        {
        	ex =e;
        	responseData = "";
        }
        catch (ConnectException e)
        {
            // Raised when the connection cannot be made; shown as the service-down toast.
            ex = e;        
            responseData = "";
        }
        catch (Exception ex)
        {
            responseData = "";
            this.ex = ex;
            
        }
    }

    public VOPActivateUserListener getVOPActivateUserListener()
    {
        return activateUserListener;
    }

    public void setVOPActivateUserListener(VOPActivateUserListener activateUserListener)
    {
        this.activateUserListener = activateUserListener;
    }

    /**
     * Send responses to User interface with help of handler
     */
    private void showResponseInUI()
    {
        if (pd != null)
        {
            pd.dismiss();
        }

        // The listener hears only non-empty replies; after a failure responseData is "", so only a
        // toast follows.
        if (responseData != null && responseData.length() > 0)
        {
            activateUserListener.activateResponse(responseData);
        }

        // At most one toast, chosen in this order: ConnectException, then
        // IllegalArgumentException, then any other exception as a network problem, e.g. a read
        // failure kept by getText.
        if (ex != null && ex instanceof ConnectException)
        {
        	UserAlertsManager.getInstance().showToastWithMessage(context.getString(R.string.zaldatia_dwon, context.getString(R.string.app_name)),true);
        }
        else if (ex != null && ex instanceof IllegalArgumentException && pd != null)
        {
        	UserAlertsManager.getInstance().showToastWithMessage(context.getString(R.string.invalid_char_usr_pwd),true);
        }
        else if (ex != null && pd != null)
        {
        	UserAlertsManager.getInstance().showToastWithMessage(context.getString(R.string.network_problem, context.getString(R.string.gprs_settings)),true);
        }
    }
}
