/*
 * Shows the list of tweets through a VOPTweetsAdapter and lets the user post a new tweet. A tweet
 * is typed into a dialog and then sent on a background thread with twitter4j. Results come back as
 * toast messages through twitterToastHandler. After a successful post, the shared
 * VOPTwitterHandler is restarted with this screen as its listener. The handler reports back
 * through tweetsReceived, which moves to the UI thread to close the progress dialog and refresh
 * the list. A static field exposes the live instance, from onCreate until onDestroy.
 */
package com.zaldatia.im.ui;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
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
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.velnevio.ui.R;
import com.zaldatia.im.global.VOPGlobal;
import com.zaldatia.im.listeners.VOPTwitterListener;
import twitter4j.Status;
import twitter4j.Twitter;
import twitter4j.TwitterException;
import com.zaldatia.im.utils.VOPGateWayInformation;
import com.zaldatia.manager.UserAlertsManager;
import com.zaldatia.utils.APPLog;
import com.zaldatia.utils.VOPApplicationUtils;

/**
 * VOPTweets Screen. This screen shows the list of tweets.
 */
public class VOPTweetsScreen extends ListActivity implements
		VOPTwitterListener {

	/**
	 * Holds the most recently created screen so other code can reach it through getInstance(); it
	 * is cleared in onDestroy.
	 */
	private static VOPTweetsScreen vOPTweetsScreen;
	/**
	 * True from onCreate until the first onResume, and set true again when Back is pressed, so it
	 * is false only while the screen is resumed and not being left by Back.
	 */
	private boolean releasedActivity;
	private VOPTweetsAdapter tweetsAdapter;
	private ProgressDialog pdialog;

	public static boolean isReady() {
		return (vOPTweetsScreen != null);
	}

	public static VOPTweetsScreen getInstance() {
		return vOPTweetsScreen;
	}

	private AlertDialog twitterDialog;
	/**
	 * Any broadcast of the DESTROY action closes this screen, even while it is paused.
	 */
	private BroadcastReceiver mDestroyReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			finish();
		}
	};

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registered on every create and unregistered in onDestroy, so a pause keeps the receiver
		// registered.
		registerReceiver(mDestroyReceiver, new IntentFilter("com.zaldatia.im.ui.intent.action.DESTROY"));
		releasedActivity = true;
		// Set only after the receiver is registered, so isReady() reports true only for a screen
		// that can also be closed by broadcast.
		vOPTweetsScreen = this;
		tweetsAdapter = new VOPTweetsAdapter(this);
		this.setListAdapter(tweetsAdapter);
	}

	@Override
	protected void onResume() {
		super.onResume();
		releasedActivity = false;

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		APPLog.i("tweet screen destroy -----------", ">>>>");
		unregisterReceiver(mDestroyReceiver);
		vOPTweetsScreen = null;
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		// The dialog shows itself from its constructor, so nothing here keeps a reference to it.
		new VOPTwitterDecisionDialog(this, position);
	}

	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(0, 0, 0, getString(R.string._tweet)).setIcon(
				R.drawable.menu_tweet);
		return true;
	}

	public boolean onOptionsItemSelected(MenuItem item) {
		// Every menu item opens the compose dialog, since only one item is ever added.
		showTwitterAbsDialog(getString(R.string.whats_happening),
				getString(R.string._tweet),
				getString(R.string.type_your_tweet));
		return false;
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (event.getKeyCode()) {
		case KeyEvent.KEYCODE_BACK:
			// The flag is set before super handles the key, so it is already true when the screen
			// begins to close.
			releasedActivity = true;
			break;
		default:
			break;
		}
		return super.onKeyDown(keyCode, event);
	}

	public boolean isReleasedActivity() {
		return this.releasedActivity;
	}

	public void showTwitterAbsDialog(String title, String viewText,
			String editTextHint) {

		LayoutInflater factory = LayoutInflater.from(this);
		final View textEntryView = factory.inflate(R.layout.vop_twitter_dialog,
				null);
		TextView tTextView = (TextView) textEntryView
				.findViewById(R.id.twitter_field_view);
		final TextView tTweetStatus = (TextView) textEntryView
				.findViewById(R.id.twitter_field_status);
		tTextView.setText(viewText);
		final EditText tEditText = (EditText) textEntryView
				.findViewById(R.id.twitter_text_edit);
		tEditText.setHint(editTextHint);
		tEditText.addTextChangedListener(new TextWatcher() {
			public void afterTextChanged(Editable s) {

				int count = tEditText.getText().toString().length();
				// The counter shows how many characters are left out of 140. For example, 12 typed
				// characters show "128", and past 140 the counter goes negative. Posting checks
				// only for empty text, not for this limit.
				tTweetStatus.setText("" + (140 - count));

			}

			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {
			}

			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}
		});

		new AlertDialog.Builder(VOPTweetsScreen.this)
				.setIcon(R.drawable.tweet)
				.setTitle(title)
				.setView(textEntryView)
				.setPositiveButton(getString(R.string.button_post),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {

								EditText tText = (EditText) textEntryView
										.findViewById(R.id.twitter_text_edit);

								// Empty text only shows a toast, and the dialog still closes
								// because this is a standard button.
								if (tText.getText().length() == 0) {
									UserAlertsManager.getInstance()
											.showToastWithMessage(
													getString(R.string.enter_text),
													false);

								} else {
									postText(tText.getText().toString());

								}

							}
						})
				.setNegativeButton(getString(R.string.button_discard),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
							}
						}).show();
	}

	private void postText(String text) {

		// On success this dialog is closed later by UpdateTweetList, when the restarted handler
		// reports back. On failure it is closed in the catch block.
		showProgressDialog();
		final String string = text;
		Thread t = new Thread() {
			public void run() {
				try {

					Twitter twitter = new Twitter();
					twitter.setOAuthConsumer(VOPGlobal.TWITTER_CKEY, VOPGlobal.TWITTER_CSECRET);
					twitter.setOAuthAccessToken(VOPTwitterHandler.accessToken(
							VOPGateWayInformation.getGateWayInformation()
									.getTwitterOnAuthToken(
											VOPTweetsScreen.this)));
					Status s = twitter.updateStatus(string);

					// The success toast is sent only when the status returned has exactly the text
					// that was sent.
					if (s.getText().equals(string)) {

						twitterToastHandler.sendMessage(twitterToastHandler
								.obtainMessage(
										1,
										VOPTweetsScreen.this
												.getString(R.string.twitter_status_updated)));
					}

					// The shared handler is stopped and set up again so that it fetches tweets
					// with this screen's context, listener and token before it is started again.
					VOPTwitterHandler.getTwitterHandler()
							.removeTwitterHandler();
					VOPTwitterHandler.getTwitterHandler().setContext(
							getApplicationContext());
					// This passes the static instance, not VOPTweetsScreen.this, so it is null if
					// the screen was destroyed while the post was running.
					VOPTwitterHandler.getTwitterHandler().setTwitterListener(
							vOPTweetsScreen);

					VOPTwitterHandler.getTwitterHandler().setTwitterOAuthToken(
							VOPGateWayInformation.getGateWayInformation()
									.getTwitterOnAuthToken(
											VOPTweetsScreen.this));

					VOPTwitterHandler.getTwitterHandler().start();

				} catch (TwitterException e) {
					/**
					 * If posting the tweet failed, show a localized error
					 * message.
					 */
					closeProgressDialog();
					// A null message gets a generic error, and a message starting with "401" gets
					// the invalid-credentials text. Any other message has its <error>…</error>
					// part looked up as a string resource id.
					if (e.getMessage() == null) {
						twitterToastHandler.sendMessage(twitterToastHandler
								.obtainMessage(1, VOPTweetsScreen.this
										.getString(R.string.error_while_prcessing)));
					} else if (e.getMessage().startsWith("401")) {
						twitterToastHandler
								.sendMessage(twitterToastHandler
										.obtainMessage(
												1,
												VOPTweetsScreen.this
														.getString(R.string.twitter_invalid_usr_pwd)));
					} else {

						String errorText = VOPApplicationUtils.getInstance()
								.catchPattern(e.getMessage(), "<error>",
										"</error>");

						Integer error = VOPApplicationUtils.getInstance()
								.getTextId(errorText);

						// If the extracted text has no known resource, the resource for "Status is
						// a duplicate" is used.
						if (error == null) {
							error = VOPApplicationUtils.getInstance()
									.getTextId("Status is a duplicate");
						}
						errorText = VOPTweetsScreen.this
								.getString(error.intValue());

						twitterToastHandler.sendMessage(twitterToastHandler
								.obtainMessage(1, errorText));
					}
				}

			}

		};
		t.start();
	}

	private String catchPattern(String body, String before, String after) {
		String s;
		try {
			int beforeIndex = body.indexOf(before);
			int afterIndex = body.indexOf(after, beforeIndex);
			s = body.substring(beforeIndex + before.length(), afterIndex);

		} catch (Exception e) {
			s = this.getString(R.string.internal_server_error);
		}
		return s;
	}

	// to show the progress dialog
	public void showProgressDialog() {
		pdialog = ProgressDialog.show(this, getString(R.string.im_tweeting),
				getString(R.string.please_wait), true, false);
	}

	// to close the progress dialog
	private void closeProgressDialog() {
		if (pdialog != null) {
			pdialog.dismiss();
		}
	}

	/**
	 * Toast handler.
	 */
	private Handler twitterToastHandler = new Handler() {
		// Messages are handled on the thread that created the activity. That lets the posting
		// thread show toasts, and only what == 1 with a text object is acted on.
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				UserAlertsManager.getInstance().showToastWithMessage(
						msg.obj.toString(), false);
				break;

			default:
				break;
			}
		}
	};

	/**
	 * This is the listener callback from VOPTwitterHandler, which may arrive off the UI thread.
	 */
	public void tweetsReceived(int twitterStatus) {
		listUpdated(twitterStatus);
	}

	class UpdateTweetList implements Runnable {

		int twitterStatus;

		UpdateTweetList(int twitterStatus) {
			this.twitterStatus = twitterStatus;
		}

		public void run() {
			closeProgressDialog();
			// Status 1 refreshes the list. Any other status only closes the progress dialog.
			if (twitterStatus == 1) {
				tweetsAdapter.notifyDataSetChanged();
			}
		}

	}

	public void listUpdated(int twitterStatus) {
		this.runOnUiThread(new UpdateTweetList(twitterStatus));
	}

	public void twitterOnAuthSuccess() {
	}

	public void twitterOnAuthFailed() {
	}

}
