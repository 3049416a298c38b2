// Stand-in for Fresco's GenericDraweeHierarchy: the fade and focus point a drawee view shows its
// image with.
package com.facebook.drawee.generic;

import android.graphics.PointF;

public class GenericDraweeHierarchy {
	private final int mFadeDuration;
	private final PointF mFocusPoint = new PointF(0.5f, 0.5f);

	GenericDraweeHierarchy(int fadeDuration) {
		mFadeDuration = fadeDuration;
	}

	public int getFadeDuration() {
		return mFadeDuration;
	}

	/** Fractions of the image's width and height that stay in view when it is cropped. */
	public void setActualImageFocusPoint(PointF focusPoint) {
		mFocusPoint.set(focusPoint);
	}

	public PointF getActualImageFocusPoint() {
		return mFocusPoint;
	}
}
