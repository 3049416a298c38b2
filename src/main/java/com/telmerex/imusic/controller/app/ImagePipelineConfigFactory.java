/*
 * Builds a Fresco pipeline configuration for the given context, with every builder option left at
 * its default.
 */
package com.telmerex.imusic.controller.app;

import android.content.Context;

import com.facebook.imagepipeline.core.ImagePipelineConfig;

/**
 * 图片加载（Fresco）的配置
 */
public class ImagePipelineConfigFactory {

	public static ImagePipelineConfig getImagePipelineConfig(Context context) {
		return ImagePipelineConfig.newBuilder(context).build();
	}
}
