package com.zaldatia.manager;

import android.content.Context;
import android.database.Cursor;
import android.os.Handler;
import android.provider.ContactsContract;

import com.zaldatia.models.ZaldatiaContact;
import com.zaldatia.observer.ContactsContentObserver;

import java.util.Map;

public class VOPContentManagerSDK5Higher {

	private static VOPContentManagerSDK5Higher vOPContentManagerSDK5Higher = null;
    private ContactsContentObserver contactsContentObserver;
    /**
     * These are the raw column names of the Phone data table: id, display name and number (data1).
     */
    private final String[] COLUMN_NAMES = { "_id", "display_name", "data1" };
	
	public static VOPContentManagerSDK5Higher getInstance() {
        if (vOPContentManagerSDK5Higher == null)
        	vOPContentManagerSDK5Higher = new VOPContentManagerSDK5Higher();
        return vOPContentManagerSDK5Higher;
	}
	
	public void registerContentObserver(Context context, Handler logHandler) {
		// The observer is kept so that clean() can unregister it. Registering twice replaces the
		// reference, and only the latest observer can then be removed.
		context.getContentResolver().registerContentObserver(ContactsContract.Contacts.CONTENT_URI,
															 true, 
															 contactsContentObserver = new ContactsContentObserver(logHandler));
	}
	
	/**
	 * This function is used to fetch phone contacts 
	 * @config : 1. In AndroidManifest contacts permission has to be set
	 * 			 	<uses-permission android:name="android.permission.READ_CONTACTS"></uses-permission>
	 * @param contactMap map the contacts are put into, keyed by name and number
	 */
	public void getContacts5OrHigher(Context con, Map<String, ZaldatiaContact> contactMap, String[] projection, boolean isSIMContact) {		
	        try {
	        	Cursor cursor = con.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, 
							 						       COLUMN_NAMES,
							 						       null,
							 						       null,
							 						       null);
				
			// moveToNext on a new cursor moves to the first row, so no moveToFirst call is needed.
			// A null cursor throws here, and the catch below swallows it.
			while(cursor.moveToNext()) {
				ZaldatiaContact vc = new ZaldatiaContact(cursor.getString(cursor.getColumnIndex("display_name")),
						 			 			     cursor.getString(cursor.getColumnIndex("data1")));
				// The key is name+number, so repeated identical phone rows collapse into one
				// contact.
				contactMap.put(vc.getName() + vc.getNumber(), vc);
			}
			cursor.close();
	        } catch(Exception ex) {
	        	ex.printStackTrace();
	        }
	}
	
	/**
	 * Method returns the open cursor on the people having the contactStartsWith 
	 * as a starting characters either in their names or numbers.
	 * @param where - selection arguments.
	 * @return
	 */
    public Cursor getContactCursor(Context context, String[] where, boolean querying) {
    	return context.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, 
				  								  COLUMN_NAMES,
				  								  querying ? "display_name like ? OR data1 like ?" : null,
				  								  querying ? where : null,
  	  											  "display_name ASC");
    }
    
 	/**
 	 * Method returns the open cursor on the people whose number
 	 * matches the given pattern.
 	 * @param where - selection arguments.
 	 * @return
 	 */
     public Cursor getNameCursor(Context context, String[] where) {
     	return context.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, 
				  								  COLUMN_NAMES,
				  								  "data1 like ?",
				  								  where,
												  "display_name ASC");
     }
    
    /***
     * This method is returning the name column index
     * @param cursor cursor to look the column up in.
     * @return int column index.
     */
    public int getNameColumnIndex(Cursor cursor) {
    	return cursor.getColumnIndex("display_name");
    }
    
    /***
     * This method is returning the number column index
     * @param cursor cursor to look the column up in.
     * @return int column index.
     */
    public int getNumberColumnIndex(Cursor cursor) {
    	return cursor.getColumnIndex("data1");
    }

    /**
     * Method used to clean the contents of this class
     */
    public void clean(Context context) {
    	// The observer field is not cleared; that is harmless only because the singleton itself is
    	// dropped on the next line.
    	if(contactsContentObserver != null)context.getContentResolver().unregisterContentObserver(contactsContentObserver);
    	vOPContentManagerSDK5Higher = null;
    }
}
