/*
 * Shows the user's IM contacts from several gateways in one list, and drives IM login, logout,
 * reconnection and a Twitter ticker with status posting. onCreate wires the views and the adapter.
 * onResume then reopens another live screen, rebuilds an active call screen, or starts login
 * through ZaldatiaService's IM handler with this activity as callback. Listener callbacks only
 * store data and post to Handler fields, which do the UI work on the main looper. The adapter's
 * row count is the shared mainContactsListSize, changed only in listUpdated's UI-thread runnable,
 * so every list change must end with listUpdated. onLogOutSetData is the single teardown path used
 * by sign-out, lost connection and the destroy broadcast.
 */
package com.zaldatia.im.ui;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.velnevio.ui.R;
import com.zaldatia.im.contactsmanager.VOPChatContactsManager;
import com.zaldatia.im.contactsmanager.VOPMainContactsManager;
import com.zaldatia.im.global.VOPGlobal;
import com.zaldatia.im.listeners.VOPAddContactRequestListener;
import com.zaldatia.im.listeners.VOPChatListener;
import com.zaldatia.im.listeners.VOPConnectionCheckingListener;
import com.zaldatia.im.listeners.VOPConnectionStatusListener;
import com.zaldatia.im.listeners.VOPContactsListener;
import com.zaldatia.im.listeners.VOPInvalidCredentialsListener;
import com.zaldatia.im.listeners.VOPTwitterListener;
import twitter4j.Twitter;
import twitter4j.TwitterException;
import com.zaldatia.im.utils.VOPGateWayInformation;
import com.zaldatia.im.utils.VOPIMCommunicationHandler;
import com.zaldatia.im.utils.VOPIMHandler;
import com.zaldatia.im.utils.VOPIMUtility;
import com.zaldatia.manager.UserAlertDialogManager;
import com.zaldatia.manager.VOPNotificationManager;
import com.zaldatia.manager.VOPPreferenceManager;
import com.zaldatia.manager.VOPTrackerManger;
import com.zaldatia.models.UserInfo;
import com.zaldatia.models.VOPMainContactsInfo;
import com.zaldatia.service.ZaldatiaService;
import com.zaldatia.ui.VOPSIPCallActivity;
import com.zaldatia.utils.APPLog;
import com.zaldatia.utils.VOPApplicationUtils;
import com.zaldatia.utils.VOPUtility;

/**
 * Implements the IM, Twitter and click listener interfaces so one live instance handles login
 * results, contact events and view clicks; startLogin and onResume pass this object as the
 * callback.
 */
public class VOPMainContactsList extends ListActivity implements
		VOPConnectionStatusListener, VOPContactsListener, VOPChatListener,
		VOPAddContactRequestListener, View.OnClickListener,
		VOPInvalidCredentialsListener, VOPTwitterListener,
		VOPConnectionCheckingListener {

	/**
	 * Decoded once in onCreate and drawn for any row whose contact has no bitmap or whose status
	 * is 0 or below.
	 */
	private Bitmap defaultUserDisplayIcon;

	/**
	 * Replaced with a fresh adapter on every login-button click, so code must reach the adapter
	 * through this field and never keep an older reference.
	 */
	VOPMainContactsAdapter mainContactsAdapter;

	/**
	 * Set in onCreate and cleared in onDestroy; isReady and getInstance expose it, and the
	 * Handlers use it to look up strings.
	 */
	private static VOPMainContactsList mainContactList;

	private AlertDialog usernamepassword;
	/**
	 * The username field of the most recently built add-contact view; the radio buttons' checked
	 * listener rewrites its hint.
	 */
	private EditText usernameText;

	/**
	 * Kept so the Add button's listener can find its views, and so onResume can dismiss the dialog
	 * when the IM connection is closed.
	 */
	private AlertDialog dialog = null;

	/**
	 * Kept only so onResume can dismiss the status dialog when the IM connection is closed.
	 */
	private AlertDialog statusDialog = null;

	/**
	 * The radio-button fields hold the buttons of the latest add-contact view, so the checked
	 * listener can match the clicked button by identity.
	 */
	private RadioButton zaldatia_rb;
	private RadioButton msn_rb;
	private RadioButton yahoo_rb;
	private RadioButton gtalk_rb;
	private RadioButton skype_rb;
	private RadioButton aim_rb;
	private RadioButton icq_rb;
	/**
	 * onPrepareOptionsMenu runs each time the menu opens, so this flag makes it add the five items
	 * only on the first call.
	 */
	private boolean isMenuCreated;

	/**
	 * Loaded in onCreate and on each onResume login pass; when false, updateListData counts only
	 * online contacts.
	 */
	private boolean isShowOfflineContacts;
	private MediaPlayer chatMediaPlayer;

	private Button loginButton = null;

	/**
	 * Row chosen in the open status dialog (0 to 2), reset to userCurrentStatus each time the
	 * dialog opens.
	 */
	private int userSelectedStatus;

	/**
	 * Static and shared: onListItemClick and every getView call overwrite it with the contact at
	 * the position they handle.
	 */
	private static VOPMainContactsInfo mainContactsInfo;

	private EditText twitterStatus;

	private EditText searchField;

	/**
	 * Filled by getTwitterUsernamePassword; an empty username or password makes the tweet dialog
	 * show the not-configured alert and stops getFriendsTimelines.
	 */
	private String twitterUsername = "";

	private String twitterPassword = "";

	/**
	 * Written by invalidCredentialsMessageReceived just before it posts to
	 * thirdPartyIMErrorHandler, which shows it.
	 */
	private String thirdPartyErrorMessage = "";

	/**
	 * Reloaded from gateway information before each use that matters; it must be non-empty before
	 * a status can be posted or timelines fetched.
	 */
	private String onAuthTwitterToken;

	/**
	 * Non-empty means the last connectionStatus call failed; loginIMHandler shows it and then
	 * resets it to "" so the next result starts clean.
	 */
	private String loginErrorMessage = "";

	/**
	 * Index of the current status row (0 to 2), which the status dialog starts on; the Set button
	 * maps it to the changeSelfStatus code row + 1.
	 */
	private int userCurrentStatus = 0;

	/**
	 * Readable form of an incoming request's id, shown in the request dialog; the Jabber id below
	 * is what the subscribe or unsubscribe reply uses.
	 */
	private String addContactRequestUserId;

	private String addContactRequestJabberId;

	private VOPTweetsTicker vopTweetsTicker;

	/**
	 * Becomes true once the ticker shows real tweets; the ticker click opens the tweets screen
	 * only while it is true.
	 */
	private boolean tweetsReceived = false;

	private boolean skypeCallFlag;

	private UserInfo userInfo;
	/**
	 * Row count the adapter reports. It is written only in updateListData.run on the UI thread, so
	 * the ListView never sees it change outside a notifyDataSetChanged.
	 */
	private int mainContactsListSize = 0;

	/**
	 * Registered in onCreate for its action string and unregistered in onDestroy; on receipt it
	 * runs the full logout teardown and then closes this screen.
	 */
	private BroadcastReceiver mDestroyReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			onLogOutSetData();
			finish();
		}
	};

	/**
	 * Only stored and read through setImCall and isImCall.
	 */
	private boolean imCall;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.im_maincontacts_list);
		// onDestroy unregisters this receiver, so the two calls must stay paired.
		registerReceiver(mDestroyReceiver, new IntentFilter(
				"com.zaldatia.ui.intent.action.DESTROY"));
		// Published here, before any callback can reach the activity through getInstance.
		mainContactList = VOPMainContactsList.this;
		isMenuCreated = false;
		skypeCallFlag = false;
		defaultUserDisplayIcon = BitmapFactory.decodeResource(getResources(),
				R.drawable.defaultcontact);
		searchField = (EditText) findViewById(R.id.search_field);
		twitterStatus = (EditText) findViewById(R.id.twitter_status);
		vopTweetsTicker = (VOPTweetsTicker) findViewById(R.id.ticker_text);
		// The ticker stays hidden until getFriendsTimelines or a Twitter result shows it.
		vopTweetsTicker.setVisibility(View.GONE);
		searchField.addTextChangedListener(new SearchFieldTextWacher());
		loginButton = (Button) findViewById(R.id.login_button);
		onAuthTwitterToken = VOPGateWayInformation.getGateWayInformation()
				.getTwitterOnAuthToken(this);

		VOPTrackerManger.getInstance().trackPageView("/IM Screen");
		vopTweetsTicker.setOnClickListener(this);
		// Fires both when the tweet box gains focus and when it loses it. Text made only of
		// blanks, as judged by isTweetEmpty on the space-split words, is cleared first. Any
		// remaining text, while logged in to the IM service, opens the post-tweet confirmation.
		twitterStatus.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {

				String twitterStatusMessage = twitterStatus.getText()
						.toString();
				if (VOPIMUtility.isTweetEmpty(twitterStatusMessage.split(" "))) {
					twitterStatus.setText("");
					twitterStatusMessage = "";
				}
				if (twitterStatusMessage.length() > 0
						&& VOPGlobal.isZaldatiaLogin) {
					showTwitterStatusUpdateDialog();
				}

			}
		});

		// Loads the stored Twitter username and password into the fields before any timeline
		// request reads them.
		getTwitterUsernamePassword(VOPGateWayInformation.getGateWayInformation()
				.getTwitterCredentials(this));
		isShowOfflineContacts = VOPGateWayInformation
				.getGateWayInformation().isShowOfflineContacts(this);
		loginButton.setOnClickListener(this);
		// adding adapter to data
		mainContactsAdapter = new VOPMainContactsAdapter(this);
		setListAdapter(mainContactsAdapter);

		APPLog.i("here in VOPMainContactList --->", "starting list adapter");

	}

	/**
	 * True between onCreate and onDestroy of the live instance.
	 */
	public static boolean isReady() {
		return mainContactList != null;
	}

	public static VOPMainContactsList getInstance() {
		return mainContactList;
	}

	/**
	 * Reads the stored user, then tests in order: no network, airplane mode without Wi-Fi, no
	 * internet. The first failure shows an alert; the last two also reveal the login button so the
	 * user can retry. When all pass, loginIM starts, and its result comes back through
	 * connectionStatus.
	 */
	public void startLogin() {
		userInfo = VOPPreferenceManager.getInstance()
				.getUserInfoFromPreferences();
		if (!VOPApplicationUtils.getInstance().isNetworkAvailable(this)) {
			UserAlertDialogManager.getInstance().showAlertMessage(this,
					getString(R.string.network_problem_title),
					getString(R.string.network_problem_msg));
		} else if (VOPUtility.isAirplaneModeOn(this)
				&& !VOPApplicationUtils.getInstance().isWifiConnected(this)) {
			UserAlertDialogManager.getInstance().showAlertDialog(
					this,
					getString(R.string.flight_mode),
					getString(R.string.flight_mode_message),
					getString(R.string.ok_button), null, 0, 6);
			loginButton.setVisibility(View.VISIBLE);
		} else if (!VOPIMUtility.isInternetAvailable(this)) {
			UserAlertDialogManager.getInstance().showAlertDialog(
					this,
					getString(R.string.connection_error),
					getString(R.string.internet_problem,
							getString(R.string.gprs_settings)),
					getString(R.string.ok_button), null, 0, 6);
			loginButton.setVisibility(View.VISIBLE);
		} else {
			ZaldatiaService.getInstance().getImHandler()
					.loginIM(userInfo.getUsername(), userInfo.getPassword(),
							this);
		}

	}

	/**
	 * The row position is used directly as an index into the manager's main list, the same index
	 * getView draws from. Status 0 means offline. An online contact with unread messages, or any
	 * Facebook id, opens the chat window. Other online contacts get the chat-or-call choice
	 * dialog. Offline non-Facebook contacts get the delete dialog, and offline Facebook contacts
	 * get nothing.
	 */
	protected void onListItemClick(ListView l, View v, int position, long id) {
		mainContactsInfo = VOPMainContactsManager.getMainContactsManager()
				.getContactsFromMainList(position);
		{
			if (mainContactsInfo.getUserstatus() != 0) {
				if (mainContactsInfo.getChatMessageCount() > 0
						|| mainContactsInfo.getUserid().contains("facebook")) {
					// Facebook contacts are put into the chat list before the chat window opens,
					// with the flag false and a count of 0, unless already present.
					if (mainContactsInfo.getUserid().contains("facebook")) {
						boolean isIdExist = VOPChatContactsManager
								.getChatContactsManager()
								.isContactExistInChatList(
										mainContactsInfo.getUserid());
						if (!isIdExist) {
							VOPChatContactsManager.getChatContactsManager()
									.addContactsInChatList(
											mainContactsInfo.getUserid(),
											mainContactsInfo.getUsername(),
											mainContactsInfo.getUserstatus(),
											mainContactsInfo.getGateway(),
											false, 0);
						}
					}
					Intent chatWindow = new Intent(this, VOPChatWindow.class);
					// The contact id is stored in gateway information and also passed as the
					// USERID extra.
					VOPGateWayInformation.getGateWayInformation().setUserId(
							mainContactsInfo.getUserid());
					chatWindow.putExtra("USERID", mainContactsInfo.getUserid());
					startActivity(chatWindow);
				} else {
					new VOPChatCallDecisionDiolog(this, position,
							mainContactsAdapter);
				}
			} else if (mainContactsInfo.getUserstatus() == 0
					&& !mainContactsInfo.getUserid().contains("facebook")) {

				new VOPDeleteContactDialog(this, position, mainContactsAdapter);
			}
		}
		super.onListItemClick(l, v, position, id);

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Item ids 0 to 4 here are the cases onOptionsItemSelected switches on; changing one means
		// changing both.
		if (!isMenuCreated) {
			menu.add(0, 0, 0, getString(R.string.im_sign_out)).setIcon(
					R.drawable.signout_menu);
			menu.add(0, 1, 0, getString(R.string.im_active_chats)).setIcon(
					R.drawable.activechats_menu);
			menu.add(0, 2, 0, getString(R.string.im_set_status)).setIcon(
					R.drawable.setstatus_menu);
			menu.add(0, 3, 0, getString(R.string.im_add_contact)).setIcon(
					R.drawable.addcontact_menu);
			menu.add(0, 4, 0, getString(R.string.im_settigns)).setIcon(
					R.drawable.imsettings_menu);
			isMenuCreated = true;
		}
		// To hide menu option
		if (ZaldatiaService.getInstance().getImHandler().getLoginStatus() == VOPIMHandler.LOG_OFF) {
			return false;
		} else {
			return true;
		}
	}

	public void onClick(View v) {

		// A login click resets the chosen status to row 0 and installs a new adapter. It then asks
		// for credentials when checkCredentials returns true, or starts login directly.
		if (v == loginButton) {
			userCurrentStatus = 0;
			mainContactsAdapter = new VOPMainContactsAdapter(this);
			setListAdapter(mainContactsAdapter);
			APPLog.i("onClick ------------>", " before login");
			if (VOPApplicationUtils.getInstance().checkCredentials(this)) {
				UserAlertDialogManager.getInstance()
						.showEnterUsernamePasswordDialog(this, -1, 2);
			} else {
				startLogin();
			}
		} else if (v == vopTweetsTicker) {
			// The tweets screen opens only when logged in, when tweets have been received and when
			// the ticker has text.
			if (VOPGlobal.isZaldatiaLogin && tweetsReceived
					&& vopTweetsTicker.getText().length() > 0) {
				loadActivity(VOPTweetsScreen.class, this);
			}
		}
	}

	/**
	 * Starts the given activity class with an explicit intent and no extras.
	 */
	public void loadActivity(Class<?> cls, Context context) {
		Intent activity = new Intent();
		activity.setClass(context, cls);
		startActivity(activity);
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Marks the app as in the foreground; onStop and onDestroy clear the related flags.
		VOPPreferenceManager.getInstance().setInApplication(true);
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		// When checkCredentials returns true, only the account setup message is shown and none of
		// the login or Twitter steps below run.
		if (VOPApplicationUtils.getInstance().checkCredentials(this)) {
			UserAlertDialogManager.getInstance().chooseAccountSettingsMessage(
					this, getString(R.string.account_configuration),
					getString(R.string.new_user_account,getString(R.string.app_name)));
		} else if (!(VOPSIPCallActivity.isReady())
				&& !(ZaldatiaService.isReady() && (ZaldatiaService.getInstance()
						.isInCall() || ZaldatiaService.getInstance()
						.isIncoming()))) {
			// Checks, in this order, the chat window, tweets screen, gateway settings and chat
			// contact list. The first that is ready and not released is reopened, so resuming this
			// screen forwards to it.
			if (VOPChatWindow.isReady()
					&& !VOPChatWindow.getInstance().isReleasedActivity()) {
				VOPGateWayInformation.getGateWayInformation().setUserId(
						VOPChatWindow.getInstance().getChatUserId());
				loadActivity(VOPChatWindow.class, this);
			} else if (VOPTweetsScreen.isReady()
					&& !VOPTweetsScreen.getInstance().isReleasedActivity()) {
				loadActivity(VOPTweetsScreen.class, this);
			} else if (VOPIMGatewaySettingsList.isReady()
					&& !VOPIMGatewaySettingsList.getInstance()
							.isReleasedActivity()) {
				loadActivity(VOPIMGatewaySettingsList.class, this);
			} else if (VOPChatContactsList.isReady()
					&& !VOPChatContactsList.getInstance().isReleasedActivity()) {
				loadActivity(VOPChatContactsList.class, this);
			} else if (!VOPApplicationUtils.getInstance().isNetworkAvailable(
					this)
					&& (loginButton.getVisibility() != View.VISIBLE)) {
				UserAlertDialogManager.getInstance().showAlertMessage(this,
						getString(R.string.network_problem_title),
						getString(R.string.network_problem_msg));
				loginButton.setVisibility(View.VISIBLE);
			} else if (isSkypeCallConnected()
					&& VOPSIPCallActivity.isReady()) {
				VOPSIPCallActivity.getInstance().dropCall();
			}else {
				// This block runs while the connection is open or when the service asks for IM
				// registration. In the latter case the flag is cleared and the old session is torn
				// down, so the login below starts from empty lists.
				if (!VOPGlobal.isIMConnectionClosed|| ZaldatiaService.getInstance().isIMRegistrationNeeded()) {
					if(ZaldatiaService.getInstance().isIMRegistrationNeeded()){
						ZaldatiaService.getInstance().setIMRegistrationNeeded(false);
						onLogOutSetData();
					}
					userInfo = VOPPreferenceManager.getInstance()
							.getUserInfoFromPreferences();
					// Only when both the stored username and password are empty does it prompt for
					// them. A visible login button means the user must press it, so auto-login
					// runs only while the button is hidden.
					if (userInfo.getUsername().length() <= 0
							&& userInfo.getPassword().length() <= 0) {
						loginButton.setVisibility(View.VISIBLE);
						UserAlertDialogManager.getInstance()
								.showEnterUsernamePasswordDialog(this, -1, 2);
					} else if (loginButton.getVisibility() != View.VISIBLE) {
						startLogin();
					}
					// Re-sorts and re-reads the offline-contacts setting before refreshing,
					// because rows are drawn by index into the sorted list.
					VOPMainContactsManager.getMainContactsManager()
							.sortMainListContacts();
					isShowOfflineContacts = VOPGateWayInformation
							.getGateWayInformation().isShowOfflineContacts(this);
					mainContactsAdapter.listUpdated();
				}
				getTwitterUsernamePassword(VOPGateWayInformation
						.getGateWayInformation().getTwitterCredentials(this));
				// A pending Twitter start-login is handled once. The flag is cleared, the ticker
				// stopped and hidden, and any scheduled timeline fetch cancelled. A new OAuth
				// token is then requested unless airplane mode or no internet blocks it.
				if (VOPGateWayInformation.getGateWayInformation()
						.isTwitterStartLogin()) {
					VOPGateWayInformation.getGateWayInformation()
							.setTwitterStartLogin(false);
					tweetsReceived = false;
					vopTweetsTicker.pauseScroll();
					VOPTwitterHandler.getTwitterHandler().stopLoadingTweets();
					vopTweetsTicker.setVisibility(View.GONE);
					removeGetTimeLinesCallBack();
					if (VOPIMUtility.isAirplaneModeOn(this)) {
						UserAlertDialogManager.getInstance()
								.showAlertDialog(
										this,
										getString(R.string.flight_mode),
										getString(R.string.flight_mode_message),
										getString(R.string.ok_button), null, 0,
										6);
					} else if (!VOPIMUtility.isInternetAvailable(this)) {
						UserAlertDialogManager.getInstance()
								.showAlertDialog(
										this,
										getString(R.string.connection_error),
										getString(
												R.string.internet_problem,
												getString(R.string.gprs_settings)),
										getString(R.string.ok_button), null,
										0, 6);
					} else if ((VOPGlobal.isTwitterLogin)
							|| ((twitterUsername.length() > 0) && (twitterPassword
									.length() > 0))) {
						ZaldatiaService.getInstance().getImHandler()
								.getOAthToken(twitterUsername, twitterPassword,
										this);
					}
					// Cleared in every case; tweetsSuccessHandler sets it back to true only after
					// tweets arrive while logged in.
					VOPGlobal.isTwitterLogin = false;
				}
				APPLog.i("vopmaincontactlist --------",
						">>>>" + VOPGlobal.isIMConnectionClosed);
				// A closed connection closes the progress dialog, dismisses both dialogs and posts
				// connectionLostHandler, which tears down the session and offers to reconnect.
				if (VOPGlobal.isIMConnectionClosed) {
					VOPApplicationUtils.getInstance().closeProgressDialog();
					if (dialog != null) {
						dialog.dismiss();
					}
					if (statusDialog != null) {
						statusDialog.dismiss();
					}
					connectionLostHandler.sendEmptyMessage(0);

				}
			}
		} else {
			// During a call or an incoming call, the call screen is rebuilt from the service's
			// call info. NEW_TASK is needed because the service, not an activity, starts it. A
			// null parsed number is sent as "".
			String number = VOPApplicationUtils.getInstance().parseNumber(
					ZaldatiaService.getInstance().getCallInfo()
							.getRemoteContact());
			Intent sipcall = new Intent(ZaldatiaService.getInstance(),
					VOPSIPCallActivity.class);
			sipcall.putExtra("call_info", ZaldatiaService.getInstance()
					.getCallInfo());
			// The status text says whether the call is still ringing in or already connected.
			if (ZaldatiaService.getInstance().isIncoming()) {
				sipcall.putExtra("CALLSTATUS", "Incoming...");
			} else {
				sipcall.putExtra("CALLSTATUS", "Connected");
			}
			sipcall.putExtra("NUMBER", (number != null ? number : ""));
			sipcall.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			ZaldatiaService.getInstance().startActivity(sipcall);
		}

	}

	@Override
	protected void onDestroy() {
		// Unregisters the receiver, stops the ticker and its schedule through twitterOnAuthFailed,
		// and clears the static instance so isReady returns false.
		super.onDestroy();
		unregisterReceiver(mDestroyReceiver);
		VOPApplicationUtils.getInstance().setTwitterStatus(false);
		VOPGateWayInformation.getGateWayInformation().setTwitterStartLogin(
				false);
		twitterOnAuthFailed();
		VOPApplicationUtils.getInstance().setInApplicationFlags(false);
		mainContactList = null;

	}

	@Override
	protected void onStop() {
		super.onStop();
		// Clears the in-application flags that onResume set through setInApplication.
		VOPApplicationUtils.getInstance().setInApplicationFlags(false);
	}

	/**
	 * Ids 0 to 4 match the items added in onPrepareOptionsMenu. Every item needs the IM login and
	 * shows a toast otherwise. Handled ids return true, and any other id returns false.
	 */
	public boolean onOptionsItemSelected(MenuItem item) {
		Intent imSettings;

		switch (item.getItemId()) {

		case 0:
			// Sign-out first unsubscribes each of the six third-party gateways whose stored
			// credentials say auto-login is off, then runs the common teardown.
			if (VOPGlobal.isZaldatiaLogin) {
				if (!getUserAutoLoginStatus(VOPGateWayInformation
						.getGateWayInformation().getMSNCredentials(this))) {
					VOPIMCommunicationHandler.getInstance().unSubscribeIm(
							"msn");
				}
				if (!getUserAutoLoginStatus(VOPGateWayInformation
						.getGateWayInformation().getYahooCredentials(this))) {
					VOPIMCommunicationHandler.getInstance().unSubscribeIm(
							"yahoo");
				}
				if (!getUserAutoLoginStatus(VOPGateWayInformation
						.getGateWayInformation().getGTalkCredentials(this))) {
					VOPIMCommunicationHandler.getInstance().unSubscribeIm(
							"gtalk");
				}
				if (!getUserAutoLoginStatus(VOPGateWayInformation
						.getGateWayInformation().getSkypeCredentials(this))) {
					VOPIMCommunicationHandler.getInstance().unSubscribeIm(
							"skype");
				}
				if (!getUserAutoLoginStatus(VOPGateWayInformation
						.getGateWayInformation().getAIMCredentials(this))) {
					VOPIMCommunicationHandler.getInstance().unSubscribeIm(
							"aim");
				}
				if (!getUserAutoLoginStatus(VOPGateWayInformation
						.getGateWayInformation().getICQCredentials(this))) {
					VOPIMCommunicationHandler.getInstance().unSubscribeIm(
							"icq");
				}
				onLogOutSetData();
			} else {
				showLoginMessage();
			}

			return true;
		case 1:
			if (VOPGlobal.isZaldatiaLogin) {
				Intent activeChatActivity = new Intent(this,
						VOPChatContactsList.class);
				startActivity(activeChatActivity);
			} else {
				showLoginMessage();
			}
			return true;
		case 2:
			if (VOPGlobal.isZaldatiaLogin) {
				showSetStatusDialog();
			} else {
				showLoginMessage();
			}
			return true;
		case 3:
			if (VOPGlobal.isZaldatiaLogin) {
				showAddContactDialog();
			} else {
				showLoginMessage();
			}
			return true;
		case 4:
			if (VOPGlobal.isZaldatiaLogin) {
				imSettings = new Intent(this, VOPIMGatewaySettingsList.class);
				startActivity(imSettings);
			} else {
				showLoginMessage();
			}
			return true;
		}
		return false;

	}

	/**
	 * Short toast naming the app, telling the user they are not logged in to it.
	 */
	public void showLoginMessage() {
		Toast.makeText(
				this,
				getString(R.string.im_not_logged_in,
						getString(R.string.app_name)), Toast.LENGTH_SHORT)
				.show();
	}
	
	/**
	 * When true at resume time, together with a ready call screen, onResume asks that screen to
	 * drop the call.
	 */
	public boolean isSkypeCallConnected(){
		return skypeCallFlag;
	}
	
	public void setSkypeCallConnected(boolean sCall){
		skypeCallFlag = sCall;
	}

	// Methods Implementing IM Listeners
	// ContactsListner Method - when ever new message comes or new contact
	// added.
	public void contactAdded() {
		VOPMainContactsManager.getMainContactsManager().sortMainListContacts();
		mainContactsAdapter.listUpdated();
	}

	/**
	 * New messages only change the unread count and text, so the list is redrawn without
	 * re-sorting.
	 */
	public void chatMessageReceived() {
		mainContactsAdapter.listUpdated();
	}

	// check for Zaldatia id r other id
	public void showAddContactDialog() {
		View addContactView = addContactSelectionView();
		dialog = new AlertDialog.Builder(this)
				.setIcon(R.drawable.info_icon)
				.setTitle(getString(R.string.im_add_contact))
				.setView(addContactView)
				.setPositiveButton(getString(R.string.button_add),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {

								EditText enterNumberField = (EditText) VOPMainContactsList.this.dialog
										.findViewById(R.id.username_edit);
								String userid = enterNumberField.getText()
										.toString();
								if (VOPIMUtility.isValidEmailId(userid)) {
									String name;
									if(userid.indexOf('@')>0){
										name=userid.substring(0, userid.indexOf('@'));
									}else{
										name=userid;
									}
									// The buttons are found again through the stored dialog, so
									// the check state read is the state of the dialog being
									// confirmed.
									RadioButton zaldatia_rb = (RadioButton) VOPMainContactsList.this.dialog
											.findViewById(R.id.rb_zaldatia);
									RadioButton msn_rb = (RadioButton) VOPMainContactsList.this.dialog
											.findViewById(R.id.rb_msn);
									RadioButton yahoo_rb = (RadioButton) VOPMainContactsList.this.dialog
											.findViewById(R.id.rb_yahoo);
									RadioButton gtalk_rb = (RadioButton) VOPMainContactsList.this.dialog
											.findViewById(R.id.rb_gtalk);
									RadioButton skype_rb = (RadioButton) VOPMainContactsList.this.dialog
											.findViewById(R.id.rb_skype);
									RadioButton aim_rb = (RadioButton) VOPMainContactsList.this.dialog
											.findViewById(R.id.rb_aim);
									RadioButton icq_rb = (RadioButton) VOPMainContactsList.this.dialog
											.findViewById(R.id.rb_icq);

									// The first checked button picks the gateway letter passed to
									// getJabberId; if none is checked, no request is sent.
									if (zaldatia_rb.isChecked()) {
										userid = VOPIMUtility.getJabberId(
												userid, "V");
										sendAddContactRequest(userid,name);
									} else if (msn_rb.isChecked()) {
										userid = VOPIMUtility
												.getJabberId(
														userid, "M");
										sendAddContactRequest(userid,name);
									} else if (yahoo_rb.isChecked()) {
										userid = VOPIMUtility
												.getJabberId(
														userid, "Y");
										sendAddContactRequest(userid,name);
									} else if (gtalk_rb.isChecked()) {
										userid = VOPIMUtility
												.getJabberId(
														userid, "G");
										sendAddContactRequest(userid,name);
									} else if (skype_rb.isChecked()) {
										userid = VOPIMUtility
												.getJabberId(
														userid, "S");
										sendAddContactRequest(userid,name);
									} else if (aim_rb.isChecked()) {
										userid = VOPIMUtility.getJabberId(
												userid, "A");
										sendAddContactRequest(userid,name);
									} else if (icq_rb.isChecked()) {
										userid = VOPIMUtility.getJabberId(
												userid, "I");
										sendAddContactRequest(userid,name);
									}
								} else {
									// Input rejected by isValidEmailId shows a toast and sends
									// nothing.
									Toast
											.makeText(
													VOPMainContactsList.this,
													VOPMainContactsList.mainContactList
															.getString(R.string.im_invalid_usr_id),
													Toast.LENGTH_SHORT).show();
								}
							}
						})
				.setNegativeButton(getString(R.string.cancel_button),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {

							}

						}).show();
	}

	/**
	 * Builds the add-contact body and starts with the app's own id hint. The checked listener
	 * swaps the hint by comparing the clicked button to the fields, so the fields must hold this
	 * view's buttons. Each third-party button is made visible only while that gateway's login flag
	 * is set; otherwise it keeps its layout visibility.
	 */
	public View addContactSelectionView() {
		LayoutInflater factory = LayoutInflater.from(this);
		String zaldatiaHint = getString(R.string.app_name)+"! "
				+ getString(R.string.lbl_id) + " (e.g. 0045xxxxxxx)";
		CompoundButton.OnCheckedChangeListener onCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked && buttonView == zaldatia_rb) {
					usernameText.setHint(zaldatiaHint);
				} else if (isChecked && buttonView == gtalk_rb) {
					usernameText.setHint("abcd@gmail.com");
				} else if (isChecked && buttonView == msn_rb) {
					usernameText.setHint("abcd@msn.com");
				} else if (isChecked && buttonView == yahoo_rb) {
					usernameText.setHint("abcd@yahoo.com");
				} else if (isChecked && buttonView == skype_rb) {
					usernameText.setHint("abcd@skype.com");
				} else if (isChecked && buttonView == aim_rb) {
					usernameText.setHint("abcd@aim.com");
				} else if (isChecked && buttonView == icq_rb) {
					usernameText.setHint("abcd@icq.com");
				}
			}
		};
		View textEntryView = factory.inflate(R.layout.im_addcontact_dialogview,
				null);
		usernameText = (EditText) textEntryView.findViewById(R.id.username_edit);
		usernameText.setHint(zaldatiaHint);
		
		zaldatia_rb = (RadioButton) textEntryView.findViewById(R.id.rb_zaldatia);
		zaldatia_rb.setOnCheckedChangeListener(onCheckedChangeListener);
		
		msn_rb = (RadioButton) textEntryView.findViewById(R.id.rb_msn);
		msn_rb.setOnCheckedChangeListener(onCheckedChangeListener);
		
		yahoo_rb = (RadioButton) textEntryView.findViewById(R.id.rb_yahoo);
		yahoo_rb.setOnCheckedChangeListener(onCheckedChangeListener);
		
		gtalk_rb = (RadioButton) textEntryView.findViewById(R.id.rb_gtalk);
		gtalk_rb.setOnCheckedChangeListener(onCheckedChangeListener);
		
		skype_rb = (RadioButton) textEntryView.findViewById(R.id.rb_skype);
		skype_rb.setOnCheckedChangeListener(onCheckedChangeListener);
		
		aim_rb = (RadioButton) textEntryView.findViewById(R.id.rb_aim);
		aim_rb.setOnCheckedChangeListener(onCheckedChangeListener);
		
		icq_rb = (RadioButton) textEntryView.findViewById(R.id.rb_icq);
		icq_rb.setOnCheckedChangeListener(onCheckedChangeListener);

		if (VOPGlobal.isMSNLogin) {
			msn_rb.setVisibility(View.VISIBLE);
		}
		if (VOPGlobal.isYahooLogin) {
			yahoo_rb.setVisibility(View.VISIBLE);
		}
		if (VOPGlobal.isGTalkLogin) {
			gtalk_rb.setVisibility(View.VISIBLE);
		}
		if (VOPGlobal.isSkypeLogin) {
			skype_rb.setVisibility(View.VISIBLE);
		}
		if (VOPGlobal.isAIMLogin) {
			aim_rb.setVisibility(View.VISIBLE);
		}
		if (VOPGlobal.isICQLogin) {
			icq_rb.setVisibility(View.VISIBLE);
		}

		return textEntryView;
	}

	/**
	 * Any exception from addContact is printed and dropped, so the user gets no error feedback for
	 * a failed request.
	 */
	public void sendAddContactRequest(String userId,String name) {
		try {
			VOPIMCommunicationHandler.getInstance().addContact(userId,name);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Lets other classes show or hide the login button, using View visibility constants.
	 */
	public void setLoginButtonVisibility(int visibility) {
		loginButton.setVisibility(visibility);
	}

	/**
	 * Puts the screen in its logged-out layout: login button shown, ticker gone, tweet box and
	 * search field invisible but still taking space.
	 */
	public void setOnLoginComponentVisibility() {
		loginButton.setVisibility(View.VISIBLE);
		vopTweetsTicker.setVisibility(View.GONE);
		twitterStatus.setVisibility(View.INVISIBLE);
		searchField.setVisibility(View.INVISIBLE);
	}

	/**
	 * Opens on the current row. Set maps rows 0, 1 and 2 to changeSelfStatus codes 1, 2 and 3, and
	 * any row above 1 maps to 3. It then stores the row as the new current status; Cancel changes
	 * nothing.
	 */
	public void showSetStatusDialog() {
		userSelectedStatus = userCurrentStatus;
		statusDialog = new AlertDialog.Builder(this)
				.setIcon(R.drawable.info_icon)
				.setTitle(getString(R.string.im_set_your_status))
				.setSingleChoiceItems(R.array.select_status_items,
						userCurrentStatus,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								// The choice is saved in a field that each new dialog starts at
								// the checked row, so Set without picking keeps the current status.
								userSelectedStatus = whichButton;
							}
						})
				.setPositiveButton(getString(R.string.button_set),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								if (userSelectedStatus == 0) {
									VOPIMCommunicationHandler.getInstance()
											.changeSelfStatus(1);
									userCurrentStatus = 0;
								} else if (userSelectedStatus == 1) {
									VOPIMCommunicationHandler.getInstance()
											.changeSelfStatus(2);
									userCurrentStatus = 1;
								} else {
									VOPIMCommunicationHandler.getInstance()
											.changeSelfStatus(3);
									userCurrentStatus = 2;
								}
							}

						})
				.setNegativeButton(getString(R.string.cancel_button),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {

							}
						}).show();

	}

	public void addContactRequestReceived(String userId) {

		if (userId.indexOf("@") > -1) {
			addContactRequestJabberId = userId;
			if (userId.indexOf('%') > 0) {
				addContactRequestUserId = userId.substring(0, userId
						.indexOf('@'));
				addContactRequestUserId = addContactRequestUserId.replace('%',
						'@');
			} else {
				addContactRequestUserId = userId;
			}
			handlerAddContact.sendEmptyMessage(0);
		} else {
			// An id with no '@' is added straight to the main list as an offline contact with no
			// prompt. Its name is the whole id with '%' turned into '@' and cut at that '@', so
			// "abcd%xyz" becomes "abcd".
			try {
				String gateway = VOPIMUtility.getGateWay(userId);
				String name;
				if (userId.indexOf('@') > 0) {
					name = userId.substring(0, userId.indexOf('@'));
				} else {
					name = userId;
				}
				name = name.replace('%', '@');
				if (name.indexOf('@') > 0) {
					name = name.substring(0, name.indexOf('@'));
				}
				boolean isContactsExist = VOPMainContactsManager
						.getMainContactsManager().isContactExistInMainList(
								userId);
				// Added only when the gateway check passes and the id is not already in the main
				// list, which prevents duplicate rows.
				if (gateway != "" && !isContactsExist) {
					VOPMainContactsManager.getMainContactsManager()
							.addContactsInMainList(userId, name, 0, gateway,
									false, "", 0);

				}

			} catch (Exception e) {
				// Failures here are logged and the contact is not added.
				e.printStackTrace();
				APPLog.i("Exception", e.getMessage());
			}

		}
	}

	/**
	 * Lets addContactRequestReceived, called from a listener, show the dialog on the main looper.
	 */
	private Handler handlerAddContact = new Handler() {
		public void handleMessage(Message msg) {
			showAddContactRequestDialog();
		}
	};

	/**
	 * Shows the stored third-party login error on the main looper.
	 */
	private Handler thirdPartyIMErrorHandler = new Handler() {
		public void handleMessage(Message msg) {
			showThirdIMLoginErrorMessage();
		}
	};

	/**
	 * Yes sends a subscribe reply, adds the contact as offline if it is not already present, and
	 * refreshes. No sends an unsubscribe reply. Both read the request fields at click time, so a
	 * newer request that arrives before the click replaces them.
	 */
	public void showAddContactRequestDialog() {
		new AlertDialog.Builder(this)
				.setIcon(R.drawable.info_icon)
				.setTitle(getString(R.string.im_add_contact))
				.setMessage(
						getString(R.string.im_contact_wants_to_add,
								addContactRequestUserId))
				.setPositiveButton(getString(R.string.yes),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {

								VOPIMCommunicationHandler
										.getInstance()
										.handleSubscription(
												addContactRequestJabberId, "subscribe");
								String gateway = VOPIMUtility
								.getGateWay(addContactRequestJabberId);
						String userName = getUserName(addContactRequestJabberId);
								boolean isContactsExist = VOPMainContactsManager
										.getMainContactsManager()
										.isContactExistInMainList(
												addContactRequestJabberId);
								if (!isContactsExist) {
									VOPMainContactsManager
											.getMainContactsManager()
											.addContactsInMainList(
													addContactRequestJabberId,
													userName, 0, gateway,
													false, "", 0);
								}
								mainContactsAdapter.listUpdated();
							}
						})
				.setNegativeButton(getString(R.string.no),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								VOPIMCommunicationHandler
										.getInstance()
										.handleSubscription(
												addContactRequestJabberId,
												"unsubscribe");
							}

						}).show();
	}

	/**
	 * Returns the first piece of the id split on '%' if it has one, else the first piece split on
	 * '@', else the whole id: "abcd%msn.com@host" and "abcd@host" both give "abcd".
	 */
	public String getUserName(String userId) {
		String s;
		if (userId.indexOf('%') != -1) {
			String[] messageNick = VOPUtility.breakIntoLines(userId, '%');
			s = messageNick[0];
		} else {
			if (userId.indexOf('@') != -1) {
				String[] messageNick = VOPUtility.breakIntoLines(userId, '@');
				s = messageNick[0];
			} else {
				s = userId;
			}
		}
		return s;
	}

	/**
	 * True means the gateway stays subscribed at sign-out. For example "user#pass#false" is longer
	 * than 10 characters, ends in "false" and returns false, so sign-out unsubscribes that
	 * gateway.
	 */
	public boolean getUserAutoLoginStatus(String credentials) {
		boolean selectedValue = true;
		// Credentials of 10 characters or fewer, or null, count as auto-login on, so that gateway
		// is not unsubscribed at sign-out. Longer strings must split on '#' into at least 3
		// fields.
		if (credentials != null && credentials.length() > 10) {
			String[] userData = VOPIMUtility.breakIntoLines(credentials, '#');
			// The last '#'-separated field is the auto-login flag. Any value other than "true"
			// (case ignored) turns it off.
			if ((userData[userData.length - 1]).equalsIgnoreCase("true")) {
				selectedValue = true;
			} else {
				selectedValue = false;
			}
		}
		return selectedValue;
	}

	/**
	 * For example "name#pa#ss#true" gives the username "name" and the password "pa#ss", the text
	 * between index 5 and the last '#' at index 10.
	 */
	public void getTwitterUsernamePassword(String credentials) {
		// Strings of 5 characters or fewer, or null, leave the previous username and password
		// unchanged. A longer string needs at least 3 '#' fields; the password runs from the first
		// '#' to the last one.
		if (credentials != null && credentials.length() > 5) {
			String[] userData = VOPIMUtility.breakIntoLines(credentials, '#');
			twitterUsername = userData[0];
			twitterPassword = credentials.substring(twitterUsername.length() + 1,
					credentials.lastIndexOf('#'));
		}
	}

	// NOT VALID CREDENTIAL LISTENER

	public void invalidCredentialsMessageReceived(String errorMessage) {
		thirdPartyErrorMessage = errorMessage;
		thirdPartyIMErrorHandler.sendEmptyMessage(0);
	}

	/**
	 * Shows the stored message with dialog code 5 and no listener.
	 */
	public void showThirdIMLoginErrorMessage() {
		UserAlertDialogManager.getInstance().showAlertDialog(
				this,
				getString(R.string.invalid_credentials),
				thirdPartyErrorMessage,
				getString(R.string.ok_button),
				null, 0, 5);
	}

	// TWITTER IMPLEMENTATIONS
	public void showTwitterStatusUpdateDialog() {

		// Confirmation is offered only when the username, password and token are all non-empty.
		// Update reloads the token and posts; Cancel clears the tweet box. Otherwise the
		// not-configured alert is shown with this activity as listener and code 7.
		if (((twitterUsername.length() > 0) && (twitterPassword.length() > 0))
				&& (onAuthTwitterToken.length() > 0)) {
			new AlertDialog.Builder(this)
					.setIcon(R.drawable.info_icon)
					.setTitle(getString(R.string.twitter_update_status))
					.setMessage(
							getString(R.string.twitter_want_to_update_status))
					.setPositiveButton(getString(R.string.button_update),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {

									onAuthTwitterToken = VOPGateWayInformation
											.getGateWayInformation()
											.getTwitterOnAuthToken(
													VOPMainContactsList.this);
									updateStatusOnTwitter();
								}
							})
					.setNegativeButton(getString(R.string.cancel_button),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									twitterStatus.setText("");
								}

							}).show();
		} else {

			UserAlertDialogManager.getInstance().showAlertDialog(
					this,
					getString(R.string.twitter_credentials),
					getString(R.string.twitter_account_not_config),
					getString(R.string.ok_button), this, 0, 7);

		}
	}

	/**
	 * The text is read and the box cleared on the UI thread before the worker starts, because the
	 * worker must not touch views. After a successful post, the worker restarts the Twitter
	 * handler with this activity as listener so the ticker reloads.
	 */
	public void updateStatusOnTwitter() {
		final String statusForTwitter = twitterStatus.getText().toString();
		twitterStatus.setText("");
		Thread t = new Thread() {
			public void run() {
				Twitter twitter;
				try {
					twitter = new Twitter();
					// Builds a twitter4j client from the app's consumer key and secret plus the
					// access token that VOPTwitterHandler derives from the stored OAuth token.
					twitter.setOAuthConsumer(VOPGlobal.TWITTER_CKEY, VOPGlobal.TWITTER_CSECRET);
					twitter.setOAuthAccessToken(VOPTwitterHandler.accessToken(
							onAuthTwitterToken));
					twitter.updateStatus(statusForTwitter);
					VOPTwitterHandler.getTwitterHandler()
							.removeTwitterHandler();
					VOPTwitterHandler.getTwitterHandler().setContext(
							getApplicationContext());
					VOPTwitterHandler.getTwitterHandler().setTwitterListener(
							VOPMainContactsList.this);
					VOPTwitterHandler.getTwitterHandler().setTwitterOAuthToken(
							onAuthTwitterToken);
					VOPTwitterHandler.getTwitterHandler().start();

				} catch (TwitterException e) {
					APPLog.i("Exception Update Twitter Status", "e.getMessage() = "+e.getMessage());
					// An error message starting with "401" shows the invalid-credentials toast.
					// Any other error pulls the text between error tags, maps it to a string id,
					// and falls back to the id for "Status is a duplicate". The text is then
					// passed as the message object for a toast.
					if(e.getMessage()!=null && e.getMessage().startsWith("401")){
						twitterErrorHandler.sendEmptyMessage(0);
					}else{
						String errorText = VOPApplicationUtils.getInstance().catchPattern(e.getMessage(),"<error>","</error>");
						Integer error = VOPApplicationUtils.getInstance().getTextId(errorText);
						errorText = getString((error != null) ? error : VOPApplicationUtils.getInstance().getTextId("Status is a duplicate"));
						tweetFailedErrorHandler.sendMessage(tweetFailedErrorHandler.obtainMessage(1, errorText));
					}
				}
			}
		};
		t.start();

	}

	/**
	 * 1 means tweets loaded: the start-login flag is cleared and the ticker filled on the main
	 * looper. 0 means failure: the periodic fetch is cancelled and the error toast posted. Other
	 * values are ignored.
	 */
	public void tweetsReceived(int twitterStatus) {
		APPLog.i("Tweets Received Called------------", "**************");
		if (twitterStatus == 1) {
			VOPGateWayInformation.getGateWayInformation().setTwitterStartLogin(
					false);
			tweetsSuccessHandler.sendEmptyMessage(0);
		} else if (twitterStatus == 0) {
			removeGetTimeLinesCallBack();
			twitterErrorHandler.sendEmptyMessage(0);
		}
	}

	/**
	 * The status flag is cleared first because getFriendsTimelines fetches only while
	 * getTwitterStatus is false.
	 */
	public void twitterOnAuthSuccess() {
		onAuthTwitterToken = VOPGateWayInformation.getGateWayInformation()
				.getTwitterOnAuthToken(this);
		VOPApplicationUtils.getInstance().setTwitterStatus(false);
		getFriendsTimelines();
	}

	/**
	 * Also used by logout and onDestroy, to stop and hide the ticker and cancel every scheduled
	 * timeline fetch.
	 */
	public void twitterOnAuthFailed() {
		vopTweetsTicker.setVisibility(View.GONE);
		vopTweetsTicker.pauseScroll();
		removeGetTimeLinesCallBack();
		VOPGlobal.isTwitterLogin = false;
	}

	/**
	 * Acts only while the service reports LOGGED_IN. Non-empty tweets set tweetsReceived and start
	 * the ticker scrolling with the handler's round duration; empty tweets show the no-tweets
	 * text.
	 */
	private Handler tweetsSuccessHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (ZaldatiaService.isReady()) {
				int loginStatus = ZaldatiaService.getInstance().getImHandler()
						.getLoginStatus();
				if (loginStatus == VOPIMHandler.LOGGED_IN) {
					VOPGlobal.isTwitterLogin = true;
					if (!(VOPTwitterHandler.getTwitterHandler().getTweets()
							.equals(""))) {
						tweetsReceived = true;
						vopTweetsTicker.setText(VOPTwitterHandler
								.getTwitterHandler().getTweets());
						vopTweetsTicker.setRoundDuration(VOPTwitterHandler
								.getTwitterHandler().getRoundDuration());
						vopTweetsTicker.startScroll();
					} else {
						if ((vopTweetsTicker != null)
								&& mainContactList != null)
							vopTweetsTicker
									.setText(mainContactList
											.getString(R.string.twitter_no_tweets));
					}
				}
			}
		}
	};

	/**
	 * Hides the ticker always, and shows the invalid Twitter username or password toast only while
	 * logged in to the IM service.
	 */
	private Handler twitterErrorHandler = new Handler() {
		public void handleMessage(Message msg) {
			{
				vopTweetsTicker.setVisibility(View.GONE);
				if (VOPGlobal.isZaldatiaLogin) {
					Toast.makeText(
							VOPMainContactsList.this,
							VOPMainContactsList.mainContactList
									.getString(R.string.twitter_invalid_usr_pwd),
							Toast.LENGTH_LONG).show();
				}
			}
		}
	};
	
	/**
	 * msg.obj carries the already-translated error text built by updateStatusOnTwitter.
	 */
	private Handler tweetFailedErrorHandler = new Handler() {
		public void handleMessage(Message msg) {
			{
				if (VOPGlobal.isZaldatiaLogin) {
					Toast.makeText(VOPMainContactsList.this, msg.obj.toString(),
							Toast.LENGTH_LONG).show();
				}
			}
		}
	};

	/**
	 * Both outcomes post the same message; a failure is marked only by storing the status text,
	 * compared case-insensitively with "SUCCESS", in loginErrorMessage.
	 */
	public void connectionStatus(String loginStatus) {
		if (loginStatus.equalsIgnoreCase("SUCCESS")) {
			loginIMHandler.sendEmptyMessage(0);
		} else {
			loginErrorMessage = loginStatus;
			loginIMHandler.sendEmptyMessage(0);
		}
	}

	/**
	 * Runs on the main looper after every login result. On error it shows the message and clears
	 * it. On success it shows the logged-in controls, which also sets isZaldatiaLogin. It then
	 * shows tweets already cached from an earlier session or starts a new fetch.
	 */
	private Handler loginIMHandler = new Handler() {
		public void handleMessage(Message msg) {
			mainContactsAdapter.notifyDataSetChanged();
			VOPApplicationUtils.getInstance().closeProgressDialog();
			if (loginErrorMessage.length() > 0) {
				showLoginErrorMessage(VOPMainContactsList.mainContactList
						.getString(R.string.invalid_credentials),
						loginErrorMessage);
				loginErrorMessage = "";
			} else {
				showSearchField();
				APPLog.i("TWITTER >> " + twitterUsername, "TwitterP >> ***");
				if(VOPTwitterHandler.getTwitterHandler().getTweets().length()>0){
					tweetsSuccessHandler.sendEmptyMessage(0);
				}else{
					getFriendsTimelines();
				}
			}
		}
	};

	/**
	 * Switches to the logged-in layout and sets the global login flag that the menu, the tweet
	 * dialog and the ticker click all check.
	 */
	public void showSearchField() {
		twitterStatus.setVisibility(View.VISIBLE);
		searchField.setVisibility(View.VISIBLE);
		loginButton.setVisibility(View.INVISIBLE);
		VOPGlobal.isZaldatiaLogin = true;
	}

	/**
	 * Shows a login error with this activity as listener and dialog code 8.
	 */
	public void showLoginErrorMessage(String title, String message) {
		UserAlertDialogManager.getInstance().showAlertDialog(this, title,
				message, getString(R.string.ok_button),
				this, 0, 8);
	}

	/**
	 * Fetches only with a username, password and token present and the Twitter status flag off. It
	 * shows the loading text, asks the IM handler for the friends timeline and schedules the
	 * repeating refresh.
	 */
	public void getFriendsTimelines() {
		onAuthTwitterToken = VOPGateWayInformation.getGateWayInformation()
				.getTwitterOnAuthToken(this);
		if (((twitterUsername.length() > 0) && (twitterPassword.length() > 0))
				&& (onAuthTwitterToken.length() > 0)
				&& ((!VOPApplicationUtils.getInstance().getTwitterStatus()))) {
			vopTweetsTicker.setVisibility(View.VISIBLE);
			vopTweetsTicker
					.setText(getString(R.string.twitter_loading_tweets));
			APPLog.i("user ----------->" + twitterUsername, "pwd ------------->***");
			ZaldatiaService.getInstance().getImHandler().getFriendsTimeLine(
					twitterUsername, twitterPassword, onAuthTwitterToken);
			getTimeLinesPeriodically();
		}
	}

	/**
	 * Created while the activity is built, so the timeline runnable it posts runs on the main
	 * looper.
	 */
	private Handler timeLinesHandler = new Handler();
	/**
	 * Each run re-reads credentials, resets the shared Twitter handler, runs it on a new thread
	 * and posts itself once more. The delay is 120000 ms when the round duration is under that,
	 * else round minus 60000: a 300000 ms round gives 240000 ms. The chain stops only through
	 * removeGetTimeLinesCallBack.
	 */
	private Runnable getTimeLines = new Runnable() {

		public void run() {
			long tweetsRoundDuration = VOPTwitterHandler.getTwitterHandler()
					.getRoundDuration();
			getTwitterUsernamePassword(VOPGateWayInformation
					.getGateWayInformation().getTwitterCredentials(
							VOPMainContactsList.this));
			VOPTwitterHandler.getTwitterHandler().removeTwitterHandler();
			VOPTwitterHandler.getTwitterHandler().setContext(
					getApplicationContext());
			VOPTwitterHandler.getTwitterHandler().setTwitterListener(
					VOPMainContactsList.this);
			VOPTwitterHandler.getTwitterHandler().setTwitterUsername(
					twitterUsername);
			VOPTwitterHandler.getTwitterHandler().setTwitterPassword(
					twitterPassword);
			VOPTwitterHandler.getTwitterHandler().setTwitterOAuthToken(
					onAuthTwitterToken);
			Thread t = new Thread(VOPTwitterHandler.getTwitterHandler());
			t.start();
			if (tweetsRoundDuration < 120000L) {
				timeLinesHandler
						.postDelayed(
								getTimeLines,
								120000L);
			} else {
				timeLinesHandler.postDelayed(getTimeLines, tweetsRoundDuration
						- 60000L);
			}

		}
	};

	/**
	 * Posts the first run of the timeline chain, using round minus 30000 here rather than the
	 * runnable's minus 60000: a 300000 ms round gives 270000 ms. Each call adds one more pending
	 * post.
	 */
	public void getTimeLinesPeriodically() {
		if (VOPTwitterHandler.getTwitterHandler().getRoundDuration() < 120000) {
			timeLinesHandler
					.postDelayed(
							getTimeLines,
							120000L);
		} else {
			timeLinesHandler.postDelayed(getTimeLines, VOPTwitterHandler
					.getTwitterHandler().getRoundDuration()
					- 30000);
		}
	}

	/**
	 * Removes every pending post of the timeline runnable, which ends the repeating chain.
	 */
	private void removeGetTimeLinesCallBack() {
		timeLinesHandler.removeCallbacks(getTimeLines);
	}

	/**
	 * Icon indexes are a gateway base (app 0, MSN 4, Yahoo 8, GTalk 12, Skype 16, AIM 20, ICQ 24,
	 * Facebook 28) plus a state offset: online 0, offline 1, away 2, busy 3. For example an MSN
	 * contact with status 2 (away) uses index 6.
	 */
	public class VOPMainContactsAdapter extends BaseAdapter {
		// Initialize for all networks
		private final int VONLINE = 0;
		private final int VOFFLINE = 1;
		private final int VAWAY = 2;
		private final int VBUSY = 3;

		private final int MONLINE = 4;
		private final int MOFFLINE = 5;
		private final int MAWAY = 6;
		private final int MBUSY = 7;

		private final int YONLINE = 8;
		private final int YOFFLINE = 9;
		private final int YAWAY = 10;
		private final int YBUSY = 11;

		private final int GONLINE = 12;
		private final int GOFFLINE = 13;
		private final int GAWAY = 14;
		private final int GBUSY = 15;

		private final int SONLINE = 16;
		private final int SOFFLINE = 17;
		private final int SAWAY = 18;
		private final int SBUSY = 19;

		private final int AONLINE = 20;
		private final int AOFFLINE = 21;
		private final int AAWAY = 22;
		private final int ABUSY = 23;

		private final int IONLINE = 24;
		private final int IOFFLINE = 25;
		private final int IAWAY = 26;
		private final int IBUSY = 27;

		private final int FONLINE = 28;
		private final int FOFFLINE = 29;
		private final int FAWAY = 30;
		private final int FBUSY = 31;

		private LayoutInflater mInflater;
		/**
		 * Sized to hold the 32 indexes, eight gateways times four states.
		 */
		private Bitmap mainListIcons[] = new Bitmap[32];

		/**
		 * Decodes all 32 bitmaps on each construction, which happens in onCreate and on every
		 * login-button click.
		 */
		public VOPMainContactsAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
			// Icons bound to the rows.

			mainListIcons[VONLINE] = BitmapFactory.decodeResource(context
					.getResources(), R.drawable.vopiumonline);
			mainListIcons[VOFFLINE] = BitmapFactory.decodeResource(context
					.getResources(), R.drawable.vopiumoffline);
			mainListIcons[VAWAY] = BitmapFactory.decodeResource(context
					.getResources(), R.drawable.zaldatia_away);
			mainListIcons[VBUSY] = BitmapFactory.decodeResource(context
					.getResources(), R.drawable.zaldatia_busy);

			mainListIcons[MONLINE] = BitmapFactory.decodeResource(context
					.getResources(), R.drawable.msn_online);
			mainListIcons[MOFFLINE] = BitmapFactory.decodeResource(context
					.getResources(), R.drawable.msn_offline);
			mainListIcons[MAWAY] = BitmapFactory.decodeResource(context
					.getResources(), R.drawable.msn_away);
			mainListIcons[MBUSY] = BitmapFactory.decodeResource(context
					.getResources(), R.drawable.msn_busy);

			mainListIcons[YONLINE] = BitmapFactory.decodeResource(context
					.getResources(), R.drawable.yahoo_online);
			mainListIcons[YOFFLINE] = BitmapFactory.decodeResource(context
					.getResources(), R.drawable.yahoo_offline);
			mainListIcons[YAWAY] = BitmapFactory.decodeResource(context
					.getResources(), R.drawable.yahoo_away);
			mainListIcons[YBUSY] = BitmapFactory.decodeResource(context
					.getResources(), R.drawable.yahoo_busy);

			mainListIcons[GONLINE] = BitmapFactory.decodeResource(context
					.getResources(), R.drawable.gtalk_online);
			mainListIcons[GOFFLINE] = BitmapFactory.decodeResource(context
					.getResources(), R.drawable.gtalk_offline);
			mainListIcons[GAWAY] = BitmapFactory.decodeResource(context
					.getResources(), R.drawable.gtalk_away);
			mainListIcons[GBUSY] = BitmapFactory.decodeResource(context
					.getResources(), R.drawable.gtalk_busy);

			mainListIcons[SONLINE] = BitmapFactory.decodeResource(context
					.getResources(), R.drawable.skype_online);
			mainListIcons[SOFFLINE] = BitmapFactory.decodeResource(context
					.getResources(), R.drawable.skype_offline);
			mainListIcons[SAWAY] = BitmapFactory.decodeResource(context
					.getResources(), R.drawable.skype_away);
			mainListIcons[SBUSY] = BitmapFactory.decodeResource(context
					.getResources(), R.drawable.skype_busy);

			mainListIcons[AONLINE] = BitmapFactory.decodeResource(context
					.getResources(), R.drawable.aim_online);
			mainListIcons[AOFFLINE] = BitmapFactory.decodeResource(context
					.getResources(), R.drawable.aim_offline);
			mainListIcons[AAWAY] = BitmapFactory.decodeResource(context
					.getResources(), R.drawable.aim_away);
			mainListIcons[ABUSY] = BitmapFactory.decodeResource(context
					.getResources(), R.drawable.aim_busy);

			mainListIcons[IONLINE] = BitmapFactory.decodeResource(context
					.getResources(), R.drawable.icq_online);
			mainListIcons[IOFFLINE] = BitmapFactory.decodeResource(context
					.getResources(), R.drawable.icq_offline);
			mainListIcons[IAWAY] = BitmapFactory.decodeResource(context
					.getResources(), R.drawable.icq_away);
			mainListIcons[IBUSY] = BitmapFactory.decodeResource(context
					.getResources(), R.drawable.icq_busy);

			mainListIcons[FONLINE] = BitmapFactory.decodeResource(context
					.getResources(), R.drawable.facebook_online);
			mainListIcons[FOFFLINE] = BitmapFactory.decodeResource(context
					.getResources(), R.drawable.facebook_offline);
			mainListIcons[FAWAY] = BitmapFactory.decodeResource(context
					.getResources(), R.drawable.facebook_away);
			mainListIcons[FBUSY] = BitmapFactory.decodeResource(context
					.getResources(), R.drawable.facebook_busy);

		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see android.widget.Adapter#getCount()
		 */
		public int getCount() {
			// Reports the shared snapshot rather than the manager's live size, so rows change only
			// after listUpdated has run.
			return mainContactsListSize;
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see android.widget.Adapter#getItem(int)
		 */
		public Object getItem(int position) {
			// Returns the boxed position; callers use it as an index into the manager's list.
			return position;
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see android.widget.Adapter#getItemId(int)
		 */
		public long getItemId(int position) {
			return position;
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see android.widget.Adapter#getView(int, android.view.View,
		 * android.view.ViewGroup)
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			// ViewHolder pattern
			ViewHolder holder;

			// When convertView is not null, we can reuse it directly, there is
			// no need
			// to re-inflate it. We only inflate a new View when the convertView
			// supplied
			// by ListView is null.
			if (convertView == null) {
				convertView = mInflater.inflate(
						R.layout.im_maincontactslists_icon_text, null);
				// Creates a ViewHolder and store references to the child
				// views
				holder = new ViewHolder();

				holder.mainListDisplayText = (TextView) convertView
						.findViewById(R.id.main_contacts_lists_text);
				holder.mainListDisplayText1 = (TextView) convertView
						.findViewById(R.id.main_contacts_lists_text1);

				holder.mainListVopDisplayIcon = (ImageView) convertView
						.findViewById(R.id.main_contacts_lists_vop_icon);
				holder.mainListUserDisplayIcon = (ImageView) convertView
						.findViewById(R.id.main_contacts_lists_user_icon);

				convertView.setTag(holder);
			} else {
				// Get the ViewHolder back to get fast access to the TextView
				// and the ImageView.
				holder = (ViewHolder) convertView.getTag();
			}
			// If the manager's list has shrunk below this position, the recycled view is returned
			// unchanged.
			if (VOPMainContactsManager.getMainContactsManager()
					.getMainContactsListSize() > position) {
				mainContactsInfo = VOPMainContactsManager
						.getMainContactsManager().getContactsFromMainList(
								position);
				String username = mainContactsInfo.getUsername();
				String gateway = mainContactsInfo.getGateway();
				int status = mainContactsInfo.getUserstatus();
				int chatCount = mainContactsInfo.getChatMessageCount();
				String personalMessage = mainContactsInfo
						.getUserPersonalMessage();
				// SET STATUS ICON
				if (status == 1
						&& (gateway.equalsIgnoreCase("zaldatia"))) {
					holder.mainListVopDisplayIcon.setImageBitmap(mainListIcons[VONLINE]);
				} else if (status == 0
						&& (gateway.equalsIgnoreCase("zaldatia"))) {
					holder.mainListVopDisplayIcon.setImageBitmap(mainListIcons[VOFFLINE]);
				} else if (status == 2
						&& (gateway.equalsIgnoreCase("zaldatia"))) {
					holder.mainListVopDisplayIcon.setImageBitmap(mainListIcons[VAWAY]);
				} else if (status == 3
						&& (gateway.equalsIgnoreCase("zaldatia"))) {
					holder.mainListVopDisplayIcon.setImageBitmap(mainListIcons[VBUSY]);
				}
				// MSN
				else if (status == 1
						&& (gateway.equalsIgnoreCase("msn"))) {
					holder.mainListVopDisplayIcon.setImageBitmap(mainListIcons[MONLINE]);
				} else if (status == 0
						&& (gateway.equalsIgnoreCase("msn"))) {
					holder.mainListVopDisplayIcon.setImageBitmap(mainListIcons[MOFFLINE]);
				} else if (status == 2
						&& (gateway.equalsIgnoreCase("msn"))) {
					holder.mainListVopDisplayIcon.setImageBitmap(mainListIcons[MAWAY]);
				} else if (status == 3
						&& (gateway.equalsIgnoreCase("msn"))) {
					holder.mainListVopDisplayIcon.setImageBitmap(mainListIcons[MBUSY]);
				}
				// Yahoo
				else if (status == 1
						&& (gateway.equalsIgnoreCase("yahoo"))) {
					holder.mainListVopDisplayIcon.setImageBitmap(mainListIcons[YONLINE]);
				} else if (status == 0
						&& (gateway.equalsIgnoreCase("yahoo"))) {
					holder.mainListVopDisplayIcon.setImageBitmap(mainListIcons[YOFFLINE]);
				} else if (status == 2
						&& (gateway.equalsIgnoreCase("yahoo"))) {
					holder.mainListVopDisplayIcon.setImageBitmap(mainListIcons[YAWAY]);
				} else if (status == 3
						&& (gateway.equalsIgnoreCase("yahoo"))) {
					holder.mainListVopDisplayIcon.setImageBitmap(mainListIcons[YBUSY]);
				}
				// GTALK
				else if (status == 1
						&& (gateway.equalsIgnoreCase("gtalk"))) {
					holder.mainListVopDisplayIcon.setImageBitmap(mainListIcons[GONLINE]);
				} else if (status == 0
						&& (gateway.equalsIgnoreCase("gtalk"))) {
					holder.mainListVopDisplayIcon.setImageBitmap(mainListIcons[GOFFLINE]);
				} else if (status == 2
						&& (gateway.equalsIgnoreCase("gtalk"))) {
					holder.mainListVopDisplayIcon.setImageBitmap(mainListIcons[GAWAY]);
				} else if (status == 3
						&& (gateway.equalsIgnoreCase("gtalk"))) {
					holder.mainListVopDisplayIcon.setImageBitmap(mainListIcons[GBUSY]);
				}
				// SKYPE
				else if (status == 1
						&& (gateway.equalsIgnoreCase("skype"))) {
					holder.mainListVopDisplayIcon.setImageBitmap(mainListIcons[SONLINE]);
				} else if (status == 0
						&& (gateway.equalsIgnoreCase("skype"))) {
					holder.mainListVopDisplayIcon.setImageBitmap(mainListIcons[SOFFLINE]);
				} else if (status == 2
						&& (gateway.equalsIgnoreCase("skype"))) {
					holder.mainListVopDisplayIcon.setImageBitmap(mainListIcons[SAWAY]);
				} else if (status == 3
						&& (gateway.equalsIgnoreCase("skype"))) {
					holder.mainListVopDisplayIcon.setImageBitmap(mainListIcons[SBUSY]);
				}
				// AIM
				else if (status == 1
						&& (gateway.equalsIgnoreCase("aim"))) {
					holder.mainListVopDisplayIcon.setImageBitmap(mainListIcons[AONLINE]);
				} else if (status == 0
						&& (gateway.equalsIgnoreCase("aim"))) {
					holder.mainListVopDisplayIcon.setImageBitmap(mainListIcons[AOFFLINE]);
				} else if (status == 2
						&& (gateway.equalsIgnoreCase("aim"))) {
					holder.mainListVopDisplayIcon.setImageBitmap(mainListIcons[AAWAY]);
				} else if (status == 3
						&& (gateway.equalsIgnoreCase("aim"))) {
					holder.mainListVopDisplayIcon.setImageBitmap(mainListIcons[ABUSY]);
				}
				// ICQ
				else if (status == 1
						&& (gateway.equalsIgnoreCase("icq"))) {
					holder.mainListVopDisplayIcon.setImageBitmap(mainListIcons[IONLINE]);
				} else if (status == 0
						&& (gateway.equalsIgnoreCase("icq"))) {
					holder.mainListVopDisplayIcon.setImageBitmap(mainListIcons[IOFFLINE]);
				} else if (status == 2
						&& (gateway.equalsIgnoreCase("icq"))) {
					holder.mainListVopDisplayIcon.setImageBitmap(mainListIcons[IAWAY]);
				} else if (status == 3
						&& (gateway.equalsIgnoreCase("icq"))) {
					holder.mainListVopDisplayIcon.setImageBitmap(mainListIcons[IBUSY]);
				}
				// Facebook
				else if (status == 1
						&& (gateway.equalsIgnoreCase("facebook"))) {
					holder.mainListVopDisplayIcon.setImageBitmap(mainListIcons[FONLINE]);
				} else if (status == 0
						&& (gateway.equalsIgnoreCase("facebook"))) {
					holder.mainListVopDisplayIcon.setImageBitmap(mainListIcons[FOFFLINE]);
				} else if (status == 2
						&& (gateway.equalsIgnoreCase("facebook"))) {
					holder.mainListVopDisplayIcon.setImageBitmap(mainListIcons[FAWAY]);
				} else if (status == 3
						&& (gateway.equalsIgnoreCase("facebook"))) {
					holder.mainListVopDisplayIcon.setImageBitmap(mainListIcons[FBUSY]);
				}
				holder.mainListDisplayText.setText(username);
				// A contact's own picture is drawn only while it has a bitmap and a status above
				// 0; offline contacts get the default icon.
				if ((mainContactsInfo.getIconBitmap() != null) && (mainContactsInfo.getUserstatus() > 0)) {
					holder.mainListUserDisplayIcon.setImageBitmap(mainContactsInfo.getIconBitmap());
				} else {
					holder.mainListUserDisplayIcon.setImageBitmap(defaultUserDisplayIcon);
				}
				// The second line shows, by priority: the unread count (3 gives the count string
				// with 3), then a personal message of 1 to 29 characters, then the status label.
				if (chatCount > 0) {
					holder.mainListDisplayText1.setText(mainContactList.getString(R.string.im_msg_count,chatCount));
				} else if (personalMessage.length() > 0
						&& personalMessage.length() < 30) {
					holder.mainListDisplayText1.setText(personalMessage);
				} else if (status == 1) {
					holder.mainListDisplayText1
							.setText(getString(R.string.lbl_available));
				} else if (status == 3) {
					holder.mainListDisplayText1
							.setText(getString(R.string.lbl_busy));
				} else if (status == 2) {
					holder.mainListDisplayText1
							.setText(getString(R.string.lbl_away));
				} else if (status == 0) {
					holder.mainListDisplayText1
							.setText(getString(R.string.lbl_offline));
				}

			}
			return convertView;
		}

		class ViewHolder {

			TextView mainListDisplayText;
			TextView mainListDisplayText1;

			ImageView mainListUserDisplayIcon;

			ImageView mainListVopDisplayIcon;

		}

		/**
		 * Posts the recount to the UI thread, so listener callbacks running on other threads can
		 * call it.
		 */
		public void listUpdated() {
			VOPMainContactsList.this.runOnUiThread(new updateListData(this));
		}

		class updateListData implements Runnable {
			VOPMainContactsAdapter _adapter;

			public updateListData(VOPMainContactsAdapter adapter) {
				_adapter = adapter;
			}

			/**
			 * With offline contacts hidden and the user not logged off, the count is the manager's
			 * online total. Otherwise it is the full list size, or 0 when the service is not ready
			 * or logged off. Each path ends with notifyDataSetChanged after the new size is set.
			 */
			public void run() {
				if (!isShowOfflineContacts && ZaldatiaService.isReady() && (ZaldatiaService.getInstance().getImHandler().getLoginStatus() != VOPIMHandler.LOG_OFF)) {
					mainContactsListSize = VOPMainContactsManager
							.getMainContactsManager().getTotalOnlineContacts();
					_adapter.notifyDataSetChanged();
					return;
				}
				if (ZaldatiaService.isReady() && (ZaldatiaService.getInstance().getImHandler().getLoginStatus() != VOPIMHandler.LOG_OFF)) {
					mainContactsListSize = VOPMainContactsManager
							.getMainContactsManager().getMainContactsListSize();
				} else {
					mainContactsListSize = 0;
				}
				_adapter.notifyDataSetChanged();
			}
		}

	}

	public EditText getTwitterStatus() {
		return twitterStatus;
	}

	public Button getLoginButton() {
		return loginButton;
	}

	public VOPTweetsTicker getVOPTweetsTicker() {
		return vopTweetsTicker;
	}

	public EditText getSearchField() {
		return searchField;
	}

	// search text wacher
	class SearchFieldTextWacher implements TextWatcher {

		public void afterTextChanged(Editable s) {
			if (s.length() == 0) {
				VOPMainContactsManager.getMainContactsManager()
						.setActualList();
				mainContactsAdapter.listUpdated();
			}
		}

		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			VOPMainContactsManager.getMainContactsManager().addSearchedContact(
					searchField.getText().toString());
			mainContactsAdapter.listUpdated();
		}
	}

	/**
	 * Marks the connection closed, tears down the session and asks whether to log in again.
	 */
	private Handler connectionLostHandler = new Handler() {
		public void handleMessage(Message msg) {
			VOPGlobal.isIMConnectionClosed = true;
			VOPApplicationUtils.getInstance().closeProgressDialog();
			onLogOutSetData();
			showConnectionLostDialog(mainContactList
					.getString(R.string.im_connection_lost_msg,
							mainContactList
									.getString(R.string.im_connection_lost)));
		}
	};

	/**
	 * Only tells the user; unlike the IM handler it keeps the session and the lists.
	 */
	private Handler fbConnectionLostHandler = new Handler() {
		public void handleMessage(Message msg) {

			showConnectionLostDialog(mainContactList
					.getString(R.string.fb_connection_lost));

		}
	};

	/**
	 * Posts to the main looper so the teardown and dialog happen on the UI thread.
	 */
	public void connectionClosed() {
		connectionLostHandler.sendEmptyMessage(0);

	}

	public void fbConnectionClosed() {
		fbConnectionLostHandler.sendEmptyMessage(0);

	}

	/**
	 * Yes starts a new login through startLogin's checks; No only shows the login button for a
	 * later manual retry.
	 */
	public void showConnectionLostDialog(String message) {
		new AlertDialog.Builder(this)
				.setIcon(R.drawable.info_icon)
				.setTitle(
						mainContactList
								.getString(R.string.im_connection_lost))
				.setMessage(message)
				.setPositiveButton(getString(R.string.yes),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								startLogin();
							}
						})
				.setNegativeButton(getString(R.string.no),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								loginButton.setVisibility(View.VISIBLE);

							}

						}).show();
	}

	/**
	 * Empties the main, temporary and chat contact lists and the stored chat messages, and cancels
	 * the chat notification. It stops Twitter and resets the screen to its logged-out layout. The
	 * IM login flags are reset and the user is signed out.
	 */
	public void onLogOutSetData() {
		VOPMainContactsManager.getMainContactsManager()
				.removeAllMainListContacts();
		VOPMainContactsManager.getMainContactsManager()
				.removeAllContactsFromTempVector();
		VOPChatContactsManager.getChatContactsManager()
				.removeAllChatListContacts();
		VOPChatMessageContainer.getVOPChatMessageContainer().removeAllRecords();

		VOPNotificationManager instance = VOPNotificationManager.getInstance();
		instance.cancelNotification(instance.TYPE_CHAT);
		twitterOnAuthFailed();
		VOPTwitterHandler.getTwitterHandler().stopLoadingTweets();
		loginButton.setVisibility(View.VISIBLE);
		vopTweetsTicker.setVisibility(View.GONE);
		twitterStatus.setVisibility(View.INVISIBLE);
		searchField.setVisibility(View.INVISIBLE);
		VOPGlobal.initializeIMLoginStatus();
		if (ZaldatiaService.isReady()) {
			ZaldatiaService.getInstance().getImHandler().setTweeterStatus(VOPIMHandler.TIMELINE_OFF);
		}
		VOPIMCommunicationHandler.getInstance().signOut();
		// Clearing the cached tweets makes the next successful login fetch new timelines instead
		// of showing the old text.
		VOPTwitterHandler.getTwitterHandler().setTweets("");
		VOPApplicationUtils.getInstance().setTwitterStatus(false);
		VOPGateWayInformation.getGateWayInformation().setTwitterStartLogin(
				false);
		sendBroadcast(new Intent("com.zaldatia.im.ui.intent.action.DESTROY"));
		// The last step, so the adapter re-reads the emptied lists after the rest of the teardown
		// is done.
		mainContactsAdapter.listUpdated();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	/**
	 * Stored only; nothing in this class reads it except isImCall.
	 */
	public void setImCall(boolean imCall) {
		this.imCall = imCall;
	}

	public boolean isImCall() {
		return imCall;
	}
}// End of class.
