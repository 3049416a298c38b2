/*
 * Extends IconView with a second drawable for the checked state. The constructor hook
 * readCheckedAttributes builds both icons from the shared attributes, and currentIcon picks one
 * for IconView's onDraw. Every state change repaints through invalidate, and only setChecking
 * reaches the listener.
 */
package com.telmerex.globalLibrary.gwidget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import com.fenberen.xjiting.R;

/**
 * A check box drawn as an icon: icon and iconColor unchecked, iconChecked and iconCheckedColor
 * checked (a box outline and a filled box with a tick when not given). setChecked only shows a
 * state; setChecking also tells the listener, unless told not to.
 */
public class IconCheckBox extends IconView {
    private static final String BOX = "M3,3 L21,3 L21,21 L3,21 Z M5,5 L5,19 L19,19 L19,5 Z";
    private static final String CHECKED_BOX = "M3,3 L21,3 L21,21 L3,21 Z M10,17 L5,12 L6.5,10.5 L10,14 L17.5,6.5 L19,8 Z";

    /**
     * Told of each change made through setChecking.
     */
    public interface CheckedChangedListener {
        void checkedChanged(IconCheckBox view, boolean isChecked);
    }

    /**
     * Must keep no initializer: it is assigned in readCheckedAttributes while IconView's
     * constructor runs, and a Java field initializer would run afterwards and wipe it.
     */
    private IconDrawable checkedDrawable;
    private boolean checked;
    private CheckedChangedListener listener;

    public IconCheckBox(Context context) {
        this(context, null);
    }

    public IconCheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Clickable, so a click listener set on it receives taps; the checked state changes only
        // through setChecked and setChecking.
        setClickable(true);
    }

    @Override
    protected void readCheckedAttributes(TypedArray a) {
        // Replaces the drawable IconView built, but only when no icon attribute was given; the
        // outline is drawn in iconColor.
        if (a.getString(R.styleable.iconView_icon) == null) {
            iconDrawable = new IconDrawable(BOX, iconColor);
        }
        String checkedPath = a.getString(R.styleable.iconView_iconChecked);
        int checkedColor = a.getColor(R.styleable.iconView_iconCheckedColor, 0xFFF0503C);
        checkedDrawable = new IconDrawable(checkedPath != null ? checkedPath : CHECKED_BOX, checkedColor);
    }

    @Override
    protected IconDrawable currentIcon() {
        return checked ? checkedDrawable : iconDrawable;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
        invalidate();
    }

    public void setChecking(boolean checked) {
        setChecking(checked, true);
    }

    public void setChecking(boolean checked, boolean notify) {
        setChecked(checked);
        // The listener is called on every call with notify true, even when the state did not
        // change.
        if (notify && listener != null) {
            listener.checkedChanged(this, checked);
        }
    }

    public void setOnCheckedChangedListener(CheckedChangedListener listener) {
        this.listener = listener;
    }
}
