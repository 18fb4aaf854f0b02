package com.zaldatia.utils.models;

import com.zaldatia.utils.APPLog;

import java.util.ArrayList;
import java.util.Vector;

/**
 * An CGRateC Country
 */
public class Country {
    
    private static final String THIS_FILE = "Country";

    /**
     * Country Name - Name of the country (must be ISO compliant)
     */
    private String countryName;

    /**
     * Country Alphabetical Notation - 2 chars alphabetical notation of the country name (must be ISO compliant)
     */
    private String countryAN;

    /**
     * Country Short Code - Country Short code that can be typed after special carabian dialing code
     */
    private String countrySC;

    /**
     * Country Code - Telephony country code used in this country
     */
    private String countryCC;

    /**
     * Country mobile country codes Mobile country codes used in this country (there can be more than one in a single country)
     */
    private ArrayList<String> countryMCCs;

    /**
     * Is Carabian... means that the user MUST definitly choose a locale from the defined once for this country
     */
    private boolean isCarabian;

    /**
     * Regular Expressions - Regular expression handles client input and decides which CGRates entry to use for calling this
     * destination
     */
    private Vector<RE> reVector;

    /**
     * Country Regions :) groups regular expressions into sub detinations.
     */
    private Vector<Region> countryRegions = new Vector<Region>();

    /**
     * Minimum Length - Minimum length allowed to be called
     */
    private int minLength;

    /**
     * @return Country Name
     */
    public String getCountryName(){
        return countryName;
    }

    /**
     * @return Country Alphabetical Notation
     */
    public String getCountryAN(){
        return countryAN;
    }

    /**
     * @return Short Code
     */
    public String getCountrySC(){
        return countrySC;
    }

    /**
     * @return Country Code
     */
    public String getCountryCC(){
        return countryCC;
    }

    /**
     * @return Mobile Country Code
     */
    public ArrayList<String> getCountryMCCs(){
        // The list is created by the first addCountryMCC call, so this returns null until an MCC
        // has been added. The caller gets the live list, not a copy.
        return countryMCCs;
    }

    /**
     * @return isCarabian
     */
    public boolean isCarabian(){
        return isCarabian;
    }

    /**
     * @return Country Regular Expressions
     */
    public Vector<RE> getCountryREs(){
        return reVector;
    }

    /**
     * @return Countries Region
     */
    public Vector<Region> getCountryRegions(){
        return countryRegions;
    }

    /**
     * Adds a country region to Countries existing regions :)
     * @param aRegion
     */
    public void addCountryRegion(Region aRegion) {
        this.countryRegions.add(aRegion);
    }

    /**
     * @return Minimum Length
     */
    public int getMinLength(){
        return minLength;
    }


    /**
     * Min Length administration
     * @param countryMinLength
     */
    public void setMinLength(String countryMinLength) {
        try{
            // Any parse failure, including a null argument (trim throws) or a blank string, falls
            // back to a minimum of 5 digits. For example, " 7 " gives 7 and "abc" gives 5.
            this.minLength = Integer.parseInt(countryMinLength.trim());
        }catch(Exception e){

            // if something goes wrong set default to min 5 digit length!

            this.minLength = 5;
        }
    }

    /**
     * isCarabian administration
     * @param isCarabian
     */
    public void setIsCarabian(boolean isCarabian) {
        this.isCarabian = isCarabian;
    }

    
    /**
     * Country Code administration
     * @param countryCC
     */
    public void setCountryCC(String countryCC) {
        this.countryCC = countryCC;
    }

    /**
     * Adds one MCC to the current ArrayList
     * @param aCountryMCC
     */
    public void addCountryMCC(String aCountryMCC) {
        // The MCC list is created on the first add, so hasMCC and getSelectedCountryWithMCC throw
        // on a country that never had one added.
        if(this.countryMCCs == null) this.countryMCCs = new ArrayList<String>();
        this.countryMCCs.add(aCountryMCC);
    }


    /**
     * Country Name administration
     * @param countryName
     */
    public void setCountryName(String countryName) {
        this.countryName = countryName;
    }

    /**
     * Country Alphabetical Notation administration
     * @param countryAN
     */
    public void setCountryAN(String countryAN) {
        this.countryAN = countryAN;
    }

    /**
     * Country Short Code administration
     * @param countrySC
     */
    public void setCountrySC(String countrySC) {
        this.countrySC = countrySC;
    }

   
    /**
     * Sets Regular Expressions format
     * @param reVector
     */
    public void setREVector(Vector<RE> reVector) {
        this.reVector = reVector;
    }
    
    /**
     *
     * @return countries region names
     */
    public String[] getRegionNames() {
        // The names come out in the order the regions were added. An empty region list yields an
        // empty array.
        String[] regions = new String[this.countryRegions.size()];
        for(int i=0; i<this.countryRegions.size(); i++){
            Region aRegion = this.countryRegions.get(i);
            regions[i] = aRegion.getRegionName();
        }
        return regions;
    }
    
    /**
     *
     * @return All available regular expressions for this country!
     */
    public String resString(){
        String temp = "";
        // Each pattern is prefixed with a newline, so a non-empty result starts with "\n". This
        // throws if setREVector was never called.
        for(int i=0; i<this.reVector.size(); i++){
            RE re = this.reVector.get(i);
            temp += "\n"+re.toString();
        }
        return temp;
    }
    
    /**
     * Returns Selected countries region! If no region is found with the given name null is returned!
     * @param regionName
     * @return The Region object, or null in case that there is no such region defined!
     */
    public Region getSelectedRegion(String regionName){
        Region targetRegion = null;
        for(int i=0; i<this.countryRegions.size(); i++){
            Region aRegion = this.countryRegions.get(i);
            // Matching ignores case and the first region in add order wins. A null regionName
            // never matches, because getRegionName is never null.
            if(aRegion.getRegionName().equalsIgnoreCase(regionName)){
                targetRegion = aRegion;
                break;
            }
        }
               
        return targetRegion;
    }
    
    /**
     * @param aRegionName
     * @return the region REs followed by the country REs, or null if there is no such region, so check if null is returned!
     */
    public Vector<RE> getSelectedRegionREs(String aRegionName){
        // Null is kept for an unknown region, so callers can tell a missing region from a region
        // that has no patterns.
        Region aRegion = getSelectedRegion(aRegionName);
        Vector<RE> resultRegionREs = new Vector<RE>();
        if(aRegion != null){
            Vector<RE> addREs = aRegion.getRegionREs();
            for(int i=0; i<addREs.size(); i++){
                resultRegionREs.add(addREs.get(i));
            }
        }else{
            return null;
        }
        
        // Country wide RE's come after the region ones
        for(int i=0; i<this.reVector.size(); i++){
            resultRegionREs.add(this.reVector.get(i));
        }
        
        return resultRegionREs;
    }


    /**
     * Makes String out of this Class
     * @return  Country Name, Country CountryAN, Country SC, Country Code, Minimum Length and RE's as String
     */
    public String toString(){
        String temp = "";
        temp += "Country Name = "+this.countryName+"\n";
        temp += "Country AN = "+this.countryAN+"\n";
        temp += "Country SC = "+this.countrySC+"\n";
        temp += "Country CC = "+this.countryCC+"\n";
        temp += "Is Carabian = "+this.isCarabian+"\n";
        temp += "Minimum length allowed = "+this.minLength+"\n";
        temp += resString();
        return temp;
    }


    /**
     * Returns if this Country has the specified MCC
     * @param countryMCC
     * @return
     */
    public boolean hasMCC(String countryMCC) {
       // This throws NullPointerException when no MCC has ever been added.
       return this.countryMCCs.contains(countryMCC);
    }


    /**
     * Checks init stat
     * @return
     */
    public boolean isInit() {
        APPLog.i(THIS_FILE, "isInit() --- checking init stat");
        boolean initStat = false;
        // Every text field must be non-null and non-empty before the nested checks run. The first
        // failing check stops evaluation and logs which part failed.
        if( this.countryName != null && this.countryName.length() > 0
                && this.countryAN != null && this.countryAN.length() > 0
                && this.countrySC != null && this.countrySC.length() > 0
                && this.countryCC != null && this.countryCC.length() > 0 )
        {
            if( this.countryMCCs != null && this.countryMCCs.size() > 0 )
            {
                boolean mccsValid = true;
                for (String currentMCC : this.countryMCCs) {
                    // An empty MCC entry makes the whole country invalid. A null entry throws
                    // instead of failing.
                    if( currentMCC.length() <= 0 )
                    {
                        mccsValid = false;
                        break;
                    }
                }
                if( mccsValid )
                {
                    if( this.reVector != null && this.reVector.size() > 0 )
                    {
                        boolean reVectorValid = true;
                        for (RE re : this.reVector) {
                            if( !re.isInit() )
                            {
                                reVectorValid = false;
                                break;
                            }
                        }
                        if( reVectorValid )
                        {
                            // Regions are optional. An empty region list still counts as
                            // initialised, but every region that is present must pass its own
                            // check.
                            if( this.countryRegions != null && this.countryRegions.size() > 0 )
                            {
                                boolean countryRegionsValid = true;
                                for (Region aRegion : this.countryRegions) {
                                    if( !aRegion.isInit() )
                                    {
                                        countryRegionsValid = false;
                                        break;
                                    }
                                }
                                if( countryRegionsValid )
                                {
                                    initStat = true;
                                }else{
                                    APPLog.i(THIS_FILE, "isInit() --- some countryRegions is invalid");
                                }
                            }else{
                                initStat = true;
                            }
                        }else{
                            APPLog.i(THIS_FILE, "isInit() --- some re is invalid");
                        }
                    }else{
                        APPLog.i(THIS_FILE, "isInit() --- reVector is invalid");
                    }
                }else{
                    APPLog.i(THIS_FILE, "isInit() --- some countryMCC is invalid");
                }
            }else{
                APPLog.i(THIS_FILE, "isInit() --- countryMCCs is invalid");
            }
        }else{
            APPLog.i(THIS_FILE, "isInit() --- its NOT init");
        }
        if( initStat )
        {
            APPLog.i(THIS_FILE, "isInit() --- its init");
        }
        return initStat;
    }
}
