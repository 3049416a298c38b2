/*
 * Reads the iconTextView attributes in the constructor and applies text, colour, size and padding
 * to the TextView. It then builds up to four IconDrawables and sets them as compound drawables; a
 * missing icon attribute leaves that side empty.
 */
package com.telmerex.globalLibrary.gwidget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

import com.fenberen.xjiting.R;

/**
 * A text with icons (path data) at its left, top, right or bottom, each as tall as the text and
 * in the text's colour, iconPadding away from it.
 */
public class IconTextView extends TextView {

    public IconTextView(Context context) {
        this(context, null);
    }

    public IconTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.iconTextView);
        if (a.hasValue(R.styleable.iconTextView_text)) {
            setText(a.getString(R.styleable.iconTextView_text));
        }
        // Colour and size are applied before the icons are built, because icon() reads the current
        // text colour and size.
        if (a.hasValue(R.styleable.iconTextView_textColor)) {
            setTextColor(a.getColor(R.styleable.iconTextView_textColor, getCurrentTextColor()));
        }
        if (a.hasValue(R.styleable.iconTextView_textSize)) {
            setTextSize(TypedValue.COMPLEX_UNIT_PX, a.getDimension(R.styleable.iconTextView_textSize, getTextSize()));
        }
        setCompoundDrawablePadding(a.getDimensionPixelSize(R.styleable.iconTextView_iconPadding, getCompoundDrawablePadding()));
        setCompoundDrawables(icon(a.getString(R.styleable.iconTextView_iconLeft)),
                icon(a.getString(R.styleable.iconTextView_iconTop)),
                icon(a.getString(R.styleable.iconTextView_iconRight)),
                icon(a.getString(R.styleable.iconTextView_iconBottom)));
        a.recycle();
    }

    /**
     * Bounds are set here because setCompoundDrawables draws each drawable with the bounds it
     * already has; a text size of 42.5 px gives a 42 x 42 icon.
     */
    private IconDrawable icon(String pathData) {
        if (pathData == null) {
            return null;
        }
        IconDrawable drawable = new IconDrawable(pathData, getCurrentTextColor());
        int size = (int) getTextSize();
        drawable.setBounds(0, 0, size, size);
        return drawable;
    }
}
