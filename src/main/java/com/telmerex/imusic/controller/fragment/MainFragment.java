/*
 * Builds the main screen: a ViewPager over three plain views with a tab strip, plus search and
 * more buttons. The tab strip's page listener sends every selection to displayPage, which casts
 * the page to IMusicMainActivity.IPagerDisplay and calls onDisplay, so every view added to pages
 * must implement that interface. The search and more buttons add their fragments into this
 * fragment's own container id, on top of it. createView must run before displayPage, because pages
 * and viewPager are filled there.
 */
package com.telmerex.imusic.controller.fragment;

import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.telmerex.imusic.controller.IMusicMainActivity;
import com.telmerex.imusic.controller.base.BaseFragment2;
import com.telmerex.imusic.controller.homeview.HomeMain;
import com.telmerex.imusic.controller.more.MoreMainFragment;
import com.telmerex.imusic.controller.songForm.RadioMusicLib;
import com.telmerex.imusic.controller.songForm.SongFormMusicLib;
import com.telmerex.imusic.skinmanager.loader.SkinManager;
import com.telmerex.imusic.utils.AppUtils;
import com.telmerex.imusic.utils.EventHelper;
import com.telmerex.imusic.utils.SizeUtils;
import com.telmerex.imusic.view.PagerSlidingTabStripNew;
import com.telmerex.imusic.view.titleBar.TitleBar;
import com.fenberen.xjiting.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The main screen on devices short of memory: its pages (我的, 歌单, 电台) are plain views rather
 * than fragments, each loading when first shown.
 */
public class MainFragment extends BaseFragment2 implements View.OnClickListener {

    /**
     * Indexed by getPageTitle with the pager position, so it must have one entry per view in pages
     * and in the same order.
     */
    private static final String[] TITLES = {"我的", "歌单", "电台"};

    private View rootView;
    private ViewPager viewPager;
    /**
     * The adapter creates nothing: it attaches and detaches these same view objects, which live as
     * long as the fragment.
     */
    private List<View> pages = new ArrayList<View>();

    @Override
    public boolean isShowTitleBar() {
        return false;
    }

    @Override
    public void initTitleBar(TitleBar titleBar) {
    }

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.main_fragment_new, null);
        View mainBarLayout = rootView.findViewById(R.id.main_bar_layout);
        // The bar is pushed down by the status bar height, and only from KitKat on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            mainBarLayout.setPadding(0, AppUtils.getStatusBarHeight(getActivity()), 0, 0);
        }
        // 页签由下面的标签条切换
        rootView.findViewById(R.id.mine_btn_ll).setVisibility(View.INVISIBLE);
        rootView.findViewById(R.id.online_btn_ll).setVisibility(View.INVISIBLE);
        rootView.findViewById(R.id.cr_btn_ll).setVisibility(View.INVISIBLE);
        rootView.findViewById(R.id.search_btn).setOnClickListener(this);
        rootView.findViewById(R.id.more_btn).setOnClickListener(this);

        // The order added here fixes the positions 0, 1 and 2 that match TITLES; a view without
        // IPagerDisplay would make displayPage throw ClassCastException.
        pages.add(HomeMain.newInstance(getActivity()));
        pages.add(new SongFormMusicLib(getActivity()));
        pages.add(new RadioMusicLib(getActivity()));

        viewPager = (ViewPager) rootView.findViewById(R.id.main_viewpager);
        viewPager.setAdapter(new MainPagerAdapter());
        // 三页都保留，页面只在第一次显示时加载
        viewPager.setOffscreenPageLimit(pages.size() - 1);
        PagerSlidingTabStripNew tabStrip = (PagerSlidingTabStripNew) rootView.findViewById(R.id.indicator);
        tabStrip.setViewPager(viewPager);
        // All three callbacks are required by the interface; only onPageSelected is used.
        tabStrip.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                displayPage(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        styleTabStrip(tabStrip);
        // The pager does not report its starting page through onPageSelected, so page 0 is
        // announced here by hand.
        displayPage(0);
        return rootView;
    }

    private void styleTabStrip(PagerSlidingTabStripNew tabStrip) {
        // applyDimension turns dp into pixels with the screen density, e.g. 1 dp and 2 dp become 2
        // and 4 px at density 2.0; the int cast truncates.
        DisplayMetrics dm = getResources().getDisplayMetrics();
        tabStrip.setShouldExpand(true);
        tabStrip.setDividerColor(0);
        tabStrip.setUnderlineHeight((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, dm));
        tabStrip.setIndicatorHeight((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, dm));
        tabStrip.setTextSize(SizeUtils.getInstance(getActivity()).getDip2Int(14));
        tabStrip.setTabBackground(0);
        tabStrip.setIndicatorColor(getResources().getColor(R.color.iting_v2_title_color));
        // Only the normal text colour comes from SkinManager and so follows the skin; the
        // indicator and selected colours come from plain resources.
        tabStrip.setTextColor(SkinManager.getInstance().getColor(R.color.tittle_text_color_normal));
        tabStrip.setSelectedTextColor(getResources().getColor(R.color.main_tab_select));
    }

    /**
     * There is no guard here: onDisplay runs on every selection, including returning to a page
     * already shown, so any run-once rule lives in the page.
     */
    private void displayPage(int position) {
        ((IMusicMainActivity.IPagerDisplay) pages.get(position)).onDisplay();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.search_btn:
                // When EventHelper.isRubbish returns true for this button's key and 700, the click
                // is dropped and no fragment is added.
                if (EventHelper.isRubbish(getActivity(), "main_fragment_goto_search", 700))
                    return;
                // commitAllowingStateLoss does not throw when the activity has already saved its
                // state; the transaction is not put on the back stack here.
                getFragmentManager().beginTransaction().add(getId(), new SearchFragment()).commitAllowingStateLoss();
                break;
            case R.id.more_btn:
                if (EventHelper.isRubbish(getActivity(), "main_fragment_goto_more", 700))
                    return;
                getFragmentManager().beginTransaction().add(getId(), new MoreMainFragment()).commitAllowingStateLoss();
                break;
            default:
                break;
        }
    }

    private class MainPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return pages.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View page = pages.get(position);
            // A view can have only one parent, so it is detached from any earlier container first;
            // otherwise addView throws IllegalStateException.
            if (page.getParent() != null) {
                ((ViewGroup) page.getParent()).removeView(page);
            }
            container.addView(page);
            return page;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Only detaches the view; it stays in pages and is attached again by instantiateItem.
            container.removeView((View) object);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return TITLES[position];
        }
    }
}
