/*
 * Lets the user tick several contacts in a searchable list and passes the ticked numbers and names
 * on through VOPApplicationUtils. Row clicks add or remove entries in selectedContactMap, which
 * also sets the check marks when rows are drawn, and the search field swaps filtered cursors into
 * the inner adapter. On OK, dash-free numbers that an open send-SMS or invite-friends screen lacks
 * are joined with commas and stored with their names, then the map is cleared and the screen
 * closes. A static reference exposes the latest instance, and a DESTROY broadcast closes it.
 */
package com.zaldatia.ui;

import android.app.ListActivity;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AlphabetIndexer;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.CursorAdapter;
import android.widget.EditText;
import android.widget.Filterable;
import android.widget.ListView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.velnevio.ui.R;
import com.zaldatia.manager.VOPContentManager;
import com.zaldatia.utils.APPLog;
import com.zaldatia.utils.VOPApplicationUtils;
import com.zaldatia.utils.VOPUtility;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class AddContactActivity extends ListActivity
{

	/**
	 * Set in onCreate and not cleared anywhere here, so isReady stays true once any instance has
	 * been created, and getInstance returns the most recently created one.
	 */
	private static AddContactActivity addContactActivity;
	private ContentResolver content;
	private Button btnOk, btnCancel;
	private ContactsAdapter adapter;

	private BroadcastReceiver mDestroyReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			finish();
		}
	};
	private EditText search;
	/**
	 * Maps each number exactly as shown in a row, dashes included, to the name shown beside it; a
	 * repeated number overwrites the earlier entry, so two contacts with the same number count as
	 * one selection.
	 */
	private Map<String, String> selectedContactMap;

	/**
	 * True from creation until onResume, and set again by OK, Cancel or the back key, so
	 * isReleasedActivity tells whether the screen is not yet shown or is on its way out.
	 */
	private boolean releasedActivity;

	public static boolean isReady() {
		return addContactActivity != null;
	}

	public static AddContactActivity getInstance() {
		return addContactActivity;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Any broadcast of this action finishes the screen; the receiver is unregistered in
		// onDestroy.
		registerReceiver(mDestroyReceiver, new IntentFilter("com.zaldatia.ui.intent.action.DESTROY"));
		setContentView(R.layout.add_contact_activity);
		
		releasedActivity = true;

		addContactActivity = this;

		btnOk = (Button) findViewById(R.id.add_contact_ok_btn);
		btnCancel = (Button) findViewById(R.id.add_contact_cancel_btn);

		btnOk.setEnabled(false);

		btnOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				releasedActivity = true;
				Set<String> s = selectedContactMap.keySet();
				StringBuffer nameBuffer = new StringBuffer();
				StringBuffer numberBuffer = new StringBuffer();
				
				for (Iterator<String> iter = s.iterator(); iter.hasNext();) {
					// Dashes are stripped for the numbers; the name is looked up with the key as
					// shown.
					final String shown = iter.next();
					final String key = VOPUtility.excludeDashesFromNumber(shown);

					// A number is kept only if at least one of the two screens is open and lacks
					// it; with neither screen open nothing is appended, so both buffers stay
					// empty.
					if ( // keep only numbers not already added to an open send sms or invite friends screen
							(VOPSendSMS.isReady() && !VOPSendSMS.getInstance().getToNumbers().contains(key)) ||
									(VOPInviteFriendsActivity.isReady()  &&
											!VOPInviteFriendsActivity.getInstance().getToNumbers().contains(key))
							) {

						// The comma goes before every entry but the first, so two kept selections
						// give numbers like 5550001,5550002 and the names in the same order.
						numberBuffer.append(numberBuffer.length() > 0 ? "," : "");
						numberBuffer.append(key);

						nameBuffer.append(nameBuffer.length() > 0 ? "," : "");
						nameBuffer.append(selectedContactMap.get(shown));
					}
				}
				// Both values are written even when empty, replacing whatever was stored before;
				// the add flag is raised only when at least one number passed the filter.
				VOPApplicationUtils.getInstance().setToName(nameBuffer.toString());
				VOPApplicationUtils.getInstance().setToNumber(numberBuffer.toString());
				if (numberBuffer.length() > 0)
					VOPApplicationUtils.getInstance().setAddContact(true);

				selectedContactMap.clear();
				finish();
			}
		});

		btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selectedContactMap.clear();
				releasedActivity = true;
				finish();
			}
		});

		search = (EditText) findViewById(R.id.add_contact_search_field);

		// Created before any list click or OK press can read it; the list itself is filled later,
		// in onStart.
		selectedContactMap = new HashMap<String, String>();
		search.addTextChangedListener(new SearchFieldTextWacher());
	}

	@Override
	protected void onStart() {
		super.onStart();

		content = getContentResolver();

		// A fresh unfiltered cursor and adapter are built on every start, so coming back to the
		// screen drops any search filter while selectedContactMap keeps the ticked numbers.
		Cursor c = VOPContentManager.getInstance().getContactCursor(null, false);
		adapter = new ContactsAdapter(this, c);

		setListAdapter(adapter);

		ListView listView = getListView();
		listView.setItemsCanFocus(false);
		// Multiple choice makes the ListView keep the checked state that onListItemClick reads
		// through isItemChecked.
		listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);

	}

	@Override
	protected void onResume() {
		super.onResume();

		releasedActivity = false;
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}

	public boolean isReleasedActivity() {
		return releasedActivity;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (event.getKeyCode()) {
		case KeyEvent.KEYCODE_BACK:
			releasedActivity = true;
			break;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Matches the register in onCreate; a paused screen keeps the receiver live.
		unregisterReceiver(mDestroyReceiver);
		APPLog.i("hellooo----------", "destroyed");
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		
		final TextView lNumberView = (TextView) v.findViewById(R.id.add_contact_list_number);
		final TextView lNameView = (TextView) v.findViewById(R.id.add_contact_list_name);

		// The ListView has already toggled the item when this runs, so a checked row is added and
		// an unchecked row removed, keyed by its shown number; OK is enabled only while the map is
		// non-empty.
		if (l.isItemChecked(position)) { // add into selected list
			selectedContactMap.put(lNumberView.getText().toString(), lNameView.getText().toString());
		} else { // remove from selected list
			selectedContactMap.remove(lNumberView.getText().toString());
		}
		btnOk.setEnabled(selectedContactMap.size() > 0);
		super.onListItemClick(l, v, position, id);
	}

	/** Custom Adapter inner class for binding data to layout xml */
	private class ContactsAdapter extends CursorAdapter implements Filterable, SectionIndexer {

		private ContentResolver mContent;
		Cursor c;
		private AlphabetIndexer alphaIndexer;

		/**
		 * Constructor that accepts context and a cursor
		 */
		public ContactsAdapter(Context context, Cursor c) {
			super(context, c);
			this.c = c;

			mContent = context.getContentResolver();
			// Sections are built from the name column, with space, period, comma and the letters A
			// to Z as section labels.
			int sortColIndex = VOPContentManager.getInstance().getNameColumnIndex(this.c);
			alphaIndexer = new AlphabetIndexer(this.c, sortColIndex,
					" .,ABCDEFGHIJKLMNOPQRSTUVWXYZ");

		}

		/**
		 * The adapter, the indexer and the field c must move to the new cursor together, because
		 * bindView and getView read column positions and rows from c.
		 */
		public void setCursor(Cursor c) {
			alphaIndexer.setCursor(c);
			changeCursor(c);

			this.c = c;
		}

		@Override
		public View newView(Context context, Cursor cur, ViewGroup parent) {

			LayoutInflater li = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			return li.inflate(R.layout.add_contact_list, parent, false);
		}

		@Override
		public void bindView(View view, Context context, Cursor cur) {

			TextView numberView = (TextView) view.findViewById(R.id.add_contact_list_number);
			TextView nameView = (TextView) view.findViewById(R.id.add_contact_list_name);
			CheckedTextView cbListCheck = (CheckedTextView) view.findViewById(android.R.id.text1);
			int nameIndex = VOPContentManager.getInstance().getNameColumnIndex(c);
			int numberIndex = VOPContentManager.getInstance().getNumberColumnIndex(c);
			nameView.setText(cur.getString(nameIndex));
			numberView.setText(cur.getString(numberIndex));

		}

		@Override
		public View getView(final int position, final View convertView, ViewGroup parent) {
			LayoutInflater mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			View lView;

			if (convertView != null) {
				lView = convertView;
			} else {
				lView = mInflater.inflate(R.layout.add_contact_list, parent, false);
			}

			// getView replaces the CursorAdapter row binding: it positions the shared cursor
			// itself and sets the check mark from selectedContactMap, so a recycled row shows the
			// state of its current number, not that of the row it last held.
			c.moveToPosition(position);

			TextView lnumber = (TextView) lView.findViewById(R.id.add_contact_list_number);
			TextView lName = (TextView) lView.findViewById(R.id.add_contact_list_name);
			CheckedTextView cbListCheck = (CheckedTextView) lView.findViewById(android.R.id.text1);

			int nameIndex = VOPContentManager.getInstance().getNameColumnIndex(c);
			int numberIndex = VOPContentManager.getInstance().getNumberColumnIndex(c);

			lnumber.setText(c.getString(numberIndex));
			lName.setText(c.getString(nameIndex));
			String name = selectedContactMap.get(lnumber.getText().toString());

			cbListCheck.setChecked(name != null);
			return lView;
		}

		@Override
		public Cursor runQueryOnBackgroundThread(CharSequence constraint) {
			APPLog.i("runQueryOnBackgroundThread----------", "----" + constraint);
			if (getFilterQueryProvider() != null) {
				return getFilterQueryProvider().runQuery(constraint);
			}

			// Called directly from onTextChanged, so the query runs on the UI thread; a
			// FilterQueryProvider, when set, is used instead of the content manager.
			return VOPContentManager.getInstance().getContactCursor((String) constraint, true);
		}

		@Override
		public int getPositionForSection(int section) {
			return alphaIndexer.getPositionForSection(section);
		}

		@Override
		public int getSectionForPosition(int position) {
			return alphaIndexer.getSectionForPosition(position);
		}

		@Override
		public Object[] getSections() {
			return alphaIndexer.getSections();
		}
	}

	/**
	 * Each text change swaps in a cursor filtered by the whole search text; when the field becomes
	 * empty, afterTextChanged runs after onTextChanged and replaces that result with the
	 * unfiltered list.
	 */
	class SearchFieldTextWacher implements TextWatcher {

		@Override
		public void afterTextChanged(Editable s) {
			if (s.length() == 0) {
				adapter.setCursor(VOPContentManager.getInstance().getContactCursor(null, false));
				adapter.notifyDataSetChanged();
			}
			APPLog.i("afterTextChanged----------", "---" + s.toString());
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			adapter.setCursor(adapter.runQueryOnBackgroundThread(search.getText().toString()));
			adapter.notifyDataSetChanged();
		}

	}

}
