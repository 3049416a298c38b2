/*
 * Holds the state of one title bar menu entry: its label and whether the label is shown, an
 * optional icon, an optional custom view, checkable and checked flags, a visibility flag and a
 * click listener. Every setter returns the item, so calls can be chained as TitleBarImpl does when
 * it builds entries. The stored context is used only to turn an icon resource id into a drawable.
 */
package com.telmerex.imusic.view.titleBar;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.CheckBox;

public class TitleBarMenuItem implements MenuItem {
    private String iconName;
    private boolean showIconName;
    private boolean checkable;
    private boolean checked;
    private boolean visible;

    /**
     * For checkable entries this is the CheckBox that setChecked keeps in sync with the checked
     * flag.
     */
    private View customView;

    private Drawable icon;
    private OnMenuItemClickListener onMenuItemClickListener;

    private Context context;


    @Override
    public boolean isShowIconName() {
        return showIconName;
    }

    @Override
    public MenuItem setShowIconName(boolean isShowIconName) {
        this.showIconName = isShowIconName;
        return this;
    }

    public TitleBarMenuItem(Context context) {
        this.context = context;
    }

    @Override
    public OnMenuItemClickListener getOnMenuItemClickListener() {
        return onMenuItemClickListener;
    }

    @Override
    public MenuItem setOnMenuItemClickListener(OnMenuItemClickListener listener) {
        this.onMenuItemClickListener = listener;
        return this;
    }

    @Override
    public MenuItem setIcon(Drawable icon) {
        this.icon = icon;
        return this;
    }

    /**
     * Resolves through the constructor's context, so it needs a non-null context and a valid
     * resource id.
     */
    @Override
    public MenuItem setIcon(int iconId) {
        setIcon(context.getResources().getDrawable(iconId));
        return this;
    }

    @Override
    public Drawable getIcon() {
        return icon;
    }

    @Override
    public MenuItem setIconName(String iconName) {
        this.iconName = iconName;
        return this;
    }

    @Override
    public String getIconName() {
        return iconName;
    }

    @Override
    public MenuItem setCheckable(boolean isCheckable) {
        this.checkable = isCheckable;
        return this;
    }

    @Override
    public boolean isCheckable() {
        return checkable;
    }

    /**
     * Ignored unless setCheckable(true) came first, so order matters when chaining. When the
     * custom view is a CheckBox its displayed state is updated as well; for any other view only
     * the flag changes.
     */
    @Override
    public MenuItem setChecked(boolean isChecked) {
        if(checkable){ //only can be set when checkable
            this.checked = isChecked;
            if(getView() != null && getView() instanceof CheckBox){
                ((CheckBox)getView()).setChecked(checked);
            }
        }
        return this;
    }

    @Override
    public boolean isChecked() {
        return checked;
    }

    @Override
    public MenuItem setView(View view) {
        this.customView  = view;
        return this;
    }

    @Override
    public View getView() {
        return customView;
    }

    @Override
    public MenuItem setVisible(boolean isVisible) {
        this.visible = isVisible;
        return this;
    }

    @Override
    public boolean isVisible() {
        return visible;
    }
}
