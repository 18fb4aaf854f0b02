package com.zaldatia.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.velnevio.ui.R;
import com.zaldatia.manager.VOPPreferenceManager;
import com.zaldatia.manager.VOPTrackerManger;
import com.zaldatia.service.ZaldatiaService;

/**
 * 
 * @class VopAskOnDial.
 * @brief This class shows the Call type dignosture dialog before an actual VOIP Call gets started.
 *
 *
 */
public class VopAskOnDial extends Activity implements View.OnClickListener {

	private Button btnYes, btnNo;
	private ProgressBar pb;
	private String btn, callType;
	private boolean releasedActivity, finish;

	private static final String THIS_FILE = "VopAskOnDial";

	/**
	 * Set in onCreate and cleared only by finishActivity, so it can point to an activity that has
	 * already finished.
	 */
	private static VopAskOnDial vopAskOnDial;

	private TextView textView = null;
	private TelephonyManager telephonyManager = null;
	
	private BroadcastReceiver mDestroyReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			finish();
		}
	};

	public static boolean isReady() {
		return vopAskOnDial != null;
	}

	public static VopAskOnDial getInstance() {
		return vopAskOnDial;
	}

	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		setContentView(R.layout.calling_activity);
		
		IntentFilter destroyActivityIntentFilter = new IntentFilter(ZaldatiaApplication.INTENT_ACTION_ZALDATIA_ACTIVITY_DESTROY);		
		registerReceiver(mDestroyReceiver, destroyActivityIntentFilter);
		
		vopAskOnDial = this;
		// Stays true until onResume, the same lifecycle flag pattern as the settings screen.
		releasedActivity = true;
		textView = (TextView) findViewById(R.id.call_screen_text);
		pb = (ProgressBar) findViewById(R.id._progress);
		VOPTrackerManger.getInstance().trackPageView(getString(R.string.track_ask_on_dial));
		btnYes = (Button) findViewById(R.id.vopcall_yes_button);
		btnNo = (Button) findViewById(R.id.vopcall_no_button);

		btnYes.setOnClickListener(this);
		btnNo.setOnClickListener(this);
		finish = true;
		
		// The launching intent must carry a "calltype" extra; without it this throws a
		// NullPointerException.
		Bundle bundle = getIntent().getExtras();
		callType = bundle.getString("calltype");

		// The Wi-Fi preference is checked before 3G, so when both are on the prompt names Wi-Fi.
		if (callType.equals("VOIP")
				&& VOPPreferenceManager.getInstance().getWifiPreference()) {
			textView.setText(new StringBuilder(
					getString(R.string.want_to_call_through,
							getString(R.string.app_name))).append(" Wi-Fi ?")
					.toString());
		} else if (callType.equals("VOIP")
				&& VOPPreferenceManager.getInstance().get3gPreference()) {
			textView.setText(new StringBuilder(
					getString(R.string.want_to_call_through,
							getString(R.string.app_name))).append(" 3G ?")
					.toString());
		} else {
			textView.setText(new StringBuilder(
					getString(R.string.want_to_call_through,
							getString(R.string.app_name))).append(" ?")
					.toString());
		}
	}
	
	/**
	 * 
	 * @see android.app.Activity#onResume()
	 */
	@Override
	protected void onResume() {
		super.onResume();
		releasedActivity = false;
	}

	/**
	 * to check the activity is quit or resumed 
	 * @return
	 */
	public boolean isReleasedActivity() {
		return releasedActivity;
	}

	/**
	 * @set the activity status to the given value.
	 * @param true/false
	 */
	public void setReleasedActivity(boolean releasedActivity) {
		this.releasedActivity = releasedActivity;
	}

	/**
	 * @func This function will get called when any key is pressed in the screen.
	 * Used to find whether activity is alive or not.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (event.getKeyCode()) {
		case KeyEvent.KEYCODE_BACK:
			releasedActivity = true;
			break;

		default:
			break;
		}

		return super.onKeyDown(keyCode, event);
	}

	/**
	 * @func onClick listeners for Yes/No buttons.
	 * @param view
	 * @desc It will handle the on click event of Yes/No Buttons.
	 */
	public void onClick(View v) {
		if (v == btnYes) {
			btn = "YES";
		} else if (v == btnNo) {
			btn = "NO";
		}
		sendResponse();
	}

	/**
	 * 
	 * @see android.app.Activity#onDestroy()
	 */
	@Override
	protected void onDestroy() {
		// Always unregisters here, so the receiver must have been registered in onCreate.
		unregisterReceiver(mDestroyReceiver);
		super.onDestroy();
	}

	/**
	 * send dignosture response the service backgroung.
	 */
	public void sendResponse() {
		String response;
		// btn is set only by the two buttons, so this must not be called before a click.
		if (btn.equals("YES")) {
			if (callType.equals("VOIP")) {
				response = "VYes"; // Pressed yes and have to make a VoIP call.
				releasedActivity = true;
				finish = true;
			} else {
				// For a GSM call the dialog stays open and shows the connecting view, and the
				// service is still told "GYes".
				finish = false;
				// Calling the function to show the call connecting view.
				loadConnectingCallView();
				response = "GYes"; // Have to make a Gsm Call.
			}
		} else // No
		{
			finish = true;
			releasedActivity = true;
			response = "NO";
		}

		// The service is told the result before finishing, and it throws if the service instance
		// is null.
		ZaldatiaService.getInstance().yesNoDialogResult(response);
		if (finish) {
			finish();
		}

	}

	/**
	 * Method to be called when the activity is to be closed by Zaldatia.
	 */
	public void finishActivity() {
		releasedActivity = true;
		// Clearing the static field makes isReady return false afterwards.
		vopAskOnDial = null;
		finish();
	}

	/**
	 * function called when connecting call view is to be made.
	 */
	public void loadConnectingCallView() {
		setProgressBarIndeterminateVisibility(true);
		btnYes.setVisibility(View.GONE);
		btnNo.setVisibility(View.GONE);
		pb.setVisibility(View.VISIBLE);
		textView.setText(getString(R.string.zaldatia_call_connecting_msg,
				getString(R.string.app_name)));
	}

}
