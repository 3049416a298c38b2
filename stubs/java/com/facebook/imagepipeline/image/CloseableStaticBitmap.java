// Stand-in for Fresco's CloseableStaticBitmap: a still image decoded into a Bitmap.
package com.facebook.imagepipeline.image;

import android.graphics.Bitmap;

public class CloseableStaticBitmap extends CloseableBitmap {
	private final Bitmap mBitmap;

	public CloseableStaticBitmap(Bitmap bitmap) {
		mBitmap = bitmap;
	}

	@Override
	public Bitmap getUnderlyingBitmap() {
		return mBitmap;
	}
}
