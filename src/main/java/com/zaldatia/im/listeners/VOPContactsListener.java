package com.zaldatia.im.listeners;

/**
 * The interface VOPContactsListener.
 */
public interface VOPContactsListener {
	
	/**
	 * Contact added.
	 */
	public void contactAdded();

}
