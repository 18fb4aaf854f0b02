package com.zaldatia.im.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * The chat log of VOPChatWindow: a read-only multi-line text that VOPChatWindow scrolls to its
 * last line itself.
 */
public class VOPChatWindowTextBox extends TextView {

	/**
	 * Views inflated from layout XML need this (Context, AttributeSet) constructor.
	 */
	public VOPChatWindowTextBox(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
