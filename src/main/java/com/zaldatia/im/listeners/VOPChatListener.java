/*
 * Single callback for a received chat message, passing no message data.
 */
package com.zaldatia.im.listeners;

public interface VOPChatListener
{
	public void chatMessageReceived();
}
