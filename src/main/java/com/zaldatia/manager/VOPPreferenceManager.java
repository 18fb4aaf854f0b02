/*
 * Reads and writes user settings in the default SharedPreferences store, with every key taken from
 * a string resource. Two access styles coexist. No-argument methods go through preferences and
 * mContext, which loadPreferences sets together on the single instance. Methods given a Context
 * open the store themselves on each call and also copy the value into a matching boolean field.
 * Callers obtain the instance with getInstance and must then call loadPreferences before relying
 * on the no-argument methods.
 */
package com.zaldatia.manager;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.preference.PreferenceManager;
import android.util.Log;

import com.velnevio.ui.R;
import com.zaldatia.models.UserInfo;
import com.zaldatia.utils.VOPCurrentLocation;

/**
 * Lazy singleton over the default SharedPreferences. Methods that use preferences return defaults
 * (false, "", -1) or do nothing until loadPreferences has run. Methods taking a Context read the
 * store directly and work even without loading.
 */
public class VOPPreferenceManager {
	
	private static VOPPreferenceManager userPreferenceManager;
	private SharedPreferences preferences;
	private Context mContext;
    private static final String THIS_FILE = "VOPPreferenceManager";
    /**
     * Each flag holds the last value read or written by its Context-style accessor. Starting
     * values equal the defaults those getters pass to getBoolean. The getters re-read the store on
     * every call rather than returning the field.
     */
    private boolean vopBackgroundService = true;
    private boolean vopAskonDialStatus = true;
    private boolean vopAskonSMSSettings = false;
    private boolean donotAskSettings = false;
    private boolean vopUdidSettings = false;
    private boolean whenRoamingAbroad = true;
    private boolean askOnRoaming = false;
	
	private VOPPreferenceManager(){
	}
	
	public void loadPreferences( Context context ) {
		mContext = context;
		preferences = PreferenceManager.getDefaultSharedPreferences(context);
	}
	
	/**
	 * This is true as soon as getInstance has created the instance, even if loadPreferences has
	 * not run yet. clean makes it false again.
	 */
	public static boolean isReady() {
		return userPreferenceManager != null;
	}
	
	public static VOPPreferenceManager getInstance() {
		if (userPreferenceManager == null) {
			userPreferenceManager = new VOPPreferenceManager();
		}
		return userPreferenceManager;
	}
	
	public UserInfo getUserInfoFromPreferences() {
		String username = "";
		if( preferences != null)
		{
			// preferences only becomes non-null in loadPreferences, which sets mContext in the
			// same call, so mContext is available whenever this branch runs.
			username = preferences.getString(mContext.getString(R.string.username_key), "");
		}
		
		String password = "";
		if( preferences != null )
		{
			password = preferences.getString(mContext.getString(R.string.password_key), "");
		}
		
		// Both values are "" when the store is not loaded, so callers get a UserInfo with empty
		// strings rather than null.
		return new UserInfo(username, password);
	}
	
	public void saveUserInfo(String username, String password) {
		if( preferences != null)
		{
			// Username and password go in two separate edits, each written synchronously by
			// commit.
			preferences.edit().putString(mContext.getString(R.string.username_key), username).commit();
			preferences.edit().putString(mContext.getString(R.string.password_key), password).commit();
		}
	}
	
	public void setUserStatus(int validUser){
		if( preferences != null)
		{
			preferences.edit().putInt(mContext.getString(R.string.valid_user_key), validUser).commit();
		}
	}
	
	/**
	 * -1 means either that no status was stored or that the store is not loaded.
	 */
	public int getUserStatus(){
		if( preferences != null)
			return preferences.getInt(mContext.getString(R.string.valid_user_key), -1);
		else
			return -1;
		
	}

	public String getUsernameFromPreferences() {
		return getUserInfoFromPreferences().getUsername();
	}
	
	/**
	 * mContext is kept but preferences is nulled. Any getters still called on this instance fall back
	 * to defaults.
	 */
	public void clean() {
		preferences = null;
		userPreferenceManager = null;
	}
	
    public boolean getWifi3gPreference() {
    	if( preferences == null )
    		return false;
        return preferences.getBoolean(mContext.getString(R.string.use_wifi_3g), false);
    }
    
    public boolean getWifiPreference() {
    	if( preferences == null )
    		return false;
        return preferences.getBoolean(mContext.getString(R.string.use_wifi), false);
    }
    
    public boolean get3gPreference() {
    	if( preferences == null )
    		return false;
        return preferences.getBoolean(mContext.getString(R.string.use_3g), false);
    }
    /**
     * The stored default is true, but the unloaded fallback is false, so this reports the service
     * as off until loadPreferences runs. isVopBackgroundService reads the same key with default
     * true and does not depend on loading.
     */
    public boolean getVOPServicePreference() {
    	if( preferences == null )
    		return false;
        return preferences.getBoolean(mContext.getString(R.string.vopiumservice_key), true);
    }
    
    public boolean isInApplication() {
    	if( preferences == null )
    		return false;
        return preferences.getBoolean(mContext.getString(R.string.inapplication_key), false);
    }
    
    public void setInApplication(boolean inApp) {
    	// This reads the current value first and commits only on a change, so repeated calls with
    	// the same flag write nothing.
    	if( preferences != null && isInApplication() != inApp)
    	{
    		preferences.edit().putBoolean(mContext.getString(R.string.inapplication_key), inApp).commit();
    	}
    }
	
	/**
	 * This works before loadPreferences because it opens the default store from the given context.
	 */
	public boolean isVopBackgroundService( Context context ) {	
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		vopBackgroundService = sp.getBoolean(context.getString(R.string.vopiumservice_key), true);
		return vopBackgroundService;
	}
	
	public boolean isWhenRoamingAbroad( Context context ) {	
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		whenRoamingAbroad = sp.getBoolean(context.getString(R.string.whenroamingabord_key), true);
		return whenRoamingAbroad;
	}
	
	public void setWhenRoamingAbroad( Context context, boolean status ) {
		// The cached field is updated before the write, whatever commit returns.
		whenRoamingAbroad = status;
		Editor edit = PreferenceManager.getDefaultSharedPreferences(context).edit();
		edit.putBoolean(context.getString(R.string.whenroamingabord_key), whenRoamingAbroad);	
		edit.commit();
	}
	
	public boolean isAskOnRoaming( Context context ) {	
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		askOnRoaming = sp.getBoolean(context.getString(R.string.askonroaming_key), false);
		return askOnRoaming;
	}
	
	public void setAskOnRoaming( Context context, boolean status ) {
		askOnRoaming = status;
		Editor edit = PreferenceManager.getDefaultSharedPreferences(context).edit();
		edit.putBoolean(context.getString(R.string.askonroaming_key), askOnRoaming);	
		edit.commit();
	}
	
	public boolean isAskonDial( Context context ) {	
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		// This overwrites whatever setAskOnDialStatus placed in vopAskonDialStatus, because that
		// setter changes only the field and never writes the store.
		vopAskonDialStatus = sp.getBoolean(context.getString(R.string.askondial_key), true);
		return vopAskonDialStatus;
	}
	
	public void setAskOnDialStatus( boolean status ) {
		vopAskonDialStatus = status;
	}
	
	public boolean isVopAskonSMSSettings( Context context ) {	
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		vopAskonSMSSettings = sp.getBoolean(context.getString(R.string.askonsmssettings_key), false);
		return vopAskonSMSSettings;
	}
	
	public void setVopAskonSMSSettings( Context context, boolean newSetting ) {
		vopAskonSMSSettings = newSetting;
		// Reads back first and commits only if the stored value differs.
		if(isVopAskonSMSSettings(context) != newSetting) {
			Editor edit = PreferenceManager.getDefaultSharedPreferences(context).edit();
			edit.putBoolean(context.getString(R.string.askonsmssettings_key), newSetting);	
			edit.commit();
		}
	}
	
	public boolean isDonotAskSettings( Context context ) {	
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		donotAskSettings = sp.getBoolean(context.getString(R.string.donotasksettings_key), false);
		return donotAskSettings;
	}
	
	/**
	 * Unlike setVopAskonSMSSettings, this commits on every call without comparing against the
	 * stored value.
	 */
	public void setDonotAskSettings( Context context, boolean newSetting ) {
		donotAskSettings = newSetting;
			Editor edit = PreferenceManager.getDefaultSharedPreferences(context).edit();
			edit.putBoolean(context.getString(R.string.donotasksettings_key), donotAskSettings);	
			edit.commit();
	}
	
	public boolean isUDIDSettings( Context context ) {	
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		vopUdidSettings = sp.getBoolean(context.getString(R.string.udid_key), false);
		return vopUdidSettings;
	}
	
	public void setUDIDSettings( Context context, boolean newSetting ) {
		vopUdidSettings = newSetting;
			Editor edit = PreferenceManager.getDefaultSharedPreferences(context).edit();
			edit.putBoolean(context.getString(R.string.udid_key), newSetting);	
			edit.commit();
	}
	
	/**
	 * This writes the key that getVOPServicePreference and isVopBackgroundService read, commits on
	 * every call and updates no cached field.
	 */
	public void setVOPServicePreference(Context context, boolean isVOPServicePreferenceON) {
    	Editor edit = PreferenceManager.getDefaultSharedPreferences(context).edit();
		edit.putBoolean(context.getString(R.string.vopiumservice_key), isVOPServicePreferenceON);
		edit.commit();
    }
	
    public String getVOPSelectedCountryPreference() {
    	if( preferences == null )
    		return "";
        // Returns "" both when the store is not loaded and when no country was saved.
        return preferences.getString(mContext.getString(R.string.countrylist), "");
    }
    
    public void setVOPSelectedRegionPreference(String selectedRegion, Context pContext) {
    	if(pContext != null) {
    		// The key name comes from pContext, but the value goes to the loaded preferences, so
    		// pContext alone cannot persist it.
    		String keyName = pContext.getString(R.string.region_key_name);
        	if (preferences != null) {
    			preferences.edit().putString(keyName, selectedRegion).commit();
    		} else {
    			Log.e(THIS_FILE, "preferences is null");
    		}
    		// The region reaches VOPCurrentLocation even when preferences is null and the value was not
    		// persisted.
    		VOPCurrentLocation.getInstance(pContext).setSelectedRegion(selectedRegion);
    	} else {
    		Log.e(THIS_FILE, "pContext is null");
    	}
    }
    
    /**
     * Returns "" when either the context or preferences is missing.
     */
    public String getVOPSelectedRegionPreference(Context pContext) {
    	String selectedRegion = "";
    	if(pContext != null) {
        	// The key comes from pContext while the value is read from the loaded store. A missing
        	// store therefore yields "" even with a valid context.
        	String keyName = pContext.getString(R.string.region_key_name);
        	if (preferences != null) {
    			selectedRegion = preferences.getString(keyName, "");
    		} else {
    			Log.e(THIS_FILE, "preferences is null");
    		}
    	} else {
    		Log.e(THIS_FILE, "pContext is null");
    	}
    	return selectedRegion;
    }

}
