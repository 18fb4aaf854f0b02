/*
 * Connects an XMPP client and an optional Facebook connection to the app's contact lists, chat
 * store and the service's IM handler. Outgoing calls such as login, sending messages, contact
 * changes, subscriptions and gateway registration go through imCommunicator, or through
 * fbConnection for Facebook chat ids. Incoming IMXmppListener callbacks update the main and chat
 * contact managers and the VOPGlobal login flags, and they notify the IM handler only when
 * ZaldatiaService.isReady() is true. Several callbacks refresh the shared `time` stamp; after
 * onAuth a timer compares against it and pings the server when the link has been idle. clean()
 * cancels the timer and drops both connections, so login must run again before any method that
 * uses imCommunicator.
 */
package com.zaldatia.im.utils;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.StyleSpan;

import com.velnevio.ui.R;
import com.zaldatia.im.contactsmanager.VOPChatContactsManager;
import com.zaldatia.im.contactsmanager.VOPMainContactsManager;
import com.zaldatia.im.global.VOPGlobal;
import com.zaldatia.im.ui.VOPChatMessageContainer;
import com.zaldatia.im.xmpp.engine.IMCommunicator;
import com.zaldatia.im.xmpp.engine.IMXmppListener;
import com.zaldatia.service.ZaldatiaService;
import com.zaldatia.utils.VOPApplicationUtils;

import java.io.IOException;
import java.util.Date;
import java.util.Hashtable;
import java.util.Timer;
import java.util.TimerTask;

public class VOPIMCommunicationHandler implements IMXmppListener {

	/**
	 * Lazily created shared instance returned by getInstance; login registers it as the
	 * communicator's listener.
	 */
	private static VOPIMCommunicationHandler handler;
	/**
	 * Created by login and set to null by clean, so outgoing calls need a successful login first.
	 */
	public IMCommunicator imCommunicator;
	private FBConnection fbConnection;
	/**
	 * Created by reSchedule after authentication and cancelled by clean.
	 */
	private Timer timer;
	/**
	 * Milliseconds since the epoch of the last event that touched it; ConnEstablished compares it
	 * with the current time to decide whether to ping.
	 */
	private long time;
	/**
	 * One minute, used both as the timer's delay and period and as the idle threshold.
	 */
	private final long pingTime = 60000;
	/**
	 * Reused by parseMessage and cleared at the start of each call and in clean.
	 */
	private StringBuffer sBuffer = new StringBuffer();
	/**
	 * Cleared when the contact list has been fully received.
	 */
	Hashtable hash = new Hashtable();
	
	public static VOPIMCommunicationHandler getInstance() {
		if (handler == null) handler =  new VOPIMCommunicationHandler();
		return handler;
	}
	
	public VOPIMCommunicationHandler() {
	}
	
	/**
	 * Both credentials are trimmed, and the shared instance is added as listener before start() so
	 * that callbacks after start reach this handler.
	 */
	public void login(String username, String password) {
		imCommunicator = new IMCommunicator(
				username.trim(), password.trim(), "android", 10, VOPGlobal.HOST, VOPGlobal.PORT, false);
		imCommunicator.addListener(this.getInstance());
		imCommunicator.start();
	}
	
	public void sendMessage(String userid, String message) {
		if (userid.indexOf("@chat.facebook.com") < 0)
			imCommunicator.sendMessage(userid, message);
		else 
			fbConnection.sendMessage(userid, message);
	}
	
	/**
	 * Any failure is printed and otherwise ignored.
	 */
	public void getUserCredentialsFromServer(String service) {
		try {
			imCommunicator.askServerForCredentials(service);
		}catch(Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * The service comes from the jid's domain, and no sender is passed.
	 */
	public void addContact(String jid, String name) {
		String service = getService(jid);
		addContact(jid, name, null, service);
	}
	
	public void handleSubscription(String jid, String status) {
		String service = getService(jid); 
		String name = jid.indexOf('@') > 0? jid.substring(0, jid.indexOf('@')) : jid;
		name = name.replace('%', '@');
		
		if (name.indexOf('@') > 0) name = name.substring(0, name.indexOf('@'));  
		handleSubscription(jid, name,service,status);
	}
	
	public void deleteContact(String jid) {
		String service = getService(jid);
		deleteContact(jid, service);
	}
	
	/**
	 * Requests the full roster with an empty argument; an IOException is silently dropped.
	 */
	public void getRoster() {
		try {
			imCommunicator.getRoster("");
		}catch(IOException ie) {
		}
	}
	
	/**
	 * Only service "V", or "zaldatia" with no domain, gets SERVER_NAME appended; every other id is
	 * returned unchanged.
	 */
	public String getFullId(String id, String service) {
		// For service V the server suffix is appended even when id already contains '@'; for
		// zaldatia it is appended only when id has no domain.
		if (service.equalsIgnoreCase("V") || (service.equalsIgnoreCase("zaldatia") && id.indexOf('@') < 0))
			id = id+"@"+VOPGlobal.SERVER_NAME;
		return id;
	}
	
	public String getBareJid(String id, String service) {
		if (id.indexOf("/") > 0) id = id.substring(0, id.indexOf('/')); 
		if (service.equalsIgnoreCase("yahoo")) {
			if (id.indexOf("@") > -1)
				id = id.substring(0,id.indexOf("@"));
			id = id+"@yahoo.com";
		}
		else if (service.equalsIgnoreCase("skype")) {
			if (id.indexOf("@") > -1)
				id = id.substring(0,id.indexOf("@"));
			id = id+"@skype.com";
		}
		else if (service.equalsIgnoreCase("aim")) {
			if (id.indexOf("@") > -1)
				id = id.substring(0,id.indexOf("@"));
			id = id+"@aim.com";			
		}
		else if (service.equalsIgnoreCase("icq")) {
			if (id.indexOf("@") > -1)
				id = id.substring(0,id.indexOf("@"));
			id = id+"@icq.com";
		}
		else if (service.equalsIgnoreCase("msn") || service.equalsIgnoreCase("gtalk")) {
			
			if (id.indexOf('%') > 0 && id.indexOf('@') > 0) {
				if (id.indexOf("@") > -1)
					id = id.substring(0,id.indexOf("@"));
				id = id.replace('%', '@');
			}
		}
		else if (service.equalsIgnoreCase("zaldatia")) {
			if (id.indexOf("@") < 0)
				id = id + "@"+VOPGlobal.SERVER_NAME;
		}
		return id;
	}
	
	public String getFullJid(String id, String service) {
		if (service.equals("V")) {
			if (id.indexOf('@') < 0)
				id = id + "@"+VOPGlobal.SERVER_NAME;
		}
		else {
			if (service.equals("Y") || service.equals("S") || service.equals("A") || service.equals("I")) {
				if (id.indexOf("@") > -1)
					id = id.substring(0,id.indexOf("@"));
			}else if (service.equals("M") || service.equals("G")) {
				id = id.replace('@', '%');
			}
			// Only the first character of service is used, and an unknown letter maps to "zaldatia".
			id = id + "@"+getService(service.charAt(0))+"."+VOPGlobal.SERVER_NAME;
		}
		return id;
	}
	
	public String getService(String jid) {
		return jid.indexOf("@msn") > 0? "msn" : 
				(jid.indexOf("@yahoo") > 0? "yahoo" : 
					 (jid.indexOf("@aim") >0? "aim" : 
						 (jid.indexOf("@icq") > 0? "icq" : 
							 (jid.indexOf("@gtalk") > 0? "gtalk" : 
								 (jid.indexOf("@skype") > 0 ? "skype" : "zaldatia")))));
	}
	
	/**
	 * Only upper-case letters are recognised; a lower-case or unknown letter returns "zaldatia".
	 */
	public String getService(char ch) {
		String service = "zaldatia";
		switch(ch) {
		case 'Y' :
			service = "yahoo";
			break;
		case 'M' :
			service = "msn";
			break;
		case 'G' :
			service = "gtalk";
			break;
		case 'A' :
			service = "aim";
			break;
		case 'I' :
			service = "icq";  
			break;
		case 'S' :
			service = "skype";
			break;
		}
		return service;
	}
	
	/**
	 * The mapping is dnd→2, na→0, xa or away→3, and any other text, such as "available", →1. A
	 * null status throws.
	 */
	public int getStatus(String status) {
		return status.equals("dnd") ? 2 : (status.equals("na") ? 0 : 
					(status.equals("xa") || status.equals("away")? 3 : 1));
	}
	
	/**
	 * Reverses getStatus: 1 yields null, meaning plain availability with no show value, and values
	 * outside 0–3 yield "". A contact reported as "xa" maps to 3 and comes back as "away".
	 */
	public String getPresence(int status) {
		String presence = "";
		switch(status) {
		case 0:
			presence = "na";
			break;
		case 1:
			presence = null;
			break;
		case 2:
			presence = "dnd";
			break;
		case 3:
			presence = "away";
			break;
		}
		return presence;
	}
	
	/**
	 * XMPP gets the show value from getPresence, while the Facebook connection receives the raw
	 * integer.
	 */
	public void changeSelfStatus(int status) {
		imCommunicator.sendPresence(null, null, "available", getPresence(status), null, 1);
		if (fbConnection != null)
			fbConnection.updateStatus(status);
	}
	
	public void subscribeIm(String service, String username, String password) {
		try {
			if (service.equals("facebook")) {
				fbConnection = new FBConnection();
				fbConnection.login(username,password);
				fbConnection.connect();
			} else if (!service.equalsIgnoreCase("msn") && !service.equalsIgnoreCase("gtalk") 
					&& username.indexOf('@') > -1) {
				username = username.substring(0,username.indexOf('@'));
			}
			imCommunicator.register(service, username, password);
		}catch(Exception e) {
		}
		
	}
	
	/**
	 * Facebook is only logged off locally; every other service is unregistered on the server.
	 * Failures are ignored.
	 */
	public void unSubscribeIm(String service) {
		try {
			if (!service.equals("facebook")) {
				imCommunicator.unRegister(service);
			}
			else if (fbConnection != null)  {
				fbConnection.logOff();
			}
		}catch(Exception e) {
		}
	}
	
	public void deleteContact(String contact, String service) {
		imCommunicator.deleteContact(null, service, contact, "remove");
	}
	
	/**
	 * The contact is saved to the roster before the presence subscription is requested.
	 */
	public void addContact(String contact, String name, String from, String service) {
		try {
			imCommunicator.saveContact(from, service,contact, name, null,null);
			imCommunicator.subscribe(contact,from);
		}catch(Exception e) {
			e.printStackTrace();
		}
	}
	
	public void handleSubscription(String contact, String name, String service, String status) {
		// Any status other than "unsubscribe" accepts the request fully: it saves the contact,
		// subscribes back and grants the subscription.
		if (!status.equals("unsubscribe")) {
			imCommunicator.saveContact(null, service,contact, name, null,null);
			imCommunicator.subscribe(contact,null);
			imCommunicator.subscribed(contact, null);
		}
		else {
			imCommunicator.unsubscribed(contact);
		}
	}
	
	public void removeContactOnSignoff(String imS) {		
	}
	
	/**
	 * Every request is passed to the IM handler. A sender with no '@', meaning a local account, is
	 * also accepted at once as a zaldatia contact.
	 */
	public void onSubscribeEvent(String from) {
		time = (new Date()).getTime();
		String service = getService(from);
		String userId = getBareJid(from, service);
		String username = (userId.indexOf('@') > -1 ? userId.substring(0, userId.indexOf('@')) : userId);
		if (ZaldatiaService.isReady())
			ZaldatiaService.getInstance().getImHandler().addContactRequestReceived(from);
		if (from.indexOf('@') < 0) {
			imCommunicator.saveContact(null, "zaldatia",from, null, null,null);
			imCommunicator.subscribe(from,null);
			imCommunicator.subscribed(from, null);
		}
	}
	
	public void onUnsubscribeEvent(String from) {	
	}
	
	/**
	 * clean() runs last, so the IM handler is notified before the communicator is dropped.
	 */
	public void onConnFailed(String message) {
		
			VOPGlobal.isIMConnectionClosed = true;
			
			if (ZaldatiaService.isReady())
				ZaldatiaService.getInstance().getImHandler().connectionClosed();
			clean();
		
	}
	
	/**
	 * Starts the idle-ping timer, clears the closed flag and reports "SUCCESS" to the IM handler.
	 */
	public void onAuth(String resource) {
		reSchedule();
		VOPGlobal.isIMConnectionClosed = false;
		if (ZaldatiaService.isReady())
			ZaldatiaService.getInstance().getImHandler().connectionStatus("SUCCESS");
	}
	
	/**
	 * When status is false, the main account's credentials failed. When it is true, a gateway
	 * failed, and its name is the text of from before the first '.', so "msn.server" gives "msn".
	 * A from with no '.' throws here. Except for skype, a message containing "at another location"
	 * is itself used as the text key, and otherwise a fixed per-service key is used. The service's
	 * login flag is cleared, and the gateway is unregistered, ignoring any failure.
	 */
	public void onAuthFailed(String message, String from, boolean status) {
		time = (new Date()).getTime();
		if (!status) {
			if (ZaldatiaService.isReady()) {
				Context ctx = ZaldatiaService.getInstance().getApplicationContext();
				ZaldatiaService.getInstance().getImHandler().connectionStatus(ctx.getString(R.string.invalid_credentials_message));
			}
		}
		else {
			if (ZaldatiaService.isReady()) {
				String msg = message;
				String serviceName = from.substring(0,from.indexOf('.'));
				
				Context ctx = ZaldatiaService.getInstance().getApplicationContext();
				if (serviceName.equalsIgnoreCase("msn")) {
					if (message.contains("at another location")) {
						msg = ctx.getString(VOPApplicationUtils.getInstance().getTextId(message));
					}
					else {
						msg = ctx.getString(VOPApplicationUtils.getInstance().getTextId("MSN invalid username or password"));
					}
					VOPGlobal.isMSNLogin = false;
				}
				else if (serviceName.equalsIgnoreCase("yahoo")) {
					if (message.contains("at another location")) {
						msg = ctx.getString(VOPApplicationUtils.getInstance().getTextId(message));
					}
					else {
						msg = ctx.getString(VOPApplicationUtils.getInstance().getTextId("Yahoo invalid username or password"));
					}
					VOPGlobal.isYahooLogin = false;
				}
				else if (serviceName.equalsIgnoreCase("gtalk")) {
					if (message.contains("at another location")) {
						msg = ctx.getString(VOPApplicationUtils.getInstance().getTextId(message));
					}
					else {
						msg = ctx.getString(VOPApplicationUtils.getInstance().getTextId("GTalk invalid username or password"));
					}
					VOPGlobal.isGTalkLogin = false;
				}
				else if (serviceName.equalsIgnoreCase("skype")) {
					VOPGlobal.isSkypeLogin = false;
				}
				else if (serviceName.equalsIgnoreCase("aim")) {
					if (message.contains("at another location")) {
						msg = ctx.getString(VOPApplicationUtils.getInstance().getTextId(message));
					}
					else {
						msg = ctx.getString(VOPApplicationUtils.getInstance().getTextId("AIM invalid username or password"));
					}
					VOPGlobal.isAIMLogin = false;
				}
				else if (serviceName.equalsIgnoreCase("icq")) {
					if (message.contains("at another location")) {
						msg = ctx.getString(VOPApplicationUtils.getInstance().getTextId(message));
					}
					else {
						msg = ctx.getString(VOPApplicationUtils.getInstance().getTextId("ICQ invalid username or password"));
					}
					VOPGlobal.isICQLogin = false;
				}
				ZaldatiaService.getInstance().getImHandler().invalidCredentialsMessageReceived(msg);
				try {
					imCommunicator.unRegister(serviceName);
				}catch(Exception e) {
				}
		
			}
			
			
		}
	}
	
	/**
	 * Strips every carriage return, so "a\r\nb" becomes "a\nb".
	 */
	private String parseMessage(String message) {
		sBuffer.delete(0, sBuffer.length());
		char[] chArray = message.toCharArray();
		for(char ch : chArray) {
			if ('\r' != ch)
				sBuffer.append(ch);
		}
		return sBuffer.toString();
	}
	
	/**
	 * Only senders with '@' after the first character are handled. Skype messages are dropped when
	 * the service is ready and reports Skype off. The text is stored under the full from id as a
	 * bold "Name:" followed by the body and a newline.
	 */
	public void onMessageEvent(String from, String body, boolean coming) {
		time = (new Date()).getTime();
		VPFactory.log("*debug* message, "+from+":"+body);
		
		if (from.indexOf('@') > 0) {
			if (!ZaldatiaService.isReady() || !ZaldatiaService.getInstance().isSkypeOff() 
					|| from.indexOf("@skype") <= -1) {
			
				String service = getService(from);
				if (ZaldatiaService.isReady())
					ZaldatiaService.getInstance().getImHandler().setNotificationService(service);
				String userid = getBareJid(from, service);
				String displayName = VOPMainContactsManager.getMainContactsManager().getUsernameFromMainList(from);
			
				// Falls back to the local part of the bare id when the main list has no name.
				if(displayName == null || displayName.equals("") ){
					displayName = (userid.indexOf("@") > -1) ? userid.substring(0, userid.indexOf('@')) : userid;
				}
				SpannableStringBuilder buf = new SpannableStringBuilder(
					displayName + ":");
				buf.setSpan(new StyleSpan(Typeface.BOLD), 0, buf.length(),
						Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
				buf.append(parseMessage(body)+"\n");
				VOPChatMessageContainer.getVOPChatMessageContainer().putDataToHash(from,
						buf);
			
				boolean isContactExists;
				// Skips the lookup when the chat list is empty. A new sender is added with an
				// initial count of 1, and a known sender only has its chat counter updated.
				if (VOPChatContactsManager.getChatContactsManager().getChatContactsListSize() <= 0) {
					isContactExists = false;
				} else { isContactExists = VOPChatContactsManager.getChatContactsManager().isContactExistInChatList(from); }
			
				if (!isContactExists) {
					VOPChatContactsManager.getChatContactsManager().addContactsInChatList(from,
							displayName, 1,service, true, 1);
				}
				else {
					VOPChatContactsManager.getChatContactsManager().setChatListChatCounter(from);
				}
			
				VOPMainContactsManager.getMainContactsManager().setMainListChatCounter(from);
				if (ZaldatiaService.isReady())
					ZaldatiaService.getInstance().getImHandler().chatMessageReceived(displayName, from, body);
			}
		}
	}
	
	public void onContactEvent(String id, String nickname, String group, String status) {
		VPFactory.log("onContactEvent: "+id+", "+nickname+", "+status);
		try {
			if ((id != null) && (id.indexOf('@')) > 0 && status != null
					&& !status.equalsIgnoreCase("none") && !status.equalsIgnoreCase("remove")) {
				
				String serviceName = getService(id);
				String userId = getBareJid(id, serviceName);
				
				String username = "";
				if ((nickname == null || nickname.equals(""))) {
					username = userId.substring(0, userId.indexOf('@'));
				}
				else if (nickname.indexOf("@") > -1
						&& nickname.indexOf(".com") > -1) {
					username = nickname.substring(0, nickname.indexOf("@"));
				} else
					username = nickname;
				
				boolean isContactsExist = VOPMainContactsManager.getMainContactsManager()
								.isContactExistInMainList(id);
				VPFactory.log("isContactsExist "+isContactsExist);
				if (serviceName != "") {
					if (!isContactsExist) {
						VPFactory.log("Going to add "+id);
						VOPMainContactsManager.getMainContactsManager().addContactsInMainList(id,
								username, 0, serviceName, false, "", 0);
					}
					else if (isContactsExist) {
						VOPMainContactsManager.getMainContactsManager().setUserName(id, username);
					}
				}
				
			} else if ((id != null) && (id.indexOf('@')) > 0
					&& (status.equalsIgnoreCase("remove"))) {
				VOPMainContactsManager.getMainContactsManager().removeContactFromTempVector(id);
				VOPMainContactsManager.getMainContactsManager().removeContactFromMainList(id);
			}
			if (ZaldatiaService.isReady())
				ZaldatiaService.getInstance().getImHandler().contactAdded();
		}catch(Exception e) {
			VPFactory.log("onContactEvent --->"+e.getMessage());
		}
	}
	
	public void onContactOverEvent() {
		try {
			time = (new Date()).getTime();
			hash.clear();
		}catch(Exception e) {
			VPFactory.log("onContactOverEvent ---->"+e.getMessage());
		}
	}
	
	/**
	 * Presence from a contact id updates the lists. Presence from a gateway id without '@', such
	 * as "yahoo.x", toggles that gateway's login flag: on when the state is above 0 and off when
	 * it is 0.
	 */
	public void onStatusEvent(String from, String status, String statusMessage,
			String imageId) {
		time = (new Date()).getTime();
		VPFactory.log("*debug* onStatusEvent: "+from+", "+status+", "+statusMessage+", "+imageId);
		int userState = getStatus(status);
		if (from.indexOf('/') > 0) {
			from = from.substring(0, from.indexOf('/'));
		}
		
		if (from != null && (from.indexOf('@')) > 0) {
			String serviceName = getService(from);
			String userId = getBareJid(from, serviceName);
			String username = (userId.indexOf("@") > -1 ? userId.substring(
					0, userId.indexOf('@')) : userId);
			
			boolean isContactsExist = VOPMainContactsManager.getMainContactsManager().isContactExistInMainList(from);
			VPFactory.log("isContactsExist "+isContactsExist);
			if ((serviceName != "") && !isContactsExist) {
				VPFactory.log("Going to add "+from);
				VOPMainContactsManager.getMainContactsManager().addContactsInMainList(from,
						username, 0, serviceName, false, "", 0);
			}
			
			// Read before the status update stores the new imageId, so the comparison below uses
			// the previous icon hash.
			String imgHash = VOPMainContactsManager.getMainContactsManager().getUserIconHash(from);
			VOPMainContactsManager.getMainContactsManager().setUserPersonalMessage(from, statusMessage);
			// dnd (2) and away (3) swap places here: dnd is stored as 3 and away as 2 in both
			// lists.
			switch(userState) {
			case 0:
				VOPMainContactsManager.getMainContactsManager().setUserStatusMainList(from, 0, imageId);
				VOPChatContactsManager.getChatContactsManager().setUserStatusChatList(from, 0);
				break;
			case 1:
				VOPMainContactsManager.getMainContactsManager().setUserStatusMainList(from, 1, imageId);
				VOPChatContactsManager.getChatContactsManager().setUserStatusChatList(from, 1);
				break;
			case 2:
				VOPMainContactsManager.getMainContactsManager().setUserStatusMainList(from, 3, imageId);
				VOPChatContactsManager.getChatContactsManager().setUserStatusChatList(from, 3);
				break;
			case 3:
				VOPMainContactsManager.getMainContactsManager().setUserStatusMainList(from, 2, imageId);
				VOPChatContactsManager.getChatContactsManager().setUserStatusChatList(from, 2);
				break;
			}
			
			try {
				// A vCard is fetched when no icon hash is stored yet, or when the hash changed and
				// the contact is not offline. IOException is ignored.
				if (imgHash == null || (!imgHash.equals(imageId) && userState > 0)) {
					imCommunicator.getVcard((from.indexOf("/") > 0 ? from.substring(0,from.indexOf('/')): from), "");
				}
				
			}catch(IOException io) {
			}
			if (ZaldatiaService.isReady())
				ZaldatiaService.getInstance().getImHandler().contactAdded();
		}
		else if (from.indexOf('@') < 0 && userState > 0) {
			String serviceName = from.substring(0, from.indexOf('.'));
		
			if (serviceName.equalsIgnoreCase("msn")) {
				VOPGlobal.isMSNLogin = true;
			} else if (serviceName.equalsIgnoreCase("yahoo")) {
				VOPGlobal.isYahooLogin = true;
			} else if (serviceName.equalsIgnoreCase("gtalk")) {
				VOPGlobal.isGTalkLogin = true;
			} else if (serviceName.equalsIgnoreCase("skype")) {
				VOPGlobal.isSkypeLogin = true;
			} else if (serviceName.equalsIgnoreCase("aim")) {
				VOPGlobal.isAIMLogin = true;
			} else if (serviceName.equalsIgnoreCase("icq")) {
				VOPGlobal.isICQLogin = true;
			}
		}
		else if (from.indexOf('@') < 0 && userState == 0) {
			String serviceName = from.substring(0, from.indexOf('.'));
		
			if (serviceName.equalsIgnoreCase("msn")) {
				VOPGlobal.isMSNLogin = false;
			} else if (serviceName.equalsIgnoreCase("yahoo")) {
				VOPGlobal.isYahooLogin = false;
			} else if (serviceName.equalsIgnoreCase("gtalk")) {
				VOPGlobal.isGTalkLogin = false;
			} else if (serviceName.equalsIgnoreCase("skype")) {
				VOPGlobal.isSkypeLogin = false;
			} else if (serviceName.equalsIgnoreCase("aim")) {
				VOPGlobal.isAIMLogin = false;
			} else if (serviceName.equalsIgnoreCase("icq")) {
				VOPGlobal.isICQLogin = false;
			}
		}
	}
	
	/**
	 * Stores the received image data for the id and refreshes the contact display.
	 */
	public void onVcardEvent(String id, String mimetype, String imageData) {
		VOPMainContactsManager.getMainContactsManager().setUserDisplayIcon(id, imageData);
		if (ZaldatiaService.isReady())
			ZaldatiaService.getInstance().getImHandler().contactAdded();
	}
	
	/**
	 * Only the upper-cased first letter selects the service, and unknown letters are dropped. An
	 * empty name throws inside the try and is ignored.
	 */
	public void onCredentialsEvent(String serviceName, String userid, String pass) {
		try {
			time = (new Date()).getTime();
			if (ZaldatiaService.isReady()) {
				char ch = serviceName.toUpperCase().charAt(0);
				switch(ch) {
				case 'Y' :
					ZaldatiaService.getInstance().getImHandler().credentialsReceived(userid, pass, "yahoo");
					break;
				case 'M' :
					ZaldatiaService.getInstance().getImHandler().credentialsReceived(userid, pass, "msn");
					break;
				case 'S' :
					ZaldatiaService.getInstance().getImHandler().credentialsReceived(userid, pass, "skype");
					break;
				case 'G' :
					ZaldatiaService.getInstance().getImHandler().credentialsReceived(userid, pass, "gtalk");
					break;
				case 'I' :
					ZaldatiaService.getInstance().getImHandler().credentialsReceived(userid, pass, "icq");
					break;
				case 'A' :
					ZaldatiaService.getInstance().getImHandler().credentialsReceived(userid, pass, "aim");
					break;
				default:
					break;
				}
			}
		}catch(Exception e) {
		}
	
	}
	
	public void setVcard(String nick, String photoType, String imgData, String imgBytes) {
	}
	
	/**
	 * On the normal path, clean runs later from onSignoutCompleteEvent. If logoff throws, cleanup
	 * is done here directly instead.
	 */
	public void signOut() {
		try {
			if (ZaldatiaService.isReady()) {
				ZaldatiaService.getInstance().getImHandler().setLoginStatus(0);
			}
			if (imCommunicator != null)
				imCommunicator.logoff();
			if (fbConnection != null)
				fbConnection.logOff();
		}catch(Exception e) {
			onSignoutCompleteEvent();
			VPFactory.log("exceptions message --->"+e.getMessage());
			e.printStackTrace();
		}
	}
	
	/**
	 * Each step runs only if the previous ones did not throw, since a failure skips the rest.
	 * Afterwards login must be called before any method that uses the communicator.
	 */
	private void clean() {
		try {
			if (timer != null) {
				timer.cancel();
			}
			timer = null;
			if (imCommunicator != null) 
				imCommunicator.interrupt();
			if (fbConnection != null)
				fbConnection.disconnect();
			sBuffer.delete(0, sBuffer.length());
			fbConnection = null;
			imCommunicator = null;
		}catch(Exception e) {
			e.printStackTrace();
		}
		
	}
	
	public void onSignoutCompleteEvent()  {
		clean();
	}
	
	public void onStreamCloseEvent() {
		
		// Same teardown as onConnFailed: the flag is set and the handler is notified before
		// clean() nulls the connections.
		VOPGlobal.isIMConnectionClosed = true;
		if (ZaldatiaService.isReady())
			ZaldatiaService.getInstance().getImHandler().connectionClosed();
		clean();
	}
	
	/**
	 * Cleans up without setting the closed flag or notifying the IM handler.
	 */
	public void onRadioOffEvent() {
		clean();
	}
	
	/**
	 * For example, "a~b#" becomes "a-b+", and '¡' becomes 'i'.
	 */
	public String checkForReservedCharacters(String str) {
		return str.replace('~', '-').replace('#', '+').replace('¡', 'i');			
	}
	
	/**
	 * The old timer is cancelled first because a cancelled Timer cannot take new tasks, which
	 * keeps only one ping task alive. The first check runs after 60 s and then every 60 s.
	 */
	public void reSchedule() {
		if (timer != null) {
			timer.cancel();
		}
		timer = new Timer();
		timer.schedule(new ConnEstablished(), pingTime,
				pingTime);
	}
	
	// Pings the server when no event has arrived within the ping interval
	class ConnEstablished extends TimerTask {
		/**
		 * Runs on the timer thread. Because the check period equals the threshold, a ping can come
		 * up to two minutes after the last event. For example, with an event 30 s before a check,
		 * the difference is 30 s and no ping is sent; at the next check it is 90 s and a ping is
		 * sent. Ping failures are ignored.
		 */
		public void run() {
			long currentTime = (new Date()).getTime();
			if (currentTime - time > pingTime && imCommunicator != null) {
					VPFactory.log("********** PING NOW ************");
					try { imCommunicator.pingServer(); } catch(Exception e) {}
			}
		}
	}
}
