/*
 * Provides the in-call keypad. Each key plays a local tone and, through the call screen, sends its
 * digit and key code as DTMF, but only while the service exists and reports a call in progress.
 * End call closes the keypad, asks the call screen to finish and clears the dialer's contact
 * address, while hide only closes the keypad. A static reference set in onCreate backs isReady and
 * getInstance. The DESTROY broadcast closes the keypad, with its receiver registered in onCreate
 * and unregistered in onDestroy.
 */
package com.zaldatia.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.velnevio.ui.R;
import com.zaldatia.manager.VOPAudioManager;
import com.zaldatia.service.ZaldatiaService;

public class VOPSubDialer extends Activity {
    /**
     * Set in onCreate and read by other classes through isReady and getInstance.
     */
    private static VOPSubDialer dialerActivity;
    private ImageView endCall;
    private ImageView hideKeypad;
    private Button mZero;
    private Button mOne;
    private Button mTwo;
    private Button mThree;
    private Button mFour;
    private Button mFive;
    private Button mSix;
    private Button mSeven;
    private Button mEight;
    private Button mNine;
    private Button mStar;
    private Button mHash;

    private BroadcastReceiver mDestroyReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            VOPSubDialer.this.finish();
        }
    };

    public static boolean isReady() {
        return dialerActivity != null;
    }

    public static VOPSubDialer getInstance() {
        return dialerActivity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        registerReceiver(mDestroyReceiver, new IntentFilter("com.zaldatia.ui.intent.action.DESTROY"));
        setContentView(R.layout.sub_dialer);
        dialerActivity = this;
        // volume keys control the music stream
        this.setVolumeControlStream(AudioManager.STREAM_MUSIC);

        mZero = (Button) findViewById(R.id.btn0);
        // No key is wired unless the zero button exists. When it does, the other eleven keys are
        // assumed present too.
        if (mZero != null) {
            // Keeps each key's character, used for the local tone, and its KeyEvent code, which
            // are passed together to sendDtmf.
            class DialKeyListener implements View.OnClickListener {
                final char cKeyCode;
                final int dKeyCode;

                DialKeyListener(char cKeyCode, int dKeyCode) {
                    this.cKeyCode = cKeyCode;
                    this.dKeyCode = dKeyCode;
                }

                @Override
                public void onClick(View v) {
                    // Outside a call, a tap does nothing: no tone is played and no DTMF is sent.
                    if (ZaldatiaService.isReady() && ZaldatiaService.getInstance().isInCall()) {
                        VOPAudioManager.getInstance().playTone(VOPSubDialer.this, cKeyCode);
                        // The tone plays even if the call screen is gone, but DTMF goes out only
                        // when the call screen exists.
                        if (VOPSIPCallActivity.isReady()) {
                            VOPSIPCallActivity.getInstance().sendDtmf(cKeyCode, dKeyCode);
                        }
                    }
                }
            }

            mZero.setOnClickListener(new DialKeyListener('0', KeyEvent.KEYCODE_0));

            mOne = (Button) findViewById(R.id.btn1);
            mOne.setOnClickListener(new DialKeyListener('1', KeyEvent.KEYCODE_1));

            mTwo = (Button) findViewById(R.id.btn2);
            mTwo.setOnClickListener(new DialKeyListener('2', KeyEvent.KEYCODE_2));

            mThree = (Button) findViewById(R.id.btn3);
            mThree.setOnClickListener(new DialKeyListener('3', KeyEvent.KEYCODE_3));

            mFour = (Button) findViewById(R.id.btn4);
            mFour.setOnClickListener(new DialKeyListener('4', KeyEvent.KEYCODE_4));

            mFive = (Button) findViewById(R.id.btn5);
            mFive.setOnClickListener(new DialKeyListener('5', KeyEvent.KEYCODE_5));

            mSix = (Button) findViewById(R.id.btn6);
            mSix.setOnClickListener(new DialKeyListener('6', KeyEvent.KEYCODE_6));

            mSeven = (Button) findViewById(R.id.btn7);
            mSeven.setOnClickListener(new DialKeyListener('7', KeyEvent.KEYCODE_7));

            mEight = (Button) findViewById(R.id.btn8);
            mEight.setOnClickListener(new DialKeyListener('8', KeyEvent.KEYCODE_8));

            mNine = (Button) findViewById(R.id.btn9);
            mNine.setOnClickListener(new DialKeyListener('9', KeyEvent.KEYCODE_9));

            mStar = (Button) findViewById(R.id.ButtonStar);
            mStar.setOnClickListener(new DialKeyListener('*', KeyEvent.KEYCODE_STAR));

            mHash = (Button) findViewById(R.id.ButtonHash);
            mHash.setOnClickListener(new DialKeyListener('#', KeyEvent.KEYCODE_POUND));
        }

        endCall = (ImageView) findViewById(R.id.keypad_endcall_button);
        hideKeypad = (ImageView) findViewById(R.id.keypad_hide_button);

        View.OnClickListener lEndCallListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Disabled first so repeated taps during shutdown cannot run the end-call steps
                // twice.
                endCall.setEnabled(false);
                finish();

                if (VOPSIPCallActivity.isReady()) {
                    VOPSIPCallActivity.getInstance().finishScreen(true);
                }

                // Empty strings reset the dialer's contact address once the call is ended from
                // here.
                if (VOPDialer.isReady()) {
                    VOPDialer.getDialer().setContactAddress("", "");
                }
            }
        };
        endCall.setOnClickListener(lEndCallListener);

        // used to hide keypad
        View.OnClickListener lHideKeypadListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // hide dialer keypad
                finish();
            }
        };
        hideKeypad.setOnClickListener(lHideKeypadListener);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate.
        unregisterReceiver(mDestroyReceiver);
    }
}
