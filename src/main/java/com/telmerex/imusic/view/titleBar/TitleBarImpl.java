/*
 * Builds a title bar from an inflated layout: a title text, a back icon and a container of menu
 * cells. The addIcon and addCheckBoxIcon overloads only queue TitleBarMenuItem objects in a list,
 * and nothing is drawn until getView rebuilds the container from that list. The back icon forwards
 * clicks to the listener stored by setOnBackIconClickListener, and each menu cell forwards clicks
 * to its own item's listener. cleanTilteBar forgets the queued items, while recycle drops the root
 * view, list, container, context and back listener.
 */
package com.telmerex.imusic.view.titleBar;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telmerex.imusic.skinmanager.loader.SkinManager;
import com.telmerex.imusic.utils.AppUtils;
import com.fenberen.xjiting.R;

import java.util.ArrayList;
import java.util.List;

public class TitleBarImpl implements TitleBar{
    private View rootView;//本baritem的根root
    private TextView titleView;//标题
    private ImageView iconView;//返回按钮
    /**
     * Receives the status bar top padding in initViews and the background color from Setback.
     */
    LinearLayout titleBarLayout;//titleBar的背景容器


    //与menu有关的布局
    private LinearLayout menuContainer;//装载item的容器
    /**
     * Null until the first accepted addIcon or addCheckBoxIcon call, and null again after
     * cleanTilteBar or recycle; getView leaves the container untouched while this is null.
     */
    private List<TitleBarMenuItem> menuItems;//存储item的list

    private OnBackIconClickListener backClickListener;//返回按钮的监听器

    private Context context;


    /**
     * Color is a color resource id resolved through the context, not an ARGB value; source is a
     * drawable resource id that replaces the back icon background set from the skin in initViews.
     */
    public void Setback(int Color,int source){
        titleBarLayout.setBackgroundColor(context.getResources().getColor(Color));
        iconView.setBackgroundResource(source);
    }

    public TitleBarImpl(Context context) {
        this.context  = context;
        // Inflated with a null parent, so the layout's root params only apply once the caller adds
        // rootView to a parent.
        rootView = LayoutInflater.from(context).inflate(
                R.layout.titlebar,
                null);
        // Must follow inflation because every lookup searches rootView.
        initViews();
    }

    void initViews() {
        titleBarLayout = (LinearLayout)rootView.findViewById(R.id.title_bar_ll);
        titleView = (TextView) rootView.findViewById(R.id.title_textView);
        iconView = (ImageView) rootView.findViewById(R.id.title_icon);
        menuContainer = (LinearLayout) rootView.findViewById(R.id.title_container_ll);
        // On KitKat and newer, top padding equal to the status bar height pushes the bar's
        // contents below the status bar.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            titleBarLayout.setPadding(0,AppUtils.getStatusBarHeight(context),0,0);
        }
        // Taken from the SkinManager singleton so the background follows the current skin.
        iconView.setBackgroundDrawable(SkinManager.getInstance().getDrawable(R.drawable.tilte_menu_drawable));
        iconView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicks made before a listener is set do nothing.
                if(backClickListener != null)backClickListener.onBackIconClick();
            }
        });
    }

    /**
     * Rebuilds every cell from menuItems on each call, emptying the container first so repeated
     * calls don't stack duplicates. A cell is a LinearLayout with 15dp side padding holding the
     * label, then either the item's checkbox view or a 25x25dp icon; an item with neither shows
     * only its label, and a hidden label still occupies no space because it is GONE.
     */
    @Override
    public View getView() {
        if(menuItems != null){
            menuContainer.removeAllViews();
            for(int i=0;i< menuItems.size();i++){
                final TitleBarMenuItem menuItem = menuItems.get(i);
                final LinearLayout layout = new LinearLayout(context);
                layout.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
                layout.setPadding(dipToPx(context, 15), 0, dipToPx(context,15), 0);
                layout.setGravity(Gravity.CENTER);
                TextView textView = new TextView(context);
                textView.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
                textView.setGravity(Gravity.CENTER_VERTICAL);
                textView.setText(menuItem.getIconName());
                textView.setTextSize(TypedValue.COMPLEX_UNIT_SP,16);
                textView.setTextColor(SkinManager.getInstance().getColor(R.color.iting_v2_subtitle_text_color));
                if(menuItem.isShowIconName()){
                    textView.setVisibility(View.VISIBLE);
                }else{
                    textView.setVisibility(View.GONE);
                }
                layout.addView(textView);
                // Checkable items add the view stored on the item, so the cell shows the same
                // CheckBox that the item's setChecked updates.
                if(menuItem.isCheckable()){
                    //checkbox menu item
                    layout.addView(menuItem.getView());
                }else if(menuItem.getIcon() != null){
                    //add icon menu item
                    final ImageView menuIcon = new ImageView(context);
                    LinearLayout.LayoutParams iconParams = new LinearLayout.LayoutParams(dipToPx(context, 25),dipToPx(context, 25));
                    menuIcon.setImageDrawable(menuItem.getIcon());
                    menuIcon.setLayoutParams(iconParams);
                    menuIcon.setScaleType(ImageView.ScaleType.CENTER);
                    layout.addView(menuIcon);
                }
                layout.setBackgroundDrawable(SkinManager.getInstance().getDrawable(R.drawable.tilte_menu_drawable));
                menuContainer.addView(layout);
                // The item's listener is read at click time, so a listener set on the item after
                // getView still fires.
                layout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(menuItem.getOnMenuItemClickListener() != null) menuItem.getOnMenuItemClickListener().onMenuItemClick(menuItem);
                    }
                });
            }
        }
        return rootView;
    }


    /**
     * Rounds to the nearest pixel: at density 2.75, 15dp gives 41.25 + 0.5 = 41.75, which the cast
     * truncates to 41.
     */
    int dipToPx(Context context,int dip) {
        return (int) (context.getResources().getDisplayMetrics().density * dip + 0.5F);
    }


    /**
     * Unlike the other overloads, this one accepts an empty name, has no icon and always shows the
     * label.
     */
    @Override
    public void addIcon(String iconName, MenuItem.OnMenuItemClickListener listener) {
        if(menuItems == null){
            menuItems = new ArrayList<>();
        }
        TitleBarMenuItem menuItem = new TitleBarMenuItem(context);
        menuItem.setIconName(iconName).setShowIconName(true).setOnMenuItemClickListener(listener);
        menuItems.add(menuItem);
    }
    @Override
    public void addIcon(String iconName, boolean isShowIconName,Drawable icon, MenuItem.OnMenuItemClickListener listener) {
        // A null or empty name is only logged; menuItems stays unchanged and the caller gets no
        // exception.
        if(TextUtils.isEmpty(iconName))Log.e("TitleBar","iconName can not be null,you should set iconName first when addIcon");else{
            if(menuItems == null){
                menuItems = new ArrayList<>();
            }
            TitleBarMenuItem menuItem = new TitleBarMenuItem(context);
            menuItem.setIconName(iconName).setIcon(icon).setShowIconName(isShowIconName).setOnMenuItemClickListener(listener);
            menuItems.add(menuItem);
        }
    }
    @Override
    public void addIcon(String iconName, boolean isShowIconName,int iconId, MenuItem.OnMenuItemClickListener listener) {
        // The drawable is resolved now, so an unknown resource id throws here rather than in
        // getView.
        addIcon(iconName,isShowIconName,context.getResources().getDrawable(iconId),listener);
    }
    @Override
    public void addIcon(String iconName,Drawable icon, MenuItem.OnMenuItemClickListener listener) {
        // The label is hidden, leaving the icon as the cell's only visible content.
        addIcon(iconName,false,icon,listener);
    }


    @Override
    public void addIcon(String iconName,int iconId, MenuItem.OnMenuItemClickListener listener) {
        addIcon(iconName,false,iconId,listener);
    }

    @Override
    public void addCheckBoxIcon(String iconName, MenuItem.OnMenuItemClickListener listener) {
        // Shows the label by default, unlike the icon-only overloads.
        addCheckBoxIcon(iconName,true, listener);
    }

    @Override
    public void addCheckBoxIcon(String iconName, boolean isShowIconName, MenuItem.OnMenuItemClickListener listener) {
        if(TextUtils.isEmpty(iconName))Log.e("TitleBar","iconName can not be null,you should set iconName first when addCheckBoxIcon");else{
            if(menuItems == null){
                menuItems = new ArrayList<>();
            }
            // A 15x15dp checkbox that is not clickable, so taps go to the surrounding cell;
            // setCheckable(true) is chained before setView so the item's setChecked will accept
            // changes.
            CheckBox checkBox = new CheckBox(context);
            checkBox.setLayoutParams(new LinearLayout.LayoutParams(dipToPx(context, 15),dipToPx(context, 15)));
            checkBox.setClickable(false);
            checkBox.setButtonDrawable(R.drawable.checkbox);
            checkBox.setGravity(Gravity.CENTER);
            TitleBarMenuItem menuItem = new TitleBarMenuItem(context);
            menuItem.setIconName(iconName).setCheckable(true).setShowIconName(isShowIconName).setView(checkBox).setOnMenuItemClickListener(listener);
            menuItems.add(menuItem);
        }
    }

    /**
     * Returns the first item whose name equals iconName, so with duplicate names later items can't
     * be reached; returns null when nothing matches or no item is queued.
     */
    @Override
    public MenuItem getMenuItemByName(String iconName) {
        if(menuItems != null){
            for(int i=0;i<menuItems.size();i++){
                if(menuItems.get(i) != null && menuItems.get(i).getIconName().equals(iconName)){
                    return menuItems.get(i);
                }
            }
            return null;
        }
        return null;
    }

    @Override
    public TitleBar setTitle(CharSequence title) {
        if(titleView != null){
            titleView.setText(title);
        }
        return this;
    }

    @Override
    public String getTitle() {
        // Null only when the layout had no title view.
        return (titleView != null)?titleView.getText().toString():null;
    }

    @Override
    public TitleBar setOnBackIconClickListener(OnBackIconClickListener listener) {
        this.backClickListener = listener;
        return this;
    }

    /**
     * Cells already built stay in the container, because getView skips the container while the
     * list is null.
     */
    @Override
    public void cleanTilteBar() {
        menuItems = null;//把模版的全部清掉
    }

    @Override
    public void recycle() {
        if(rootView != null){
            rootView.destroyDrawingCache();
            rootView = null;
        }
        if(menuItems != null){
            menuItems.clear();
            menuItems =  null;
        }
        context = null;
        if(menuContainer != null){
            menuContainer.destroyDrawingCache();
            menuContainer = null;
        }
        backClickListener = null;
    }
}
