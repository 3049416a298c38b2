/*
 * A pair of callbacks that WheelView calls once when a drag or fling begins and once after the
 * wheel has settled.
 */
package com.telmerex.imusic.view.wheel;

/**
 * Told when a wheel starts turning and when it has stopped on an item.
 */
public interface OnWheelScrollListener {
	void onScrollingStarted(WheelView wheel);

	void onScrollingFinished(WheelView wheel);
}
