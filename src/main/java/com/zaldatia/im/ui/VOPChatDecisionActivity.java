/*
 * Routes a chat request when it resumes: with more than one total chat it starts the chat list,
 * otherwise a chat window for the application's current user id, and then finishes itself.
 */
package com.zaldatia.im.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.zaldatia.im.contactsmanager.VOPMainContactsManager;
import com.zaldatia.im.utils.VOPGateWayInformation;
import com.zaldatia.service.ZaldatiaService;
import com.zaldatia.utils.VOPApplicationUtils;

/**
 * Activity for determining whether user to navigate to chat list screen or
 * directly to chatwindow
 */
public class VOPChatDecisionActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
		getIntent().getExtras();
		int gChats = VOPMainContactsManager.getMainContactsManager()
				.getTotalChats();
		String userId = VOPApplicationUtils.getInstance().getUserId();
		Intent chatWindow = null;
		// For example, 2 or more chats open the list; 0 or 1 opens the chat window directly with
		// the USERID extra set.
		if (gChats > 1) {
			chatWindow = new Intent(ZaldatiaService.getInstance().getImHandler().getContext(), VOPChatContactsList.class);
		} else {
			chatWindow = new Intent(ZaldatiaService.getInstance().getImHandler().getContext(), VOPChatWindow.class);
			VOPGateWayInformation.getGateWayInformation().setUserId(userId);
			chatWindow.putExtra("USERID", userId);
			
		}
		startActivity(chatWindow);
		// Finishing right after starting the target keeps this routing screen off the back stack.
		finish();
	}
}
