package com.zaldatia.manager;

import android.content.Context;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.Build;
import android.os.Vibrator;
import android.view.KeyEvent;

import com.zaldatia.utils.VOPApplicationUtils;
import com.zaldatia.utils.VOPSystemServices;

import java.util.Timer;
import java.util.TimerTask;

/**
 * This class manages audio control 
 *
 */
public class VOPAudioManager {

	private static VOPAudioManager vOPAudioManager = null;
	
	private Object toneGeneratorLock = new Object();
	private Timer toneTimer;
	private ToneGenerator toneGenerator;
	private AudioManager audioManager;
	private int ringerMode;
	private Vibrator vibrator;
	/**
	 * The DTMF tone is stopped 150 ms after it starts, by StopTimerTask.
	 */
	private final int TONE_LENGTH_MS = 150;
	private final int TONE_RELATIVE_VOLUME = 80;
	private final int DIAL_TONE_STREAM_TYPE = AudioManager.STREAM_MUSIC;
	/**
	 * 0 means the speaker was never used, 1 means the speaker is on, and 2 means the speaker was
	 * switched back to the earpiece. routeAudio reads this value.
	 */
	int speakerFlag = 0;
	
	public VOPAudioManager() {
		
	}
    /**
     * This method check for instance of VOPAudioManager
     * 
     * @return VOPAudioManager
     */
    public static VOPAudioManager getInstance() {
        if (vOPAudioManager == null)
        	vOPAudioManager = new VOPAudioManager();
        return vOPAudioManager;
    }
	

    /**
     * Must run before any routing, volume, mic or tone method; they all use audioManager without a
     * null check.
     */
    public void loadAudioManager(Context context) {
    	audioManager = VOPSystemServices.getAudioManager(context);
    	
    	toneGenerator = new ToneGenerator(DIAL_TONE_STREAM_TYPE, TONE_RELATIVE_VOLUME);
    	toneTimer = new Timer();
    }
    
    /**
     * Method sets audio to loud speaker
     */	
	public void routeAudioToSpeaker() {
		speakerFlag = 1;
		// SDK levels 4 and below use setRouting; newer levels use setSpeakerphoneOn.
		if ( Integer.parseInt(Build.VERSION.SDK) <= 4) {
			audioManager.setMode(AudioManager.MODE_NORMAL);
			audioManager.setRouting(AudioManager.MODE_NORMAL, AudioManager.ROUTE_SPEAKER, AudioManager.ROUTE_ALL);
		} else {
			routeAudio(true);
		}
		
	}
	
    /**
     * Method sets audio to earpiece
     */
	public void routeAudioToReceiver() {
		// The value only moves from 1 to 2, which records that a call that began on the speaker
		// has returned to the earpiece.
		if(speakerFlag == 1)					// dial with speaker
			speakerFlag = 2;
		if ( Integer.parseInt(Build.VERSION.SDK) <= 4) {
			audioManager.setMode(AudioManager.MODE_IN_CALL);
			audioManager.setRouting(AudioManager.MODE_NORMAL, AudioManager.ROUTE_EARPIECE, AudioManager.ROUTE_ALL);
		} else {
			routeAudio(false);
		}
	}

    /**
     * Method sets audio to speakerOn/earpiece
     * @param speakerOn : true if sets audio to speaker else earpiece
     */
	private void routeAudio(boolean speakerOn) {
		audioManager.setSpeakerphoneOn(speakerOn);
		/**
		 * Special case for galaxy S - for speaker mode
		 */
		if(VOPApplicationUtils.getInstance().isGalaxyS()) {
			// On this device, MODE_IN_CALL is set only after a switch from speaker back to
			// earpiece.
			if(speakerFlag == 2)
				audioManager.setMode(AudioManager.MODE_IN_CALL);
		} 
	}
	
	 /**
     * This method changes the call volume
     * @param keyCode key code of the pressed key; volume down lowers, any other key raises
     */
	public void adjustVolume(int keyCode) {
		int volume = KeyEvent.KEYCODE_VOLUME_DOWN == keyCode ? -1 : 1;
		audioManager.adjustStreamVolume(AudioManager.STREAM_VOICE_CALL, volume, AudioManager.FLAG_SHOW_UI);
	}
	
	    
    /**
     * This method set the mic
     * 
     * @param set as boolean value
     */
    public void setMic(boolean set) {
    	audioManager.setMicrophoneMute(set);
    	// The voice stream is muted along with the microphone, so both are switched on and off
    	// together.
    	audioManager.setStreamMute(AudioManager.STREAM_VOICE_CALL, set);
    }
    
    /**
     * This method get state of  mic
     * 
     * @return boolean state of mic
     */
    public boolean isMicrophoneMute() {
    	return audioManager.isMicrophoneMute();
    }
	
    /**
     * This method get tone value for key pressed
     * @param key char value of speed dialed number
     * @return int tone value
     */
    public int getTone(char key) {
    	// Characters other than 0-9, * and # leave the tone at 0.
    	int tone = 0;
    	switch ( key ) {
    	case '0' :
    		tone = ToneGenerator.TONE_DTMF_0;
    		break;

    	case '1' :
    		tone = ToneGenerator.TONE_DTMF_1;
    		break;

    	case '2' :
    		tone = ToneGenerator.TONE_DTMF_2;
    		break;

    	case '3' :
    		tone = ToneGenerator.TONE_DTMF_3;
    		break;

    	case '4' :
    		tone = ToneGenerator.TONE_DTMF_4;
    		break;

    	case '5' :
    		tone = ToneGenerator.TONE_DTMF_5;
    		break;

    	case '6' :
    		tone = ToneGenerator.TONE_DTMF_6;
    		break;

    	case '7' :
    		tone = ToneGenerator.TONE_DTMF_7;
    		break;

    	case '8' :
    		tone = ToneGenerator.TONE_DTMF_8;
    		break;

    	case '9' :
    		tone = ToneGenerator.TONE_DTMF_9;
    		break;

    	case '*' :
    		tone = ToneGenerator.TONE_DTMF_S;
    		break;

    	case '#' :
    		tone = ToneGenerator.TONE_DTMF_P;
    		break;
    	}
    	return tone;
    }
    /**
     * This method return true if ringer mode is silent or vibrate
     * @return boolean value
     */
    private boolean getRingerMode() {
		return ((ringerMode == AudioManager.RINGER_MODE_SILENT) 
		        || (ringerMode == AudioManager.RINGER_MODE_VIBRATE));
	}
    
    /**
     * This method plays tone for speed dial
     *
     * @param context context used to get the vibrator
     * @param keyValue pressed key
     */
    public void playTone(Context context, char keyValue) {
    	int tone = getTone(keyValue);
    	ringerMode = audioManager.getRingerMode();
    	boolean ctrlSilentMode = getRingerMode();    	// true - Silent/vibrate Mode 
    	boolean mVibrateOnRing = true;			// vibrate mode
    	if ( mVibrateOnRing ) {
    		vibrate(context);    
    	}
    	// Need Control for Silent Mode
    	if ( !ctrlSilentMode ) {
    		// This is the same lock StopTimerTask uses, so a tone never starts or stops on a
    		// generator that clean() has released at the same moment.
    		synchronized(toneGeneratorLock) {
    			if ( toneGenerator != null ) {
    				toneGenerator.startTone(tone);
    				toneTimer.schedule(new StopTimerTask(), TONE_LENGTH_MS );
    			}
    		}
    	}
    }
    
    /**
     * Timer task that ends the tone started by playTone once TONE_LENGTH_MS has passed.
     */
    class StopTimerTask extends TimerTask {
        /**
         * tone for speed dial stop by toggle.
         */
        public StopTimerTask() {
    	}

        @Override
        public void run() {
        	synchronized(toneGeneratorLock) {
        		if ( toneGenerator != null ) {
        			toneGenerator.stopTone();
        		}
        	}
        }
    } 
    
    
    public void setAudioMode() {
    	if ( Integer.parseInt(Build.VERSION.SDK) <= 4) {
			audioManager.setMode(AudioManager.MODE_NORMAL);
			audioManager.setRouting(AudioManager.MODE_NORMAL, AudioManager.ROUTE_SPEAKER, AudioManager.ROUTE_ALL);
		} else {
			audioManager.setSpeakerphoneOn(false);
		}
	}
	
    public void vibrate(Context context) {
    	// The vibrator is fetched once and kept until clean().
    	if ( vibrator == null ) {
    		vibrator = VOPSystemServices.getVibrator(context);
    	}
    	vibrator.vibrate(30);
    }
    
    /**
     * Method used to clear the contents of this class.
     */
    public void clean() {
    	synchronized(toneGeneratorLock) {
    		if(toneGenerator != null) {
    			toneGenerator.release();
    			toneGenerator = null;
    		}
    	}
    	if(toneTimer != null) {
    		// purge() only removes cancelled tasks; a tone stop already scheduled can still run,
    		// and it then finds the generator null under the lock.
    		toneTimer.purge();
    		toneTimer = null;
    	}
    	if(vibrator != null) {
    		vibrator.cancel();
    		vibrator = null;
    	}
    	// After this, getInstance() builds a new manager, and loadAudioManager must be called
    	// again.
    	vOPAudioManager = null;
    }
}
