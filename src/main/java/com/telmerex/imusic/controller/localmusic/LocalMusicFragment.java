/*
 * Hosts the local-music screen: a three-page ViewPager for songs, singers and folders under a tab
 * strip, plus a title-bar menu offering scan and search. Page fragments are cached by index in
 * fragmentMap, which LocalAdapter.getItem and instantiateItem both keep up to date. A listener
 * registered with MusicInfoManager in createView and removed in onDestroy forwards music data
 * changes to every cached page that implements ILocalFragmentBase.
 */
package com.telmerex.imusic.controller.localmusic;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.telmerex.imusic.controller.base.BaseActivity;
import com.telmerex.imusic.controller.base.BaseFragment;
import com.telmerex.imusic.controller.base.FullActivity;
import com.telmerex.imusic.controller.base.ILocalFragmentBase;
import com.telmerex.imusic.controller.base.MenuDataItem;
import com.telmerex.imusic.controller.localmusic.scan.ScanActivity;
import com.telmerex.imusic.dialog.DialogManager;
import com.telmerex.imusic.model.MusicInfoManager;
import com.telmerex.imusic.skinmanager.loader.SkinManager;
import com.telmerex.imusic.utils.ViewUtil;
import com.telmerex.imusic.view.PagerSlidingTabStrip;
import com.telmerex.imusic.view.titleBar.MenuItem;
import com.telmerex.imusic.view.titleBar.TitleBar;
import com.fenberen.xjiting.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class LocalMusicFragment extends BaseFragment {
    /**
     * Page indexes shared by the adapter, its titles and the fragmentMap keys.
     */
    public final static int INDEX_SONG = 0;
    public final static int INDEX_SINGER = 1;
    public final static int INDEX_FLODER = 2;

    private View rootView;
    private ViewPager viewPager;
    private LocalAdapter adapter;
    private PagerSlidingTabStrip tabStrip;
    private DialogManager.PopupDialog popupDialog;
    /**
     * 显示空白页面的父控件
     */
    private RelativeLayout nothingLayout;
    /**
     * Maps page index to fragment instance; set to null in onDestroy, which notifyMusicDataChanged
     * checks for.
     */
    private Map<Integer, Fragment> fragmentMap = new HashMap<Integer, Fragment>();
    int titleColor = R.color.iting_v2_title_color;
    /**
     * Popup vertical offset, read from the status_bar_height dimension on the first menu open
     * while it is still 0.
     */
    private int menuOffsetY = 0;

    @Override
    public boolean isShowTitleBar() {
        return true;
    }

    @Override
    public void initTitleBar(TitleBar titleBar) {
        String txt = "本地歌曲";
        titleBar.setTitle(txt);
        titleBar.addIcon("更多", R.drawable.local_more, new MenuItem.OnMenuItemClickListener() {
            @Override
            public void onMenuItemClick(MenuItem item) {
                // The popup and its two entries are built on the first tap and reused afterwards.
                if (popupDialog == null) {
                    List<MenuDataItem> list = new ArrayList<MenuDataItem>();
                    list.add(new MenuDataItem(R.drawable.menu_scan, "扫描", 0));
                    list.add(new MenuDataItem(R.drawable.menu_search, "搜索", 1));
                    popupDialog = DialogManager.getPopuDialog((BaseActivity) getActivity(), true, list,
                            new DialogManager.IPopuClickListener() {

                                @Override
                                public boolean click(int index, View view) {
                                    // Returns true only for the scan (0) and search (1) entries;
                                    // scan starts ScanActivity and search opens
                                    // LocalMusicSearchFragment through FullActivity.
                                    boolean f = false;
                                    if (index == 0) {
                                        f = true;
                                        Intent intent = new Intent(getActivity(), ScanActivity.class);
                                        startActivity(intent);
                                    } else if (index == 1) {
                                        f = true;
                                        LocalMusicSearchFragment localMusicSearchFragment = new LocalMusicSearchFragment();
                                        FullActivity.startFullActivity(getActivity(), localMusicSearchFragment);
                                    }
                                    return f;
                                }
                            });
                }
                if (menuOffsetY == 0) {
                    menuOffsetY = (int) getResources().getDimension(R.dimen.status_bar_height);
                }
                popupDialog.setCanceledOnTouchOutside(true);
                popupDialog.show(Gravity.RIGHT | Gravity.TOP, 0, menuOffsetY);
            }
        });
    }

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container,
                           Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.home_local_music, null);
        try {
            initViews();
            // Removed again in onDestroy.
            MusicInfoManager.addMusicDataChangeListeners(musicDataChangeListener);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return rootView;
    }

    @Override
    public void onStart(){
        super.onStart();
    }

    private void initViews() {
        try {
            tabStrip =(PagerSlidingTabStrip)rootView.findViewById(R.id.home_local_title_indicator);
            nothingLayout = (RelativeLayout) rootView.findViewById(R.id.home_local_nothing);
            nothingLayout.setVisibility(View.GONE);
            viewPager = (ViewPager) rootView.findViewById(R.id.home_local_viewpager);
            // The pager gets its adapter and is attached to the strip before initTabStrip styles
            // the tabs.
            initViewPager(tabStrip);
            initTabStrip(tabStrip);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initViewPager(PagerSlidingTabStrip tabStrip) {
        try {
            adapter = new LocalAdapter(getChildFragmentManager());
            viewPager.setAdapter(adapter);
            // A limit of 3 exceeds the two other pages, so once created all three page fragments
            // stay alive and keep receiving data-change notifications.
            viewPager.setOffscreenPageLimit(3);
            tabStrip.setViewPager(viewPager);
            tabStrip.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int i, float v, int i2) {
                }
                @Override
                public void onPageSelected(int position) {
                    try {
                        // Selecting the song tab calls setChangeList on the song fragment; going
                        // through getItem creates and caches that fragment if fragmentMap lacks
                        // it.
                        if (position == INDEX_SONG) {
                            if (adapter != null && adapter.getCount() > 0) {
                                if (adapter.getItem(INDEX_SONG) instanceof LocalMusicSongFragment) {
                                    LocalMusicSongFragment f = ((LocalMusicSongFragment) adapter.getItem(INDEX_SONG));
                                    f.setChangeList();
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                @Override
                public void onPageScrollStateChanged(int i) {
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initTabStrip(PagerSlidingTabStrip tabStrip) {
        final DisplayMetrics dm = getResources().getDisplayMetrics();
        tabStrip.setShouldExpand(true);
        tabStrip.setDividerColor(Color.TRANSPARENT);
        // Converts dp to pixels: at density 2.0 the underline is 2 px and the indicator 4 px; the
        // int casts drop any fraction.
        tabStrip.setUnderlineHeight((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1f, dm));
        tabStrip.setIndicatorHeight((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2f, dm));
        tabStrip.setTextSize(ViewUtil.dip2px(getActivity(),16));
        tabStrip.setIndicatorColorResource(titleColor);
        tabStrip.setTextColor(SkinManager.getInstance().getColor(R.color.tittle_text_color_normal));
        tabStrip.setSelectedTextColorResource(titleColor);
        tabStrip.setTabBackground(0);
        tabStrip.setTabSubtextColor(0xFF999999, 14);
    }

    private class LocalAdapter extends FragmentStatePagerAdapter {
        public LocalAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            switch (position) {
                case INDEX_SONG:
                    if(fragmentMap.get(INDEX_SONG) == null)fragmentMap.put(INDEX_SONG, new LocalMusicSongFragment());
                    break;
                case INDEX_SINGER:
                    if(fragmentMap.get(INDEX_SINGER) == null)fragmentMap.put(INDEX_SINGER, new LocalMusicSingerFragment());
                    break;
                case INDEX_FLODER:
                    if(fragmentMap.get(INDEX_FLODER) == null)fragmentMap.put(INDEX_FLODER, new LocalMusicFloderFragment());
                    break;
                default:
                    break;
            }
            return (Fragment) fragmentMap.get(position);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The pager can hand back an existing or restored fragment without calling getItem, so
            // the map is overwritten with the instance actually attached; notifications then reach
            // the live pages.
            Object item = super.instantiateItem(container, position);
            if (item instanceof Fragment) fragmentMap.put(position, (Fragment) item);
            return item;
        }

        @Override
        public int getCount() {
            return 3;
        }

        /**
         * Titles follow the same index constants; any other position returns null.
         */
        public CharSequence getPageTitle(int position) {
            String title = null;
               switch (position) {
                   case INDEX_SONG:
                       title = "歌曲";
                       break;
                   case INDEX_SINGER:
                       title = "歌手";
                       break;
                   case INDEX_FLODER:
                       title = "文件夹";
                       break;
                   default:
                       break;
               }
            return title;
        }

    }

    /**
     * Calls musicDataChanged on each cached page that implements ILocalFragmentBase; once
     * onDestroy has nulled the map, nothing is done.
     */
    private void notifyMusicDataChanged() {
        if (fragmentMap != null) {
            Set<Integer> keys = fragmentMap.keySet();
            for (Integer key : keys) {
                Object obj = fragmentMap.get(key);
                if (obj != null && obj instanceof ILocalFragmentBase) {
                    ((ILocalFragmentBase) obj).musicDataChanged();
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        // Drops the map and pager references, dismisses a visible popup and unregisters the data
        // listener before the superclass call.
        rootView.destroyDrawingCache();
        fragmentMap.clear();
        fragmentMap = null;
        viewPager = null;
        if (popupDialog != null && popupDialog.isShowing())popupDialog.dismiss();
        popupDialog = null;
        MusicInfoManager.removeMusicDataChangeListeners(musicDataChangeListener);
        super.onDestroy();
    }

    private MusicInfoManager.MusicDataChangeListener musicDataChangeListener = new MusicInfoManager.MusicDataChangeListener() {
        @Override
        public void musicDataChange() {
            notifyMusicDataChanged();
        }
    };
}
