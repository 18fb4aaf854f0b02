package com.zaldatia.im.contactsmanager;

import com.zaldatia.models.VOPMainContactsInfo;
import com.zaldatia.service.ZaldatiaService;
import com.zaldatia.utils.APPLog;

import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

/**
 * 
 * VOPMainContactsManager class handles main contacts list in which all types of chat users exists.
 * 
 *
 */
public class VOPMainContactsManager
{
	private static VOPMainContactsManager contactsManager=null;
	private VOPMainContactsInfo mainContactsInfo;
	private Map<String, Integer> userChat = new HashMap<String, Integer>();
	private Vector<VOPMainContactsInfo> mainContactsVector = new Vector<VOPMainContactsInfo>();
	private Vector<VOPMainContactsInfo> tempContactsVector = new Vector<VOPMainContactsInfo>();
	private boolean isSearching = true;
	private VOPMainContactsManager() { }
	
	/**
	 * method used to get the VOPMainContactsManager instance,using this method
	 * you can access the VOPMainContactsManager methods.
	 * @return VOPMainContactsManager
	 */
	public static VOPMainContactsManager getMainContactsManager()
	{
		if(contactsManager==null) {
			contactsManager=new VOPMainContactsManager();
		}
		return contactsManager;
	}
	
	/**
	 * 
	 * @param userid   user id
	 * @param username	user name
	 * @param userstatus  user status
	 * @param gateway    gate way type
	 * @param ischatopened  is user have opened the chat
	 * @param userPersonalMessage personal message
	 */
	
	public void addContactsInMainList(String userid,
										   String username,
										   int userstatus,
										   String gateway,
										   boolean ischatopened,
										   String userPersonalMessage,
										   int chatMessageCount)
	{
		/* check whether the service is connected and the user id is for skype and 
		 * skype option is off.. if so don't add the contact in main list otherwise
		 * add it into the main list*/
		
		if ((ZaldatiaService.isReady() && ZaldatiaService.getInstance().isSkypeOff()) && (userid.indexOf("@skype") > -1)) 
		{
			// Don't allow to add skype contact when skype option is off.
			return;
		} 
		mainContactsVector.add(new VOPMainContactsInfo(userid, username, userstatus, gateway, ischatopened, userPersonalMessage, chatMessageCount));
	}
	
	/**
	 * used to remove the contact from main vector list
	 * @param userid  userid of the contact which is to be removed
	 */
	
	public void removeContactFromMainList(String userid)
	{
		int listSize=mainContactsVector.size();
		for(int i=0;i<listSize;i++){
			String jid=mainContactsVector.elementAt(i).getUserid();
			if(userid.equals(jid)){
				mainContactsVector.removeElementAt(i);
				break;
			}
		}
	}

	/**
	 * used to get the user id from main vectors using index
	 * @param position  index of main vector
	 * @return String  userid 
	 */
	public String getUserId(int position) {
		return mainContactsVector.elementAt(position).getUserid();
	}
	
	/**
	 * used to get the VOPMainContactsInfo on the basis of contact index.
	 * @param position : contact index of mainContactsVector
	 * @return  VOPMainContactsInfo
	 */
	
	public VOPMainContactsInfo getContactsFromMainList(int position)
	{
		return mainContactsVector.elementAt(position);
	}
	
	/**
	 * used to get the size of main list
	 * @return int
	 */
	
	public int getMainContactsListSize()
	{
		return mainContactsVector.size();
	}
	
	/**
	 * used to remove all contacts from main list
	 */
	
	public void removeAllMainListContacts()
	{
		mainContactsVector.clear();
	}

	
	/**
	 * used to remove the contact from main list on the basis of gateway type 
	 * @param gateway  :  gateway type ex:yahoo,gtalk etc
	 */
	
	public void removeGatewayContactsMainList(String gateway)
	{
		APPLog.i("Main Contacts","GATE WAY***"+gateway);
		
		for (int i = mainContactsVector.size() - 1; i >= 0; i--) {
			String existgateway = mainContactsVector.elementAt(i).getGateway();
			if (gateway.equalsIgnoreCase(existgateway)) {
				mainContactsVector.removeElementAt(i);
			}
		}
		
		APPLog.i("after remove","GATE WAY vector size" +mainContactsVector.size());
	}
	
	/**
	 * count the contacts chat for notification purpose.
	 * @param userId :userid 
	 */
	
	public void setMainListChatCounter(String userId)
	{
		for (int i = 0; i <= mainContactsVector.size() - 1; i++) {
			mainContactsInfo = mainContactsVector.elementAt(i);
			String userid = mainContactsInfo.getUserid();
			if (userid.equalsIgnoreCase(userId)) {
				int chatCount = mainContactsInfo.getChatMessageCount();
				userChat.put(userId, chatCount);
				mainContactsInfo.setChatMessageCount(chatCount + 1);
				break;
			}
		}
	}
	
	public void setChatMessageCounter(String uid) {
		for (int i=0;i<=mainContactsVector.size()-1;i++) {
			mainContactsInfo=mainContactsVector.elementAt(i);
			String userId=mainContactsInfo.getUserid();
			if(userId.equalsIgnoreCase(uid)) {
			    userChat.remove(uid);
				mainContactsInfo.setChatMessageCount(0);
				break;
			}
		}
	}
	/**
	 * used to clear the users with pending chats
	 */
	public void clearTotalChats(){
		userChat.clear();
	}
	
	/**
	 * used to get the total chats counts
	 * @return int
	 */
	
	public int getTotalChats() {
		return userChat.size();
	}
	
	/**
	 * used to reset the chats count value of all contacts
	 */
	
	public void setAllChatMessageCounter(){
		userChat.clear();
		for (int i=0;i<mainContactsVector.size();i++) 
		{
			mainContactsVector.elementAt(i).setChatMessageCount(0);
		}	
	}
	
	/**
	 * used to set the PersonalMessage of a contact
	 * @param userid  userid of the contact
	 * @param personalMessage PersonalMessage of the contact to be set.
	 */
	
	public void setUserPersonalMessage(String userid,String personalMessage)
	{
		for (int i=0;i<=mainContactsVector.size()-1;i++) {  
			mainContactsInfo=mainContactsVector.elementAt(i);
			String uid=mainContactsInfo.getUserid();
			if(uid.equalsIgnoreCase(userid)) {
				mainContactsInfo.setUserPersonalMessage(personalMessage);
				break;
			}
		}
	}
	public void setUserName(String userid,String name)
	{
		for (int i=0;i<=mainContactsVector.size()-1;i++) {  
			mainContactsInfo=mainContactsVector.elementAt(i);
			String uid=mainContactsInfo.getUserid();
			if(uid.equalsIgnoreCase(userid)) {
				mainContactsInfo.setUsername(name);
				break;
			}
		}
	}
	/**
	 * used to check the contact exist or not in the contacts list
	 * @param userId  userid
	 * @return boolean
	 */
	
	public boolean isContactExistInMainList(String userId) {
		boolean isExist=false;
		for(int i=0;i<=mainContactsVector.size()-1;i++) {
			mainContactsInfo=mainContactsVector.elementAt(i);
			if(userId.equalsIgnoreCase(mainContactsInfo.getUserid())) {
				isExist=true;
				break;
			}
		}
		return isExist;
	}
	
	/**
	 * get username from main list
	 * @param userId
	 * @return username, or null if the contact is not in the list
	 */
	public String getUsernameFromMainList(String userId) {
		mainContactsInfo = getUserFromMainList(userId);
		if(mainContactsInfo != null)
			return mainContactsInfo.getUsername();
		else
			return null;
	}
	
	/**
	 * 
	 * @param userId userid
	 * @return VOPMainContactsInfo
	 */
	public VOPMainContactsInfo getUserFromMainList(String userId) {
		for(int i=0;i<=mainContactsVector.size()-1;i++) {
			mainContactsInfo=mainContactsVector.elementAt(i);
			if(userId.equalsIgnoreCase(mainContactsInfo.getUserid())) {
				return mainContactsInfo;
			}
		}
		return null;
	}
	/**
	 * used to set the user display icon
	 * @param userid
	 * @param encodedDisplayIcon
	 */
	
	public void setUserDisplayIcon(String userid,String encodedDisplayIcon) {
		for (int i=0;i<=mainContactsVector.size()-1;i++) {  
			mainContactsInfo=mainContactsVector.elementAt(i);
			String uid=mainContactsInfo.getUserid();
			if(uid.equalsIgnoreCase(userid)) {
				mainContactsInfo.setBitmap(encodedDisplayIcon);
				break;
			}
		}
	}
	
	/**
	 * used to get the contact hash
	 * @param userId
	 * @return icon hash, or null if the contact is not in the list
	 */
	
	public String getUserIconHash(String userId) {
		for(int i=0;i<=mainContactsVector.size()-1;i++) {
			mainContactsInfo=mainContactsVector.elementAt(i);
			if(userId.equalsIgnoreCase(mainContactsInfo.getUserid())) {
				return mainContactsInfo.getHash();
			}
		}
		return null;
	}
	
	/**
	 * used to set the user status in main list
	 * @param userId userid
	 * @param usersStatus user status
	 * @param hash icon hash
	 */
	
	public void setUserStatusMainList(String userId,int usersStatus, String hash) {
		if(usersStatus != 0 ) {
			for (int i=0;i<=mainContactsVector.size()-1;i++) {  
				mainContactsInfo=mainContactsVector.elementAt(i);
				String userid=mainContactsInfo.getUserid();
				if(userid.equalsIgnoreCase(userId)) {
					mainContactsInfo.setUserstatus(usersStatus);
					mainContactsInfo.setHash(hash);
					mainContactsVector.insertElementAt(mainContactsInfo, 0);
					mainContactsVector.removeElementAt(i+1);
					break;
				}
			}
		} 
		  else //offline status: move the contact to the end of the list
		{ 
			for (int i=0;i<=mainContactsVector.size()-1;i++) {  
				mainContactsInfo=mainContactsVector.elementAt(i);
				String userid=mainContactsInfo.getUserid();
				if(userid.equalsIgnoreCase(userId)) {
					mainContactsInfo.setUserstatus(usersStatus);
					mainContactsVector.insertElementAt(mainContactsInfo, mainContactsVector.size());
					mainContactsVector.removeElementAt(i);
					break;
				}
			}
		}
	}
	
	/**
	 * used to get the total online contacts count
	 * @return int
	 */
	
	public int getTotalOnlineContacts() {
		int totalOnline = 0;
		for(int i=0; i<mainContactsVector.size(); i++) {
			mainContactsInfo=mainContactsVector.elementAt(i);
			if(mainContactsInfo.getUserstatus() == 0) {
				break;
			} else {
				totalOnline++;
			}
		}
		return totalOnline;
	}
	
	
	/**
	 * used to sort the online and offline contacts
	 */
	
	public void sortMainListContacts() {
		boolean swapped = true;
		int c;

		// online sort
		while (swapped) {
			swapped= false;
			for (c = 0; c < mainContactsVector.size() - 1; c++) {
				int status, status1;
				status = mainContactsVector.elementAt(c).getUserstatus();
				status1 = mainContactsVector.elementAt(c+1).getUserstatus();
				if(status == 0 || status1 == 0)
					continue;
				if (mainContactsVector.elementAt(c).getUsername()
						.toUpperCase().compareTo(
								mainContactsVector.elementAt(c + 1)
										.getUsername().toUpperCase()) > 0) {
					VOPMainContactsInfo temp;
					temp =  mainContactsVector.elementAt(c);
					mainContactsVector.setElementAt(mainContactsVector
							.elementAt(c + 1), c);
					mainContactsVector.setElementAt(temp, c + 1);
					swapped= true;
				}
			}
		}

		// offline sort
		swapped = true;
		while (swapped) {
			swapped= false;
			for (c = 0; c < mainContactsVector.size() - 1; c++) {
				int status, status1;
				status = mainContactsVector.elementAt(c).getUserstatus();
				status1 = mainContactsVector.elementAt(c+1).getUserstatus();
				if(status != 0 || status1 != 0)
					continue;
				if (mainContactsVector.elementAt(c).getUsername()
						.toUpperCase().compareTo(
								mainContactsVector.elementAt(c + 1)
										.getUsername().toUpperCase()) > 0) {
					VOPMainContactsInfo temp;
					temp = mainContactsVector.elementAt(c);
					mainContactsVector.setElementAt(mainContactsVector
							.elementAt(c + 1), c);
					mainContactsVector.setElementAt(temp, c + 1);
					swapped= true;
				}
			}
		}
	}
	
	public void addSearchedContact(String searchString) {
		// keep the full list aside on the first search call
		if (isSearching) {
			tempContactsVector = mainContactsVector;
			isSearching = false;
		}
		mainContactsVector = new Vector<VOPMainContactsInfo>();
		for (int i = 0; i < tempContactsVector.size(); i++) {
			String userid = tempContactsVector.elementAt(i).getUserid()
					.toUpperCase();
			String username = tempContactsVector.elementAt(i).getUsername()
					.toUpperCase();
			if (userid.startsWith(searchString.toUpperCase())
					|| username.startsWith(searchString.toUpperCase())) {
				mainContactsVector.add(tempContactsVector.elementAt(i));
			}
		}
	}

	public void setActualList() {
		if (!isSearching) {
			mainContactsVector = tempContactsVector;
			isSearching = true;
		}
	}
	
	public void removeAllContactsFromTempVector() {
		tempContactsVector.clear();
	}
	public void removeContactFromTempVector(String userid) {
			int listSize=tempContactsVector.size();
			for(int i=listSize-1;i >= 0;i--){
				String existUserId=tempContactsVector.elementAt(i).getUserid();
				if(userid.equalsIgnoreCase(existUserId)){
					tempContactsVector.remove(i);
					break;
				}
			}
		}
}
