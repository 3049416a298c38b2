/*
 * Shows one ring box: a header with its picture, price and description, and a list of its color
 * rings that can be previewed, opened in a menu or ordered. onCreate takes the box from the "json"
 * intent extra. If only "resid" is given, it fetches the box over the network, and the fetch
 * callback stores it and posts UPDATE_UI so the handler builds the list and header later. The list
 * adapter reads CRPlayer's shared state (current resId, progress, play and stop flags) to pick
 * each row's icon. A row tap hands the adapter to CRPlayer for playback. The back key and the
 * title bar back icon both release CRPlayer before finishing.
 */
package com.telmerex.imusic.cr;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.telmerex.imusic.controller.base.ProgressBaseActivity;
import com.telmerex.imusic.controller.menu.MenuAttribute;
import com.telmerex.imusic.controller.menu.MenuItemView;
import com.telmerex.imusic.utils.AppUtils;
import com.telmerex.imusic.utils.ServiceManager;
import com.telmerex.imusic.view.titleBar.TitleBar;
import com.telmerex.net.NetworkManager;
import com.telmerex.net.handler.QuietHandler;
import com.telmerex.net.imusic.CmdGetRingbox;
import com.telmerex.net.imusic.element.ColorRing;
import com.telmerex.net.imusic.element.RingBox;
import com.fenberen.xjiting.R;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class RingBoxActivity extends ProgressBaseActivity {

    ListView listView;//音乐盒列表
    TextView orderButton;//订购按钮
    private RingBox ringBox;//音乐盒数据

    private ListAdapter adapter;
    /**
     * Width in pixels taken from the display metrics in onCreate; setupHeader scales the header
     * picture from it.
     */
    int screenWidth = 0;

    /**
     * Comes from the "parentPath" intent extra, so it is null when that extra is absent; it is
     * copied into every row menu's attributes.
     */
    String parentPath = "";

    /**
     * These three drawables serve as the row progress view's background to show loading, playing
     * (pause button) or idle (play button).
     */
    int refreshIcon = R.drawable.refresh_ring;
    int pauseIcon = R.drawable.ic_cr_pause;
    int playIcon = R.drawable.ic_cr_play;

    /**
     * Loaded at the end of onCreate with a linear interpolator so the refresh icon spins at
     * constant speed; a row tap starts it on that row's progress view.
     */
    Animation loadingAnimation;//加载歌曲时的动画

    protected static final int UPDATE_UI = 1;
    /**
     * Created in onCreate and used only to carry UPDATE_UI from the network callback back to the
     * list and header setup.
     */
    private Handler handler;

    @Override
    public boolean isShowTitleBar() {
        return true;
    }

    @Override
    public void initTitleBar(TitleBar titleBar) {
        titleBar.setTitle("音乐盒");
    }

    /**
     * 当Activity在创建是调用的方法.
     *
     * @param savedInstanceState 为Activity储存的数据.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cr_ringbox);

        parentPath = getIntent().getStringExtra("parentPath");

        // Only a JSON parse failure closes the screen; a missing box continues here with ringBox
        // still null until the network result arrives.
        if (!parseIntent()) {
            finish();
        } else {
            listView = (ListView) findViewById(R.id.linring);// 播放列表
            orderButton = (TextView) findViewById(R.id.txtorder);
            // For a box the user already owns ("ismy"), ordering is greyed out and disabled,
            // though the listener is still attached.
            if (getIntent().getBooleanExtra("ismy", false)) {
                orderButton.setBackgroundColor(Color.GRAY);
                orderButton.setEnabled(false);

            }
            orderButton.setOnClickListener(orderClickListener);

            DisplayMetrics dm = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(dm);
            screenWidth = dm.widthPixels;

            // parseIntent may already have started loadRingBox, whose callback posts UPDATE_UI
            // only if handler is set by the time the response arrives.
            initHandler();
            // With inline JSON these build the list and header at once; with only a resid ringBox
            // is still null, so both return and the handler repeats them later.
            initScreenSize();
            setupHeader();

            // 加载动画
            loadingAnimation = AnimationUtils.loadAnimation(this, R.anim.loading_rotate);
            LinearInterpolator lin = new LinearInterpolator();
            loadingAnimation.setInterpolator(lin);
        }

    }

    /**
     * Does nothing until ringBox is set; otherwise sets the title to the box name, routes the back
     * icon to initViews, styles the list and binds a new adapter to the box's colorRingList on
     * every call.
     */
    private void initScreenSize() {
        if (ringBox != null) {
            getTitleBar().setTitle(ringBox.resName);

            getTitleBar().setOnBackIconClickListener(new TitleBar.OnBackIconClickListener() {
                @Override
                public void onBackIconClick() {
                    initViews();
                }
            });

            listView.setDivider(new ColorDrawable(getResources()
                    .getColor(R.color.v6_list_divider)));// 分隔线
            listView.setDividerHeight(1);// 数据列表项分隔线
            listView.setFooterDividersEnabled(true);// 底部分隔线
            listView.setOverScrollMode(ListView.OVER_SCROLL_NEVER);
            // Build adapter
            adapter = new ListAdapter(ringBox.colorRingList);
            listView.setAdapter(adapter);
        }
    }

    /**
     * 设置列表的头部的显示。
     * <p/>
     * 如果音乐盒描述为空，就隐藏描述。
     */
    private void setupHeader() {
        if (ringBox != null) {
            // Keeps a 720:320 aspect ratio; multiplying before dividing keeps integer precision,
            // e.g. a 1080-pixel width gives 1080 * 320 / 720 = 480 pixels.
            int sHeight = screenWidth * 320 / 720;// 高

            SimpleDraweeView iv = (SimpleDraweeView) findViewById(R.id.item_top_icon);
            iv.getLayoutParams().height = sHeight;
            //图片不为空
            if (!TextUtils.isEmpty(ringBox.getDefaultBigPic()))
                iv.setImageURI(Uri.parse(ringBox.getDefaultBigPic()));

            ((TextView) findViewById(R.id.item_price)).setText("价格:" + ringBox.price);
            // 描述信息
            TextView descriView = (TextView) findViewById(R.id.item_descrip);
            // A null, empty or whitespace-only description hides the view instead of showing a
            // blank line.
            if (ringBox.resDesc == null || ringBox.resDesc.trim().length() == 0) {
                descriView.setVisibility(View.GONE);
            } else {
                descriView.setText(ringBox.resDesc);
            }
        }
    }

    private void initHandler() {
        // A Handler built without a Looper binds to the thread running onCreate, so UPDATE_UI
        // rebuilds the views on the UI thread rather than the network callback's thread.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case UPDATE_UI:
                        initScreenSize();
                        setupHeader();
                        break;
                }
            }
        };
    }


    /**
     * 当点击\"系统回退键\"时调用的方法.
     */
    @Override
    public void onBackPressed() {
        // Routed through initViews so the preview player is released before the screen closes.
        initViews();
    }

    /**
     * 释放播放器并关闭当前界面.
     */
    void initViews() {
        // Releasing first stops any ring preview started from this list from outliving the screen.
        CRPlayer.getInstance().release();
        finish();
    }

    /**
     * 关于订购操作的回调函数.
     */
    View.OnClickListener orderClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            // Ignored until the box is loaded, since the purchase needs its resId, parentId and
            // parentPath.
            if (ringBox != null) {
                ServiceManager.getInstance().purchaseCRBTLocal(RingBoxActivity.this,
                        ringBox.resId, ringBox.parentId, ringBox.parentPath,
                        false, 0, null);
            }
        }
    };

    /**
     * 对Intent所包含的数据进行解析.
     *
     * @return 数据解析成功返回true; 否则返回false.
     */
    private boolean parseIntent() {
        try {
            // Inline JSON takes priority over the resid; with no JSON and a resid of zero or less,
            // nothing is loaded and the method still returns true.
            String data = getIntent().getStringExtra("json");
            long resId = getIntent().getLongExtra("resid", -1);
            if (data != null && data.length() > 0) {
                ringBox = new RingBox();
                ringBox.fromJSON(new JSONObject(data));
            } else if (resId > 0) {
                loadRingBox(resId);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            AppUtils.showToast(this, "数据解析错误！");
            return false;
        }
        return true;
    }

    /**
     * 根据音乐盒id获取音乐盒数据。
     *
     * @param box_id 音乐盒的ID.
     */
    private void loadRingBox(long box_id) {
        CmdGetRingbox req = new CmdGetRingbox();
        req.request.resId = box_id;
        NetworkManager.getInstance().connector(getContext(), req,
                new QuietHandler(getContext()) {
                    @Override
                    protected void networkEnd(Object result) {
                        if (result instanceof CmdGetRingbox) {
                            CmdGetRingbox resp = (CmdGetRingbox) result;
                            // Replaces ringBox with the response's result, which may be null; the
                            // handler's setup methods then do nothing.
                            ringBox = resp.response.result;
                            if (handler != null) {
                                handler.sendEmptyMessage(UPDATE_UI);
                            }
                        }
                    }

                    @Override
                    protected void networkError(Object reqPkg, String resultCode,
                                                String resultDesc) {
                        AppUtils.showToastWarn(context, resultDesc);
                        // On error the progress view is closed and the screen stays open with no
                        // box.
                        RingBoxActivity.this.closePregress();
                    }
                });
    }

    /**
     * 音乐盒列表的Adapter.
     */
    class ListAdapter extends BaseAdapter {
        private List<ColorRing> colorRings;
        private long itemId = 0;

        public ListAdapter(List<ColorRing> datas) {
            this.colorRings = datas;
        }

        public void setData(List<ColorRing> datas) {
            this.colorRings = datas;
            notifyDataSetChanged();
        }

        public int getCount() {
            // Returns 0 for a null list, otherwise the list size.
            return colorRings == null ? 0 : colorRings == null ? 1 : colorRings.size();
        }

        public Object getItem(int position) {
            Object obj = null;
            try {
                if (colorRings != null) {
                    // A negative position returns the whole list, and an out-of-range position is
                    // caught and yields null.
                    obj = position < 0 ? colorRings : colorRings.get(position);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return obj;
        }

        public long getItemId(int position) {
            // Every row reports id 0, so the list cannot tell rows apart by id.
            return 0;
        }

        /**
         * Item类.
         */
        class ViewHolder {
            TextView title;
            TextView subtitle;
            TextView listenCount;
            ImageView icon;
            CircleProgress progressBar;
        }

        private ViewHolder buildViewHolder(View v) {
            ViewHolder holder = new ViewHolder();
            holder.title = (TextView) v.findViewById(R.id.item_main_text);
            holder.subtitle = (TextView) v.findViewById(R.id.item_second_text);
            holder.listenCount = (TextView) v.findViewById(R.id.item_listencount);
            holder.icon = (ImageView) v.findViewById(R.id.item_right_icon);
            holder.progressBar = (CircleProgress) v.findViewById(R.id.roundBar4);
            v.setTag(holder);
            return holder;
        }

        /**
         * 设置数据到视图上
         * 该方法在定位可视范围内数据时经常被调用，
         * 因此只更新组件的数据，而不要在该方法内创建组件
         *
         * @param position    索引
         * @param convertView 待用的view
         * @param parent      ListView
         */
        public View getView(final int position, View convertView, ViewGroup parent) {

            ViewHolder holder;
            View view = convertView;
            if (view == null) {
                view = LayoutInflater.from(RingBoxActivity.this).inflate(R.layout.cr_index_item,
                        null);
                holder = buildViewHolder(view);

            } else {
                Object o = view.getTag();
                // Recycled views tagged with a RingBoxTitle (or untagged) cannot use this layout's
                // holder, so a fresh row is inflated instead.
                if (o == null || o instanceof RingBoxTitle) {
                    view = LayoutInflater.from(RingBoxActivity.this).inflate(R.layout.cr_index_item,
                            null);
                    holder = buildViewHolder(view);
                } else {
                    holder = (ViewHolder) o;
                }
            }
            // Recycled rows may carry another row's visibility, so both are reset each time.
            holder.icon.setVisibility(View.VISIBLE);
            holder.listenCount.setVisibility(View.GONE);

            final ViewHolder h = holder;
            // Reads colorRings directly, so position must be within the list bound by getCount.
            final String name = colorRings.get(position).resName;
            final String singer = colorRings.get(position).singer;
            final long resId = colorRings.get(position).resId;
            final long parentId = colorRings.get(position).parentId;

            holder.title.setText(name);
            holder.subtitle.setText(singer);

            holder.progressBar.setProgressColor(getResources().getColor(R.color.iting_v2_title_color));
            // 正在播放的歌曲
            if (resId == CRPlayer.getInstance().getResId()) {
                holder.progressBar.setMainProgress(CRPlayer.getInstance().getProcess());
                // 正在播放，显示为暂停按钮
                if (CRPlayer.getInstance().GetPlayStatus()) {
                    holder.progressBar.setBackgroundResource(pauseIcon);
                    holder.progressBar.clearAnimation();
                }
                // 未在播放：未停止时显示加载图标，否则显示播放按钮
                else if (!CRPlayer.isStop) {
                    holder.progressBar.setBackgroundResource(refreshIcon);
                } else {
                    holder.progressBar.setBackgroundResource(playIcon);
                }
            } else {
                // 非正在播放的歌曲
                holder.progressBar.setMainProgress(0);
                // Other rows always reset to zero progress and the play icon, clearing any
                // spinning animation left on a recycled view.
                holder.progressBar.setBackgroundResource(R.drawable.ic_cr_play);
                holder.progressBar.clearAnimation();
            }

            // 点击图标弹出菜单
            holder.icon.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Opening the menu stops any preview first, and the icon flips to an up arrow
                    // until closeMenu restores the down arrow.
                    CRPlayer.getInstance().release();
                    // 图标设置成向上箭头
                    h.icon.setImageResource(R.drawable.icon_arrow_up_sign);

                    MenuItemView menuItemView = new MenuItemView(RingBoxActivity.this) {
                        @Override
                        protected MenuAttribute initAttribute() {
                            MenuAttribute ma = new MenuAttribute();
                            ma.resId = resId;
                            ma.musicName = name;
                            ma.songerName = singer;
                            ma.parentId = parentId;
                            ma.resType = 4;
                            ma.musicType = 0;
                            Log.i("", "<><><><>" + parentPath);
                            ma.parentPath = parentPath;
                            // The menu type follows the same "ismy" extra that disables ordering:
                            // 8 for an owned box, 1 otherwise.
                            if (getIntent().getBooleanExtra("ismy", false)) {
                                ma.type = 8;
                            } else {
                                ma.type = 1;
                            }
                            return ma;
                        }

                        @Override
                        protected void closeMenu() {
                            super.closeMenu();
                            h.icon.setImageResource(R.drawable.icon_arrow_down_sign);
                        }
                    };
                    menuItemView.showMenu(false, null);// 显示菜单
                }
            });

            view.setOnClickListener(new View.OnClickListener() {

                public void onClick(View v) {
                    // Shows and spins the refresh icon at once; the row's final icon is set on a
                    // later getView pass after CRPlayer, given the adapter, updates its state.
                    final CircleProgress progressBar = h.progressBar;
                    progressBar.setBackgroundResource(refreshIcon);
                    if (progressBar != null) {
                        progressBar.startAnimation(loadingAnimation);
                    }
                    CRPlayer.getInstance().playColorRingFromNet(RingBoxActivity.this, adapter, (ColorRing) getItem(position));
                }
            });
            return view;
        }
    }

}
