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
 * Adapter for the dialog shown when user clicks on a contact
 * Lists the call (optional), chat and delete options
 */
public class VOPCallChatDeleteAdapter extends BaseAdapter {


	private LayoutInflater mInflater;

	private Bitmap[] chatCallIcons;
	private String[] DATA;

	public VOPCallChatDeleteAdapter(Context context, boolean removeCallOption) {
		// Cache the LayoutInflate to avoid asking for a new one each time.
		mInflater = LayoutInflater.from(context);

		// Icons bound to the rows.
		int index = 0;
		// When removeCallOption is true the call row is dropped, giving two rows (chat, delete)
		// instead of three (call, chat, delete). Icons and titles are filled in the same order, so
		// one position indexes both arrays.
		chatCallIcons = new Bitmap[(removeCallOption == true) ? 2 : 3];
		if (removeCallOption == false) {
			chatCallIcons[index++] = BitmapFactory.decodeResource(
					context.getResources(), R.drawable.vchat);
		}
		chatCallIcons[index++] = BitmapFactory.decodeResource(
				context.getResources(), R.drawable.chat);
		chatCallIcons[index++] = BitmapFactory.decodeResource(
				context.getResources(), R.drawable.delete_contact);
		// Bind the titles.
		index = 0;
		// Sized from the icon array so titles and icons always have the same length, which
		// getCount and getView rely on.
		DATA = new String[chatCallIcons.length];
		if (removeCallOption == false) {
			DATA[index++] = context.getString(R.string.lbl_call);
		}
		DATA[index++] = context.getString(R.string.lbl_chat);
		DATA[index++] = context.getString(R.string.im_delete_contact);

	}

	/**
	 * The number of items in the list is determined by the number of
	 * titles in our array.
	 * 
	 * @see android.widget.ListAdapter#getCount()
	 */
	public int getCount() {
		return DATA.length;
	}

	/**
	 * Since the data comes from an array, just returning the index is
	 * sufficent to get at the data. If we were using a more complex data
	 * structure, we would return whatever object represents one row in the
	 * list.
	 * 
	 * @see android.widget.ListAdapter#getItem(int)
	 */
	public Object getItem(int position) {
		// The item is the row position itself. With the call row removed, position 0 is chat, not
		// call, so callers must shift it.
		return position;
	}

	/**
	 * Use the array index as a unique id.
	 * 
	 * @see android.widget.ListAdapter#getItemId(int)
	 */
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Make a view to hold each row.
	 * 
	 * @see android.widget.ListAdapter#getView(int, android.view.View,
	 *      android.view.ViewGroup)
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		// A ViewHolder keeps references to children views to avoid unneccessary
		// calls
		// to findViewById() on each row.
		ViewHolder holder;

		// When convertView is not null, we can reuse it directly, there is no
		// need
		// to reinflate it. We only inflate a new View when the convertView
		// supplied
		// by ListView is null.
		if (convertView == null) {
			// Inflated without a parent, so layout params on the row's root element in the layout
			// file are not applied.
			convertView = mInflater.inflate(
					R.layout.chatcall_lists_icon_text, null);

			// Creates a ViewHolder and store references to the two children
			// views
			// we want to bind data to.
			holder = new ViewHolder();
			holder.chatCallDisplayText = (TextView) convertView
					.findViewById(R.id.chat_call_dialog_text);
			holder.chatCallDisplayIcon = (ImageView) convertView
					.findViewById(R.id.chat_call_dialog_icon);
			convertView.setTag(holder);
		} else {
			// Get the ViewHolder back to get fast access to the TextView
			// and the ImageView.
			holder = (ViewHolder) convertView.getTag();
		}

		// Bind the data efficiently with the holder.
		holder.chatCallDisplayText.setText(DATA[position]);
		// position is below getCount(), so it is valid for both DATA and chatCallIcons.
		holder.chatCallDisplayIcon.setImageBitmap(chatCallIcons[position]);


		return convertView;
	}

	static class ViewHolder {
		TextView chatCallDisplayText;
		ImageView chatCallDisplayIcon;
	}
}
