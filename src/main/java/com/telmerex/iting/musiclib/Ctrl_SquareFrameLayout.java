/*
 * A FrameLayout that measures itself and its children as a square whose side is its own measured
 * width.
 */
package com.telmerex.iting.musiclib;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class Ctrl_SquareFrameLayout extends FrameLayout {

	@SuppressLint("NewApi")
	public Ctrl_SquareFrameLayout(Context context, AttributeSet attrs,
			int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	public Ctrl_SquareFrameLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public Ctrl_SquareFrameLayout(Context context) {
		super(context);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// getDefaultSize with a default of 0 takes the spec size for AT_MOST and EXACTLY and 0 for
		// UNSPECIFIED. For a width of 300 and a height limit of 800, super.onMeasure then measures
		// with 300 exact in both directions, so the layout ends up 300 by 300.
		int w = getDefaultSize(0, widthMeasureSpec);
        int h = getDefaultSize(0, heightMeasureSpec);
        setMeasuredDimension(w, h);
        // square: children get the measured width for both dimensions
        int childWidthMeasureSpec = MeasureSpec.makeMeasureSpec(
                getMeasuredWidth(), MeasureSpec.EXACTLY);
        super.onMeasure(childWidthMeasureSpec, childWidthMeasureSpec);
	}

}
