/*
 * Shows the phone contacts held by VOPContentManager as a searchable list, and opens a call/SMS
 * choice dialog for the tapped row. onResume either binds the list at once, if the manager has
 * finished loading, or starts LoadContacts. LoadContacts polls in the background and then binds on
 * the UI thread. Typing in the search field rebuilds vContacts, which the adapter reads directly,
 * from the manager's full list. Static fields expose the latest instance and a released flag to
 * other code. A second, cursor-backed adapter with alphabet sections queries the platform Contacts
 * provider.
 */
package com.zaldatia.ui;

import android.app.Activity;
import android.app.ListActivity;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Contacts;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AlphabetIndexer;
import android.widget.BaseAdapter;
import android.widget.CursorAdapter;
import android.widget.EditText;
import android.widget.Filterable;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SectionIndexer;
import android.widget.TabHost;
import android.widget.TextView;

import com.velnevio.ui.R;
import com.zaldatia.manager.UserAlertsManager;
import com.zaldatia.manager.VOPContentManager;
import com.zaldatia.manager.VOPTrackerManger;
import com.zaldatia.models.ZaldatiaContact;
import com.zaldatia.utils.APPLog;
import com.zaldatia.utils.VOPSystemServices;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("unchecked")
public class VOPContacts extends ListActivity {

	public static List<Activity> activityList = new ArrayList<Activity>();

	public static boolean showPresence = true;

	protected LinearLayout parent;
	protected LinearLayout loadingProgress;

	/**
	 * Replaced by each loadContactList call and null until the first one runs, so adapter
	 * refreshes need a completed load.
	 */
	private ContactListAdapter ca = null;

	private LayoutInflater mInflater;
	/**
	 * Rows currently shown. ContactListAdapter reads this list directly, and search or reset
	 * rewrite it in place, so every change must be followed by notifyDataSetChanged.
	 */
	private List<ZaldatiaContact> vContacts;
	/**
	 * Set in onCreate to the newest instance; no code here resets it to null.
	 */
	private static VOPContacts vOPContacts;
	private EditText searchField;

	/**
	 * True from onCreate until onResume, false while resumed, and true again after onStop or a
	 * Back key press.
	 */
	private static boolean releasedActivity;
	/**
	 * Defaults to true but is overwritten whenever the intent has extras: if the extras lack
	 * "online", getBoolean yields false.
	 */
	public boolean showOnlineContactsOnly = true;
	private TabHost tabHost;

	private SearchFieldTextWacher searchFieldTextWacher;

	private BroadcastReceiver mDestroyReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			finish();
		}
	};

	/**
	 * True once any instance has passed onCreate, since the static reference is never cleared
	 * here.
	 */
	public static boolean isReady() {

		return VOPContacts.vOPContacts != null;
	}

	public static VOPContacts getInstance() {

		return VOPContacts.vOPContacts;
	}

	public void updateContactsAdapter() {

		VOPContacts.this.ca.notifyDataSetChanged();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		// Window features must be requested before setContentView; this enables the title-bar
		// spinner that LoadContacts toggles.
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);

		// The receiver is registered on every create and unregistered in onDestroy. A broadcast
		// of this action closes the screen from elsewhere in the app.
		registerReceiver(mDestroyReceiver, new IntentFilter("com.zaldatia.ui.intent.action.DESTROY"));

		this.setContentView(R.layout.people_contacts_list);

		// The same extra is read again in onResume, so a resumed screen picks up the current
		// intent's value.
		if (this.getIntent().getExtras() != null) {

			this.showOnlineContactsOnly = this.getIntent().getExtras().getBoolean("online");
		}

		this.parent = (LinearLayout) this.findViewById(R.id.contacts_layout);
		this.loadingProgress = (LinearLayout) this.findViewById(R.id.loading_contact_progress);
		// The list stays hidden behind the loading view until loadContactList swaps their
		// visibility.
		this.parent.setVisibility(View.GONE);

		this.vContacts = new ArrayList<ZaldatiaContact>();

		this.mInflater = VOPSystemServices.getLayoutInflater(this);

		// Published here so getInstance and isReady work for other code as soon as the screen is
		// created.
		VOPContacts.vOPContacts = this;
		VOPContacts.releasedActivity = true;

		this.searchField = (EditText) this.findViewById(R.id.people_contact_search_field);

		VOPTrackerManger.getInstance().trackPageView("/Contacts screen");

	}

	@Override
	protected void onResume() {

		super.onResume();
		if (this.getIntent().getExtras() != null) {
			this.showOnlineContactsOnly = this.getIntent().getExtras().getBoolean("online");
		}
		VOPContacts.releasedActivity = false;

		// The loaded case binds synchronously. Otherwise LoadContacts waits for the manager and
		// binds later through UpdateContactsListRunnable.
		if (VOPContentManager.getInstance().isContactsLoaded()) {

			this.loadContactList();

		}
		else {

			LoadContacts mTaskContactsList = new LoadContacts(this);
			mTaskContactsList.execute();
		}

	}

	private void loadContactList() {

		// Building the adapter refills vContacts with the full list, so each resume drops any
		// filter that search applied earlier.
		this.ca = new ContactListAdapter(VOPContacts.vOPContacts);
		this.setListAdapter(this.ca);

		// Attached only once per instance, so repeated resumes do not stack watchers on the field.
		if (this.searchFieldTextWacher == null) {

			this.searchField.addTextChangedListener(this.searchFieldTextWacher = new SearchFieldTextWacher());

		}

		this.loadingProgress.setVisibility(View.GONE);
		this.parent.setVisibility(View.VISIBLE);
	}

	@Override
	protected void onPause() {

		super.onPause();
	}

	@Override
	protected void onDestroy() {

		super.onDestroy();

		// A paused screen keeps the receiver registered, so the activity can still be closed
		// while in the background.
		unregisterReceiver(this.mDestroyReceiver);
	}

	public boolean isReleasedActivity() {

		return VOPContacts.releasedActivity;
	}

	public void setReleasedActivity(boolean releasedActivity) {

		VOPContacts.releasedActivity = releasedActivity;
	}

	@Override
	protected void onStop() {

		super.onStop();
		VOPContacts.releasedActivity = true;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		switch (event.getKeyCode()) {
		case KeyEvent.KEYCODE_BACK:
			// Marked released before the default Back handling finishes the activity.
			VOPContacts.releasedActivity = true;

			break;

		default:
			break;
		}

		return super.onKeyDown(keyCode, event);
	}

	class SearchFieldTextWacher implements TextWatcher {

		@Override
		public void afterTextChanged(Editable s) {

			// Runs after onTextChanged for the same edit; an emptied field restores the manager's
			// full list.
			if (s.length() == 0) {

				VOPContacts.this.setActualList();
				VOPContacts.this.ca.notifyDataSetChanged();
			}

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {


		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {

			// Filters from the full list on every keystroke, reading the field rather than s.
			// Typing "jo" keeps "John" and "joan" but drops "Mojo".
			VOPContacts.this.addSearchedContact(VOPContacts.this.searchField.getText().toString());
			VOPContacts.this.ca.notifyDataSetChanged();

		}

	}

	@Override
	public void onListItemClick(ListView lv, View v, int position, long id) {

		super.onListItemClick(lv, v, position, id);

		TextView lNameView = (TextView) v.findViewById(R.id.contact_list_name);
		TextView lNumberView = (TextView) v.findViewById(R.id.contact_list_number);

		// Name and number are read back from the row's views, so the dialog receives the displayed
		// label, including the localized unknown text.
		new VOPCallSMSDecisionDialog(this, lNameView.getText().toString(), lNumberView.getText().toString());

	}

	public void showToastWithMessage(String message) {

		// Can be called off the UI thread; the toast itself is posted to the UI thread.
		VOPContacts.this.runOnUiThread(new ShowToastRunnable(message));

	}

	class ShowToastRunnable implements Runnable {
		String message;

		ShowToastRunnable(String m) {
			this.message = m;
		}

		public void run() {
			UserAlertsManager.getInstance().showToastWithMessage(message, false);
		}
	}

	class UpdateContactsListRunnable implements Runnable {

		public void run() {

			VOPContacts.this.loadContactList();
		}

	}

	class ContactListAdapter extends BaseAdapter {
		/**
		 * Holds no rows of its own; construction only reloads the shared vContacts from the
		 * manager.
		 */
		ContactListAdapter(Activity activity) {
			VOPContacts.this.vContacts.clear();
			VOPContacts.this.vContacts.addAll(VOPContentManager.getInstance().getContactsList());
		}

		@Override
		public int getCount() {

			return VOPContacts.this.vContacts.size();
		}

		@Override
		public Object getItem(int position) {

			// Returns the position itself rather than a contact; the contact data lives in
			// vContacts.
			return position;
		}

		@Override
		public long getItemId(int position) {

			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			View lView;
			if (convertView != null)
				lView = convertView;
			else
				lView = VOPContacts.this.mInflater.inflate(R.layout.phone_contacts, parent, false);
			// If vContacts has shrunk below this position, the recycled view is returned with its
			// previous text.
			if (VOPContacts.this.vContacts.size() > position) {
				ZaldatiaContact vContact = VOPContacts.this.vContacts.get(position);
				TextView lNameView = (TextView) lView.findViewById(R.id.contact_list_name);
				TextView lNumberView = (TextView) lView.findViewById(R.id.contact_list_number);

				// A name equal to "(Unknown)", in any letter case, is replaced by the localized
				// unknown label wrapped in parentheses.
				lNameView.setText(vContact.getName().equalsIgnoreCase("(Unknown)") ? "(" + VOPContacts.this.getString(R.string.lbl_unknown) + ")" : vContact.getName());
				lNumberView.setText(vContact.getNumber());
			}
			return lView;

		}
	}

	/**
	 * Case-insensitive prefix match made by upper-casing both sides. Matches keep the manager's
	 * order, and an empty string matches every name.
	 */
	public void addSearchedContact(String searchString) {


		this.vContacts.clear();
		List<ZaldatiaContact> list = VOPContentManager.getInstance().getContactsList();

		for (int i = 0; i < list.size(); i++) {

			String searchedText = list.get(i).getName().toUpperCase();

			if (searchedText.startsWith(searchString.toUpperCase())) {
				this.vContacts.add(list.get(i));
			}

		}

	}

	public void setActualList() {

		this.vContacts.clear();
		List<ZaldatiaContact> list = VOPContentManager.getInstance().getContactsList();
		this.vContacts.addAll(list);
	}

	/**
	 * Projection for ContactsAdapter queries: row id, person name and phone number.
	 */
	private final String[] COLUMN_NAMES = new String[] { Contacts.People._ID, Contacts.PeopleColumns.NAME, Contacts.PhonesColumns.NUMBER };

	/**
	 * Cursor-backed adapter over the platform Contacts phones table. Section lookups come from an
	 * AlphabetIndexer over the name column.
	 */
	private class ContactsAdapter extends CursorAdapter implements Filterable, SectionIndexer {
		Cursor c;

		public ContactsAdapter(Context context, Cursor cur) {
			super(context, cur);
			this.c = cur;
			this.mContent = context.getContentResolver();
			// This will use the NAME column to index alphabetically.
			this.alphaIndexer = new AlphabetIndexer(this.c, this.c.getColumnIndex(Contacts.People.NAME), " .,ABCDEFGHIJKLMNOPQRSTUVWXYZ");
		}

		/**
		 * The indexer, the base adapter and the field all move to the new cursor, so getView and
		 * the section lookups read the same rows.
		 */
		public void setCursor(Cursor c) {
			this.alphaIndexer.setCursor(c);
			this.changeCursor(c);
			this.c = c;
		}

		@Override
		public View newView(Context context, Cursor cur, ViewGroup parent) {
			LayoutInflater li = (LayoutInflater) VOPContacts.this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			return li.inflate(R.layout.contact_list, parent, false);
		}

		@Override
		public void bindView(View view, Context context, Cursor cur) {
			TextView numberView = (TextView) view.findViewById(R.id.add_contact_list_number);
			TextView nameView = (TextView) view.findViewById(R.id.add_contact_list_name);

			nameView.setText(cur.getString(cur.getColumnIndex(Contacts.People.NAME)));
			numberView.setText(cur.getString(cur.getColumnIndex(Contacts.Phones.NUMBER)));

		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			LayoutInflater mInflater = (LayoutInflater) VOPContacts.this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View lView;
			if (convertView != null)
				lView = convertView;
			else
				lView = mInflater.inflate(R.layout.contact_list, parent, false);

			// This override moves the shared cursor to the row and fills the views itself, instead
			// of relying on the base newView and bindView path.
			this.c.moveToPosition(position);

			TextView lnumber = (TextView) lView.findViewById(R.id.add_contact_list_number);
			TextView lName = (TextView) lView.findViewById(R.id.add_contact_list_name);

			lnumber.setText(this.c.getString(this.c.getColumnIndex(Contacts.Phones.NUMBER)));
			lName.setText(this.c.getString(this.c.getColumnIndex(Contacts.People.NAME)));
			return lView;

		}

		private ContentResolver mContent;
		private AlphabetIndexer alphaIndexer;

		@Override
		public Cursor runQueryOnBackgroundThread(CharSequence constraint) {

			APPLog.i("runQueryOnBackgroundThread----------", "----" + constraint);

			// A filter query provider, when set, replaces the built-in name/number query entirely.
			if (this.getFilterQueryProvider() != null) {
				return this.getFilterQueryProvider().runQuery(constraint);
			}

			// Prefix match on name or number; an empty constraint uses a pattern that matches nothing
			StringBuilder buffer = new StringBuilder();
			buffer.append(Contacts.People.NAME);
			buffer.append(" LIKE ? OR ");
			buffer.append(Contacts.Phones.NUMBER);
			buffer.append(" LIKE ?");
			// The same pattern feeds both placeholders; for constraint "jo" each argument becomes
			// "jo%", matching names or numbers that start with "jo", sorted by name.
			String[] args = new String[] { new StringBuilder(constraint != null && constraint.length() > 0 ? constraint.toString() : "%@").append("%").toString(),
					new StringBuilder(constraint != null && constraint.length() > 0 ? constraint.toString() : "%@").append("%").toString() };
			return this.mContent.query(Contacts.Phones.CONTENT_URI, VOPContacts.this.COLUMN_NAMES, buffer.toString(), args, Contacts.People.NAME + " ASC");

		}

		/**
		 * Maps a fast-scroll section back to its first list position through the indexer.
		 */
		public int getPositionForSection(int section) {
			return this.alphaIndexer.getPositionForSection(section);
		}

		public int getSectionForPosition(int position) {
			return this.alphaIndexer.getSectionForPosition(position);
		}

		public Object[] getSections() {
			return this.alphaIndexer.getSections();
		}
	}

	/**
	 * Runs no query of its own; it only waits for the content manager and then triggers the list
	 * bind.
	 */
	private class LoadContacts extends AsyncTask {

		public LoadContacts(VOPContacts activity) {
			super();

		}

		@Override
		protected void onPreExecute() {
			VOPContacts.this.setProgressBarIndeterminateVisibility(true);
		}

		@Override
		public Object doInBackground(Object... params) {
			// Poll until the content manager has finished loading the contacts
			while (!VOPContentManager.getInstance().isContactsLoaded()) {
				try {
					// Checks every five seconds, so binding can lag the end of loading by up to
					// that long. An interrupt is printed and the loop keeps waiting.
					Thread.sleep(5000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}

			// Posts the bind to the UI thread from the background thread; onPostExecute then hides
			// the spinner.
			runOnUiThread(new UpdateContactsListRunnable());

			return null;
		}

		@Override
		public void onPostExecute(Object result) {

			// Hides the title-bar spinner shown in onPreExecute.
			VOPContacts.this.setProgressBarIndeterminateVisibility(false);

		}
	}

}
