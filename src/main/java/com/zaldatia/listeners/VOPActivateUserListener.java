/*
 * Callback interface whose single method is handed a response string.
 */
package com.zaldatia.listeners;

public interface VOPActivateUserListener {
	public void activateResponse(String response);
}
