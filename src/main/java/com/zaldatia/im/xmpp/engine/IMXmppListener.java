package com.zaldatia.im.xmpp.engine;

/**
 * Listener for the events coming from the XMPP server.
 * 
 */
public interface IMXmppListener {
	/**
	 * onVcardEvent method will be called when a vCard for a contact is
	 * received.
	 */
	public void onVcardEvent(String gate,String name,String picData);
	
	/**
	 * Delivers the username and password stored for the given gateway service.
	 */
	public void onCredentialsEvent(String service,String username,String password);
	
	public void onMessageEvent(String from,String message,boolean isError);
	
	public void onStatusEvent(String jid,String type,String pri,String username);
	
	public void onContactEvent(String rid,String uname,String gname,String sub);
	
	public void onContactOverEvent();
	
	public void onAuth(String uid);
	
	/**
	 * Reports a failed authentication for the user with an error code and a flag.
	 */
	public void onAuthFailed(String uid,String errCode, boolean errDes);
	
	public void onStreamCloseEvent();
	
    public void onSignoutCompleteEvent();
	
    public void onConnFailed(String error);
    
	public void onRadioOffEvent();
	
	/**
	 * Called for an incoming subscription request from the given jabber id.
	 */
	public void onSubscribeEvent(String jabberId);
	
	public void onUnsubscribeEvent(String jabberId);
	
}
