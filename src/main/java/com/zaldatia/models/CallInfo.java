package com.zaldatia.models;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The current SIP call as the screens hand it on: the remote party, as "sip:NUMBER@host".
 */
public class CallInfo implements Parcelable {

	private final String remoteContact;

	public CallInfo(String remoteContact) {
		this.remoteContact = remoteContact;
	}

	public String getRemoteContact() {
		return remoteContact;
	}

	public int describeContents() {
		return 0;
	}

	/**
	 * Only the remote contact is written; createFromParcel reads that one string back, so the two
	 * must change together.
	 */
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(remoteContact);
	}

	public static final Parcelable.Creator<CallInfo> CREATOR = new Parcelable.Creator<CallInfo>() {
		public CallInfo createFromParcel(Parcel in) {
			return new CallInfo(in.readString());
		}

		public CallInfo[] newArray(int size) {
			return new CallInfo[size];
		}
	};
}
