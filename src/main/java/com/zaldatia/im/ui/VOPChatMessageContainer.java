/*
 * Keeps chat message history in memory per id, through a lazily created shared instance. Each id
 * maps to a handler whose vector gets each new message appended, creating the entry on first put.
 * Every append also copies that vector's size into VOPChatWindow.vSize.
 */
package com.zaldatia.im.ui;

import java.util.Hashtable;
import java.util.Vector;

public class VOPChatMessageContainer {
	private static VOPChatMessageContainer chatMessageContainer = null;

	private Hashtable<String, ChatMessageHandler> hash = new Hashtable<>();

	/**
	 * Scratch reference reused by putDataToHash; it holds no state between calls.
	 */
	private ChatMessageHandler chatMessageHandler;

	/***************************************************************************
	 * Returns the shared chat message container, creating it on first use.
	 * 
	 * @return the chat message container
	 */
	public static VOPChatMessageContainer getVOPChatMessageContainer() {

		if (chatMessageContainer == null)
			chatMessageContainer = new VOPChatMessageContainer();

		return chatMessageContainer;

	}

	public void putDataToHash(String id, CharSequence msg) {
		boolean blnExists = hash.containsKey(id);
		

		if (blnExists) {
			chatMessageHandler = hash.get(id);
			chatMessageHandler.setChatMessage(msg);

		} else {

			createNewRecord(id, msg);

		}

	}

	/**
	 * For an unknown id this returns a new empty handler that is not stored, so messages added to
	 * it are not kept in the container.
	 */
	public ChatMessageHandler getDataFromHash(String id) {
		if (hash.containsKey(id))
			return hash.get(id);
		else
			return new ChatMessageHandler();

	}

	public void createNewRecord(String id, CharSequence message) {

		ChatMessageHandler cmh = new ChatMessageHandler();
		cmh.setChatMessage(message);
		hash.put(id, cmh);

	}

	public void removeRecord(String id) {
		if (hash.containsKey(id))
			hash.remove(id);
	}

	public void removeAllRecords() {
		hash.clear();
	}

	class ChatMessageHandler {
		Vector<CharSequence> chatMessage = new Vector<>();

		public Vector<CharSequence> getChatMessage() {
			return chatMessage;
		}

		public void setChatMessage(CharSequence chatMessage) {
			this.chatMessage.addElement(chatMessage);
			
			// vSize reflects the conversation appended to most recently; for example, a third
			// message for one id sets it to 3.
			VOPChatWindow.vSize = this.chatMessage.size();
			
		}

	}

}
