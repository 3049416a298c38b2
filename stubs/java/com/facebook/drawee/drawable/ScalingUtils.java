// Stand-in for Fresco's ScalingUtils: how the actual image is scaled into its view.
package com.facebook.drawee.drawable;

public class ScalingUtils {

	public enum ScaleType {
		/** Scales like centre crop, keeping the hierarchy's focus point in view. */
		FOCUS_CROP
	}
}
