package com.zaldatia.utils;

import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.zaldatia.manager.VOPPreferenceManager;
import com.zaldatia.ui.SelectRegionActivity;
import com.zaldatia.utils.models.Country;
import com.zaldatia.utils.models.RE;
import com.zaldatia.utils.models.Region;

import java.util.Vector;

/***
 * 
 * This class used to get the current location, and it must be updated to support the new location 
 * with new MCC.
 */
public class VOPCurrentLocation 
{
	////// Constants ///////////// Constants ///////////// Constants ///////////// Constants ///////////// 
	/**
	 * File specification
	 */
	private static final String THIS_FILE = "VOPCurrentLocation";
	
	/**
	 * Regular Expression's types 
	 */
	public static final String INTERNATIONAL_MOBILE_RE_TAG 	= "International Mobile";
	public static final String INTERNATIONAL_FIX_RE_TAG 	= "International Fix";
	public static final String LOCAL_MOBILE_RE_TAG 			= "Local Mobile";
	public static final String LOCAL_FIX_RE_TAG 			= "Local Fix";
	public static final String NATIONAL_MOBILE_RE_TAG 		= "National Mobile";
	public static final String NATIONAL_FIX_RE_TAG 			= "National Fix";
	
	////// Static variables ///////////// Static variables ///////////// Static variables /////////////
	/**
	 * Static reference to this class
	 */
	private static VOPCurrentLocation vopCurrentLocation = null;
	
	////// Member Variables ///////////// Member Variables ///////////// Member Variables /////////////
	/**
	 * International Mobile and Fix RE 
	 */
	private RE internationalMobileRE 	= null;
	private RE internationalFixRE 		= null;
	
	/**
	 * Local Mobile and Fix RE
	 */
	private RE localMobileRE 	= null;
	private RE localFixRE 		= null;
	
	/**
	 * National Mobile and Fix RE
	 */
	private RE nationalMobileRE = null;
	private RE nationalFixRE 	= null;
	
	/**
	 * Selected Country
	 */
	private Country selectedCountry = null;
	
	/**
	 * Selected Region
	 */
	private Region selectedRegion = null;
	
	/**
	 * Network operator MCC
	 */
	private String selectedMCC = "";
	
	/**
	 * Context
	 */
	Context context = null;
	
	/**
	 * Parser
	 */
	VOPParser vopParser = null;
	
	/**
	 * Preference manager for user selections and settings
	 */
	VOPPreferenceManager vopPreferenceManager = null;
	
	////// Security Contstructor ///////////// Security Contstructor ///////////// Security Contstructor /////////////
	/**
	 * Private constructor to grant singleton functionality
	 */
	private VOPCurrentLocation(Context pContext) {
		// The context passed to the first getInstance call is kept for the singleton's lifetime;
		// later getInstance calls ignore their argument.
		context = pContext;
		
		// Preferences are loaded before init because init reads the stored region name from them.
		vopPreferenceManager = VOPPreferenceManager.getInstance();
		vopPreferenceManager.loadPreferences(pContext);
		
		init(pContext);
	}
	
	/**
	 * Initialize parser, country and region using the stored context.
	 * @param pContext
	 */
	public void init(Context pContext) {
		
		// init ignores its parameter and uses the context stored by the constructor.
		vopParser = VOPParser.getInstance(context);
		
		//Set country & expressions
		setCountryWithMCC();
		
		//Set region & over-ride expressions
		setSelectedRegion(vopPreferenceManager.getVOPSelectedRegionPreference(context));
	}
	
	/**
	 * Get instance.
	 * @param pContext The application context.
	 */
	public static VOPCurrentLocation getInstance(Context pContext) {
		APPLog.i(THIS_FILE,"getInstance(...)");
		
		// Not synchronized, so concurrent first calls could each build an instance; only one stays
		// referenced.
		if (vopCurrentLocation == null) {
			vopCurrentLocation = new VOPCurrentLocation(pContext);
		}
		
		return vopCurrentLocation;
	}
	
	////// Member Functions ///////////// Member Functions ///////////// Member Functions //////////// 
	
	/**
	 * Reset regular expressions
	 * 
	 * @param pREs
	 */
	private void setRegionREs(	Vector<RE> pREs) 
	{		
		// Later entries of the same type overwrite earlier ones, so the last matching RE in the
		// vector wins; unknown types are ignored.
		for (int i = 0; i < pREs.size(); i++) {
			RE tempRE = pREs.get(i);
			
			if (LOCAL_MOBILE_RE_TAG.equals(tempRE.getType())) {
				localMobileRE = tempRE;
			} else if (LOCAL_FIX_RE_TAG.equals(tempRE.getType())) {
				localFixRE = tempRE;
			} else if (NATIONAL_MOBILE_RE_TAG.equals(tempRE.getType())) {
				nationalMobileRE = tempRE;
			} else if (NATIONAL_FIX_RE_TAG.equals(tempRE.getType())) {
				nationalFixRE = tempRE;
			}
		}
	}
	
	/**
	 * Set the country pattern
	 * 
	 * @param pCountry
	 */
	private void setCountryREVars(Country pCountry) 
	{		
		// A null country leaves all RE fields as they were, so isInit stays false until a
		// supported MCC is set.
		if (pCountry != null) {
			Vector<RE> res = pCountry.getCountryREs();
			
			if (res != null) {
				int size = res.size();
				
				for (int i = 0; i < size; i++) {
					RE tempInternationalRE = res.get(i); 
					
					if (INTERNATIONAL_MOBILE_RE_TAG.equals(tempInternationalRE.getType())) {
						internationalMobileRE = tempInternationalRE;
					}
					
					if (INTERNATIONAL_FIX_RE_TAG.equals(tempInternationalRE.getType())) {
						internationalFixRE = tempInternationalRE;
					}
				} 
				
				// The same country vector also supplies the local and national REs, which a
				// selected region may later override.
				setRegionREs(res);
			}

		} else {
			Log.i(THIS_FILE,"Country is not supported. Alert message will be shown upon calling.");
		}
	}

	/**
	 * Check if vopCurrentLocation is init.
	 * @return True if the current location is correctly init.  
	 */
	public boolean isInit() {
		APPLog.i(THIS_FILE,"isInit() --- checking init stat");
		
		if (vopCurrentLocation != null)
		{
			// All six REs and a non-empty MCC are required; a missing region is allowed, but a
			// region that exists must itself be initialised.
			if (	selectedCountry != null && selectedCountry.isInit() && 
					selectedMCC != null && selectedMCC.length() > 0 &&
					
					internationalMobileRE 	!= null && internationalMobileRE.isInit() &&
					internationalFixRE 		!= null && internationalFixRE.isInit() &&
			
					localMobileRE 			!= null && localMobileRE.isInit() &&
					localFixRE 				!= null && localFixRE.isInit() &&
					
					nationalMobileRE 		!= null && nationalMobileRE.isInit() &&
					nationalFixRE 			!= null && nationalFixRE.isInit()) 
			{			
				if (selectedRegion != null && !selectedRegion.isInit()) {
					APPLog.i(THIS_FILE,"isInit() --- selectedRegion is not init");
					return false;
				}
				
				APPLog.i(THIS_FILE,"isInit() --- its init");			
				return true;
			} 
			else
			{
				APPLog.i(THIS_FILE,"isInit() ---  selectedMCC : "+selectedMCC);
				APPLog.i(THIS_FILE,"isInit() ---  selectedCountry : "+selectedCountry);
				APPLog.i(THIS_FILE,"isInit() --- internationalMobileRE : "+internationalMobileRE);
				APPLog.i(THIS_FILE,"isInit() --- internationalFixRE : "+internationalFixRE);
				APPLog.i(THIS_FILE,"isInit() --- localMobileRE : "+localMobileRE);
				APPLog.i(THIS_FILE,"isInit() --- localFixRE : "+localFixRE);
				APPLog.i(THIS_FILE,"isInit() --- nationalMobileRE : "+nationalMobileRE);
				APPLog.i(THIS_FILE,"isInit() --- nationalFixRE : "+nationalFixRE);
			}		
		}

		
		APPLog.i(THIS_FILE,"isInit() --- vopCurrentLocation is NOT init");
		return false;
	}
	
	////// Getters & Setters ///////////// Getters & Setters ///////////// Getters & Setters /////////////
	/**
	 * Get Selected Country
	 * 
	 * @return
	 */
	public Country getSelectedCountry() {
		APPLog.i(THIS_FILE,"getSelectedCountry(...)");
		return selectedCountry;
	}
	
	/**
	 * Get the selected region
	 * 
	 * @return region
	 */
	public Region getSelectedRegion() {
		APPLog.i(THIS_FILE,"getSelectedRegion(...)");
		
		// A region is only reported while a country is set, even if a stale region object remains.
		return selectedCountry != null ? selectedRegion : null;
	}
	
	/**
	 * Set the region and override the regular expressions with the region's ones.
	 * 
	 * @param pRegionName
	 */
	public void setSelectedRegion(String pRegionName) {
		APPLog.i(THIS_FILE,"pRegionName: "+pRegionName);
		
		if (selectedCountry != null) {
			
			APPLog.i(THIS_FILE,"selectedCountry - Name: "+selectedCountry.getCountryName());
			
			// If the name matches no region, selectedRegion becomes null and the country's local
			// and national REs stay in effect.
			selectedRegion = selectedCountry.getSelectedRegion(pRegionName);
			
			if (selectedRegion!=null) {
				setRegionREs(selectedRegion.getRegionREs());
			} else {
				APPLog.e(THIS_FILE,"selectedRegion is null");
			}			

		} else {
			APPLog.e(THIS_FILE,"selectedCountry is null");
		}
		
		
	}
	
	/**
	 * Set the country using the MCC.
	 * 
	 * @param pSelectedMCC
	 */
	private void setCountryWithMCC(String pSelectedMCC) {
		// The MCC is stored even when no country matches it, so isInit then fails on the country
		// check, not the MCC check.
		selectedMCC 	= pSelectedMCC;		
		selectedCountry 	= vopParser.getCountry(pSelectedMCC);
		
		setCountryREVars(selectedCountry);		
	}
	
	/**
	 * Set the country with the network operator MCC
	 */
	public void setCountryWithMCC() {
		APPLog.i(THIS_FILE,"setCountryWithMCC()");
		
		TelephonyManager telManager = VOPSystemServices.getTelephonyManager(context);
		
		// getNetworkOperator is called twice; the logged value and the parsed value come from
		// separate reads.
		VOPLog.getInstance().writeLog("Network MCC(on country selection)--"+telManager.getNetworkOperator());
		
		String networkOperator  	= telManager.getNetworkOperator();
		// The network operator string starts with the three-digit MCC, e.g. "310260" gives "310";
		// shorter or null values leave the country unchanged.
		if (networkOperator != null && networkOperator.length() >= 3) 
		{
			
			String mcc = networkOperator.substring(0,3);
			setCountryWithMCC(mcc);
		} else {
			APPLog.e(THIS_FILE,"networkOperator is invalid");
			// Clearing the MCC makes isInit false even though a previously found country and its
			// REs are kept.
			selectedMCC = "";
		}		
	}
	
	/**
	 * Get the selected country mcc.
	 * 
	 * @return
	 */
	public String getSelectedMCC() {
		APPLog.i(THIS_FILE,"setCountryWithMCC()");
		
		return selectedCountry != null ? selectedMCC : "";
	}
	
	/**
	 * Get the selected AN
	 * @return selected AN
	 */
	public String getSelectedAN() {
		APPLog.i(THIS_FILE,"getSelectedAN()");
		// Defaults to "0" when no country is set; a region's non-empty AN takes precedence over
		// the country's.
		String aN="0";
		
		if (selectedCountry != null) {
			if (selectedRegion != null) {
				String tempAN = selectedRegion.getRegionAN(); 
				
				if (tempAN != null && tempAN.length() > 0) {
					aN = tempAN;
				} else {
					aN = selectedCountry.getCountryAN();
				}
			} else {
				aN = selectedCountry.getCountryAN();
			}
			
		}
		
		return aN; 
	}
	////// Accessors ///////////// Accessors ///////////// Accessors /////////////
	/** 
	 * Get International Mobile Regular Expression
	 * @return
	 */
	public RE getInternationalMobileRE() {
		APPLog.i(THIS_FILE,"getInternationalMobileRE()");
		return internationalMobileRE;
	}
	
	/** 
	 * Get International Fix Regular Expression
	 * @return
	 */
	public RE getInternationalFixRE() {
		APPLog.i(THIS_FILE,"getInternationalFixRE()");
		return internationalFixRE;
	}
	
	/** 
	 * Get Local Mobile Regular Expression
	 * @return
	 */
	public RE getLocalMobileRE() {
		APPLog.i(THIS_FILE,"getLocalMobileRE()");
		return localMobileRE;
	}
	
	/** 
	 * Get Local Fix Regular Expression
	 * @return
	 */
	public RE getLocalFixRE() {
		APPLog.i(THIS_FILE,"getLocalFixRE()");
		return localFixRE;
	}
	
	/** 
	 * Get National Mobile Regular Expression
	 * @return
	 */
	public RE getNationalMobileRE() {
		APPLog.i(THIS_FILE,"getNationalMobileRE()");
		return nationalMobileRE;
	}
	
	/** 
	 * Get National Fix Regular Expression
	 * @return
	 */
	public RE getNationalFixRE() {
		APPLog.i(THIS_FILE,"getNationalFixRE()");
		return nationalFixRE;
	}
	
	/**
	 * Method to show or not the region selection dialog
	 * @param pContext
	 * @return
	 */
	public boolean shouldShowRegionSelectionDialog(	Context pContext) {
		APPLog.i(THIS_FILE,"shouldShowRegionSelectionDialog()");
		
		vopPreferenceManager.loadPreferences(pContext);
		
		// Only for user status 0
		if (vopPreferenceManager.getUserStatus() != 0) {
			return false;
		}
		
		String regionName = null;
		regionName = vopPreferenceManager.getVOPSelectedRegionPreference(pContext);
		
		if (selectedCountry != null) {
			String[] regionNamesList = selectedCountry.getRegionNames();			
			
			// Shown only when the country has regions and no region name is stored yet; regionName
			// must be non-null here or length() throws.
			if (regionNamesList.length > 0 && regionName.length() <= 0) {			
				
				setSelectedRegion(regionName);
				vopPreferenceManager.setVOPSelectedRegionPreference(regionName, pContext);
				return true;
			}
		} else {
			APPLog.e("Null","selectedCountry is null");
		}
		  
		return false;
	}
	
	/**
	 * Show the dialog only if needed, would return a
	 * truth variable if the dialog was shown or not.
	 * 
	 * @param pContext
	 * @return
	 */
	public boolean showRegionSelectionDialog(Context pContext) {
		APPLog.i(THIS_FILE,"showRegionSelectionDialog()");
		
		boolean isShowing = false;
		if (shouldShowRegionSelectionDialog(pContext) == true) {
			Intent intent = new Intent(pContext, SelectRegionActivity.class);
			
			// Relies on shouldShowRegionSelectionDialog having confirmed at least one region name,
			// so index 0 exists.
			intent.putExtra("regionName", selectedCountry.getRegionNames()[0]);
			
            // Required when starting an activity from a non-activity context.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);  
			pContext.startActivity(intent);
			isShowing = true;
		}
		
		return isShowing;
	}
	
	/**
	 * onDestroy
	 */
	public static void onDestroy() {
		
		//Set to null so it be re-intialized
		vopCurrentLocation = null;
	}

}
