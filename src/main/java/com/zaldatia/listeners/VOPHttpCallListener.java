/*
 * Callback interface whose single method is handed a response body string.
 */
package com.zaldatia.listeners;

public interface VOPHttpCallListener {
	public void callStartOnSuccessResponse(String responseBody);
}
