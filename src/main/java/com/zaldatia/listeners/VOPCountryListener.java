/*
 * Callback interface whose single method is handed a country string.
 */
package com.zaldatia.listeners;

public interface VOPCountryListener {
	public void countryReceived(String country);
}
