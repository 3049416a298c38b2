// Stand-in for Fresco's entry point: holds the one image pipeline that the views load through.
package com.facebook.drawee.backends.pipeline;

import android.content.Context;

import com.facebook.imagepipeline.core.ImagePipeline;
import com.facebook.imagepipeline.core.ImagePipelineConfig;

public class Fresco {
	private static ImagePipelineConfig sConfig;
	private static ImagePipeline sImagePipeline;

	public static void initialize(Context context, ImagePipelineConfig config) {
		sConfig = config;
		sImagePipeline = new ImagePipeline(config);
	}

	/** The config the pipeline was built from; null before initialize. */
	public static ImagePipelineConfig getImagePipelineFactory() {
		// This returns the config. Fresco's getImagePipelineFactory returns an
		// ImagePipelineFactory.
		return sConfig;
	}

	/** The pipeline that controller builders load through; null before initialize. */
	public static ImagePipeline getDraweeControllerBuilderSupplier() {
		// This returns the pipeline itself. Fresco's getDraweeControllerBuilderSupplier returns a
		// controller builder supplier.
		return sImagePipeline;
	}

	public static ImagePipeline getImagePipeline() {
		return sImagePipeline;
	}

	public static PipelineDraweeControllerBuilder newDraweeControllerBuilder() {
		return new PipelineDraweeControllerBuilder();
	}
}
