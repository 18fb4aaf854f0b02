/*
 * Backs two content authorities, ContactsContract's and "icc", with one provider class. Each
 * instance holds its own in-memory SQLite database with both tables. install registers one
 * instance per authority and keeps them in static fields, so the static phone and sim helpers can
 * insert rows straight into the right database. install must therefore run before those helpers
 * and before the app queries. query picks the table by authority and records the cursors of number
 * lookups for the tests to check.
 */
package com.zaldatia;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.ContactsContract;

import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

/**
 * The phone's contacts (ContactsContract's phone numbers) and the SIM's (content://icc/adn) for
 * the tests, which Robolectric does not provide: rows kept in SQLite, queried as the app asks.
 */
public class PhoneContacts extends ContentProvider {

	private SQLiteDatabase db;

	private static PhoneContacts phone, sim;

	/** The cursors of the number lookups ("data1 like ?") the app made. */
	static final List<Cursor> lookups = new ArrayList<>();

	static void install() {
		// Cleared here so that lookups from an earlier test are not counted.
		lookups.clear();
		phone = Robolectric.setupContentProvider(PhoneContacts.class, ContactsContract.AUTHORITY);
		sim = Robolectric.setupContentProvider(PhoneContacts.class, "icc");
	}

	static void phone(String name, String number) {
		ContentValues row = new ContentValues();
		row.put("display_name", name);
		row.put("data1", number);
		phone.db.insert("phones", null, row);
	}

	static void sim(String name, String number) {
		ContentValues row = new ContentValues();
		row.put("name", name);
		row.put("number", number);
		sim.db.insert("adn", null, row);
	}

	@Override
	public boolean onCreate() {
		db = SQLiteDatabase.create(null);
		db.execSQL("CREATE TABLE phones(_id INTEGER PRIMARY KEY, display_name TEXT, data1 TEXT)");
		db.execSQL("CREATE TABLE adn(_id INTEGER PRIMARY KEY, name TEXT, number TEXT)");
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
		// The icc authority reads the adn table, and every other authority, including
		// ContactsContract's, reads phones, whatever the Uri's path.
		Cursor cursor = db.query(uri.getAuthority().equals("icc") ? "adn" : "phones", projection, selection, args, null, null, sortOrder);
		if ("data1 like ?".equals(selection)) {
			lookups.add(cursor);
		}
		return cursor;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] args) {
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] args) {
		return 0;
	}
}
