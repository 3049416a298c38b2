// Stand-in for Fresco's SimpleDraweeView: an ImageView that loads its URI through the image
// pipeline into a bitmap, cropped around the hierarchy's focus point.
package com.facebook.drawee.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;

public class SimpleDraweeView extends ImageView {
	private GenericDraweeHierarchy mHierarchy;
	private AbstractDraweeController mController;
	private final Matrix mMatrix = new Matrix();

	public SimpleDraweeView(Context context) {
		this(context, null);
	}

	public SimpleDraweeView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mHierarchy = new GenericDraweeHierarchyBuilder(getResources()).build();
		setScaleType(ScaleType.MATRIX);
	}

	@Override
	public void setImageURI(Uri uri) {
		setController(Fresco.newDraweeControllerBuilder().setUri(uri).build());
	}

	public void setController(AbstractDraweeController controller) {
		if (mController != null) {
			mController.onDetach();
		}
		mController = controller;
		if (controller != null) {
			// Loading starts at once, even when the view is not in a window. Fresco's view
			// attaches its controller only while the view is attached to a window and visible.
			controller.onAttach(this);
		}
	}

	public AbstractDraweeController getController() {
		return mController;
	}

	public void setHierarchy(GenericDraweeHierarchy hierarchy) {
		mHierarchy = hierarchy;
		applyFocusCrop();
	}

	public GenericDraweeHierarchy getHierarchy() {
		return mHierarchy;
	}

	/** A loaded bitmap fades in over the hierarchy's fade duration. */
	@Override
	public void setImageBitmap(Bitmap bitmap) {
		super.setImageBitmap(bitmap);
		if (mHierarchy.getFadeDuration() > 0) {
			// This fades the whole view's alpha. Fresco runs the fade inside the hierarchy's
			// drawable and leaves the view's alpha alone.
			setAlpha(0f);
			animate().alpha(1f).setDuration(mHierarchy.getFadeDuration());
		}
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		// The current controller is kept, so its later result can replace this drawable. Fresco's
		// setImageDrawable sets the controller to null first.
		super.setImageDrawable(drawable);
		applyFocusCrop();
	}

	@Override
	public void setImageResource(int resId) {
		super.setImageResource(resId);
		applyFocusCrop();
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		applyFocusCrop();
	}

	/** Scales the image to cover the view and shifts it so the focus point stays as central as it can. */
	private void applyFocusCrop() {
		Drawable drawable = getDrawable();
		int viewWidth = getWidth() - getPaddingLeft() - getPaddingRight();
		int viewHeight = getHeight() - getPaddingTop() - getPaddingBottom();
		if (drawable == null || mHierarchy == null || viewWidth <= 0 || viewHeight <= 0
				|| drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
			return;
		}
		PointF focus = mHierarchy.getActualImageFocusPoint();
		float scale = Math.max((float) viewWidth / drawable.getIntrinsicWidth(), (float) viewHeight / drawable.getIntrinsicHeight());
		float scaledWidth = drawable.getIntrinsicWidth() * scale;
		float scaledHeight = drawable.getIntrinsicHeight() * scale;
		float dx = Math.max(Math.min(viewWidth * 0.5f - focus.x * scaledWidth, 0), viewWidth - scaledWidth);
		float dy = Math.max(Math.min(viewHeight * 0.5f - focus.y * scaledHeight, 0), viewHeight - scaledHeight);
		mMatrix.setScale(scale, scale);
		mMatrix.postTranslate(dx, dy);
		setImageMatrix(mMatrix);
	}
}
