/*
 * Shows a menu dialog for one contact of the main list and carries out the chosen action: call,
 * chat or delete. The constructor looks up the contact by list position and stores it in the
 * static mainContactsInfo, which the click handler and the delete confirmation read later, so
 * opening another such dialog replaces it. Because the adapter drops the call row when calling is
 * off, each click index is remapped onto fixed cases.
 */
package com.zaldatia.im.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.Toast;

import com.velnevio.ui.R;
import com.zaldatia.im.contactsmanager.VOPChatContactsManager;
import com.zaldatia.im.contactsmanager.VOPMainContactsManager;
import com.zaldatia.im.utils.VOPGateWayInformation;
import com.zaldatia.im.utils.VOPIMCommunicationHandler;
import com.zaldatia.models.VOPMainContactsInfo;
import com.zaldatia.service.ZaldatiaService;
import com.zaldatia.utils.APPLog;
import com.zaldatia.utils.VOPApplicationUtils;

/**
 * This dialog opens while clicking on contact list
 * Asks whether to start chat with the contact or call to other ZaldaTia numbers
 * or delete the contact
 */
public class VOPChatCallDecisionDiolog {
		
		private Activity activity;
		public static VOPMainContactsInfo mainContactsInfo;
			
		public VOPChatCallDecisionDiolog(final Activity _activity, final int position, final VOPMainContactsList.VOPMainContactsAdapter mainContactsAdapter)
		{
			activity = _activity;
			mainContactsInfo = VOPMainContactsManager.getMainContactsManager().getContactsFromMainList(position);
			// The call row is hidden when SIP is off or the contact's gateway is not zaldatia, so
			// calls from this menu only reach zaldatia contacts.
			final boolean removeCallOption =  ZaldatiaService.getInstance().isSipOff() || !mainContactsInfo.getGateway().equalsIgnoreCase("zaldatia");
			// The same flag builds the adapter, so its row count (two or three) matches the
			// remapping in onClick.
			final VOPCallChatDeleteAdapter adapter = new VOPCallChatDeleteAdapter(_activity, removeCallOption);
			
			new AlertDialog.Builder(_activity).setTitle(mainContactsInfo.getUsername())
			.setIcon(R.drawable.info_icon)
			.setAdapter(adapter, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					 
					// Without the call row, which 0 is chat and 1 is delete, so adding one maps
					// them to cases 1 and 2. With the call row, which 0, 1 and 2 map directly.
					switch ( (removeCallOption == false)? which : (which+1) )
					{
					case 0 :
						makeCall(mainContactsInfo.getUserid(),mainContactsInfo.getGateway());
						break;
					case 1:
						
                    	// This check comes first so that a contact already in the chat list is not
                    	// added a second time.
                    	boolean isIdExist =
                        VOPChatContactsManager.
                        getChatContactsManager().
                        isContactExistInChatList(mainContactsInfo.getUserid());
            
                    	if(!isIdExist)
                    	{
                    		VOPChatContactsManager.
                    			getChatContactsManager().
                    			addContactsInChatList(mainContactsInfo.getUserid(),
                    								  mainContactsInfo.getUsername(), 
                    								  mainContactsInfo.getUserstatus(), 
                    								  mainContactsInfo.getGateway(),false,0);                    		
                    	}

                		Intent chatWindow = new Intent(activity, VOPChatWindow.class);
                		// The user id is stored in the gateway information singleton and also
                		// passed as the USERID extra before the chat window starts.
                		VOPGateWayInformation.getGateWayInformation().setUserId(mainContactsInfo.getUserid());
                		APPLog.i("userid -------------->chatdes", ">>>>>>"+VOPGateWayInformation.getGateWayInformation().getUserId());
                		chatWindow .putExtra("USERID", mainContactsInfo.getUserid());
                		activity.startActivity(chatWindow);                			
					break;
					case 2:
						// Deletion goes through a second, confirming dialog rather than happening
						// on this click.
						showDeleteContactDialog(_activity,position,mainContactsAdapter);
					break;
					}	
					}
			})
			.show();
		}
		
		/**
		 * It makes a call to the contact
		 * @param userId
		 * @param gateway
		 */
		public void makeCall(String userId,String gateway){
			// Only zaldatia, gtalk and skype gateways can be called. Others get a toast naming the
			// gateway in upper case.
			if(gateway.equalsIgnoreCase("zaldatia") || gateway.equalsIgnoreCase("gtalk") || gateway.equalsIgnoreCase("skype"))	{
				// Calls go out only when the VoIP state check passes. Otherwise a toast built with
				// the gprs_settings string is shown.
				if(VOPApplicationUtils.getInstance().getVoipState(activity.getApplicationContext())){
					StringBuffer sipUriBuffer=new StringBuffer();
            		if(gateway.equalsIgnoreCase("G")|| gateway.equalsIgnoreCase("Gtalk")) {
            			// Only the part before the first '%' is kept. An id with no '%' makes
            			// indexOf return -1 and substring throw.
            			String s = userId.substring(0,userId.indexOf('%'));
            			// The id length is appended as two digits when it is under ten. For
            			// example, "alice" gives "alicegmail.com052", and a 12-character id gives
            			// a length field of 12. The gateway digit 2 follows.
            			sipUriBuffer.append(s).append("gmail.com")
            					.append(s.length() / 10 != 0?s.length():("0"+s.length())).append("2");
            		}
            		else if(gateway.equalsIgnoreCase("V")||gateway.equalsIgnoreCase("Zaldatia")) {
            			// Zaldatia ids keep only the part before '@', and an id without '@' makes
            			// substring throw.
            			sipUriBuffer.append(userId.substring(0,userId.indexOf('@')));
            		}
            		else if(gateway.equalsIgnoreCase("s")||gateway.equalsIgnoreCase("skype")) {
            			// Same layout with a skype.com suffix and gateway digit 1: "bob@x" gives
            			// "bobskype.com031". An id without '@' makes substring throw.
            			String s=userId.substring(0,userId.indexOf('@'));
            			sipUriBuffer.append(s).append("skype.com")
            					.append(s.length()/ 10 != 0?s.length():("0"+s.length())).append("1");
            	    }	
            		// The IM-call flag is set on the contacts list before the service dials.
            		VOPMainContactsList.getInstance().setImCall(true);
            		ZaldatiaService.getInstance().makeCall(sipUriBuffer.toString(),false);
            	}else{
            		Toast.makeText(activity, activity.getString(R.string.im_call_error, 
							activity.getString(R.string.gprs_settings)), Toast.LENGTH_SHORT).show();
            	}
			}else
				Toast.makeText(activity, activity.getString(R.string.im_calling_functionaliry_msg, gateway.toUpperCase()), Toast.LENGTH_SHORT).show();
		}
		
		/**
		 * To delete a contact
		 * @param activity
		 * @param position
		 * @param mainContactsAdapter
		 */
		public void showDeleteContactDialog(final Activity activity,final int position,final VOPMainContactsList.VOPMainContactsAdapter mainContactsAdapter){
    		// Asks for confirmation; only the Yes button changes any state.
    		new AlertDialog.Builder(activity)
        	.setIcon(R.drawable.info_icon)
        	.setTitle(activity.getString(R.string.im_delete_contact))
        	.setMessage(activity.getString(R.string.im_delete_msg,mainContactsInfo.getUsername()))
        	.setPositiveButton(activity.getString(R.string.yes), new DialogInterface.OnClickListener() {
        		public void onClick(DialogInterface dialog, int whichButton) {
        			// The contact chosen when the dialog opened, whatever the list's order is now.
        			String userJabberId = mainContactsInfo.getUserid();
        			// Removes the contact by id from the main list, its stored messages and the
        			// chat list, then updates the message counter for that id, all before any view
        			// is refreshed.
        			VOPMainContactsManager.getMainContactsManager().removeContactFromMainList(userJabberId);
        			VOPChatMessageContainer.getVOPChatMessageContainer().removeRecord(userJabberId);
        			VOPChatContactsManager.getChatContactsManager().removeContactsFromChatList(userJabberId);
        			VOPMainContactsManager.getMainContactsManager().setChatMessageCounter(userJabberId);
        			// The list adapter is refreshed only when VOPMainContactsList reports ready,
        			// so otherwise no refresh is attempted.
        			if(VOPMainContactsList.isReady()) {
        				VOPMainContactsList.getInstance().mainContactsAdapter.listUpdated();        			
        			}
        			// The IM communication handler is told last, after the local state has dropped
        			// the contact.
        			VOPIMCommunicationHandler.getInstance().deleteContact(userJabberId);
        		}
			})
		.setNegativeButton(activity.getString(R.string.no), new DialogInterface.OnClickListener() {
			// No action here; the dialog closes and the contact is kept.
			public void onClick(DialogInterface dialog, int whichButton) {
        		}})
			.show();
		}
		
   }
