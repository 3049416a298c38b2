/*
 * Hosts the app's main screen: a header with search and more buttons, three top buttons and a
 * six-page ViewPager whose lower tab strip is shown only for the online pages. createView inflates
 * the layout, and initViews builds the pager, the cached page adapter and the tab strip, then
 * picks the first page. Button clicks and pager swipes both end in selectTab, which restyles the
 * buttons, moves the pager and records an analytics event. The skin manager marks a theme change,
 * and the next onResume reapplies the selected colours.
 */
package com.telmerex.imusic.controller.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telmerex.globalLibrary.util.AppUtil;
import com.telmerex.globalLibrary.util.NetworkUtil;
import com.telmerex.imusic.controller.base.BaseFragment2;
import com.telmerex.imusic.controller.homeview.HomeMainFragment;
import com.telmerex.imusic.controller.more.MoreMainFragment;
import com.telmerex.imusic.controller.songForm.RadioFragment;
import com.telmerex.imusic.controller.songForm.SongFormMusicFragment;
import com.telmerex.imusic.controller.songForm.SongRankingFragment;
import com.telmerex.imusic.cr.CrIndexFragment;
import com.telmerex.imusic.skinmanager.listener.ISkinUpdate;
import com.telmerex.imusic.skinmanager.loader.SkinManager;
import com.telmerex.imusic.utils.AppUtils;
import com.telmerex.imusic.utils.EventHelper;
import com.telmerex.imusic.utils.QASUtil;
import com.telmerex.imusic.utils.SizeUtils;
import com.telmerex.imusic.view.PagerSlidingTabStripNew;
import com.telmerex.imusic.view.titleBar.TitleBar;
import com.telmerex.iting.musiclib.MusicLibRecommendFragment;
import com.fenberen.xjiting.R;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

/**
 * Registered as the click listener of every header button and as a skin listener between onResume
 * and onDetach.
 */
public class MainFragmentNew extends BaseFragment2 implements View.OnClickListener, ISkinUpdate {

    /**
     * Click targets for the three top buttons; the TextViews inside them are restyled separately
     * in selectTab.
     */
    private LinearLayout mineBtnLayout;
    private LinearLayout onlineBtnLayout;
    private LinearLayout crBtnLayout;

    /**
     * Pager positions of the online sub-pages; page 0 is the mine page and page 5 is the cr page,
     * so the online button covers positions 1 to 4.
     */
    public static final int INDEX_COMMOND = 1;    // 推荐
    public static final int INDEX_GEDAN = 2;      // 歌单
    public static final int INDEX_ORDER = 3;      // 排行
    public static final int INDEX_RADIO = 4; 	  // 电台


    /**
     * Values passed to selectPage; PAGE_ONLINE matches INDEX_COMMOND, so "online" opens the
     * recommend page.
     */
    public static final int PAGE_MINE = 0;
    public static final int PAGE_ONLINE = 1;
    public static final int PAGE_COLOR_RING = 5;

    private ImageView searchBtn;
    private ImageView moreBtn;
    private TextView mineBtn;
    private TextView onlineBtn;
    private TextView crBtn;

    private View rootView;
    private ViewPager viewPager;
    private LinearLayout mainBarLayout;
    private PagerSlidingTabStripNew tabStrip;
    private MusicLibAdapter adapter;
    private Context context;

    /**
     * Page cache keyed by pager position (0 to 5), filled lazily by MusicLibAdapter.getItem so
     * each position gets at most one fragment instance.
     */
    private Map<Integer, Fragment> fragments = new HashMap<Integer, Fragment>();

    @Override
    public boolean isShowTitleBar() {
        return false;
    }

    @Override
    public void initTitleBar(TitleBar titleBar) {

    }

    /**
     * Returns the inflated root, or null after asking AppUtil to exit the app if any step of view
     * setup throws.
     */
    @Override
    public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        try {
            // Inflated without a parent, so the layout root's own layout params are not applied
            // against the container.
            rootView = inflater.inflate(R.layout.main_fragment_new, null);
            context = getActivity();

            // initViews must run before bindClickListeners, which dereferences the buttons it
            // looks up.
            initViews();
            bindClickListeners();

            return rootView;
        } catch (Exception e) {
            e.printStackTrace();
            // 出现异常时退出应用
            if(getActivity() != null) {
                AppUtil.exitApp(getActivity());
            }

            return null;
        }
    }

    /**
     * Set by onThemeUpdate and consumed by onResume, so colours are reapplied once per theme
     * change rather than on every resume.
     */
    private boolean themeChanged = false;

    /**
     * Attaches to the skin manager on each resume; detaching happens only in onDetach.
     */
    @Override
    public void onResume() {
        super.onResume();

        SkinManager.getInstance().attach(this);

        try {
            if (themeChanged) {
                themeChanged = false;
                // Maps the current page back to its button: 0 is mine, 5 is cr, and every other
                // position (1 to 4) is online. Only the selected button's colour and the tab
                // strip's text colour are reapplied here.
                if (viewPager.getCurrentItem() == 0) {
                    mineBtn.setTextColor(getResources().getColor(
                            R.color.main_tab_select));
                } else if (viewPager.getCurrentItem() == 5) {
                    crBtn.setTextColor(getResources().getColor(
                            R.color.main_tab_select));
                } else {
                    onlineBtn.setTextColor(getResources().getColor(
                            R.color.main_tab_select));
                }
                tabStrip.setTextColor(SkinManager.getInstance().getColor(
                        R.color.tittle_text_color_normal));
            }
     } catch (Exception e) {
         e.printStackTrace();
     }
    }

    /**
     * 初始化控件
     */
    private void initViews() {
        // Exceptions are only printed, so a failure partway leaves later fields null and the rest
        // of setup skipped.
        try {
            mainBarLayout = (LinearLayout) rootView
                    .findViewById(R.id.main_bar_layout);
            // On API 19 and up, pushes the header down by the status-bar height, keeping it below
            // the status bar.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                mainBarLayout.setPadding(0,
                        AppUtils.getStatusBarHeight(context), 0, 0);
            }

            searchBtn = (ImageView) rootView.findViewById(R.id.search_btn);
            moreBtn = (ImageView) rootView.findViewById(R.id.more_btn);
            mineBtn = (TextView) rootView.findViewById(R.id.mine_btn);
            onlineBtn = (TextView) rootView.findViewById(R.id.online_btn);
            crBtn = (TextView) rootView.findViewById(R.id.cr_btn);
            mineBtnLayout = (LinearLayout)rootView.findViewById(R.id.mine_btn_ll);
            onlineBtnLayout = (LinearLayout)rootView.findViewById(R.id.online_btn_ll);
            crBtnLayout = (LinearLayout)rootView.findViewById(R.id.cr_btn_ll);

            tabStrip = (PagerSlidingTabStripNew) rootView
                    .findViewById(R.id.indicator);
            viewPager = (ViewPager) rootView
                    .findViewById(R.id.main_viewpager);
            // The adapter uses the activity's FragmentManager, not a child manager of this
            // fragment.
            adapter = new MusicLibAdapter(getActivity().getSupportFragmentManager());
            viewPager.setAdapter(adapter);
            // A limit of 6 covers all six pages, so once created every page stays attached while
            // the user swipes.
            viewPager.setOffscreenPageLimit(6);
            tabStrip.setViewPager(viewPager);
            tabStrip.setOnPageChangeListener(pageChangeListener);
            initTabStrip();
            // Starts on the online (recommend) page; with no network detected, immediately
            // switches again to the mine page, so two page_tab events are sent in that case.
            selectPage(PAGE_ONLINE);
            if (!NetworkUtil.isNetworkConnectivity(getActivity())) {
                selectPage(PAGE_MINE);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fixes tab sizes in pixels from dp; at density 3.0 the underline is 1 dp = 3 px and the
     * indicator 2 dp = 6 px.
     */
    private void initTabStrip() {
        // Colour 0 is fully transparent ARGB, so tab dividers are not visible.
        int lineColor = 0;
        DisplayMetrics dm = getResources().getDisplayMetrics();

        tabStrip.setShouldExpand(true);
        tabStrip.setDividerColor(lineColor);
        tabStrip.setUnderlineHeight((int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 1, dm));
        tabStrip.setIndicatorHeight((int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 2, dm));
        tabStrip.setTextSize(SizeUtils.getInstance(getActivity())
                .getDip2Int(14));
        // Resource id 0 is passed as the tab background.
        int tabBackgroundResId = 0;

        initTabColors();
        tabStrip.setTabBackground(tabBackgroundResId);
    }

    /**
     * Normal tab text uses the skin manager's colour so it follows theme changes; the indicator
     * and selected text use the app's own resources.
     */
    private void initTabColors() {
        tabStrip.setIndicatorColor(getResources().getColor(
                R.color.iting_v2_title_color));
        tabStrip.setTextColor(SkinManager.getInstance().getColor(
                R.color.tittle_text_color_normal));
        tabStrip.setSelectedTextColor(getResources().getColor(
                R.color.main_tab_select));
    }

    /**
     * The three top buttons listen on their enclosing layouts, so taps anywhere in the layout
     * count.
     */
    private void bindClickListeners() {
        searchBtn.setOnClickListener(this);
        moreBtn.setOnClickListener(this);

        mineBtnLayout.setOnClickListener(this);
        onlineBtnLayout.setOnClickListener(this);
        crBtnLayout.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        try {
            switch (v.getId()) {
                case R.id.search_btn:
                    // When EventHelper.isRubbish returns true for this key with 700, the tap is
                    // dropped before any event is recorded.
                    if (EventHelper.isRubbish(getActivity(), "main_fragment_goto_search", 700))
                        return;
                    recordEvent("activity_search_edit", "");
                    QASUtil.startSearch();
                    SearchFragment fragment = new SearchFragment();
                    // The search page is added into this fragment's own container without a
                    // back-stack entry; commitAllowingStateLoss keeps a commit after state saving
                    // from throwing, at the cost of that change possibly not being restored.
                    getFragmentManager().beginTransaction().add(getId(), fragment).commitAllowingStateLoss();
                    break;
                case R.id.more_btn:
                    if (EventHelper.isRubbish(getActivity(), "main_fragment_goto_more", 700))
                        return;
                    recordEvent("activity_more", "");
                    QASUtil.startMore();
                    MoreMainFragment moreMainFragment = new MoreMainFragment();
                    getFragmentManager().beginTransaction().add(getId(), moreMainFragment).commitAllowingStateLoss();
                    break;
                // Top buttons map to pages 0, 1 and 5; the online button always returns to page 1
                // even if pages 2 to 4 were showing.
                case R.id.mine_btn_ll:
                    selectPage(0);
                    break;
                case R.id.online_btn_ll:
                    selectPage(1);
                    break;
                case R.id.cr_btn_ll:
                    selectPage(5);
                    break;
                default:
                    break;
            }
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends an analytics event with a label; callers here pass an empty label.
     */
    void recordEvent(String eventName, String label) {
        MobclickAgent.onEvent(getActivity(), eventName, label);
    }

    /**
     * 初始化viewpager页的选择
     * @param tab
     */
    private void selectTab(int tab) {
        // Each case gives the chosen button the select colour and 18 dp text, resets the other two
        // to the skin's normal colour and 16 dp, and then moves the pager with smooth scrolling.
        // Values other than 0, 1, 4 and 5 change nothing.
        switch (tab) {
            case 0: // 我的
                MobclickAgent.onEvent(getActivity(), "page_tab", "我的");
                mineBtn.setTextColor(getResources().getColor(
                        R.color.main_tab_select));
                onlineBtn.setTextColor(SkinManager.getInstance().getColor(
                        R.color.tittle_text_color_normal));
                crBtn.setTextColor(SkinManager.getInstance().getColor(
                        R.color.tittle_text_color_normal));

                // getDip2Int results are passed with COMPLEX_UNIT_PX, so they are treated as pixel
                // sizes.
                mineBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                        SizeUtils.getInstance(getActivity()).getDip2Int(18));
                onlineBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                        SizeUtils.getInstance(getActivity()).getDip2Int(16));
                crBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                        SizeUtils.getInstance(getActivity()).getDip2Int(16));

                viewPager.setCurrentItem(0, true);
                // The sub-tab strip is hidden for the mine page and shown for the online pages.
                tabStrip.setTabsContainerVisibility(false);

                // Switching to the mine page also broadcasts a score-update intent to any
                // registered receiver.
                if(getActivity() != null)
                    getActivity().sendBroadcast(new Intent("com.telmerex.iting.update.userscore"));
                break;
            case 1: // 在线
                MobclickAgent.onEvent(getActivity(), "page_tab", "音乐库-推荐");
                mineBtn.setTextColor(SkinManager.getInstance().getColor(
                        R.color.tittle_text_color_normal));
                onlineBtn.setTextColor(getResources().getColor(
                        R.color.main_tab_select));
                crBtn.setTextColor(SkinManager.getInstance().getColor(
                        R.color.tittle_text_color_normal));

                mineBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                        SizeUtils.getInstance(getActivity()).getDip2Int(16));
                onlineBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                        SizeUtils.getInstance(getActivity()).getDip2Int(18));
                crBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                        SizeUtils.getInstance(getActivity()).getDip2Int(16));

                viewPager.setCurrentItem(1, true);
                tabStrip.setTabsContainerVisibility(true);
                break;
            // Radio keeps the online button highlighted, since it is one of the online sub-pages.
            case INDEX_RADIO:
                MobclickAgent.onEvent(getActivity(), "page_tab", "音乐库-电台");
                mineBtn.setTextColor(SkinManager.getInstance().getColor(
                        R.color.tittle_text_color_normal));
                onlineBtn.setTextColor(getResources().getColor(
                        R.color.main_tab_select));
                crBtn.setTextColor(SkinManager.getInstance().getColor(
                        R.color.tittle_text_color_normal));

                mineBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                        SizeUtils.getInstance(getActivity()).getDip2Int(16));
                onlineBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                        SizeUtils.getInstance(getActivity()).getDip2Int(18));
                crBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                        SizeUtils.getInstance(getActivity()).getDip2Int(16));

                viewPager.setCurrentItem(INDEX_RADIO, true);
                tabStrip.setTabsContainerVisibility(true);
                break;
            // The cr page also hides the sub-tab strip, like the mine page.
            case 5: // 彩铃
                MobclickAgent.onEvent(getActivity(), "page_tab", "发现");
                mineBtn.setTextColor(SkinManager.getInstance().getColor(
                        R.color.tittle_text_color_normal));
                onlineBtn.setTextColor(SkinManager.getInstance().getColor(
                        R.color.tittle_text_color_normal));
                crBtn.setTextColor(getResources().getColor(
                        R.color.main_tab_select));

                mineBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                        SizeUtils.getInstance(getActivity()).getDip2Int(16));
                onlineBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                        SizeUtils.getInstance(getActivity()).getDip2Int(16));
                crBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                        SizeUtils.getInstance(getActivity()).getDip2Int(18));

                viewPager.setCurrentItem(5, true);
                tabStrip.setTabsContainerVisibility(false);
                break;
            default:
                break;
        }

    }

    /**
     * Called both from clicks and from onPageSelected; with the pager already on the target page,
     * setCurrentItem does not fire the listener again, so there is no loop.
     */
    private void selectPage(int id) {
        selectTab(id);
    }

    /**
     * Six fixed pages, each created on first request and reused through the outer fragments map.
     */
    private class MusicLibAdapter extends FragmentPagerAdapter {

        private FragmentManager fragmentManager = null;

        public MusicLibAdapter(FragmentManager fm) {
            super(fm);
            this.fragmentManager = fm;
        }

        /**
         * Any exception from the superclass while setting the primary page is printed and ignored,
         * so the pager keeps running.
         */
        @Override
        public void setPrimaryItem(ViewGroup container, int position,
                                   Object object) {
            try {
                super.setPrimaryItem(container, position, object);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Unknown positions create nothing and return the map's value for that key. Each first
         * creation of pages 1 to 4 also records an analytics event.
         */
        @Override
        public Fragment getItem(int position) {

            switch (position) {
                case 0:
                    if (fragments.get(0) == null) {
                        HomeMainFragment allFragment = new HomeMainFragment();
                        fragments.put(0, allFragment);
                    }
                    break;
                case INDEX_COMMOND:
                    if (fragments.get(INDEX_COMMOND) == null) {
                        MusicLibRecommendFragment recommendFragment = new MusicLibRecommendFragment();
                        fragments.put(INDEX_COMMOND, recommendFragment);
                        MobclickAgent.onEvent(getActivity(), "page_channel", "推荐");
                    }
                    break;
                case INDEX_GEDAN:
                    if (fragments.get(INDEX_GEDAN) == null) {
                        // The song-list page gets its tab key through arguments before being
                        // cached.
                        Bundle bundle = new Bundle();
                        bundle.putString("tabKey", "tj");
                        SongFormMusicFragment songFormMusicFragment = new SongFormMusicFragment();
                        songFormMusicFragment.setArguments(bundle);
                        fragments.put(INDEX_GEDAN, songFormMusicFragment);
                        MobclickAgent.onEvent(getActivity(), "page_recommendation_re", "歌单");
                    }
                    break;
                case INDEX_ORDER:
                    if (fragments.get(INDEX_ORDER) == null) {
                        SongRankingFragment songRankingFragment = new SongRankingFragment();
                        fragments.put(INDEX_ORDER, songRankingFragment);
                        MobclickAgent.onEvent(getActivity(), "page_rank_re", "排行榜");
                    }
                    break;
                case INDEX_RADIO:

                    if (fragments.get(INDEX_RADIO) == null) {
                        RadioFragment radioFragment = new RadioFragment();
                        fragments.put(INDEX_RADIO, radioFragment);
                        MobclickAgent.onEvent(getActivity(), "page_radio_re", "电台");
                    }
                    break;
                case 5:
                    if (fragments.get(5) == null) {
                        CrIndexFragment mainCrFragment = new CrIndexFragment();
                        // Gives the cr page this fragment's id.
                        mainCrFragment.fragid = getId();
                        fragments.put(5, mainCrFragment);
                    }
                    break;
            }
            return fragments.get(position);
        }

        /**
         * Removes every cached fragment from the manager in one transaction; the fragments map
         * itself keeps its entries.
         */
        public void clearFragment() {
            try {
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                for (Map.Entry<Integer, Fragment> entry : fragments.entrySet()) {
                    transaction.remove(entry.getValue());
                }
                transaction.commit();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Returns the title of positions 0 to 5 and null for any other position.
         */
        @Override
        public CharSequence getPageTitle(int position) {
            String[] titles = null;
            switch (position) {
                case 0:
                    titles = new String[]{"我的"};
                    break;
                case INDEX_COMMOND:
                    titles = new String[]{"推荐"};
                    break;
                case INDEX_GEDAN:
                    titles = new String[]{"歌单"};
                    break;
                case INDEX_ORDER:
                    titles = new String[]{"排行榜"};
                    break;
                case INDEX_RADIO:
                    titles = new String[]{"电台"};
                    break;
                case 5:
                    titles = new String[]{"发现"};
                    break;
                default:
                    break;
            }
            if (titles != null) {
                return titles[0];
            } else {
                return null;
            }
        }

        /**
         * Must match the cases handled in getItem and getPageTitle.
         */
        @Override
        public int getCount() {
            return 6;
        }
    }

    // ViewPager联动监听
    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageScrollStateChanged(int arg0) {

        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {

        }

        // Keeps the top buttons in sync after swipes. Positions 2 and 3 match no case, so those
        // pages leave the buttons as they were.
        @Override
        public void onPageSelected(int position) {
            switch (position) {
                case 0:
                    QASUtil.startMyself();
                    selectPage(0);
                    break;
                case 1:
                    QASUtil.startOnline();
                    selectPage(1);
                    break;
                // The radio page reports the same online start as page 1.
                case 4:
                    QASUtil.startOnline();
                    selectPage(4);
                    break;
                case 5:
                    QASUtil.startRing();
                    selectPage(5);
                    break;
            }

        }
    };


    /**
     * Ends the skin subscription begun in onResume.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        SkinManager.getInstance().detach(this);
    }

    /**
     * Only records the change; colours are reapplied on the next onResume.
     */
    @Override
    public void onThemeUpdate() {
        themeChanged = true;
    }
}
