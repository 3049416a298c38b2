// Stand-in for Fresco's CloseableBitmap: a decoded image backed by a Bitmap.
package com.facebook.imagepipeline.image;

import android.graphics.Bitmap;

public abstract class CloseableBitmap extends CloseableImage {

	public abstract Bitmap getUnderlyingBitmap();
}
