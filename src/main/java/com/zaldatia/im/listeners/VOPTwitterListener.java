/*
 * Receives tweet results as an int status, plus the authorization success or failure that
 * VOPTwitterAuthenticationRequest reports.
 */
package com.zaldatia.im.listeners;

public interface VOPTwitterListener {
	
	public void tweetsReceived(int status);
	public void twitterOnAuthSuccess();	
	public void twitterOnAuthFailed();
		
}
