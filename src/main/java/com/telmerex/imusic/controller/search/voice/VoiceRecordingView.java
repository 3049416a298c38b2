/*
 * Draws a pulsing filled circle that marks active voice recording. init builds a single-colour
 * radial GradientDrawable and starts a loop that, every 15 ms, moves alpha by 0.025, bounces
 * between 0 and 1, and redraws. onMeasure makes the view square when a dimension is exact and
 * resizes the drawable to match; otherwise it keeps the size chosen in init.
 */
package com.telmerex.imusic.controller.search.voice;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.View;

import com.telmerex.imusic.utils.SizeUtils;

public class VoiceRecordingView extends View {
	private GradientDrawable gradientDrawable;
	private int width;
	private int height;
	private int margin;
	private float inset;
	private int size;

	private float alpha = 1f;
	private boolean fadingIn = false;

	public VoiceRecordingView(Context context) {
		super(context);
		init();
	}

	public VoiceRecordingView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public VoiceRecordingView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		// The default diameter is 50 dp converted to pixels.
		size = SizeUtils.getInstance(getContext()).getDip2Int(50);
		gradientDrawable = new GradientDrawable(GradientDrawable.Orientation.TL_BR, new int[] { parseColor("#f74405"),
				parseColor("#f74405"), parseColor("#f74405") });
		gradientDrawable.setGradientType(GradientDrawable.RADIAL_GRADIENT);
		updateDrawable();
		// Without an exact measure spec the view keeps this default: for example, a 100 px
		// diameter plus 10 px padding on each side gives 120 px.
		width += size + getPaddingLeft() + getPaddingRight();
		height += size + getPaddingBottom() + getPaddingTop();
		scheduleAlphaStep();
	}

	private void updateDrawable() {
		// Half the size, after integer division, is applied as the radius for all four corners, x
		// and y each, which rounds the drawable into a circle.
		float radius = size / 2;
		gradientDrawable.setCornerRadii(new float[] { radius, radius, radius, radius, radius, radius, radius, radius });
		gradientDrawable.setGradientRadius(size);
		gradientDrawable.setBounds(0, 0, size, size);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// alpha in the range 0 to 1 maps to 0 to 255; for example, 0.5 gives 127.
		gradientDrawable.setAlpha((int) (255 * alpha));
		gradientDrawable.draw(canvas);
	}

	private void scheduleAlphaStep() {
		// Each run posts the next one, so the pulse keeps going; fading from 1 to 0 takes 40
		// steps, about 600 ms, and fading back takes the same.
		postDelayed(new Runnable() {
			@Override
			public void run() {
				changeAlpha(fadingIn ? 0.025f : -0.025f);
				postInvalidate();
				scheduleAlphaStep();
			}
		}, 15);
	}

	private void changeAlpha(float delta) {
		alpha += delta;
		// Clamping at either end flips the direction, producing the fade-out and fade-in cycle.
		if (alpha < 0f) {
			alpha = 0f;
			fadingIn = true;
		}
		if (alpha > 1f) {
			alpha = 1f;
			fadingIn = false;
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		int heightMode = MeasureSpec.getMode(heightMeasureSpec);
		int widthSize = MeasureSpec.getSize(widthMeasureSpec);
		int heightSize = MeasureSpec.getSize(heightMeasureSpec);

		// When both sides are exact, the larger one wins; when only one is exact, it sets both, so
		// the view is always square.
		if (widthMode == MeasureSpec.EXACTLY || heightMode == MeasureSpec.EXACTLY) {
			if (widthMode == MeasureSpec.EXACTLY && heightMode == MeasureSpec.EXACTLY) {
				width = height = Math.max(widthSize, heightSize);
				// inset and margin are not assigned in this class, so they stay 0; for example, a
				// width of 200 with 10 px padding on each side gives a size of 180.
				size = (int) (width - getPaddingLeft() - getPaddingRight() - inset * 2f - margin * 2);
			} else if (heightMode == MeasureSpec.EXACTLY) {
				width = height = heightSize;
				size = (int) (width - getPaddingLeft() - getPaddingRight() - inset * 2f - margin * 2);
			} else if (widthMode == MeasureSpec.EXACTLY) {
				width = height = widthSize;
				size = (int) (width - getPaddingLeft() - getPaddingRight() - inset * 2f - margin * 2);
			}

			updateDrawable();
		}

		setMeasuredDimension(width, height);
	}

	private int parseColor(String color) {
		return Color.parseColor(color);
	}
}
