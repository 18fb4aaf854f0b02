/*
 * Plain mutable holder with no logic of its own: a version string, a name, four short string
 * values, a carabian flag and a prefix array, each reached through a getter and setter that do no
 * checking, so readers must allow for null on anything not yet set.
 */
package com.zaldatia.models;

public class VOPParsedData {
	private String xmlVersion = null;
	private String Name = null;
	private String CC = null;
	private String MCC = null;
	private String AN = null;
	private String SC = null;
	/**
	 * Stays false until setCarabian is called.
	 */
	private boolean carabian = false;
	/**
	 * Stored and returned by reference, so changes made to the array's elements by any caller are
	 * seen by every other holder of it.
	 */
	private String prefixes[];
	
	public String getName() {
		return Name;
	}
	public void setName(String name) {
		Name = name;
	}
	
	public String getCC() {
		return CC;
	}
	public void setCC(String cC) {
		CC = cC;
	}
	public String getMCC() {
		return MCC;
	}
	public void setMCC(String mCC) {
		MCC = mCC;
	}
	public String getAN() {
		return AN;
	}
	public void setAN(String aN) {
		AN = aN;
	}
	public String getSC() {
		return SC;
	}
	public void setSC(String sC) {
		SC = sC;
	}
	public String getXmlVersion() {
		return xmlVersion;
	}
	public void setXmlVersion(String xmlVersion) {
		this.xmlVersion = xmlVersion;
	}
	
	public void setCarabian(boolean carabian) {
		this.carabian = carabian;
	}
	public boolean isCarabian() {
		return carabian;
	}
	public void setPrefixes(String[] prefixes) {
		this.prefixes = prefixes;
	}
	public String[] getPrefixes() {
		return prefixes;
	}
}
