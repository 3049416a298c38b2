/*
 * Adds nothing: its only constructor, the one layout inflation uses, passes straight to
 * QLXListView, so all behaviour comes from there.
 */
package com.telmerex.imusic.controller.diy.view;

import android.content.Context;
import android.util.AttributeSet;

import com.telmerex.imusic.view.listview.QLXListView;

/**
 * The DIY screens' pull-to-refresh list: the app's QLXListView under the name their layouts use.
 */
public class XLListView extends QLXListView {

    public XLListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
