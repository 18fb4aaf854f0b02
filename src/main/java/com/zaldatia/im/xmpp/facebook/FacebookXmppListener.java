/*
 * Declares fifteen void callbacks that an implementing class receives for XMPP connection,
 * authentication, contact, presence, message, vCard and resource events. Nothing here fixes the
 * order in which they arrive, and since none has a default body, every implementation must define
 * all of them.
 */
package com.zaldatia.im.xmpp.facebook;

public interface FacebookXmppListener {

		public abstract void onChallenge(String data);

		public abstract void onConnectionClosed();

		public abstract void onConnFailed(String reason);

		public abstract void onContactEvent(String friendid,String name,String email,
				String alert);

		public abstract void onMessageEvent(String from, String to, boolean flag);

		public abstract void onSuccess();

		public abstract void onAuth();

		public abstract void onContactOverEvent();

		public abstract void onStatusEvent(String aFriendID, String aStatus,
				String aOnlineStatus, String clientLogo);

		public abstract void onAuthFailed(String code, String condition,
				boolean tryagain, String message);

		public abstract void onSignoutCompleteEvent();

		public abstract void onStreamCloseEvent();

		public abstract void onVcardEvent(String friendId, String name, String data);

		public abstract void onRadioOffEvent();

		public abstract void onResource(String data);
		
	}
