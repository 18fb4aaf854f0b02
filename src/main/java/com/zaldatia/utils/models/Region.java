package com.zaldatia.utils.models;

import com.zaldatia.utils.APPLog;

import java.util.Vector;

/**
 * RE's could be further grouped in Regions...
 */
public class Region {
    /**
     * Region Name :)
     */
    private String regionName = "";
    
    /**
     * Region Alphabetical Notation
     */
    private String regionAN;
    
    /**
     * Minimum Length for this region, so if some carrier has the same destination as another, but not in its all region,
     * maybe for some reasons you wont want to go to this region with this carrier. use when needed.  
     */
    private int regionMinLength;
    
    /**
     * Region :) Collection of Regular Expressions similar to this region.
     */
    Vector<RE> regionREs = new Vector<RE>();

    private static final String THIS_FILE = "Region";


    /**
     * @return Region Name :)
     */
    public String getRegionName(){
        return this.regionName;
    }
    
    /**
     * @return Region Alphial Notation
     */
    public String getRegionAN(){
        return this.regionAN;
    }
    
    /**
     * @return Region Min Length
     */
    public int getRegionMinLength(){
        return this.regionMinLength;
    }
    
    /**
     * @return Region REs
     */
    public Vector<RE> getRegionREs(){
        return this.regionREs;
    }
    
    
    // ****************** SETTERS
    
    /**
     * region name setter
     * @param regionName
     */
    public void setRegionName(String regionName) {
        // A null name is stored as the empty string, so getRegionName never returns null.
        if(regionName != null){
            this.regionName = regionName;
        }else{
            this.regionName = "";
        }
        
    }
    
    /**
     * region alphial setter
     * @param regionAN
     */
    public void setRegionAN(String regionAN) {
        this.regionAN = regionAN;
    }
    
    /**
     * region min length setter
     * @param regionMinLength
     */
    public void setRegionMinLength(String regionMinLength) {
        try{
            // Unlike Country.setMinLength, the value is not trimmed, so " 7" falls back to 5. Null
            // or unparsable input also gives 5.
            int aRegionMinLength = Integer.parseInt(regionMinLength);
            this.regionMinLength = aRegionMinLength;
        }catch(Exception e){
            this.regionMinLength = 5;
        }
    }
    
    /**
     * adds new region re in existing region re list
     * @param aNewRE
     */
    public void addRegionRE(RE aNewRE){
        this.regionREs.add(aNewRE);
    }

    /**
     * checks init stat
     * @return
     */
    public boolean isInit() {
        APPLog.i(THIS_FILE, "isInit() --- checking init stat");

        boolean is_init = false;

        // A region needs a name, an alphabetical notation and at least one pattern.
        // regionMinLength is not checked here.
        if( this.regionName != null && this.regionName.length() > 0
                && this.regionAN != null && this.regionAN.length() > 0
                && this.regionREs.size() > 0 )
        {
            boolean reInit = true;
            for (RE re : this.regionREs) {
                if( !re.isInit() )
                {
                    reInit = false;
                    break;
                }
            }

            if( reInit )
            {
                is_init = true;
            }else{
                APPLog.i(THIS_FILE, "isInit() --- some re is invalid");
            }
        }else{
            APPLog.i(THIS_FILE, "isInit() --- its NOT init");
        }


        if(is_init)
        {
            APPLog.i(THIS_FILE, "isInit() --- its init");
        }

        return is_init;
    }

}
