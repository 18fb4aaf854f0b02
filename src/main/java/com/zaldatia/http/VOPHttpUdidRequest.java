/*
 * Sends a GET to a given URL on a background thread and reduces the reply to a status code for a
 * VOPUdidListener. execute starts the thread, and sendRequest stores the trimmed body in
 * responseData, or an empty string on a failed execute. showResponseInUI is then posted back to
 * the calling thread's Looper. A body of exactly "200" reports 200, and anything else reports 400.
 */
package com.zaldatia.http;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;

import com.zaldatia.listeners.VOPUdidListener;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class VOPHttpUdidRequest 
{
	private String URL;
	public static boolean status = true;
	private String responseData = null;
	public Activity activity;
	public Context context = null;
	/**
	 * Must be set through setUdidListener before the posted callback runs, because
	 * showResponseInUI calls it without a null check.
	 */
	public VOPUdidListener udIdListener;
	private Exception ex;
	public VOPHttpUdidRequest(String URL,Activity activity)
	{
		this.URL = URL;
		this.activity = activity;
	}
	
	public VOPHttpUdidRequest(String URL,Context context)
	{
		this.URL = URL;
		this.context= context;
	}
	
	public void execute()
	{
		// Created on the thread that calls execute, which therefore needs a Looper, and the
		// listener is called on that same thread.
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
		 
		try{ text = EntityUtils.toString(response.getEntity());}
		catch(Exception ex)
		{
			this.ex = ex;
			// Set here as well, though sendRequest then overwrites it with the trimmed empty text
			// this method returns.
			responseData  = "";
		}
		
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
		catch (Exception ex){this.ex = ex;responseData  = "";}
		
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
		 
		HttpGet request = new HttpGet(URL);
		 
		try 
		{
			 // Any failure while executing or reading is recorded in ex and leaves responseData
			 // empty, so the callback never sees it null after this block.
			 HttpResponse response = client.execute(request);
			 responseData = getText(response).trim(); 
		}
		 
		catch(Exception ex){ this.ex  = ex; responseData  = "";}
	}
	
	private void showResponseInUI() 
	{	
		// For a reply of " 200\n", trimming gives "200" and the listener gets 200. An empty reply
		// from a failure, or "201", gives 400.
		if(responseData.equals("200"))
		{
			udIdListener.udidResponseReceived(200);
		}
		else if(!responseData.equals("200") || ex != null)
		{
			udIdListener.udidResponseReceived(400);
		}
	}
	
	public VOPUdidListener getUdidListener()
	{
		return this.udIdListener;
	}
	
	public void setUdidListener(VOPUdidListener udIdListener)
	{
		this.udIdListener = udIdListener;
	}
}
