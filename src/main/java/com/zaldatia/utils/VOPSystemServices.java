package com.zaldatia.utils;

import android.app.KeyguardManager;
import android.app.NotificationManager;
import android.content.Context;
import android.location.LocationManager;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.PowerManager;
import android.os.Vibrator;
import android.telephony.TelephonyManager;
import android.view.LayoutInflater;
import android.view.inputmethod.InputMethodManager;

/**
 *	This class used to handle system service.
 * 
 */
public class VOPSystemServices 
{
	/**
	 * Private constructor: this class only offers static lookups.
	 */
	private VOPSystemServices()
	{
		
	}
	/**
	 * Get WiFi manager.
	 * 
	 * @param context
	 * @return
	 */
	public static WifiManager getWifiManager(Context context)
	{
   		// Unlike getAudioManager, a null context here throws NullPointerException instead of
   		// returning null.
   		return (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
   	}
	
	/**
	 * Get audio manager.
	 * 
	 * @param context
	 * @return
	 */
	public static AudioManager getAudioManager(Context context)
	{
		// The only getter that tolerates a null context; it returns null instead of throwing.
		if (context != null) {
			return (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		} else {
			return null;
		}
		
   	}
	
	/**
	 * Get telephony manager.
	 * 
	 * @param context
	 * @return
	 */
	public static TelephonyManager getTelephonyManager(Context context)
	{
		// Callers must pass a non-null context; VOPCurrentLocation calls getNetworkOperator on the
		// result without a null check.
		return (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
   	}
	
	/**
	 * Get a Notification manager. 
	 * 
	 * @param context
	 * @return
	 */
	public static NotificationManager getNotificationManager(Context context)
	{
		return (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
   	}
	
	/**
	 * Get a ConnectivityManager.
	 * 
	 * @param context
	 * @return
	 */
	public static ConnectivityManager getConnectivityManager(Context context)
	{
		return (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
   	}
	
	/**
	 * Get a Power manager.
	 * 
	 * @param context
	 * @return
	 */
	public static PowerManager getPowerManager(Context context)
	{
		return (PowerManager)context.getSystemService(Context.POWER_SERVICE);
   	}
	
	/**
	 * Get a InputMethod manager.
	 * 
	 * @param context
	 * @return
	 */
	public static InputMethodManager getInputMethodManager(Context context)
	{
		return (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
   	}
	
	/**
	 * Get a LocationManager.
	 * 
	 * @param context
	 * @return
	 */
	public static LocationManager getLocationManager(Context context)
	{
		return (LocationManager)context.getSystemService(Context.LOCATION_SERVICE);
   	}
	
	/**
	 * Get a keyguard manager.
	 * 
	 * @param context
	 * @return 
	 */
	public static KeyguardManager getKeyguardManager(Context context)
	{
		return (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE); 
   	}
	
	/**
	 * Get a layout inflater.
	 * 
	 * @param context
	 * @return
	 */
	public static LayoutInflater getLayoutInflater(Context context)
	{
		return (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE); 
   	}
	
	/**
	 * Get a Vibrator
	 * 
	 * @param context
	 * @return
	 */
	public static Vibrator getVibrator(Context context)
	{
		return (Vibrator)context.getSystemService(Context.VIBRATOR_SERVICE);
   	}
}
