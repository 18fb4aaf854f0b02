package com.zaldatia.models;

/**
 * One phone number of a contact, as ContactsUtils loads it.
 */
public class VOPContactInfo {

	private final String displayName;
	private final String number;
	private final int type;

	/**
	 * All three values are kept as given and never change.
	 */
	public VOPContactInfo(String displayName, String number, int type) {
		this.displayName = displayName;
		this.number = number;
		this.type = type;
	}
}
