/*
 * Makes an ImageView square by measuring it with the width spec in both directions, and sets its
 * scale type from the scalableType attribute, with centre-crop as the default.
 */
package com.telmerex.imusic.view.scalableimageview;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.fenberen.xjiting.R;

/**
 * A square image (as tall as it is wide) that fits its picture by a ScalableType, centre-crop
 * unless the attribute scalableType says otherwise.
 */
public class SquareScalableImageView extends ImageView {

	public SquareScalableImageView(Context context) {
		this(context, null);
	}

	public SquareScalableImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.scaleStyle);
		// The attribute's integer is used directly as an index into values(), so it must be from 0
		// to 3.
		setScalableType(ScalableType.values()[a.getInt(R.styleable.scaleStyle_scalableType, ScalableType.CENTER_CROP.ordinal())]);
		a.recycle();
	}

	public void setScalableType(ScalableType scalableType) {
		setScaleType(scalableType.scaleType);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, widthMeasureSpec);
		// The height is set to the measured width, whatever size the image itself would need.
		setMeasuredDimension(getMeasuredWidth(), getMeasuredWidth());
	}
}
