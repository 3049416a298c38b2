/*
 * Builds a dialog with no title bar whose content is made in code: an inflated title bar with a
 * close button, then a vertical list with one inflated row per ListItem. Construction runs
 * initView, which calls getView to size everything to 80% of the screen width and then sets the
 * content view, so titleText and cancelBtn exist only after the constructor returns. A static
 * instance field holds the last dialog built. The close button and each clickable row cancel that
 * instance and clear it, and a row then reports its index through OnItemClick.
 */
package com.telmerex.imusic.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telmerex.imusic.skinmanager.loader.SkinManager;
import com.fenberen.xjiting.R;

public class ListDialog extends Dialog {

    /**
     * Last dialog built; the close button and row clicks set it back to null, so getInstance then
     * builds a fresh one.
     */
    private static ListDialog instance;

    private Activity activity;
    /**
     * Content width in pixels, set in getView to 80% of the screen width.
     */
    private int width ;
    /**
     * Screen density, set in getView; dip2px reads it, so it is 0 until getView has run.
     */
    private float density;

    protected ImageView cancelBtn ;

    private TextView titleText;

    protected View mView;

    /**
     * Builds a dialog only when none is held; while one is held the arguments are ignored, so a
     * call with other items returns the old list.
     */
    public static ListDialog getInstance(
            Activity activity, ListItem[] item, OnItemClick callback) {
        if (instance == null) {
            instance = new ListDialog(activity, item, callback);
        }
        return instance;
    }

    public ListDialog(Activity activity, ListItem[] item,
            OnItemClick callback) {
        super(activity, R.style.dialog);
        // Requested before initView calls setContentView, since window features must be requested
        // before content is set.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        initView(activity, item, callback);

        // Direct construction also replaces the shared instance, so getInstance returns whichever
        // dialog was built last.
        instance = this ;
    }

    private void initView(Activity activity, ListItem[] item,
            OnItemClick callback) {
        this.activity = activity;

        mView = getView(item, callback) ;
        setContentView(mView);
    }

    /**
     * Works only after construction, because titleText is looked up while getView builds the title
     * bar; returns this for chaining.
     */
    public ListDialog setTitle(String title) {
        titleText.setText(title);
        return this;
    }

    protected View getView(ListItem[] item, OnItemClick callback) {
        DisplayMetrics m = getScreenInfo(activity);
        // Example: a screen 1080 pixels wide gives a width of (int)(1080 * 0.8) = 864.
        width = (int) (m.widthPixels * 0.8);
        // Set here, before dip2px sizes the 40dp title bar below, which would otherwise come out 0
        // pixels high.
        density = activity.getResources().getDisplayMetrics().density;

        RelativeLayout dialog = new RelativeLayout(activity);
        dialog.setBackgroundColor(Color.WHITE);
        ViewGroup.LayoutParams llp = new ViewGroup.LayoutParams(
                width, ViewGroup.LayoutParams.MATCH_PARENT);
        dialog.setLayoutParams(llp);

        View titleLayout = LayoutInflater.from(activity).inflate(R.layout.dialog_list_title, null);
        // The fixed id 1 lets the list below anchor to the title with RelativeLayout.BELOW.
        titleLayout.setId(1);

        cancelBtn = (ImageView)titleLayout.findViewById(R.id.btnCancel);
        cancelBtn.setOnTouchListener(touchListener);
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing instance makes the next getInstance call build a new dialog instead of
                // returning this cancelled one.
                if(instance != null){
                    instance.cancel();
                    instance = null ;
                }
            }
        });

        titleText = (TextView)titleLayout.findViewById(R.id.dialogTitleText);
        dialog.addView(titleLayout,
                new RelativeLayout.LayoutParams(width, dip2px(activity, 40)));

        LinearLayout mLayout = new LinearLayout(activity);
        mLayout.setId(3);
        mLayout.setOrientation(LinearLayout.VERTICAL);
        mLayout.setBackgroundColor(Color.WHITE);
        RelativeLayout.LayoutParams lp2 = new RelativeLayout.LayoutParams(width,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        // place the item list below the title view (id 1)
        lp2.addRule(RelativeLayout.BELOW, 1);
        dialog.addView(mLayout, lp2);

        // A null array gives a dialog with only the title bar.
        if (item != null) {
            for (int i = 0; i < item.length; i++) {

                View itemView = View.inflate(activity, R.layout.dialog_list_item, null) ;
                ImageView icon = (ImageView) itemView.findViewById(R.id.list_item_icon);
                TextView txt = (TextView) itemView.findViewById(R.id.list_item_str);
                TextView txt2 = (TextView) itemView.findViewById(R.id.list_item_str2);

                // Clickable rows show their text in list_item_str, centred vertically; other rows
                // hide it and use list_item_str2.
                if(item[i].clickAble){
                    txt2.setVisibility(View.GONE);
                    txt.setGravity(Gravity.CENTER_VERTICAL);
                    txt.setText(item[i].itemStr);
                }else{
                	txt.setVisibility(View.GONE);
                    txt2.setText(item[i].itemStr);
                }

                // A nonzero resource id takes priority over a bitmap; with neither, the icon is
                // removed from the layout.
                if (item[i].itemIconId != 0) {
                    icon.setImageResource(item[i].itemIconId);
                } else if (item[i].itemIconImg != null) {
                    icon.setImageBitmap(item[i].itemIconImg);
                } else {
                    icon.setVisibility(View.GONE);
                }

                if(item[i].showG) {
                    itemView.findViewById(R.id.list_item_showgou).setVisibility(
                            View.VISIBLE);
                } else {
                    itemView.findViewById(R.id.list_item_showgou).setVisibility(
                            View.GONE);
                }

                if (item[i].clickAble) {
                    // Copied into a final local so each click handler reports the index of the row
                    // it was built for.
                    final int position = i;
                    itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The dialog is cancelled and cleared before the callback runs, so the
                            // callback can open a new dialog through getInstance.
                            if(instance != null){
                                instance.cancel();
                                instance = null ;
                            }
                            if (callback != null) {
                                callback.onItemClick(position);
                            }
                        }
                    });
                } else {
                    itemView.setClickable(false);
                }
                mLayout.addView(itemView, new LinearLayout.LayoutParams(width,
                        LinearLayout.LayoutParams.WRAP_CONTENT));

                // Separators go only between rows, so n items get n - 1 lines, each one pixel
                // high.
                if (i != item.length - 1) {
                    View line = new View(activity);
                    line.setBackgroundColor(0xAAAAAAAA);
                    mLayout.addView(line, new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.MATCH_PARENT, 1));
                }
            }
        }
        return dialog;
    }

    public static class ListItem {

    	/**
    	 * Defaults to true, so the four-argument constructor makes a clickable row.
    	 */
    	public boolean clickAble = true ;

        public ListItem(int itemIconId, Bitmap itemIconImg, String itemStr,
                boolean showG) {
            this.itemIconId = itemIconId;
            this.itemIconImg = itemIconImg;
            this.itemStr = itemStr;
            this.showG = showG ;
        }

        public ListItem(int itemIconId, Bitmap itemIconImg, String itemStr,
        			boolean showG, boolean clickAble) {
        	this.itemIconId = itemIconId;
        	this.itemIconImg = itemIconImg;
        	this.itemStr = itemStr;
        	this.showG = showG ;
        	this.clickAble = clickAble;
        }

        public int itemIconId;

        public Bitmap itemIconImg;

        public String itemStr;

        public boolean showG ;
    }

    /**
     * Receives the zero-based position of the clicked row in the ListItem array.
     */
    public interface OnItemClick {
        void onItemClick(int index);
    }

    public DisplayMetrics getScreenInfo(Activity activity) {
        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager windowManager = (WindowManager) activity
                .getSystemService(Context.WINDOW_SERVICE);
        windowManager.getDefaultDisplay().getMetrics(metrics);
        return metrics;
    }

    public int dip2px(Activity activity, int dip) {
        // Rounds to the nearest pixel: at density 2.0, 40dp gives (int)(80 + 0.5) = 80.
        return (int) (dip * density + 0.5f);
    }

    View.OnTouchListener touchListener =  new View.OnTouchListener() {

        @Override
        public boolean onTouch(View v, MotionEvent event) {

            // Only ImageView targets react: down shows the pressed skin drawable on a light grey
            // background, and up restores the normal drawable on a transparent one.
            if(v instanceof ImageView){
                ImageView view = (ImageView) v;
                switch (event.getAction()){
                    case MotionEvent.ACTION_DOWN:
                        view.setImageDrawable(SkinManager.getInstance().getDrawable(R.drawable.btn_dlg_close_bg_pressed));
                        view.setBackgroundColor(Color.parseColor("#ffe4e4e4"));
                        break ;
                    case MotionEvent.ACTION_UP:
                        view.setImageDrawable(SkinManager.getInstance().getDrawable(R.drawable.btn_dlg_close_bg_normal));
                        view.setBackgroundColor(Color.parseColor("#00000000"));
                        break ;
                }
            }

            // Returning false leaves the event unconsumed, so the close button's click listener
            // still fires.
            return false;
        }
    } ;
}
