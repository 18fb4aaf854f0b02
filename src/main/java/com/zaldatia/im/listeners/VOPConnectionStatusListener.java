/*
 * Single callback that passes a connection status message as a string.
 */
package com.zaldatia.im.listeners;

public interface VOPConnectionStatusListener {

	public void connectionStatus(String message);

}
