/*
 * Builds the "more" screen: a grid of catalog entries, a rotating ad banner, a sleep-timer button
 * and a Wi-Fi-only toggle. createView looks up the views and fills the grid from the local
 * database cache through buildCatalogList. It then fetches a fresh list on a background thread,
 * and catalogHandler message 0 rebuilds the grid and replaces the cache. Tapping the regional
 * package entry sets pendingSubscribeCheck, so the next onResume schedules catalogHandler message
 * 1, a subscription status check that may be retried once a minute later. The public static
 * updateUiHandler lives from createView until onDestroyView: message 0 refreshes the sleep-timer
 * label and message 1 redraws the grid.
 */
package com.telmerex.imusic.controller.more;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.telmerex.globalLibrary.database.DefaultDAO;
import com.telmerex.globalLibrary.util.NetworkUtil;
import com.telmerex.imusic.controller.IMusicMainActivity;
import com.telmerex.imusic.controller.base.BaseFragment;
import com.telmerex.imusic.controller.lottery.H5SpecialActiveListFragment;
import com.telmerex.imusic.controller.vip.VipMainActivity;
import com.telmerex.imusic.dialog.DialogManager;
import com.telmerex.imusic.model.CatalogBean;
import com.telmerex.imusic.service.ActivityFunctionManager;
import com.telmerex.imusic.service.SettingManager;
import com.telmerex.imusic.service.SystemMsgManager;
import com.telmerex.imusic.service.UserInfoManager;
import com.telmerex.imusic.skinmanager.listener.ISkinUpdate;
import com.telmerex.imusic.skinmanager.loader.SkinManager;
import com.telmerex.imusic.utils.AppUtils;
import com.telmerex.imusic.view.titleBar.TitleBar;
import com.telmerex.net.imusic.CmdGetCatalogMoreList;
import com.telmerex.iting.musiclib.Activity_WebViewPage;
import com.telmerex.net.NetConfig;
import com.telmerex.net.NetworkManager;
import com.telmerex.net.handler.QuietHandler;
import com.telmerex.net.imusic.CmdCooperateIsSubscribe;
import com.telmerex.net.imusic.CmdGetMoreAdvertise;
import com.telmerex.net.imusic.element.Advertise;
import com.telmerex.net.imusic.element.UserInfo;
import com.fenberen.xjiting.R;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * 更多
 */
public class MoreMainFragment extends BaseFragment implements View.OnClickListener, ISkinUpdate {
    /**
     * Static, so it outlives any single fragment instance; once the close button has been tapped,
     * loadAds skips the ad request for every later instance in the same process.
     */
    private static boolean adsClosed = false;

    /**
     * Filled in createView from the database cache, then cleared and refilled by catalogHandler
     * message 0 from the network response.
     */
    private CatalogAdapter catalogAdapter;
    TextView wifiLinkTxt;
    ImageView sleepTimingIcon;
    /**
     * 游戏中心的catalog
     * 游戏中心有关键字段赋值
     */
    private CatalogBean gameCenterBean = new CatalogBean();
    /**
     * Assigned only by buildCatalogList when it adds the regional package entry; otherwise it
     * keeps whatever value it last had.
     */
    private CatalogBean xinJiangBean = null;
    /**
     * 更新UI的handler
     */
    public static Handler updateUiHandler;
    /**
     * Set by the grid click only when the user's VIP type is not 1, and consumed once by onResume.
     */
    private boolean pendingSubscribeCheck = false;// 新疆包月订购后待检查 标记位
    private final int initialMode = 1;
    /**
     * Message 0 carries a CmdGetCatalogMoreList in obj and rebuilds the grid; message 1 runs the
     * subscription status check.
     */
    private Handler catalogHandler;
    /**
     * Allows one delayed retry of a negative subscription check. onResume sets it to true each
     * time it schedules a check, and it is cleared when the retry is queued, so each scheduled
     * check can repeat at most once.
     */
    private boolean subscribeRetry = true;// 是否重新检查订购状态
    private View sleepTimingSet;
    private SettingManager settingManager;
    private SimpleDraweeView addsPicture;
    private Handler adsHandler;
    /**
     * The list currently shown: the four fixed entries, then the cached or server entries, then
     * the optional package entry, then the exit entry.
     */
    private List<CatalogBean> catalogList;
    private ImageView wifiLinkIcon;
    private GridView gridView;
    /**
     * Fetches the catalog again whenever user info changes, because the package entry in
     * buildCatalogList depends on the user's mobile fields. Registered in createView and removed
     * in onDestroyView.
     */
    private UserInfoManager.OnUserInfoChangeListener userInfoListener = new UserInfoManager.OnUserInfoChangeListener() {
        @Override
        public void change(UserInfo userInfo) {
            // Uses the same catalog id as createView; the result arrives as message 0 on
            // catalogHandler.
            getCatalogMore(getActivity(), 63667085L, catalogHandler);
        }
    };
    View wifiLink;

    public MoreMainFragment() {
        super();
    }

    @Override
    public void initTitleBar(TitleBar titleBar) {
        titleBar.setTitle("更多");
    }

    @Override
    public boolean isShowTitleBar() {
        return true;
    }

    @SuppressLint("InflateParams")
    @Override
    public View createView(LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        // Inflated with a null root, which is why the InflateParams lint warning is suppressed
        // above.
        View view = inflater.inflate(R.layout.iting_more, null);
        settingManager = SettingManager.getInstance();

        wifiLinkIcon = (ImageView) view.findViewById(R.id.more_wifi_link_icon);
        wifiLinkTxt = (TextView) view.findViewById(R.id.more_wifi_link_txt);
        sleepTimingSet = view.findViewById(R.id.more_sleep_timing_set);
        sleepTimingIcon = (ImageView) sleepTimingSet.findViewById(R.id.more_sleep_timing_set_icon);

        wifiLink = view.findViewById(R.id.more_wifi_link);
        // Must run after the lookups above and after settingManager is set. It creates
        // updateUiHandler, and its call to refreshWifiState styles wifiLink, wifiLinkIcon and
        // wifiLinkTxt using settingManager.
        initSleepTimer(view);
        gridView = (GridView) view.findViewById(R.id.more_gridview);
        catalogAdapter = new CatalogAdapter(getActivity());
        gridView.setAdapter(catalogAdapter);
        // If the database read throws, the exception is only printed and the grid stays empty
        // until the network response arrives.
        try {
            DefaultDAO dao = new DefaultDAO(getActivity());
            // The cached rows go through buildCatalogList, so an empty or null cache still yields
            // the four fixed entries plus the exit entry.
            catalogList = buildCatalogList(dao.queryToModel(CatalogBean.class, true, null, null, null));
            if (catalogList != null && catalogList.size() > 0) {
                for (CatalogBean catalogBean : catalogList) {
                    catalogAdapter.add(catalogBean);
                }
                catalogAdapter.notifyDataSetChanged();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        loadAds(view);
        SystemMsgManager.getInstance().getSystemMsgfromService(getActivity(), 1);
        // The handler has to exist before getCatalogMore runs, because the response is posted to
        // it.
        initCatalogHandler();
        getCatalogMore(getActivity(), 63667085L, catalogHandler);
        // When the manufacturer string contains that vendor name, the toggle label is replaced
        // with the WLAN wording; the game-center dialog makes the same check.
        if ((android.os.Build.MANUFACTURER).contains("samsung")) {
            wifiLinkTxt.setText("仅通过WLAN联网");
        }
        // 监听会员信息变化
        UserInfoManager.getInstance().setOnUserInfoChangeListener(userInfoListener);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Attached on every resume and detached in onDestroy; while attached, onThemeUpdate
        // redraws the grid so icons are read from the current skin.
        SkinManager.getInstance().attach(this);
        // Calls removeMessages first so repeated resumes leave a single pending check. Resetting
        // subscribeRetry lets a negative result from this check be retried once more.
        if (pendingSubscribeCheck) {
            if (catalogHandler != null) {
                catalogHandler.removeMessages(1);
                catalogHandler.sendEmptyMessageDelayed(1, 10000);// 10秒后检查订购状态
                subscribeRetry = true;
            }
            pendingSubscribeCheck = false;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        SkinManager.getInstance().detach(this);
        // Drops a pending subscription check so no request is started after destruction.
        if (catalogHandler != null) catalogHandler.removeMessages(1);
    }

    @Override
    public void onDestroyView() {
        // The handler is static, so its queue is cleared and the reference dropped to stop delayed
        // messages from touching views of a torn-down hierarchy.
        if (updateUiHandler != null) {
            updateUiHandler.removeCallbacksAndMessages(null);
            updateUiHandler = null;
        }
        // Ends the banner rotation, which would otherwise keep reposting itself every five
        // seconds.
        if (adsHandler != null) {
            adsHandler.removeCallbacksAndMessages(null);
            adsHandler = null;
        }
        UserInfoManager.getInstance().removeUserInfoChangeListener(userInfoListener);
        super.onDestroyView();
    }

    private void loadAds(final View root) {
        // The banner stays hidden until a request returns at least one ad, and stays hidden for
        // good once adsClosed is set.
        root.findViewById(R.id.adds_layout).setVisibility(View.GONE);
        if (!adsClosed) {
            addsPicture = (SimpleDraweeView) root.findViewById(R.id.adds_picture);
            View adsClose = root.findViewById(R.id.adds_close);
            if (adsClose != null) {
                adsClose.setOnClickListener(this);
            }
            if (addsPicture != null) {
                addsPicture.setOnClickListener(this);
            }
            // The rotation handler below is bound to Looper.myLooper(), the looper of whichever
            // thread runs this callback.
            NetworkManager.getInstance().connector(getActivity(), new CmdGetMoreAdvertise(), new QuietHandler(getActivity()) {

                @Override
                protected void networkEnd(Object o) {
                    if (o instanceof CmdGetMoreAdvertise) {
                        CmdGetMoreAdvertise cmd = (CmdGetMoreAdvertise) o;
                        final List<Advertise> adverts = cmd.response.result;
                        final int size;
                        // An empty result leaves the banner hidden and starts no rotation.
                        if ((size = adverts.size()) > 0) {
                            View view = root.findViewById(R.id.adds_layout);
                            if (view != null) view.setVisibility(View.VISIBLE);
                            // 轮播广告图片
                            if (adsHandler != null) adsHandler.removeCallbacksAndMessages(null);
                            adsHandler = new Handler(Looper.myLooper()) {
                                // Position in adverts of the next ad to show; reset to 0 once it
                                // reaches size.
                                private int index = 0;

                                @Override
                                public void handleMessage(Message msg) {
                                    // addsPicture is set to null by the close button; no message
                                    // is reposted after that, so the loop ends.
                                    if (addsPicture != null) {
                                        if (index >= size) index = 0;
                                        // An ad without pictures is not shown, but index still
                                        // advances past it.
                                        if (adverts.get(index).picture != null && adverts.get(index).picture.size() > 0) {
                                            // onClick reads this tag to find which ad's link to
                                            // open.
                                            addsPicture.setTag(adverts.get(index));
                                            try {
                                                addsPicture.setImageURI(Uri.parse(adverts.get(index).picture.get(0).bigImage));
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }
                                        // A single ad is shown once and not reposted. With three
                                        // ads, index runs 0, 1, 2, hits 3, wraps to 0 on the next
                                        // message, and each ad stays up for five seconds.
                                        if (size > 1) {
                                            index += 1;
                                            sendEmptyMessageDelayed(0, 5000);
                                        }
                                    }
                                }
                            };
                            adsHandler.sendEmptyMessageDelayed(0, 15);
                        }
                    }
                }

                @Override
                protected void networkError(Object o, String errorId, String message) {
                    super.networkError(o, errorId, message);
                    // On failure the picture's parent container is hidden.
                    ViewParent parent = addsPicture.getParent();
                    if (parent != null) {
                        ((View) parent).setVisibility(View.GONE);
                    }
                }
            });
        }
    }

    private void initSleepTimer(View view) {
        // 定时关闭按钮
        sleepTimingSet.setOnClickListener(this);
        final TextView sleepTimingText = (TextView) sleepTimingSet.findViewById(R.id.more_sleep_timing_set_txt);
        // labelBuilder belongs to this handler instance and buildSleepLabel clears it before each
        // use, so it is reused instead of allocated per message.
        updateUiHandler = new Handler(Looper.myLooper()) {
            final StringBuilder labelBuilder = new StringBuilder();

            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 0:
                        // The remaining time is read as seconds by formatDuration. A sleepType of
                        // -1 shows the off styling; any other value shows the on styling with the
                        // countdown.
                        long time = settingManager.getSleepTimeLast();
                        int sleepType = settingManager.getSleepType();
                        try {
                            if (sleepType == -1) {
                                sleepTimingSet.setBackgroundResource(R.drawable.more_wifi_btn_background_nor);
                                sleepTimingIcon.setImageResource(R.drawable.more_clockoff);
                                sleepTimingText.setTextColor(Color.rgb(0x80, 0x80, 0x80));
                                sleepTimingText.setTextColor(getResources().getColor(R.color.gray_80));
                                sleepTimingText.setText("定时关闭");
                            } else {
                                sleepTimingSet.setBackgroundResource(R.drawable.more_wifi_btn_background_sel);
                                sleepTimingIcon.setImageResource(R.drawable.more_clockon);
                                sleepTimingText.setTextColor(Color.rgb(0xff, 0x44, 0x02));
                                // Example: 3725 seconds left gives the label 定时关闭(1:02:05).
                                sleepTimingText.setText(buildSleepLabel(formatDuration(getActivity(), time),labelBuilder));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    case 1:
                        // Redraws the grid, which re-reads skin icons and the unread badge count.
                        if (catalogAdapter != null) catalogAdapter.notifyDataSetChanged();
                        break;
                }
            }
        };
        refreshWifiState();
    }

    /**
     * Reloads the stored Wi-Fi-only flag into networkCheck and styles the toggle to match. Called
     * at view creation and after the game-center dialog turns the flag off.
     */
    private void refreshWifiState() {
        wifiLink.setOnClickListener(this);
        // wifi联网设置
        networkCheck = settingManager.getNetworkCheck(getActivity());
        if (networkCheck) {
            wifiLink.setBackgroundResource(R.drawable.more_wifi_btn_background_sel);
            wifiLinkIcon.setImageResource(R.drawable.more_wifion);
            wifiLinkTxt.setTextColor(getResources().getColor(R.color.iting_v2_title_color));
            wifiLink.setBackgroundResource(R.drawable.more_wifi_btn_background_sel);
            wifiLink.setBackgroundResource(R.drawable.more_wifi_btn_background_sel);
        } else {
            wifiLink.setBackgroundResource(R.drawable.more_wifi_btn_background_nor);
            wifiLinkIcon.setImageResource(R.drawable.more_wifioff);
            wifiLinkTxt.setTextColor(getResources().getColor(R.color.gray_80));
        }
    }

    /**
     * Clears the shared builder and wraps the time in parentheses, e.g. "05:30" becomes
     * 定时关闭(05:30).
     */
    private String buildSleepLabel(String time, StringBuilder labelBuilder) {
        labelBuilder.delete(0, labelBuilder.length());
        labelBuilder.append("定时关闭");
        labelBuilder.append("(");
        labelBuilder.append(time);
        labelBuilder.append(")");
        return labelBuilder.toString();
    }
    /**
     * Splits a count of seconds into hours, minutes and seconds. With 3725, hour is 1, leftSecond
     * is 125, minute is 2 and second is 5, giving "1:02:05". With 330, hour is 0, so the
     * positional format uses only arguments 2 and 3 and gives "05:30". A null context yields a
     * zero placeholder of the matching shape.
     */
    private final String formatDuration(Context context, long time) {
        final String duration;
        long hour = time / 3600;
        long leftSecond = time - hour * 3600;
        long minute = leftSecond / 60;
        long second = leftSecond - minute * 60;
        if (context == null) {
            if (hour == 0) {
                duration = "00:00";
            } else {
                duration = "00:00:00";
            }
        } else {
            if (hour == 0) {
                duration = String.format("%2$02d:%3$02d", hour, minute, second);
            } else {
                duration = String.format("%1$d:%2$02d:%3$02d", hour, minute, second);
            }
        }
        return duration;
    }

    /**
     * Local copy of the stored Wi-Fi-only setting; flipped in onClick and reloaded by
     * refreshWifiState.
     */
    private boolean networkCheck;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Hides the close button's grandparent, the banner container. Nulling addsPicture
            // stops the rotation loop, and setting the static flag keeps later instances from
            // loading ads.
            case R.id.adds_close:
                final View v1 = (View) v.getParent();
                final View v2 = (View) v1.getParent();
                v2.setVisibility(View.GONE);
                addsPicture = null;
                adsClosed = true;
                break;
            case R.id.adds_picture:
                // The tag is set by the rotation handler, so it stays null until the first picture
                // has been shown.
                final Advertise advertise = (Advertise) v.getTag();
                if (advertise != null) {
                    ActivityFunctionManager.showWebViewUI(getActivity(), advertise.resName, advertise.href);
                }
                break;
            case R.id.more_sleep_timing_set:// 定时关闭
                ActivityFunctionManager.showSleepTimingSet(getActivity());
                break;
            case R.id.more_wifi_link:// 仅wifi联网
                // Flips the local flag, stores it, then restyles the toggle to the new state.
                networkCheck = !networkCheck;
                settingManager.setNetworkCheck(getActivity(), networkCheck);
                if (networkCheck) {
                    v.setBackgroundResource(R.drawable.more_wifi_btn_background_sel);
                    wifiLinkIcon.setImageResource(R.drawable.more_wifion);
                    wifiLinkTxt.setTextColor(getResources().getColor(R.color.iting_v2_title_color));
                    wifiLink.setBackgroundResource(R.drawable.more_wifi_btn_background_sel);
                } else {
                    v.setBackgroundResource(R.drawable.more_wifi_btn_background_nor);
                    wifiLinkIcon.setImageResource(R.drawable.more_wifioff);
                    wifiLinkTxt.setTextColor(getResources().getColor(R.color.gray_80));
                }
                break;
        }
    }
    /**
     * Handler() with no looper argument binds to the calling thread's looper, which is the main
     * thread when this is called from createView.
     */
    private void initCatalogHandler() {
        catalogHandler = new Handler() {
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 0:
                        // obj is the command that getCatalogMore posted once its request finished.
                        List<CatalogBean> catalogBeanList = ((CmdGetCatalogMoreList) msg.obj).response.catalogBeanList;
                        try {
                            // The list is rebuilt from the raw server entries first. Only those
                            // entries, not the fixed ones, are written to the cache, so rebuilding
                            // from the cache in createView does not duplicate the fixed entries.
                            catalogList = buildCatalogList(catalogBeanList);
                            // Delete, insert and adapter refresh share one try block. If the
                            // insert throws, the cache is left empty and the adapter is not
                            // updated.
                            new DefaultDAO(getActivity()).delete(CatalogBean.class, null, null);
                            new DefaultDAO(getActivity()).insertList(catalogBeanList);
                            catalogAdapter.clear();
                            for (CatalogBean catalogBean : catalogList) {
                                catalogAdapter.add(catalogBean);
                            }
                            catalogAdapter.notifyDataSetChanged();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    case 1:
                        // With no configured product id, no check is made and nothing is retried.
                        String subscribePid = NetConfig.getStringConfig("XinJiangVipPayPid", "");
                        if (!TextUtils.isEmpty(subscribePid)) {
                            /************************** 刷新订购包状态 *****************************/
                            if (getActivity() == null) return;
                            CmdCooperateIsSubscribe cmdCooperateSubscribe = new CmdCooperateIsSubscribe();
                            cmdCooperateSubscribe.request.product_id = subscribePid;
                            NetworkManager.getInstance().connector(getActivity(), cmdCooperateSubscribe, new QuietHandler(getActivity()) {
                                @Override
                                protected void networkEnd(Object o) {
                                    if (o instanceof CmdCooperateIsSubscribe) {
                                        boolean isSubscribe = ((CmdCooperateIsSubscribe) o).response.isSubscribe;
                                        // A subscribed user who is not VIP type 1 gets both config
                                        // flags set to 1, and the current user info is passed back
                                        // to setUserInfo so the manager updates member
                                        // information.
                                        if (isSubscribe) {
                                            // 本地包月产品状态处理
                                            if (UserInfoManager.getInstance().getVipType() != 1) {
                                                NetConfig.setConfig("subscribeInSideSwitch", 1, false);
                                                NetConfig.setConfig("itingVip", 1, false);
                                                // 更新会员信息
                                                UserInfoManager.getInstance().setUserInfo(UserInfoManager.getInstance().getUserInfo());
                                            }
                                        } else {
                                            // 可能更新不及时, 需要重新请求
                                            if (subscribeRetry) {
                                                subscribeRetry = false;
                                                if (catalogHandler != null) {
                                                    catalogHandler.sendEmptyMessageDelayed(1, 60000);// 1分钟后重新检查
                                                }
                                            }
                                        }
                                    }
                                }
                            });
                            /************************** 刷新订购包状态结束 *****************************/
                        }
                        break;
                }
            }

        };
    }

    /**
     * Result size is 4 + n + optional 1 + 1. Example: three server entries and an ineligible user
     * give 8 entries, with exit last.
     */
    private List<CatalogBean> buildCatalogList(List<CatalogBean> catalogBeanList) {
        boolean canShowXinJiang;
        List<CatalogBean> result = new ArrayList<>();

        String[] keys = new String[]{"MsgCateActivity", "H5SpecialActiveListFragment", //
                "SysSettingsActivity", "FeedBackWriteActivity"};
        String[] nameKeys = new String[]{"消息", "音乐专题",//
                "设置", "意见反馈"};
        for (int index = 0; index < keys.length; index++) {
            // Keeps keys and nameKeys paired; the loop stops at the shorter array.
            if (index >= nameKeys.length) break;
            CatalogBean palceHolder = new CatalogBean();
            palceHolder.desc = keys[index];
            palceHolder.name = nameKeys[index];
            result.add(palceHolder);
        }
        if (catalogBeanList != null && catalogBeanList.size() > 0) {
            for (CatalogBean catalogBean : catalogBeanList) {
                result.add(catalogBean);
            }
        }
        // The package entry needs all of the following: the switch set to "1", a non-empty URL, a
        // user with mobileSource 0 and a non-empty mobile number, and the mobileProvince config
        // equal to 新疆.
        String xjVipPaySwitch = NetConfig.getStringConfig("XinJiangVipPay", "0");// 是否可以显示新疆包月
        String xjVipPayUrl = NetConfig.getStringConfig("XinJiangVipPayUrl", "");
        if ("1".equals(xjVipPaySwitch) && !TextUtils.isEmpty(xjVipPayUrl)) {// 新疆包月开关打开，网页地址存在
            boolean isMobileUser = false;
            UserInfo userInfo = UserInfoManager.getInstance().getUserInfo();
            if (userInfo != null && userInfo.mobileSource == 0 && !TextUtils.isEmpty(userInfo.mobile)) {
                isMobileUser = true;
            }
            if (isMobileUser && "新疆".equals(NetConfig.getStringConfig("mobileProvince", ""))) {
                canShowXinJiang = true;
            } else {
                canShowXinJiang = false;
            }
        } else {
            canShowXinJiang = false;
        }
        if (canShowXinJiang) {
            xinJiangBean = new CatalogBean();
            xinJiangBean.name = "爱听新疆";
            xinJiangBean.desc = "XinJiangPackage";
            result.add(xinJiangBean);
        }
        CatalogBean exit = new CatalogBean();
        exit.desc = "Exit";
        exit.name = "退出";
        result.add(exit);
        return result;
    }

    /**
     * 获取catalog
     *
     * @param context
     */
    public void getCatalogMore(final Context context, final long catalogId, final Handler handler) {
        // Each call starts a new thread only to issue the request, and the response is posted as
        // message 0 to the given handler so the UI work runs on that handler's thread. Overlapping
        // calls can deliver their responses in either order, and the last one delivered wins.
        new Thread() {
            public void run() {
                CmdGetCatalogMoreList cmd = new CmdGetCatalogMoreList();
                cmd.request.catalogId = catalogId;
                NetworkManager.getInstance().connector(context, cmd, new QuietHandler(context) {
                    @Override
                    protected void networkEnd(Object o) {
                        if (o instanceof CmdGetCatalogMoreList) {
                            CmdGetCatalogMoreList tmpCmd = (CmdGetCatalogMoreList) o;
                            handler.obtainMessage(0, tmpCmd).sendToTarget();
                        }
                    }
                });
            }
        }.start();
    }

    /**
     * Shows each CatalogBean as an icon and a name. Its desc string picks the icon here and the
     * action in onClickListener, and it is carried to the click as the container's tag.
     */
    class CatalogAdapter extends ArrayAdapter<CatalogBean> {
        private LayoutInflater inflater = null;

        public CatalogAdapter(Context context) {
            super(context, 0);
            inflater = LayoutInflater.from(context);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view;
            // Negative positions fall back to ArrayAdapter's default view.
            if (position < 0) {
                view = super.getView(position, convertView, parent);
            } else {
                if (convertView == null) {
                    // The holder caches the child views, and the click listener is set once per
                    // inflated view; only the desc tag changes on each bind.
                    view = inflater.inflate(R.layout.more_catalog_item, null);
                    ViewHolder viewHolder = new ViewHolder();
                    viewHolder.iconView = (ImageView) view.findViewById(R.id.more_catalog_icon_iv);
                    viewHolder.nameView = (TextView) view.findViewById(R.id.more_catalog_name_tv);
                    viewHolder.badgeView = (TextView)view.findViewById(R.id.msg_count_tip);
                    viewHolder.containerView = (RelativeLayout) view.findViewById(R.id.more_catalog_rl);
                    viewHolder.containerView.setOnClickListener(onClickListener);
                    view.setTag(viewHolder);
                } else {
                    view = convertView;
                }
                ViewHolder viewHolder = (ViewHolder) view.getTag();
                try {
                    CatalogBean catalog = (CatalogBean) getItem(position);
                    viewHolder.containerView.setTag(catalog.desc);
                    // Recycled views may carry a visible badge, so it is hidden on every bind and
                    // only the message entry turns it back on.
                    viewHolder.badgeView.setVisibility(View.INVISIBLE);
                    if (catalog.desc != null) {
                        if (catalog.desc.equals("MsgCateActivity")) {// 消息
                            viewHolder.iconView.setImageDrawable(SkinManager.getInstance().getDrawable(R.drawable.more_msg_center));
                            updateUnreadBadge(viewHolder.badgeView);
                        } else if (catalog.desc.equals("H5SpecialActiveListFragment")) {// 音乐活动
                          // External skins use a separate dark variant of the activities icon.
                          if(SkinManager.getInstance().isExternalSkin()){
                              viewHolder.iconView.setImageDrawable(SkinManager.getInstance().getDrawable(R.drawable.more_music_activities_black_skin));
                            }else{
                              viewHolder.iconView.setImageDrawable(SkinManager.getInstance().getDrawable(R.drawable.more_music_activities));
                            }
                        } else if (catalog.desc.equals("AppMainTabFragment")) {// 应用中心
                            viewHolder.iconView.setImageDrawable(SkinManager.getInstance().getDrawable(R.drawable.more_app_center));
                        } else if (catalog.desc.equals("SysSettingsActivity")) {// 设置
                            viewHolder.iconView.setImageDrawable(SkinManager.getInstance().getDrawable(R.drawable.more_sys_setting));
                        } else if (catalog.desc.equals("FeedBackWriteActivity")) {// 意见反馈
                            viewHolder.iconView.setImageDrawable(SkinManager.getInstance().getDrawable(R.drawable.more_feedback));
                        } else if (catalog.desc.equals("WaitMore")) {// 更多功能
                            viewHolder.iconView.setImageDrawable(SkinManager.getInstance().getDrawable(R.drawable.more_wait));
                            viewHolder.nameView.setTextColor(Color.rgb(0x99, 0x99, 0x99));
                        } else if (catalog.desc.equals("MoreFreeDataActivity")) {// 流量专区
                            viewHolder.iconView.setImageDrawable(SkinManager.getInstance().getDrawable(R.drawable.more_free_data));
                        } else if (catalog.desc.equals("VipMainActivity")) {// 我要包月
                            viewHolder.iconView.setImageDrawable(SkinManager.getInstance().getDrawable(R.drawable.more_vip));
                        } else if (catalog.desc.equals("Exit")) {// 退出
                            viewHolder.iconView.setImageDrawable(SkinManager.getInstance().getDrawable(R.drawable.more_exit));
                        } else if (catalog.desc.equals("CloudMainActivity")) {// 云音乐
                            viewHolder.iconView.setImageDrawable(SkinManager.getInstance().getDrawable(R.drawable.more_cloud_disk));
                        } else if (catalog.desc.equals("XinJiangPackage")) {
                            viewHolder.iconView.setImageDrawable(SkinManager.getInstance().getDrawable(R.drawable.more_activities));
                        } else if (catalog.desc.equals("AppGameCenterFragment")) {// 游戏中心
                            viewHolder.iconView.setImageDrawable(SkinManager.getInstance().getDrawable(R.drawable.more_app_game_center));
                            if (gameCenterBean == null) {
                                gameCenterBean = new CatalogBean();
                            }
                            gameCenterBean.desc = catalog.desc;
                            gameCenterBean.name = catalog.name;
                            gameCenterBean.shareUrl = catalog.shareUrl;
                        }
                    }
                    viewHolder.nameView.setText(catalog.name);

                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
            return view;
        }

        /**
         * A count of 0 or less hides the badge. A count of 1 to 9 shows the number, and anything
         * above 9 shows "9+", e.g. 12 shows "9+".
         */
        private void updateUnreadBadge(TextView badgeView) {
            int unReadCount = SystemMsgManager.getInstance().getUnReadCount();
            if(unReadCount>0){
                badgeView.setVisibility(View.VISIBLE);
            }else{
                badgeView.setVisibility(View.GONE);
                return;
            }
            if(unReadCount > 9){
                badgeView.setText("9+");
            }else{
                badgeView.setText(String.valueOf(unReadCount));
            }
        }

        /**
         * Dispatches on the desc tag of the tapped container; any exception is printed and
         * swallowed.
         */
        private View.OnClickListener onClickListener = new View.OnClickListener() {

            @SuppressWarnings("ConstantConditions")
            @Override
            public void onClick(View v) {
                try {
                    if (getActivity() == null)
                        return;
                    if (v.getTag() == null)
                        return;
                    String desc = (String) v.getTag();
                    if (desc.equals("MsgCateActivity")) {// 消息
                        ActivityFunctionManager.showMsgCenter(getActivity());
                    } else if (desc.equals("H5SpecialActiveListFragment")) {// 音乐活动
                    	// The activities list opens only when the host is IMusicMainActivity,
                    	// since it is added through that activity's addFragment.
                    	if(getActivity() instanceof IMusicMainActivity){
                    		H5SpecialActiveListFragment fragment = new H5SpecialActiveListFragment();
                    		((IMusicMainActivity) getActivity()).addFragment(fragment);
                    	}
                    } else if (desc.equals("AppMainTabFragment")) {// 应用中心
                        ActivityFunctionManager.showApp(getActivity());
                    } else if (desc.equals("SysSettingsActivity")) {// 设置
                        ActivityFunctionManager.showSysSettings(getActivity());
                    } else if (desc.equals("FeedBackWriteActivity")) {// 意见反馈
                        ActivityFunctionManager.showFeedBackWrite(getActivity());
                    } else if (desc.equals("MoreFreeDataActivity")) {// 流量专区
                        ActivityFunctionManager.showFreeDataActivity(getActivity());
                    } else if (desc.equals("VipMainActivity")) {// 我要包月
                        MobclickAgent.onEvent(getActivity(), "activity_more_vip", "");
                        VipMainActivity.startVipActivity(getActivity(), null);
                    } else if (desc.equals("CloudMainActivity")) {// 云音乐
                        ActivityFunctionManager.showCloudMusic(getActivity());
                    } else if (desc.equals("XinJiangPackage")) {
                        VipMainActivity.startVipActivity(getActivity(), null);
                        if (UserInfoManager.getInstance().getVipType() != 1) {
                            pendingSubscribeCheck = true;
                        }
                    } else if (desc.equals("AppGameCenterFragment")) {// 游戏中心
                        // Requires gameCenterBean to have been filled while binding, with the
                        // matching desc and a non-empty URL.
                        if (gameCenterBean == null) return;
                        if (!"AppGameCenterFragment".equals(gameCenterBean.desc)//
                                || TextUtils.isEmpty(gameCenterBean.shareUrl)) return;// 无数据直接返回
                        final SettingManager settingManager = SettingManager.getInstance();
                        // 检查网络设置: 当前不是wifi网络, 用户打开了仅wifi联网开关
                        if (settingManager.getNetworkCheck(getActivity()) && !NetworkUtil.isWifiConnectivity(getActivity())) {
                            String msg;
                            if ((android.os.Build.MANUFACTURER).contains("samsung")) {
                                msg = "当前为非WLAN网络，继续访问在线内容需要关闭仅WLAN联网开关。是否关闭？";
                            } else {
                                msg = "当前为非WiFi网络，继续访问在线内容需要关闭仅WiFi联网开关。是否关闭？";
                            }
                            DialogManager.showAlertDialog(getActivity(), "网络连接提醒", msg, true,//
                                    "确定", new DialogManager.IClickListener() {
                                        @Override
                                        public boolean click(Dialog dialog, View v) {
                                            // 1. 关闭仅wifi联网开关
                                            settingManager.setNetworkCheck(getActivity(), false);
                                            // 2. 界面变化
                                            refreshWifiState();
                                            // 3. 打开游戏中心页面
                                            Activity_WebViewPage gameCenter = new Activity_WebViewPage();
                                            Bundle bundle = new Bundle();
                                            bundle.putString("url", gameCenterBean.shareUrl);
                                            bundle.putString("name", gameCenterBean.name);
                                            gameCenter.setArguments(bundle);
                                            // The web page fragment is added into the container
                                            // that holds this fragment, on top of it.
                                            getFragmentManager().beginTransaction().add(getId(), gameCenter).commit();
                                            return true;
                                        }
                                    }
                                    , "取消", null);
                        } else if ("AppGameCenterFragment".equals(gameCenterBean.desc)//
                                && !TextUtils.isEmpty(gameCenterBean.name) && !TextUtils.isEmpty(gameCenterBean.shareUrl)) {
                            // 打开游戏中心页面
                            Activity_WebViewPage gameCenter = new Activity_WebViewPage();
                            Bundle bundle = new Bundle();
                            bundle.putString("url", gameCenterBean.shareUrl);
                            bundle.putString("name", gameCenterBean.name);
                            gameCenter.setArguments(bundle);
                            getFragmentManager().beginTransaction().add(getId(), gameCenter).commit();
                        }
                    } else if (desc.equals("Exit")) {// 退出
                        AppUtils.exitApp(getActivity());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };

        /**
         * Caches the four child views of an inflated grid item so rebinding avoids repeated
         * findViewById.
         */
        private class ViewHolder {
            ImageView iconView;
            TextView nameView;
            TextView badgeView;
            RelativeLayout containerView;
        }

    }

    /**
     * Redraws the grid so every icon is fetched again from SkinManager under the new skin.
     */
    @Override
    public void onThemeUpdate() {
        if(catalogAdapter!=null) catalogAdapter.notifyDataSetChanged();
    }
}
