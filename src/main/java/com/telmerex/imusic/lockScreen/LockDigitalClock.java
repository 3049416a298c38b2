/*
 * A DigitalClock that draws the time in a thin number font from the assets and updates it on each
 * whole second while attached to a window. The time uses the "k:mm" pattern, whose hour runs from
 * 1 to 24 without a leading zero, so midnight reads 24:00. A settings content observer is
 * registered when the view is created and dropped on detach.
 */
package com.telmerex.imusic.lockScreen;

import android.content.Context;
import android.database.ContentObserver;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.SystemClock;
import android.provider.Settings;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.widget.DigitalClock;

import java.util.Calendar;

public class LockDigitalClock extends DigitalClock {
	
	private Calendar mCalendar;
	private FormatChangeObserver mFormatChangeObserver;
	private Runnable mTicker;
	private Handler mHandler;

	/**
	 * Set on detach so a tick still queued returns without rescheduling; cleared on each attach.
	 */
	private boolean mTickerStopped = false;

	public LockDigitalClock(Context context) {
		super(context);
		initClock(context);
	}

	public LockDigitalClock(Context context, AttributeSet attrs) {
		super(context, attrs);
		initClock(context);
	}

	private void initClock(Context context) {
		if (mCalendar == null) {
			mCalendar = Calendar.getInstance();
		}
		Typeface mTypeface = Typeface.createFromAsset(context.getAssets(),
				"fonts/number_thin.ttf");
		if (mTypeface != null) {
			this.setTypeface(mTypeface);
		}
		
		
		mFormatChangeObserver = new FormatChangeObserver();
		getContext().getContentResolver().registerContentObserver(
				Settings.System.CONTENT_URI, true, mFormatChangeObserver);
	}

	@Override
	protected void onAttachedToWindow() {
		mTickerStopped = false;
		super.onAttachedToWindow();
		if (mFormatChangeObserver == null) {
			mFormatChangeObserver = new FormatChangeObserver();
			getContext().getContentResolver().registerContentObserver(
					Settings.System.CONTENT_URI, true, mFormatChangeObserver);
		}
		mHandler = new Handler();

		/**
		 * requests a tick on the next hard-second boundary
		 */
		mTicker = new Runnable() {
			public void run() {
				if (mTickerStopped)
					return;
				mCalendar.setTimeInMillis(System.currentTimeMillis()); 
				CharSequence newTime = DateFormat.format("k:mm", mCalendar);
				setText(newTime);
				invalidate();
				long now = SystemClock.uptimeMillis();
				// Schedules the next tick on the next whole second of uptime, for example now =
				// 12345 gives 12345 + 655 = 13000.
				long next = now + (1000 - now % 1000);
				mHandler.postAtTime(mTicker, next);
			}
		};
		// The first tick runs at once, so the text is set on attach without waiting up to a
		// second.
		mTicker.run();
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		mTickerStopped = true;
		if (mFormatChangeObserver != null) {
			getContext().getContentResolver().unregisterContentObserver(mFormatChangeObserver);
			mFormatChangeObserver = null;
		}
	}

	private class FormatChangeObserver extends ContentObserver {
		public FormatChangeObserver() {
			super(new Handler());
		}

		@Override
		public void onChange(boolean selfChange) {
		}
	}
	
}
