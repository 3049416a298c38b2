/*
 * Makes every scroll last the same time: both startScroll overloads hand DURATION to Scroller in
 * place of any duration the caller asks for.
 */
package com.telmerex.iting.musiclib.model;

import android.content.Context;
import android.view.animation.Interpolator;
import android.widget.Scroller;

/**
 * A scroller that takes a fixed 800 ms for every page change, so the banner's pages slide slowly.
 */
public class MyScroller extends Scroller {
    private static final int DURATION = 800;

    public MyScroller(Context context, Interpolator interpolator) {
        super(context, interpolator);
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy, int duration) {
        // The duration passed in is dropped, so a 1-pixel move and a full-page move both take 800
        // ms.
        super.startScroll(startX, startY, dx, dy, DURATION);
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy) {
        // The four-argument form would otherwise use Scroller's default duration, so it is pinned
        // as well.
        super.startScroll(startX, startY, dx, dy, DURATION);
    }
}
