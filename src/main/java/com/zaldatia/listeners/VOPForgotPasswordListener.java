/*
 * Callback interface whose single method gets a response string and a failure flag.
 */
package com.zaldatia.listeners;

public interface VOPForgotPasswordListener {
	public void forgotResponseReceived(String response, boolean isFailed);
}
