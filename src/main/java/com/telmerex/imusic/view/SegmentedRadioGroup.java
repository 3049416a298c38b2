/*
 * Restyles the radio buttons that exist after inflation into segments of one control, building the
 * drawables in code. Each button gets a state list of two GradientDrawables that share the stroke
 * colour and differ only in fill. It also gets a text colour list that swaps those colours when
 * checked.
 */
package com.telmerex.imusic.view;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

/**
 * A row of radio buttons drawn as one segmented control: each button an outlined segment, the
 * checked one filled, the outer corners rounded.
 */
public class SegmentedRadioGroup extends RadioGroup {
	private static final int COLOR = 0xFFF0503C;

	public SegmentedRadioGroup(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		float radius = 4 * getResources().getDisplayMetrics().density;
		int stroke = Math.max(1, (int) getResources().getDisplayMetrics().density);
		int count = getChildCount();
		for (int i = 0; i < count; i++) {
			View child = getChildAt(i);
			if (!(child instanceof RadioButton)) {
				continue;
			}
			// Only the first child rounds its left corners and only the last its right ones, so a
			// single child is rounded on both sides. The indexes count every child, not only the
			// buttons.
			float left = i == 0 ? radius : 0;
			float right = i == count - 1 ? radius : 0;
			// setCornerRadii takes an x and a y radius for top-left, top-right, bottom-right and
			// bottom-left, in that order.
			float[] radii = {left, left, right, right, right, right, left, left};
			StateListDrawable background = new StateListDrawable();
			background.addState(new int[]{android.R.attr.state_checked}, segment(radii, stroke, COLOR));
			background.addState(new int[0], segment(radii, stroke, 0x00000000));
			RadioButton button = (RadioButton) child;
			button.setBackgroundDrawable(background);
			// An empty state list hides the radio circle.
			button.setButtonDrawable(new StateListDrawable());
			button.setTextColor(new android.content.res.ColorStateList(
					new int[][]{{android.R.attr.state_checked}, {}}, new int[]{0xFFFFFFFF, COLOR}));
		}
	}

	private static GradientDrawable segment(float[] radii, int stroke, int fill) {
		GradientDrawable drawable = new GradientDrawable();
		drawable.setCornerRadii(radii);
		drawable.setStroke(stroke, COLOR);
		drawable.setColor(fill);
		return drawable;
	}
}
