/*
 * Adds nothing: its only constructor is the one layout inflation uses, and it passes straight to
 * the app's view, which does all the drawing.
 */
package com.telmerex.imusic.controller.diy.tools;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The DIY screens' round avatar: the app's CircleImageView under the name their layouts use.
 */
public class CircleImageView extends com.telmerex.imusic.view.CircleImageView {

    public CircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
