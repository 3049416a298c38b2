/*
 * Both touch methods return false, so the pager never drags and touches go to its pages. The
 * objects table is filled through setObjectForPosition and read back by findViewFromObject.
 */
package com.telmerex.imusic.controller.fm;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;

/**
 * The FM player's cover pager: pages change only through setCurrentItem, never by a swipe. The
 * adapter registers each page's view under its position so the player can find the current
 * cover.
 */
public class DisableTouchViewPager extends ViewPager {
    /**
     * Keyed by page position; a later registration for the same position replaces the earlier one,
     * and nothing is ever removed.
     */
    private final SparseArray<Object> objects = new SparseArray<Object>();

    public DisableTouchViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setObjectForPosition(Object object, int position) {
        objects.put(position, object);
    }

    /**
     * The view registered for this position, or null.
     */
    public View findViewFromObject(int position) {
        Object object = objects.get(position);
        // Anything registered that isn't a View also yields null.
        return object instanceof View ? (View) object : null;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return false;
    }
}
