/*
 * Shrinks images to a pixel budget in two ways. A Bitmap that is already decoded is rescaled by an
 * exact factor. Bytes or a file are decoded with a power-of-two inSampleSize, found from a first
 * pass that reads only the bounds. It also draws any Drawable into a Bitmap and reads resources as
 * RGB_565.
 */
package com.telmerex.globalLibrary.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

/**
 * 图片压缩与转换。compress 方法把图片缩小到不超过 maxNumOfPixels 个像素，
 * minSideLength 大于 0 时短边不会缩到它以下，-1 表示不限。
 */
public class BitmapUtil {

	public static Bitmap comppressBitmap(Context context, Bitmap bitmap, int minSideLength,
			int maxNumOfPixels) {
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		// Both sides shrink by the same factor, so the scale is the square root of the pixel
		// ratio; for 2000x1000 and maxNumOfPixels 500000 it is sqrt(0.25) = 0.5, which gives
		// 1000x500.
		double scale = Math.sqrt((double) maxNumOfPixels / ((double) width * height));
		if (minSideLength > 0) {
			// The short-side floor can only raise the scale: with minSideLength 800 the same image
			// gets max(0.5, 800/1000) = 0.8, which gives 1600x800.
			scale = Math.max(scale, (double) minSideLength / Math.min(width, height));
		}
		// A non-positive budget, or a scale of 1 or more, returns the same bitmap object; the
		// image is never enlarged.
		if (maxNumOfPixels <= 0 || scale >= 1) {
			return bitmap;
		}
		return Bitmap.createScaledBitmap(bitmap, Math.max(1, (int) (width * scale)),
				Math.max(1, (int) (height * scale)), true);
	}

	public static Bitmap comppressBitmap(byte[] data, int minSideLength, int maxNumOfPixels) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// The first decode only fills outWidth and outHeight; inJustDecodeBounds must be cleared
		// before the second call, or no pixels come back.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeByteArray(data, 0, data.length, options);
		options.inSampleSize = computeSampleSize(options, minSideLength, maxNumOfPixels);
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeByteArray(data, 0, data.length, options);
	}

	public static Bitmap comppressBitmap(String path, int minSideLength, int maxNumOfPixels) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		options.inSampleSize = computeSampleSize(options, minSideLength, maxNumOfPixels);
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(path, options);
	}

	/**
	 * 解码用的缩小倍数（2 的幂）
	 */
	private static int computeSampleSize(BitmapFactory.Options options, int minSideLength,
			int maxNumOfPixels) {
		int width = options.outWidth;
		int height = options.outHeight;
		int sampleSize = 1;
		// Doubles while the sampled area is over budget and one more halving keeps the short side
		// at or above minSideLength. For 4000x3000, a budget of 1000000 and no floor, the area
		// goes 12000000, then 3000000, then 750000 at size 4, which is returned.
		while (maxNumOfPixels > 0
				&& (long) (width / sampleSize) * (height / sampleSize) > maxNumOfPixels
				&& (minSideLength <= 0 || Math.min(width, height) / (sampleSize * 2) >= minSideLength)) {
			sampleSize *= 2;
		}
		return sampleSize;
	}

	public static Bitmap drawableToBitmap(Drawable drawable) {
		if (drawable instanceof BitmapDrawable) {
			return ((BitmapDrawable) drawable).getBitmap();
		}
		int width = Math.max(1, drawable.getIntrinsicWidth());
		int height = Math.max(1, drawable.getIntrinsicHeight());
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		drawable.setBounds(0, 0, width, height);
		drawable.draw(canvas);
		return bitmap;
	}

	/**
	 * 以 RGB_565 读取资源图片，省内存
	 */
	public static Bitmap readBitMap(Context context, int resId) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inPreferredConfig = Bitmap.Config.RGB_565;
		return BitmapFactory.decodeStream(context.getResources().openRawResource(resId), null, options);
	}
}
