// Stand-in for Fresco's GenericDraweeHierarchyBuilder.
package com.facebook.drawee.generic;

import android.content.res.Resources;

import com.facebook.drawee.drawable.ScalingUtils;

public class GenericDraweeHierarchyBuilder {
	/**
	 * The fade starts at 0 here, so there is no fade unless one is set. Fresco's builder defaults
	 * to a fade of 300 ms.
	 */
	private int mFadeDuration = 0;

	public GenericDraweeHierarchyBuilder(Resources resources) {
	}

	public GenericDraweeHierarchyBuilder setFadeDuration(int fadeDuration) {
		mFadeDuration = fadeDuration;
		return this;
	}

	/** FOCUS_CROP, the only scale type the stand-in has, is also its default. */
	public GenericDraweeHierarchyBuilder setActualImageScaleType(ScalingUtils.ScaleType scaleType) {
		return this;
	}

	public GenericDraweeHierarchy build() {
		return new GenericDraweeHierarchy(mFadeDuration);
	}
}
