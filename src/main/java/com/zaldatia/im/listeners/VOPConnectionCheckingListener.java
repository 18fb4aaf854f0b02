package com.zaldatia.im.listeners;

/**
 * The interface VOPConnectionCheckingListener.
 */
public interface VOPConnectionCheckingListener {
	
	/**
	 * Connection closed.
	 */
	public void connectionClosed();

}
