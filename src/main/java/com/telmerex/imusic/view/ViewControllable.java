/*
 * Draws a caller-supplied bitmap at the top-left corner, or nothing while none is set.
 */
package com.telmerex.imusic.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

public class ViewControllable extends View {

	public Bitmap cacheBitmap;

	public ViewControllable(Context context) {
		super(context);
		initView();
	}

	public ViewControllable(Context context, AttributeSet set) {
		super(context, set);
		initView();
	}

	public ViewControllable(Context context, AttributeSet set, int defStyle) {
		super(context, set, defStyle);
		initView();
	}

	private void initView() {
	}

	/**
	 * Only stores the bitmap. The view shows it on its next draw, so the caller must call
	 * invalidate.
	 */
	public void setCachaBitmap(Bitmap cacheBitmap) {
		this.cacheBitmap = cacheBitmap;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (cacheBitmap != null) {
			// Locks on the bitmap object, so code that holds the same lock while writing into it
			// cannot overlap with the draw.
			synchronized (cacheBitmap) {
				canvas.drawBitmap(cacheBitmap, 0, 0, null);
			}
		}
	}

}
