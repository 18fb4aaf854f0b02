package com.zaldatia.im.listeners;

/**
 * Listener communicate from Server while InVaildCredentials
 */
public interface VOPInvalidCredentialsListener {
	
	/**
	 * Invalid credentials message received.
	 * @param message the message
	 */
	public void invalidCredentialsMessageReceived(String message);

}
