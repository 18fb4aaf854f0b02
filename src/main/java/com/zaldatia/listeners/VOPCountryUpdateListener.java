/*
 * Callback interface whose single method is handed a response string.
 */
package com.zaldatia.listeners;

public interface VOPCountryUpdateListener {
	public void countryUpdateListener(String response);
}
