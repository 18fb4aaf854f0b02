package com.zaldatia.utils.models;

import java.util.ArrayList;
import java.util.Vector;

/**
 * XML Document repesented in this class
 */
public class XMLDocument {

    /**
     * XML Version
     */
    private String xmlVersion = "";

    /**
     * Country Vector / Array - Collection of countries contained in this xml file
     */
    private Vector<Country> countryVector = null;

    /**
     * Getter of the XML Document xml version
     * @return XML Version
     */
    public String getXMLVersion(){
        return this.xmlVersion;
    }

    /**
     * Getter of the Country Vector / Array
     * @return Country vector
     */
    public Vector<Country> getCountryVector(){
        return this.countryVector;
    }

    /**
     * Xml version setter
     * @param xmlVer
     */
    public void setXMLVersion(String xmlVer){
        this.xmlVersion = xmlVer;
    }

    /**
     * Countries vector/array setter
     * @param countryVector
     */
    public void setCountryVector(Vector<Country> countryVector) {
        this.countryVector = countryVector;
    }

    /**
     * @return XML Document XML Version + All countries with all REs represented as String.
     */
    public String getDocumentAsString(){
        String temp = "";
        temp += "XML Version = "+this.xmlVersion+"\n\n";
        // countryVector starts out null, so every lookup in this class throws until
        // setCountryVector has been called.
        for(int i=0; i<this.countryVector.size(); i++){
            Country aCountry = this.countryVector.get(i);
            temp += aCountry.toString()+"\n";
        }
        return temp;
    }

    /**
     * Filters out country names in a single string array.
     * @return
     */
    public String[] getCountryNamesList() {
        String[] names = new String[this.countryVector.size()];
        for(int i=0; i<this.countryVector.size(); i++){
            Country aCountry = this.countryVector.get(i);
            names[i] = aCountry.getCountryName();
        }
        return names;
    }


    /**
     * Returns the Country object of the country selected, if there is no such country return null. ->CHECK FOR NULL!!!!
     * @param name
     * @return Country object of the country selected, if there is no such country return null. ->CHECK FOR NULL!!!!
     */
    public Country getSelectedCountry(String name){
        Country targetCountry = null;
        for(int i=0; i<this.countryVector.size(); i++){
            Country aCountry = this.countryVector.get(i);
            // The first case-insensitive name match wins. A country whose name was never set
            // throws here.
            if(aCountry.getCountryName().equalsIgnoreCase(name)){
                targetCountry = aCountry;
                break;
            }
        }
        return targetCountry;
    }

    /**
     * Returns the Country object of the country that has its mcc this mcc, if there is no such country return null. ->CHECK FOR NULL!!!!
     * @param aMcc
     * @return Country object of the country selected, if there is no such country return null. ->CHECK FOR NULL!!!!
     */
    public Country getSelectedCountryWithMCC(String aMcc){
        Country targetCountry = null;
        for(int i=0; i<this.countryVector.size(); i++){

            Country aCountry = this.countryVector.get(i);

            ArrayList<String> allMCCs = aCountry.getCountryMCCs();
            int allMCCsLength = allMCCs.size();

            // The break only leaves the inner loop, so the outer loop keeps going and the last
            // country holding the MCC is the one returned. A country with no MCC list throws.
            for(int j=0; j<allMCCsLength; j++)
            {
                String currentMCC = allMCCs.get(j);
                if(currentMCC.equalsIgnoreCase(aMcc))
                {
                    targetCountry = aCountry;
                    break;
                }
            }
        }
        return targetCountry;
    }


    /**
     * TRUE if the user selected country has defined some regions inside it
     * @param aCountry
     * @return
     */
    public boolean selectedCountryHasDefinedRegions(String aCountry) {
        // getSelectedCountry returns null for an unknown name, which makes the next line throw
        // NullPointerException.
        Country selectedCountry = this.getSelectedCountry(aCountry);

        Vector<Region> cRegions = selectedCountry.getCountryRegions();

        return cRegions != null && cRegions.size() != 0;
    }

}
