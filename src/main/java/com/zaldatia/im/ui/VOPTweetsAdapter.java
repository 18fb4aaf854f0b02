/*
 * Lists the timeline held by the VOPTwitterHandler singleton, one row per status with screen name,
 * text, a time-and-source line and the author's icon. The row count comes from getTweetsList,
 * while row content comes from getStatuses and getIconMap. All three are read fresh on every call,
 * so the list reflects whatever the handler holds when it is redrawn.
 */
package com.zaldatia.im.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.velnevio.ui.R;
import twitter4j.Status;
import com.zaldatia.im.utils.VOPIMUtility;

public class VOPTweetsAdapter extends BaseAdapter
{
	public Context				context;

	private LayoutInflater		mInflater;
	private String[]			DATA	= VOPTwitterHandler.getTwitterHandler().getTweetsList();

	public VOPTweetsAdapter(Context context)
	{
		this.context = context;
		mInflater = LayoutInflater.from(context);
	}

	public int getCount()
	{
		// A null tweets list counts as zero rows rather than failing.
		String[] DATA = VOPTwitterHandler.getTwitterHandler().getTweetsList();
		int i = 0;
		if (DATA == null)
			i = 0;
		else
			i = DATA.length;
		return i;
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
			convertView = mInflater.inflate(R.layout.twitter_tweetlists_icon_text, null);
			holder = new ViewHolder();
			holder.mainListDisplayScreenName = (TextView) convertView.findViewById(R.id.twitter_tweet_screenname);
			holder.mainListDisplayTweet = (TextView) convertView.findViewById(R.id.twitter_tweet_text);
			holder.mainListDisplayTimeSource = (TextView) convertView.findViewById(R.id.twitter_tweet_time_source);
			holder.mainListDisplayIcon = (ImageView) convertView.findViewById(R.id.twitter_tweetlists_icon);
			convertView.setTag(holder);
		}
		else
		{
			holder = (ViewHolder) convertView.getTag();
		}
		// get(position) needs the statuses list to hold at least as many entries as getTweetsList;
		// when statuses are null the row is returned without new content, so a recycled view keeps
		// its earlier text.
		if (VOPTwitterHandler.getTwitterHandler().getStatuses() != null)
		{
			Status s = VOPTwitterHandler.getTwitterHandler().getStatuses().get(position);
			holder.mainListDisplayScreenName.setText(s.getUser().getScreenName() + ":");
			holder.mainListDisplayTweet.setText(s.getText());
			// Builds a line made of the pretty time, the lbl_via string and the status source,
			// separated by single spaces.
			holder.mainListDisplayTimeSource.setText(VOPIMUtility.getPrettyTime(context, s.getCreatedAt(), s.getText())
					+ " " + context.getString(R.string.lbl_via) + " " + s.getSource());
			// Icons are looked up in the handler's icon map by the author's screen name.
			holder.mainListDisplayIcon.setImageBitmap(VOPTwitterHandler.getTwitterHandler().getIconMap()
					.get(s.getUser().getScreenName()));
		}
		return convertView;
	}

	static class ViewHolder
	{
		TextView	mainListDisplayScreenName;
		TextView	mainListDisplayTweet;
		TextView	mainListDisplayTimeSource;
		ImageView	mainListDisplayIcon;
	}
}
