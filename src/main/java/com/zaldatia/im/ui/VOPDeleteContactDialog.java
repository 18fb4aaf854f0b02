/*
 * Offers a contact's delete action from the main contacts list in two steps. The constructor looks
 * up the contact at the given list position and shows a one-entry list dialog titled with its
 * name; choosing that entry opens a yes/no confirmation. Confirming removes the contact from the
 * main list, its chat records and the chat contact list. It then refreshes the main list adapter
 * when that screen is ready and asks the IM handler to delete the contact. The contact is kept in
 * the static mainContactsInfo, so the confirmation acts on whatever the most recent constructor
 * call stored.
 */
package com.zaldatia.im.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.velnevio.ui.R;
import com.zaldatia.im.contactsmanager.VOPChatContactsManager;
import com.zaldatia.im.contactsmanager.VOPMainContactsManager;
import com.zaldatia.im.utils.VOPIMCommunicationHandler;
import com.zaldatia.models.VOPMainContactsInfo;
import com.zaldatia.utils.APPLog;

public class VOPDeleteContactDialog {
	
	public static VOPMainContactsInfo mainContactsInfo;
		
	public VOPDeleteContactDialog(final Activity _activity,final int position, final VOPMainContactsList.VOPMainContactsAdapter mainContactsAdapter){
		mainContactsInfo = VOPMainContactsManager.getMainContactsManager().getContactsFromMainList(position);
		VOPDeleteContactAdapter adapter = new 	VOPDeleteContactAdapter(_activity);
		new AlertDialog.Builder(_activity)
		.setTitle(mainContactsInfo.getUsername())
		.setIcon(R.drawable.info_icon)
		.setAdapter(adapter,new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog,int selectedItem) {
				// Index 0 is the only entry VOPDeleteContactAdapter supplies.
				switch(selectedItem){
					case 0:
						showDeleteContactDialog(_activity,position,mainContactsAdapter);
						break;
					default:
				}
			}
		})
		.show();
	}
	
	public void showDeleteContactDialog(final Activity activity,final int position, final VOPMainContactsList.VOPMainContactsAdapter mainContactsAdapter){
		new AlertDialog.Builder(activity)
		.setIcon(R.drawable.info_icon)
		.setTitle(activity.getString(R.string.im_delete_contact))
		.setMessage(activity.getString(R.string.im_delete_msg,mainContactsInfo.getUsername()))
		.setPositiveButton(activity.getString(R.string.yes),new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog1,int whichButton) {
				//To delete the participants.
				String userJabberId = mainContactsInfo.getUserid();
				APPLog.i("UserID","IDDDDD"+userJabberId);
				VOPMainContactsManager.getMainContactsManager().removeContactFromMainList(userJabberId);
				//Need to delete the contacts from the Chat record list and Chat Contacts hash table.
				VOPChatMessageContainer.getVOPChatMessageContainer().removeRecord(userJabberId);
				VOPChatContactsManager.getChatContactsManager().removeContactsFromChatList(userJabberId);
				VOPMainContactsManager.getMainContactsManager().setChatMessageCounter(userJabberId);
				// The list refreshes only when the contacts screen is live, through its static
				// instance.
				if(VOPMainContactsList.isReady()){
					VOPMainContactsList.getInstance().mainContactsAdapter.listUpdated();
				}
				
				// The IM handler is asked to delete the contact only after every local record of
				// it is gone.
				VOPIMCommunicationHandler.getInstance().deleteContact(userJabberId);
			}
		})
		.setNegativeButton(activity.getString(R.string.no),new DialogInterface.OnClickListener() {
			// No just dismisses the dialog and changes nothing.
			public void onClick(DialogInterface dialog,int whichButton) {
			}
		})
		.show();
	}
}
