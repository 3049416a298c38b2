// Stand-in for Fresco's BaseControllerListener: told when a controller's image is set or fails.
package com.facebook.drawee.controller;

import android.graphics.drawable.Animatable;

public class BaseControllerListener<INFO> {

	public void onFinalImageSet(String id, INFO imageInfo, Animatable animatable) {
	}

	public void onIntermediateImageSet(String id, INFO imageInfo) {
	}

	public void onFailure(String id, Throwable throwable) {
	}
}
