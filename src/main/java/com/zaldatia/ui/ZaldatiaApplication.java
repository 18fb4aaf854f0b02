/*
 * Defines the broadcast action that closes open screens, starts the background service when it is
 * not running, and keeps the country list current. loadZaldatia sets the shared app context if it
 * is unset, starts the tracker, loads countries from the saved file or the bundled resource, then
 * asks for a live update over HTTP whose reply, if valid, is saved and loaded again.
 */
package com.zaldatia.ui;

import android.app.Application;
import android.telephony.TelephonyManager;

import com.velnevio.ui.R;
import com.zaldatia.http.VOPHttpCountryUpdateRequest;
import com.zaldatia.listeners.VOPCountryUpdateListener;
import com.zaldatia.manager.VOPTrackerManger;
import com.zaldatia.service.ZaldatiaService;
import com.zaldatia.utils.VOPApplicationUtils;
import com.zaldatia.utils.VOPCurrentLocation;
import com.zaldatia.utils.VOPSystemServices;
import com.zaldatia.utils.VopCountryInformation;

import java.io.FileNotFoundException;
import java.io.InputStream;

/**
 * 
 * @class ZaldatiaApplication.
 * @brief application class of ZALDATIA, which starts the service, the tracker
 * and loads and updates the country list.
 * 
 *
 */

public class ZaldatiaApplication extends Application 
{
	/**
	 * Activities register a receiver for this action that calls finish(), so one broadcast closes
	 * every registered screen.
	 */
	public static final String INTENT_ACTION_ZALDATIA_ACTIVITY_DESTROY = "com.zaldatia.ui.intent.action.DESTROY";
	
	@Override
	public void onCreate()
	{
		super.onCreate();
	}
	
	public void updateCountry()
	{
		new UpdateCountryList().updateCountry();
	}
	
	public void startZaldatiaService()
	{
		// Skips the start when an instance already exists, so a second service is not requested.
		if(!ZaldatiaService.isReady())
			VOPApplicationUtils.getInstance().startService(this);
	}
	
	public void loadZaldatia() 
	{
		if(VopCountryInformation.getInstance().getAppContext() == null)
		{
			VopCountryInformation.getInstance().setAppContext(this);
		}
		/* loading the GA Tracker */
		VOPTrackerManger.getInstance().startTracker(this,getString(R.string.tracker_ua_number));
		
		//load the countries from the saved list, or the built-in one if none is saved
		loadCountries();
		//update the country
		updateCountry();
	}
	
	public void loadCountries() 
	{
		InputStream iStream = null;
		
		try 
		{
			iStream = openFileInput("Countries.txt");
		} 
		catch (FileNotFoundException e) 
		{
			//load with hardcoded file
			e.printStackTrace();
		}
		
		// A missing saved file leaves iStream null after the swallowed exception, so the bundled
		// config is used instead.
		if (iStream == null) 
		{
			iStream = getResources().openRawResource(R.raw.config);
		}
		
		VOPApplicationUtils.getInstance().loadCountries(this,iStream);
	}
	
	public void checkAndLoadCurrentCountry() 
	{
		VOPCurrentLocation vopCurrentLocation = VOPCurrentLocation.getInstance(this);
		TelephonyManager telManager = VOPSystemServices.getTelephonyManager(this);
		String imsi = "";
		
		if (telManager != null && telManager.getSubscriberId() != null)
		{
			// An IMSI begins with the three-digit mobile country code; with no subscriber ID, imsi
			// stays empty.
			imsi = telManager.getSubscriberId().substring(0, 3);
		}
		
		// With no selected country selMcc is "0", which never equals an MCC or "", so a running
		// service always reloads; e.g. imsi "234" against "0" reloads.
		String selMcc = (vopCurrentLocation.getSelectedCountry() == null) ? "0": vopCurrentLocation.getSelectedMCC();
		if (ZaldatiaService.isReady() && !imsi.equals(selMcc)) 
		{
			VopCountryInformation.getInstance().getSelectedCountry();
			loadCountries();
		}  
	}
	

	
	class UpdateCountryList implements VOPCountryUpdateListener
	{
		public void updateCountry()
		{
			VOPHttpCountryUpdateRequest cUpdate = new VOPHttpCountryUpdateRequest(ZaldatiaApplication.this);
			cUpdate.setVOPCountryUpdateListener(this);
			cUpdate.execute();
		}
		@Override
		public void countryUpdateListener(String liveUpdateResponse)
		{
			// Replies without the config tag leave the current list untouched.
			if(liveUpdateResponse == null || !liveUpdateResponse.contains("<VPConfig>"))
			{
				return;//error response or no data 
			}
			VopCountryInformation.getInstance().saveData(liveUpdateResponse);
			try
			{
				// Reads back the file just saved; if it cannot be opened, nothing is reloaded.
				InputStream iStream =  openFileInput("Countries.txt");
				VOPApplicationUtils.getInstance().loadCountries(ZaldatiaApplication.this,iStream);
			}
			catch (FileNotFoundException e) 
			{
			}
		}
	}
	
}
