package com.zaldatia.im.listeners;

/**
 * Listener notified when an add-contact request is received.
 */
public interface VOPAddContactRequestListener {
	
	/**
	 * contactName identifies the contact who sent the request.
	 */
	public void addContactRequestReceived(String contactName);

}
