package com.zaldatia.im.listeners;

/**
 * It's Listener will communicate when Credentials received from server
 */
public interface VOPCredentialsListener {
			
	/**
	 * Credentials received.
	 * 
	 * @param username the username
	 * @param password the password
	 * @param gateway the gateway
	 */
	public void credentialsReceived(String username, String password, String gateway);

}
