/*
 * Coordinates the IM session through a single shared handler. It drives login through
 * VOPIMCommunicationHandler and tracks login and Twitter timeline progress in two small state
 * machines. It passes each network event to whichever IM screens report isReady. Login moves from
 * LOG_OFF to LOGIN_PROGRESS in loginIM, then to LOGGED_IN or back to LOG_OFF in connectionStatus.
 * The timeline moves from TIMELINE_OFF to TIMELINE_IN_PROGRESS in getFriendsTimeLine and on
 * through tweetsReceived. setContext must come before any method that reads resources or
 * preferences, and clean tears the session down and drops the shared instance.
 */
package com.zaldatia.im.utils;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;

import com.velnevio.ui.R;
import com.zaldatia.im.contactsmanager.VOPChatContactsManager;
import com.zaldatia.im.contactsmanager.VOPMainContactsManager;
import com.zaldatia.im.global.VOPGlobal;
import com.zaldatia.im.http.VOPTwitterAuthenticationRequest;
import com.zaldatia.im.listeners.VOPTwitterListener;
import com.zaldatia.im.ui.VOPChatContactsList;
import com.zaldatia.im.ui.VOPChatMessageContainer;
import com.zaldatia.im.ui.VOPChatWindow;
import com.zaldatia.im.ui.VOPIMGatewaySettingsList;
import com.zaldatia.im.ui.VOPIMSettingsActivity;
import com.zaldatia.im.ui.VOPMainContactsList;
import com.zaldatia.im.ui.VOPTwitterHandler;
import com.zaldatia.manager.VOPNotificationManager;
import com.zaldatia.service.ZaldatiaService;
import com.zaldatia.ui.VOPSettingsList;
import com.zaldatia.utils.APPLog;
import com.zaldatia.utils.VOPApplicationUtils;
import com.zaldatia.utils.VOPSystemServices;

/**
 * Acts as the Twitter listener of VOPTwitterHandler and of each OAuth request, so Twitter results
 * return through tweetsReceived, twitterOnAuthSuccess and twitterOnAuthFailed.
 */
public class VOPIMHandler implements VOPTwitterListener {

	/*
	 * Twitter timeline loading status values
	 */
	public static final int TIMELINE_OFF = 0, TIMELINE_IN_PROGRESS = 1, TIMELINE_RECEIVED = 2;

	/*
	 * IM login status values
	 */
	public static final int LOG_OFF = 0, LOGIN_PROGRESS = 1, LOGGED_IN = 2;

	public static final String INTENT_ACTION_ZALDATIA_IM_ACTIVITY_DESTROY = "com.zaldatia.im.ui.intent.action.DESTROY";

	/**
	 * Label of the current main tab. loadProperties and clean reset it to the dial label, and
	 * chatMessageReceived compares it with the IM label to decide whether to notify.
	 */
	public static String tab = "";

	public static boolean startPhone = true;

	private String notificationService;

	/**
	 * Reset to false at the start of each chatMessageReceived and set true only when that message
	 * arrived while no IM screen was ready.
	 */
	private boolean serviceAction = false;

	/**
	 * Read by every method that loads string resources or preferences, so setContext must supply
	 * it first.
	 */
	Context context;

	/**
	 * Taken once from VOPIMCommunicationHandler.getInstance in the constructor. clean signs it
	 * out, and the next new instance fetches it again.
	 */
	private VOPIMCommunicationHandler connection;
	private static VOPIMHandler handler;
	
	private int loginStatus = LOG_OFF;
	private int tweetStatus = TIMELINE_OFF;

	private VOPIMHandler() {
		setNotificationService("");
		connection = VOPIMCommunicationHandler.getInstance();
	}

	/**
	 * Builds the handler on first use, and again after clean has set handler to null, so a fresh
	 * instance starts in LOG_OFF and TIMELINE_OFF.
	 */
	public static VOPIMHandler getInstance() {

		if (handler == null) {

			handler = new VOPIMHandler();

		}

		return handler;
	}

	public Context getContext() {
		return context;
	}

	public void setContext(Context context) {
		this.context = context;
	}

	public void loadProperties() {

		String domainName = context.getString(R.string.domain_name);

		int startIndex = domainName.indexOf("www.");

		VOPIMHandler.tab = context.getString(R.string.lbl_dial);
		
		if (startIndex >= 0) {
			domainName = domainName.substring(startIndex + "www.".length());
		}

		// Server and Twitter settings are copied from string resources into VOPGlobal statics;
		// SERVER_NAME gets the same value as HOST.
		VOPGlobal.HOST = context.getString(R.string.im_server);
		VOPGlobal.SERVER_NAME = VOPGlobal.HOST;
		VOPGlobal.TWITTER_CKEY = context.getString(R.string.twitter_consumer_key);
		VOPGlobal.TWITTER_CSECRET = context.getString(R.string.twitter_consumer_secret);
		VOPGlobal.TWITTER_UAGENT = context.getString(R.string.twitter_user_agent);

		APPLog.i("key--" + VOPGlobal.TWITTER_CKEY, "secret loaded");

	}

	public void setLoginStatus(int status) {
		this.loginStatus = status;
	}

	public int getLoginStatus() {
		return loginStatus;
	}
	
	/**
	 * LOG_OFF shows the progress dialog, starts a login and moves to LOGIN_PROGRESS.
	 * LOGIN_PROGRESS only shows the dialog again, so a second call never sends a second login, and
	 * connectionStatus later closes the dialog. LOGGED_IN skips the network and replays SUCCESS to
	 * the main contacts list, then refreshes contacts.
	 */
	public void loginIM(String vopUsername, String vopPassword, Activity currentActivity) {

		APPLog.i("here in login1--------------->", loginStatus + "\t" + vopUsername);

		if (loginStatus == LOG_OFF || loginStatus == LOGIN_PROGRESS) {

			VOPApplicationUtils.getInstance().showProgressDialog(currentActivity);

			if (loginStatus == LOG_OFF) {
				
				connection.login(vopUsername, vopPassword);
				// Set only after login has been called, so LOGIN_PROGRESS always means a request
				// is already out.
				loginStatus = LOGIN_PROGRESS;

			}

		} else {
			
			if (VOPMainContactsList.isReady()) {

				VOPMainContactsList.getInstance().connectionStatus("SUCCESS");

			}

			showIMSettingsActivity();
			
			contactAdded();
			
		}
	}
	
	/**
	 * startIMFromSettings is a one-shot request: it is cleared before the IM settings screen
	 * opens, so each request opens the screen once.
	 */
	private void showIMSettingsActivity() {
		if (VOPSettingsList.isReady() && VOPSettingsList.getInstance().startIMFromSettings) {
			VOPSettingsList.getInstance().startIMFromSettings = false;
			VOPSettingsList.getInstance().showIMSettingsActivity();
		}
	}

	/**
	 * Handles the login reply. The dialog closes for any result. SUCCESS, in any letter case,
	 * marks the session logged in and fetches credentials and roster. Any other text returns to
	 * LOG_OFF, so the next loginIM starts a new login.
	 */
	public void connectionStatus(String lStatus) {

		VOPApplicationUtils.getInstance().closeProgressDialog();
		
		// The result is kept even with no IM screen open, so that a later loginIM does not wait on it.
		if(VOPMainContactsList.isReady()){
			VOPMainContactsList.getInstance().connectionStatus(lStatus);
		}
		if (lStatus.equalsIgnoreCase("SUCCESS")) {

			loginStatus = LOGGED_IN;
			
			showIMSettingsActivity();
			
			
			getUserCredentials();
			// Resets the stored Skype value to ##false, the empty-user form of the
			// username#password#flag layout; a skype reply in credentialsReceived can replace it.
			VOPGateWayInformation.getGateWayInformation().setSkypeCredentials(context, "##false");
			connection.getRoster();

		} else {
			
			loginStatus = LOG_OFF;
		}
	}

	/**
	 * Requests stored credentials for six gateways, one call each; the replies are handled by
	 * credentialsReceived. Twitter and Facebook are not requested here.
	 */
	private void getUserCredentials() {

		connection.getUserCredentialsFromServer("msn");
		connection.getUserCredentialsFromServer("yahoo");
		connection.getUserCredentialsFromServer("gtalk");
		connection.getUserCredentialsFromServer("skype");
		connection.getUserCredentialsFromServer("aim");
		connection.getUserCredentialsFromServer("icq");

	}

	public void addContactRequestReceived(String userId) {

		if (VOPMainContactsList.isReady()) {
			VOPMainContactsList.getInstance().addContactRequestReceived(userId);
		}
	}

	
	/**
	 * Plays an alert, forwards the message to every ready IM screen and decides whether to post a
	 * chat notification.
	 */
	public void chatMessageReceived(String personName, String userId, String msg) {

		serviceAction = false;

		AudioManager audioManager = VOPSystemServices.getAudioManager(context);

		// The alert plays only when the ringer is neither silent nor vibrate and the play-sound
		// preference, default true, is on.
		if (audioManager.getRingerMode() != AudioManager.RINGER_MODE_SILENT
				&& audioManager.getRingerMode() != AudioManager.RINGER_MODE_VIBRATE
				&& VOPGateWayInformation.getGateWayInformation().isPlaySound(context)) {
			MediaPlayer chatMediaPlayer = MediaPlayer.create(context, R.raw.sms_alert);
			// Each message gets its own player, which releases itself when the sound ends.
			chatMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				public void onCompletion(MediaPlayer mp) {
					mp.release();
				}
			});
			chatMediaPlayer.start();
		}

		if (VOPMainContactsList.isReady()) {
			VOPMainContactsList.getInstance().chatMessageReceived();
		}

		if (VOPChatContactsList.isReady()) {
			VOPChatContactsList.getInstance().chatMessageReceived();
		}

		if (VOPChatWindow.isReady()) {
			VOPChatWindow.getInstance().chatMessageReceived();
		}

		// With no IM screen ready, the notification is the only place the message shows;
		// notification 2 is cancelled first so the new one replaces it.
		if (!VOPMainContactsList.isReady() && !VOPChatContactsList.isReady() && !VOPChatWindow.isReady()) {

			serviceAction = true;
			VOPGateWayInformation.getGateWayInformation().setUserId(userId);
			VOPNotificationManager.getInstance().cancelNotification(2);
			VOPNotificationManager.getInstance().showChatNotification(userId, personName, msg,
					VOPMainContactsManager.getMainContactsManager().getTotalChats(), VOPChatWindow.isReady());

		}

		// Notify unless the IM tab or the chat with this user is already on screen
		if ((!tab.equalsIgnoreCase(context.getString(R.string.lbl_im)) && !VOPChatContactsList.isReady())
				|| (VOPChatWindow.isReady() && !VOPChatWindow.getInstance().getChatUserId().equals(userId))) {

			// Example: tab is the IM label and the chat window shows user a. A message from b
			// passes the second clause and notifies, while a message from a passes neither clause.
			VOPGateWayInformation.getGateWayInformation().setUserId(userId);
			VOPNotificationManager.getInstance().cancelNotification(2);
			VOPNotificationManager.getInstance().showChatNotification(userId, personName, msg,
					VOPMainContactsManager.getMainContactsManager().getTotalChats(), VOPChatWindow.isReady());
		}

		APPLog.i("chatMessageReceived --->2", "" + userId);

	}
	
	public void contactAdded() {
		
		if (VOPMainContactsList.isReady()) {
			VOPMainContactsList.getInstance().contactAdded();
		}
		
	}

	/**
	 * Stores each reply with a non-empty username as username#password#true under its gateway key,
	 * matched ignoring case. For example, (bob, pw, MSN) becomes bob#pw#true under the MSN key. An
	 * empty username or an unknown gateway stores nothing.
	 */
	public void credentialsReceived(String serverSideUsername, String serverSidePassword, String serverSideGateway) {

		if (serverSideUsername.length() > 0) {

			if (serverSideGateway.equalsIgnoreCase("msn")) {

				VOPGateWayInformation.getGateWayInformation().setMSNCredentials(context,
						serverSideUsername + "#" + serverSidePassword + "#" + "true");
			} else if (serverSideGateway.equalsIgnoreCase("yahoo")) {

				VOPGateWayInformation.getGateWayInformation().setyahooCredentials(context,
						serverSideUsername + "#" + serverSidePassword + "#" + "true");
			} else if (serverSideGateway.equalsIgnoreCase("gtalk")) {

				VOPGateWayInformation.getGateWayInformation().setGTalkCredentials(context,
						serverSideUsername + "#" + serverSidePassword + "#" + "true");
			} else if (serverSideGateway.equalsIgnoreCase("skype")) {

				// If the service is running and reports Skype off, the subscription is dropped and
				// ##false is stored instead. Without a running service, the reply is stored like
				// the other gateways.
				if (ZaldatiaService.isReady()) {
					if (ZaldatiaService.getInstance().isSkypeOff()) {
						VOPIMCommunicationHandler.getInstance().unSubscribeIm(serverSideGateway.toLowerCase());
						VOPGateWayInformation.getGateWayInformation().setSkypeCredentials(context, "##false");
					} else {
						VOPGateWayInformation.getGateWayInformation().setSkypeCredentials(
								context,
								serverSideUsername + "#" + serverSidePassword + "#" + "true");
					}
				} else {
					VOPGateWayInformation.getGateWayInformation().setSkypeCredentials(context,
							serverSideUsername + "#" + serverSidePassword + "#" + "true");
				}
			} else if (serverSideGateway.equalsIgnoreCase("aim")) {

				VOPGateWayInformation.getGateWayInformation().setAIMCredentials(context,
						serverSideUsername + "#" + serverSidePassword + "#" + "true");
			} else if (serverSideGateway.equalsIgnoreCase("icq")) {

				VOPGateWayInformation.getGateWayInformation().setICQCredentials(context,
						serverSideUsername + "#" + serverSidePassword + "#" + "true");
			}

		}

	}

	/**
	 * Forwards the message to each ready screen among the main list and the two IM settings
	 * screens; nothing happens when none is ready.
	 */
	public void invalidCredentialsMessageReceived(String msg) {

		if (VOPMainContactsList.isReady()) {
			VOPMainContactsList.getInstance().invalidCredentialsMessageReceived(msg);
		}

		if (VOPIMSettingsActivity.isReady()) {
			VOPIMSettingsActivity.getInstance().invalidCredentialsMessageReceived(msg);
		}

		if (VOPIMGatewaySettingsList.isReady()) {
			VOPIMGatewaySettingsList.getInstance().invalidCredentialsMessageReceived(msg);
		}

	}

	/**
	 * Unlike connectionClosed, leaves loginStatus and VOPGlobal.isZaldatiaLogin unchanged, and
	 * calls fbConnectionClosed on the main list.
	 */
	public void fbConnectionClosed() {

		if (VOPMainContactsList.isReady()) {

			VOPMainContactsList.getInstance().fbConnectionClosed();
		}
		if (VOPIMSettingsActivity.isReady()) {

			VOPIMSettingsActivity.getInstance().connectionClosed();
		}
		if (VOPChatContactsList.isReady()) {

			VOPChatContactsList.getInstance().connectionClosed();

		}
		if (VOPChatWindow.isReady()) {

			VOPChatWindow.getInstance().connectionClosed();

		}
		
		if (VOPIMGatewaySettingsList.isReady()) {
			VOPIMGatewaySettingsList.getInstance().connectionClosed();
		}
	}
	
	public void connectionClosed() {
		
		// Status is cleared before the screens are told, so any loginIM they trigger starts a
		// fresh login.
		loginStatus = LOG_OFF;
		VOPGlobal.isZaldatiaLogin = false;
		if (VOPMainContactsList.isReady()) {
			VOPMainContactsList.getInstance().connectionClosed();
		}
		if (VOPIMSettingsActivity.isReady()) {
			VOPIMSettingsActivity.getInstance().connectionClosed();
		}
		if (VOPChatContactsList.isReady()) {
			VOPChatContactsList.getInstance().connectionClosed();

		}
		if (VOPChatWindow.isReady()) {
			VOPChatWindow.getInstance().connectionClosed();

		}
		if (VOPIMGatewaySettingsList.isReady()) {
			VOPIMGatewaySettingsList.getInstance().connectionClosed();
		}
		
	}

	
	
	/**
	 * Follows the loginIM pattern. TIMELINE_OFF starts a load, TIMELINE_IN_PROGRESS waits without
	 * starting a second one, and TIMELINE_RECEIVED reports to the main contacts list again at
	 * once.
	 */
	public void getFriendsTimeLine(String twitterUsername, String twitterPassword, String onAuthTwitterToken) {

		if (tweetStatus == TIMELINE_OFF || tweetStatus == TIMELINE_IN_PROGRESS) {

			if (tweetStatus == TIMELINE_OFF) {
				
				VOPTwitterHandler.getTwitterHandler().removeTwitterHandler();

				// The Twitter handler gets the context, this object as listener and the user's
				// credentials and token before start, so its result returns through
				// tweetsReceived.
				VOPTwitterHandler.getTwitterHandler().setContext(context);
				VOPTwitterHandler.getTwitterHandler().setTwitterListener(this);
				VOPTwitterHandler.getTwitterHandler().setTwitterUsername(twitterUsername);
				VOPTwitterHandler.getTwitterHandler().setTwitterPassword(twitterPassword);
				VOPTwitterHandler.getTwitterHandler().setTwitterOAuthToken(onAuthTwitterToken);

				VOPTwitterHandler.getTwitterHandler().start();

			}
			
			tweetStatus = TIMELINE_IN_PROGRESS;

		} else {

			APPLog.i("getFriendsTimelines--------", ">>>>online");
			// The main list gets TIMELINE_IN_PROGRESS, the same value tweetsReceived forwards
			// after a successful load.
			VOPMainContactsList.getInstance().tweetsReceived(TIMELINE_IN_PROGRESS);
		}
	}

	public void getOAthToken(String twitterUsername, String twitterPassword, Activity currentActivity) {

		// The URL is the vop_twitter_oauth_url resource formatted with the domain name; with this
		// object as listener, the outcome arrives in twitterOnAuthSuccess or twitterOnAuthFailed.
		VOPTwitterAuthenticationRequest twAuthRequest = new VOPTwitterAuthenticationRequest(
				context.getString(R.string.vop_twitter_oauth_url, context.getString(R.string.domain_name)),
				currentActivity, twitterUsername, twitterPassword);
		twAuthRequest.setOnAuthTwitterListener(this);
		twAuthRequest.execute();
	}
	
	public int getTweeterStatus() {
		return tweetStatus;
	}

	public void setTweeterStatus(int status) {
		this.tweetStatus = status;
	}


	/**
	 * Only TIMELINE_IN_PROGRESS counts as a delivered timeline and moves to TIMELINE_RECEIVED. Any
	 * other value drops back to TIMELINE_OFF so the next getFriendsTimeLine starts a new load.
	 */
	@Override
	public void tweetsReceived(int status) {
		
		if (status == TIMELINE_IN_PROGRESS) {
			
			tweetStatus = TIMELINE_RECEIVED;
			
			if (VOPMainContactsList.isReady()) {
				
				VOPMainContactsList.getInstance().tweetsReceived(status);
			}
			
		} else {
			
			tweetStatus = TIMELINE_OFF;
		}
	}

	/**
	 * Both OAuth outcomes reset the timeline to TIMELINE_OFF, so the next getFriendsTimeLine call
	 * starts a fresh load instead of waiting.
	 */
	@Override
	public void twitterOnAuthSuccess() {
		
		tweetStatus = TIMELINE_OFF;
		
		if (VOPMainContactsList.isReady()) {
			
			VOPMainContactsList.getInstance().twitterOnAuthSuccess();
		}
		
	}

	@Override
	public void twitterOnAuthFailed() {
		
		tweetStatus = TIMELINE_OFF;
		
		if (VOPMainContactsList.isReady()) {
			
			VOPMainContactsList.getInstance().twitterOnAuthFailed();
		}
	}

	public boolean isServiceAction() {
		return serviceAction;
	}

	public void setServiceAction(boolean serviceAction) {
		this.serviceAction = serviceAction;
	}

	/**
	 * Ends the session: it signs out, clears notification 2, the contact lists and messages, stops
	 * tweet loading and resets the login flags. Context must still be set, because the tab label
	 * is read first.
	 */
	public void clean() {

		VOPIMHandler.tab = context.getString(R.string.lbl_dial);

		setTweeterStatus(TIMELINE_OFF);

		VOPIMCommunicationHandler.getInstance().signOut();
		
		VOPNotificationManager.getInstance().cancelNotification(2);
		
		VOPMainContactsManager.getMainContactsManager().removeAllMainListContacts();
		VOPMainContactsManager.getMainContactsManager().removeAllContactsFromTempVector();
		VOPChatContactsManager.getChatContactsManager().removeAllChatListContacts();

		VOPChatMessageContainer.getVOPChatMessageContainer().removeAllRecords();

		VOPGlobal.isTwitterLogin = false;

		VOPTwitterHandler.getTwitterHandler().stopLoadingTweets();

		VOPGlobal.initializeIMLoginStatus();

		loginStatus = LOG_OFF;
		
		setNotificationService("");

		// Dropping the shared reference makes the next getInstance build a new handler; this
		// object keeps its fields but is no longer returned.
		handler = null;
	}

	public void setNotificationService(String notificationService) {
		this.notificationService = notificationService;
	}

	public String getNotificationService() {
		return notificationService;
	}

}
