/*
 * Declares the title bar's operations. Menu items are added by name, with an optional icon given
 * as a Drawable or resource id, and an optional flag for showing the name. Items can be found
 * again by that name, and the title and back listener can be set.
 */
package com.telmerex.imusic.view.titleBar;

import android.graphics.drawable.Drawable;
import android.view.View;

/**
 * A screen's title bar: the title, the back icon and a row of menu items. TitleBarImpl builds it.
 */
public interface TitleBar {

    /**
     * Called when the back icon is tapped.
     */
    interface OnBackIconClickListener {
        void onBackIconClick();
    }

    View getView();

    void addIcon(String iconName, MenuItem.OnMenuItemClickListener listener);

    void addIcon(String iconName, boolean isShowIconName, Drawable icon, MenuItem.OnMenuItemClickListener listener);

    void addIcon(String iconName, boolean isShowIconName, int iconId, MenuItem.OnMenuItemClickListener listener);

    void addIcon(String iconName, Drawable icon, MenuItem.OnMenuItemClickListener listener);

    void addIcon(String iconName, int iconId, MenuItem.OnMenuItemClickListener listener);

    void addCheckBoxIcon(String iconName, MenuItem.OnMenuItemClickListener listener);

    void addCheckBoxIcon(String iconName, boolean isShowIconName, MenuItem.OnMenuItemClickListener listener);

    /**
     * Looks up an item by the name it was added with.
     */
    MenuItem getMenuItemByName(String iconName);

    /**
     * setTitle takes any CharSequence and returns the bar for chaining, while getTitle returns a
     * String.
     */
    TitleBar setTitle(CharSequence title);

    String getTitle();

    TitleBar setOnBackIconClickListener(OnBackIconClickListener listener);

    void cleanTilteBar();

    void recycle();
}
