package com.zaldatia.manager;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.net.Uri;
import android.os.Handler;
import android.provider.CallLog;
import android.provider.Contacts;
import android.provider.Contacts.People;
import android.telephony.TelephonyManager;

import com.zaldatia.models.ZaldatiaCallLog;
import com.zaldatia.models.ZaldatiaContact;
import com.zaldatia.utils.APPLog;
import com.zaldatia.utils.ContactComparator;
import com.zaldatia.utils.VOPApplicationUtils;
import com.zaldatia.utils.VOPCurrentLocation;
import com.zaldatia.utils.VOPSystemServices;
import com.zaldatia.utils.VOPUtility;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Class used to open ZaldatiaCallHistory db
 * 
 * 
 */
public class VOPContentManager {
	private static final String THIS_FILE = "VOPContentManager";
	
    private static VOPContentManager vOPContentManager = null;
    
	private SQLiteStatement insertStmt;	
	private final String DATABASE_NAME = "vop.chistory.db";
	private final int DATABASE_VERSION = 1;
	private Context context;
	private final String TABLE_NAME = "vopcalllog";
	private SQLiteDatabase db;
	/**
	 * The positional bind order in insertCallLog must match this column list: name, number, type,
	 * date, duration.
	 */
	private final String INSERT = "insert into " + TABLE_NAME
			+ " (name, number, type, date, duration) values (?,?,?,?,?)";
	VOPCurrentLocation vopCurrentLocation = null;
    
    /**
     * Field value used to identify whether those have been loaded or not.
     */
    private boolean contactsLoaded;
    
    /**
     * Field value used to identify operating system version.
     */
    private int osVersion; 
    
    private List<ZaldatiaContact> list;
    
    private final String[] COLUMN_NAMES = { People._ID, People.NAME, People.NUMBER };
    
    /**
     * Holds the merged phone and SIM contacts rebuilt by loadContacts.
     */
    private List<ZaldatiaContact> contactList = new ArrayList<ZaldatiaContact>();;
    
	private VOPContentManager() {
		
	}
	
    /**
     * This method check for instance of VOPContentManager
     * 
     * @return VOPContentManager
     */
    public static VOPContentManager getInstance() {
        if (vOPContentManager == null)
        	vOPContentManager = new VOPContentManager();
        return vOPContentManager;
    }
    
    /**
     * This method opens zaldatia history db
     * 
     * @param _context to get the context
     */
  
    
    public void init(Context _context) {
    	context = _context;
    	
    	/* Contacts are flagged as not loaded
		 * until loading has finished.
		 */
		setContactsLoaded(false);
		osVersion = VOPApplicationUtils.getInstance().getOSVersion();
		openVopDB();
        loadContacts();
		setContactsLoaded(true);
		vopCurrentLocation = VOPCurrentLocation.getInstance(_context);
    }

    public void openVopDB() {
		VopOpenHelper vOpHelper = new VopOpenHelper(context);
		db = vOpHelper.getWritableDatabase();
    }
    
    private class VopOpenHelper extends SQLiteOpenHelper {
		VopOpenHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			// Bumping DATABASE_VERSION causes onUpgrade to drop this table, so all stored history
			// is lost.
			db.execSQL("CREATE TABLE " + TABLE_NAME + "(id INTEGER PRIMARY KEY, name TEXT, number TEXT, type INTEGER, date LONG, duration LONG)");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			APPLog.w("Example",
					"Upgrading database, this will drop tables and recreate.");
			db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
			onCreate(db);
		}
	}
    
    
    /**
     * Method returns the name of the person associated with the number 
     * given as argument. If no name is found "(Unknown)" value is returned.
     */
	public String getName(String number) {
		/*
		 * If the number is not an international number, 
		 * remove the starting 0 if the number contains.
		 */
		if(!VOPUtility.isInternationalNumber(number)) {
			// For a non-international number, one leading 0 is removed so the suffix match in
			// getNameCursor still hits numbers stored in another form. For example, "0201234"
			// becomes "201234".
			if (number.length() > 0) {
				if (number.charAt(0) == '0') {
					number = number.substring(1, number.length());
				}
			} else {
				APPLog.e(THIS_FILE, "number is invalid");
			}
		} 
		int value = -1;
		Cursor c = getNameCursor(number);
		if (c != null && c.moveToFirst()) {
			String name = null;
			if(osVersion <= 4) value = c.getColumnIndex(People.NAME);
			else {
				value = VOPContentManagerSDK5Higher.getInstance().getNameColumnIndex(c);
			}
			name = c.getString(value);
			// more than one match is ambiguous
			while (c.moveToNext()) {
				name = "(Unknown)";
				break;
			}
			if(name == null) name = "(Unknown)"; 
			c.close();
			return name;
		} else {
			if (c != null) c.close();
			return "(Unknown)";
		}
	}
	
    /***
     * This method is returning column index based on OS Version
     * @param cursor cursor to look the column up in.
     * @return int column index.
     */
    public int getNameColumnIndex(Cursor cursor) {
    	return osVersion <= 4 ? cursor.getColumnIndex(People.NAME)
    							: VOPContentManagerSDK5Higher.getInstance().getNameColumnIndex(cursor);
    }
    
    /***
     * This method is returning column index based on OS Version
     * @param cursor cursor to look the column up in.
     * @return int column index.
     */
    public int getNumberColumnIndex(Cursor cursor) {
    	return osVersion <= 4  ? cursor.getColumnIndex(People.NUMBER) 
								   : VOPContentManagerSDK5Higher.getInstance().getNumberColumnIndex(cursor);
    }
	/**
	 * Method returns the open cursor on the people having the contactStartsWith 
	 * as a starting characters either in their names or numbers.
	 * @param contactStartsWith - String.
	 * @return
	 */
    public Cursor getContactCursor(String contactStartsWith,boolean querying) {
        ContentResolver contentResolver = context.getContentResolver();
  	  	// A missing or empty filter falls back to "%@%", which can only match values that contain
  	  	// "@". Otherwise the value becomes a prefix pattern, for example "Jo" becomes "Jo%".
  	  	String[]where= new String[] {((contactStartsWith!=null && contactStartsWith.length() > 0)?contactStartsWith.toString():"%@")+"%",
  	  								 ((contactStartsWith!=null && contactStartsWith.length() > 0)?contactStartsWith.toString():"%@")+"%"};
  	  	Cursor c = null;
		if(osVersion <= 4) {
  	  		c = contentResolver.query(Contacts.Phones.CONTENT_URI, 
					  				COLUMN_NAMES,
					  				querying ? "name like ? OR number like ?" : null,
					  				querying ? where : null,
  	  								"name ASC");

		} else {
			c = VOPContentManagerSDK5Higher.getInstance().getContactCursor(context, where, querying);
		}
		return c;
    }
    
 	/**
 	 * Method returns the open cursor on the people whose number
 	 * ends with the given characters.
 	 * @param contactStartsWith - String.
 	 * @return
 	 */
     public Cursor getNameCursor(String contactStartsWith) {
         ContentResolver contentResolver = context.getContentResolver();
   	  	// This is a suffix match: "1234" becomes "%1234", which matches any number that ends in
   	  	// those digits.
   	  	String[]where= new String[] {((contactStartsWith!=null && contactStartsWith.length() > 0)?"%"+contactStartsWith.toString():"%@%")};
   	  	Cursor c = null;
		if(osVersion <= 4) {
   	  		c = contentResolver.query(Contacts.Phones.CONTENT_URI, 
					  				COLUMN_NAMES,
					  				"number like ?",
					  				where,
   	  								"name ASC");

		} else {
			c = VOPContentManagerSDK5Higher.getInstance().getNameCursor(context, where);
		}
		return c;
     }

    
    /**
     * This method closes zaldatia history db
     */
	public void closeVopDb() {
		if (db != null)
			db.close();
		db = null;
	}
	
	public List<ZaldatiaContact> loadContacts() {
		this.contactList.clear();
 	
		
		try {
			 
			// SIM contacts are read second. Because the map key is name+number, a SIM entry
			// identical to a phone entry replaces it and no duplicate is added.
			@SuppressWarnings("unused")
			ContactComparator comparator = new ContactComparator();
			Map<String, ZaldatiaContact> contactMap = new HashMap<String, ZaldatiaContact>();
			if(osVersion <= 4) {
				getContacts(context, Contacts.Phones.CONTENT_URI, contactMap, COLUMN_NAMES, false);
			} else {
				VOPContentManagerSDK5Higher.getInstance().getContacts5OrHigher(context, contactMap, null, false);
			}
			
			if(osVersion <= 3) {
				getContacts(context, Uri.parse("content://sim/adn"), contactMap, COLUMN_NAMES, true);
			} else {
				getContacts(context, Uri.parse("content://icc/adn"), contactMap, COLUMN_NAMES, true);
			}
		
			for (ZaldatiaContact vc : contactMap.values()) {
            	contactList.add(vc);
            }
			Collections.sort(contactList);
		} catch (Exception e) {}
		
		return contactList;
	}
	
	public List<ZaldatiaContact> getContactsList() { 
		return contactList;
	}
	
	/**
	 * Returns contact list as string
	 * @return String ( list of contacts as string -> ~name#number)
	 */
	public String contactsList() {
		String contactsstring = "";
		
		for(int i = 0; i < contactList.size(); i++) {
			// Each contact adds "~name#number". For example, two contacts give "~Ann#123~Bob#456";
			// an empty list gives "".
			contactsstring += "~" + contactList.get(i).getName()+ "#" +contactList.get(i).getNumber();
		}
		return contactsstring;
	}

	/**
	 * This function is used to fetch phone contacts or sim contacts from the given uri
	 * @config : 1. In AndroidManifest contacts permission has to be set
	 * 			 	<uses-permission android:name="android.permission.READ_CONTACTS"></uses-permission>
	 * @param contactMap map the contacts are put into, keyed by name and number
	 * @param isSIMContact true if the uri points to sim contacts
	 */
	public void getContacts(Context con, Uri people_URI, Map<String, ZaldatiaContact> contactMap, String[] projection, boolean isSIMContact) {		
		  if (isSIMContact) {
	            TelephonyManager tm = VOPSystemServices.getTelephonyManager(con);
	           // if simcard not installed( 1 )  Unknown ( 0 ) 
	            if (! (tm.getSimState()==TelephonyManager.SIM_STATE_READY && tm.getNetworkOperator()!=null)) return;
	        }

	        Cursor cursor = null; 
	        try {
			 cursor = con.getContentResolver().query(people_URI, projection, null, null, "name ASC");
			
		 
			if (cursor != null && cursor.moveToFirst()) {
				do {
					ZaldatiaContact vc = new ZaldatiaContact(cursor.getString(cursor.getColumnIndex(People.NAME)),
							 			 			     cursor.getString(cursor.getColumnIndex(People.NUMBER)));
					// The key is name+number, so the same name with two numbers produces two
					// entries.
					contactMap.put(vc.getName() + vc.getNumber(), vc);
				} while (cursor.moveToNext());
			}
	        } catch(Exception ex) {
	        	ex.printStackTrace();
	        } finally {
	        	if (cursor != null) cursor.close();
	        }
	}
	
	public void insertCallLog(final String number , final String name) {
		
				// The Handler binds to the calling thread's looper, so this must be called from a
				// thread that has one; the runnable then runs on that thread.
				final Handler uiThreadCallback = new Handler();
		        final Runnable runInUIThread = new Runnable() {
		                   public void run() {
		                	   {		   
			                	   		Cursor c = null;
			                	   		try {
			                	   		
			                	   		// The system call log is searched for the selected access
			                	   		// number, not for the number passed in.
			                	   		String numberisd = vopCurrentLocation.getSelectedAN();	
			                	   	 		                	   
			                	   		String selection =  android.provider.CallLog.Calls.NUMBER + "=?";	
			                	 	    	
			                	   		c = context.getContentResolver().query(CallLog.Calls.CONTENT_URI,null,selection,new String[]{
					                	  	    numberisd} ,android.provider.CallLog.Calls.DATE + " DESC");						
										
										  c.moveToFirst();
			                	  	 	
			                	   		String cbNumber = c.getString(c
					                                    .getColumnIndex(android.provider.CallLog.Calls.NUMBER));
					                	String cName = c.getString(c
					                                    .getColumnIndex((android.provider.CallLog.Calls.CACHED_NAME)));
					                
					                    String _id = c
	                                    .getString(c.getColumnIndex(CallLog.Calls._ID));
					                	
					                	long date = c
					                                    .getLong(c.getColumnIndex(android.provider.CallLog.Calls.DATE));
			                	 	       
			                	 	    int callType = c
					                                    .getInt(c.getColumnIndex(android.provider.CallLog.Calls.TYPE));
			                	 	    
			                	 	   long durationDialled = c
					                                    .getLong(c
					                                            .getColumnIndex(android.provider.CallLog.Calls.DURATION));
					                
					                	// outgoing call: move it from the system call log to the zaldatia one
					                	if (callType == CallLog.Calls.OUTGOING_TYPE) {
					                		 context
				 	                            .getContentResolver().delete(
				 	                                    Uri.parse("content://call_log/calls"), CallLog.Calls._ID + "=?",
				 	                                      new String[] {_id} );
					                		 
					                		 insertCallLog(number, name,date,callType, durationDialled);
					                	}
					                
			                	   		}catch(Exception e) {
			                	   			
			                	   		} finally {
			                	   			if(c != null) c.close();
			                	   		}
			                    	
		                   			}
		                	}
	        };
		  
	        Thread thread = new Thread(){ 
	        	public void run(){
	        		// The 1500 ms delay gives the system time to write the call entry before the
	        		// lookup runs.
	        		uiThreadCallback.postDelayed(runInUIThread, 1500);        		
	        	}
	        }; 
	        thread.start();
		
		
	}
	
	
	
	/**
	 * Inserts a record into the zaldatia call log table.
	 * @param numberisd
	 * @param cName
	 * @param date
	 * @param callType
	 * @param durationDialled
	 */
	public void insertCallLog(String numberisd, String cName,long date, int callType, long durationDialled) {
		
		// A new statement is compiled for each insert; db must already be open through init or
		// openVopDB.
		insertStmt  = db.compileStatement(INSERT);
		// Passing a null name or number to bindString throws.
		insertStmt.bindString(1, cName);
		insertStmt.bindString(2, numberisd);
		insertStmt.bindLong(3, callType);
		insertStmt.bindLong(4, date);
		insertStmt.bindLong(5, durationDialled);
		insertStmt.executeInsert();
		insertStmt.close();		
	}
	
	public void deleteHistory() {
		db.delete(TABLE_NAME, null, null);
	}
	
	/**
	 * This method returns number/dial list from db
	 * @return List<ZaldatiaCallLog>
	 */
	public List<ZaldatiaCallLog> getHistory() {
		List<ZaldatiaCallLog> callLogList = new ArrayList<ZaldatiaCallLog>();
		getVopHistory(callLogList);
		// The sort uses ZaldatiaCallLog's own ordering, which replaces the date-descending order
		// from the query.
		Collections.sort(callLogList);
		return callLogList;
	}

	
	public void getVopHistory(List<ZaldatiaCallLog> callLogList) {
		List<ZaldatiaCallLog> vopList = new ArrayList<ZaldatiaCallLog>();
		Cursor cursor = db.query(TABLE_NAME, 
								 null, 
								 null, 
								 null, 
								 null, 
								 null, 
								 "date desc");
		
		if (cursor != null && cursor.moveToFirst()) {
			do {
				vopList.add(new ZaldatiaCallLog(cursor.getString(cursor
						.getColumnIndex("name")), cursor.getString(cursor
						.getColumnIndex("number")), cursor.getInt(cursor
						.getColumnIndex("type")), cursor.getLong(cursor
						.getColumnIndex("date")), cursor.getLong(cursor
						.getColumnIndex("duration"))));
			} while (cursor.moveToNext());
		}
		if (cursor != null && !cursor.isClosed())
			cursor.close();
		cursor = null;
		callLogList.addAll(vopList);
	}
	
	public void setContactList(List<ZaldatiaContact> list) {
		this.list = list;
	}
	
	public List<ZaldatiaContact> getContactList() {
		return list;
	}
	
	 /**
     * Method used to clean the contents of this class
     */
    public void clean() {
    	closeVopDb();
    	// The SDK5 helper holds the content observer, so it is cleaned only on OS version 5 and
    	// above.
    	if(osVersion >= 5){
    		VOPContentManagerSDK5Higher.getInstance().clean(context);
    	}
    	if(list != null) {
    		list.clear();
    		list = null;
    	}
    	if(contactList != null) {
    		contactList.clear();
    		contactList = null;
    	}
    	// After this, getInstance() returns a fresh manager that needs init() again.
    	vOPContentManager = null;
    }
    
    /**
     * This method sets the value of contacts Loaded 
     */
    public void setContactsLoaded(boolean recordsLoaded) {
    	contactsLoaded = recordsLoaded;
    }
    
    /**
     * This method returns the value of the flag contactsLoaded.
     */
    public boolean isContactsLoaded() {
    	return contactsLoaded;
    }
}
