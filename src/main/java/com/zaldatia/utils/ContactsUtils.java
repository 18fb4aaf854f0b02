package com.zaldatia.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.Contacts;

import com.zaldatia.models.VOPContactInfo;

import java.util.Vector;

/**
 * This class is used to handle the contact related operations
 */
public class ContactsUtils {
	/**
	 * A single shared instance, created on the first getInstance call and kept for the process
	 * lifetime.
	 */
	private static ContactsUtils contactsUtils = null;
	private Vector<VOPContactInfo> contactsVector = new Vector<VOPContactInfo>();
	
	//Private Constructor
	private ContactsUtils(){}
	
	/**
	 * This method is used to return the instance of ContactsUtils class
	 */
	public static  ContactsUtils getInstance(){
		if(contactsUtils == null){
			contactsUtils = new ContactsUtils();
		}
		return contactsUtils;
	}
	
	/**
	 * This method is used to load the contact from the contacts database  
	 */
	public void loadContacts(Context context) {
		String contactId = null;
		String displayName = null;
		
		ContentResolver cr = context.getContentResolver();
		
		String strOrder = android.provider.Contacts.People.NAME + " ASC"; 
        Cursor cur = cr.query( android.provider.Contacts.People.CONTENT_URI, 
                 null, 
                 null,
                 null, 
                 strOrder);
		
	    // An empty result set skips the loop entirely, so no phone lookups are made.
	    if (cur.getCount() > 0) { 
	        while (cur.moveToNext()) {
	        	contactId = cur.getString(cur.getColumnIndex("_id")); 
	        	
	        	displayName= cur.getString(cur.getColumnIndex(
        	    		"display_name")); 
	        	
	        	// A contact is loaded only when this column parses to a positive number; a null
	        	// value is skipped, and a non-numeric value throws NumberFormatException.
	        	String hasPhoneNumber = cur.getString(cur.getColumnIndex(
	        		android.provider.Contacts.People.PRIMARY_PHONE_ID)); 
	        	
	        	if (hasPhoneNumber != null && Integer.parseInt(hasPhoneNumber) > 0) {
	        		loadPhoneNumbers(cr, displayName, contactId, Integer.parseInt(hasPhoneNumber));
	            }
	        }
	    }	
	    cur.close();
	}
	
	/**
	 * This method is uesd to load the phone numbers from the contacts database to the vector
	 */
	private void loadPhoneNumbers(ContentResolver cr,String displayName,String contactId, 
									int phoneCount){
		String contactNumber = null;
		
		// Query and loop for every phone number of the contact
        Cursor pCur = cr.query(
        		android.provider.Contacts.Phones.CONTENT_URI, 
                null, 
                "person"
                + " = ?", 
                new String[] { contactId }, 
                null);

        // One entry is added per phone row, so a contact with three numbers adds three entries
        // that share the same display name.
        while (pCur.moveToNext()) {
        	contactNumber = pCur.getString(pCur.getColumnIndex(
        			"number"));

       		// The vector is never cleared here, so calling loadContacts again appends duplicates
       		// of every entry.
       		contactsVector.add(new VOPContactInfo(displayName, contactNumber, 0));
        }
        pCur.close();
	}
}
