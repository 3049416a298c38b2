/*
 * Holds one IconDrawable and lays it out on each draw. onMeasure asks for the icon size plus
 * padding, and onDraw works out the icon's rectangle from the padding, iconSize and iconGravity
 * before drawing whatever currentIcon returns. Subclasses read their own attributes through
 * readCheckedAttributes, called from the constructor, and can override currentIcon to switch
 * drawables.
 */
package com.telmerex.globalLibrary.gwidget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;

import com.fenberen.xjiting.R;

/**
 * Draws one icon from path data (attribute icon, or setIconPath with an icon_* string) in one
 * colour. Without iconSize the icon fills the view inside its padding; with it, it is placed by
 * iconGravity (centre by default).
 */
public class IconView extends View {
    protected IconDrawable iconDrawable;
    /**
     * Kept apart from the drawable so setIconPath builds a new icon in the last set colour.
     */
    protected int iconColor;
    private int iconSize;
    private int iconGravity;

    public IconView(Context context) {
        this(context, null);
    }

    public IconView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.iconView);
        iconColor = a.getColor(R.styleable.iconView_iconColor, Color.GRAY);
        iconSize = a.getDimensionPixelSize(R.styleable.iconView_iconSize, 0);
        iconGravity = a.getInt(R.styleable.iconView_iconGravity, Gravity.CENTER);
        iconDrawable = new IconDrawable(a.getString(R.styleable.iconView_icon), iconColor);
        // Called while the TypedArray is still open, and before any subclass constructor body or
        // field initializer runs.
        readCheckedAttributes(a);
        a.recycle();
    }

    /**
     * For the check box's own attributes, read from the same styleable.
     */
    protected void readCheckedAttributes(TypedArray a) {
    }

    public void setIconPath(int pathStringId) {
        iconDrawable = new IconDrawable(getResources().getString(pathStringId), iconColor);
        invalidate();
    }

    /**
     * A colour as "#rrggbb" or "#aarrggbb".
     */
    public void setIconColor(String color) {
        // Color.parseColor throws IllegalArgumentException for text it cannot read.
        iconColor = Color.parseColor(color);
        // Only iconDrawable is recoloured; a drawable that a subclass returns from currentIcon
        // keeps its own colour.
        iconDrawable.setColor(iconColor);
        invalidate();
    }

    public void setIconColor(int colorId) {
        iconColor = getResources().getColor(colorId);
        iconDrawable.setColor(iconColor);
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Without iconSize the wanted size is 24 dp: at density 2 with 4 px padding on each side
        // that asks for 56 x 56, which resolveSize may then cut to the parent's limit.
        int size = iconSize > 0 ? iconSize : (int) (24 * getResources().getDisplayMetrics().density);
        setMeasuredDimension(resolveSize(size + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
                resolveSize(size + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    protected IconDrawable currentIcon() {
        return iconDrawable;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int left = getPaddingLeft();
        int top = getPaddingTop();
        int width = getWidth() - left - getPaddingRight();
        int height = getHeight() - top - getPaddingBottom();
        // A set iconSize is capped at the inner area; with a 100 px inner width, iconSize 40 and
        // centre gravity, x = left + 30.
        int w = iconSize > 0 ? Math.min(iconSize, width) : width;
        int h = iconSize > 0 ? Math.min(iconSize, height) : height;
        int horizontal = iconGravity & Gravity.HORIZONTAL_GRAVITY_MASK;
        int vertical = iconGravity & Gravity.VERTICAL_GRAVITY_MASK;
        // Any horizontal gravity other than LEFT or RIGHT, and any vertical one other than TOP or
        // BOTTOM, centres the icon.
        int x = horizontal == Gravity.LEFT ? left : horizontal == Gravity.RIGHT ? left + width - w : left + (width - w) / 2;
        int y = vertical == Gravity.TOP ? top : vertical == Gravity.BOTTOM ? top + height - h : top + (height - h) / 2;
        IconDrawable icon = currentIcon();
        icon.setBounds(x, y, x + w, y + h);
        icon.draw(canvas);
    }
}
