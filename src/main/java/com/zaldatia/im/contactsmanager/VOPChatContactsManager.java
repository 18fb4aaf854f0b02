package com.zaldatia.im.contactsmanager;

import com.zaldatia.models.VOPChatContactsInfo;

import java.util.Vector;

/**
 * 
 * VOPChatContactsManager class holds the list of contacts the user is chatting with.
 *
 */
public class VOPChatContactsManager 
{
	private static VOPChatContactsManager chatContactsManager=null;
	private VOPChatContactsInfo chatContactsInfo;
	private Vector<VOPChatContactsInfo> chatContactsVector=new Vector<VOPChatContactsInfo>();
	
	/**
	 * method  returns the singleton instance of VOPChatContactsManager using 
	 * it you can access VOPChatContactsManager functionalities.
	 * @return VOPChatContactsManager
	 */
	public static VOPChatContactsManager getChatContactsManager()
	{
		if(chatContactsManager==null) {
			chatContactsManager=new VOPChatContactsManager();
		}
		return chatContactsManager;
	}
	
	/**
	 * add the contact inside the chat vector.
	 * @param userid
	 * @param username
	 * @param userstatus
	 * @param gateway
	 */
	public void addContactsInChatList(String userid,String username,int userstatus,String gateway,boolean isPingMessage,int chatMessageCount) 
	{
		 chatContactsVector.add( new VOPChatContactsInfo(userid, username,userstatus,gateway,isPingMessage,chatMessageCount));		
	}

	/**
	 * remove the contact from chat vector using index
	 * @param position
	 */
	public void removeContactsFromChatList(int position) 
	{
		chatContactsVector.removeElementAt(position);
	}
	
	public void removeContactsFromChatList(String userId) {
		for( int count=0;count<chatContactsVector.size();count++){
			VOPChatContactsInfo chatInfo = chatContactsVector.get(count);
			if(chatInfo!=null && userId.equals(chatInfo.getUserid())){
				chatContactsVector.removeElementAt(count);
				break;
			}
		}
	}
	
	/**
	 * get the contacts from chats vector using index
	 * @param position
	 * @return VOPChatContactsInfo
	 */
	public VOPChatContactsInfo getContactsFromChatList(int position)
	{
		return chatContactsVector.elementAt(position);
	}
	
	/**
	 * get the size of chat contacts vector
	 * @return int
	 */
	public int getChatContactsListSize() {
		return chatContactsVector.size();
	}
	
	/**
	 * remove all chat contacts vector.
	 */
	public void removeAllChatListContacts() {
		chatContactsVector.clear();
	}
	
	/**
	 * remove the contacts of specific geteway from vector using gateway.
	 * @param gateway
	 */
	public void removeGatewayContactsChatList(String gateway) {
		for(int i=chatContactsVector.size()-1;i>=0; i--) {
			String existgateway=chatContactsVector.elementAt(i).getGateway();
			if(gateway.equalsIgnoreCase(existgateway)){
				chatContactsVector.removeElementAt(i);
 			}
		}
	}
	
	/**
	 *  check the provided userid is available or not in vector
	 * @param userId
	 * @return boolean
	 */
	public boolean isContactExistInChatList(String userId) {
		boolean isExist = false;
		for (int i = 0; i <= chatContactsVector.size()-1; i++) {
			chatContactsInfo = chatContactsVector.elementAt(i);
			if(userId.equalsIgnoreCase(chatContactsInfo.getUserid())) {
				isExist = true;
				break;
			}
		}
		return isExist;
	}
	
	/**
	 * set the user status in the chat vector.
	 * @param userid
	 * @param userStatus
	 */
	public void setUserStatusChatList(String userid,int userStatus )
	{
		int vectorSize=0;
		if(chatContactsVector.size()>0) {
			vectorSize=chatContactsVector.size()-1;
		}
		else {
			return;
		}
		for (int i=0;i<=vectorSize;i++) {  
			chatContactsInfo=chatContactsVector.elementAt(i);
			String uid=chatContactsInfo.getUserid();
			if(uid.equalsIgnoreCase(userid)) {
				chatContactsInfo.setUserstatus(userStatus);
				break;
			}
		}
	}
	
	
	/**
	 * set the user chat counter in chat vector.
	 * @param userId
	 */
	public void setChatListChatCounter (String userId) {
		for (int i=0;i<=chatContactsVector.size()-1;i++) {
			chatContactsInfo=chatContactsVector.elementAt(i);
			String userid=chatContactsInfo.getUserid();
			if(userid.equals(userId)) {
				int chatCount=chatContactsInfo.getChatMessageCount();
				chatContactsInfo.setChatMessageCount(chatCount+1);
				break;
			}
		}
	}
	
	/**
	 * reset the counter for this user into the chat list.
	 * @param uid
	 */
	public void setChatMessageCounter(String uid)
	{
		for(int i=0;i<=chatContactsVector.size()-1;i++) {
			chatContactsInfo=chatContactsVector.elementAt(i);
			String userId=chatContactsInfo.getUserid();
			if(userId.equalsIgnoreCase(uid)) {
				chatContactsInfo.setChatMessageCount(0);
			}
		}
	}
}
