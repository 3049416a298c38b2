/*
 * Draws one dot per item, with the current one in the active paint and radius. ViewFlow calls
 * onSwitched with a position and a count. That call stores both and asks for a new measure and
 * draw, because the count sets the width.
 */
package com.telmerex.imusic.controller.lottery.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.fenberen.xjiting.R;

/**
 * A row of dots under a ViewFlow, one for each item, the current one in the active colour.
 */
public class CircleFlowIndicator extends View {
	private final Paint activePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint inactivePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private float radius;
	private float activeRadius;
	private float separation;
	private boolean centered;
	private int count;
	private int current;

	public CircleFlowIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = getResources().getDisplayMetrics().density;
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CircleFlowIndicator);
		// By default active dots are opaque white and the others translucent white.
		activePaint.setColor(a.getColor(R.styleable.CircleFlowIndicator_activeColor, 0xFFFFFFFF));
		inactivePaint.setColor(a.getColor(R.styleable.CircleFlowIndicator_inactiveColor, 0x88FFFFFF));
		// The radius defaults to 3dp, the active radius to the radius, and the centre-to-centre
		// spacing to four radii. At density 2 that gives 6px dots 24px apart.
		radius = a.getDimension(R.styleable.CircleFlowIndicator_vf_radius, 3 * density);
		activeRadius = a.getDimension(R.styleable.CircleFlowIndicator_activeRadius, radius);
		separation = a.getDimension(R.styleable.CircleFlowIndicator_circleSeparation, 4 * radius);
		centered = a.getBoolean(R.styleable.CircleFlowIndicator_vf_centered, true);
		a.recycle();
	}

	/**
	 * Called by the ViewFlow when it shows another item.
	 */
	void onSwitched(int position, int count) {
		this.count = count;
		// The position is reduced modulo the count so a repeating adapter maps onto the real dots:
		// position 7 with count 3 lights dot 1. A count of 0 keeps current at 0, and nothing is
		// drawn.
		this.current = count > 0 ? position % count : 0;
		requestLayout();
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		float r = Math.max(radius, activeRadius);
		// The width covers twice the larger radius plus one spacing per gap, plus padding. With r
		// 6, spacing 24 and three dots that is 12 + 48 = 60 plus padding, and the extra 1 makes up
		// for the truncation.
		int width = (int) (getPaddingLeft() + getPaddingRight() + 2 * r + Math.max(0, count - 1) * separation) + 1;
		int height = (int) (getPaddingTop() + getPaddingBottom() + 2 * r) + 1;
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float r = Math.max(radius, activeRadius);
		float rowWidth = 2 * r + Math.max(0, count - 1) * separation;
		// A centred row splits the spare width evenly and ignores the left padding; otherwise the
		// row starts at the left padding.
		float left = centered ? (getWidth() - rowWidth) / 2 : getPaddingLeft();
		float cy = getPaddingTop() + r;
		for (int i = 0; i < count; i++) {
			float cx = left + r + i * separation;
			if (i == current) {
				canvas.drawCircle(cx, cy, activeRadius, activePaint);
			} else {
				canvas.drawCircle(cx, cy, radius, inactivePaint);
			}
		}
	}
}
