/*
 * Spins an ImageView about its own centre with no end, until StopAnimation clears it; the two
 * calls are paired on the same view.
 */
package com.telmerex.iting.musiclib;

import android.content.Context;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;

/**
 * “换一换”图标的转动：请求时开始，应答后停止
 */
public class MyAnimation {

	public static void StartAnimation(ImageView imageView, Context context) {
		// Pivots at half the view's own width and height, so the icon turns in place instead of
		// swinging about a corner.
		RotateAnimation animation = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		animation.setDuration(800);
		// One full turn every 800 ms, repeated forever at a steady rate; only clearAnimation ends
		// it.
		animation.setRepeatCount(Animation.INFINITE);
		animation.setInterpolator(new LinearInterpolator());
		imageView.startAnimation(animation);
	}

	public static void StopAnimation(ImageView imageView) {
		imageView.clearAnimation();
	}
}
