// Stand-in for Fresco's PipelineDraweeControllerBuilder: makes a controller that loads one request.
package com.facebook.drawee.backends.pipeline;

import android.net.Uri;

import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.imagepipeline.image.ImageInfo;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

public class PipelineDraweeControllerBuilder {
	private ImageRequest mImageRequest;
	private BaseControllerListener<? super ImageInfo> mControllerListener;

	PipelineDraweeControllerBuilder() {
	}

	public PipelineDraweeControllerBuilder setUri(Uri uri) {
		// A null uri still yields a request here, one whose source is null. Fresco's setUri(null)
		// sets no request at all.
		mImageRequest = ImageRequestBuilder.newBuilderWithSource(uri).build();
		return this;
	}

	public PipelineDraweeControllerBuilder setImageRequest(ImageRequest imageRequest) {
		mImageRequest = imageRequest;
		return this;
	}

	/** The stand-in always builds a new controller; the old one is detached when it is replaced. */
	public PipelineDraweeControllerBuilder setOldController(AbstractDraweeController oldController) {
		return this;
	}

	public PipelineDraweeControllerBuilder setControllerListener(BaseControllerListener<? super ImageInfo> controllerListener) {
		mControllerListener = controllerListener;
		return this;
	}

	/** A failed load is tried again each time its controller is attached; there is no tap. */
	public PipelineDraweeControllerBuilder setTapToRetryEnabled(boolean enabled) {
		return this;
	}

	public AbstractDraweeController build() {
		return new AbstractDraweeController(mImageRequest, mControllerListener) {
		};
	}
}
