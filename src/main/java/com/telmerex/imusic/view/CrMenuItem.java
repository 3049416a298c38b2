/*
 * Builds a menu entry from an inflated layout that holds an icon and a label, and turns raw touch
 * events into clicks for a DoClick listener. Every public constructor goes through the private
 * one, which inflates the layout and reads the pressed colour; only then does it set the icon, the
 * text and the touch handler, because those setters need iconView and textView to exist. The touch
 * handler paints pressedColor behind the icon on press and clears it on release or cancel. It
 * calls the listener only when the release lands inside the item's bounds. setEnabled greys the
 * text and, on API 11 and up, fades the icon.
 */
package com.telmerex.imusic.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telmerex.globalLibrary.util.BitmapUtil;
import com.telmerex.globalLibrary.util.PhoneUtil;
import com.telmerex.imusic.skinmanager.loader.SkinManager;
import com.fenberen.xjiting.R;

public class CrMenuItem extends LinearLayout {
    private Context context;
    private ImageView iconView;
    private TextView textView;
    private Bitmap image;
    private DoClick clickListener;
    private int pressedColor;

    /**
     * Shared setup for the public constructors, so that every item has its views inflated and
     * pressedColor loaded before any setter runs.
     */
    private CrMenuItem(Context context) {
        super(context);
        initView(context);
    }

    /**
     * @param context
     * @param iconBitmap 菜单的图标
     * @param text       菜单的文字
     */
    public CrMenuItem(Context context, Bitmap iconBitmap, CharSequence text) {
        this(context);
        // The bitmap is shown as given and is also kept in image.
        this.setImageBitmap(iconBitmap);
        this.setText(text);
        // The one-bitmap overload installs the same colour-based touch handler as the two-bitmap
        // overload, so the icon's look on press comes only from pressedColor.
        this.setClickEffect(iconBitmap);
    }

    /**
     * @param normalIconBitMap   菜单图标的原图
     * @param pressedIconBitMap  点击之后菜单图标的图片
     * @param text
     */
    public CrMenuItem(Context context, Bitmap normalIconBitMap, Bitmap pressedIconBitMap, CharSequence text) {
        this(context);
        this.setImageBitmap(normalIconBitMap);
        this.setText(text);
        this.setClickEffect(normalIconBitMap, pressedIconBitMap);
    }

    /**
     * @param context
     * @param iconResId 图片的id
     * @param text      菜单的文字
     */
    public CrMenuItem(Context context, int iconResId, CharSequence text) {
        this(context);
        this.setImageResource(iconResId);
        this.setText(text);
        this.setClickEffect(iconResId);
    }

    /**
     * @param context
     * @param normalIconResId  菜单按钮的原图的id
     * @param pressedIconResId  菜单按钮点击之后的图的id
     * @param text
     */
    public CrMenuItem(Context context, int normalIconResId, int pressedIconResId, CharSequence text) {
        this(context);
        this.setImageResource(normalIconResId);
        this.setText(text);
        this.setClickEffect(normalIconResId, pressedIconResId);
    }

    /**
     * Inflates cr_menu_item with this layout as parent, so the icon and text views are found among
     * this item's own children.
     */
    private void initView(Context context) {
        this.context = context;
        LayoutInflater.from(context).inflate(R.layout.cr_menu_item, this);
        iconView = (ImageView) findViewById(R.id.cr_menu_icon);
        textView = (TextView) findViewById(R.id.cr_menu_text);
        // Read once from the plain resources, not through SkinManager, so a later skin change does
        // not alter the press colour of existing items.
        pressedColor = getResources().getColor(R.color.v6_item_pressed_color);
    }

    /**
     * Prefers the skin's drawable for this id, converted to a bitmap. Any exception or
     * OutOfMemoryError on that path falls back to decoding the packaged resource directly. Either
     * way the result is stored in image and then shown.
     */
    public void setImageResource(int iconResId) {
        // 尝试导入皮肤中的图片，如果皮肤没有此图片，则使用原图
        Drawable drawable;
        try {
            SkinManager skinManager = SkinManager.getInstance();
            drawable = skinManager.getDrawable(iconResId);
            image = BitmapUtil.drawableToBitmap(drawable);
        } catch (Exception e) {
            Resources res = context.getResources();
            image = BitmapFactory.decodeResource(res, iconResId);
            e.printStackTrace();
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            Resources res = context.getResources();
            image = BitmapFactory.decodeResource(res, iconResId);
        }
        iconView.setImageBitmap(image);
    }

    public void setImageBitmap(Bitmap pressBitmap) {
        iconView.setImageBitmap(pressBitmap);
        image = pressBitmap;
    }

    public void setText(CharSequence text) {
        textView.setText(text);
    }

    public void setText(int resId) {
        textView.setText(resId);
    }

    public void setTextColor(int color) {
        textView.setTextColor(color);
    }

    /**
     * 给菜单的图标添加点击效果,使用色值的形式
     *
     * @param iconResId 菜单图标的资源id
     */
    public void setClickEffect(final int iconResId, final int presedIconResId) {
        // Returning true only for ACTION_DOWN claims the gesture, which keeps MOVE, UP and CANCEL
        // coming to this listener. If DOWN returned false, the item would stop getting events and
        // the highlight would never be cleared.
        setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View arg0, MotionEvent event) {
                boolean block = false;
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        iconView.setBackgroundColor(pressedColor);
                        block = true;
                        break;
                    case MotionEvent.ACTION_CANCEL:
                        iconView.setBackgroundColor(Color.TRANSPARENT);
                        break;
                    case MotionEvent.ACTION_MOVE:
                        break;
                    case MotionEvent.ACTION_UP:
                        iconView.setBackgroundColor(Color.TRANSPARENT);
                        // Event coordinates are local to this view. A finger dragged off the item
                        // (x = -5, or x greater than getWidth()) clears the highlight but fires no
                        // click. A release exactly on an edge still counts as inside.
                        if (event.getX() <= getWidth() && event.getX() >= 0 && event.getY() <= getHeight()
                                && event.getY() >= 0) {

                            if (clickListener != null) {
                                clickListener.onClick(CrMenuItem.this);
                            }
                        }
                        break;
                }
                return block;
            }
        });
    }

    /**
     * 给菜单的图标添加点击效果,使用色值的形式
     *
     * @param normalIconBitmap   菜单原始模式的图标
     * @param pressedIconBitmap  菜单在点击之后的图标
     */
    public void setClickEffect(final Bitmap normalIconBitmap,
                               final Bitmap pressedIconBitmap) {
        // Same press, cancel and release behaviour as the id-based overload above.
        setOnTouchListener(new View.OnTouchListener() {

            public boolean onTouch(View arg0, MotionEvent event) {
                boolean block = false;
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        iconView.setBackgroundColor(pressedColor);
                        block = true;
                        break;
                    case MotionEvent.ACTION_CANCEL:
                        iconView.setBackgroundColor(Color.TRANSPARENT);
                        break;
                    case MotionEvent.ACTION_MOVE:
                        break;
                    case MotionEvent.ACTION_UP:
                        iconView.setBackgroundColor(Color.TRANSPARENT);

                        if (event.getX() <= getWidth() && event.getX() >= 0
                                && event.getY() <= getHeight()
                                && event.getY() >= 0) {

                            if (clickListener != null) {
                                clickListener.onClick(CrMenuItem.this);
                            }
                        }

                        break;
                }
                return block;
            }
        });
    }

    /**
     * 给菜单的图标添加点击效果,使用色值的形式
     *
     * @param pressedIconBitmap  菜单在点击之后的图标
     */
    public void setClickEffect(final Bitmap pressedIconBitmap) {
        // Two nulls cannot bind to int, so this call resolves to the Bitmap overload and installs
        // its colour touch handler.
        setClickEffect(null, null);
    }

    /**
     * 给菜单的图标添加点击效果,使用色值的形式
     *
     * @param iconResId
     */
    public void setClickEffect(final int iconResId) {
        // As above, the null arguments select the Bitmap overload, so resource ids take the same
        // press handling as bitmaps.
        setClickEffect(null, null);
    }

    /**
     * Text turns #c4c4c4 when disabled and #222222 when enabled. ImageView.setAlpha(float) exists
     * only from API 11, hence the version check; older devices keep a fully opaque icon.
     * super.setEnabled runs last, after the visual change.
     */
    @Override
    public void setEnabled(boolean enable) {
        if (!enable) {
            this.setTextColor(Color.parseColor("#c4c4c4"));
            if (context != null && PhoneUtil.getInstance(context).getPhoneSDK() >= 11){
                this.iconView.setAlpha(0.4f);
            }
        } else {
            this.setTextColor(Color.parseColor("#222222"));
            if (context != null && PhoneUtil.getInstance(context).getPhoneSDK() >= 11){
                this.iconView.setAlpha(1.0f);
            }
        }
        super.setEnabled(enable);
    }
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Returns a same-size ARGB_8888 bitmap that keeps the source's alpha and takes the given
     * colour's RGB, giving a solid-colour silhouette. extractAlpha yields an alpha-only mask, and
     * drawing a mask fills it with the paint colour scaled by the mask. For example, a source
     * pixel at alpha 128 painted with opaque red comes out red at about alpha 128. A fully
     * transparent color gives a fully transparent result.
     */
    public static Bitmap getAlphaBitmap(Bitmap bmp, int color) {
        // 创建与原图同尺寸的Bitmap
        Bitmap b = Bitmap.createBitmap(bmp.getWidth(), bmp.getHeight(),
                Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(b);
        Paint p = new Paint();
        // 将色值设置到画笔中
        // 如果图片为全透明的，或者不透明区域为黑色时。此处画笔中的颜色不要设置为全透明，否则，最终的图片也会是全透明的
        p.setColor(color);
        // 将原图的不透明区域染成画笔的颜色。
        c.drawBitmap(bmp.extractAlpha(), 0, 0, p);
        return b;
    }

    /**
     * 单击事件监听器
     *
     */
    public interface DoClick {

        /**
         * Called from the touch handler on ACTION_UP, with this item as the view.
         */
        void onClick(View v);
    }

    /**
     * Holds a single DoClick. A second call replaces the first, and null stops click callbacks.
     * This overloads View.setOnClickListener rather than overriding it; only the touch handlers
     * above call the stored listener.
     */
    public void setOnClickListener(DoClick clickListener) {
        this.clickListener = clickListener;
    }
}
