package com.zaldatia.ui;

import android.app.Notification;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.KeyEvent;

import com.velnevio.ui.R;
import com.zaldatia.manager.UserAlertsManager;
import com.zaldatia.manager.VOPNotificationManager;
import com.zaldatia.manager.VOPPreferenceManager;
import com.zaldatia.manager.VOPTrackerManger;
import com.zaldatia.service.ZaldatiaService;
import com.zaldatia.utils.APPLog;
import com.zaldatia.utils.VOPApplicationUtils;
import com.zaldatia.utils.VOPCurrentLocation;
import com.zaldatia.utils.VOPLog;
import com.zaldatia.utils.VOPParser;
import com.zaldatia.utils.models.Country;
import com.zaldatia.utils.models.XMLDocument;

import java.util.ArrayList;

/**
 * <p>
 * Title:VOPCallSettings </p>
 * <p>
 * Description:class implements the screen for Phone call preferences
 * </p>
 *
 */
public class VOPCallSettings extends PreferenceActivity implements
		SharedPreferences.OnSharedPreferenceChangeListener,
		Preference.OnPreferenceChangeListener {
	private static final String THIS_FILE = "VOPCallSettings";
	private CheckBoxPreference askOnDialPref;
	private String ask_on_dial = null;
	private String countriesList = null;
	/**
	 * reference for check box preference
	 */
	private CheckBoxPreference servicePref;
	private String vpSerivce;
	/**
	 * reference for check box preference
	 */
	private CheckBoxPreference roamingPref;
	private String whenRoamingAbroad = null;
	private static VOPCallSettings vOPCallSettings = null;
	private String regionlist = "";
	private ListPreference regionCodePreference = null;
	private String unknownRegion = "";
	private String selectedCountryName = null;
	private Country selectedCountry = null;
	private String selectedRegionName = null;
	private CharSequence[] regionNames = null;
	private XMLDocument parsedDocument = null;
	ListPreference countryCodePreference = null;
	VOPPreferenceManager vopPreferenceManager = null;

	private boolean releasedActivity;

	/**
	 * VOPCurrentLocation reference variable
	 */
	VOPCurrentLocation vopCurrentLocation = null;


	/**
	 * register broadcast receiver to receive to  destroy VOPCallSettings Activity
	 */
	private BroadcastReceiver mDestroyReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			/**
			 *  finish the VOPCallSettings Activity
			 */
			finish();
		}
	};

	/**
	 * Method for get the status for VOPCallSettings
	 * 
	 * @return true if vOPCallSettings not null else return false
	 */
	public static boolean isReady() {
		return vOPCallSettings != null;
	}

	/**
	 * Method for get instance for class VOPCallSettings
	 * 
	 * @return vOPCallSettings
	 */
	public static VOPCallSettings getInstance() {
		return vOPCallSettings;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		/**
		 * call required preferences xml layout
		 */
		addPreferencesFromResource(R.xml.call_preferences);
		/**
		 * register receiver for action destroy
		 */
		registerReceiver(mDestroyReceiver, new IntentFilter(
				"com.zaldatia.ui.intent.action.DESTROY"));
		// Stays true from creation until onResume clears it; the Back key sets it true again.
		releasedActivity = true;
		vOPCallSettings = this;
		/**
		 * get the id for reference variable
		 */
		countriesList = getString(R.string.countrylist);
		regionlist = getString(R.string.region_key_name);
		vpSerivce = getString(R.string.vopiumservice_key);
		ask_on_dial = getString(R.string.askondial_key);
		unknownRegion = getString(R.string.unknown_region);
		whenRoamingAbroad = getString(R.string.whenroamingabord_key);

		/**
		 * get the id for reference variable
		 */
		servicePref = (CheckBoxPreference) findPreference(vpSerivce);
		servicePref.setSummaryOn(getString(R.string.preferences_zaldatia_on,getString(R.string.app_name)));
		servicePref.setSummaryOff(getString(R.string.preferences_zaldatia_off,getString(R.string.app_name)));
		/**
		 * get the id for reference variable
		 */
		askOnDialPref = (CheckBoxPreference) findPreference(ask_on_dial);
		/**
		 * get the id for reference variable
		 */
		roamingPref = (CheckBoxPreference) findPreference(whenRoamingAbroad);
		askOnDialPref.setSummaryOn(getString(R.string.preferences_askondial_on,getString(R.string.app_name)));
		askOnDialPref.setSummaryOff(getString(R.string.preferences_askondial_off,getString(R.string.app_name)));
		roamingPref.setSummaryOn(getString(R.string.preferences_roaming_on,getString(R.string.app_name)));
		roamingPref.setSummaryOff(getString(R.string.preferences_roaming_off,getString(R.string.app_name)));
		servicePref.setTitle(getString(R.string.vop_on_of,getString(R.string.app_name)));
		VOPTrackerManger.getInstance().trackPageView("/Call Settings Screen");
		vopPreferenceManager = VOPPreferenceManager.getInstance();
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(this);
		// Registered on the default shared preferences; onDestroy removes the same listener.
		prefs.registerOnSharedPreferenceChangeListener(this);

	}

	@Override
	protected void onResume() {
		super.onResume();
		/**
		 * call method to set updated countryList
		 */
		updateCountrylist();
		/**
		 * call method to set updated region list
		 */
		updateRegionlist();
		releasedActivity = false;
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	private void SetSelectedCountry() {
		/**
		 * get the id for reference variable
		 */
		countryCodePreference = (ListPreference) findPreference(countriesList);

		vopCurrentLocation = VOPCurrentLocation.getInstance(this);
		String selectedCountry = "";

		if ((vopCurrentLocation.getSelectedCountry() != null)
				&& (vopCurrentLocation.getSelectedMCC() != null)
				&& (vopCurrentLocation.getSelectedMCC().length() > 0)) {
			selectedCountry =
					vopCurrentLocation.getSelectedCountry().getCountryCC();

			// Codes "302" with "1" mark Canada; "c" is appended so Canada does not collide with
			// other countries that share code "1". The same suffix is added to entry values in
			// updateCountrylist.
			if (vopCurrentLocation.getSelectedMCC().equals("302")
					&& selectedCountry.equals("1")) {
				/**
				 * if canada is the selected Country for the dialog
				 */
				selectedCountry += "c";
			}

		} else {
			selectedCountry = getString(R.string.unknown_country);
		}

		// The unknown_country string is used as a list value here; if it matches no entry value,
		// getEntry returns null and the summary is set to unknown below.
		if (selectedCountry.length() > 0) {
			/**
			 * set the selected country to country code preference
			 */
			countryCodePreference.setValue(selectedCountry);
		}

		if (countryCodePreference.getEntry() == null) {
			/**
			 * if country name not found ,set PREF_SUMMARY
			 * to unknown
			 */
			countryCodePreference.setSummary(getString(R.string.unknown_country));
		} else {
			/**
			 * set the selected country
			 * to country code preference
			 */
			countryCodePreference.setSummary(countryCodePreference.getEntry());
		}
	}

	/**
	 * Sets Countrylist preference
	 */
	private void updateCountrylist() {
		/**
		 * get the id for reference variable
		 */
		countryCodePreference = (ListPreference) findPreference(countriesList);
		/**
		 * VOPParser reference variable
		 */
		VOPParser vopParser = VOPParser.getInstance(this);
		/**
		 * array list to store countryNamesArray
		 */
		ArrayList<String> countryNamesArray = vopParser.getCountriesArray();
		/**
		 * array list to store countryCodesArray
		 */
		ArrayList<String> countryCodesArray = vopParser.getCountryCodesArray();
		/**
		 * char sequence values to set the entries to
		 * list preference
		 */
		CharSequence countryNames[] =
				new CharSequence[countryNamesArray.size()];

		/**
		 * char sequence values to set the entries values
		 * to list preference
		 */
		CharSequence countryCodevals[] =
				new CharSequence[countryCodesArray.size()];

		// Names and codes are paired by index, so both arrays from VOPParser must have the same
		// order and length. A shorter codes array makes get(i) throw.
		for (int i = 0; i < countryNamesArray.size(); i++) {
			countryNames[i] = countryNamesArray.get(i);
			/**
			 * if country name is Canada add the character 'c'
			 */
			countryCodevals[i] =
					countryNamesArray.get(i).toString()
							.equalsIgnoreCase("Canada") ? countryCodesArray
							.get(i) + "c" : countryCodesArray.get(i);
		}

		/**
		 * set entries to the preference list
		 */
		countryCodePreference.setEntries(countryNames);

		/**
		 * set entry values to the preference list
		 */
		countryCodePreference.setEntryValues(countryCodevals);

		countryCodePreference.setDialogIcon(R.drawable.info_icon);
		// Runs after the entries are set, because setValue and getEntry need the value list to
		// look up the entry.
		SetSelectedCountry();
	}

	/**
	 * Sets regionlist preference
	 * 
	 * Selects the proper values for the region list.
	 * 
	 * Try to get the values and display them to the user. If it fails, display
	 * is not necessary.
	 */
	private void updateRegionlist() {

		/**
		 * get the id for reference variable
		 */
		regionCodePreference = (ListPreference) findPreference(regionlist);
		regionCodePreference.setOnPreferenceChangeListener(this);
		parsedDocument = VOPParser.getInstance(this).getXMLDocument();

		if (parsedDocument != null) {
			// The lookup uses the country name shown in the list. updateCountrylist runs first in
			// onResume, so the entry is current.
			selectedCountry =
					parsedDocument
							.getSelectedCountry((String) countryCodePreference
									.getEntry());

			// Get the regions in the selected country
			if (selectedCountry != null) {
				regionNames = selectedCountry.getRegionNames();

				if ((regionNames != null) && (regionNames.length > 0)) {
					/**
					 * toggle the enable state of region code preference
					 */
					setRegionData(true);
					setSelectedRegion(vopPreferenceManager
							.getVOPSelectedRegionPreference(this));
					// Returns early so that the disabling call at the end runs only when no
					// regions are found. A null parsed document leaves the preference untouched.
					return;
				}

				/**
				 * set summary to region code
				 * preference
				 */
				regionCodePreference.setSummary(getString(R.string.regions_not_found));
				Log.i(THIS_FILE,
						getString(R.string.regions_not_found));
			} else {
				/**
				 * on selected country is null
				 */
				Log.e(THIS_FILE,
						"selectedCountry is null");
			}
			/**
			 * toggle the enable state of region code preference
			 */
			setRegionData(false);
		}
	}

	/**
	 * Display the list of regions
	 * 
	 * @param areAvailable
	 *            Whether the region names are available
	 */
	private void setRegionData(boolean areAvailable) {
		if (areAvailable) {
			/**
			 * set entries to the preference list
			 */
			regionCodePreference.setEntries(regionNames);
			/**
			 * set entry values to the preference list
			 */
			regionCodePreference.setEntryValues(regionNames);
			/**
			 * set the preference list as enabled
			 */
			regionCodePreference.setEnabled(true);
		} else {
			/**
			 * set empty entries to the preference list
			 */
			regionCodePreference.setEntries(new CharSequence[0]);
			/**
			 * set empty entry values to the preference list
			 */
			regionCodePreference.setEntryValues(new CharSequence[0]);
			/**
			 * set the preference list as disabled
			 */
			regionCodePreference.setEnabled(false);
		}
		/**
		 * set region code dialog icon
		 */
		regionCodePreference.setDialogIcon(R.drawable.info_icon);
	}

	/**
	 * Sets the region default value to the one in the settings
	 * 
	 * @param selectedRegion
	 *            The region in the list that is selected by the user
	 */
	private void setSelectedRegion(CharSequence selectedRegion) {

		int selected = -1;

		if ((selectedRegion != null) && (selectedRegion.length() > 0)) {
			/**
			 * get status of the selected region
			 */
			selected =
					regionCodePreference
							.findIndexOfValue((String) selectedRegion);

			// The index is checked before use because findIndexOfValue returns -1 for a stored
			// region that is not in the current list.
			if ((-1 < selected) && (selected < regionNames.length)) {
				/**
				 * sets the selected value of the region code preference
				 */
				regionCodePreference.setValueIndex(selected);
			}
			/**
			 * set selected region to the preference list
			 */
			regionCodePreference.setSummary(selectedRegion);
			// The given region is saved and shown even if it is not in the current list.
			vopPreferenceManager.setVOPSelectedRegionPreference(
					selectedRegion.toString(), this);
		} else {
			// Without a saved region the first region is chosen, saved, and the user is asked by
			// toast to choose one.
			if ((regionNames != null) && (regionNames.length > 0)) {
				/**
				 * get status of the selected region
				 */
				selected =
						regionCodePreference
								.findIndexOfValue((String) regionNames[0]);

				if ((-1 < selected) && (selected < regionNames.length)) {
					/**
					 * sets the selected value of the region code preference
					 */
					regionCodePreference.setValueIndex(selected);
				}

				regionCodePreference.setSummary(regionNames[0]);
				vopPreferenceManager.setVOPSelectedRegionPreference(
						regionNames[0].toString(), this);
				UserAlertsManager.getInstance().showToastWithMessage(
						getString(R.string.select_your_region_message), false);
			} else {
				/**
				 * select the unknown region for region code preference
				 */
				regionCodePreference.setDefaultValue(unknownRegion);
				regionCodePreference.setSummary(unknownRegion);
			}
		}
	}

	
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
			String key) {
		if (key.equalsIgnoreCase(countriesList)) {
			APPLog.i("onSharedPreferenceChanged", "countrylist");
		} else if (key.equalsIgnoreCase(vpSerivce)) {
			boolean serviceOn =
					getPreferenceScreen().getSharedPreferences().getBoolean(
							vpSerivce, false);
			// A service that is not running yet is only started: the start is asynchronous, so
			// there is no instance to use until the service has run its own start.
			if (!ZaldatiaService.isReady()) {
				/**
				 * check the status of zaldatiaService
				 */
				VOPApplicationUtils.getInstance().startService(this);
			} else if (!serviceOn) {
				/**
				 * shutting down SIP and deregistering from server
				 */
				ZaldatiaService.getInstance().getZaldatiaSIP().unregisterAccount();
			} else {
				if (!ZaldatiaService.getInstance().isRegistered()) {
					/**
					 * bringing up SIP and registering with server
					 */
					ZaldatiaService.getInstance().getZaldatiaSIP().sipStart();
				}
			}
			/**
			 * method call to show notification
			 */
			VOPNotificationManager.getInstance().showNotification(
					Notification.FLAG_ONGOING_EVENT,
					R.drawable.vopiumoffline,
					getString(R.string.sip_reg_failed), 0, "",
					ZaldatiaService.REGISTER_NOTIF_ID);
		} else if (key.equalsIgnoreCase(ask_on_dial)) {
			boolean askOnDial =
					getPreferenceScreen().getSharedPreferences().getBoolean(
							ask_on_dial, false);
			VOPLog.getInstance().writeLog(
					"status of ask on dail has changed --" + askOnDial);
		} else if (key.equalsIgnoreCase(whenRoamingAbroad)) {
		}
	}

	public boolean isReleasedActivity() {
		return releasedActivity;
	}

	
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (event.getKeyCode()) {
			case KeyEvent.KEYCODE_BACK:
				// Only records the state; the key is still passed on so the superclass handles
				// Back as usual.
				releasedActivity = true;
				break;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		// Unregistered before super.onDestroy, matching the registration in onCreate. The static
		// instance is cleared unless a newer screen has taken its place.
		unregisterReceiver(mDestroyReceiver);
		if (vOPCallSettings == this) {
			vOPCallSettings = null;
		}
		super.onDestroy();
		/**
		 * Unregisters a listener from changes in the preference
		 *  
		 */
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(this);
		prefs.unregisterOnSharedPreferenceChangeListener(this);
	}

	@Override
	public boolean onPreferenceChange(Preference preference,
			Object changedValue) {
		/**
		 * Set the summary of the clicked region code preference
		 */
		preference.setSummary((CharSequence) changedValue);
		/**
		 *  call the method for selected region
		 */
		setSelectedRegion((CharSequence) changedValue);
		/**
		 * check the status of RoamingAlert
		 */
		if (!VOPRoamingAlert.isShowing()) {
			/**
			 * send broadcast that a region was selected
			 */
			sendBroadcast(new Intent("com.zaldatia.intent.action.REGION_SELECTED"));
		}
		// Returning false stops the framework from saving the new value; setSelectedRegion has
		// already stored it through VOPPreferenceManager and updated the summary.
		return false;
	}
}
