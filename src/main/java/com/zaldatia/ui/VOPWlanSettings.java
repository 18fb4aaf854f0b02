package com.zaldatia.ui;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.view.KeyEvent;

import com.velnevio.ui.R;
import com.zaldatia.manager.VOPTrackerManger;
import com.zaldatia.service.ZaldatiaService;
import com.zaldatia.utils.APPLog;
import com.zaldatia.utils.VOPApplicationUtils;

/**
 * @class VOPWlanSettings 
 * @brief this class handles the Wlan Settings of the application.
 * and it shows the preferences view of 3g on/off and Wifi on/off preferences.
 * 
 *
 */
public class VOPWlanSettings extends PreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener
{
	/* objects */
	private static VOPWlanSettings vOPWlanSettings;
	
	private boolean releasedActivity;
	
	/*Key Strings for Pref values*/
	private String _wifi; 
	private String _3g;
	private boolean _3gbool;
	private boolean wlan;
	private boolean _3gCheck;
	private boolean _wifiCheck;

	private CheckBoxPreference chk3g;
	private CheckBoxPreference chkWifi;
	
	private BroadcastReceiver mDestroyReceiver = new BroadcastReceiver() 
	{
		 @Override
		 public void onReceive(Context context, Intent intent) 
		 {
			 finish();
		 }
	};
	
	/**
	 * Returns this class current status, if object is created then it returns true else false.
	 * @return
	 */
	public static boolean isReady()
	{
		// Becomes true on the first onCreate and never goes back to null, so a true result does
		// not mean the activity is still alive.
		return vOPWlanSettings != null;
	}
	
	/**
	 * Returns VOPWlanSettings Object.
	 * @return
	 */
	public static VOPWlanSettings getInstance()
	{
		return vOPWlanSettings;
	}

	/**
	 * 
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
    @Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.wlan_preferences);

		IntentFilter destroyActivityIntentFilter = new IntentFilter(ZaldatiaApplication.INTENT_ACTION_ZALDATIA_ACTIVITY_DESTROY);		
		registerReceiver(mDestroyReceiver, destroyActivityIntentFilter);
		
		// Publishes this instance through the static field; a later onCreate replaces it.
		vOPWlanSettings = this;
		// Stays true until onResume clears it, so the activity counts as released while it is
		// being created.
		releasedActivity = true;
		_3gCheck = false;
		_wifiCheck = false;
		
		/*to get the preferences values and to Compare it on the Shared Preferences Change*/
		chkWifi= (CheckBoxPreference) findPreference(getString(R.string.use_wifi));
		chk3g= (CheckBoxPreference) findPreference(getString(R.string.use_3g));
		_wifi = getString(R.string.use_wifi);
		_3g = getString(R.string.use_3g);
		
		VOPTrackerManger.getInstance().trackPageView("/VoIP Settings Screen");
		
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
		pref.registerOnSharedPreferenceChangeListener(this);
	}

    /**
     * 
     * @see android.preference.PreferenceActivity#onResume()
     */
	@Override
	protected void onResume() {
		super.onResume();
		releasedActivity = false;
	}
	
	/**
	 * 
	 * @see android.app.Activity#onPause()
	 */
	@Override
	protected void onPause() {
		super.onPause();
	}

	/**
	 * this method is used to carry out the actions based on the either current user state (ie VOIP) and
	 * current network connection (WiFi and 3GPrefecence changes)   
	 */
	/* (non-Javadoc)
	 * @see android.content.SharedPreferences.OnSharedPreferenceChangeListener#onSharedPreferenceChanged(android.content.SharedPreferences, java.lang.String)
	 */
	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key)
	{
		// Both flags are read again from storage on every change, so the combined state holds even
		// when only one key changed.
		wlan = getPreferenceScreen().getSharedPreferences().getBoolean(_wifi , false);
		_3gbool = getPreferenceScreen().getSharedPreferences().getBoolean(_3g , false);
		// Turning off both Wi-Fi and 3G unregisters the SIP account whatever key changed, and the
		// per-key branches below do not run.
		if(!_3gbool && !wlan && ZaldatiaService.isReady())
		{
			ZaldatiaService.getInstance().getZaldatiaSIP().unregisterAccount();
		}
		
		else if(key.equalsIgnoreCase(_wifi)) //wifi  Preference Changed
		{
			// The two flags act as a guard that lets only one pending connection change run;
			// onConnectionChange clears both when it finishes.
			if(!wlan && VOPApplicationUtils.getInstance().isWifiConnected(this) && !_wifiCheck && !_3gCheck)
			{
				_3gCheck = true;
				onConnectionChange();
			}
			else if(wlan && _3gbool && !_wifiCheck && !_3gCheck)
			{
				_wifiCheck = true;
				onConnectionChange();
			}
			else if(wlan && !_wifiCheck && !_3gCheck)
			{
				_3gCheck = false;
				_wifiCheck = true;
				onConnectionChange();
			}
		}
		
		else if(key.equalsIgnoreCase(_3g)) // 3G Preference Changed
		{
			// 3G only acts when Wi-Fi is off; while Wi-Fi is on, turning 3G on changes nothing
			// here.
			if(_3gbool && !wlan)
			{
				_3gCheck = true;
				onConnectionChange();
			}
		}
	}
	
	/**
	 *  this method sends the zaldatia service request as per the connection condition flags set.
	 */
	public void onConnectionChange()
	{
		try
		{
			// The 3G path takes priority: it unregisters, turns Wi-Fi off and then starts SIP
			// again on mobile data.
			if(_3gCheck)//condition for 3G ON
			{
				ZaldatiaService.getInstance().getZaldatiaSIP().unregisterAccount();
				VOPApplicationUtils.getInstance().setWifiState(this.getApplicationContext(), false);
				
				ZaldatiaService.getInstance().getZaldatiaSIP().sipStart();
			}
			else if (_wifiCheck)
			{
				// When Wi-Fi is not connected yet, this only turns it on and does not start SIP
				// here.
				if(!VOPApplicationUtils.getInstance().isWifiConnected(this))
				{
					VOPApplicationUtils.getInstance().setWifiState(this.getApplicationContext(), true);
				}
				else
				{
					ZaldatiaService.getInstance().getZaldatiaSIP().sipStart();
				}
			}
		}
		catch (Exception e) 
		{
			// Any failure, including a service instance that is not ready, is logged and swallowed
			// so the flags are still reset below.
			APPLog.e("NULL", e.toString());
		}
		// Both flags are always cleared, so each change is handled once.
		_wifiCheck = false;
		_3gCheck = false;
	}
	
	/**
	 * this method shows the confirmation dialog box and saves as per user confirmation.  
	 */
	public void showAlert()
	{
		new AlertDialog.Builder(this)
				.setTitle(getString(R.string.lbl_alert))
				.setIcon(R.drawable.info_icon)
				.setMessage(getString(R.string.vop_wifi_3g_off_intimate))
				.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int which) 
					{
						// Sets the Wi-Fi box to match the pending path, which fires
						// onSharedPreferenceChanged again before onConnectionChange runs.
						if(_3gCheck)
						{
							chkWifi.setChecked(false);
						}
						else if(_wifiCheck)
						{
							chkWifi.setChecked(true);
						}
						
						if(!_3gbool && !wlan)
						{
							ZaldatiaService.getInstance().getZaldatiaSIP().unregisterAccount();
						}
						onConnectionChange();
					}
				}).setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() 
				{
					public void onClick(DialogInterface dialog, int which) 
					{		
						dialog.cancel();
						// Declining drops the pending change without touching the stored
						// preferences.
						_3gCheck = false;
						_wifiCheck = false;
					}
				}).show();
	}
	
	/**
	 * Returns the current activity status, If activity is released, then it returns true. 
	 * else false
	 * @return
	 */
	public boolean isReleasedActivity()
	{
		return releasedActivity;
	}
	
	/**
	 * 
	 * @see android.app.Activity#onKeyDown(int, android.view.KeyEvent)
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) 
	{
		switch (event.getKeyCode()) 
		{
			case KeyEvent.KEYCODE_BACK:
				// Back marks the activity released before the default handling finishes it.
				releasedActivity = true;
			break;
	
			default:
			break;
		}
		
		return super.onKeyDown(keyCode, event);
	}
	
	
    @Override
    protected void onDestroy() 
    {
    	super.onDestroy();
    	// A paused screen keeps receiving the destroy broadcast until here.
    	unregisterReceiver(mDestroyReceiver);
    	SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
		// This pairs with the registration in onCreate, so callbacks stop once the activity is
		// destroyed.
		pref.unregisterOnSharedPreferenceChangeListener(this);
    }
}
