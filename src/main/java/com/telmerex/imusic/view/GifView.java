/*
 * Plays a GIF resource with android.graphics.Movie, or draws the resource as a plain Drawable when
 * Movie can't decode it. Each frame time comes from the uptime clock measured against movieStart
 * and wrapped by the clip duration. That time is kept in pausedTime, so pausing freezes the frame
 * and setPaused(false) moves movieStart back to resume from it. Every draw while unpaused posts
 * the next one.
 */
package com.telmerex.imusic.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import com.fenberen.xjiting.R;

/**
 * Plays an animated GIF resource in a loop, scaled to fit the view; paused, it holds the frame it
 * was at. A resource that isn't a GIF is shown as a still drawable.
 */
public class GifView extends View {
	private Movie movie;
	private Drawable still;
	private boolean paused;
	private long movieStart;
	/**
	 * The offset in milliseconds into the clip of the last frame drawn; it stays fixed while
	 * paused.
	 */
	private int pausedTime;

	public GifView(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.GifView);
		int gif = a.getResourceId(R.styleable.GifView_gif, 0);
		paused = a.getBoolean(R.styleable.GifView_paused, false);
		a.recycle();
		if (gif != 0) {
			setMovieResource(gif);
		}
	}

	public void setMovieResource(int resId) {
		movie = Movie.decodeStream(getResources().openRawResource(resId));
		// still is set only when Movie decoding fails, and onDraw then takes the still-drawable
		// path.
		still = movie == null ? getResources().getDrawable(resId) : null;
		// Zero makes the next unpaused draw restart the clock from the first frame.
		movieStart = 0;
		requestLayout();
		invalidate();
	}

	/**
	 * Pausing keeps the current frame; playing on continues from it.
	 */
	public void setPaused(boolean paused) {
		if (this.paused != paused) {
			this.paused = paused;
			if (!paused) {
				// Moves the start back by the frozen offset. For example, paused at 700 ms and
				// resumed at uptime 5000, it sets 4300, so the next frame is at 700.
				movieStart = SystemClock.uptimeMillis() - pausedTime;
			}
			invalidate();
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int w = movie != null ? movie.width() : still != null ? still.getIntrinsicWidth() : 0;
		int h = movie != null ? movie.height() : still != null ? still.getIntrinsicHeight() : 0;
		setMeasuredDimension(resolveSize(Math.max(w, 0) + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
				resolveSize(Math.max(h, 0) + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int width = getWidth() - getPaddingLeft() - getPaddingRight();
		int height = getHeight() - getPaddingTop() - getPaddingBottom();
		if (still != null) {
			still.setBounds(getPaddingLeft(), getPaddingTop(), getPaddingLeft() + width, getPaddingTop() + height);
			still.draw(canvas);
			return;
		}
		if (movie == null || movie.width() <= 0 || movie.height() <= 0) {
			return;
		}
		// A clip that reports no duration loops on a 1000 ms cycle.
		int duration = movie.duration() > 0 ? movie.duration() : 1000;
		if (!paused) {
			long now = SystemClock.uptimeMillis();
			if (movieStart == 0) {
				movieStart = now;
			}
			pausedTime = (int) ((now - movieStart) % duration);
		}
		movie.setTime(pausedTime);
		// Fits the clip inside the padded area, keeping its aspect ratio, and centres it. For
		// example, a 100x50 clip in 200x200 scales by 2 and sits 50 px down.
		float scale = Math.min((float) width / movie.width(), (float) height / movie.height());
		canvas.save();
		canvas.translate(getPaddingLeft() + (width - movie.width() * scale) / 2,
				getPaddingTop() + (height - movie.height() * scale) / 2);
		canvas.scale(scale, scale);
		movie.draw(canvas, 0, 0);
		canvas.restore();
		if (!paused && getVisibility() == VISIBLE) {
			postInvalidateOnAnimation();
		}
	}
}
