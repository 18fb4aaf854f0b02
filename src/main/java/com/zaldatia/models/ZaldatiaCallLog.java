package com.zaldatia.models;

/**
 * A row of the app's own call history (table vopcalllog): type as in CallLog.Calls, date in
 * epoch milliseconds, duration in seconds. The newest call comes first.
 */
public class ZaldatiaCallLog implements Comparable<ZaldatiaCallLog> {

	private final String name;
	private final String number;
	private final int type;
	private final long date;
	private final long duration;

	public ZaldatiaCallLog(String name, String number, int type, long date, long duration) {
		this.name = name;
		this.number = number;
		this.type = type;
		this.date = date;
		this.duration = duration;
	}

	public String getName() {
		return name;
	}

	public String getNumber() {
		return number;
	}

	public int getType() {
		return type;
	}

	public long getDate() {
		return date;
	}

	public long getDuration() {
		return duration;
	}

	/**
	 * The other's date is compared to this one's, reversed, so sorting puts the newest call first.
	 * Long.compare cannot overflow as a subtraction could.
	 */
	public int compareTo(ZaldatiaCallLog another) {
		return Long.compare(another.date, date);
	}
}
