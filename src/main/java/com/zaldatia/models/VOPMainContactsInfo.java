/*
 * Holds one main-list contact: id, name, gateway, personal message, numeric status, chat-open flag
 * and message count from the constructor, plus a hash and an icon bitmap that are set later. An
 * icon arrives either as a ready Bitmap through setIconBitmap or as Base64 text, which setBitmap
 * decodes with BitmapFactory and then passes to setIconBitmap.
 */
package com.zaldatia.models;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.zaldatia.im.xmpp.facebook.Base64;

import java.io.IOException;

public class VOPMainContactsInfo {
	// vars
	public String userid = null;
	public String username = null;
	public String gateway = null;
	public String userPersonalMessage = null;
	public int userstatus;
	public boolean ischatopened;
	public int chatMessageCount;
	private String hash;
	private Bitmap iconBitmap;

	// construct
	public VOPMainContactsInfo(String userid, String username, int userstatus, String gateway, boolean ischatopened, String userPersonalMessage, int chatMessageCount) {
		this.userid = userid;
		this.username = username;
		this.userstatus = userstatus;
		this.gateway = gateway;
		this.ischatopened = ischatopened;
		this.userPersonalMessage = userPersonalMessage;
		this.chatMessageCount = chatMessageCount; 
		
		// Hash and icon are not constructor arguments, so a new contact has neither until setHash
		// and setBitmap or setIconBitmap are called.
		this.hash = null;
		this.iconBitmap = null;
		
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

	public boolean isIschatopened() {
		return ischatopened;
	}

	public void setIschatopened(boolean ischatopened) {
		this.ischatopened = ischatopened;
	}

	public String getUserPersonalMessage() {
		return userPersonalMessage;
	}

	public void setUserPersonalMessage(String userPersonalMessage) {
		this.userPersonalMessage = userPersonalMessage;
	}

	public int getChatMessageCount() {
		return chatMessageCount;
	}

	public void setChatMessageCount(int chatMessageCount) {
		this.chatMessageCount = chatMessageCount;
	}
	
	public void setHash(String hash) {
		this.hash = hash;
	}
	
	public String getHash() {
		return this.hash;
	}
	
	public void setBitmap(String decodeBitmap){		
		// Starts empty so a failed decode still leaves a usable array; BitmapFactory then gets
		// zero bytes and returns null, which clears any earlier icon.
		byte[] data= new byte[0];
		try {
			// Trims surrounding whitespace before decoding; a null argument throws
			// NullPointerException here, and the IOException catch does not handle it.
			data = Base64.decode(decodeBitmap.trim());
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Bytes that do not form a supported image also make decodeByteArray return null, so the
		// icon can end up null without any exception.
		setIconBitmap(BitmapFactory.decodeByteArray(data, 0,  data.length));
	}
	
	public void setIconBitmap(Bitmap user_image) {
		this.iconBitmap = user_image;
	}
	
	public Bitmap getIconBitmap(){
		return this.iconBitmap;
	}
	
}
