/*
 * Callback contract for presence and messaging events, with one method per event kind:
 * authentication success and failure, connection failure, contact entries and end of contacts,
 * credentials, messages, sign-out, status, stream close, subscription changes and vCard data.
 * Implementers must supply every method, including both unsubscribe variants.
 */
package com.zaldatia.presence;

public interface PresenceXmppListener {
	public void onAuth(String acc);
	public void onAuthFailed(String jid, String time, boolean bIsAuthFailed);
	public void onConnFailed(String error);
	public void onContactEvent(String jid, String from, String to, String subscription);
	public void onContactOverEvent();
	public void onCredentialsEvent(String chatId, String password, String dallID);
	public void onMessageEvent(String from, String text, boolean isCoupon);
	public void onSignoutCompleteEvent();
	public void onStatusEvent(String user, String res, String show, String status);
	public void onStreamCloseEvent();
	public void onSubscribeEvent(String from);
	public void onUnsubscribeEvent(String jid);
	public void onUnSubscribeEvent(String jid);
	public void onVcardEvent(String jid, String displayName, String photo);
	
}
