/*
 * Keeps a shared tracker instance with two flags: whether tracking was started and whether the app
 * is exiting. The inner TrackerService is an AsyncTask carrying one tracking request, made of a
 * message, a type and the event fields category, action, label and val. clean drops the shared
 * instance, so the next getInstance builds a new one with both flags false.
 */
package com.zaldatia.manager;

import android.content.Context;
import android.os.AsyncTask;

import com.google.android.apps.analytics.GoogleAnalyticsTracker;
import com.zaldatia.utils.APPLog;

import java.util.Stack;

public class VOPTrackerManger {

	private GoogleAnalyticsTracker tracker;
	private static VOPTrackerManger vOPTrackerManger;

	private boolean trackerStarted = false;
	private boolean exitApp;

	private Stack<TrackerService> pushReqStack = new Stack<TrackerService>();
	private TrackerService runTrackerService;
	private Integer batchCounter = 0;

	public void dispatchBatch() {
	}

	private VOPTrackerManger() {
	}

	public static VOPTrackerManger getInstance() {
		if (vOPTrackerManger == null) {
			vOPTrackerManger = new VOPTrackerManger();
		}
		return vOPTrackerManger;
	}

	public void startTracker(Context context, String uaNumber) {
		try {
			// Starting is idempotent: repeated calls leave trackerStarted true, and on this
			// instance only stopTracker sets it back to false.
			if (!trackerStarted) {
				trackerStarted = true;
			}
		} catch (Exception e) {
		}
	}

	public void stopTracker() {
		try {
			trackerStarted = false;
		} catch (Exception e) {

		}
	}

	public void trackPageView(String msg) {
	}

	public void trackEvent(String category, String action, String label, int val) {
	}

	private class TrackerService extends AsyncTask {
		private String message;
		private int type;
		private String action;
		private String category;
		private String label;
		private int val;
		private Exception mException;

		@Override
		protected void onPreExecute() {
		}

		@Override
		public Object doInBackground(Object... params) {
			return null;
		}

		@Override
		public void onPostExecute(Object checkins) {

		}

		private Object trackEvent() {
			APPLog.i("here in tracker service ---", ">>>" + type);
			return null;
		}

		/**
		 * Fills the four event fields through their setters. message and type are left as they
		 * were and are set separately.
		 */
		public void setEvent(String category, String action, String label,
				int val) {
			setCategory(category);
			setAction(action);
			setLabel(label);
			setVal(val);
		}

		public void setMessage(String message) {
			this.message = message;
		}

		public String getMessage() {
			return message;
		}

		public void setType(int type) {
			this.type = type;
		}

		public int getType() {
			return this.type;
		}

		public void setAction(String action) {
			this.action = action;
		}

		public String getAction() {
			return this.action;
		}

		public void setCategory(String category) {
			this.category = category;
		}

		public String getCategory() {
			return this.category;
		}

		public void setLabel(String label) {
			this.label = label;
		}

		public String getLabel() {
			return this.label;
		}

		public void setVal(int val) {
			this.val = val;
		}

		public int getVal() {
			return this.val;
		}

		@Override
		public String toString() {
			return " message " + message;
		}
	}

	/**
	 * The tracker reference and the shared instance are both dropped. A caller still holding this
	 * object keeps its flags.
	 */
	public void clean() {
		if(tracker != null) {
			tracker = null;
		}
		vOPTrackerManger = null;
	}

	/**
	 * exitApp is only stored here and read back by isExitApp. It survives stopTracker but not
	 * clean, since the next instance starts with false.
	 */
	public void setExitApp(boolean exitApp) {
		this.exitApp = exitApp;
	}

	public boolean isExitApp() {
		return exitApp;
	}
}
