/*
 * Supplies the rows of a per-network account menu: an update-account row, then a sign-out row when
 * that network is logged in or a sign-in row when it is not. The network is fixed by the gateway
 * name passed to the constructor and compared case-insensitively. Login state is read from
 * VOPGlobal flags on each getView call, so redrawing the list after a login or logout switches the
 * second row. For Twitter only the update-account row is counted.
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

public class VOPManualImHandlerAdapter extends BaseAdapter
{
	public Context				context;

	private LayoutInflater		mInflater;
	private String[]			DATA;
	private Bitmap[]			networkListIcons;
	/**
	 * Network name chosen by the caller; getCount and getView call equalsIgnoreCase on it, so a
	 * null gateway makes them throw NullPointerException.
	 */
	private String				gateway	= "";

	public VOPManualImHandlerAdapter(Context context, String gateway)
	{
		this.context = context;
		this.gateway = gateway;

		mInflater = LayoutInflater.from(context);

		// Icons and labels share indices (0 update account, 1 sign out, 2 sign in), and getView
		// always reads both arrays at the same index.
		networkListIcons = new Bitmap[3];
		networkListIcons[0] = BitmapFactory.decodeResource(context.getResources(), R.drawable.update_accout);
		networkListIcons[1] = BitmapFactory.decodeResource(context.getResources(), R.drawable.signout_manuall);
		networkListIcons[2] = BitmapFactory.decodeResource(context.getResources(), R.drawable.signin_manuall);

		DATA = new String[3];
		DATA[0] = context.getString(R.string.lbl_update_account);
		DATA[1] = context.getString(R.string.lbl_logout);
		DATA[2] = context.getString(R.string.lbl_login);
	}

	public int getCount()
	{
		// Twitter gets 1 row and any other name 2, so position 1 is requested only for gateways
		// other than Twitter.
		return gateway.equalsIgnoreCase("twitter") ? 1 : 2;
	}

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
		if (convertView == null)
		{
			convertView = mInflater.inflate(R.layout.im_mannuallogin_icon_text, null);
			holder = new ViewHolder();
			holder.dialogListDisplayText = (TextView) convertView.findViewById(R.id.im_mannual_text);
			holder.dialogListDisplayIcon = (ImageView) convertView.findViewById(R.id.im_mannual_icon);
			convertView.setTag(holder);
		}
		else
		{
			holder = (ViewHolder) convertView.getTag();
		}

		// Row 0 is always update account; any other position shows sign out if the gateway's login
		// flag is set and sign in otherwise, including for a name matching none of the known
		// networks. Example: gateway "Yahoo" with isYahooLogin true matches the yahoo branch and
		// gets label and icon index 1.
		if (position == 0)
		{
			holder.dialogListDisplayText.setText(DATA[0]);
			holder.dialogListDisplayIcon.setImageBitmap(networkListIcons[0]);
		}
		else
		{
			if (gateway.equalsIgnoreCase("msn") && VOPGlobal.isMSNLogin)
			{
				holder.dialogListDisplayText.setText(DATA[1]);
				holder.dialogListDisplayIcon.setImageBitmap(networkListIcons[1]);
			}
			else if (gateway.equalsIgnoreCase("yahoo") && VOPGlobal.isYahooLogin)
			{

				holder.dialogListDisplayText.setText(DATA[1]);
				holder.dialogListDisplayIcon.setImageBitmap(networkListIcons[1]);
			}
			else if (gateway.equalsIgnoreCase("gtalk") && VOPGlobal.isGTalkLogin)
			{

				holder.dialogListDisplayText.setText(DATA[1]);
				holder.dialogListDisplayIcon.setImageBitmap(networkListIcons[1]);
			}
			else if (gateway.equalsIgnoreCase("skype") && VOPGlobal.isSkypeLogin)
			{

				holder.dialogListDisplayText.setText(DATA[1]);
				holder.dialogListDisplayIcon.setImageBitmap(networkListIcons[1]);
			}
			else if (gateway.equalsIgnoreCase("aim") && VOPGlobal.isAIMLogin)
			{

				holder.dialogListDisplayText.setText(DATA[1]);
				holder.dialogListDisplayIcon.setImageBitmap(networkListIcons[1]);
			}
			else if (gateway.equalsIgnoreCase("icq") && VOPGlobal.isICQLogin)
			{
				holder.dialogListDisplayText.setText(DATA[1]);
				holder.dialogListDisplayIcon.setImageBitmap(networkListIcons[1]);
			}
			else if (gateway.equalsIgnoreCase("facebook") && VOPGlobal.isFBLogin)
			{
				holder.dialogListDisplayText.setText(DATA[1]);
				holder.dialogListDisplayIcon.setImageBitmap(networkListIcons[1]);
			}
			else if (gateway.equalsIgnoreCase("twitter") && VOPGlobal.isTwitterLogin)
			{
				holder.dialogListDisplayText.setText(DATA[1]);
				holder.dialogListDisplayIcon.setImageBitmap(networkListIcons[1]);
			}
			else
			{
				holder.dialogListDisplayText.setText(DATA[2]);
				holder.dialogListDisplayIcon.setImageBitmap(networkListIcons[2]);
			}
		}
		return convertView;
	}

	static class ViewHolder
	{
		TextView	dialogListDisplayText;
		ImageView	dialogListDisplayIcon;
	}
}
