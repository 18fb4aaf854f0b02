/*
 * Content observer that reloads contacts through VOPContentManager on each change notification;
 * the Handler passed to the constructor chooses the thread that onChange runs on.
 */
package com.zaldatia.observer;

import android.database.ContentObserver;
import android.os.Handler;

import com.zaldatia.manager.VOPContentManager;
import com.zaldatia.utils.APPLog;

public class ContactsContentObserver extends ContentObserver {

	public ContactsContentObserver(Handler handler) {
		super(handler);
		APPLog.i("ContactsContentObserver ---------------------", ">>>>>");
	}

	@Override
	public void onChange(boolean selfChange) {
		APPLog.i("onChange ---------------------", ">>>>>");
		VOPContentManager.getInstance().loadContacts();
	}

	@Override
	public boolean deliverSelfNotifications() {
		APPLog.i("onChange ---------------------", ">>>>>");
		VOPContentManager.getInstance().loadContacts();
		return super.deliverSelfNotifications();
	}

}
