/*
 * Builds an XMLDocument from a SAX parse of a country configuration. startElement sets one flag
 * per recognised tag and creates the Country, RE, Region or region RE object that the tag opens.
 * characters sends text to whichever object the first set flag points at. endElement clears the
 * flag and attaches each finished object to its parent: an RE to the country's RE list, a Region
 * to its country, a region RE to its region, a Country to the list, and the list to the document
 * when VPConfig closes. The fields are never reset, so a second parse with the same instance adds
 * to the same country list. The two substring helpers at the end take no part in parsing.
 */
package com.zaldatia.utils;

import android.util.Log;

import com.zaldatia.utils.models.Country;
import com.zaldatia.utils.models.RE;
import com.zaldatia.utils.models.Region;
import com.zaldatia.utils.models.XMLDocument;

import java.util.Vector;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class VOPXMLHandler extends DefaultHandler{

	/**
	 * Each flag is true only between the start and end tag of its element, and characters() reads
	 * the flags to decide where text goes.
	 */
	private boolean in_xml 				= false;
	private boolean in_version 			= false;
	
	private boolean in_country 			= false;
	private boolean in_name 			= false;
	private boolean in_an 				= false;
	private boolean in_carabian 		= false;
	
	private boolean in_sc		 		= false;
	private boolean in_cc 				= false;
	private boolean in_mcc 				= false;
	
	private boolean in_re 				= false;
	private boolean in_re_type 			= false;
	private boolean in_re_pattern 		= false;
	private boolean in_re_allowed 		= false;
	private boolean in_min_length		= false;
	
	private boolean in_region = false;
	private boolean in_region_name = false;
	private boolean in_region_an = false;
	private boolean in_region_min_length = false;
	private boolean in_region_re = false;
	private boolean in_region_re_type = false;
	private boolean in_region_re_pattern = false;
	private boolean in_region_re_allowed = false;

	
	/**
	 * Each of these holds the object being built for the element that is open now, and is set to
	 * null again when that element closes.
	 */
	Country country;
	/**
	 * Collects every finished Country in document order; the same vector is handed to the document
	 * when VPConfig closes.
	 */
	Vector<Country> countryVector = new Vector<Country>();
	XMLDocument document = new XMLDocument();
	RE re;
	Region region;
	RE regionRE;
	/**
	 * Top-level RE list of the current country, created when a Country starts and attached to it
	 * when the Country ends.
	 */
	Vector<RE> REs;
	
	/**
	 * Pattern text builders; they are non-null only while a Pattern or REPattern element is open.
	 */
	StringBuilder buf=null;
	StringBuilder regbuf = null;
	@Override
	public void startDocument() throws SAXException {
		Log.i("Document Open","Successful");
		
	}
	
	public void endDocument() throws SAXException{
		Log.i("Document Close","Successful");
		
	}
	
	public void startElement(String namespaceURI,String tagName,String qName,Attributes atts)
			throws SAXException{
	
		if(tagName.equals("VPConfig")){
			
			in_xml =true; 
		
		}else if(tagName.equals("Version")){
			
			in_version =true; 
		
		}else if(tagName.equals("Country")){
		  
			// REs is created here, so an RE element must sit inside a Country, or its end tag
			// would add to a null list.
			in_country = true;
			country =new Country();
			REs = new Vector<RE>();
			
		}else if(tagName.equals("Name")){
			
			in_name =true;
			
		}else if(tagName.equals("AN")){
			
			in_an = true;
			
		}else if(tagName.equals("SC")){
			
			in_sc = true;
			
		}else if(tagName.equals("CC")){
		    
			in_cc = true;
			
		}else if(tagName.equals("MCC")){
			
			in_mcc 	= true;
			
		}else if(tagName.equals("Carabian")){
			
			in_carabian = true;
			
		}else if(tagName.equals("RE")){
			
			in_re = true;
			re = new RE();
			
		}else if(tagName.equals("Type")){
		
			in_re_type = true;
			
		}else if(tagName.equals("Pattern")){
		
			// A fresh builder for each Pattern keeps the text of an earlier pattern out of this
			// one.
			buf = new StringBuilder();
			in_re_pattern = true;
		
		}else if(tagName.equals("Allow")){
		
			in_re_allowed = true;
			
		}else if(tagName.equals("MinLength")){
			
			in_min_length = true;
			
		}else if(tagName.equals("Region")){
			
			in_region = true;
			region = new Region();
			
		}else if(tagName.equals("RegionName")){
			
			in_region_name = true;
			
			
		}else if(tagName.equals("RegionMinLength")){
			
			in_region_min_length = true;
			
			
		}else if(tagName.equals("RegionAN")){
			
			in_region_an = true;
			
			
		}else if(tagName.equals("RegionRE")){
			
			in_region_re = true;
			regionRE = new RE();
			
			
		}else if(tagName.equals("REType")){
			
			in_region_re_type = true;
			
			
		}else if(tagName.equals("REPattern")){
			
			regbuf = new StringBuilder();
			in_region_re_pattern = true;
			
			
		}else if(tagName.equals("REAllow")){
			
			in_region_re_allowed = true;
			
		}
			
	}
	
	public void endElement(String namespaceURI,String tagName,String qName)
			throws SAXException{
			
		if(tagName.equals("VPConfig")){
		
			in_xml = false;
			// The document gets the vector itself, so it sees every Country added during the
			// parse.
			document.setCountryVector(countryVector);
			
		}else if(tagName.equals("Version")){
		
			in_version =false; 
		
		}else if(tagName.equals("RE")){
			
			in_re = false;
			REs.add(re);
			re = null;
			
		}else if(tagName.equals("Type")){
		
			in_re_type = false;
			
		}else if(tagName.equals("Pattern")){
		
			// Needs re and buf to be set, so Pattern must be nested inside an RE element.
			re.setPattern(buf.toString());
			buf=null;
			in_re_pattern = false;
		
		}else if(tagName.equals("Allow")){
		
			in_re_allowed = false;
			
		}else if(tagName.equals("Country")){
		
			in_country = false;
			// The RE list goes to the country before the country joins the list; both references
			// are then cleared for the next Country.
			country.setREVector(REs);
			countryVector.add(country);
			country = null;
			REs = null;
			
		}else if(tagName.equals("Name")){
			
			in_name =false;
			
		}else if(tagName.equals("AN")){
			
			in_an = false;
			
		}else if(tagName.equals("SC")){
			
			in_sc = false;
			
		}else if(tagName.equals("CC")){
		    
			in_cc = false;
			
		}else if(tagName.equals("MCC")){
			
			in_mcc 	= false;
			
		}else if(tagName.equals("Carabian")){
			
			in_carabian = false;
			
		}else if(tagName.equals("MinLength")){
			
			in_min_length = false;
		
		}else if(tagName.equals("Region")){
			
			// country is null once its Country has ended, so a Region must close inside its
			// Country.
			country.addCountryRegion(region);
			region = null;
			in_region = false;
			
		}else if(tagName.equals("RegionName")){
			
			in_region_name = false;
			
		}else if(tagName.equals("RegionAN")){
			
			in_region_an = false;
			
		}else if(tagName.equals("RegionMinLength")){
			
			in_region_min_length = false;
			
		}else if(tagName.equals("RegionRE")){
			
			// As with Pattern, REPattern and RegionRE must be nested inside a RegionRE, which in
			// turn sits inside a Region.
			region.addRegionRE(regionRE);
			regionRE = null;
			in_region_re = false;
			
		}else if(tagName.equals("REType")){
			
			in_region_re_type = false;
			
			
		}else if(tagName.equals("REPattern")){
			
			regionRE.setPattern(regbuf.toString());
			regbuf=null;
			in_region_re_pattern = false;
			
			
		}else if(tagName.equals("REAllow")){
			
			in_region_re_allowed = false;
			
		}
	}
	
	public void characters(char[] ch,int start,int length){
		
		// data holds only this call's chunk of text, not the whole element text.
		String data = new String(ch,start,length);
		// Only the first set flag in this chain gets the text, so the order decides which object
		// wins if two flags are set at once.
		if(in_re_allowed){
			// Only "N" or "n" gives false; any other text, for example "Y", gives true.
			re.setAllowed(!data.equalsIgnoreCase("N"));
		}else if(in_re_pattern){
			// Pattern text is appended across calls because a parser may split one text node into
			// several characters() calls.
			for(int i=start;i<start+length;i++)
			 buf.append(ch[i]);
		}else if(in_re_type){
			re.setType(data);
		}else if(in_name){
			country.setCountryName(data);
		}else if(in_an){  
			country.setCountryAN(data);
		}else if(in_sc){
			country.setCountrySC(data);
		}else if(in_cc){
			country.setCountryCC(data);
		}else if(in_mcc){
			// An added value rather than a setter, so each MCC element in a Country adds one more
			// code.
			country.addCountryMCC(data);
		}else if(in_carabian){
			// Only "0" gives false; any other text, for example "1", gives true.
			country.setIsCarabian(!data.equalsIgnoreCase("0"));
		}else if(in_version){
			document.setXMLVersion(data);
		}else if(in_min_length){
			country.setMinLength(data);
		}else if(in_region_name){
			region.setRegionName(data);
		}else if(in_region_min_length){
			region.setRegionMinLength(data);
		}else if(in_region_re_allowed){
			regionRE.setAllowed(!data.equalsIgnoreCase("N"));
		}else if(in_region_re_type){
			regionRE.setType(data);
		}else if(in_region_re_pattern){
			for(int i=start;i<start+length;i++)
				 regbuf.append(ch[i]);
		}else if(in_region_an){
			region.setRegionAN(data);
		}
	}

	/**
	 * Meaningful only after the parse has ended, because the country list is attached when
	 * VPConfig closes.
	 */
	public XMLDocument getParsedXMLDocument(){
		
		return document;
		
	}
	
	/**
	 * Returns at most the first subStringLength characters; for example "ABCDEF" with 3 gives
	 * "ABC", and "AB" with 3 is returned as it is.
	 */
	public String getFirstnCharacters(String inputString,int subStringLength){
		
		int length = inputString.length();
		String result;
		if (length <= subStringLength) {
			result = inputString;
		} else {
			result = inputString.substring(0, subStringLength);
		}
		return result;	
	}
	
	/**
	 * Returns at most the last subStringLength characters; for example "ABCDEF" with 2 gives "EF",
	 * since fromIndex is 6 - 2 = 4.
	 */
	public String getLastnCharacters(String inputString,int subStringLength){
		int length = inputString.length();	
		String result;
		if(length <= subStringLength) {
			result = inputString;
		} else {
			int fromIndex = length - subStringLength;
			result = inputString.substring(fromIndex);
		}
		return result;	
	}
	
}
