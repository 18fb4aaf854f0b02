package com.zaldatia.calling;

import android.content.Context;

import com.zaldatia.utils.VOPCurrentLocation;
import com.zaldatia.utils.VOPSystemServices;
import com.zaldatia.utils.VOPUtility;

/**
 * Tells whether a call made while roaming stays within the EU roaming zone.
 */
public class ZaldatiaRoamingHandler {

	private static ZaldatiaRoamingHandler instance;

	/**
	 * clean() drops the instance; the next call here makes a new one.
	 */
	public static ZaldatiaRoamingHandler getInstance() {
		if (instance == null) {
			instance = new ZaldatiaRoamingHandler();
		}
		return instance;
	}

	/**
	 * EU roaming: the SIM's home network (the IMSI's MCC), the visited network and the dialled
	 * country are all in the EU zone. A number without an international prefix is a number of the
	 * visited country.
	 */
	public boolean isEURoamingAvailable(String phoneNumber, String imsi, Context context) {
		String networkOperator = VOPSystemServices.getTelephonyManager(context).getNetworkOperator();
		// The network operator is MCC plus MNC, and its first three digits are the MCC. An empty
		// or shorter value, as when no network is registered, means no EU roaming.
		if (networkOperator == null || networkOperator.length() < 3
				|| !VOPUtility.isIMSIExistInMccList(imsi)
				|| !VOPUtility.isCurrentMccExistInMccList(networkOperator.substring(0, 3))) {
			return false;
		}
		if (!VOPUtility.isInternationalNumber(phoneNumber)) {
			VOPCurrentLocation location = VOPCurrentLocation.getInstance(context);
			return location.getSelectedCountry() != null
					&& VOPUtility.isDialledCCExistInCCList(location.getSelectedCountry().getCountryCC());
		}
		// "+4930…" and "004930…" both become "4930…"; any other number has three prefix characters
		// dropped.
		String digits = phoneNumber.substring(phoneNumber.startsWith("+") ? 1 : phoneNumber.startsWith("00") ? 2 : 3);
		// Country codes are one to three digits long and none is the start of another.
		for (int length = 1; length <= 3 && length <= digits.length(); length++) {
			if (VOPUtility.isDialledCCExistInCCList(digits.substring(0, length))) {
				return true;
			}
		}
		return false;
	}

	public void clean() {
		instance = null;
	}
}
