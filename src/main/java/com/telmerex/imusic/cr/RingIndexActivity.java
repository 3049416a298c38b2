/*
 * Hosts three ring tabs in a ViewPager bound to a PagerSlidingTabStrip, with RingHotFragment on
 * the first tab. The pager adapter creates each tab's fragment lazily and keeps it in a map for
 * reuse. Leaving through the back icon or the back key releases the CRPlayer singleton before
 * finishing. Switching tabs calls releaseFromIndex on the player.
 */
package com.telmerex.imusic.cr;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.TypedValue;

import com.telmerex.imusic.controller.base.ProgressBaseActivity;
import com.telmerex.imusic.skinmanager.loader.SkinManager;
import com.telmerex.imusic.utils.ViewUtil;
import com.telmerex.imusic.view.PagerSlidingTabStrip;
import com.telmerex.imusic.view.titleBar.TitleBar;
import com.fenberen.xjiting.R;

import java.util.HashMap;
import java.util.Map;

public class RingIndexActivity extends ProgressBaseActivity{

    private ViewPager viewPager;
    private PagerSlidingTabStrip tabStrip;
    /**
     * Tab fragments keyed by position; the pager adapter fills this map and onDestroy clears it.
     */
    private Map<Integer, Fragment> fragments = new HashMap<Integer, Fragment>();

    @Override
    public boolean isShowTitleBar() {
        return true;
    }

    @Override
    public void initTitleBar(TitleBar titleBar) {
        titleBar.setTitle("彩铃");
        titleBar.setOnBackIconClickListener(new TitleBar.OnBackIconClickListener() {
            @Override
            public void onBackIconClick() {
                CRPlayer.getInstance().release();
                finish();
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cr_ringindex_activity);

        // Views are looked up after setContentView, because findViewById reads the layout set
        // here.
        try {
            initViews();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initViews() {
        try {
            tabStrip = (PagerSlidingTabStrip) findViewById(R.id
                    .cr_ringindex_title_indicator);
            viewPager = (ViewPager) findViewById(R.id.cr_ringindex_viewpager);
            setupViewPager(tabStrip);
            setupTabStrip(tabStrip);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setupViewPager(PagerSlidingTabStrip tabStrip) {
        try {
            viewPager.setAdapter(new RingIndexAdapter(getSupportFragmentManager()));
            // A limit of 3 covers the other two tabs, so all three fragments stay alive and keep
            // their loaded lists while the user switches tabs.
            viewPager.setOffscreenPageLimit(3);
            // The pager has its adapter before the strip is bound to it; setupTabStrip styles the
            // strip afterwards.
            tabStrip.setViewPager(viewPager);
            tabStrip.setOnPageChangeListener(pageChangeListener);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setupTabStrip(PagerSlidingTabStrip tabStrip) {
        try {
            DisplayMetrics dm = getResources().getDisplayMetrics();

            tabStrip.setShouldExpand(true);
            tabStrip.setDividerColor(Color.TRANSPARENT);
            // Converts dp to pixels for the current density. At density 2.0, the 1dp underline
            // becomes 2px and the 2dp indicator becomes 4px.
            tabStrip.setUnderlineHeight((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, dm));
            tabStrip.setIndicatorHeight((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, dm));
            tabStrip.setTextSize(ViewUtil.dip2px(this, 16));
            tabStrip.setIndicatorColorResource(R.color.iting_v2_title_color);
            tabStrip.setSelectedTextColorResource(R.color.iting_v2_title_color);
            tabStrip.setTabBackground(0);
            // Subtext is drawn in opaque grey, 0xFF999999, at size 14.
            tabStrip.setTabSubtextColor(0xFF999999, 14);
            tabStrip.setTextColor(SkinManager.getInstance().getColor(R.color.tittle_text_color_normal));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int i, float v, int i2) {

        }

        @Override
        public void onPageSelected(int i) {

            try {
                // Every tab selection calls releaseFromIndex on the player, whatever the new
                // position is.
                CRPlayer.getInstance().releaseFromIndex();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onPageScrollStateChanged(int i) {

        }
    };

    @Override
    public void onBackPressed() {
        try {
            // Releases the player before finishing, as the title bar's back icon does.
            CRPlayer.getInstance().release();
            finish();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy(){
        try {
            super.onDestroy();
            // Clears and drops the fragment map and the pager reference after super.onDestroy.
            if (fragments != null) {
                fragments.clear();
                fragments = null;
            }
            if (viewPager != null) {
                viewPager = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private class RingIndexAdapter extends FragmentStatePagerAdapter {
        public RingIndexAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * Returns the fragment for positions 0 to 2, creating it on first request. Any other
         * position creates nothing and returns null from the map.
         */
        @Override
        public Fragment getItem(int i) {
            switch (i) {
                case 0:
                    if (fragments.get(0) == null) {
                        fragments.put(0, new RingHotFragment());
                    }
                    break;
                case 1:
                    if (fragments.get(1) == null) {
                        fragments.put(1, new RingFreeFragment());
                    }
                    break;
                case 2:
                    if (fragments.get(2) == null) {
                        fragments.put(2, new RingCallFragment());
                    }
                    break;
            }

            return fragments.get(i);
        }

        @Override
        public int getCount() {
            return 3;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Positions outside 0 to 2 get a null title.
            String pageTitle = null;
            switch (position) {
                case 0:
                    pageTitle = "热门";
                    break;
                case 1:
                    pageTitle = "免费";
                    break;
                case 2:
                    pageTitle = "来电";
                    break;
            }
            return pageTitle;
        }
    }

}
