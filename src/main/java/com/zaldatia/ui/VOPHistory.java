/*
 * Shows the app's call history in a list backed by one ArrayList, which the adapter wraps
 * directly. loadHistory refills that list from VOPContentManager on each resume and after
 * clearing, then notifies the adapter. The static instance and the releasedActivity flag are
 * exposed to other code. The flag is true from creation until the first resume, false while the
 * screen is shown, and true again after Back or a stop.
 */
package com.zaldatia.ui;

import android.app.ListActivity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.provider.CallLog;
import android.text.format.DateUtils;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.velnevio.ui.R;
import com.zaldatia.manager.VOPContentManager;
import com.zaldatia.models.ZaldatiaCallLog;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's own call history (table vopcalllog, newest first): name, number, type, date and
 * duration of each call; a row offers call or SMS, the menu clears the history.
 */
public class VOPHistory extends ListActivity {

	/**
	 * Set to the latest created screen in onCreate.
	 */
	private static VOPHistory instance;

	/**
	 * True from onCreate until onResume, false while shown, and set true again by Back and by
	 * onStop.
	 */
	private boolean releasedActivity;

	/**
	 * The adapter is built on this very list, so it is cleared and refilled in place and never
	 * replaced.
	 */
	private List<ZaldatiaCallLog> history = new ArrayList<ZaldatiaCallLog>();

	private BroadcastReceiver mDestroyReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			finish();
		}
	};

	public static boolean isReady() {
		return instance != null;
	}

	public static VOPHistory getInstance() {
		return instance;
	}

	public boolean isReleasedActivity() {
		return releasedActivity;
	}

	public void setReleasedActivity(boolean releasedActivity) {
		this.releasedActivity = releasedActivity;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		registerReceiver(mDestroyReceiver, new IntentFilter(ZaldatiaApplication.INTENT_ACTION_ZALDATIA_ACTIVITY_DESTROY));
		instance = this;
		releasedActivity = true;
		// The adapter starts empty; the first onResume fills it.
		setListAdapter(new CallLogAdapter());
	}

	@Override
	protected void onResume() {
		super.onResume();
		releasedActivity = false;
		// Reloads on every resume, so calls logged while the screen was away show on return.
		loadHistory();
	}

	/**
	 * The history database is opened by the service's start; until then the list stays empty.
	 */
	private void loadHistory() {
		// Clearing first means that when the history can't be read yet, the list shows empty
		// rather than keeping stale rows.
		history.clear();
		if (VOPContentManager.getInstance().isContactsLoaded()) {
			history.addAll(VOPContentManager.getInstance().getHistory());
		}
		((CallLogAdapter) getListAdapter()).notifyDataSetChanged();
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// The position indexes the same list the adapter shows, so the tapped row maps to its own
		// log entry.
		ZaldatiaCallLog callLog = history.get(position);
		new VOPCallSMSDecisionDialog(this, shownName(callLog), callLog.getNumber());
	}

	/** The name as a row shows it: a stored "(Unknown)" is shown as lbl_unknown. */
	private String shownName(ZaldatiaCallLog callLog) {
		String name = callLog.getName();
		// A null name also falls back to lbl_unknown.
		return name == null || name.equals("(Unknown)") ? getString(R.string.lbl_unknown) : name;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(0, 0, 0, getString(R.string.menu_clear_history)).setIcon(R.drawable.clear_log);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The menu has one item, so any selection clears the whole history and then reloads the
		// now-empty list.
		VOPContentManager.getInstance().deleteHistory();
		loadHistory();
		return true;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Marked before the default handling finishes the screen.
			releasedActivity = true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * The call-or-SMS choice finishes this screen without marking it released.
	 */
	@Override
	protected void onStop() {
		super.onStop();
		releasedActivity = true;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Also when destroyed without finishing (a turned screen), so no receiver stays behind.
		unregisterReceiver(mDestroyReceiver);
	}

	private class CallLogAdapter extends ArrayAdapter<ZaldatiaCallLog> {

		CallLogAdapter() {
			super(VOPHistory.this, R.layout.vop_call_log, history);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Reuses a recycled row when one is given; otherwise it inflates a row without
			// attaching it, because the list view adds it itself.
			View row = convertView != null ? convertView
					: getLayoutInflater().inflate(R.layout.vop_call_log, parent, false);
			// The duration is in seconds, as formatElapsedTime expects: 125 shows as 02:05. The
			// date is in epoch milliseconds, shown as a numeric date with the time.
			ZaldatiaCallLog callLog = getItem(position);
			((TextView) row.findViewById(R.id.call_log_cell_first_line)).setText(shownName(callLog));
			((TextView) row.findViewById(R.id.call_log_cell_second_line)).setText(callLog.getNumber());
			((TextView) row.findViewById(R.id.call_log_cell_duration)).setText(
					DateUtils.formatElapsedTime(callLog.getDuration()));
			((TextView) row.findViewById(R.id.call_log_cell_date)).setText(DateUtils.formatDateTime(
					VOPHistory.this, callLog.getDate(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_TIME
							| DateUtils.FORMAT_NUMERIC_DATE));
			// Incoming and missed calls get their own icons; every other type, outgoing included,
			// shows the out icon.
			int type = callLog.getType();
			((ImageView) row.findViewById(R.id.call_log_cell_icon)).setImageResource(
					type == CallLog.Calls.INCOMING_TYPE ? R.drawable.in
							: type == CallLog.Calls.MISSED_TYPE ? R.drawable.missed : R.drawable.out);
			return row;
		}
	}
}
