/*
 * For one selected tweet, offers retweet, reply and direct message, and performs the chosen
 * action. The constructor builds an OAuth-authorised twitter4j client and takes the tweet at the
 * given position from VOPTwitterHandler's shared status list. It then shows the action list. A
 * choice stores the action in a field. Retweet posts at once, while reply and direct message first
 * open a compose dialog. postText then runs the stored action on a new thread and reports the
 * result as a toast through a handler created in the constructor.
 */
package com.zaldatia.im.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.velnevio.ui.R;
import com.zaldatia.im.global.VOPGlobal;
import twitter4j.Status;
import twitter4j.Twitter;
import twitter4j.TwitterException;
import com.zaldatia.im.utils.VOPGateWayInformation;
import com.zaldatia.manager.UserAlertsManager;
import com.zaldatia.utils.VOPApplicationUtils;

/**
 * VOPTwitterDecisionDialog. This dialog offers retweet, reply and direct
 * message actions for a selected tweet.
 * 
 * 
 */
public class VOPTwitterDecisionDialog {

	private Activity activity;
	/**
	 * Created in the constructor, so toasts run on the thread that built this dialog, which is the
	 * UI thread when it comes from a list click.
	 */
	private Handler twitterToastHandler;
	private Twitter twitter;
	/**
	 * Must be set before postText starts, because the worker thread reads it to choose the Twitter
	 * call.
	 */
	private int action;
	/**
	 * These values match the row order of VOPTwitterAdapter (retweet, reply, direct message),
	 * because the list click passes the row index.
	 */
	private final int RETWEET = 0;
	private final int REPLY = 1;
	private final int DIRECTMESSAGE = 2;
	private AlertDialog twitterDialog;
	private Status status;

	public VOPTwitterDecisionDialog(Activity owner, int position) {
		activity = owner;
		twitterToastHandler = new Handler() {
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
		VOPTwitterAdapter adapter = new VOPTwitterAdapter(owner);
		twitter = new Twitter();
		twitter.setOAuthConsumer(VOPGlobal.TWITTER_CKEY, VOPGlobal.TWITTER_CSECRET);
		twitter.setOAuthAccessToken(VOPTwitterHandler.accessToken(VOPGateWayInformation
				.getGateWayInformation().getTwitterOnAuthToken(activity)));
		// If the list is null or too short, nothing is shown and this object does nothing. For
		// example, with 5 statuses and position 5, no dialog appears.
		if (VOPTwitterHandler.getTwitterHandler().getStatuses() != null
				&& VOPTwitterHandler.getTwitterHandler().getStatuses().size() > position) {
			status = VOPTwitterHandler.getTwitterHandler().getStatuses().get(position);
			new AlertDialog.Builder(owner)
					.setTitle(owner.getString(R.string.lbl_twitter))
					.setIcon(R.drawable.tweet)
					.setAdapter(adapter,
							new DialogInterface.OnClickListener() {

								public void onClick(DialogInterface dialog,
										int selectedItem) {
									switch (selectedItem) {
									case RETWEET:
										action = RETWEET;
										// A retweet sends no text, so an empty string is passed.
										postText("");
										break;
									case REPLY:
										action = REPLY;
										showTwitterAbsDialog(
												activity.getString(R.string.lbl_reply_to)
														+ " "
														+ status.getUser()
																.getScreenName(),
												activity.getString(R.string.lbl_reply),
												activity.getString(R.string.twitter_reply_hint));

										break;
									case DIRECTMESSAGE:
										action = DIRECTMESSAGE;
										showTwitterAbsDialog(
												activity.getString(R.string.sendSMS_text_button)
														+ " "
														+ status.getUser()
																.getScreenName()
														+ " "
														+ activity
																.getString(R.string.lbl_a_message),
												activity.getString(R.string.lbl_message),
												activity.getString(R.string.twitter_directmessage_hint));

										break;

									default:
										break;
									}
								}
							}).show();
		}
	}

	public void showTwitterAbsDialog(String title, String viewText,
			String editTextHint) {

		LayoutInflater factory = LayoutInflater.from(activity);
		final View textEntryView = factory.inflate(R.layout.vop_twitter_dialog,
				null);
		TextView tTextView = (TextView) textEntryView
				.findViewById(R.id.twitter_field_view);
		tTextView.setText(viewText);
		final TextView tTweetStatus = (TextView) textEntryView
				.findViewById(R.id.twitter_field_status);
		final EditText tEditText = (EditText) textEntryView
				.findViewById(R.id.twitter_text_edit);
		// Reply mode is recognised by comparing viewText with the reply label. It prefills "@name
		// " and sets the counter at once. For example, the screen name "abc" gives "@abc ", so the
		// counter reads 135.
		if (viewText.equals(activity.getString(R.string.lbl_reply))) {
			tEditText.setText("@" + status.getUser().getScreenName() + " ");
			tTweetStatus.setText(""
					+ (140 - tEditText.getText().toString().length()));
		} else {
			tEditText.setHint(editTextHint);
		}
		tEditText.addTextChangedListener(new TextWatcher() {
			public void afterTextChanged(Editable s) {

				int count = tEditText.getText().toString().length();
				// Shows 140 minus the current length. It can go negative, because posting checks
				// only for empty text.
				tTweetStatus.setText("" + (140 - count));

			}

			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {
			}

			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}
		});

		new AlertDialog.Builder(activity)
				.setIcon(R.drawable.tweet)
				.setTitle(title)
				.setView(textEntryView)
				.setPositiveButton(
						activity.getString(R.string.button_post),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {

								EditText tText = (EditText) textEntryView
										.findViewById(R.id.twitter_text_edit);

								// Empty text only shows a toast, and the dialog still closes.
								if (tText.getText().length() == 0) {
									UserAlertsManager
											.getInstance()
											.showToastWithMessage(
													activity.getString(R.string.enter_text),
													false);

								} else {
									postText(tText.getText().toString());

								}

							}
						})
				.setNegativeButton(
						activity.getString(R.string.button_discard),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
							}
						}).show();
	}

	private void postText(String text) {

		final String string = text;
		Thread t = new Thread() {
			public void run() {
				try {

					switch (action) {
					case RETWEET:
						// The retweet uses the id of the status chosen in the constructor.
						twitter.retweetStatus(status.getId());
						twitterToastHandler.sendMessage(twitterToastHandler
								.obtainMessage(
										1,
										activity.getString(R.string.twitter_retweet_success)));
						break;
					case REPLY:
						// The status id is passed as the id of the tweet being replied to.
						twitter.updateStatus(string,
								status.getId());
						twitterToastHandler.sendMessage(twitterToastHandler
								.obtainMessage(
										1,
										activity.getString(R.string.twitter_reply_success)));
						break;
					case DIRECTMESSAGE:
						// The recipient is given as the tweet author's numeric user id, turned
						// into a string.
						twitter.sendDirectMessage(String.valueOf(status.getUser().getId()),
								string);
						twitterToastHandler.sendMessage(twitterToastHandler
								.obtainMessage(
										1,
										activity.getString(R.string.twitter_msg_success)));
						break;

					default:
						break;
					}

				} catch (TwitterException e) {
					/**
					 * If the Twitter action failed, show a localized error
					 * message.
					 */
					if (e.getMessage() == null) {
						twitterToastHandler.sendMessage(twitterToastHandler
								.obtainMessage(
										1,
										activity.getString(R.string.error_while_prcessing)));
					} else if (e.getMessage().startsWith("401")) {
						twitterToastHandler.sendMessage(twitterToastHandler
								.obtainMessage(1, activity
										.getString(R.string.twitter_invalid_usr_pwd)));
					} else {

						String errorText = VOPApplicationUtils.getInstance()
								.catchPattern(e.getMessage(), "<error>",
										"</error>");

						Integer error = VOPApplicationUtils.getInstance()
								.getTextId(errorText);

						if (error == null) {
							error = VOPApplicationUtils.getInstance()
									.getTextId("Status is a duplicate");
						}
						errorText = activity.getString(error.intValue());

						twitterToastHandler.sendMessage(twitterToastHandler
								.obtainMessage(1, errorText));
					}
				}

			}

		};
		t.start();
	}
}
