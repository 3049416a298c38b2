// Stand-in for Fresco's drawee controller: once attached, fetches its request through the image
// pipeline, sets the bitmap on its view (if any) and tells its listener.
package com.facebook.drawee.controller;

import com.facebook.common.references.CloseableReference;
import com.facebook.datasource.DataSource;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.core.ImagePipeline;
import com.facebook.imagepipeline.image.CloseableBitmap;
import com.facebook.imagepipeline.image.CloseableImage;
import com.facebook.imagepipeline.image.ImageInfo;
import com.facebook.imagepipeline.request.ImageRequest;

public abstract class AbstractDraweeController {
	private static int sNextId = 0;
	private final String mId = "controller_" + (sNextId++);
	private final ImageRequest mImageRequest;
	private final BaseControllerListener<? super ImageInfo> mControllerListener;
	private boolean mAttached = false;

	protected AbstractDraweeController(ImageRequest imageRequest, BaseControllerListener<? super ImageInfo> controllerListener) {
		mImageRequest = imageRequest;
		mControllerListener = controllerListener;
	}

	/** Starts the load; view may be null for a controller held without a view. */
	public void onAttach(final SimpleDraweeView view) {
		mAttached = true;
		ImagePipeline pipeline = Fresco.getImagePipeline();
		final DataSource<CloseableReference<CloseableImage>> dataSource = pipeline.fetchDecodedImage(mImageRequest, this);
		pipeline.runAfterFetches(new Runnable() {
			@Override
			public void run() {
				CloseableReference<CloseableImage> reference = dataSource.getResult();
				dataSource.close();
				if (!mAttached) {
					return;
				}
				if (reference == null) {
					if (mControllerListener != null) {
						mControllerListener.onFailure(mId, new Exception("cannot load " + mImageRequest.getSourceUri()));
					}
					return;
				}
				CloseableImage image = reference.get();
				if (view != null) {
					view.setImageBitmap(((CloseableBitmap) image).getUnderlyingBitmap());
				}
				if (mControllerListener != null) {
					mControllerListener.onFinalImageSet(mId, image, null);
				}
				// The result is released as soon as the bitmap is set. Fresco's controller keeps
				// its reference until the image is released.
				CloseableReference.closeSafely(reference);
			}
		});
	}

	/** A load still running when the controller is detached sets nothing. */
	public void onDetach() {
		mAttached = false;
	}
}
