/*
 * Turns array items into TextView rows. getItem reuses a cached TextView when one is passed, sets
 * its text from the item's toString, and restyles it through configureTextView on every call.
 */
package com.telmerex.imusic.view.wheel.adapters;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Gives a wheel one centred text row for each item of an array.
 */
public class ArrayWheelAdapter<T> {
	private final Context context;
	private final T[] items;

	public ArrayWheelAdapter(Context context, T[] items) {
		this.context = context;
		this.items = items;
	}

	public int getItemsCount() {
		return items.length;
	}

	/**
	 * The row for the item at index, reusing cachedView when given.
	 */
	public View getItem(int index, View cachedView, ViewGroup parent) {
		TextView view = cachedView instanceof TextView ? (TextView) cachedView : new TextView(context);
		// A null item shows as an empty row.
		view.setText(items[index] == null ? "" : items[index].toString());
		configureTextView(view);
		return view;
	}

	/**
	 * Styles a row; subclasses may change the font or colour.
	 */
	protected void configureTextView(TextView view) {
		view.setGravity(Gravity.CENTER);
		view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
		view.setMaxLines(1);
		int padding = (int) (8 * context.getResources().getDisplayMetrics().density);
		// This padding, together with the 18 sp text, sets the row height that WheelView reads
		// from the first row.
		view.setPadding(0, padding, 0, padding);
	}
}
