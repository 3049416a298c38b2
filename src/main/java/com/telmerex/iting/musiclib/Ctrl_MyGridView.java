/*
 * Lets layouts inflate the library grid under this class name; the two-argument constructor is the
 * one XML inflation calls, and all behaviour comes from MyGridView.
 */
package com.telmerex.iting.musiclib;

import android.content.Context;
import android.util.AttributeSet;

import com.telmerex.imusic.view.MyGridView;

/**
 * The music library's grid inside a scrolling page: the app's MyGridView under the name its
 * layouts use.
 */
public class Ctrl_MyGridView extends MyGridView {

    public Ctrl_MyGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
