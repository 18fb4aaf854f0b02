/*
 * Posts and cancels the app's status-bar notifications through one lazily created shared instance.
 * loadNotificationManager must run first: it stores the service as context and fetches the system
 * NotificationManager from it. showNotification and cancelNotification skip their work while
 * context is null, but showChatNotification uses both fields without a check. Notifications are
 * keyed by the int id passed to notify, so posting again with the same type replaces the earlier
 * one, and cancelNotification removes it. clean drops the shared instance, so the next getInstance
 * returns a fresh one that must be loaded again.
 */
package com.zaldatia.manager;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.widget.RemoteViews;

import com.velnevio.ui.R;
import com.zaldatia.im.ui.VOPChatDecisionActivity;
import com.zaldatia.service.ZaldatiaService;
import com.zaldatia.ui.Splash;
import com.zaldatia.utils.APPLog;
import com.zaldatia.utils.VOPApplicationUtils;
import com.zaldatia.utils.VOPSystemServices;
import com.zaldatia.utils.VOPUtility;

public class VOPNotificationManager {

	private static final String THIS_FILE = "VOPNotificationManager";
	private NotificationManager mNotificationMgr;
	private ZaldatiaService context;
	private static VOPNotificationManager notificationManager;
	
	/**
	 * Notification ids passed to notify and cancel. showChatNotification always posts under
	 * TYPE_CHAT, so each new chat message replaces the previous chat notification instead of
	 * stacking.
	 */
	public final int TYPE_APP = 1;
	public final int TYPE_CHAT = 2;
	public final int TYPE_CALL = 3;
	
	public static VOPNotificationManager getInstance() {
		if (notificationManager == null) {
			notificationManager = new VOPNotificationManager();
		}
		return notificationManager;
	}
	
	public void loadNotificationManager(ZaldatiaService pZaldatiaService) {
		context = pZaldatiaService;
		mNotificationMgr = VOPSystemServices.getNotificationManager(context);
	}
	
	public void showChatNotification(String userId, String username, String msg, int gChats, boolean chatWindowFlag)
	{
		Notification notification = new Notification();
		// FLAG_AUTO_CANCEL makes the system remove the notification once the user taps it.
		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		notification.tickerText = msg;
		notification.icon = R.drawable.chat_ping;
		APPLog.i(chatWindowFlag + "--VOPChatingss", "gchats------------" + gChats);
		Intent chatWindow = new Intent(context, VOPChatDecisionActivity.class);
		// The intent carries no extras, so the chatting user's id is handed over through the
		// VOPApplicationUtils singleton instead.
		VOPApplicationUtils.getInstance().setUserId(userId);
		chatWindow.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		notification.setLatestEventInfo(context, username, msg, PendingIntent.getActivity(context, 0,chatWindow, 0));
		mNotificationMgr.notify(TYPE_CHAT, notification);
	}
	
	public void showNotification(int notificationFlag, int icon, String text, long base, String number, int type) {
		Notification notification = new Notification();
		// Caller flags are OR-ed onto a fresh Notification, so only the flags passed in are set.
		notification.flags |= notificationFlag;
		notification.icon = icon;

		if (context != null) {
			notification.contentIntent = PendingIntent.getActivity(context, 0,
					VOPApplicationUtils.getInstance().createIntent(Splash.class, context),
					0);

			// A non-zero base selects the ongoing-call layout with a running chronometer. Zero
			// selects the status layout, built from the service preference, SIM, airplane-mode and
			// SIP registration state.
			RemoteViews contentView = new RemoteViews(context.getPackageName(),	
					base != 0 ? R.layout.ongoing_call_notification: R.layout.app_notification);

			contentView.setImageViewResource(R.id.icon, notification.icon);

			if (base != 0) {
				// base is the chronometer start time in SystemClock.elapsedRealtime terms. The
				// title shows text followed by the elapsed time in parentheses, and a null text
				// shows as "null".
				contentView.setChronometer(R.id.title, base, new StringBuilder(String.valueOf(text)).append(" (%s)").toString(), true);
				// A null or empty number falls back to the app name.
				contentView.setTextViewText(R.id.state, (number != null && !number	.equals("") ? number : context.getString(R.string.app_name)));

			} else {
				// Before VOPPreferenceManager is loaded this reads false, so the notification
				// shows the service-off title and the offline icon.
				boolean isZaldatiaOn = VOPPreferenceManager.getInstance().getVOPServicePreference();
				boolean isSipRegistered = ZaldatiaService.getInstance().isRegistered();
				boolean isSIMReady = VOPUtility.isSimStateReady(context);
				boolean isSIMAbsent = VOPUtility.isSimStateAbsent(context);
				boolean isInAirplaneMode = VOPUtility.isAirplaneModeOn(context);
				
				String title;
				String appName = context.getString(R.string.app_name);

				if (isZaldatiaOn) {
					// The no-SIM title is used only when the SIM is both not ready and absent. The
					// VoIP suffix from the registration check is appended to whichever of the
					// three titles is chosen.
					if (isSIMReady == false && isSIMAbsent == true) {
						title = context.getString(R.string.no_sim, appName);
					} else if (isInAirplaneMode) {
						title = context.getString(R.string.flight_mode, appName);
					} else {
						title = context.getString(R.string.zaldatia_on, appName);
					}
					if (isSipRegistered) {
						title += " " + context.getString(R.string.voip_available1, appName);
					} else {
						title += " " + context.getString(R.string.voip_unavailable1, appName);
					}
				} else {
					title = context.getString(R.string.sip_state_zaldatia_off__voip_unavailable, appName);
				}				
				// Carrier use needs a ready SIM outside airplane mode. With the service on, SIM
				// ready, no airplane mode and no SIP registration, the state is still-routes with
				// the disabled icon. With the SIM absent but registered, it is still-routes with
				// the online icon. With neither, it is doesnt-routes with the offline icon.
				boolean isCarrierAvailable = isSIMReady == true && isInAirplaneMode == false;
				String state = null;
				int iconID = 0;
				if (isZaldatiaOn) {
					if (isCarrierAvailable && isSipRegistered) {
						state = context.getString(R.string.sip_state_routes,  appName);
						iconID = R.drawable.vopiumonline;
					} else if (isCarrierAvailable && !isSipRegistered || !isCarrierAvailable && isSipRegistered) {
						state = context.getString(R.string.sip_state_still_routes,  appName);
						iconID =  R.drawable.vopiumonline;
						if (isZaldatiaOn && isCarrierAvailable && !isSipRegistered) {
							iconID =  R.drawable.vopiumondisabled;                	
						}
					} else {
						state = context.getString(R.string.sip_state_doesnt_routes,  appName);
						iconID =  R.drawable.vopiumoffline;
					}
				} else {
					state = context.getString(R.string.sip_state_doesnt_routes,  appName);
					iconID =  R.drawable.vopiumoffline;
				}
				contentView.setImageViewResource(R.id.icon, iconID);
				// The status-bar icon is overwritten as well, so it matches the state icon shown
				// in the layout.
				notification.icon = iconID;
				contentView.setTextViewText(R.id.title, title);
				contentView.setTextViewText(R.id.state, state);
			}
			notification.contentView = contentView;
			mNotificationMgr.notify(type, notification);
		}
	}
	
	public void cancelNotification(int type) {
		if( context != null )
		{
			NotificationManager notificationManager = VOPSystemServices.getNotificationManager(context);
			notificationManager.cancel(type);
		}
	}

	/**
	 * mNotificationMgr stays on this instance, but a later getInstance no longer returns it.
	 */
	public void clean() {
		context = null;
		notificationManager = null;
	}
}
