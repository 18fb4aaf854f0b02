/*
 * Shows a list of IM gateways and two checkboxes, and sends each tapped row either straight to
 * VOPIMSettingsActivity or through a decision dialog first. A tap loads that gateway's saved
 * "user#password#flag" string into the username, password and isAutologin fields through
 * getCredentials. showManualImDialog later reads those same fields to log in, so the dialog must
 * follow the getCredentials call for the same gateway. A static instance and the releasedActivity
 * flag let other screens see whether this one exists and has been left. onResume,
 * onActivityResult, the destroy broadcast and the listener callbacks decide when the screen
 * finishes.
 */
package com.zaldatia.im.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.Toast;

import com.velnevio.ui.R;
import com.zaldatia.im.contactsmanager.VOPChatContactsManager;
import com.zaldatia.im.contactsmanager.VOPMainContactsManager;
import com.zaldatia.im.global.VOPGlobal;
import com.zaldatia.im.listeners.VOPConnectionCheckingListener;
import com.zaldatia.im.listeners.VOPInvalidCredentialsListener;
import com.zaldatia.im.utils.VOPGateWayInformation;
import com.zaldatia.im.utils.VOPIMCommunicationHandler;
import com.zaldatia.im.utils.VOPIMUtility;
import com.zaldatia.manager.UserAlertDialogManager;
import com.zaldatia.manager.VOPTrackerManger;
import com.zaldatia.service.ZaldatiaService;
import com.zaldatia.utils.APPLog;

/**
 * Acts as listener for its own checkboxes and for the invalid-credentials and connection-closed
 * callbacks; those two callbacks only show an alert or finish the screen.
 */
public class VOPIMGatewaySettingsList extends ListActivity implements
		CompoundButton.OnCheckedChangeListener, VOPInvalidCredentialsListener,
		VOPConnectionCheckingListener {

	/**
	 * Gateway codes. They equal list positions when every row is shown, and the same value is put
	 * in the "GATEWAY" extra for the settings screen.
	 */
	private final int MSN = 0, YAHOO = 1, GTALK = 2, SKYPE = 3, AIM = 4,
			ICQ = 5,FACEBOOK=6,TWITTER=7;;
	/**
	 * Request code for every settings launch; onActivityResult refreshes the list only for this
	 * code.
	 */
	private static final int GET_CODE = 0;

	VOPImSettingsAdapter imSettingsAdapter;
	/**
	 * Set in onCreate and cleared in onDestroy, so isReady and getInstance report whether a live
	 * instance exists.
	 */
	private static VOPIMGatewaySettingsList ImGatewaySettingList = null;
	/**
	 * True while the screen is being left (after creation, the back key, a returned result or a
	 * dialog action) and false once resumed; other screens read it through isReleasedActivity.
	 */
	private boolean releasedActivity;

	private boolean isAutologin;
	/**
	 * Filled by getCredentials for the last tapped gateway and reused by the dialog's login
	 * branch.
	 */
	private String username = "", password = "";
	/**
	 * Holds the latest invalid-credentials text until errorHandler shows it.
	 */
	private String errorMessage = "";

	private CheckBox playSound = null;
	private CheckBox showOfflineContacts = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.im_gateway_settingslist);

		// Any broadcast of this action closes the screen; the receiver is unregistered again in
		// onDestroy.
		registerReceiver(mDestroyReceiver, new IntentFilter(
				"com.zaldatia.im.ui.intent.action.DESTROY"));

		ImGatewaySettingList = this;
		releasedActivity = true;

		playSound = (CheckBox) findViewById(R.id.play_sound);
		VOPTrackerManger.getInstance().trackPageView("/IM Settings Screen");
		showOfflineContacts = (CheckBox) findViewById(R.id.show_offline_contacts);
		// The checkboxes are set from stored settings before the listeners are attached, so this
		// initial load does not write the values back through onCheckedChanged.
		showOfflineContacts.setChecked(VOPGateWayInformation
				.getGateWayInformation().isShowOfflineContacts(this));
		playSound.setChecked(VOPGateWayInformation.getGateWayInformation()
				.isPlaySound(this));

		imSettingsAdapter = new VOPImSettingsAdapter(this);

		setListAdapter(imSettingsAdapter);

		playSound.setOnCheckedChangeListener(this);
		showOfflineContacts.setOnCheckedChangeListener(this);

	}

	public static boolean isReady() {
		return (ImGatewaySettingList != null);
	}

	public static VOPIMGatewaySettingsList getInstance() {
		return ImGatewaySettingList;
	}

	public boolean isReleasedActivity() {
		return releasedActivity;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the back key marks the screen as released; every key still goes on to the default
		// handling.
		switch (event.getKeyCode()) {
		case KeyEvent.KEYCODE_BACK:
			releasedActivity = true;
			break;
		}

		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(mDestroyReceiver);
		// Cleared so that isReady turns false once the activity is gone.
		ImGatewaySettingList = null;

	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

		// Each toggle is saved as soon as it changes; any other button is ignored.
		if (buttonView == playSound) {

			VOPGateWayInformation.getGateWayInformation().setPlaySound(this,
					isChecked);

		} else if (buttonView == showOfflineContacts) {

			VOPGateWayInformation.getGateWayInformation()
					.setShowOfflineContacts(this, isChecked);
		}
	}

	private BroadcastReceiver mDestroyReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			finish();
		}
	};

	@Override
	protected void onListItemClick(ListView lv, View v, int gateway, long id) {
		super.onListItemClick(lv, v, gateway, id);

		// Skype is hidden from the list, so positions after GTalk shift by one
		if (ZaldatiaService.isReady() && ZaldatiaService.getInstance().isSkypeOff()) {

			// Example: with the row hidden, tapped position 3 becomes 4 and opens the AIM code;
			// positions 0 to 2 are unchanged.
			if (gateway > GTALK) {
				gateway++;
			}
		}

		Intent settingsIntent = new Intent(this, VOPIMSettingsActivity.class);
		String credentials;

		if (gateway == MSN) {

			credentials = VOPGateWayInformation.getGateWayInformation()
					.getMSNCredentials(this);

			getCredentials(credentials);

			// If a username and password are stored and auto-login is off, the user chooses in a
			// dialog. Otherwise, including when nothing is stored, the settings screen opens
			// directly.
			if (username.length() > 0 && password.length() > 0 && !isAutologin) {
				settingsIntent.putExtra("GATEWAY", MSN);
				showManualImDialog(this, settingsIntent, "msn");
			} else {
				settingsIntent.putExtra("GATEWAY", MSN);
				startActivityForResult(settingsIntent, GET_CODE);
			}
		} else if (gateway == YAHOO) {

			credentials = VOPGateWayInformation.getGateWayInformation()
					.getYahooCredentials(this);

			getCredentials(credentials);

			if (username.length() > 0 && password.length() > 0
					&& !isAutologin) {
				settingsIntent.putExtra("GATEWAY", YAHOO);
				showManualImDialog(this, settingsIntent, "yahoo");
			} else {
				settingsIntent.putExtra("GATEWAY", YAHOO);
				startActivityForResult(settingsIntent, GET_CODE);
			}
		} else if (gateway == GTALK) {

			credentials = VOPGateWayInformation.getGateWayInformation()
					.getGTalkCredentials(this);

			getCredentials(credentials);

			if (username.length() > 0 && password.length() > 0
					&& !isAutologin) {
				settingsIntent.putExtra("GATEWAY", GTALK);
				showManualImDialog(this, settingsIntent, "gtalk");
			} else {
				settingsIntent.putExtra("GATEWAY", GTALK);
				startActivityForResult(settingsIntent, GET_CODE);
			}
		} else if (gateway == SKYPE) {

			credentials = VOPGateWayInformation.getGateWayInformation()
					.getSkypeCredentials(this);

			getCredentials(credentials);

			if (username.length() > 0 && password.length() > 0
					&& !isAutologin) {
				settingsIntent.putExtra("GATEWAY", SKYPE);
				showManualImDialog(this, settingsIntent, "skype");
			} else {
				settingsIntent.putExtra("GATEWAY", SKYPE);
				startActivityForResult(settingsIntent, GET_CODE);
			}
		} else if (gateway == AIM) {

			credentials = VOPGateWayInformation.getGateWayInformation()
					.getAIMCredentials(this);

			getCredentials(credentials);

			if (username.length() > 0 && password.length() > 0
					&& !isAutologin) {
				settingsIntent.putExtra("GATEWAY", AIM);
				showManualImDialog(this, settingsIntent, "aim");
			} else {
				settingsIntent.putExtra("GATEWAY", AIM);
				startActivityForResult(settingsIntent, GET_CODE);
			}
		} else if (gateway == ICQ) {

			credentials = VOPGateWayInformation.getGateWayInformation()
					.getICQCredentials(this);

			getCredentials(credentials);

			if (username.length() > 0 && password.length() > 0
					&& !isAutologin) {
				settingsIntent.putExtra("GATEWAY", ICQ);
				showManualImDialog(this, settingsIntent, "icq");
			} else {
				settingsIntent.putExtra("GATEWAY", ICQ);
				startActivityForResult(settingsIntent, GET_CODE);
			}
		}else if (gateway == FACEBOOK) {

			credentials = VOPGateWayInformation.getGateWayInformation()
					.getFacebookCredentials(this);

			getCredentials(credentials);

			// Unlike the earlier gateways, this one and TWITTER ignore the auto-login flag: any
			// stored username and password lead to the dialog.
			if (username.length() > 0 && password.length() > 0
					 ) {
				settingsIntent.putExtra("GATEWAY", FACEBOOK);
				showManualImDialog(this, settingsIntent, "facebook");
			} else {
				settingsIntent.putExtra("GATEWAY", FACEBOOK);
				startActivityForResult(settingsIntent, GET_CODE);
			}
		}else if (gateway == TWITTER) {

			credentials = VOPGateWayInformation.getGateWayInformation()
					.getTwitterCredentials(this);

			getCredentials(credentials);

			if (username.length() > 0 && password.length() > 0
					 ) {
				settingsIntent.putExtra("GATEWAY", TWITTER);
				showManualImDialog(this, settingsIntent, "twitter");
			} else {
				settingsIntent.putExtra("GATEWAY", TWITTER);
				startActivityForResult(settingsIntent, GET_CODE);
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		releasedActivity = false;

		// If the settings screen still exists and has not been left, it is started again on top.
		// Otherwise a closed IM connection also closes this list.
		if (VOPIMSettingsActivity.isReady()
				&& !VOPIMSettingsActivity.getInstance().isReleasedActivity()) {
			loadActivity(VOPIMSettingsActivity.class, this);
		} else if (VOPGlobal.isIMConnectionClosed) {
			APPLog.i("on Resume", "VOPIMGatewaySettingsList");
			finish();

		}

	}

	/**
	 * Starts cls without asking for a result, so onActivityResult is not called when it returns.
	 */
	public void loadActivity(Class<?> cls, Context context) {
		Intent activity = new Intent();

		activity.setClass(context, cls);
		startActivity(activity);
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The checks below do not return after finish(), so a later one can still run; finish only
		// schedules the close.
		releasedActivity = true;

		if (VOPGlobal.isIMConnectionClosed) {

			APPLog.i("on Activity Result", "VOPIMGatewaySettingsList");
			finish();
		}

		if (requestCode == GET_CODE) {
			// Redraws the rows once the settings screen returns.
			imSettingsAdapter.notifyDataSetChanged();

		}
		APPLog.i("onActivityResult 0------", ">>>");
		
		// A pending auto-login is used up here: the flag is reset before finishing, so the next
		// return does not close the list again.
		if (VOPGateWayInformation.getGateWayInformation().isAutoLogin()) {
			APPLog.i("onActivityResult 1------", ">>>");
			VOPGateWayInformation.getGateWayInformation().setAutoLogin(false);
			finish();
		}
		if (VOPGateWayInformation.getGateWayInformation().isTwitterStartLogin()) {
			finish();
		}

	}

	/**
	 * Opens a two-choice dialog built from VOPManualImHandlerAdapter. Item 0 opens settingsIntent
	 * for a result. Item 1 logs the gateway out if its global login flag is set, and otherwise
	 * logs in with the username and password fields.
	 */
	public void showManualImDialog(final Activity activity,
			final Intent settingsIntent, final String gateway) {

		VOPManualImHandlerAdapter adapter = new VOPManualImHandlerAdapter(this,
				gateway);

		new AlertDialog.Builder(this)
				.setTitle(activity.getString(R.string.lbl_your_decision))
				.setIcon(R.drawable.info_icon)
				.setAdapter(adapter, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int selectedItem) {

						switch (selectedItem) {

						case 0:
							activity.startActivityForResult(settingsIntent,
									GET_CODE);

							break;
						case 1:

							// For item 1 the screen counts as released whether a logout, a login
							// or only the empty-credential toast follows.
							releasedActivity = true;
							// force logout
							if (gateway.equalsIgnoreCase("msn")
									&& VOPGlobal.isMSNLogin) {

								// Contacts are removed from both lists before unsubscribing, and
								// the global flag is cleared, so choosing item 1 again would take
								// the login path instead.
								removeContactsFromLists("msn");

								VOPIMCommunicationHandler.getInstance()
								.unSubscribeIm(gateway.toLowerCase());

								VOPGlobal.isMSNLogin=false;
								APPLog.i("MANUAL LOG OUT MSN ","UN SUBSCRIBE");

								finish();

							} else if (gateway.equalsIgnoreCase("yahoo")
									&& VOPGlobal.isYahooLogin) {

								removeContactsFromLists("yahoo");

								VOPIMCommunicationHandler.getInstance()
										.unSubscribeIm(gateway.toLowerCase());
								VOPGlobal.isYahooLogin=false;
								APPLog.i("MANUAL LOG OUT YAHOO ","UN SUBSCRIBE");

								finish();

							} else if (gateway.equalsIgnoreCase("gtalk")
									&& VOPGlobal.isGTalkLogin) {

								removeContactsFromLists("gtalk");

								VOPIMCommunicationHandler.getInstance()
										.unSubscribeIm(gateway.toLowerCase());
								VOPGlobal.isGTalkLogin=false;
								APPLog.i("MANUAL LOG OUT GTALK ","UN SUBSCRIBE");

								finish();

							} else if (gateway.equalsIgnoreCase("skype")
									&& VOPGlobal.isSkypeLogin) {

								removeContactsFromLists("skype");

								VOPIMCommunicationHandler.getInstance()
										.unSubscribeIm(gateway.toLowerCase());
								VOPGlobal.isSkypeLogin=false;
								APPLog.i("MANUAL LOG OUT SKYPE ","UN SUBSCRIBE");
								finish();

							} else if (gateway.equalsIgnoreCase("aim")
									&& VOPGlobal.isAIMLogin) {

								removeContactsFromLists("aim");

								VOPIMCommunicationHandler.getInstance()
										.unSubscribeIm(gateway.toLowerCase());
								VOPGlobal.isAIMLogin=false;
								APPLog.i("MANUAL LOG OUT AIM ","UN SUBSCRIBE");

								finish();

							}else if (gateway.equalsIgnoreCase("facebook")
									&& VOPGlobal.isFBLogin) {

								removeContactsFromLists("facebook");

								VOPIMCommunicationHandler.getInstance()
										.unSubscribeIm(gateway.toLowerCase());
								VOPGlobal.isFBLogin=false;
								APPLog.i("MANUAL LOG OUT FACEBOOK ","UN SUBSCRIBE");

								finish();

							} else if (gateway.equalsIgnoreCase("icq")
									&& VOPGlobal.isICQLogin) {

								removeContactsFromLists("icq");

								VOPIMCommunicationHandler.getInstance()
										.unSubscribeIm(gateway.toLowerCase());
								VOPGlobal.isICQLogin=false;
								APPLog.i("MANUAL LOG OUT ICQ ","UN SUBSCRIBE");

								finish();

							} else {
								

								// force login

								if (username.length() > 0
										&& password.length() > 0) {
								
									// Gateways without a logout branch, such as "twitter", always
									// reach this login path. The credentials come from the
									// getCredentials call made in onListItemClick.
									VOPIMCommunicationHandler.getInstance()
											.subscribeIm(gateway, username,
													password);
									APPLog.i("MANUAL LOG INN "+gateway,"SUBSCRIBE");

									releasedActivity = true;
									finish();
								} else {
									// Nothing is sent when either field is empty; the screen stays
									// open and only the toast appears.
									Toast.makeText(activity,
											activity.getString(R.string.empty_usr_pwd),
											Toast.LENGTH_LONG).show();
								}
							}

							break;

						default:
							break;
						}
					}
				}).show();

	}

	/**
	 * Parses "user#password#flag". The first piece from breakIntoLines is the username, the
	 * password runs from just after it up to the last '#', and auto-login is on when the last
	 * piece equals "true" in any case. Example: "bob#x#y#true" gives username bob, password
	 * substring(4, 7) = "x#y" and auto-login true. Null or empty input clears all three fields.
	 */
	public void getCredentials(String credentials) {
		String userData[];

		if (credentials != null && credentials.length() != 0) {
			userData = VOPIMUtility.breakIntoLines(credentials, '#');
			username = userData[0];
			password = credentials.substring(username.length() + 1,
					credentials.lastIndexOf('#'));

			if (userData[userData.length - 1].equalsIgnoreCase("true"))
				isAutologin = true;
			else
				isAutologin = false;
		} else {
			username = "";
			password = "";
			isAutologin = false;

		}
	}

	/**
	 * Drops this gateway's contacts from both the main and the chat contact managers.
	 */
	public void removeContactsFromLists(String gateway) {

		VOPMainContactsManager.getMainContactsManager()
				.removeGatewayContactsMainList(gateway);
		VOPChatContactsManager.getChatContactsManager()
				.removeGatewayContactsChatList(gateway);


	}

	@Override
	public void invalidCredentialsMessageReceived(String errorMessage) {
		this.errorMessage = errorMessage;
		// Posting through errorHandler puts the alert on the thread that created this activity,
		// whichever thread delivers the callback.
		errorHandler.sendEmptyMessage(0);

	}

	private Handler errorHandler = new Handler() {
		public void handleMessage(Message msg) {

			showLoginErrorMessage();
		}
	};

	public void showLoginErrorMessage() {
		// Shows the stored errorMessage with a single OK button.
		UserAlertDialogManager.getInstance().showAlertDialog(this,
				getString(R.string.invalid_credentials), errorMessage,
				getString(R.string.ok_button), null, 0, 3);
	}

	@Override
	public void connectionClosed() {
		// A closed connection ends this screen.
		finish();
	}
}
