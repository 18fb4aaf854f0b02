package com.zaldatia.models;

/**
 * The account's credentials as stored in the preferences.
 */
public class UserInfo {

	private final String username;
	private final String password;

	/**
	 * Both values are kept as given, unchecked, and never change.
	 */
	public UserInfo(String username, String password) {
		this.username = username;
		this.password = password;
	}

	public String getUsername() {
		return username;
	}

	public String getPassword() {
		return password;
	}
}
