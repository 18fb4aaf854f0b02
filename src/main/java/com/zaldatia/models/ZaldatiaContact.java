package com.zaldatia.models;

/**
 * A phone or SIM contact: a name and one number. Contacts sort by name, case-insensitively.
 */
public class ZaldatiaContact implements Comparable<ZaldatiaContact> {

	private final String name;
	private final String number;

	public ZaldatiaContact(String name, String number) {
		// A contact without a name gets the same "(Unknown)" that VOPContentManager.getName gives.
		this.name = (name == null || name.length() == 0) ? "(Unknown)" : name;
		this.number = number;
	}

	public String getName() {
		return name;
	}

	public String getNumber() {
		return number;
	}

	/**
	 * The stored name is never null, so no null check is needed. Names differing only in case
	 * compare as equal.
	 */
	public int compareTo(ZaldatiaContact another) {
		return name.compareToIgnoreCase(another.name);
	}
}
