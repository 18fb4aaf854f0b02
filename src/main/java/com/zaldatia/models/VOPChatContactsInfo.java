/*
 * Holds one chat contact's id, name, gateway, numeric status, ping flag and message count as plain
 * values, set by the constructor and changed through setters. Only the count is private; the other
 * fields are public, so callers can write them directly without going through a setter.
 */
package com.zaldatia.models;

public class VOPChatContactsInfo {
	// vars
	public String userid = null;
	public String username = null;
	public String gateway = null;
	public int userstatus;
	public boolean isPingMessage = false;
	/**
	 * Reachable only through getChatMessageCount and setChatMessageCount, unlike the public fields
	 * above; nothing stops it from going negative.
	 */
	private int chatMessageCount;
	    
	// construct
	public VOPChatContactsInfo(String userid, String username, int userstatus,
			String gateway, boolean isPingMessage, int chatMessageCount) {
		// Stores each argument as given, nulls included, with no validation.
		this.userid = userid;
		this.username = username;
		this.userstatus = userstatus;
		this.gateway = gateway;
		this.isPingMessage = isPingMessage;
		this.chatMessageCount = chatMessageCount;
	}

	// getters-setters
	public String getUserid() {
		return userid;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public int getUserstatus() {
		return userstatus;
	}

	public void setUserstatus(int userstatus) {
		this.userstatus = userstatus;
	}

	public String getGateway() {
		return gateway;
	}

	public void setGateway(String gateway) {
		this.gateway = gateway;
	}

	public boolean isPingMessage() {
		return isPingMessage;
	}

	public void setPingMessage(boolean isPingMessage) {
		this.isPingMessage = isPingMessage;
	}

	public int getChatMessageCount() {
		return chatMessageCount;
	}

	public void setChatMessageCount(int chatMessageCount) {
		this.chatMessageCount = chatMessageCount;
	}
}
