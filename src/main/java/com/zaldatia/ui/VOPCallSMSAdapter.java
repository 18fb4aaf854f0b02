package com.zaldatia.ui;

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
 * <p>
 * Title:VOPCallSMSAdapter
 * </p>
 * <p>
 * Description:
 * provide the ListAdapter class for the chat call sms customized alert dialog
 * </p>
 * 
 */
public class VOPCallSMSAdapter extends BaseAdapter {
	/**
	 * DATA is static, so every new adapter overwrites the labels seen by all instances; the labels
	 * follow the Context of the last adapter created.
	 */
	private static String[] DATA;
	private LayoutInflater mInflater;
	private Bitmap[] chatCallIcons;

	/**
	 * 
	 * Sole constructor
	 * 
	 * @param context
	 *            the Context within which to work
	 */
	public VOPCallSMSAdapter(Context context) {
		mInflater = LayoutInflater.from(context);
		// Room is made for three icons but only two are loaded; the third slot stays null and is
		// never shown because getCount follows DATA, which has two entries.
		chatCallIcons = new Bitmap[3];

		chatCallIcons[0] = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.vchat);

		chatCallIcons[1] = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.send_sms_tab_icon);

		// The row order is fixed: row 0 is call and row 1 is SMS. VOPCallSMSDecisionDialog
		// switches on these same positions.
		DATA = new String[2];

		/**
		 * Multi Language Support(unicode)
		 * get the Text display on the alert dialog Text view
		 */
		DATA[0] =context.getString(R.string.lbl_call);

		/**
		 * Multi Language Support(unicode)
		 * get the Text display on the alert dialog Text view
		 */
		DATA[1] = context.getString(R.string.lbl_sms);
	}

	/* (non-Javadoc)
	 * @see android.widget.Adapter#getCount()
	 */
	@Override
	public int getCount() {
		/**
		 * get the total number of items in the data set associated with this
		 * adapter
		 */
		return DATA.length;
	}

	/* (non-Javadoc)
	 * @see android.widget.Adapter#getItem(int)
	 */
	@Override
	public Object getItem(int position) {
		/**
		 * Get the data item associated with the specified position in the data
		 * set
		 */
		return position;
	}

	/* (non-Javadoc)
	 * @see android.widget.Adapter#getItemId(int)
	 */
	@Override
	public long getItemId(int position) {
		/**
		 * Get the row id associated with the specified position in the list
		 */
		return position;
	}

	/* (non-Javadoc)
	 * @see android.widget.Adapter#getView(int, android.view.View, android.view.ViewGroup)
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;

		// Recycled rows reuse the ViewHolder kept in the tag, so findViewById runs only when a new
		// row is inflated.
		if (convertView == null) {

			/**
			 * get the layout chatcall_lists_icon_text.xml
			 */
			convertView = mInflater
					.inflate(R.layout.chatcall_lists_icon_text, null);

			holder = new ViewHolder();
			holder.chatCallDisplayText = (TextView) convertView
					.findViewById(R.id.chat_call_dialog_text);
			holder.chatCallDisplayIcon = (ImageView) convertView
					.findViewById(R.id.chat_call_dialog_icon);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		/**
		 * set the text - to display to Text View
		 */
		holder.chatCallDisplayText.setText(DATA[position]);

		/**
		 * set the text icon - to display to imageView
		 */
		holder.chatCallDisplayIcon.setImageBitmap(chatCallIcons[position]);

		return convertView;
	}

	static class ViewHolder {
		/**
		 *  chatCallDisplayIcon reference Variable to store images
		 */
		ImageView chatCallDisplayIcon;
		
		/**
		 *  chatCallDisplayText reference Variable to store Text
		 */
		TextView chatCallDisplayText;
	}
}
