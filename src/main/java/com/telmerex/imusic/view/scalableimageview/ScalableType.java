/*
 * Pairs each ScalableType with the ImageView.ScaleType it applies.
 */
package com.telmerex.imusic.view.scalableimageview;

import android.widget.ImageView;

/**
 * How a SquareScalableImageView fits its image into the square; the attribute scalableType
 * names them in this order.
 */
public enum ScalableType {
	/**
	 * The declaration order matters, because the attribute's integer is used as an ordinal.
	 */
	FIT_XY(ImageView.ScaleType.FIT_XY),
	FIT_CENTER(ImageView.ScaleType.FIT_CENTER),
	CENTER_CROP(ImageView.ScaleType.CENTER_CROP),
	CENTER_INSIDE(ImageView.ScaleType.CENTER_INSIDE);

	final ImageView.ScaleType scaleType;

	ScalableType(ImageView.ScaleType scaleType) {
		this.scaleType = scaleType;
	}
}
