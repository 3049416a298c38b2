/*
 * Lays out short text labels in rows that wrap at the available width. setTags replaces all
 * children with new TextViews, and applyColors then gives each one a new rounded background. The
 * colour and stroke setters rerun applyColors on the existing labels. onMeasure and onLayout walk
 * the children with the same wrap rule, so the rows that are measured are the rows that are
 * placed.
 */
package com.telmerex.imusic.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenberen.xjiting.R;

import java.util.List;

/**
 * Shows tags as small rounded labels that flow from left to right and wrap onto new rows. Each
 * label has a border and text in the bright colour over the background colour.
 */
public class TagGroup extends ViewGroup {
	private int brightColor;
	private int backgroundColor;
	private float borderStrokeWidth;
	private float textSize;
	private int horizontalSpacing;
	private int verticalSpacing;
	private int horizontalPadding;
	private int verticalPadding;
	private float cornerRadius;

	public TagGroup(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = getResources().getDisplayMetrics().density;
		// Each style value can come from the TagGroup attributes; the defaults are in dp, scaled
		// by the screen density.
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.TagGroup);
		brightColor = a.getColor(R.styleable.TagGroup_brightColor, 0xFFF0503C);
		backgroundColor = a.getColor(R.styleable.TagGroup_backgroundColor, 0x00000000);
		borderStrokeWidth = a.getDimension(R.styleable.TagGroup_borderStrokeWidth, density);
		textSize = a.getDimension(R.styleable.TagGroup_textTagSize, 12 * density);
		horizontalSpacing = a.getDimensionPixelSize(R.styleable.TagGroup_horizontalSpacing, (int) (6 * density));
		verticalSpacing = a.getDimensionPixelSize(R.styleable.TagGroup_verticalSpacing, (int) (4 * density));
		horizontalPadding = a.getDimensionPixelSize(R.styleable.TagGroup_horizontalPadding, (int) (8 * density));
		verticalPadding = a.getDimensionPixelSize(R.styleable.TagGroup_verticalPadding, (int) (2 * density));
		cornerRadius = a.getDimension(R.styleable.TagGroup_radiuCornerValue, 10 * density);
		a.recycle();
	}

	public void setTags(List<String> tags) {
		// An empty list removes all labels and leaves the group only as tall as its padding.
		setTags(tags.toArray(new String[tags.size()]));
	}

	public void setTags(String... tags) {
		removeAllViews();
		for (String tag : tags) {
			TextView label = new TextView(getContext());
			label.setText(tag);
			label.setGravity(Gravity.CENTER);
			label.setMaxLines(1);
			label.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
			label.setPadding(horizontalPadding, verticalPadding, horizontalPadding, verticalPadding);
			addView(label);
		}
		applyColors();
	}

	public void setBrightColor(int color) {
		brightColor = color;
		applyColors();
	}

	public void setBorderStrokeWidth(float width) {
		borderStrokeWidth = width;
		applyColors();
	}

	private void applyColors() {
		// Every child is cast to TextView, so only labels added by setTags may be children.
		for (int i = 0; i < getChildCount(); i++) {
			TextView label = (TextView) getChildAt(i);
			GradientDrawable background = new GradientDrawable();
			background.setCornerRadius(cornerRadius);
			background.setColor(backgroundColor);
			// The stroke width is truncated to whole pixels.
			background.setStroke((int) borderStrokeWidth, brightColor);
			label.setBackgroundDrawable(background);
			label.setTextColor(brightColor);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		// With no width limit, every label stays on one row.
		int maxWidth = widthMode == MeasureSpec.UNSPECIFIED ? Integer.MAX_VALUE
				: MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
		int x = 0;
		int rowHeight = 0;
		int height = 0;
		int widest = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			// A label may be at most one row wide, or takes its natural width when there is no
			// limit; its height is left to the label.
			child.measure(MeasureSpec.makeMeasureSpec(maxWidth == Integer.MAX_VALUE ? 0 : maxWidth,
					maxWidth == Integer.MAX_VALUE ? MeasureSpec.UNSPECIFIED : MeasureSpec.AT_MOST),
					MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
			int w = child.getMeasuredWidth();
			// A label moves to a new row when it would pass the edge, unless it is first on its
			// row, so a label wider than any row still gets a row to itself.
			if (x > 0 && x + w > maxWidth) {
				height += rowHeight + verticalSpacing;
				x = 0;
				rowHeight = 0;
			}
			// x carries a trailing spacing after each label, which widest subtracts; labels 50 and
			// 60 wide with spacing 6 leave x at 122 and widest at 116.
			x += w + horizontalSpacing;
			widest = Math.max(widest, x - horizontalSpacing);
			rowHeight = Math.max(rowHeight, child.getMeasuredHeight());
		}
		// The last row's height is added here because the loop adds a row's height only when a
		// later label wraps.
		height += rowHeight;
		setMeasuredDimension(resolveSize(widest + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
				resolveSize(height + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int maxRight = r - l - getPaddingRight();
		int x = getPaddingLeft();
		int y = getPaddingTop();
		int rowHeight = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			int w = child.getMeasuredWidth();
			int h = child.getMeasuredHeight();
			// This is the same wrap rule as in onMeasure, with x offset by the left padding.
			if (x > getPaddingLeft() && x + w > maxRight) {
				x = getPaddingLeft();
				y += rowHeight + verticalSpacing;
				rowHeight = 0;
			}
			child.layout(x, y, x + w, y + h);
			x += w + horizontalSpacing;
			rowHeight = Math.max(rowHeight, h);
		}
	}
}
