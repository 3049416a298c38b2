/*
 * Lets layouts inflate the library list under this class name; the two-argument constructor is the
 * one XML inflation calls, and all behaviour comes from ScrollListView.
 */
package com.telmerex.iting.musiclib;

import android.content.Context;
import android.util.AttributeSet;

import com.telmerex.imusic.view.ScrollListView;

/**
 * The music library's list inside a scrolling page: the app's ScrollListView under the name its
 * layouts use.
 */
public class Ctrl_MyListView extends ScrollListView {

    public Ctrl_MyListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
