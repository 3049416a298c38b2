/*
 * Shows one singer's detail page: a header with picture, description and a comment button, above
 * three tabs (songs, albums, MVs) in a ViewPager, all inside a SingerDetailScrollView built in
 * createView. The singer comes either as a JSON string in the arguments, parsed at once, or from a
 * CmdGetSinger network request by id and name, and both paths end in showSinger. showSinger sets
 * the title, binds the header, builds the pager adapter from the singer's resId and slides the
 * loading overlay away. The singer and header views stay in fields so onClick can toggle the
 * description and open comments, and onDestroy tears down the child pages.
 */
package com.telmerex.imusic.controller.search.singer;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.PointF;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.telmerex.imusic.controller.base.BaseFragment;
import com.telmerex.imusic.controller.more.resComment.ResourcesComment;
import com.telmerex.imusic.controller.search.singer.view.SingerDetailScrollView;
import com.telmerex.imusic.skinmanager.loader.SkinManager;
import com.telmerex.imusic.utils.AppUtils;
import com.telmerex.imusic.utils.ViewUtil;
import com.telmerex.imusic.view.PagerSlidingTabStrip;
import com.telmerex.imusic.view.titleBar.TitleBar;
import com.telmerex.net.NetworkManager;
import com.telmerex.net.handler.QuietHandler;
import com.telmerex.net.imusic.CmdGetSinger;
import com.telmerex.net.imusic.element.Picture;
import com.telmerex.net.imusic.element.ResBase;
import com.telmerex.net.imusic.element.Singer;
import com.fenberen.xjiting.R;

import org.json.JSONException;
import org.json.JSONObject;

public class SingerDetailFragment extends BaseFragment implements ViewPager.OnPageChangeListener, View.OnClickListener {

    public static final String SINGER_OBJ_EXTRA = "singer_obj_extra";
    public static final String SINGER_ID_EXTRA = "singer_id_extra";
    public static final String SINGER_NAME_EXTRA = "singer_name_extra";
    /**
     * Each entry is a string resource id that serves as a tab title and is handed to the pager
     * adapter; the list fragment compares its list type against these same ids, so order and
     * values must stay in step.
     */
    protected int[] tabStrings = {R.string.search_result_tabs_song, R.string.search_result_tabs_album, R.string.search_result_tabs_mv};
    /**
     * One colour resource used for both the tab indicator and the selected tab text.
     */
    int indicatorColor = R.color.iting_v2_title_color;
    protected ViewPager viewPager;
    protected SingerDetailListFragmentAdapter adapter;
    /**
     * Null until loaded from JSON or the network; every consumer below checks it before use.
     */
    protected ResBase singer;
    private LinearLayout topLayout;
    private View loadingProgress;
    private SingerDetailScrollView scrollView;
    private PagerSlidingTabStrip tabStrip;
    private TextView infoFullText = null; //收起歌手信息
    private View infoBar = null; //展开歌手信息
    private TextView descText = null;
    private AlphaAnimation hideAnimation = new AlphaAnimation(1.0f, 0.0f);
    private AlphaAnimation showAnimation = new AlphaAnimation(0.0f, 1.0f);
    private Context context;

    public SingerDetailFragment() {
    }

    /**
     * Sets context here; createView falls back to getActivity() when it is still null. createView,
     * the tab setup and the network callbacks all use this field rather than getActivity().
     */
    public SingerDetailFragment(Context context) {
        this.context = context;
    }

    @Override
    public boolean isShowTitleBar() {
        return true;
    }

    @Override
    public void initTitleBar(TitleBar titleBar) {
        titleBar.setTitle("歌手");
    }

    @SuppressLint("InflateParams")
    @Override
    public View createView(LayoutInflater inflater, ViewGroup container,
                           Bundle savedInstanceState) {
        // One try wraps the whole setup, so a failure is only printed and whatever scroll view was
        // built is still returned.
        try {
            if (context == null) {
                context = getActivity();
            }
            scrollView = new SingerDetailScrollView(context);
            viewPager = scrollView.getViewPager();
            topLayout = scrollView.getTopLayout();
            loadingProgress = scrollView.findViewById(R.id.list_loading_progress);

            tabStrip = (PagerSlidingTabStrip) scrollView.findViewById(R.id.search_song_detail_indicator);
            tabStrip.setBackgroundColor(SkinManager.getInstance().getColor(R.color.pagerslidingtab_bg));
            DisplayMetrics dm = context.getResources().getDisplayMetrics();
            // Height in raw pixels, later used to size the pager.
            final int screenHeight = dm.heightPixels;
            Bundle bundle = getArguments();
            if (bundle != null) {
                String singerJSON = bundle.getString(SINGER_OBJ_EXTRA);
                // getLong returns 0 when the key is absent and the boxed result is never null, so
                // the request branch runs whenever no JSON string was passed.
                Long singerId = bundle.getLong(SINGER_ID_EXTRA);
                String singerName = bundle.getString(SINGER_NAME_EXTRA);

                // A passed JSON object takes priority over the id and name, and needs no network
                // call.
                if (singerJSON != null) {
                    loadSingerFromJson(screenHeight, singerJSON);
                } else if (singerId != null) {
                    requestSinger(screenHeight, singerId, singerName);
                }
            } else {
                AppUtils.showToast(context, "参数为空，无法获取歌手数据");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return scrollView;
    }

    /**
     * If parsing fails, singer keeps its previous value (null on first load), but showSinger still
     * runs so the overlay is removed and the null checks take over.
     */
    private void loadSingerFromJson(final int screenHeight, String singerJSON) {
        try {
            singer = ResBase.getResFromJSON(new JSONObject(singerJSON));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            showSinger(screenHeight, tabStrip);
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Error e) {
            e.printStackTrace();
        }
    }

    private void requestSinger(final int screenHeight, Long singerId, String singerName) {
        CmdGetSinger cmd = new CmdGetSinger();
        cmd.request.resid = singerId;
        cmd.request.singerName = singerName;
        // Only the id, the name and a parent id of 0 are sent.
        cmd.request.parentId = 0L;

        NetworkManager.getInstance().connector(context, cmd, new QuietHandler(context) {
            @Override
            protected void networkEnd(Object result) {
                try {
                    // The callback result is checked by type before the response is read.
                    if (result instanceof CmdGetSinger) {
                        CmdGetSinger cmd = (CmdGetSinger) result;
                        // Replaces any earlier singer with the response result; if that is null,
                        // the header stays unfilled and initPager logs and skips the adapter.
                        SingerDetailFragment.this.singer = cmd.response.result;
                        showSinger(screenHeight, tabStrip);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            protected void networkError(Object result, String msg, String responseString) {
                try {
                    AppUtils.showToast(context, "歌手信息获取失败:"+responseString);
                    // After the failure toast the fragment removes itself, closing the page.
                    getFragmentManager().beginTransaction().remove(SingerDetailFragment.this).commit();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Order matters: the header is bound before the pager is built, and the loading overlay is
     * animated away last.
     */
    private void showSinger(int screenHeight, PagerSlidingTabStrip tabStrip) {
        if (getTitleBar() != null && singer != null && singer.resName != null) {
            getTitleBar().setTitle(singer.resName);
        }

        //绑定歌手信息相关给界面赋值
        bindHeaderViews();
        initPager(screenHeight, tabStrip);
        loadingProgress.startAnimation(createSlideInAnimation());
    }

    /**
     * The adapter is built only for a non-null singer, because it needs the singer's resId; with
     * no singer nothing is attached to the pager.
     */
    private void initPager(int screenHeight, PagerSlidingTabStrip tabStrip) {
        try {
            if (viewPager != null) {
                if (singer != null) {
                    adapter = new SingerDetailListFragmentAdapter(getChildFragmentManager(), tabStrings, context, singer.resId,
                            viewPager);
                }
                if(singer == null){
                    Log.e("SingerDetailFragment","initPager singer is NULL");
                } else {
                    viewPager.setAdapter(adapter);
                    // The pager is the screen height minus 42 raw pixels, e.g. 1920 - 42 = 1878
                    // px, not a dp value.
                    LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                            screenHeight - 42);
                    viewPager.setLayoutParams(lp2);
                    viewPager.setOnPageChangeListener(this);
                    // With three tabs and a limit of 2, from any tab the other two stay in range,
                    // so all three pages are kept once created.
                    viewPager.setOffscreenPageLimit(2);
                    // The strip is bound only after the adapter is set, since it reads the pager's
                    // adapter to build its tabs.
                    tabStrip.setViewPager(viewPager);
                    styleTabStrip(tabStrip);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sizes are converted from dp at the screen density, e.g. at density 3.0 the underline is 3 px
     * and the indicator 6 px; divider colour and tab background of 0 leave both blank.
     */
    private void styleTabStrip(PagerSlidingTabStrip tabStrip) {
        DisplayMetrics dm = getResources().getDisplayMetrics();
        tabStrip.setShouldExpand(true);
        tabStrip.setDividerColor(0);
        tabStrip.setUnderlineHeight((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, dm));
        tabStrip.setIndicatorHeight((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, dm));
        tabStrip.setTextSize(ViewUtil.dip2px(context, 16));
        tabStrip.setIndicatorColorResource(indicatorColor);
        tabStrip.setSelectedTextColorResource(indicatorColor);
        tabStrip.setTabBackground(0);
        tabStrip.setTextColor(SkinManager.getInstance().getColor(R.color.tittle_text_color_normal));
    }

    //绑定歌手信息列表相关view数据并设置相关事件监听器
    private void bindHeaderViews() {
        try {
            // Falls back to a lookup by id when the scroll view did not supply the top layout.
            if (topLayout == null) {
                topLayout = (LinearLayout) scrollView.findViewById(R.id.singer_detail_top_layout);
            }

            View commentIcon = topLayout.findViewById(R.id.singer_detail_comment_icon);
            commentIcon.setOnClickListener(this);

            SimpleDraweeView ivSingerPic = (SimpleDraweeView) scrollView.findViewById(R.id.singer_picture);
            ivSingerPic.setFocusable(true);
            ivSingerPic.setFocusableInTouchMode(true);
            ivSingerPic.requestFocus();

            try {
                // Failure here is caught separately so the rest of the header is still bound.
                ivSingerPic.getHierarchy().setActualImageFocusPoint(new PointF(0.5f, 0.0f)); //设置图片从上边开始裁剪，而不是居中裁剪
            } catch (Exception e) {
                e.printStackTrace();
            }

            // 显示歌手信息
            infoFullText = (TextView) topLayout.findViewById(R.id.singer_info_full);
            infoBar = topLayout.findViewById(R.id.singer_info_bar);
            descText = (TextView) topLayout.findViewById(R.id.singer_desc);
            infoFullText.setOnClickListener(this);
            descText.setOnClickListener(this);

            // 歌手大图片
            if (singer != null) {
                // Uses the first picture's large image and falls back to the small one only when
                // the large is null; an empty URL leaves the view unset. Without pictures, a
                // Singer instance falls back to its resPic.
                if (singer.picture != null && singer.picture.size() > 0) {
                    Picture pic = singer.picture.get(0);

                    String imageUrl = pic.bigImage;
                    if (imageUrl == null) {
                        imageUrl = pic.smallImage;
                    }
                    if (!TextUtils.isEmpty(imageUrl)) {
                        ivSingerPic.setImageURI(Uri.parse(imageUrl));
                    }
                } else if (singer instanceof Singer) {
                    Singer singer0 = (Singer) singer;
                    if (!TextUtils.isEmpty(singer0.resPic)) {
                        ivSingerPic.setImageURI(Uri.parse(singer0.resPic));
                    }
                }

            }

            //歌手描述
            if (singer != null) {
                // Both the short and the full text get the same content; a null description
                // becomes a placeholder naming the singer.
                descText.setText(singer.resDesc == null ? "暂无歌手【" + singer.resName + "】的描述信息" : singer.resDesc);
                infoFullText.setText(singer.resDesc == null ? "暂无歌手【" + singer.resName + "】的描述信息" : singer.resDesc);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        // Child pages are destroyed through the adapter before both references are dropped;
        // viewPager is cleared only when an adapter existed.
        if (adapter != null) {
            try {
                adapter.destroyAll(viewPager);
            } catch (Exception e) {
                e.printStackTrace();
            }
            adapter = null;
            viewPager = null;
        }
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        // The two description ids swap between the short bar and the full text, so exactly one of
        // them is shown after each tap.
        switch (v.getId()) {
            // 收起歌手信息
            case R.id.singer_info_full: {
                if (infoBar != null) {
                    infoBar.setVisibility(View.VISIBLE);
                }
                if (infoFullText != null) {
                    infoFullText.setVisibility(View.GONE);
                }
                break;
            }
            // 展开歌手信息
            case R.id.singer_desc: {
                if (infoBar != null) {
                    infoBar.setVisibility(View.GONE);
                }
                if (infoFullText != null) {
                    infoFullText.setVisibility(View.VISIBLE);
                }
                break;
            }
            // 点击评论按钮
            case R.id.singer_detail_comment_icon: {
                // The singer's name is passed for both name arguments of the comment screen.
                if (singer != null)
                    ResourcesComment.show(context, singer.resId, singer.resType, singer.resName, singer.resName);
                break;
            }
            default:
                break;
        }
    }

    /**
     * The page listener is registered in initPager but none of its callbacks do anything.
     */
    @Override
    public void onPageSelected(int arg0) {

    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {

    }

    @Override
    public void onPageScrollStateChanged(int arg0) {

    }

    /**
     * Moves the view upward by its parent's full height over 300 ms; without fillAfter the view
     * would snap back, so the listener hides it when the animation ends.
     */
    private Animation createSlideInAnimation() {
        TranslateAnimation animation = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0,
                Animation.RELATIVE_TO_PARENT, 0, Animation.RELATIVE_TO_PARENT, 0, Animation.RELATIVE_TO_PARENT, (float) -1);
        animation.setDuration(300);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                loadingProgress.setVisibility(View.GONE);
            }
        });
        return animation;
    }

}
