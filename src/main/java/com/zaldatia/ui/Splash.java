/*
 * Shows the splash layout when the service is not running yet, starting it, or when the splash has
 * not been shown yet. A background thread then waits and opens either the activation screen or the
 * main screen before finishing this one. The pause and key flags are written on the UI thread and
 * read by the timer thread.
 */
package com.zaldatia.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import com.velnevio.ui.R;
import com.zaldatia.manager.VOPPreferenceManager;
import com.zaldatia.service.ZaldatiaService;

public class Splash extends Activity {

	long m_dwSplashTime = 3000;
	boolean m_bPaused = false;
	boolean m_bSplashActive = true;
	private boolean showSplash;
	private ZaldatiaApplication vopApplication;

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);

		showSplash = false;
		vopApplication = (ZaldatiaApplication) getApplication();

		if (!ZaldatiaService.isReady()) {
			showSplash = true;
			vopApplication.startZaldatiaService();
		} else {
			if (!ZaldatiaService.getInstance().isSplashShown()) {
				showSplash = true;
				ZaldatiaService.getInstance().setSplashShown(showSplash);
			}
		}

		if (showSplash) {
			setContentView(R.layout.splash);
		}

		Thread splashTimer = new Thread() {
			public void run() {
				try {
					long ms = 0;
					// Each 50 ms sleep adds 100 to ms while not paused, so the 3000 limit is
					// reached after 30 unpaused sleeps, about 1.5 seconds; paused time does not
					// count, a key press ends the wait, and with showSplash false the loop is
					// skipped.
					while (m_bSplashActive && (ms < m_dwSplashTime) && showSplash) {
						sleep(50);
						if (!m_bPaused)
							ms += 100;
					}

					// Any status other than 0 goes to activation; 0 goes to the main screen. The
					// status is read from the stored preferences even if the service is not up yet.
					VOPPreferenceManager.getInstance().loadPreferences(getApplicationContext());
					if (VOPPreferenceManager.getInstance().getUserStatus() != 0) {
						Intent mainIntent = new Intent(Splash.this, VOPAccountActivation.class);
						startActivity(mainIntent);
					} else {
						Intent mainIntent = new Intent(Splash.this, VOPMain.class);
						startActivity(mainIntent);
					}
				} catch (Exception ignored) {
				} finally {
					// The finally block closes the splash even if reading the preferences or
					// starting the next screen throws.
					finish();
				}
			}
		};

		splashTimer.start();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		m_bSplashActive = false;
		m_bPaused = false;
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onPause() {
		super.onPause();
		m_bPaused = true;
	}

	@Override
	protected void onResume() {
		super.onResume();
		m_bPaused = false;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

}
