package com.zaldatia.utils;

import com.zaldatia.models.ZaldatiaContact;

import java.util.Comparator;

public class ContactComparator  implements Comparator{
	/**
	 * Both arguments must be ZaldatiaContact instances, or the cast throws ClassCastException;
	 * ordering is whatever ZaldatiaContact.compareTo defines.
	 */
	public int compare(Object arg0, Object arg1) {
		ZaldatiaContact vc1 = (ZaldatiaContact)arg0;
		ZaldatiaContact vc2 = (ZaldatiaContact)arg1;		
		return vc1.compareTo(vc2);
	}
    public boolean equals(Object obj)
    {
    return obj instanceof ContactComparator;
    }
}
