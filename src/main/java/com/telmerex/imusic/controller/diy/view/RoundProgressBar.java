/*
 * The constructor reads the RoundProgressBar styled attributes once, falling back to built-in
 * colours and density-scaled sizes. setProgress and setCricleProgressColor change that state and
 * invalidate, and onDraw paints from it each time. One Paint and one RectF are reused across draws
 * rather than made per frame.
 */
package com.telmerex.imusic.controller.diy.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.fenberen.xjiting.R;

/**
 * A ring whose arc, from the top and clockwise, shows the progress of a playing DIY ring out of
 * roundmax (100), with the percentage in the middle when roundtextIsDisplayable.
 */
public class RoundProgressBar extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private int roundColor;
    private int roundProgressColor;
    private float roundWidth;
    private int textColor;
    private float textSize;
    private int max;
    private boolean textIsDisplayable;
    private int progress;

    public RoundProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Density turns the dp defaults into pixels, e.g. the 2 dp ring width becomes 6 px at
        // density 3.
        float density = getResources().getDisplayMetrics().density;
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RoundProgressBar);
        roundColor = a.getColor(R.styleable.RoundProgressBar_roundColor, 0xFFDDDDDD);
        roundProgressColor = a.getColor(R.styleable.RoundProgressBar_roundProgressColor, 0xFFF0503C);
        roundWidth = a.getDimension(R.styleable.RoundProgressBar_roundWidth, 2 * density);
        textColor = a.getColor(R.styleable.RoundProgressBar_roundtextColor, 0xFFF0503C);
        textSize = a.getDimension(R.styleable.RoundProgressBar_roundtextSize, 10 * density);
        max = a.getInt(R.styleable.RoundProgressBar_roundmax, 100);
        textIsDisplayable = a.getBoolean(R.styleable.RoundProgressBar_roundtextIsDisplayable, false);
        // Recycled once all values are read, as TypedArray requires.
        a.recycle();
    }

    public void setProgress(int progress) {
        // Clamped to 0..max, e.g. with max 100, 150 becomes 100 and -5 becomes 0.
        this.progress = Math.max(0, Math.min(progress, max));
        invalidate();
    }

    public void setCricleProgressColor(int color) {
        roundProgressColor = color;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        // Half the stroke is taken off so the ring's outer edge stays inside the view, e.g. a
        // 100x80 view with a 6 px ring gets radius 40 - 3 = 37.
        float radius = Math.min(cx, cy) - roundWidth / 2;
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(roundWidth);
        paint.setColor(roundColor);
        canvas.drawCircle(cx, cy, radius, paint);
        oval.set(cx - radius, cy - radius, cx + radius, cy + radius);
        paint.setColor(roundProgressColor);
        // -90 degrees starts the arc at the top; the sweep is the share of a full turn, e.g.
        // progress 25 of 100 gives 90 degrees.
        canvas.drawArc(oval, -90, 360f * progress / max, false, paint);
        if (textIsDisplayable) {
            // FILL with zero stroke so the text is drawn solid, not outlined.
            paint.setStyle(Paint.Style.FILL);
            paint.setStrokeWidth(0);
            paint.setColor(textColor);
            paint.setTextSize(textSize);
            // Integer division rounds down, e.g. progress 3 of max 8 shows 37%.
            String text = progress * 100 / max + "%";
            // Centred horizontally by the measured width; adding a third of the text size lowers
            // the baseline so the digits sit near the middle.
            canvas.drawText(text, cx - paint.measureText(text) / 2, cy + textSize / 3, paint);
        }
    }
}
