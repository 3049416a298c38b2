/*
 * Keeps the last video size in fields that the prepared callback fills. It puts its own prepared
 * listener over the platform one, so the size and buffering listeners are attached to each newly
 * prepared MediaPlayer. A fixed scale set by setVideoScale overrides normal measuring until it is
 * set to a non-positive size. reset and clean both stop playback; only clean forgets the size.
 */
package com.telmerex.imusic.mv;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.AttributeSet;

/**
 * The MV player's video view: Android's VideoView that also reports the video's size and the
 * buffering of the stream, and can be set to a given size on screen. Size and buffering listeners
 * go on the player once it is prepared; the size listener hears the first size then.
 */
public class VideoView extends android.widget.VideoView {
	private int videoWidth;
	private int videoHeight;
	private int scaleWidth;
	private int scaleHeight;
	private MediaPlayer.OnVideoSizeChangedListener sizeChangedListener;
	private MediaPlayer.OnBufferingUpdateListener bufferingUpdateListener;

	public VideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Installs the wrapper so the size and buffering hooks run on prepare even if no caller
		// ever sets a prepared listener. A later call replaces it with a wrapper around the
		// caller's listener.
		setOnPreparedListener(null);
	}

	@Override
	public void setOnPreparedListener(final MediaPlayer.OnPreparedListener listener) {
		super.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				videoWidth = mp.getVideoWidth();
				videoHeight = mp.getVideoHeight();
				// The buffering listener field is read here, once per prepare, so a listener set
				// after this takes effect only on the next prepare. The size listener, by
				// contrast, is read from its field on every callback.
				mp.setOnBufferingUpdateListener(bufferingUpdateListener);
				mp.setOnVideoSizeChangedListener(new MediaPlayer.OnVideoSizeChangedListener() {
					@Override
					public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
						videoWidth = width;
						videoHeight = height;
						if (sizeChangedListener != null) {
							sizeChangedListener.onVideoSizeChanged(mp, width, height);
						}
					}
				});
				// Gives the size listener the size read at prepare, before the caller's own
				// prepared listener runs.
				if (sizeChangedListener != null) {
					sizeChangedListener.onVideoSizeChanged(mp, videoWidth, videoHeight);
				}
				if (listener != null) {
					listener.onPrepared(mp);
				}
			}
		});
	}

	public void setOnVideoSizeChangedListener(MediaPlayer.OnVideoSizeChangedListener listener) {
		sizeChangedListener = listener;
	}

	public void setOnBufferingUpdateListener(MediaPlayer.OnBufferingUpdateListener listener) {
		bufferingUpdateListener = listener;
	}

	public int getVideoWidth() {
		return videoWidth;
	}

	public int getVideoHeight() {
		return videoHeight;
	}

	/**
	 * Shows the video at width x height pixels.
	 */
	public void setVideoScale(int width, int height) {
		scaleWidth = width;
		scaleHeight = height;
		requestLayout();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Both sides must be positive. For example, setVideoScale(1280, 720) measures exactly
		// 1280x720 whatever the parent asks, and setVideoScale(0, 0) returns to the normal
		// measure.
		if (scaleWidth > 0 && scaleHeight > 0) {
			setMeasuredDimension(scaleWidth, scaleHeight);
		} else {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}
	}

	/**
	 * Stops and lets go of the current video, so that another URI (or the same) can be set.
	 */
	public void reset() {
		stopPlayback();
	}

	/**
	 * Stops and lets go of the player when the screen closes.
	 */
	public void clean() {
		stopPlayback();
		// Unlike reset, this zeroes the cached size, so getVideoWidth and getVideoHeight return 0
		// until the next prepare.
		videoWidth = 0;
		videoHeight = 0;
	}
}
