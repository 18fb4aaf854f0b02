package com.zaldatia.im.listeners;

/**
 * It's Listener will communicate when Credentials received from server
 */
public interface VOPCredentialsListener {
			
	/**
	 * Credentials received.
	 * 
	 * @param status_ the status
	 * @param serverName the server name
	 * @param port the port
	 */
	public void credentialsReceived(String status_, String serverName, String port);

}
