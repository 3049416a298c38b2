/*
 * Builds the multi-screen home screen with its own title bar and a three-tab pager, and sends the
 * title bar taps to the host activity. The bind-status button reads stbBound, which only
 * updateTitleBarStbStatus changes, to choose between the host's unbind and bind dialogs.
 * jumpToRecommden switches tabs by an op code, and onActivityResult passes each result on to every
 * page fragment the adapter holds.
 */
package com.telmerex.imusic.multiscreen;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telmerex.imusic.skinmanager.loader.SkinManager;
import com.telmerex.imusic.utils.AppUtils;
import com.telmerex.imusic.utils.ViewUtil;
import com.telmerex.imusic.view.PagerSlidingTabStrip;
import com.telmerex.imusic.view.titleBar.TitleBar;
import com.fenberen.xjiting.R;

public class MultiScreenMainFragment extends MultiScreenBaseFragment {
    private PagerSlidingTabStrip pagerTabStrip = null;
    private ViewPager viewPager = null;
    private MultiScreenMainFragmentPagerAdapter pagerAdapter = null;

    private LinearLayout bindStatusLayout = null;
    private ImageView bindStatusIcon = null;
    private LinearLayout searchLayout = null;
    private ImageButton backButton = null;
    private TextView titleText = null;

    /**
     * Last bind state given to updateTitleBarStbStatus; it starts false, so before the first
     * update a tap on the status area opens the bind dialog.
     */
    private boolean stbBound = false;

    private Context activity = null;

    /**
     * The layout carries its own title bar, so the base class bar is turned off and initTitleBar
     * is left empty.
     */
    @Override
    public boolean isShowTitleBar() {
        return false;
    }

    @Override
    public void initTitleBar(TitleBar titleBar) {
    }

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.multi_screen_main_fragment, container, false);
        activity = this.getActivity();
        initViews(v);
        return v;
    }

    private void initViews(View v) {
        // From API 19 the top padding equals the status bar height, which pushes the custom title
        // bar below the status bar; older versions get no padding.
        if (Build.VERSION.SDK_INT >= 19) {
            v.findViewById(R.id.layout_ms_titlebar).setPadding(0, AppUtils.getStatusBarHeight(getActivity()), 0, 0);
        }
        backButton = (ImageButton) v.findViewById(R.id.ibtn_ms_titlebar_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                backClick();
            }
        });
        titleText = (TextView) v.findViewById(R.id.tv_ms_titlebar_title);
        titleText.setText("投屏专区");
        bindStatusLayout = (LinearLayout) v.findViewById(R.id.layout_ms_titlebar_bind_status);
        bindStatusLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Bound shows the unbind dialog and unbound shows the bind dialog; on a host that
                // is not MultiScreenMainActivity the tap does nothing.
                if (stbBound) {
                    if (activity instanceof MultiScreenMainActivity) {
                        ((MultiScreenMainActivity) activity).showUnBindDialog();
                    }
                } else {
                    if (activity instanceof MultiScreenMainActivity) {
                        ((MultiScreenMainActivity) activity).showBindDialog();
                    }
                }
            }
        });
        bindStatusIcon = (ImageView) v.findViewById(R.id.iv_ms_titlebar_bind_status_icon);
        searchLayout = (LinearLayout) v.findViewById(R.id.layout_ms_titlebar_search);
        searchLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap builds a new search fragment and hands it to the host's addFragment; on
                // any other host it is dropped.
                MultiScreenSearchFragment searchFragment = new MultiScreenSearchFragment();
                if (getActivity() instanceof MultiScreenMainActivity) {
                    ((MultiScreenMainActivity) getActivity()).addFragment(searchFragment);
                }
            }
        });
        pagerTabStrip = (PagerSlidingTabStrip) v.findViewById(R.id.indicator);
        viewPager = (ViewPager) v.findViewById(R.id.viewpager);

        pagerAdapter = new MultiScreenMainFragmentPagerAdapter(getChildFragmentManager());

        // A limit of 3 with only 3 pages keeps every tab fragment alive once created, so switching
        // tabs does not destroy page views.
        viewPager.setOffscreenPageLimit(3);
        viewPager.setAdapter(pagerAdapter);
        pagerTabStrip.setViewPager(viewPager);

        initTabStrip(pagerTabStrip);
    }

    private void initTabStrip(PagerSlidingTabStrip slipTabStrip) {
        DisplayMetrics dm = getResources().getDisplayMetrics();
        slipTabStrip.setShouldExpand(true);
        slipTabStrip.setDividerColor(0);

        // applyDimension converts dp to pixels and the cast truncates: at density 1.5 the
        // underline is 1px and the indicator 3px.
        slipTabStrip.setUnderlineHeight((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, dm));
        slipTabStrip.setIndicatorHeight((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, dm));
        slipTabStrip.setTextSize(ViewUtil.dip2px(getActivity(), 16));
        slipTabStrip.setIndicatorColorResource(R.color.iting_v2_title_color);
        slipTabStrip.setTextColor(SkinManager.getInstance().getColor(R.color.tittle_text_color_normal));
        slipTabStrip.setSelectedTextColorResource(R.color.iting_v2_title_color);
        slipTabStrip.setTabBackground(0);
        slipTabStrip.setTabSubtextColor(0xff999999, 14);  //字体和数量正文颜色
    }

    /**
     * Stores the flag even before the views exist; once initViews has run it shows the status area
     * and swaps the icon, and bindStatusIcon is set alongside bindStatusLayout.
     */
    public void updateTitleBarStbStatus(boolean stbBound) {
        this.stbBound = stbBound;
        if (bindStatusLayout != null) {
            bindStatusLayout.setVisibility(View.VISIBLE);
            if (stbBound) {
                bindStatusIcon.setImageResource(R.drawable.multi_screen_status_bind);
            } else {
                bindStatusIcon.setImageResource(R.drawable.multi_screen_status_unbind);
            }
        }
    }

    /**
     * Op 6 selects the first tab and op 5 the second, and other codes are ignored. The guards
     * count child views attached to the pager, not adapter pages.
     */
    public void jumpToRecommden(int op) {
        if (viewPager != null) {
            if (op == 6) {
                if (viewPager.getChildCount() > 0) {
                    viewPager.setCurrentItem(0);
                }
            } else if (op == 5) {
                if (viewPager.getChildCount() > 1) {
                    viewPager.setCurrentItem(1);
                }
            }
        }
    }

    /**
     * getItem returns the adapter's cached fragment for each page and builds it first if it does
     * not exist yet.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (pagerAdapter != null) {
            int count = pagerAdapter.getCount();
            for (int i = 0; i < count; i++) {
                pagerAdapter.getItem(i).onActivityResult(requestCode, resultCode, data);
            }
        }
    }
}
