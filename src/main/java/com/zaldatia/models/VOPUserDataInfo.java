/*
 * Process-wide holder shared through a static instance, carrying a balance-share target number and
 * amount plus a second-pass-code flag; values set by one caller are read back unchanged by any
 * other.
 */
package com.zaldatia.models;

public class VOPUserDataInfo {
	private static VOPUserDataInfo userDataInfo;
	private String balanceshareToNumber;
	private String balanceshareAmount;
	private boolean isSecondPassCode;
	
	
	public boolean isSecondPassCode() {
		return isSecondPassCode;
	}

	public void setSecondPassCode(boolean isSecondPassCode) {
		this.isSecondPassCode = isSecondPassCode;
	}

	/**
	 * The first call creates the instance and later calls return that same object.
	 */
	public static VOPUserDataInfo getUserDataInfo() {
		if(userDataInfo == null) {
			userDataInfo = new VOPUserDataInfo(); 
		}
		return userDataInfo;
	}

	public String getBalanceshareToNumber() {
		return balanceshareToNumber;
	}

	public void setBalanceshareToNumber(String balanceshareToNumber) {
		this.balanceshareToNumber = balanceshareToNumber;
	}

	public String getBalanceshareAmount() {
		return balanceshareAmount;
	}

	/**
	 * The amount is kept as a String and is never parsed or checked here.
	 */
	public void setBalanceshareAmount(String balanceshareAmount) {
		this.balanceshareAmount = balanceshareAmount;
	}
}
