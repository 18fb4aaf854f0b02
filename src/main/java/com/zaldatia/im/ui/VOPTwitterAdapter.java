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

/**
 * VOPTwitterAdapter. This adapter shows the Twitter actions for a tweet.
 * 
 * 
 */
public class VOPTwitterAdapter extends BaseAdapter {

	private LayoutInflater mInflater;

	/**
	 * Static and reassigned by every constructor, so all instances share the labels of the most
	 * recent context.
	 */
	private static String[] DATA;

	private Bitmap[] chatCallIcons;

	public VOPTwitterAdapter(Context context) {
		mInflater = LayoutInflater.from(context);
		// Icons and labels share indexes: 0 is retweet, 1 is reply and 2 is direct message. The
		// decision dialog's action constants rely on this order.
		chatCallIcons = new Bitmap[3];
		chatCallIcons[0] = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.retweet);

		chatCallIcons[1] = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.reply);

		chatCallIcons[2] = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.twitter_direct_message);

		DATA = new String[3];
		DATA[0] = context.getString(R.string.lbl_retweet);
		DATA[1] = context.getString(R.string.lbl_reply);
		DATA[2] = context.getString(R.string.lbl_direct_message);

	}

	public int getCount() {
		return DATA.length;
	}

	public Object getItem(int position) {
		// The position itself serves as the item, since rows are fixed actions rather than data.
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		// A ViewHolder keeps references to children views to avoid unneccessary
		// calls to findViewById() on each row.
		ViewHolder holder;

		// When convertView is not null, we can reuse it directly, there is no
		// need
		// to reinflate it. We only inflate a new View when the convertView
		// supplied
		// by ListView is null.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.chatcall_lists_icon_text,
					null);

			// Creates a ViewHolder and store references to the two children
			// views
			holder = new ViewHolder();
			holder.chatCallDisplayText = (TextView) convertView
					.findViewById(R.id.chat_call_dialog_text);
			holder.chatCallDisplayIcon = (ImageView) convertView
					.findViewById(R.id.chat_call_dialog_icon);
			convertView.setTag(holder);

		} else {
			// Get the ViewHolder back to get fast access to the TextView and
			// the
			// ImageView.
			holder = (ViewHolder) convertView.getTag();
		}

		// Bind the data efficiently with the holder.

		holder.chatCallDisplayText.setText(DATA[position]);
		// Positions above 2 would overflow both arrays; getCount limits the list to DATA.length,
		// which is 3.
		holder.chatCallDisplayIcon.setImageBitmap(chatCallIcons[position]);

		return convertView;
	}

	static class ViewHolder {
		TextView chatCallDisplayText;
		ImageView chatCallDisplayIcon;
	}
}
