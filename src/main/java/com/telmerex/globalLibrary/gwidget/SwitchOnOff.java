/*
 * Keeps one on flag and draws the track and thumb from it, using four colours taken from
 * attributes with fallbacks when they are absent. Every state change calls invalidate so that
 * onDraw repaints.
 */
package com.telmerex.globalLibrary.gwidget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.fenberen.xjiting.R;

/**
 * An on/off switch: a rounded track with a round thumb at the right when on. A tap flips it and
 * then tells the listener the new state; setOn only shows a state.
 */
public class SwitchOnOff extends View {

    public interface OnToggleChangedListener {
        void onToggleChanged(boolean isOn, SwitchOnOff switchOnOff);
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private int onColor;
    private int offColor;
    private int thumbOnColor;
    private int thumbOffColor;
    private boolean on;
    private OnToggleChangedListener listener;

    public SwitchOnOff(Context context) {
        this(context, null);
    }

    public SwitchOnOff(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.switchButton);
        onColor = a.getColor(R.styleable.switchButton_onColor, 0xFF4CAF50);
        offColor = a.getColor(R.styleable.switchButton_offColor, 0xFFBDBDBD);
        thumbOnColor = a.getColor(R.styleable.switchButton_thumbOnColor, 0xFFFFFFFF);
        thumbOffColor = a.getColor(R.styleable.switchButton_thumbOffColor, 0xFFFFFFFF);
        on = a.getBoolean(R.styleable.switchButton_isOn, false);
        a.recycle();
        setClickable(true);
    }

    public void setOnToggleChangedListener(OnToggleChangedListener listener) {
        this.listener = listener;
    }

    public boolean isOn() {
        return on;
    }

    public void setOn(boolean on) {
        this.on = on;
        invalidate();
    }

    @Override
    public boolean performClick() {
        // The flag is flipped and a repaint requested before the listener runs, so isOn inside the
        // listener already gives the new state.
        on = !on;
        invalidate();
        if (listener != null) {
            listener.onToggleChanged(on, this);
        }
        // super.performClick still runs afterwards, so a plain click listener is also called,
        // after the toggle listener.
        return super.performClick();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        // Wants 50 x 28 dp, padding not included, before resolveSize applies the parent's limit.
        setMeasuredDimension(resolveSize((int) (50 * density), widthMeasureSpec),
                resolveSize((int) (28 * density), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float width = getWidth() - getPaddingLeft() - getPaddingRight();
        // The track is at most half as tall as it is wide and is centred vertically: a 100 x 56
        // inner area gives a 50 px track starting 3 px down, with corner radius 25.
        float height = Math.min(getHeight() - getPaddingTop() - getPaddingBottom(), width / 2);
        float left = getPaddingLeft();
        float top = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom() - height) / 2;
        rect.set(left, top, left + width, top + height);
        paint.setColor(on ? onColor : offColor);
        canvas.drawRoundRect(rect, height / 2, height / 2, paint);
        // The thumb sits 2 px inside the track edge; in that example its radius is 23 and its
        // centre is 25 px from the left end when off, or from the right end when on.
        float radius = height / 2 - 2;
        float cx = on ? left + width - height / 2 : left + height / 2;
        paint.setColor(on ? thumbOnColor : thumbOffColor);
        canvas.drawCircle(cx, top + height / 2, radius, paint);
    }
}
