/*
 * Backs the IM settings list with one row per chat network, showing the saved user id or the
 * network name beside an online or offline icon. The constructor decodes all sixteen icons once
 * and fixes the row names, leaving Skype out when ZaldatiaService is ready and reports Skype
 * switched off. getView recycles rows through ViewHolder and matches each row name to a network.
 * It reads that network's credentials from VOPGateWayInformation, passes them through getUserId,
 * and picks the icon from the matching VOPGlobal login flag. Flags and credentials are read on
 * each getView call, so redrawing the list shows current login state, but the set of rows changes
 * only when a new adapter is built.
 */
package com.zaldatia.im.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.velnevio.ui.R;
import com.zaldatia.im.global.VOPGlobal;
import com.zaldatia.im.utils.VOPGateWayInformation;
import com.zaldatia.im.utils.VOPIMUtility;
import com.zaldatia.service.ZaldatiaService;
import com.zaldatia.utils.APPLog;

public class VOPImSettingsAdapter extends BaseAdapter
{
	public Context				context;

	private LayoutInflater		mInflater;

	/**
	 * Row names in display order; getView dispatches on these strings case-insensitively, so each
	 * entry must match one of its branch names apart from case to get its network's credentials
	 * and icons.
	 */
	private String[]			DATA;
	/**
	 * Sixteen decoded icons: indices 0 to 7 hold online icons and 8 to 15 the offline icon of the
	 * same network, so each offline index is its online index plus 8, for example MSN 0 and 8,
	 * Facebook 7 and 15.
	 */
	private Bitmap[]			networkListIcons;
	private final int			MSN_ONLINE_ICON			= 0;
	private final int			YAHOO_ONLINE_ICON		= 1;
	private final int			GTALK_ONLINE_ICON		= 2;
	private final int			SKYPE_ONLINE_ICON		= 3;
	private final int			AIM_ONLINE_ICON			= 4;
	private final int			ICQ_ONLINE_ICON			= 5;
	private final int			TWITTER_ONLINE_ICON		= 6;
	private final int			FACEBOOK_ONLINE_ICON	= 7;

	private final int			MSN_OFFLINE_ICON		= 8;
	private final int			YAHOO_OFFLINE_ICON		= 9;
	private final int			GTALK_OFFLINE_ICON		= 10;
	private final int			SKYPE_OFFLINE_ICON		= 11;
	private final int			AIM_OFFLINE_ICON		= 12;
	private final int			ICQ_OFFLINE_ICON		= 13;
	private final int			TWITTER_OFFLINE_ICON	= 14;
	private final int			FACEBOOK_OFFLINE_ICON	= 15;

	/**
	 * Decodes every icon up front so getView only assigns bitmaps; the Skype decision is made here
	 * once, so a later change in the service's Skype setting needs a new adapter to add or drop
	 * that row.
	 */
	public VOPImSettingsAdapter(Context context)
	{
		this.context = context;
		mInflater = LayoutInflater.from(context);

		networkListIcons = new Bitmap[16];
		networkListIcons[MSN_ONLINE_ICON] = BitmapFactory.decodeResource(context.getResources(), R.drawable.msn);
		networkListIcons[YAHOO_ONLINE_ICON] = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.yahoo_online);
		networkListIcons[GTALK_ONLINE_ICON] = BitmapFactory.decodeResource(context.getResources(), R.drawable.gtalk);
		networkListIcons[SKYPE_ONLINE_ICON] = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.skype_settings);
		networkListIcons[AIM_ONLINE_ICON] = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.aim_settings_online);
		networkListIcons[ICQ_ONLINE_ICON] = BitmapFactory.decodeResource(context.getResources(), R.drawable.icq_online);
		networkListIcons[TWITTER_ONLINE_ICON] = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.twitter_settings);
		networkListIcons[FACEBOOK_ONLINE_ICON] = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.facebook_online);

		networkListIcons[MSN_OFFLINE_ICON] = BitmapFactory
				.decodeResource(context.getResources(), R.drawable.msn_offline);
		networkListIcons[YAHOO_OFFLINE_ICON] = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.yahoo_offline);
		networkListIcons[GTALK_OFFLINE_ICON] = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.gtalk_offline);
		networkListIcons[SKYPE_OFFLINE_ICON] = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.skype_settings_offline);
		networkListIcons[AIM_OFFLINE_ICON] = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.aim_settings_offline);
		networkListIcons[ICQ_OFFLINE_ICON] = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.icq_offline);
		networkListIcons[TWITTER_OFFLINE_ICON] = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.twitter_settings_offline);
		networkListIcons[FACEBOOK_OFFLINE_ICON] = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.facebook_offline);

		// Skype gets a row unless the service is ready and Skype is switched off. The size
		// computed here and the Skype test below must agree, or the array will have a null slot or
		// overflow.
		int count = 7;

		if (ZaldatiaService.isReady() && ZaldatiaService.getInstance().isSkypeOff())
			count = 7;
		else
			count = 8;

		// With Skype present the array holds 8 names (MSN, Yahoo, GTalk, Skype, AIM, ICQ,
		// Facebook, Twitter); without it the other 7 keep that order, so every row after GTalk
		// moves up one position.
		DATA = new String[count];
		// count is reused from here on as the next write index into DATA.
		count = 0;

		DATA[count++] = "MSN";
		DATA[count++] = "Yahoo";
		DATA[count++] = "GTalk";

		// This is the negation of the sizing test above, so Skype is written exactly when count
		// was set to 8.
		if (!ZaldatiaService.isReady() || !ZaldatiaService.getInstance().isSkypeOff())
		{
			DATA[count++] = "Skype";
		}
		DATA[count++] = "AIM";
		DATA[count++] = "ICQ";
		DATA[count++] = "Facebook";
		DATA[count++] = "Twitter";
	}

	/**
	 * Fixed at construction: 7 or 8 depending on the Skype decision.
	 */
	public int getCount()
	{
		return DATA.length;
	}

	/**
	 * Returns the position itself, boxed as an Integer, rather than the row's network name.
	 */
	public Object getItem(int position)
	{
		return position;
	}

	public long getItemId(int position)
	{
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent)
	{
		ViewHolder holder;
		// A row is inflated only when no recycled view is offered; its two child views are cached
		// in a ViewHolder stored as the view's tag, so recycled rows skip findViewById.
		if (convertView == null)
		{
			convertView = mInflater.inflate(R.layout.im_settingslists_icon_text, null);
			holder = new ViewHolder();
			holder.mainListDisplayText = (TextView) convertView.findViewById(R.id.im_settingslists_text);
			holder.mainListDisplayIcon = (ImageView) convertView.findViewById(R.id.im_settingslists_icon);
			convertView.setTag(holder);
		}
		else
		{
			holder = (ViewHolder) convertView.getTag();
		}
		// Each branch below repeats one pattern: credentials go through getUserId, a non-empty id
		// replaces the network name as the row text, and the network's VOPGlobal login flag
		// selects the online icon index or the offline one eight higher. Text and icon are both
		// set on every path, so a recycled row never keeps the previous row's values.
		String gateway = DATA[position];

		if (gateway.equalsIgnoreCase("MSN"))
		{
			String userCredentials = VOPGateWayInformation.getGateWayInformation().getMSNCredentials(context);
			String userid = getUserId(userCredentials);
			if (userid.length() > 0)
				holder.mainListDisplayText.setText(userid);
			else
				holder.mainListDisplayText.setText(DATA[position]);
			if (VOPGlobal.isMSNLogin)
				holder.mainListDisplayIcon.setImageBitmap(networkListIcons[MSN_ONLINE_ICON]);
			else
			{
				APPLog.i("MSN OFFLINE ", "***********");
				holder.mainListDisplayIcon.setImageBitmap(networkListIcons[MSN_OFFLINE_ICON]);
			}
		}
		else if (gateway.equalsIgnoreCase("Yahoo"))
		{
			String userCredentials = VOPGateWayInformation.getGateWayInformation().getYahooCredentials(context);
			String userid = getUserId(userCredentials);
			if (userid.length() > 0)
				holder.mainListDisplayText.setText(userid);
			else
				holder.mainListDisplayText.setText(DATA[position]);
			if (VOPGlobal.isYahooLogin)
				holder.mainListDisplayIcon.setImageBitmap(networkListIcons[YAHOO_ONLINE_ICON]);
			else
				holder.mainListDisplayIcon.setImageBitmap(networkListIcons[YAHOO_OFFLINE_ICON]);
		}
		else if (gateway.equalsIgnoreCase("GTalk"))
		{
			String userCredentials = VOPGateWayInformation.getGateWayInformation().getGTalkCredentials(context);
			String userid = getUserId(userCredentials);
			if (userid.length() > 0)
				holder.mainListDisplayText.setText(userid);
			else
				holder.mainListDisplayText.setText(DATA[position]);
			if (VOPGlobal.isGTalkLogin)
				holder.mainListDisplayIcon.setImageBitmap(networkListIcons[GTALK_ONLINE_ICON]);
			else
				holder.mainListDisplayIcon.setImageBitmap(networkListIcons[GTALK_OFFLINE_ICON]);
		}
		else if (gateway.equalsIgnoreCase("Skype"))
		{
			String userCredentials = VOPGateWayInformation.getGateWayInformation().getSkypeCredentials(context);
			String userid = getUserId(userCredentials);
			if (userid.length() > 0)
				holder.mainListDisplayText.setText(userid);
			else
				holder.mainListDisplayText.setText(DATA[position]);
			if (VOPGlobal.isSkypeLogin)
				holder.mainListDisplayIcon.setImageBitmap(networkListIcons[SKYPE_ONLINE_ICON]);
			else
				holder.mainListDisplayIcon.setImageBitmap(networkListIcons[SKYPE_OFFLINE_ICON]);
		}
		else if (gateway.equalsIgnoreCase("AIM"))
		{
			String userCredentials = VOPGateWayInformation.getGateWayInformation().getAIMCredentials(context);
			String userid = getUserId(userCredentials);
			if (userid.length() > 0)
				holder.mainListDisplayText.setText(userid);
			else
				holder.mainListDisplayText.setText(DATA[position]);
			if (VOPGlobal.isAIMLogin)
				holder.mainListDisplayIcon.setImageBitmap(networkListIcons[AIM_ONLINE_ICON]);
			else
				holder.mainListDisplayIcon.setImageBitmap(networkListIcons[AIM_OFFLINE_ICON]);
		}
		else if (gateway.equalsIgnoreCase("ICQ"))
		{
			String userCredentials = VOPGateWayInformation.getGateWayInformation().getICQCredentials(context);
			String userid = getUserId(userCredentials);
			if (userid.length() > 0)
				holder.mainListDisplayText.setText(userid);
			else
				holder.mainListDisplayText.setText(DATA[position]);
			if (VOPGlobal.isICQLogin)
				holder.mainListDisplayIcon.setImageBitmap(networkListIcons[ICQ_ONLINE_ICON]);
			else
				holder.mainListDisplayIcon.setImageBitmap(networkListIcons[ICQ_OFFLINE_ICON]);
		}
		else if (gateway.equalsIgnoreCase("Facebook"))
		{
			String userCredentials = VOPGateWayInformation.getGateWayInformation().getFacebookCredentials(context);
			String userid = getUserId(userCredentials);
			if (userid.length() > 0)
				holder.mainListDisplayText.setText(userid);
			else
				holder.mainListDisplayText.setText(DATA[position]);
			if (VOPGlobal.isFBLogin)
				holder.mainListDisplayIcon.setImageBitmap(networkListIcons[FACEBOOK_ONLINE_ICON]);
			else
				holder.mainListDisplayIcon.setImageBitmap(networkListIcons[FACEBOOK_OFFLINE_ICON]);
		}
		else if (gateway.equalsIgnoreCase("Twitter"))
		{
			String userCredentials = VOPGateWayInformation.getGateWayInformation().getTwitterCredentials(context);
			String userid = getUserId(userCredentials);
			if (userid.length() > 0)
				holder.mainListDisplayText.setText(userid);
			else
				holder.mainListDisplayText.setText(DATA[position]);
			if (VOPGlobal.isTwitterLogin)
				holder.mainListDisplayIcon.setImageBitmap(networkListIcons[TWITTER_ONLINE_ICON]);
			else
				holder.mainListDisplayIcon.setImageBitmap(networkListIcons[TWITTER_OFFLINE_ICON]);
		}
		else
		{
			holder.mainListDisplayText.setText(DATA[position]);
			// Uses the row position directly as an icon index; with the names the constructor
			// stores, every row matches a branch above, so this path is reached only for a name
			// outside that set.
			holder.mainListDisplayIcon.setImageBitmap(networkListIcons[position]);
		}
		return convertView;
	}

	/**
	 * Returns the first element of the pieces VOPIMUtility.breakIntoLines yields for the '#'
	 * separator, which getView shows as the user id; null or empty credentials give an empty
	 * string, and getView then falls back to the network name.
	 */
	public String getUserId(String credentials)
	{
		String username = "";
		if (credentials != null && credentials.length() != 0)
		{
			String strArray[] = VOPIMUtility.breakIntoLines(credentials, '#');
			username = strArray[0];
		}
		return username;

	}

	/**
	 * Holds a row's text and icon views so getView looks them up once per inflated row.
	 */
	static class ViewHolder
	{
		TextView	mainListDisplayText;
		ImageView	mainListDisplayIcon;
	}

}
