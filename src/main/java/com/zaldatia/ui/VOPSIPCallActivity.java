package com.zaldatia.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.Chronometer;
import android.widget.ImageButton;
import android.widget.TextView;

import com.velnevio.ui.R;
import com.zaldatia.calling.ZaldatiaSIP;
import com.zaldatia.manager.VOPAudioManager;
import com.zaldatia.service.ZaldatiaService;

import org.pjsip.pjsua.pjsip_inv_state;

/**
 * The SIP call screen (layout sip_calling_activity): the number, the call's state and, once
 * connected, the elapsed time; answer and decline while an incoming call rings, else end; mute,
 * speaker and the in-call keypad (VOPSubDialer). It closes when the call is disconnected.
 * Extras: "NUMBER" and "CALLSTATUS" (the state text shown until the call's own state is read),
 * "call_info".
 */
public class VOPSIPCallActivity extends Activity {

	/** The state texts, in the order of pjsip_inv_state. */
	private static final int[] STATE_TEXTS = { R.string.call_state_null, R.string.call_state_calling,
			R.string.call_state_incoming, R.string.call_state_early, R.string.call_state_connecting,
			R.string.call_state_confirmed, R.string.call_state_disconnected };

	/**
	 * Set on create and cleared in finish only if it is still this screen, so an older screen's
	 * finish cannot clear a newer one.
	 */
	private static VOPSIPCallActivity instance;

	private TextView statusText;
	private Chronometer elapsedTime;
	private View elapsedTimeViewGroup;
	private View declineAcceptLayout;
	private View endLayout;
	private ImageButton muteButton;
	private ImageButton speakerButton;
	/**
	 * The speaker state as this screen set it. It starts false, the earpiece, on every new screen.
	 */
	private boolean speakerOn;

	private BroadcastReceiver mDestroyReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			finish();
		}
	};

	/** True while the screen is open; false again once it finishes. */
	public static boolean isReady() {
		return instance != null;
	}

	public static VOPSIPCallActivity getInstance() {
		return instance;
	}

	/** Closes the screen, hanging up (or declining) the call first when hangUp is true. */
	public void finishScreen(boolean hangUp) {
		// Without the service there is no call to end, but the screen still closes.
		if (hangUp && ZaldatiaService.isReady()) {
			ZaldatiaService.getInstance().getZaldatiaSIP().hangUp();
		}
		finish();
	}

	public void sendDtmf(char key, int keyCode) {
		if (ZaldatiaService.isReady()) {
			ZaldatiaService.getInstance().getZaldatiaSIP().sendDtmf(key);
		}
	}

	public void dropCall() {
		finishScreen(true);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		registerReceiver(mDestroyReceiver, new IntentFilter(ZaldatiaApplication.INTENT_ACTION_ZALDATIA_ACTIVITY_DESTROY));
		setContentView(R.layout.sip_calling_activity);
		instance = this;

		statusText = (TextView) findViewById(R.id.status_text);
		elapsedTime = (Chronometer) findViewById(R.id.call_screen_elapsed_time);
		elapsedTimeViewGroup = findViewById(R.id.elapsedTimeViewGroup);
		declineAcceptLayout = findViewById(R.id.decline_accept_button_layout);
		endLayout = findViewById(R.id.end_button_layout);
		muteButton = (ImageButton) findViewById(R.id.mic_mute_button1);
		speakerButton = (ImageButton) findViewById(R.id.speaker_button1);

		((TextView) findViewById(R.id.call_screen_number)).setText(getIntent().getStringExtra("NUMBER"));
		statusText.setText(getIntent().getStringExtra("CALLSTATUS"));

		findViewById(R.id.sipcall_answer_button).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				ZaldatiaService.getInstance().getZaldatiaSIP().answerCall();
			}
		});
		View.OnClickListener hangUpListener = new View.OnClickListener() {
			public void onClick(View v) {
				finishScreen(true);
			}
		};
		findViewById(R.id.sipcall_decline_button).setOnClickListener(hangUpListener);
		findViewById(R.id.sipcall_end_button).setOnClickListener(hangUpListener);
		findViewById(R.id.sipcall_keypad_button).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				startActivity(new Intent(VOPSIPCallActivity.this, VOPSubDialer.class));
			}
		});
		muteButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The mute toggles against the audio manager's current state, not a field, so it
				// stays right if the microphone was changed elsewhere.
				boolean mute = !VOPAudioManager.getInstance().isMicrophoneMute();
				VOPAudioManager.getInstance().setMic(mute);
				muteButton.setImageResource(mute ? R.drawable.mic_muted : R.drawable.mic_active);
			}
		});
		speakerButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				speakerOn = !speakerOn;
				if (speakerOn) {
					VOPAudioManager.getInstance().routeAudioToSpeaker();
				} else {
					VOPAudioManager.getInstance().routeAudioToReceiver();
				}
				speakerButton.setImageResource(speakerOn ? R.drawable.speaker_32_on : R.drawable.speaker_32_off);
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The current state is read on resume, since changes made while the screen was hidden
		// weren't shown.
		if (ZaldatiaService.isReady()) {
			showCallState(ZaldatiaService.getInstance().getZaldatiaSIP().getCallState());
		}
	}

	/** Shows a state of the current call; a call that is gone closes the screen. */
	public void showCallState(pjsip_inv_state state) {
		// A null state means there is no current call. Both null and DISCONNECTED close the screen
		// without hanging up.
		if (state == null || state == pjsip_inv_state.PJSIP_INV_STATE_DISCONNECTED) {
			finishScreen(false);
			return;
		}
		ZaldatiaSIP sip = ZaldatiaService.getInstance().getZaldatiaSIP();
		// Indexed by the state's ordinal, so STATE_TEXTS must match pjsip_inv_state in order and
		// count.
		statusText.setText(STATE_TEXTS[state.ordinal()]);
		boolean ringing = state == pjsip_inv_state.PJSIP_INV_STATE_INCOMING;
		declineAcceptLayout.setVisibility(ringing ? View.VISIBLE : View.GONE);
		endLayout.setVisibility(ringing ? View.GONE : View.VISIBLE);
		// The settings row follows the end row: hidden while ringing, shown otherwise.
		findViewById(R.id.setting_button_layout).setVisibility(endLayout.getVisibility());
		if (state == pjsip_inv_state.PJSIP_INV_STATE_CONFIRMED) {
			// The connect time is on the Chronometer's own clock, elapsedRealtime, so 65 seconds
			// after connect it shows 01:05.
			elapsedTime.setBase(sip.getConnectTime());
			elapsedTime.start();
			elapsedTimeViewGroup.setVisibility(View.VISIBLE);
		} else {
			elapsedTimeViewGroup.setVisibility(View.GONE);
		}
	}

	@Override
	public void finish() {
		if (instance == this) {
			instance = null;
		}
		super.finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Also when destroyed without finishing (a turned screen), so no receiver stays behind.
		unregisterReceiver(mDestroyReceiver);
	}
}
