/*
 * Holds no state of its own. The view only becomes focusable when built, and everything a marker
 * does is left to whoever implements MarkerListener.
 */
package com.telmerex.imusic.controller.diy.crdiy_0;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * One of the two handles at the ends of the ring editor's selection. The editor places it by its
 * layout params and gives it focus; it is an image that can take focus.
 */
public class MarkerView extends ImageView {

    /**
     * What the ring editor does when a marker is touched, moved by keys or focused.
     */
    public interface MarkerListener {
        void markerTouchStart(MarkerView marker, float pos);

        void markerTouchMove(MarkerView marker, float pos);

        void markerTouchEnd(MarkerView marker);

        void markerFocus(MarkerView marker);

        /**
         * velocity is handed to the listener as given, and this view defines no unit for it.
         */
        void markerLeft(MarkerView marker, int velocity);

        void markerRight(MarkerView marker, int velocity);

        void markerEnter(MarkerView marker);

        void markerKeyUp();

        void markerDraw();
    }

    public MarkerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFocusable(true);
    }
}
