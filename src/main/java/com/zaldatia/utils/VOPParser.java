package com.zaldatia.utils;

import android.content.Context;

import com.velnevio.ui.R;
import com.zaldatia.utils.models.Country;
import com.zaldatia.utils.models.XMLDocument;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Vector;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public class VOPParser 
{	
	/**
	 * Static reference to this class
	 */
	private static VOPParser parser = null;	
	
	/**
	 * A hold for the context
	 */
	private Context context;
	
	/**
	 * Document
	 */
	private XMLDocument document;
	
	private SAXParserFactory spf;
	private SAXParser sp;
	private XMLReader xr;
	private VOPXMLHandler xmlHandler;
	
	private VOPParser(Context aContext) {
		context = aContext;		
		
		//Parse config.xml.
		parseData(context.getResources().openRawResource(R.raw.config));
	}
	
	public static VOPParser getInstance(Context context) 
	{
		if(parser == null) {
			parser = new VOPParser(context);
		}
		return parser;		
	}	
	
	public void parseData(InputStream iStream) 
	{
		try {
            spf = SAXParserFactory.newInstance();		
            // The handler reads localName, which only a namespace-aware parser fills.
            spf.setNamespaceAware(true);
            sp = spf.newSAXParser();			
            xr = sp.getXMLReader();
			xmlHandler = new VOPXMLHandler();			
            xr.setContentHandler(xmlHandler);            
            
            InputSource inputSource = new InputSource(iStream);
            // Parsing runs synchronously on the calling thread.
            xr.parse(inputSource);
            document = xmlHandler.getParsedXMLDocument();
            
			if (iStream != null) {
				iStream.close();
			}
            
            
		} catch (Exception e) {
			try {
				if (iStream != null) iStream.close();
			} catch (Exception closeException) {
			}
			// On any parse failure the document is cleared and the singleton reference dropped, so
			// the next getInstance reparses config.xml; this instance then returns null or empty
			// results.
			document = null;
			parser = null;
			e.printStackTrace();
		}
	}
	
	/**
	 * Method for getting the document
	 * 
	 * @return
	 */
	public XMLDocument getXMLDocument() {
		return document;
	}
	
	/**
	 * Method for getting the XML config file version from the document
	 * 
	 * @return
	 */
	public String getXmlVersion() {
		return document != null ? document.getXMLVersion() : "";
	}
	
	/**
	 * Method to get the country using country's MCC, if not found return null.
	 * 
	 * @param pSelectedCountryMCC
	 * @return
	 */
	public Country getCountry(String pSelectedCountryMCC) {
		Country selectedCountry = null;
		
		// Null or empty MCC returns null without consulting the document.
		if (document != null && pSelectedCountryMCC != null && pSelectedCountryMCC.length() > 0) {
			selectedCountry = document.getSelectedCountryWithMCC(pSelectedCountryMCC);
		}		
		
		return selectedCountry;
	}
	
	/**
	 * Method to get the country mappings.
	 */
	public ArrayList<String> getCountriesArray()
	{
		// Returns null, not an empty list, when no document was parsed.
		ArrayList<String> arrayList = null;
		
		if (document != null) {
		
			String[] namesArray 		= document.getCountryNamesList();
			
			//Entrance values
			arrayList = new ArrayList<String>();			

			for (int i = 0; i < namesArray.length; i++) 
			{		
				arrayList.add(namesArray[i]);
			}
		}
		
		
		return arrayList;
	}
	
	/**
	 * Method to get the country mappings.
	 */
	public ArrayList<String> getCountriesValuesarray()
	{
		ArrayList<String> arrayList = null;
		if (document != null) {
		
			Vector<Country> countries 	= document.getCountryVector();
			
			
			//Entrance values
			arrayList = new ArrayList<String>();
			
			// Each value is the country's CC, in document order, matching getCountriesArray's
			// names by index only if the document keeps both in the same order.
			int size = countries.size();		
			
			for (int i = 0; i < size; i++) 
			{					
				Country country =  countries.get(i);				
				arrayList.add(country.getCountryCC());
			}
		}
		
		
		return arrayList;
	}
	
	/**
	 * Method to get the country mappings.
	 */
	public ArrayList<String> getCountryCodesArray()
	{
		ArrayList<String> arrayList = null;
		
		if (document != null) {
		
			Vector<Country> countries 		= document.getCountryVector();
			
			//Entrance values
			arrayList = new ArrayList<String>();			

			for (int i = 0; i < countries.size(); i++) 
			{					
				// Produces the same list as getCountriesValuesarray.
				arrayList.add(countries.get(i).getCountryCC());
			}
		}
		
		
		return arrayList;
	}
	
	/**
	 * onDestroy
	 */
	public static void onDestroy() {
		
		//Set to null so it be re-intialized
		parser = null;
	}
	
	/**
	 * Get country with name
	 * @param countryName
	 * @return
	 */
	public Country getCountryWithName(String countryName){
		Country selectedCountry = null;
		
		if (document != null && countryName != null && countryName.length() > 0) {
			selectedCountry = document.getSelectedCountry(countryName);
		}		
		
		return selectedCountry;
	}
}
