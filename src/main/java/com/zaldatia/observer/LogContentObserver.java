/*
 * On each change notification, sets the service flag in VOPApplicationUtils and then schedules a
 * one-shot check. If ZaldatiaService is ready and has a pending write-log request, that check
 * inserts a call log entry for the service's current number and name and clears the request.
 */
package com.zaldatia.observer;

import android.database.ContentObserver;
import android.os.Handler;

import com.zaldatia.manager.VOPContentManager;
import com.zaldatia.service.ZaldatiaService;
import com.zaldatia.utils.VOPApplicationUtils;

public class LogContentObserver extends ContentObserver {
	public LogContentObserver(Handler handler) {
		super(handler);
	}

	@Override
	public void onChange(boolean selfChange) {
		VOPApplicationUtils.getInstance().setVopService(true);
		callHistory();
	}

	private void callHistory() {

		// Created on the thread running onChange, so the runnable is posted back to that thread,
		// which must have a Looper.
		final Handler uiThreadCallback = new Handler();

		final Runnable runInUIThread = new Runnable() {
			public void run() {
				if (ZaldatiaService.isReady()) {
					if (ZaldatiaService.getInstance().isWriteLog()) {
						VOPContentManager.getInstance().insertCallLog(
								ZaldatiaService.getInstance().getCNumber(),
								ZaldatiaService.getInstance().getCName());
						// Clearing the flag stops later change notifications from inserting the
						// same entry again.
						ZaldatiaService.getInstance().setWriteLog(false);
					}
				}
			}
		};

		new Thread() {
			@Override
			public void run() {
				// With a write pending the delay is 1 ms; otherwise it is 1200 ms, and the
				// runnable rechecks the flag after that wait.
				long time = ZaldatiaService.getInstance().isWriteLog() ? 1
						: 1200;
				uiThreadCallback.postDelayed(runInUIThread, time);
			}
		}.start();
	}
}
