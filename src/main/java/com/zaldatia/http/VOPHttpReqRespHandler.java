/*
 * Sends one HTTP GET to a prebuilt URL on a background thread and then reports the result on the
 * thread that created the handler. The constructor stores the settings and starts the request at
 * once through execute. sendRequest fills responseData or ex, and the posted showResponseInUI
 * dismisses any progress dialog. It then routes the trimmed body to VOPShowResponse or, for
 * balance checks, to the dialer. The callback is queued through a Handler, so setters and
 * showPrgDialog called on that thread right after construction still take effect before it runs.
 */
package com.zaldatia.http;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Handler;

import com.velnevio.ui.R;
import com.zaldatia.ui.VOPDialer;
import com.zaldatia.utils.APPLog;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.ConnectException;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class VOPHttpReqRespHandler extends Thread
{
	private String URL;
	private String responseData = null;
	public Activity activity = null;
	private int optionId;
	private String pBarTitle = null;
	private ProgressDialog pd = null;
	private boolean showOnDialer = false;
	private Exception ex;
	private boolean showAlert = true;
	private boolean contentTypeHeader;
	public static boolean status = true;
	public VOPHttpReqRespHandler(String _url,Activity _activity, String pBarTitle , int optionId)
	{
	     this.activity = _activity;
	     this.pBarTitle = pBarTitle;
	     this.optionId = optionId;
		 this.URL = _url;
		 
		 // Only optionId 0 sends a Content-Type header with the GET, and every other option sends
		 // none.
		 this.setContentTypeHeader(optionId == 0);
		 
		 // The request is already running by the time the caller gets the object back, so anything
		 // set afterwards must only be read by the queued callback.
		 this.execute();
	}
	
	/**
	 * Must run on a Looper thread, normally the UI thread. A non-null pd later decides whether
	 * failure alerts other than ConnectException and the raw non-200 balance reply are shown.
	 */
	public void showPrgDialog()
	{
		// --- progress dialog ---
	    pd= new ProgressDialog(activity);
	    pd.setIcon(R.drawable.info_icon);
	    pd.setTitle("  "+pBarTitle);
	    pd.setMessage(activity.getString(R.string.please_wait));
		pd.setCancelable(true);	
	    pd.show();
	    	
	}
	public void execute()
	{
		// The Handler binds to the Looper of the thread calling execute, so showResponseInUI runs
		// there and not on sendThread.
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
		     // Posted only after sendRequest returns, so responseData and ex are already set when
		     // the UI callback reads them.
		     uiThreadCallback.post(runInUIThread);
		  }
		};
		sendThread.start();
	}
	
	public void setShowOnDialer(boolean showOnDialer)
	{
		this.showOnDialer = showOnDialer;
	}
	
	
	
	public String getText(HttpResponse response) 
	{
		String text="";
		 
		try{ 
			// Reads the whole entity as a string. On failure the exception is kept in ex and an
			// empty string is returned.
			text = EntityUtils.toString(response.getEntity()); 
			 
		}
		catch(Exception ex){ this.ex = ex;  }
		
		return text;
	}
	
	
	public String getText(InputStream in) 
	{
		String text ="";
		BufferedReader reader = new BufferedReader(new InputStreamReader(in));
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
		catch (Exception ex){this.ex = ex;}
		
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
			 HttpGet  request = new HttpGet(URL);
			 
			 if(isContentTypeHeader())
			 {
				request.addHeader("Content-Type","text/html; charset=UTF-8"); 
			 }
			 
			 HttpResponse response = client.execute(request);
			 // Trimmed so the prefix and length checks in showResponseInUI ignore surrounding
			 // whitespace and line breaks.
			 responseData = getText(response).trim(); 
			 APPLog.i("",responseData);
		}
		catch (IllegalArgumentException e) 
		{
			// HttpGet throws IllegalArgumentException for a URL it cannot parse. In that case
			// responseData stays null, so only the error branch reacts.
			this.ex  = e;
		}
		catch(ConnectException ce){ this.ex = ce; responseData = "";}
		catch(Exception ex){ this.ex  = ex; }
}
	
	private void showResponseInUI() 
	{
		try
		{
			if(pd!= null)
				pd.dismiss();
		}catch(Exception e){}
		
		
		// Null means the request failed before a body was read. Empty means the body was blank or
		// the connection was refused. Neither case reaches VOPShowResponse here.
		if(responseData != null && responseData.length() > 0)
		{
			
			if(!showOnDialer)
			{
				new VOPShowResponse().ShowResponse(activity,optionId,responseData,isShowAlert());
			}
			else
			{
				try
				{
					// a successful balance response looks like "200|<balance>"
					if(responseData.startsWith("200|"))
					{
						// For "200|12.50" the split gives ["200","12.50"] and the dialer shows
						// 12.50. "200|" alone splits to one element, so index 1 throws
						// ArrayIndexOutOfBoundsException, which is caught below.
						String bal = responseData.split("[|]")[1];
						VOPDialer.getDialer().setBalance(bal);
					}
					else
					{
						// Any other reply resets the dialer to the balance label, and the raw
						// reply is shown only when a progress dialog was opened.
						VOPDialer.getDialer().setBalance(activity.getString(R.string.lbl_balance));
						if(pd != null)
							new VOPShowResponse().ShowResponse(activity, optionId, responseData, isShowAlert());
					}
				
				}
				catch(java.lang.StringIndexOutOfBoundsException e)
				{
					if(pd != null)
						new VOPShowResponse().ShowResponse(activity,optionId,responseData,isShowAlert());
					else
					VOPDialer.getDialer().setBalance(activity.getString(R.string.lbl_balance));
				}
				 
			       catch(ArrayIndexOutOfBoundsException aIOOBE)
		           {
		                         aIOOBE.printStackTrace();
		          } 
					
			}
		}
		
		
		  // Checked after the response handling, not instead of it. A refused connection is
		  // reported even without a progress dialog, while other failures also need pd to be set.
		  if(ex != null && ex instanceof ConnectException)
		  {
			  new VOPShowResponse().ShowResponse(activity,optionId,activity.getString(R.string.zaldatia_dwon, activity.getString(R.string.app_name)),isShowAlert());
		  }
		  else if(ex != null && ex instanceof IllegalArgumentException && pd != null)
		  {
			  new VOPShowResponse().ShowResponse(activity,optionId,activity.getString(R.string.invalid_char_usr_pwd),isShowAlert());
		  }
		  else if(ex != null  && pd != null)
		  {
			  new VOPShowResponse().ShowResponse(activity, optionId,activity.getString(R.string.network_problem, activity.getString(R.string.gprs_settings)),isShowAlert());   
		  }
	}
	
	public void setShowAlert(boolean showAlert)
	{
		this.showAlert = showAlert;
	}
	
	public boolean isShowAlert()
	{
		return this.showAlert;
	}

	public void setContentTypeHeader(boolean contentTypeHeader) {
		this.contentTypeHeader = contentTypeHeader;
	}

	public boolean isContentTypeHeader() {
		return contentTypeHeader;
	}
	
	
}
