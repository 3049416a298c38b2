/*
 * The scrollable flag gates both touch entry points; when false, the pager neither steals touches
 * from its children nor handles its own, so no drag ever starts.
 */
package com.telmerex.imusic.controller.diy.utils;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * A ViewPager whose swiping can be turned off, leaving page changes to setCurrentItem.
 */
public class UnScrollViewPager extends ViewPager {
    /**
     * Swiping stays on until setScrollable(false).
     */
    private boolean scrollable = true;

    public UnScrollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScrollable(boolean scrollable) {
        this.scrollable = scrollable;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return scrollable && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return scrollable && super.onTouchEvent(ev);
    }
}
