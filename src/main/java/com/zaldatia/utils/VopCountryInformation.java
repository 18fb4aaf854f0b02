/*
 * Keeps the country list as XML in a private app file and decides when the raw config bundled with
 * the app replaces it. It then hands the chosen XML to VOPParser, and lets VOPCurrentLocation pick
 * a country by MCC. One shared instance comes from getInstance. setAppContext must be called
 * before the other methods, because it supplies the context, parser and location objects they use,
 * and it loads the list at once. clean drops those objects and the static instance.
 */
package com.zaldatia.utils;

import android.content.Context;

import com.velnevio.ui.R;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

/**
* Sets and gets current list of countries. It updates the existing country list if new version is available.
*
*/
public class VopCountryInformation
{	
private VOPParser vpparser;

private VOPCurrentLocation vopCurrentLocation= null;
private static VopCountryInformation vopCountryInformation;
private Context appContext;

public synchronized Context getAppContext() {
return appContext;
}

/**
 * Sets the parser and location helpers, then loads the country list straight away through
 * getSelectedCountry.
 */
public synchronized void setAppContext(Context context) {
this.appContext = context;
vopCurrentLocation = VOPCurrentLocation.getInstance(appContext);
vpparser = VOPParser.getInstance(appContext);
getSelectedCountry();
}

/**
 * After this, getInstance builds a new instance and calls setVopService(true) again, and
 * setAppContext must be called again.
 */
public synchronized void clean() {
	appContext = null;
	vpparser = null;
	vopCurrentLocation= null;
	vopCountryInformation = null;
}

/**
* Saves the specified data as a file and reloads the country list.
*/
public synchronized void saveData(String data)
{
	// The list is reloaded after saving so the parser works on the new data.
	saveCountryDataList(data);
	getSelectedCountry();
}	

private synchronized void saveCountryDataList(String countryData) {
	try
	{
		// A private file, which only this app reads. The file name must match the one read in
		// getSelectedCountry and updateCountry.
		FileOutputStream fOut = appContext.openFileOutput("Countries.txt",Context.MODE_PRIVATE);
	    OutputStreamWriter osw = new OutputStreamWriter(fOut); 
	
	    //---write the string to the file---
	    osw.write(countryData);
	    osw.flush();
	    osw.close();
	
	} catch (Exception exp){
		// Write errors are only printed; the caller is not told, and getSelectedCountry then reads
		// whatever file is there.
		exp.printStackTrace();
	}
}

/**
* returns the instance of VOPCountryInformation.
*/
public static VopCountryInformation getInstance()
{
if(vopCountryInformation==null)
{
vopCountryInformation = new VopCountryInformation();
VOPApplicationUtils.getInstance().setVopService(true);
}
return vopCountryInformation;
}

private String getDefaultXMLVersion() {
	// Stays "0.0" if the raw config cannot be read or has no Version element.
	String updatedVersion = "0.0";
	try {
		InputStream iStream = appContext.getResources().openRawResource(R.raw.config);
		DocumentBuilderFactory dbf     = DocumentBuilderFactory.newInstance();
		DocumentBuilder        db      = dbf.newDocumentBuilder();
		Document               doc     = db.parse(iStream);
		doc.      normalize();
		
		NodeList versionsList = doc.getElementsByTagName("Version");
		// The version is the text of the first child of the first Version element.
		updatedVersion = versionsList.item(0).getChildNodes().item(0).getNodeValue();
	
	} catch (Exception exp){
		exp.printStackTrace();
	}
	
	return updatedVersion;
}

/**
* Loads the country list, restoring the bundled config when the saved one is not newer and has no prefixes.
*/
public synchronized void getSelectedCountry(){
	
	// Becomes false if any step in the first try throws, not only when the file is missing: a
	// parse error or a version that is not a number also counts.
	boolean fileExists = true;
	InputStream iStream = null;
	try{
		iStream = appContext.openFileInput("Countries.txt");
	
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		    DocumentBuilder        db  = dbf.newDocumentBuilder();
		    Document               doc = db.parse(iStream);
		    doc.      normalize();
	    	// Prefix elements are the sign that the saved file holds country data.
	    	NodeList countriesList = doc.getElementsByTagName("Prefix");
	    	
	    	String updatedVersion = "0.0";
	    	try {
	    		NodeList versionsList = doc.getElementsByTagName("Version");
	    		updatedVersion = versionsList.item(0).getChildNodes().item(0).getNodeValue();
	    	} catch (Exception e) {
				e.printStackTrace();
			}
	    	String defaultVersion = getDefaultXMLVersion();
	    	double dXmlversion = Double.parseDouble(defaultVersion);
    		double dUpdatedVersion = Double.parseDouble(updatedVersion);
    		// For example, a saved "1.2" against a bundled "1.5" with no Prefix elements means the
    		// bundled config is copied over; a saved "2.0" is kept.
    		if(dXmlversion >= dUpdatedVersion) {
	    		if(countriesList.getLength() == 0) {
	    			// The raw config is read in 1500-byte chunks until read returns -1, then
	    			// written as the new saved file.
	    			int chunkSize = 1500;
	    			byte[] data = new byte[chunkSize];
	    			if (iStream != null) iStream.close();
	    			iStream = appContext.getResources().openRawResource(R.raw.config);
	    			
	    			ByteArrayOutputStream baos = new ByteArrayOutputStream();
	    			while(true) {
	    				int dataSizeRead = iStream.read(data);
	    				if(dataSizeRead == -1)
	    					break;
	    				baos.write(data, 0, dataSizeRead);
	    			}
	    			saveCountryDataList(new String(baos.toByteArray()));
	    		}
	    	}
	    	
	    	 	  
	    	// The first stream was used up by the DOM parse, so the saved file is opened again for
	    	// VOPParser.
	    	if (iStream != null) iStream.close();
	    	iStream= appContext.openFileInput("Countries.txt");
		
	}
	catch (Exception exp){
		fileExists = false;
		exp.printStackTrace();
	}
	
	try{
		
		if(!fileExists) {
			// This fallback reads the bundled config directly and does not save it to the file.
			iStream = appContext.getResources().openRawResource(R.raw.config);
		}

	    /**Handling XML */
	    vpparser = VOPParser.getInstance(appContext);
	    // The MCC-based country is set from the data just parsed, and the region dialog is shown
	    // only after a successful parse.
	    vpparser.parseData(iStream);
	    vopCurrentLocation.setCountryWithMCC();
	    if (iStream != null) iStream.close();
	    vopCurrentLocation.showRegionSelectionDialog(appContext);
	        
	}
	catch (Exception exp){
		exp.printStackTrace();
	}
}

public synchronized void updateCountry(String countryToBeUpdated)
{
	vpparser.getCountriesArray();
	
	boolean fileExists = true;
	InputStream iStream = null;
	try
	{
		iStream = appContext.openFileInput("Countries.txt");
	}
	catch (Exception exp)
	{
		// If the saved file cannot be opened, the bundled config is parsed instead.
		fileExists = false;
	}

	try
	{
		if(!fileExists)
		{
			if(iStream != null)	iStream.close();
			iStream = appContext.getResources().openRawResource(R.raw.config);
		}
	    
	    /**Handling XML */ 
	    
	    vpparser = VOPParser.getInstance(appContext);
	    // Here setCountryWithMCC runs before parseData, the reverse of the order in
	    // getSelectedCountry, and no region dialog is shown.
	    vopCurrentLocation.setCountryWithMCC();
	    vpparser.parseData(iStream);
	    if (iStream != null) iStream.close();
	        
	} catch (Exception exp){
		exp.printStackTrace();
	}
	 
	   
}
 
public synchronized ArrayList getCountryCodes()
{
	// Uses the parser set in setAppContext, which must have been called first.
	return vpparser.getCountriesValuesarray();
}


}
