/*
 * A lyric view for the ring editor: it takes all of ScrollLyricView's behaviour and only sets the
 * highlight colour from the layout's diy_lyricView attributes.
 */
package com.telmerex.imusic.controller.diy.lrc;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;

import com.telmerex.imusic.controller.playerpage.lrc.ScrollLyricView;
import com.fenberen.imusicdiy.R;

/**
 * The ring editor's scrolling lyric: the player's ScrollLyricView, its highlight taken from the
 * DIY screens' own attribute. Like it, it must sit in a ScrollView.
 */
public class DIYScrollLyricView extends ScrollLyricView {

    public DIYScrollLyricView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Reads the attributes set on this view in XML; when diy_highlightColor is absent, the
        // highlight stays Color.GREEN. The TypedArray is recycled once the colour is read, as
        // Android requires.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.diy_lyricView);
        setHighlightColor(a.getColor(R.styleable.diy_lyricView_diy_highlightColor, Color.GREEN));
        a.recycle();
    }
}
