/*
 * Supplies contact suggestions for a filterable text view, drawing each row as a vertical layout
 * with the name in large text above a horizontal row that holds the number in smaller text.
 * Filtering goes through runQueryOnBackgroundThread to the content manager, and a chosen row is
 * turned into its number with the dashes removed.
 */
package com.zaldatia.ui;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.Filterable;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaldatia.manager.VOPContentManager;
import com.zaldatia.utils.VOPUtility;

public class ContactAdapter extends CursorAdapter implements Filterable {

	private ContentResolver mContent;

	/**
	 * Constructor that accepts context and a cursor
	 */
	public ContactAdapter(Context context, Cursor c) {
		super(context, c);
		mContent = context.getContentResolver();

	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {

		// bindView depends on this structure: child 0 of the outer layout is the name TextView,
		// and child 1 is the horizontal layout whose child 0 is the number TextView.
		LinearLayout ret = new LinearLayout(context);

		LayoutInflater inflater = LayoutInflater.from(context);

		TextView mName = (TextView) inflater.inflate(android.R.layout.simple_dropdown_item_1line, parent, false);
		TextView mNumber = (TextView) inflater.inflate(android.R.layout.simple_dropdown_item_1line, parent, false);

		ret.setOrientation(LinearLayout.VERTICAL);

		LinearLayout horizontal = new LinearLayout(context);
		horizontal.setOrientation(LinearLayout.HORIZONTAL);

		int nameIndex = VOPContentManager.getInstance().getNameColumnIndex(cursor);
		int numberIndex = VOPContentManager.getInstance().getNumberColumnIndex(cursor);

		// A missing column gives index -1, which shows an empty string instead of reading the
		// cursor.
		mName.setText(nameIndex > -1 ? cursor.getString(nameIndex) : "");
		mName.setTextSize(20);

		mNumber.setText(numberIndex > -1 ? cursor.getString(numberIndex) : "");
		mNumber.setTextSize(14);

		horizontal.addView(mNumber, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));

		ret.addView(mName, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		ret.addView(horizontal, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));

		return ret;
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		int nameIndex = VOPContentManager.getInstance().getNameColumnIndex(cursor);
		int numberIndex = VOPContentManager.getInstance().getNumberColumnIndex(cursor);

		((TextView) ((LinearLayout) view).getChildAt(0)).setText(nameIndex > -1 ? cursor.getString(nameIndex) : "");
		LinearLayout horizontal = (LinearLayout) ((LinearLayout) view).getChildAt(1);

		((TextView) horizontal.getChildAt(0)).setText(numberIndex > -1 ? cursor.getString(numberIndex) : "");

	}

	/**
	 * This string is what the text view receives when a suggestion is picked, so a shown number
	 * like 555-0100 is entered as 5550100.
	 */
	@Override
	public String convertToString(Cursor cursor) {

		int numberIndex = VOPContentManager.getInstance().getNumberColumnIndex(cursor);

		return VOPUtility.excludeDashesFromNumber(cursor.getString(numberIndex));

	}

	@Override
	public Cursor runQueryOnBackgroundThread(CharSequence constraint) {

		// A provider set from outside replaces the default contact query.
		if (getFilterQueryProvider() != null) {
			return getFilterQueryProvider().runQuery(constraint);
		}

		// The text view filters with its Editable text, not a String.
		return VOPContentManager.getInstance().getContactCursor(constraint == null ? null : constraint.toString(), true);
	}

}
