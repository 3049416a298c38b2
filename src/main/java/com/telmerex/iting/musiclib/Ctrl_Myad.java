/*
 * Shows a list of banners as an auto-advancing, endlessly looping image pager with a row of
 * indicator dots, and opens the banner's target when it is tapped. Each constructor pads the list
 * with edge copies, builds one image view and one dot per entry in initData, and starts a
 * background timer. The timer bumps currentIndex and posts to a handler that moves the pager.
 * MyPageChangeListener jumps from the edge copies to the matching real pages, and in the
 * four-argument form it rotates an extra ad into the second-to-last page on each forward wrap.
 */
package com.telmerex.iting.musiclib;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.view.SimpleDraweeView;
import com.telmerex.globalLibrary.util.NetworkUtil;
import com.telmerex.imusic.controller.IMusicMainActivity;
import com.telmerex.imusic.controller.base.BaseFragment;
import com.telmerex.imusic.dialog.DialogManager;
import com.telmerex.imusic.service.SettingManager;
import com.telmerex.iting.musiclib.model.Banner;
import com.telmerex.iting.musiclib.model.CommonData;
import com.telmerex.iting.musiclib.model.MyScroller;
import com.telmerex.net.NetworkManager;
import com.telmerex.net.imusic.CmdGetAdUpload;
import com.telmerex.net.imusic.element.Album;
import com.telmerex.net.imusic.element.ResBase;
import com.fenberen.xjiting.R;
import com.umeng.analytics.MobclickAgent;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class Ctrl_Myad extends FrameLayout {
    private ViewPager viewPager;
    /**
     * Built by initData in the same order as banners, so page position N shows banners.get(N) and
     * carries it as its tag.
     */
    private List<View> pageViews;
    private List<View> dotViews;
    List<Banner> banners;
    LinearLayout dotContainer;
    /**
     * Written both by the timer thread in ScrollTask and by the UI thread in the page listener; it
     * is the page the next timer tick moves to.
     */
    private int currentIndex = 0;
    Context context;
    List<Banner> extraBanners;
    String parentPath="";
    public ScheduledExecutorService scheduledExecutorService;
    /**
     * Created while the view is being built, so handleMessage runs on that thread's looper; this
     * lets the timer thread move the pager without touching views itself.
     */
    private Handler scrollHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            viewPager.setCurrentItem(currentIndex);
        }
    };
    public Ctrl_Myad(Context context, List<Banner> banners, String parentPath) {
        super(context);
        this.context = context;
        this.banners = banners;
        this.parentPath=parentPath;
        // 构建循环列表，列表中添加首尾两幅图
        if (banners != null && banners.size() > 0) {
            // Example: [A,B,C] becomes [C,A,B,C,A]. Position 0 is a copy of the last real banner
            // and the final position is a copy of the first, which lets the pager scroll past
            // either end before jumping back.
            this.banners.add(0, banners.get(banners.size() - 1));
            this.banners.add(banners.get(0));
        }
        LayoutInflater.from(context).inflate(R.layout.musiclibrary_ctrl_myad, this, true);
        dotContainer = (LinearLayout) findViewById(R.id.lindot);
        initData(this.banners);

        scheduledExecutorService = Executors.newSingleThreadScheduledExecutor();
        scheduledExecutorService.scheduleAtFixedRate(new ScrollTask(), 1, 7, TimeUnit.SECONDS);

    }
    public Ctrl_Myad(Context context, List<Banner> banners,List<Banner> extraBanners,String parentPath) {
        super(context);
        this.context = context;
        this.banners = banners;
        this.extraBanners = extraBanners;
        this.parentPath=parentPath;
        // The caller's list is changed in place. Example: [P,Q,R] loses R, gains the first extra
        // ad E0 and a trailing copy of P, giving [P,Q,E0,P], so the ad sits just before the wrap
        // page.
        this.banners.remove(this.banners.size()-1);
        if(this.extraBanners!=null&&this.extraBanners.size()>0) {
            this.banners.add(this.extraBanners.get(0));
        }
        if(banners != null && banners.size() > 0) {
            this.banners.add(banners.get(0));
        }
        LayoutInflater.from(context).inflate(R.layout.musiclibrary_ctrl_myad, this, true);
        dotContainer = (LinearLayout) findViewById(R.id.lindot);
        initData(this.banners);
        scheduledExecutorService = Executors.newSingleThreadScheduledExecutor();
        // The first advance comes one second after construction, then one every seven seconds on a
        // single worker thread.
        scheduledExecutorService.scheduleAtFixedRate(new ScrollTask(), 1, 7, TimeUnit.SECONDS);
    }
    /**
     * 循环滚动
     */
    private class ScrollTask implements Runnable {

        @Override
        public void run() {
            synchronized (viewPager) {
                // Wraps with the page count. From the last position it goes to 0, which the page
                // listener then redirects to the matching real page.
                currentIndex = (currentIndex + 1) % pageViews.size();
                scrollHandler.obtainMessage().sendToTarget();
            }
        }

    }

    /**
     * 初始化
     */
    public void initData(final List<Banner> banners) {
        pageViews = new ArrayList<>();
        dotViews = new ArrayList<>();
        int index = 0;
        for (Banner banner : banners) {
            // One Fresco view per entry, including the edge copies, each with a 300 ms fade and
            // focus-crop scaling. An empty pic_url leaves the view without an image.
            SimpleDraweeView bannerImage = new SimpleDraweeView(context);
            GenericDraweeHierarchy hierarchy = new GenericDraweeHierarchyBuilder(context.getResources())
                    .setFadeDuration(300).setActualImageScaleType(ScalingUtils.ScaleType.FOCUS_CROP)
                    .build();
            bannerImage.setHierarchy(hierarchy);
            if (!TextUtils.isEmpty(banner.pic_url)) {
                bannerImage.setImageURI(Uri.parse(banner.pic_url));
            }
            pageViews.add(bannerImage);
            // The click listener reads the banner back from this tag, so each view must be tagged
            // before it can be tapped.
            bannerImage.setTag(banner);
            bannerImage.setOnClickListener(bannerClickListener);

            View dotView = new View(context);
            // 12 by 12 with 6 on each side, in pixels, because LinearLayout.LayoutParams takes raw
            // pixel sizes.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(12, 12);
            params.setMargins(6, 0, 6, 0);
            dotView.setLayoutParams(params);
            dotContainer.addView(dotView);

            dotViews.add(dotView);
            // 隐藏首个圆点
            if (index == 0) {
                dotView.setVisibility(GONE);
            }
            index++;
        }

        viewPager = (ViewPager) findViewById(R.id.vp);
        viewPager.setAdapter(new MyAdapter());
        viewPager.setOnPageChangeListener(new MyPageChangeListener());

        /**
         * 设置手势切换速度
         */
        try {
            // Swaps the pager's private scroller for MyScroller with an accelerating interpolator,
            // which changes page-change animations. If reflection fails, the error is printed and
            // the default scroller stays.
            Field mField = ViewPager.class.getDeclaredField("mScroller");
            mField.setAccessible(true);
            MyScroller mScroller = new MyScroller(viewPager.getContext(), new AccelerateInterpolator());
            mField.set(viewPager, mScroller);
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }

    }

    private class MyAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            // Reads banners at call time, while the views come from pageViews built in initData.
            // The two lists must keep the same length.
            return banners.size();
        }

        @Override
        public boolean isViewFromObject(View v, Object o) {
            return v == o;
        }

        @Override
        public Object instantiateItem(View container, int position) {
            ((ViewPager) container).addView(pageViews.get(position));
            return pageViews.get(position);
        }

        @Override
        public void destroyItem(View container, int position, Object object) {
            ((ViewPager) container).removeView((View) object);
        }

        @Override
        public Parcelable saveState() {
            // Returning null means no pager state is saved or restored.
            return null;
        }

        @Override
        public void restoreState(Parcelable arg0, ClassLoader arg1) {
        }

        @Override
        public void startUpdate(View arg0) {
        }

        @Override
        public void finishUpdate(View arg0) {
        }

    }

    private class MyPageChangeListener implements ViewPager.OnPageChangeListener {

        /**
         * The page whose dot is currently focused. Edge jumps check it, so a jump only happens
         * when the user or timer arrives from the neighbouring real page.
         */
        private int lastPosition = 0;

        @Override
        public void onPageScrollStateChanged(int position) {

        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {

        }

        @Override
        public void onPageSelected(int position) {
            // Backward wrap. With [C,A,B,C,A] (size 5), arriving at 0 from 1 jumps to 3, the real
            // C.
            if (position == 0 && lastPosition == 1) {
                currentIndex = banners.size() - 2;
                viewPager.setCurrentItem(currentIndex);
            } else if (position == banners.size() - 1 && lastPosition == banners.size() - 2) {
                currentIndex = 1;
                viewPager.setCurrentItem(currentIndex);
                // Ads rotate only when there are at least two extras. currentAdIndex then cycles
                // through them, e.g. with three extras 0, 1, 2, 0, advancing once per forward
                // wrap.
                if(extraBanners!=null&&extraBanners.size()>1){
                    currentAdIndex++;
                    if(currentAdIndex>=extraBanners.size()){
                        currentAdIndex=0;
                    }

                    banners.remove(banners.size()-2);
                    banners.add(banners.size()-2,extraBanners.get(currentAdIndex));
                    // The view at the second-to-last position keeps its original tag. Only its
                    // image is changed to the current extra ad, and the "-101" click branch reads
                    // the ad from extraBanners rather than the tag.
                    SimpleDraweeView bannerImage = (SimpleDraweeView) pageViews.get(pageViews.size() - 2);
                    if (!TextUtils.isEmpty( extraBanners.get(currentAdIndex).pic_url)) {
                        bannerImage.setImageURI(Uri.parse( extraBanners.get(currentAdIndex).pic_url));
                    }
                }
            } else {
                currentIndex = position;
                // Unfocuses the previous dot before focusing the new one, so at most one dot shows
                // the focused drawable after a normal page change.
                dotViews.get(lastPosition).setBackgroundResource(R.drawable.draw_zf_dot_normal);
                dotViews.get(position).setBackgroundResource(R.drawable.draw_zf_dot_focused);
                lastPosition = position;
            }
        }
    }

    View.OnClickListener bannerClickListener = new OnClickListener() {
        @Override
        public void onClick(View view) {
            final Banner banner = (Banner) view.getTag();
            // The analytics label joins the current pager position and the banner name with an
            // underscore, e.g. "2_name".
            MobclickAgent.onEvent(context, "page_banner", currentIndex+"_"+banner.name);
            if (banner.type.equals("34")) {
                // Tapped banners are dispatched by their type string. Types not matched below do
                // nothing apart from the analytics event.
                CommonData.RunToPlayList(context, banner.content_id, parentPath,4);
            }else if (banner.type.equals("32")) {//歌单列表
                Activity_PlayList activity = new Activity_PlayList();
                Bundle bundle = new Bundle();
                bundle.putLong("resid", banner.content_id);
                bundle.putString("pic", banner.pic_url);
                bundle.putInt("type", 7);
                bundle.putString("title",banner.name);
                bundle.putString("parentPath",parentPath);
                activity.setArguments(bundle);
                ((IMusicMainActivity)context).addFragment(activity);
            }else if (banner.type.equals("3")) {//链接
                final SettingManager settingManager = SettingManager.getInstance();
                // When the network check setting is on, links open directly only on Wi-Fi.
                // Otherwise the user is asked to turn the setting off, and the link opens only if
                // they confirm.
                if (settingManager.getNetworkCheck(context)) {
                    if (NetworkUtil.isWifiConnectivity(context)) {
                        openBannerLink(banner);
                    } else {
                        String msg;
                        // The message depends on the manufacturer string: Samsung devices get the
                        // WLAN wording, and all others the WiFi wording.
                        if (Build.MANUFACTURER.contains("samsung")) {
                            msg = "当前为非WLAN网络，继续访问在线内容需要关闭仅WLAN联网开关。是否关闭？";
                        } else {
                            msg = "当前为非WiFi网络，继续访问在线内容需要关闭仅WiFi联网开关。是否关闭？";
                        }
                        DialogManager.showAlertDialog(context, "网络连接提醒", msg, true, "确定", new
                                        DialogManager.IClickListener() {
                                    @Override
                                    public boolean click(Dialog dialog, View view) {
                                        // Turns the setting off before opening, so later link taps
                                        // skip this dialog.
                                        settingManager.setNetworkCheck(context, false);
                                        openBannerLink(banner);
                                        return true;
                                    }
                                },
                                "取消", null);
                    }
                } else {
                    openBannerLink(banner);
                }
            } else if (banner.type.equals("44")) {
                Album album = new Album();
                album.resId = banner.content_id;
                album.pic_url = banner.pic_url;
                album.resName = banner.name;
                album.parentPath=parentPath;
                CommonData.RunToPlayListForAlbum(context, album);
            } else if (banner.type.equals("70")) {
                ResBase resBase = new ResBase();
                resBase.parentId = 0;
                resBase.resId = banner.content_id;
                resBase.resType = 33;
                resBase.parentPath=parentPath;
                resBase.resName = banner.name;
                CommonData.RunToSingerCatalog(context, resBase);
            } else if (banner.type.equals("33")) {//彩铃分组
                Intent intent = new Intent(context, Activity_RingBoxFromAd.class);
                intent.putExtra("resid", banner.content_id);
                intent.putExtra("resname", banner.name);
                context.startActivity(intent);
            } else if (banner.type.equals("-101")) {//轮播图广告
                Activity_WebViewPage activity = new Activity_WebViewPage();
                Bundle bundle = new Bundle();
                // Uses the ad currently rotated in, not the tapped view's tag. After the second
                // constructor this is extraBanners.get(currentAdIndex), starting at index 0.
                bundle.putString("url", extraBanners.get(currentAdIndex).url);
                activity.setArguments(bundle);
                ((IMusicMainActivity)context).addFragment(activity);
                CmdGetAdUpload upload=new CmdGetAdUpload();
                // Reads the device id from TelephonyManager. The remaining request fields are
                // copied from the current extra ad's banner fields as they stand.
                upload.request.imei= ((TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
                upload.request.custom_id=extraBanners.get(currentAdIndex).resDesc;
                upload.request.ad_id=extraBanners.get(currentAdIndex).resName;
                upload.request.loc=extraBanners.get(currentAdIndex).parentPath;
                upload.request.type="1";
                upload.request.tracker=extraBanners.get(currentAdIndex).large_pic_url;
                upload.request.parentPath=parentPath;
                try {
                    // Any exception from sending the report is printed and does not stop the web
                    // page that was already opened.
                    NetworkManager.getInstance().connector(context, upload, null);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        private void openBannerLink(Banner banner) {
            try {
                // When isWeb is "1" and url is non-empty, the link opens in an external app
                // through ACTION_VIEW. Otherwise it opens in the in-app web fragment with url,
                // name and shareNote.
                if (banner.isWeb != null && "1".equals(banner.isWeb) && !TextUtils.isEmpty(banner.url)) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(banner.url));
                    context.startActivity(intent);
                } else {
                    Activity_WebViewPage activity = new Activity_WebViewPage();
                    Bundle bundle = new Bundle();
                    bundle.putString("url", banner.url);
                    bundle.putString("name", banner.name);
                    bundle.putString("shareNote", banner.shareNote);
                    activity.setArguments(bundle);
                    ((IMusicMainActivity)context).addFragment(activity);
                }
            } catch (Exception e) {
                // Catches failures such as having no app to handle the view intent, so a bad link
                // only prints a stack trace.
                e.printStackTrace();
            }
        }
    };
    /**
     * The index into extraBanners of the ad now shown. The page listener advances it, and the
     * "-101" click branch reads it.
     */
    private int currentAdIndex=0;
}
