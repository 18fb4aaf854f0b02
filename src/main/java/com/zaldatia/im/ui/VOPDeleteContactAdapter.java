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
 * Adapter for a one-row menu holding the "delete contact" text and icon.
 */
public class VOPDeleteContactAdapter extends BaseAdapter {
	
	private LayoutInflater mInflater;
	private Bitmap[] chatCallIcons;
	/**
	 * Static, so each new adapter overwrites it for every instance; getCount relies on the
	 * constructor having run.
	 */
	private static String[] DATA;	
	
	public VOPDeleteContactAdapter(Context context) {
		// Cache the LayoutInflate to avoid asking for a new one each time.
		mInflater = LayoutInflater.from(context);
		// Icons and labels are indexed by the same row position, so both arrays must stay the same
		// length.
		chatCallIcons = new Bitmap[1];
		chatCallIcons[0] =  BitmapFactory.decodeResource(context.getResources(), R.drawable.delete_contact);
		DATA = new String[1];
		DATA[0] = context.getString(R.string.im_delete_contact);
	}
	
	public int getCount() {
		return DATA.length;
	}
	
	public Object getItem(int position) {
		return position;
	}
	
	public long getItemId(int position) {
		return position;
	}
	
	public View getView(int position, View convertView, ViewGroup parent) {
		// A ViewHolder keeps references to children views to avoid unneccessary calls
		// to findViewById() on each row.
		ViewHolder holder;

		// When convertView is not null, we can reuse it directly, there is no need
		// to re-inflate it. We only inflate a new View when the view supplied by ListView is null.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.chatcall_lists_icon_text, null);
		
			// Creates a ViewHolder and store references to the two children views
			// we want to bind data to.
			holder = new ViewHolder();
			holder.chatCallDisplayText = (TextView) convertView.findViewById(R.id.chat_call_dialog_text);
			holder.chatCallDisplayIcon = (ImageView) convertView.findViewById(R.id.chat_call_dialog_icon);
		
			convertView.setTag(holder);
		} else {
			// Get the ViewHolder back to get fast access to the TextView
			// and the ImageView.
			holder = (ViewHolder)convertView.getTag();
		}
		
		// Bind the data efficiently with the holder.
		holder.chatCallDisplayText.setText(DATA[position]);
		holder.chatCallDisplayIcon.setImageBitmap(chatCallIcons[position]);
		return convertView;
	}
	
	static class ViewHolder {
		TextView chatCallDisplayText;
		ImageView chatCallDisplayIcon;
	}
}
