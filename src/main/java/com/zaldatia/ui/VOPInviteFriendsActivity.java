/*
 * Collects a comma-separated list of numbers in an auto-complete box and sends invitations to
 * them. The box's suggestions come from a contacts cursor that is set again on every start.
 * Numbers picked in AddContactActivity come back through VOPApplicationUtils's add-contact flag
 * and are appended on resume. On Invite, the text is split on commas and checked. Only when no
 * number is invalid and the international-format list is not empty does it go to VOPSendRequests.
 */
package com.zaldatia.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ImageView;

import com.velnevio.ui.R;
import com.zaldatia.http.VOPSendRequests;
import com.zaldatia.manager.UserAlertDialogManager;
import com.zaldatia.manager.UserAlertsManager;
import com.zaldatia.manager.VOPContentManager;
import com.zaldatia.utils.VOPApplicationUtils;
import com.zaldatia.utils.VOPUtility;

/**
 * Invite friends: the numbers to invite (typed, suggested from the contacts or picked with
 * AddContactActivity) and the invitation sent through the vendor.
 */
public class VOPInviteFriendsActivity extends Activity implements View.OnClickListener {

	private static VOPInviteFriendsActivity instance;

	/**
	 * True until the first resume, false while shown, and true again after Cancel or Back.
	 */
	private boolean releasedActivity;

	private AutoCompleteTextView toNumbersBox;
	private ImageView addContactsButton;
	private Button inviteButton, cancelButton;

	private BroadcastReceiver mDestroyReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			finish();
		}
	};

	public static boolean isReady() {
		return instance != null;
	}

	public static VOPInviteFriendsActivity getInstance() {
		return instance;
	}

	public boolean isReleasedActivity() {
		return releasedActivity;
	}

	/**
	 * The box text exactly as typed, dashes and commas included.
	 */
	public String getToNumbers() {
		return toNumbersBox.getText().toString();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		registerReceiver(mDestroyReceiver, new IntentFilter(ZaldatiaApplication.INTENT_ACTION_ZALDATIA_ACTIVITY_DESTROY));
		setContentView(R.layout.invite_friends_activity);
		instance = this;
		releasedActivity = true;

		toNumbersBox = (AutoCompleteTextView) findViewById(R.id.contacts_edit);
		addContactsButton = (ImageView) findViewById(R.id.contacts_list_view_button);
		inviteButton = (Button) findViewById(R.id.invite_friend_invite_btn);
		cancelButton = (Button) findViewById(R.id.invite_friend_cancel_btn);
		addContactsButton.setOnClickListener(this);
		inviteButton.setOnClickListener(this);
		cancelButton.setOnClickListener(this);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// A new adapter on each start, so the suggestions come from a freshly opened contacts
		// cursor.
		toNumbersBox.setAdapter(new ContactAdapter(this, VOPContentManager.getInstance().getContactCursor(null, true)));
	}

	@Override
	protected void onResume() {
		super.onResume();
		releasedActivity = false;
		// Numbers picked in AddContactActivity are appended, as on the SMS screen.
		if (VOPApplicationUtils.getInstance().isAddContact()) {
			String picked = VOPUtility.excludeDashesFromNumber(VOPApplicationUtils.getInstance().getToNumber());
			String typed = getToNumbers();
			// Typed "111" and picked "222" give "111,222"; with an empty box the result is just
			// "222".
			toNumbersBox.setText(typed.length() > 0 ? typed + "," + picked : picked);
			// The flag is cleared so that a later resume doesn't append the same number again.
			VOPApplicationUtils.getInstance().setAddContact(false);
		}
	}

	public void onClick(View v) {
		if (v == addContactsButton) {
			startActivityForResult(new Intent(this, AddContactActivity.class), 0);
		} else if (v == inviteButton) {
			String numberList = VOPUtility.excludeDashesFromNumber(getToNumbers());
			// Only one trailing comma is dropped; "111,222," becomes "111,222" before the split.
			if (numberList.endsWith(",")) {
				numberList = numberList.substring(0, numberList.length() - 1);
			}
			String[] numbers = VOPUtility.breakIntoLines(numberList, ',');
			// The invalid list is checked before the empty case, so one bad number blocks the
			// whole send even when the others are fine.
			String invalidNumbers = VOPApplicationUtils.getInstance().invalidNumbers(numbers);
			String toNumbers = VOPUtility.convertNumbersInInternationalFormat(numbers, this);
			if (invalidNumbers.length() > 0) {
				UserAlertDialogManager.getInstance().showAlertDialog(this, getString(R.string.invalid_number_title),
						getString(R.string.invalid_numbers, invalidNumbers), getString(R.string.ok_button), null, 0, 13);
			} else if (toNumbers.length() == 0) {
				UserAlertsManager.getInstance().showToastWithMessage(getString(R.string.invite_friend_enternumber_message), false);
			} else {
				// The box is emptied right after the request, so a second tap finds nothing to
				// send.
				new VOPSendRequests(this, toNumbers);
				toNumbersBox.setText("");
			}
		} else if (v == cancelButton) {
			// Marked released before finishing, the same as Back.
			releasedActivity = true;
			finish();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			releasedActivity = true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Also when destroyed without finishing (a turned screen), so no receiver stays behind.
		unregisterReceiver(mDestroyReceiver);
	}
}
