package com.zaldatia.manager;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.velnevio.ui.R;
import com.zaldatia.utils.APPLog;
import com.zaldatia.utils.VOPSystemServices;

public class UserAlertsManager {

	//user alert variables
	private static UserAlertsManager manager = null;
	private TextView message;
	private LayoutInflater inflater;
	private Context context;
	private View view;
	private ImageView image;
	
	private UserAlertsManager() {}
	
	/**
	 * Method returns the singleton instance of this class.
	 */
	public static UserAlertsManager getInstance() {
		// Lazy creation without synchronization, so this should only be called from one thread.
		if(manager == null) manager = new UserAlertsManager();
		return manager;
	}
	
	/**
	 * Load this manager for the first time
	 */
	public void init(Context context) {
		this.context = context;
		inflater = VOPSystemServices.getLayoutInflater(context);
		// A single view is inflated once and reused by every toast, so a new message overwrites
		// the text of any toast still showing.
		view = inflater.inflate(R.layout.toast_layout,null);
		message = (TextView)view.findViewById(R.id.toast_message);
		image = (ImageView)view.findViewById(R.id.toast_image);
	}
	
	/**
	 * Method displays the toast message on screen, toast message given as input param .
	 * @param m - Message to be displayed
	 * @param retry - Set true if you want to display the alert twice.
	 */

	public void showToastWithMessage(String m, boolean retry) {
		// After clean() the context is null, so calls are ignored instead of failing.
		if(context != null) {
			message.setText(m);
			image.setImageResource(R.drawable.zaldatia_logo_icon);
			Toast toast = new Toast(context);
			toast.setView(view);
			toast.setDuration(Toast.LENGTH_LONG);		
			if(retry) showUserAlert(toast);
			else toast.show();
		}
	}

	/**
	 * Method to fire the toast message for a long duration
	 * @param toast - instance of toast object used.
	 */
	private void showUserAlert(final Toast toast) {
		// A background thread lets the sleep between shows run without blocking the caller.
		Thread th = new Thread() {
			public void run() {
				for(int i = 0 ; i < 2 ; i++) { //show the toast message twice.
					try  {
						toast.show();
						// 3000 ms per round, so two rounds keep the alert on screen for roughly
						// six seconds.
						sleep(3000);
					} catch (Exception e) {
						APPLog.e("firing long toast","",e);
						break;
					}
				}
			}
		};
		th.start();
	}
	
	/**
	 * Method used to cleanup resources used by this class.
	 */
	public void clean() {
		// Clearing the singleton means the next getInstance() returns a fresh manager, which needs
		// init() again.
		manager = null;
		inflater = null;
		view = null;
		message =  null;
		context =  null;
		image = null;
	}
}
