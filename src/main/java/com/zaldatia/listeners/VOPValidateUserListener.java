/*
 * Callback interface whose single method gets an integer response code and a user string.
 */
package com.zaldatia.listeners;

public interface VOPValidateUserListener {
	public void responseUserValidation(int responseCode, String user);
}
