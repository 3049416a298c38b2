/*
 * ImageView that draws its image as usual and then strokes a progress arc over it. Styled
 * attributes supply max (default 100), the stroke width (default 2 dp) and the color.
 * setMainProgress clamps the value into 0..max and redraws, and onDraw turns it into a sweep
 * angle.
 */
package com.telmerex.imusic.cr;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.fenberen.xjiting.R;

/**
 * The play button of a ring row: its image (play, pause or loading, as background or source)
 * with an arc around it, from the top and clockwise, for the playing progress out of max (100).
 */
public class CircleProgress extends ImageView {
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF oval = new RectF();
	private int max;
	private int progress;

	public CircleProgress(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CircleProgressBar);
		max = a.getInt(R.styleable.CircleProgressBar_max, 100);
		// 2 * density is 2 dp in pixels, for example 6 px at density 3.
		paint.setStrokeWidth(a.getDimension(R.styleable.CircleProgressBar_Paint_Width, 2 * getResources().getDisplayMetrics().density));
		paint.setColor(a.getColor(R.styleable.CircleProgressBar_Paint_Color, 0xFFF0503C));
		a.recycle();
		paint.setStyle(Paint.Style.STROKE);
	}

	public void setProgressColor(int color) {
		paint.setColor(color);
		invalidate();
	}

	public void setMainProgress(int progress) {
		// Example with max 100: 150 is stored as 100 and -5 as 0.
		this.progress = Math.max(0, Math.min(progress, max));
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Nothing is drawn at 0, so a reset view shows only its image.
		if (progress > 0) {
			// The stroke is centred on the oval's edge, so insetting by half its width keeps the
			// whole stroke inside the view.
			float inset = paint.getStrokeWidth() / 2;
			oval.set(inset, inset, getWidth() - inset, getHeight() - inset);
			// The sweep is 360 * progress / max degrees; progress 25 of 100 draws a 90-degree
			// quarter arc.
			canvas.drawArc(oval, -90, 360f * progress / max, false, paint);
		}
	}
}
