// Stand-in for Fresco's ImagePipelineConfig: what Fresco.initialize builds the pipeline from.
package com.facebook.imagepipeline.core;

import android.content.Context;

public class ImagePipelineConfig {
	final Context mContext;

	private ImagePipelineConfig(Context context) {
		mContext = context.getApplicationContext();
	}

	public static Builder newBuilder(Context context) {
		return new Builder(context);
	}

	/**
	 * Only the context is set here, whereas Fresco's Builder takes many more settings.
	 */
	public static class Builder {
		private final Context mContext;

		private Builder(Context context) {
			mContext = context;
		}

		public ImagePipelineConfig build() {
			return new ImagePipelineConfig(mContext);
		}
	}
}
