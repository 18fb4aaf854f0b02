/*
 * Sends a GET request to a caller-given URL on a worker thread and passes the trimmed reply to a
 * VOPCountryListener through countryReceived, on the thread that called execute. The URL comes
 * from the two-argument constructor or from setURL, which must come before execute. Every failure
 * is logged through APPLog, stored in ex and turned into "" for the listener, which must be set
 * before execute.
 */
package com.zaldatia.http;

import android.content.Context;
import android.os.Handler;

import com.zaldatia.listeners.VOPCountryListener;
import com.zaldatia.utils.APPLog;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class VOPHttpLocationRequest
{
    private String URL;

    public VOPCountryListener countryListener;

    /**
     * Null until sendRequest runs; then the trimmed body, or "" on failure.
     */
    private String responseData = null;

    public static boolean status = true;

    private Exception ex;

    public Context context = null;

    /**
     * 
     * 
     * @param _URL
     * @param _context
     */
    public VOPHttpLocationRequest(String _URL, Context _context)
    {
        this.URL = _URL;
        this.context = _context;
    }

    /**
     * 
     * 
     * @param _context
     */
    public VOPHttpLocationRequest(Context _context)
    {
        // Leaves URL null, so setURL has to be called before execute for a request to be sent.
        this.context = _context;
    }

    public void setURL(String _URL)
    {
        URL = _URL;
    }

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

                // This is posted only after sendRequest returns; a null or malformed URL is caught
                // there, so the listener then gets "".
                uiThreadCallback.post(runInUIThread);
            }
        };

        action.start();
    }

    public String getText(HttpResponse response)
    {
        // On a read failure it logs the message, keeps the exception in ex and returns "".
        String text = "";
        try
        {
            text = EntityUtils.toString(response.getEntity());
        }
        catch (Exception ex)
        {
            APPLog.i("Exception @ getText(response)---------", "Exception>> " + ex.getMessage());
            this.ex = ex;
            responseData = "";
        }
        return text;
    }

    public String getText(InputStream in)
    {
        // Adds "\n" after each line. A read error is logged and returns "", and the stream is
        // closed either way.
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
            this.ex = ex;
            APPLog.i("Exception @ getText(in)---------", "Exception>> " + ex.getMessage());
            responseData = "";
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

    public void sendRequest()
    {
        // One catch handles every failure: it prints the stack trace, writes a log line, sets ex
        // and sets responseData to "".
        HttpClient client = new DefaultHttpClient();

        HttpResponse response;
        try
        {
            // Created inside the try, so the exception of a null or malformed URL is caught below.
            HttpGet request = new HttpGet(URL);
            response = client.execute(request);
            responseData = getText(response).trim();
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
            APPLog.i("Exception @ sendRequest---------", "Exception>> " + ex.getMessage());
            this.ex = ex;
            responseData = "";
        }
    }

    private void showResponseInUI()
    {
        APPLog.i("showResponseInUI------------", ">" + responseData);
        // Reads responseData as the worker left it: the trimmed body, or "" after a failure.
        countryListener.countryReceived(responseData);
    }

    public VOPCountryListener getCountryListener()
    {
        return countryListener;
    }

    public void setCountryListener(VOPCountryListener countryListener)
    {
        this.countryListener = countryListener;
    }
}
