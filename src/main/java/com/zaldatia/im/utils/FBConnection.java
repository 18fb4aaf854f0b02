/*
 * Connects to Facebook chat and handles the callbacks of FBCommunicator, which runs on its own
 * thread and reports protocol events to this listener. login only stores the credentials; connect
 * then starts the communicator. Each handshake callback answers with the next request: onChallenge
 * sends the credential response, onSuccess restarts the stream, onResource requests a session, and
 * onAuth registers the resource and starts the idle-ping timer. Contact, status and vCard events
 * update the main and chat contact managers, and the IM handler is told about them in batches. The
 * time field records the last traffic and is shared with the timer task, which pings the server
 * after a minute of silence.
 */
package com.zaldatia.im.utils;

import android.graphics.Typeface;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.StyleSpan;

import com.zaldatia.im.contactsmanager.VOPChatContactsManager;
import com.zaldatia.im.contactsmanager.VOPMainContactsManager;
import com.zaldatia.im.global.VOPGlobal;
import com.zaldatia.im.ui.VOPChatMessageContainer;
import com.zaldatia.im.xmpp.facebook.Challenge;
import com.zaldatia.im.xmpp.facebook.FBCommunicator;
import com.zaldatia.im.xmpp.facebook.FacebookXmppListener;
import com.zaldatia.service.ZaldatiaService;
import com.zaldatia.utils.APPLog;
import com.zaldatia.utils.VOPApplicationUtils;

import java.io.IOException;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

public class FBConnection implements FacebookXmppListener{

	/**
	 * Created by reSchedule and cancelled by clean, so at most one ping timer runs at a time.
	 */
	private Timer timer;
	/**
	 * Millisecond timestamp of the last send or incoming event; ConnEstablished compares it with
	 * the clock.
	 */
	private long time;
	private String username;
	private String password;
	private FBCommunicator fBCommunicator;
	/**
	 * Number of challenges seen since connect; onChallenge answers with credentials only when it
	 * is 0.
	 */
	private int count  = 0;
	private String statusMessage = "I am online via Zaldatia";
	private String service =  "facebook";
	private boolean isAuthenticated = false;	
	/**
	 * Contact and status events since the IM handler was last notified, so the UI is refreshed in
	 * batches rather than once per event.
	 */
	private int contactCount = 0;		
	private StringBuffer sBuffer = new StringBuffer();
	private int vcardCount = 0;
	/**
	 * Time of the previous status event, used to flush a batch when events are more than a second
	 * apart.
	 */
	private long previousTime;
	private long vcardPreviousTime = 0;
	/**
	 * One minute, in milliseconds: both the timer period and the idle limit.
	 */
	private final long pingTime  = 1000 * 60 * 1;
	/**
	 * Starts with a default value; onResource replaces it with the server's value, which is used
	 * for resource registration and the version JID.
	 */
	private String resource;

	public FBConnection(){
		resource = "facebook";
		isAuthenticated = false;
	}
	/**
	 * Resets the challenge counter and builds a new communicator on each call. login must have
	 * been called first, because the first challenge is answered with the stored username and
	 * password.
	 */
	public void connect(){
		count = 0;
		fBCommunicator = new FBCommunicator(false);
		fBCommunicator.addListener(this);		
		fBCommunicator.start();
	}

	/**
	 * Dropping the reference turns the null-checked calls in this class into no-ops, and clean
	 * stops the ping timer.
	 */
	public void disconnect(){
		if(fBCommunicator != null)
			fBCommunicator.clean();
		fBCommunicator = null;	
		clean();
	}

	public void logOff(){
		if(fBCommunicator != null)
			fBCommunicator.logoff();
	}

	private void clean(){
		if(timer != null)
			timer.cancel();
		timer = null;
	}

	public void getAvatar(String from){
		try{
			if(fBCommunicator != null)
				fBCommunicator.getVcard(from, null);
		}catch(IOException ioE){
			ioE.printStackTrace();
		}
	}

	/**
	 * The int argument is mapped by getPresence, and the send counts as activity for the idle
	 * timer.
	 */
	public void updateStatus(int status) {
		if(fBCommunicator != null)
			fBCommunicator.sendPresence(null, null, null, getPresence(status),  statusMessage, 5);
		time = new Date().getTime();
	}

	/**
	 * Code 1 yields null, so no show value is sent; 3 gives "away", 2 gives "dnd" and 0 gives
	 * "na". Any other code returns the empty string.
	 */
	public String getPresence(int status) {
		String presence = "";
		switch (status) {
		case 1:
			presence = null;
			break;
		case 3:
			presence = "away";
			break;
		case 2:
			presence = "dnd";
			break;
		case 0:
			presence = "na";
			break;
		default:
			break;
		}
		return presence;
	}


	public void sendMessage(String receiver, String msg) {
		VPFactory.log(receiver + "-----------sending message ----------->" +msg);
		if(fBCommunicator != null){			
			fBCommunicator.sendMessage(receiver,msg);
			
		}
		time = new Date().getTime();
	}

	/**
	 * Stores the part before the first '@' as the username, so "jo@host" becomes "jo". It opens no
	 * connection and always returns false.
	 */
	public boolean login(String st_username, String password) {
		VPFactory.log("FBConnection (login)" + st_username); 
		this.username = st_username.indexOf('@') > - 1 ?st_username.substring(0,st_username.indexOf('@')): st_username;
		this.password = password;
		return false;
	}

	/**
	 * Marks the login as live and asks for a session using the resource the server assigned.
	 */
	public void onResource(String resource) {
		this.resource = resource;
		VOPGlobal.isFBLogin = true;
		VPFactory.log("resource from server " + resource);
		try{
			if(fBCommunicator != null)
				fBCommunicator.sessionIq();
		}catch(IOException e){
			e.printStackTrace();
		}
	}

	public void onSuccess() {
		try{
			if(fBCommunicator != null)
				fBCommunicator.startStream();
		}catch(IOException e){
			e.printStackTrace();
		}
	}

	/**
	 * Registers the resource and starts the ping timer, so the idle check begins only once
	 * authentication succeeds.
	 */
	public void onAuth() {
		try{
			if(fBCommunicator != null)
				fBCommunicator.registerResource(resource);
			reSchedule();		
		}catch(IOException e){
			e.printStackTrace();
		}		
	}

	/**
	 * The invalid-credentials message and the flag reset happen only when the service is ready;
	 * otherwise the failure is only logged.
	 */
	public void onAuthFailed(String response, String reason, boolean tryLater, String cookies) {
		VPFactory.log("on failed resp -->" + response);	
		if(ZaldatiaService.isReady()){
			 String msg = ZaldatiaService.getInstance().getString(VOPApplicationUtils.getInstance().getTextId("Facebook invalid username or password").intValue()); 
			 ZaldatiaService.getInstance().getImHandler().invalidCredentialsMessageReceived(msg); 
			 VOPGlobal.isFBLogin  = false;
		}
	}	

	public void onChallenge(String b64ChallengeStr) {
		Challenge c = new Challenge();
		c.parse(b64ChallengeStr);
		// The first challenge is answered with credentials. Any later challenge that needs no
		// response gets an empty reply to finish the exchange. connect() resets the counter, so a
		// reconnect through this same object answers its first challenge again.
		if (count == 0 ) {
			// If the first challenge needs no response, nothing is sent, but the counter still
			// advances.
			if (c.isResponseNeeded()) {
				String res = c.getChallengeResponse(username, password);
				try{
					if(fBCommunicator != null)
						fBCommunicator.writeResponse(res, true);
				}catch(IOException e){
					e.printStackTrace();
				}
			}
		}else {
			VPFactory.log("second challenge --->" + b64ChallengeStr);
			// A later challenge that does need a response gets no reply here.
			if (!c.isResponseNeeded()) {
				try{
					if(fBCommunicator != null)
						fBCommunicator.writeResponse("", false);
				}catch(IOException e){
					e.printStackTrace();
				}
			}
		}
		count++;
	}

	public void onConnFailed(String msg) {
		onConnectionClosed();		
	}

	public void onContactEvent(String from, String handle, String channel,	String type) {
		time = new Date().getTime();
		VPFactory.log(time + "*debug* onContactEvent: " + from + ", " + handle + ", " + type);
		try{
			// Senders need an '@' after the first character. Any type other than "none" or
			// "remove" adds the contact to the main list if it is not already there.
			if(from != null && from.indexOf('@') > 0 && type != null && !type.equalsIgnoreCase("none") && !type.equalsIgnoreCase("remove")){				
				boolean isContactsExist = VOPMainContactsManager.getMainContactsManager().isContactExistInMainList(from);
				VPFactory.log("isContactsExist " + isContactsExist);
				if(service != "" && isContactsExist == false){					
					VPFactory.log("Going to add " + from);									
					VOPMainContactsManager.getMainContactsManager().addContactsInMainList(from, handle, 0, service, false, "", 0);		
				}
			}else if(from != null && from.indexOf('@') > 0 && type.equalsIgnoreCase("remove")){
				VOPMainContactsManager.getMainContactsManager().removeContactFromTempVector(from);
				VOPMainContactsManager.getMainContactsManager().removeContactFromMainList(from);
			}
			// Every event is counted, including ignored ones. On the 30th the IM handler is told
			// and the count restarts; the remainder is flushed by onContactOverEvent or by the
			// ping task.
			contactCount++;
			if(ZaldatiaService.isReady() && contactCount > 29){
				ZaldatiaService.getInstance().getImHandler().contactAdded();
				contactCount = 0;
			}
		}catch(Exception e){
			VPFactory.log("onContactEvent --->" + e.getMessage());
		}
	}

	/**
	 * Ends the roster: flushes any pending count, sends the initial presence, then sends the
	 * private, disco and version queries. The version query uses username, chat host and resource
	 * as the JID.
	 */
	public void onContactOverEvent() {
		if(ZaldatiaService.isReady() && contactCount > 0 )
			ZaldatiaService.getInstance().getImHandler().contactAdded();
		contactCount = 0;
		if(fBCommunicator != null)
			fBCommunicator.sendPresence(null, null, null, null, null, 5);

				try{
				fBCommunicator.setIqPrivate();
				fBCommunicator.setIqDisc();			
				fBCommunicator.setIqVersion(username + '@' + "chat.facebook.com" + '/' + resource);
				time = new Date().getTime();
				}catch(IOException e){
					e.printStackTrace();
				}
	}
	
	/**
	 * Drops carriage returns, so "a\r\nb" becomes "a\nb". The shared buffer is emptied first, so
	 * earlier content does not leak in.
	 */
	private String parseMessage(String message){
		sBuffer.delete(0, sBuffer.length());
		char chars[] = message.toCharArray();
		for(char ch : chars){
			if('\r' != ch)
				sBuffer.append(ch);
		}
		return sBuffer.toString();
	}

	/**
	 * Only senders with an '@' after the first character are handled. The display name comes from
	 * the main list, falling back to the part before '@'. The stored chat line is the bold name
	 * and ':' followed by the cleaned text and a newline.
	 */
	public void onMessageEvent(String from, String message, boolean offline) {
		VPFactory.log(from + " ----onMessageEvent ---->" +message);
		time = new Date().getTime();		
		if(from.indexOf('@') > 0){
			String displayName = VOPMainContactsManager.getMainContactsManager().getUsernameFromMainList(from);

			if(displayName == null || displayName.equals("")){
				if(from.indexOf("@") > -1)
					displayName =  from.substring(0, from.indexOf('@'));
				else 
					displayName = from;
			}
			
			SpannableStringBuilder buf = new SpannableStringBuilder(displayName + ':');
			buf.setSpan(new StyleSpan(Typeface.BOLD), 0, buf.length(),Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
			buf.append(parseMessage(message) + '\n');						
			VOPChatMessageContainer.getVOPChatMessageContainer().putDataToHash(from, buf);
			boolean isContactsExist = false;
			if(VOPChatContactsManager.getChatContactsManager().getChatContactsListSize() <= 0){
				isContactsExist = false;
			}else{
				isContactsExist = VOPChatContactsManager.getChatContactsManager().isContactExistInChatList(from);
			}
			// A new chat contact starts with a counter of 1, while an existing one has its counter
			// increased.
			if(isContactsExist == false){					
				VOPChatContactsManager.getChatContactsManager().addContactsInChatList(from, displayName, 1, service, true, 1);				
			}else{
				VOPChatContactsManager.getChatContactsManager().setChatListChatCounter(from);
			}		
			VOPMainContactsManager.getMainContactsManager().setMainListChatCounter(from);
			if(ZaldatiaService.isReady()){
				// The IM handler receives the message as it arrived, with carriage returns kept.
				ZaldatiaService.getInstance().getImHandler().chatMessageReceived(displayName, from, message);
			}
		}
	}

	public void onRadioOffEvent() {
	}

	public void onSignoutCompleteEvent() {
		removeContactOnSignoff("chat.facebook.com");
		disconnect();
	}	

	/**
	 * Strips the resource after '/' and maps the show value with getStatus. The stored code
	 * differs from getStatus for two cases: "away" (3) is saved as 2 and "dnd" (2) is saved as 3.
	 */
	public void onStatusEvent(String from, String show, String status,String sha) {
		VPFactory.log("onStatusEvent jid - " + from + 	"\tstatus - " + status + "\tshow - " + show +"\thash - " + sha);	
		time = new Date().getTime();		
		int connStatus = getStatus(show);
		if(from.indexOf('/') > 0)
			from = from.substring(0,from.indexOf('/'));
		
		if(from != null && from.indexOf('@') > 0){
			String displayName =  from;
			if(from.indexOf("@") > -1)
				displayName =  from.substring(0, from.indexOf('@'));
			
			String hash = VOPMainContactsManager.getMainContactsManager().getUserIconHash(from);
			VOPMainContactsManager.getMainContactsManager().setUserPersonalMessage(from, status);
			switch (connStatus) {
			case 1:				
				VOPMainContactsManager.getMainContactsManager().setUserStatusMainList(from, 1, sha);
				VOPChatContactsManager.getChatContactsManager().setUserStatusChatList(from, 1);				
				break;
			case 0:			
				VOPMainContactsManager.getMainContactsManager().setUserStatusMainList(from, 0, sha);
				VOPChatContactsManager.getChatContactsManager().setUserStatusChatList(from, 0);				
				break;
			case 3:
				VOPMainContactsManager.getMainContactsManager().setUserStatusMainList(from, 2, sha);
				VOPChatContactsManager.getChatContactsManager().setUserStatusChatList(from, 2);				
				break;
			case 2:				
				VOPMainContactsManager.getMainContactsManager().setUserStatusMainList(from, 3, sha);
				VOPChatContactsManager.getChatContactsManager().setUserStatusChatList(from, 3);				
				break;				
			}
			try{
			// Parsed as hash == null || (!hash.equals(sha) && connStatus > 0). A contact with no
			// stored hash always triggers a vCard request; a changed hash triggers one only when
			// the contact is not offline.
			if(hash == null || !hash.equals(sha) && connStatus > 0){
				if(fBCommunicator != null)					
					fBCommunicator.getVcard(from.indexOf("/") > 0? from.substring(0,from.indexOf('/')):from, "");			
			}
			}catch(IOException e){}
			
			contactCount++;
			// Notifies after more than 20 events, or when more than 999 ms have passed since the
			// previous status event. For example, an event arriving 1.5 s after the last one
			// flushes at once.
			if(ZaldatiaService.isReady() && (contactCount > 20 || time - previousTime > 999)){
				ZaldatiaService.getInstance().getImHandler().contactAdded();				
				contactCount = 0;
			}
			previousTime = time;
		}else if(from.indexOf('@') < 0 && connStatus > 0){
			VOPGlobal.isFBLogin = true;
		}else if(from.indexOf('@') < 0 && connStatus == 0){
			VOPGlobal.isFBLogin = false;
		}
	}

	/**
	 * The argument must not be null. "dnd" gives 2, "na" gives 0, "xa" or "away" gives 3, and
	 * anything else, including an empty string, gives 1.
	 */
	public int getStatus(String status) {
		if (status.equals("dnd"))
			return 2;
		else if (status.equals("na"))
			return 0;
		else if (status.equals("xa") || status.equals("away"))
			return 3;
		else {
			return 1;
		}
	}
	
	public void onStreamCloseEvent() {
		VPFactory.log("streamclosed");
		 onConnectionClosed();		
	}

	public void onVcardEvent(String from, String nickname, String image) {
		time = new Date().getTime();
		APPLog.i("onVcardEvent ------------>","jid---->" + from + "\t" + nickname + "\t|" + image + "|");
		VOPMainContactsManager.getMainContactsManager().setUserDisplayIcon(from, image);
		vcardCount++;
		// Same batching as for status events, with thresholds of more than 10 vCards or a gap of
		// more than 1999 ms.
		if(ZaldatiaService.isReady() && (vcardCount > 10 || (time - vcardPreviousTime) > 1999)){
			ZaldatiaService.getInstance().getImHandler().contactAdded();
			vcardCount = 0;
		}
		vcardPreviousTime = time;		
	}

	/**
	 * Both stream close and connection failure end here: flags are reset, the IM handler is told,
	 * and disconnect cancels the timer and drops the communicator.
	 */
	public void onConnectionClosed() {
		VOPGlobal.isFBConnectionClosed = true;
		VOPGlobal.isFBLogin = false;
		if(ZaldatiaService.isReady()){
			 ZaldatiaService.getInstance().getImHandler().fbConnectionClosed();
		 }
		disconnect();
	}

	public void removeContactOnSignoff(String service) {
	}

	public static void main(String args[]){
		FBConnection connection = new FBConnection();	
		connection.connect();
	}	
	
	/**
	 * Resets the activity time, then schedules the task to run first after one minute and every
	 * minute after that. Any earlier timer is cancelled first, so repeated onAuth calls do not
	 * stack timers.
	 */
	public void reSchedule () {
		time = new Date().getTime();
		if (timer != null) 
			timer.cancel();

		timer = new Timer();
		timer.schedule(new ConnEstablished(), pingTime, pingTime);
	}

	
	// Pings the server after a period without any traffic.
	class ConnEstablished extends TimerTask {
		public void run() {
			// Pings only if no traffic was recorded for more than a minute. With runs every 60 s,
			// an event 30 s before a run skips that ping, and the next run, 90 s after the event,
			// pings. The run does not update time itself, so continued silence pings on every run.
			long diff = new Date().getTime() - time;
			if (diff > pingTime) {
				if(ZaldatiaService.isReady() && (contactCount > 0 || vcardCount > 0)){
					ZaldatiaService.getInstance().getImHandler().contactAdded();
					contactCount = 0;
					vcardCount = 0;
				}
				if(fBCommunicator != null) {
					VPFactory.log("********** PING NOW fb connection************");
					fBCommunicator.pingServer();
				}
			} 						
		}
	}
}
