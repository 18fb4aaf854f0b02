package com.zaldatia.im.ui;

import android.content.Context;
import android.graphics.Rect;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.Scroller;
import android.widget.TextView;

import com.zaldatia.utils.APPLog;

/**
 * 
 * TweetsTicker class.
 * 
 * 
 */
public class VOPTweetsTicker extends TextView {

	private Scroller scroller;

	/**
	 * Time in milliseconds for one full pass of the text across the view.
	 */
	private int totalRoundDuration = 15000;

	/**
	 * Scroll x where the next pass starts; a negative value puts the text right of the visible
	 * area.
	 */
	private int xAxisValue = 0;

	private boolean isScrollingPaused = true;

	public VOPTweetsTicker(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		setSingleLine();
		setEllipsize(null);
		setVisibility(View.VISIBLE);

	}

	public VOPTweetsTicker(Context context) {
		this(context, null);
	}

	public VOPTweetsTicker(Context context, AttributeSet attrs) {
		this(context, attrs, android.R.attr.textViewStyle);
	}

	/** Starts the scrolling for this view */
	public void startScroll() {
		// Starting at minus the view width places the text just off the right edge, so it slides
		// in from the right.
		xAxisValue = getWidth() * -1;
		APPLog.i("XAxisValue", "ON START SCROLL" + xAxisValue);
		// Forced to true so resumeScroll, which only acts when paused, always starts a new pass.
		isScrollingPaused = true;
		resumeScroll();

	}

	/** Resumes the scrolling for this view */
	public void resumeScroll() {
		if (isScrollingPaused) {
			setHorizontallyScrolling(true);
			scroller = new Scroller(getContext(), new LinearInterpolator());
			setScroller(scroller);

			int scrollingLen = calculateScrollingLen();
			// Covers what is left of the whole path. With width 300, text 500 wide and a fresh
			// start at -300, the length is 800 and the distance is 800 - 0 = 800.
			int distance = scrollingLen - (getWidth() + xAxisValue);
			// The round duration is scaled to the part of the path that is left, so a resumed pass
			// keeps the speed of a full one.
			int duration = scrollingLen > 0 ? (int) ((long) getRoundDuration() * distance / scrollingLen)
					: getRoundDuration();
			APPLog.i("RESUME SCROLL()", "DURATION > " + duration);
			setVisibility(View.VISIBLE);
			scroller.startScroll(xAxisValue, 0, distance, 0, duration);
			isScrollingPaused = false;
		}

	}

	/**
	 * Calculate the scrolling length
	 * 
	 * @return int
	 */
	private int calculateScrollingLen() {
		TextPaint tp = getPaint();
		Rect rect = new Rect();
		String strTxt = getText().toString();
		tp.getTextBounds(strTxt, 0, strTxt.length(), rect);
		// The text width plus one view width lets the text leave the left edge completely before
		// the pass ends.
		return rect.width() + getWidth();
	}

	/** Pauses the scrolling for this view */
	public void pauseScroll() {
		if (null == scroller)
			return;

		if (!isScrollingPaused) {
			isScrollingPaused = true;
			// The current position is saved so resumeScroll can continue from this point.
			xAxisValue = scroller.getCurrX();
			APPLog.i("XAXIS VALUE", "" + xAxisValue);
			scroller.abortAnimation();
		}
	}

	// override computeScroll to restart scrolling when finished so as the
	// ticker starts over as soon as it stops.
	@Override
	public void computeScroll() {
		// Call the superclass's method for housekeeping.
		super.computeScroll();
		// if reached end, reset the scroll and start again.
		if (scroller != null && scroller.isFinished() && !isScrollingPaused) {
			startScroll();
		}
	}

	/**
	 * Get rounds duration.
	 * 
	 * @return int
	 */
	public int getRoundDuration() {
		return totalRoundDuration;
	}

	/**
	 * Set round Duration
	 * 
	 * @param duration
	 */
	public void setRoundDuration(int duration) {
		APPLog.i("DURATION ", "" + duration);
		totalRoundDuration = duration;
	}

	public boolean isPaused() {
		return isScrollingPaused;
	}
}
