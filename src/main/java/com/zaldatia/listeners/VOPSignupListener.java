/*
 * Callback interface whose single method gets a response string and a failure flag.
 */
package com.zaldatia.listeners;

public interface VOPSignupListener {
	public void signupResponseReceived(String response, boolean isFailed);
}
