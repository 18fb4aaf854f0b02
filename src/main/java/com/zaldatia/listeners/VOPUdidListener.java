/*
 * Callback interface whose single method is handed an integer response code.
 */
package com.zaldatia.listeners;

public interface VOPUdidListener {
	public void udidResponseReceived(int responseCode);
}
