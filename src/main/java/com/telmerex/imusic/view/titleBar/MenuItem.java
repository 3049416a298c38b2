/*
 * Declares a title bar menu entry. Its setters return a MenuItem, so calls can be chained. Items
 * are found again by icon name through TitleBar.getMenuItemByName. The icon can be given as a
 * Drawable or as a resource id.
 */
package com.telmerex.imusic.view.titleBar;

import android.graphics.drawable.Drawable;
import android.view.View;

/**
 * One entry of the title bar's menu row: a name, an optional icon or view, and a click listener.
 */
public interface MenuItem {

    /**
     * Called when the item's cell in the title bar is tapped.
     */
    interface OnMenuItemClickListener {
        void onMenuItemClick(MenuItem item);
    }

    boolean isShowIconName();

    MenuItem setShowIconName(boolean isShowIconName);

    OnMenuItemClickListener getOnMenuItemClickListener();

    MenuItem setOnMenuItemClickListener(OnMenuItemClickListener listener);

    MenuItem setIcon(Drawable icon);

    MenuItem setIcon(int iconId);

    Drawable getIcon();

    MenuItem setIconName(String iconName);

    String getIconName();

    MenuItem setCheckable(boolean isCheckable);

    boolean isCheckable();

    MenuItem setChecked(boolean isChecked);

    boolean isChecked();

    /**
     * setView lets the item supply its own view.
     */
    MenuItem setView(View view);

    View getView();

    MenuItem setVisible(boolean isVisible);

    boolean isVisible();
}
