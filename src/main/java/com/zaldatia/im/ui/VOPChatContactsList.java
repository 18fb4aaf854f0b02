/*
 * Shows the user's active chats as a list, one row per contact held by the chat contacts manager,
 * and opens a chat window for the row the user taps. The activity publishes itself through a
 * static field from onCreate to onDestroy and registers as a chat, contact and connection
 * listener. Each of those callbacks, and each menu action that changes the chat list, calls
 * listUpdated on the adapter. That posts notifyDataSetChanged to the UI thread, and the list then
 * re-reads its rows from the manager. The screen closes on a DESTROY broadcast, on
 * connectionClosed, or on resume when the global IM connection flag is set.
 */
package com.zaldatia.im.ui;

import android.app.ListActivity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.velnevio.ui.R;
import com.zaldatia.im.contactsmanager.VOPChatContactsManager;
import com.zaldatia.im.contactsmanager.VOPMainContactsManager;
import com.zaldatia.im.global.VOPGlobal;
import com.zaldatia.im.listeners.VOPChatListener;
import com.zaldatia.im.listeners.VOPConnectionCheckingListener;
import com.zaldatia.im.listeners.VOPContactsListener;
import com.zaldatia.im.utils.VOPGateWayInformation;
import com.zaldatia.manager.UserAlertsManager;
import com.zaldatia.manager.VOPTrackerManger;
import com.zaldatia.models.VOPChatContactsInfo;
import com.zaldatia.utils.APPLog;

public class VOPChatContactsList extends ListActivity implements
		VOPChatListener, VOPContactsListener, VOPConnectionCheckingListener {

	/**
	 * Holds whichever contact was fetched last, by getView for a row, by a list click or by a
	 * remove action, so it is only meaningful right after it is assigned.
	 */
	private static VOPChatContactsInfo chatContactsInfo=null;

	/**
	 * Set in onCreate and cleared in onDestroy; getView also reads it to format the message count
	 * string.
	 */
	private static VOPChatContactsList chatContactsList = null;
	public MediaPlayer chatMediaPlayer;


	VOPChatContactsAdapter chatContactsAdapter = null;

	/**
	 * True from creation, and again after the back key, until onResume sets it false.
	 */
	private boolean releasedActivity = false;



	/**
	 * broadcast to receive finish application messages
	 * 
	 */
	private BroadcastReceiver mDestroyReceiver = new BroadcastReceiver() {
		/**
		 * Called when the broadcast is received
		 */

		public void onReceive(Context context, android.content.Intent intent) {
			// Lets any component close this screen by sending the DESTROY action broadcast
			// registered in onCreate.
			finish();
		}
	};


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.im_chatcontacts_list);
		// Registered here and unregistered in onDestroy, so each created instance registers once
		// and unregisters once.
		registerReceiver(mDestroyReceiver, new IntentFilter(
				"com.zaldatia.im.ui.intent.action.DESTROY"));
		// Publishing the instance here is what makes isReady and getInstance report a live list to
		// other components.
		chatContactsList = this;
		releasedActivity = true;
		VOPTrackerManger.getInstance().trackPageView("/Active Chats Screen");
		// An empty list only shows a toast; the adapter is still attached, so rows appear once
		// contacts are added and listUpdated runs.
		if (VOPChatContactsManager.getChatContactsManager()
				.getChatContactsListSize() <= 0) {
			UserAlertsManager.getInstance().showToastWithMessage(
					getString(R.string.no_active_chats), false);
		}
		
		// Building the adapter decodes all 32 status icons once for this activity instance.
		chatContactsAdapter = new VOPChatContactsAdapter(this);
		setListAdapter(chatContactsAdapter);
		
	}

	/**
	 * True only between onCreate and onDestroy of the most recently created instance.
	 */
	public static  boolean isReady() {
		return (chatContactsList !=null);
	}
	
	public static VOPChatContactsList getInstance() {
		return chatContactsList;
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(mDestroyReceiver);
		// Cleared after unregistering, so isReady turns false and getInstance returns null once
		// the activity is gone.
		chatContactsList = null;
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	

	/**
	 * Returns whether the activity has been released (on creation or by the
	 * back key) rather than being in the foreground since its last resume.
	 */
	public boolean isReleasedActivity() {
		return releasedActivity;

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back case sets the flag and falls through to the default break; the event always
		// reaches super, so normal back handling still finishes the activity.
		switch (event.getKeyCode()) {
		case KeyEvent.KEYCODE_BACK:
			releasedActivity = true;
		default:
			break;
		}
		return super.onKeyDown(keyCode, event);

	}

	@Override
	protected void onResume() {
		super.onResume();
		releasedActivity = false;
		// Refreshing on each resume picks up chat list changes made while the screen was hidden.
		chatContactsAdapter.listUpdated();
		// If the IM connection closed while this screen was hidden, it closes as soon as it comes
		// back to the front.
		if(VOPGlobal.isIMConnectionClosed){
			APPLog.i("onResume ", "VOPChatContactsList");
			finish();
		}
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// A row position is used directly as an index into the manager's chat list, since the
		// adapter returns positions as items and ids.
		chatContactsInfo = VOPChatContactsManager.getChatContactsManager()
				.getContactsFromChatList(position);
		chatContactsInfo.setPingMessage(false);
		
		// The gateway information's current user and the USERID extra are both set before the chat
		// window starts, so it opens on this contact.
		VOPGateWayInformation.getGateWayInformation().setUserId(chatContactsInfo.getUserid());
		Intent chatWindow = new Intent(this,VOPChatWindow.class);
		chatWindow.putExtra("USERID", chatContactsInfo.getUserid());
		startActivity(chatWindow);
		super.onListItemClick(l, v, position, id);
	}

	/**
	 * Initializes the Options Menu.
	 * 
	 * @return true if options menu to be displayed.
	 */
	public boolean onCreateOptionsMenu(Menu menu) {
		
		// The options menu is created once, so "remove all" is only added if chats already exist
		// when the menu is first built.
		if (VOPChatContactsManager.getChatContactsManager()
				.getChatContactsListSize() > 0){
			
			menu.add(0, 0, 0, getString(R.string.remove_all_chats)).setIcon(R.drawable.removeallchats_menu);
		}
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * This hook is called whenever the menu is about to be shown (and right
	 * before the option menu is about to be displayed).
	 * 
	 * @param menu
	 *            the options menu to be prepared.
	 * 
	 */
	public boolean onPrepareOptionsMenu(Menu menu) {
		
		
		
		// Item 1 is removed first so that repeated prepares never add it twice; it is added back
		// only while a row is selected, since getSelectedItemPosition returns a negative value
		// when nothing is selected.
		menu.removeItem(1);//Remove Chat
		
		if(getSelectedItemPosition()>=0){	
			menu.add(0, 1, 0, getString(R.string.remove_chat))
					.setIcon(R.drawable.removechat_menu);
			
		}
		return super.onPrepareOptionsMenu(menu);
	}

	/**
	 * Handle selection of options menu items.
	 * 
	 * @param item
	 *            the selected menu item.
	 * 
	 */

	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = false;
		switch (item.getItemId()) {
		
		// Clears the chat contacts, resets the main contacts' message counters and drops all
		// stored message history before refreshing the list.
		case 0:
			VOPChatContactsManager.getChatContactsManager()
					.removeAllChatListContacts();
			VOPMainContactsManager.getMainContactsManager().setAllChatMessageCounter();
			VOPChatMessageContainer.getVOPChatMessageContainer().removeAllRecords();
			chatContactsAdapter.listUpdated();
			handled = true;

			break;
		case 1:
			APPLog.i("SELECTED ITEM", ">>" + getSelectedItemPosition());
			int selectedItem = getSelectedItemPosition();
			if (selectedItem >= 0) {
				// The user id is read before the entry is removed by index, because after removal
				// that index refers to a different contact or to none.
				chatContactsInfo = VOPChatContactsManager
						.getChatContactsManager().getContactsFromChatList(
								selectedItem);
				String userId = chatContactsInfo.getUserid();
				VOPChatMessageContainer.getVOPChatMessageContainer().removeRecord(userId);
				VOPChatContactsManager.getChatContactsManager()
						.removeContactsFromChatList(selectedItem);
				VOPMainContactsManager.getMainContactsManager().setChatMessageCounter(userId);
				chatContactsAdapter.listUpdated();
			}
			handled = true;
			break;

		}
		return handled;
	}

	/**
	 * Listener callbacks may arrive off the main thread, which is why each one goes through
	 * listUpdated rather than notifying the adapter directly.
	 */
	public void chatMessageReceived() {
		APPLog.i("CHAT MESSAGE ", "CHAT LIST");
		chatContactsAdapter.listUpdated();

	}

	public void contactAdded() {
		chatContactsAdapter.listUpdated();
	}

	public void connectionClosed() {
		finish();
		
	}

	/**
	 * Keeps no copy of the chat list: count and rows are read from the manager each time the
	 * ListView asks.
	 */
	private class VOPChatContactsAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		/**
		 * Icons sit in blocks of four per gateway in the order online, offline, away, busy, with
		 * gateway bases 0, 4, 8, 12, 16, 20, 24 and 28 in the order of the constants below.
		 */
		private final int VONLINE = 0;
		private final int VOFFLINE = 1;
		private final int VAWAY = 2;
		private final int VBUSY = 3;

		private final int MONLINE = 4;
		private final int MOFFLINE = 5;
		private final int MAWAY = 6;
		private final int MBUSY = 7;

		private final int YONLINE = 8;
		private final int YOFFLINE = 9;
		private final int YAWAY = 10;
		private final int YBUSY = 11;

		private final int GONLINE = 12;
		private final int GOFFLINE = 13;
		private final int GAWAY = 14;
		private final int GBUSY = 15;

		private final int SONLINE = 16;
		private final int SOFFLINE = 17;
		private final int SAWAY = 18;
		private final int SBUSY = 19;

		private final int AONLINE = 20;
		private final int AOFFLINE = 21;
		private final int AAWAY = 22;
		private final int ABUSY = 23;

		private final int IONLINE = 24;
		private final int IOFFLINE = 25;
		private final int IAWAY = 26;
		private final int IBUSY = 27;
		
		private final int FONLINE = 28;
		private final int FOFFLINE = 29;
		private final int FAWAY = 30;
		private final int FBUSY = 31;

		

		private Bitmap[] chatListIcons;

		
		public VOPChatContactsAdapter(Context context) {
			// Cache the LayoutInflate to avoid asking for a new one each time.
			mInflater = LayoutInflater.from(context);

			// 32 slots, one for each of the 8 gateways times 4 statuses.
			chatListIcons = new Bitmap[32];

			chatListIcons[VONLINE] = BitmapFactory.decodeResource(context
					.getResources(), R.drawable.vopiumonline);
			chatListIcons[VOFFLINE] = BitmapFactory.decodeResource(context
					.getResources(), R.drawable.vopiumoffline);
			chatListIcons[VAWAY] = BitmapFactory.decodeResource(context
					.getResources(), R.drawable.zaldatia_away);
			chatListIcons[VBUSY] = BitmapFactory.decodeResource(context
					.getResources(), R.drawable.zaldatia_busy);
			chatListIcons[MONLINE] = BitmapFactory.decodeResource(context
					.getResources(), R.drawable.msn_online);
			chatListIcons[MOFFLINE] = BitmapFactory.decodeResource(context
					.getResources(), R.drawable.msn_offline);
			chatListIcons[MAWAY] = BitmapFactory.decodeResource(context
					.getResources(), R.drawable.msn_away);
			chatListIcons[MBUSY] = BitmapFactory.decodeResource(context
					.getResources(), R.drawable.msn_busy);
			chatListIcons[YONLINE] = BitmapFactory.decodeResource(context
					.getResources(), R.drawable.yahoo_online);
			chatListIcons[YOFFLINE] = BitmapFactory.decodeResource(context
					.getResources(), R.drawable.yahoo_offline);
			chatListIcons[YAWAY] = BitmapFactory.decodeResource(context
					.getResources(), R.drawable.yahoo_away);
			chatListIcons[YBUSY] = BitmapFactory.decodeResource(context
					.getResources(), R.drawable.yahoo_busy);
			chatListIcons[GONLINE] = BitmapFactory.decodeResource(context
					.getResources(), R.drawable.gtalk_online);
			chatListIcons[GOFFLINE] = BitmapFactory.decodeResource(context
					.getResources(), R.drawable.gtalk_offline);
			chatListIcons[GAWAY] = BitmapFactory.decodeResource(context
					.getResources(), R.drawable.gtalk_away);
			chatListIcons[GBUSY] = BitmapFactory.decodeResource(context
					.getResources(), R.drawable.gtalk_busy);
			chatListIcons[SONLINE] = BitmapFactory.decodeResource(context
					.getResources(), R.drawable.skype_online);
			chatListIcons[SOFFLINE] = BitmapFactory.decodeResource(context
					.getResources(), R.drawable.skype_offline);
			chatListIcons[SAWAY] = BitmapFactory.decodeResource(context
					.getResources(), R.drawable.skype_away);
			chatListIcons[SBUSY] = BitmapFactory.decodeResource(context
					.getResources(), R.drawable.skype_busy);
			chatListIcons[AONLINE] = BitmapFactory.decodeResource(context
					.getResources(), R.drawable.aim_online);
			chatListIcons[AOFFLINE] = BitmapFactory.decodeResource(context
					.getResources(), R.drawable.aim_offline);
			chatListIcons[AAWAY] = BitmapFactory.decodeResource(context
					.getResources(), R.drawable.aim_away);
			chatListIcons[ABUSY] = BitmapFactory.decodeResource(context
					.getResources(), R.drawable.aim_busy);
			chatListIcons[IONLINE] = BitmapFactory.decodeResource(context
					.getResources(), R.drawable.icq_online);
			chatListIcons[IOFFLINE] = BitmapFactory.decodeResource(context
					.getResources(), R.drawable.icq_offline);
			chatListIcons[IAWAY] = BitmapFactory.decodeResource(context
					.getResources(), R.drawable.icq_away);
			chatListIcons[IBUSY] = BitmapFactory.decodeResource(context
					.getResources(), R.drawable.icq_busy);
			
			chatListIcons[FONLINE] = BitmapFactory.decodeResource(context
					.getResources(), R.drawable.facebook_online);
			chatListIcons[FOFFLINE] = BitmapFactory.decodeResource(context
					.getResources(), R.drawable.facebook_offline);
			chatListIcons[FAWAY] = BitmapFactory.decodeResource(context
					.getResources(), R.drawable.facebook_away);
			chatListIcons[FBUSY] = BitmapFactory.decodeResource(context
					.getResources(), R.drawable.facebook_busy);
		}

		public int getCount() {
			return VOPChatContactsManager.getChatContactsManager()
					.getChatContactsListSize();
		}

		/**
		 * Returns the position itself rather than a contact; callers look up the contact by index
		 * in the manager.
		 */
		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			// A ViewHolder keeps references to children views to avoid
			// unneccessary calls
			// to findViewById() on each row.
			ViewHolder holder;

			// When convertView is not null, we can reuse it directly, there is
			// no need
			// to reinflate it. We only inflate a new View when the convertView
			// supplied
			// by ListView is null.
			if (convertView == null) {
				convertView = mInflater.inflate(
						R.layout.im_chat_chatlist_icon_text, null);

				// Creates a ViewHolder and store references to the three children
				// views
				// we want to bind data to.
				holder = new ViewHolder();
				holder.chatListDisplayText = (TextView) convertView
						.findViewById(R.id.chat_lists_text);
				holder.chatListDisplayIcon = (ImageView) convertView
						.findViewById(R.id.chat_lists_icon);
				holder.messageCounterText = (TextView) convertView
				.findViewById(R.id.chat_lists_text1);
				
				

				convertView.setTag(holder);
			} else {
				// Get the ViewHolder back to get fast access to the TextViews
				// and the ImageView.
				holder = (ViewHolder) convertView.getTag();
			}

			
			// The row's contact is fetched by position on every bind, so a change in the manager
			// list shows up after the next notifyDataSetChanged.
			chatContactsInfo = VOPChatContactsManager
			.getChatContactsManager()
			.getContactsFromChatList(position);
			
			String username = chatContactsInfo.getUsername();
			int status = chatContactsInfo.getUserstatus();
			// The gateway is compared ignoring case and combined with status (1 online, 0 offline,
			// 2 away, 3 busy) to pick an icon; for example, gateway "Yahoo" with status 2 selects
			// YAWAY, index 8 + 2 = 10.
			String gateway = chatContactsInfo.getGateway();
			int chatCount = chatContactsInfo.getChatMessageCount();
			
			
			// Bind the data efficiently with the holder.

			if (status == 1 && gateway.equalsIgnoreCase("zaldatia"))
				holder.chatListDisplayIcon.setImageBitmap(chatListIcons[VONLINE]);
			else if (status == 0 && gateway.equalsIgnoreCase("zaldatia"))
				holder.chatListDisplayIcon.setImageBitmap(chatListIcons[VOFFLINE]);
			else if (status == 2 && gateway.equalsIgnoreCase("zaldatia"))
				holder.chatListDisplayIcon.setImageBitmap(chatListIcons[VAWAY]);
			else if (status == 3 && gateway.equalsIgnoreCase("zaldatia"))
				holder.chatListDisplayIcon.setImageBitmap(chatListIcons[VBUSY]);
			else if (status == 1 && gateway.equalsIgnoreCase("msn"))
				holder.chatListDisplayIcon.setImageBitmap(chatListIcons[MONLINE]);
			else if (status == 0 && gateway.equalsIgnoreCase("msn"))
				holder.chatListDisplayIcon.setImageBitmap(chatListIcons[MOFFLINE]);
			else if (status == 2 && gateway.equalsIgnoreCase("msn"))
				holder.chatListDisplayIcon.setImageBitmap(chatListIcons[MAWAY]);
			else if (status == 3 && gateway.equalsIgnoreCase("msn"))
				holder.chatListDisplayIcon.setImageBitmap(chatListIcons[MBUSY]);
			else if (status == 1 && gateway.equalsIgnoreCase("yahoo"))
				holder.chatListDisplayIcon.setImageBitmap(chatListIcons[YONLINE]);
			else if (status == 0 && gateway.equalsIgnoreCase("yahoo"))
				holder.chatListDisplayIcon.setImageBitmap(chatListIcons[YOFFLINE]);
			else if (status == 2 && gateway.equalsIgnoreCase("yahoo"))
				holder.chatListDisplayIcon.setImageBitmap(chatListIcons[YAWAY]);
			else if (status == 3 && gateway.equalsIgnoreCase("yahoo"))
				holder.chatListDisplayIcon.setImageBitmap(chatListIcons[YBUSY]);
			else if (status == 1 && gateway.equalsIgnoreCase("gtalk"))
				holder.chatListDisplayIcon.setImageBitmap(chatListIcons[GONLINE]);
			else if (status == 0 && gateway.equalsIgnoreCase("gtalk"))
				holder.chatListDisplayIcon.setImageBitmap(chatListIcons[GOFFLINE]);
			else if (status == 2 && gateway.equalsIgnoreCase("gtalk"))
				holder.chatListDisplayIcon.setImageBitmap(chatListIcons[GAWAY]);
			else if (status == 3 && gateway.equalsIgnoreCase("gtalk"))
				holder.chatListDisplayIcon.setImageBitmap(chatListIcons[GBUSY]);
			else if (status == 1 && gateway.equalsIgnoreCase("skype"))
				holder.chatListDisplayIcon.setImageBitmap(chatListIcons[SONLINE]);
			else if (status == 0 && gateway.equalsIgnoreCase("skype"))
				holder.chatListDisplayIcon.setImageBitmap(chatListIcons[SOFFLINE]);
			else if (status == 2 && gateway.equalsIgnoreCase("skype"))
				holder.chatListDisplayIcon.setImageBitmap(chatListIcons[SAWAY]);
			else if (status == 3 && gateway.equalsIgnoreCase("skype"))
				holder.chatListDisplayIcon.setImageBitmap(chatListIcons[SBUSY]);
			else if (status == 1 && gateway.equalsIgnoreCase("aim"))
				holder.chatListDisplayIcon.setImageBitmap(chatListIcons[AONLINE]);
			else if (status == 0 && gateway.equalsIgnoreCase("aim"))
				holder.chatListDisplayIcon.setImageBitmap(chatListIcons[AOFFLINE]);
			else if (status == 2 && gateway.equalsIgnoreCase("aim"))
				holder.chatListDisplayIcon.setImageBitmap(chatListIcons[AAWAY]);
			else if (status == 3 && gateway.equalsIgnoreCase("aim"))
				holder.chatListDisplayIcon.setImageBitmap(chatListIcons[ABUSY]);
			else if (status == 1 && gateway.equalsIgnoreCase("icq"))
				holder.chatListDisplayIcon.setImageBitmap(chatListIcons[IONLINE]);
			else if (status == 0 && gateway.equalsIgnoreCase("icq"))
				holder.chatListDisplayIcon.setImageBitmap(chatListIcons[IOFFLINE]);
			else if (status == 2 && gateway.equalsIgnoreCase("icq"))
				holder.chatListDisplayIcon.setImageBitmap(chatListIcons[IAWAY]);
			else if (status == 3 && gateway.equalsIgnoreCase("icq"))
				holder.chatListDisplayIcon.setImageBitmap(chatListIcons[IBUSY]);
			else if (status == 1 && gateway.equalsIgnoreCase("facebook"))
				holder.chatListDisplayIcon.setImageBitmap(chatListIcons[FONLINE]);
			else if (status == 0 && gateway.equalsIgnoreCase("facebook"))
				holder.chatListDisplayIcon.setImageBitmap(chatListIcons[FOFFLINE]);
			else if (status == 2 && gateway.equalsIgnoreCase("facebook"))
				holder.chatListDisplayIcon.setImageBitmap(chatListIcons[FAWAY]);
			else if (status == 3 && gateway.equalsIgnoreCase("facebook"))
				holder.chatListDisplayIcon.setImageBitmap(chatListIcons[FBUSY]);

			holder.chatListDisplayText.setText(username);
			// Counts above zero are formatted as an int; otherwise the string "0" is passed to the
			// same format resource.
			if(chatCount > 0){
			holder.messageCounterText.setText(chatContactsList.getString(R.string.im_msg_count,chatCount));
			}else{
				holder.messageCounterText.setText(chatContactsList.getString(R.string.im_msg_count,"0"));
			}
			
			return convertView;
		}

		/**
		 * runOnUiThread runs the refresh at once when called on the UI thread and otherwise queues
		 * it there, so any thread may call this.
		 */
		public void listUpdated() {
			runOnUiThread(new updateChatListData(this));
		}

		/**
		 * Wraps the adapter so notifyDataSetChanged can be posted as a Runnable to the UI thread.
		 */
		class updateChatListData implements Runnable {
			VOPChatContactsAdapter _adapter;

			public updateChatListData(VOPChatContactsAdapter adapter) {

				_adapter = adapter;

			}

			public void run() {

				_adapter.notifyDataSetChanged();

			}

		}

		/**
		 * Stored as the row view's tag when the row is inflated, so reused rows skip findViewById.
		 */
		class ViewHolder {
			TextView chatListDisplayText;
			ImageView chatListDisplayIcon;
			TextView messageCounterText;
		}
	}

}
