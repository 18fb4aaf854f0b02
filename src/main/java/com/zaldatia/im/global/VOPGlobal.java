/*
 * Holds process-wide static state for the IM client: a login flag for each gateway,
 * connection-closed flags, server and host strings, and Twitter keys and token. It also holds
 * constants for gateway names, login and Twitter reply codes, status numbers and ports.
 * initializeIMLoginStatus sets most of the login flags and two of the closed flags back to false
 * in one call.
 */
package com.zaldatia.im.global;

public class VOPGlobal {
	
	
	public static boolean isAIMLogin =false;
	public static boolean isGTalkLogin =false;	
	public static boolean isICQLogin =false;
	public static boolean isZaldatiaLogin =false;
	public static boolean isMSNLogin =false;
	public static boolean isSkypeLogin =false;
	public static boolean isTwitterLogin =false;	
	public static boolean isYahooLogin =false;
	public static boolean  isPresenceLogin = false;
	public static boolean  isFBLogin = false;

	public static boolean isIMConnectionClosed =false;
	public static boolean isPresenceConnectionClosed =false;
	public static boolean isFBConnectionClosed =false;

	
	public static String  SERVER_NAME ="";
	public static String  HOST ="";	
	
	
	/**
	 * Same string as PRESENCE_LOGIN_SUCCESS, so a reply that matches one also matches the other.
	 */
	public static final String LOGIN_SUCCESS           =      "SUCCESS";
	public static final String PORT ="5222";
	public static final String GTALK_GATEWAY ="gtalk";
	public static final String AIM_GATEWAY ="aim";
	public static final String YAHOO_GATEWAY ="yahoo";
	public static final String MSN_GATEWAY ="msn";
	public static final String SKYPE_GATEWAY ="skype";
	public static final String ICQ_GATEWAY ="icq";
	public static final String PRESENCE_GATEWAY="vsip";
	public static final String PRESENCE_LOGIN_FAIL="FAIL";
	public static final String PRESENCE_LOGIN_SUCCESS="SUCCESS";

	// Presence Constants
	public static final int PRESENCE_ONLINE  =1;
	public static final int PRESENCE_OFFLINE  =0;
	
	/**
	 * Same values as PRESENCE_ONLINE and PRESENCE_OFFLINE.
	 */
	public static final int    ONLINE            =1;
	public static final int    OFFLINE           =0;
	
	/**
	 * The client-side codes do not line up with the server-side ones below. Busy is 1 here but
	 * BUSY is 3, away is 2 in both, and AVAILABLE_ONCLIENT shares 0 with OFFLINE, so the two sets
	 * cannot be mixed in one comparison.
	 */
	public static final int   BUSY_ONCLIENT        =1;	
	public static final int   AVAILABLE_ONCLIENT      =0;
	public static final int   AWAY_ONCLIENT        =2;
	public static final int   AWAY            =2;
	public static final int   BUSY            =3;
	
	
	public static  String TWITTER_CKEY = "";
	public static  String TWITTER_CSECRET = "";
	public static  String TWITTER_UAGENT = "";
	public static  String presenceServer = "";
	public static  String presenceHost = "";
	public static  String twitterToken = "";	
	/**
	 * VOPTwitterAuthenticationRequest tests these codes with contains, not equality, so these
	 * digits anywhere in a reply body count as a match.
	 */
	public static  final String VALID_TWITTER_CRED           =        "200";
	public static  final String INVALID_TWITTER_CRED         =        "401";
	public static  final String SERVER_TWITTER_ERROR         =        "500";	
	
	//For tweets count
	public static  final int TWITTER_SUCCESS       =      1;
	public static  final int TWITTER_ERROR       =      0;
	public static  final int TWITTER_EXP       =      2;
	
	
	// FacebookConstants

	public static  final int presenceServerPort = 9222;
	/**
	 * The string and int forms of the same port are kept separately, so both must change together.
	 */
	public static  final String presenceServerPortString = "9222";
	public static  final int xmppFBServerPort = 5222;
	public static  final String xmppFBServer = "chat.facebook.com";	
	
	
	/**
	 * @see Method initializeIMLoginStatus is To Initialise IM to False State If Any IM logged in.
	 */
	public static void initializeIMLoginStatus() {
		// Clears nine login flags plus the IM and Facebook closed flags; isPresenceLogin and
		// isPresenceConnectionClosed keep their current values.
		isMSNLogin =false;
		isYahooLogin =false;
		isGTalkLogin =false;
		isSkypeLogin =false;
		isAIMLogin =false;
		isICQLogin =false;;
		isTwitterLogin =false;
		isZaldatiaLogin =false;;
		isFBLogin  = false;
		
		isIMConnectionClosed =false;
		isFBConnectionClosed =false;
	}

	
	
}
