/*
 * Builds the "mine" page as a self-contained FrameLayout. It inflates the layout and wires click
 * handlers, then shows the user header (name, avatar, VIP and member flags, points, sign-in), song
 * counts for local, downloaded, history and color ring entries, and the user's own and favourite
 * playlists. Counts arrive asynchronously: refresh methods hand uiHandler to shared managers or
 * start network commands, and each reply comes back as a Message whose what code picks the text to
 * update. A 100 ms delayed message registers listeners on the shared managers after construction,
 * and onDisplay loads everything once on first show. The broadcast receiver is registered while
 * the view is attached, and other code drives authorization and playlist refreshes through the
 * static homeMainHander.
 */
package com.telmerex.imusic.controller.homeview;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.telmerex.globalLibrary.database.DefaultDAO;
import com.telmerex.globalLibrary.util.NetworkUtil;
import com.telmerex.imusic.controller.IMusicMainActivity;
import com.telmerex.imusic.controller.ImusicApplication;
import com.telmerex.imusic.controller.base.BaseFragment;
import com.telmerex.imusic.controller.base.FullActivity;
import com.telmerex.imusic.controller.fragment.DownloadFragment;
import com.telmerex.imusic.controller.fragment.ListenHistoryFragment;
import com.telmerex.imusic.controller.localmusic.LocalMusicFragment;
import com.telmerex.imusic.controller.localmusic.scan.ScanActivity;
import com.telmerex.imusic.controller.login.LoadImage;
import com.telmerex.imusic.controller.login.LoginActivity;
import com.telmerex.imusic.controller.login.LoginUserInfoFragment;
import com.telmerex.imusic.controller.vip.VipMainActivity;
import com.telmerex.imusic.cr.MyColorRing;
import com.telmerex.imusic.dialog.DialogManager;
import com.telmerex.imusic.model.CatalogBean;
import com.telmerex.imusic.model.MusicInfo;
import com.telmerex.imusic.model.MusicInfoManager;
import com.telmerex.imusic.service.ActivityFunctionManager;
import com.telmerex.imusic.service.DownloadManager;
import com.telmerex.imusic.service.ListenHistoryService;
import com.telmerex.imusic.service.MultiSreenFavoriteManager;
import com.telmerex.imusic.service.PlayListManager;
import com.telmerex.imusic.service.SettingManager;
import com.telmerex.imusic.service.SystemMsgManager;
import com.telmerex.imusic.service.UserAuthorizeService;
import com.telmerex.imusic.service.UserInfoManager;
import com.telmerex.imusic.utils.AppUtils;
import com.telmerex.imusic.utils.BitmapUtils;
import com.telmerex.imusic.utils.ViewUtil;
import com.telmerex.net.imusic.CmdGetCatalogMoreList;
import com.telmerex.iting.musiclib.Activity_WebViewPage;
import com.telmerex.net.NetConfig;
import com.telmerex.net.NetworkManager;
import com.telmerex.net.handler.QuietHandler;
import com.telmerex.net.imusic.CmdUserAuthorize;
import com.telmerex.net.imusic.CmdUserScoreRoutingAction;
import com.telmerex.net.imusic.CmdUserScoreSignIn;
import com.telmerex.net.imusic.crbt.CmdCrList;
import com.telmerex.net.imusic.element.ColorRing;
import com.telmerex.net.imusic.element.UserInfo;
import com.fenberen.xjiting.R;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

/**
 * 将"我的"整体做成View，暴露给外部调用
 */
public class HomeMain extends FrameLayout implements View.OnClickListener, IMusicMainActivity.IPagerDisplay {
    private static final String TAG = HomeMain.class.getSimpleName();

    /**
     * Shared instance handed out by newInstance; it is replaced whenever a different activity is
     * passed in.
     */
    private static HomeMain instance;

    /**
     * Message codes handled by homeMainHander: 41 refreshes the history count and playlists, 42
     * runs user authorization, 46 refreshes playlists only; code 43 is also handled there but has
     * no constant.
     */
    public static final int UPDATE_USE_DATA = 41;
    public static final int USER_AUTHORIZE = 42;

    public static final int UPDATE_PLAYLIST_INF = 46;

    /**
     * Broadcast actions are matched with equals in actionReceiver, so senders must use exactly
     * these strings.
     */
    private static String colorRingUpdateAction = "com.telmerex.iting.update.colorring";
    private static String userScoreUpdateAction = "com.telmerex.iting.update.userscore";
    /**
     * The receiver reads this extra with a default of -1, so a missing or negative count leaves
     * the color ring text unchanged.
     */
    public static final String EXTRA_KEY_COLORRING_NUMBER = "extra_key_colorring_number"; // 彩铃数量key

    public static final String ACTION_SET_COLORRING_NUMBER = "action_set_colorring_number"; // 设置彩铃数字action

    //首页头部
    private LinearLayout vipLayout;
    /**
     * Made visible when a game catalog arrives as message 102; its click opens that catalog's web
     * page.
     */
    private RelativeLayout gameLayout;
    private Button signInButton;
    /**
     * Context the view was built with; newInstance compares it by reference to decide whether to
     * rebuild, and several click paths cast it to IMusicMainActivity, so it must be that activity.
     */
    private Context context;
    private TextView loginNameText;
    private TextView loginStateIcon;
    private TextView jifenText;
    //用户等级标志图标
    private TextView memberFlagIcon;

    private ImageView headImage;
    private LinearLayout jifenLayout;

    //我的音乐库信息
    private LinearLayout localSongsLayout;
    private LinearLayout downSongsLayout;
    private LinearLayout historySongsLayout;
    private LinearLayout myRingLayout;
    private TextView localSongsNumText;
    private TextView downSongsNumText;
    private TextView historySongsNumText;
    private TextView myRingNumText;
    //我的歌单/收藏歌单
    private LinearLayout playlistLayout;
    /**
     * Recreated by every initPlaylists call; onDestory calls onDestoryView on whichever pair is
     * current.
     */
    private HomeMyPlaylist myPlaylist;
    private HomeFavPlaylist favPlaylist;

    //游戏中心的CatalogBean
    private CatalogBean gameCatalog;

    /**
     * Keeps the register and unregister calls paired across the constructor, onAttachedToWindow
     * and onDetachedFromWindow, because registering twice or unregistering an unregistered
     * receiver would be unbalanced.
     */
    private boolean receiverRegistered = false;
    /**
     * Added to MusicInfoManager in registerListeners and removed in onDestory; every local data
     * change starts a new local music query.
     */
    private MusicInfoManager.MusicDataChangeListener musicDataChangeListener = new MusicInfoManager.MusicDataChangeListener() {
        @Override
        public void musicDataChange() {
            refreshLocalMusic();
        }
    };
    /**
     * Added in registerListeners and removed in onDestory; each download count change re-requests
     * the download list.
     */
    private DownloadManager.DownLoadCountChangeListener downloadCountListener = new DownloadManager.DownLoadCountChangeListener() {
        @Override
        public void downloadCountChanged() {
            refreshDownloadCount();
        }
    };
    /**
     * Installed in registerListeners and removed in onDestory; each history change re-requests the
     * history count.
     */
    private ListenHistoryService.OnListenHistoryChangeListener listenHistoryListener = new ListenHistoryService.OnListenHistoryChangeListener() {
        @Override
        public void change() {
            refreshListenHistoryCount();
        }
    };

    /*********
     *  用户信息数据变化通知回调接口
     */
    private UserInfoManager.OnUserInfoChangeListener userInfoChangeListener = new UserInfoManager.OnUserInfoChangeListener() {
        // Set on UserInfoManager in registerListeners; redraws the whole header from the new user
        // data.
        @Override
        public void change(UserInfo userInfo) {
            setViewData(userInfo);
            // Runs after the header update, so a change of user data also reloads the multi screen
            // favorites.
            MultiSreenFavoriteManager.getInstance(context).reLoad();
        }
    };

    /**
     * Main-looper handler that receives every asynchronous result; each what code maps to one view
     * update. A wrong obj type or a missing view throws inside the try and is only printed, so one
     * bad message cannot crash the UI thread.
     */
    private Handler uiHandler = new Handler(Looper.getMainLooper()) {
        @SuppressWarnings("unchecked")
        public void handleMessage(Message msg) {
            try {
                switch (msg.what) {
                    // obj is expected to be a list of MusicInfo; a list of 12 shows 12首, while a
                    // null or empty list shows 0首.
                    case 0:
                        List<MusicInfo> list = (List<MusicInfo>) msg.obj;
                        if (list != null && list.size() > 0) {
                            localSongsNumText.setText(list.size() + "首");
                        } else {
                            localSongsNumText.setText("0首");
                        }
                        break;
                    // Posted from bindViews with a 100 ms delay, so listener registration and the
                    // first data loads run after the constructor has returned.
                    case 101:
                        registerListeners();
                        break;
                    case 102:
                        gameLayout.setVisibility(View.VISIBLE);
                        if (gameCatalog == null) {
                            gameCatalog = new CatalogBean();
                        }
                        // The latest matching catalog is what the game click uses; if several
                        // catalogs match, the last message processed wins.
                        gameCatalog = (CatalogBean) msg.obj;
                        break;
                    // arg1 carries the color ring count, sent either by loadColorRingCount or by
                    // the ACTION_SET_COLORRING_NUMBER broadcast.
                    case 103:
                        myRingNumText.setText(msg.arg1 + "首");
                        break;
                    // arg1 carries the listen history count.
                    case 600:
                        historySongsNumText.setText(msg.arg1 + "首");
                        break;
                    case 10010:
                        // 下载列表
                        List downloadList = (List) msg.obj;
                        // Only the size of the download list is used; null shows 0首.
                        if (downloadList != null) {
                            downSongsNumText.setText(downloadList.size() + "首");
                        } else {
                            downSongsNumText.setText("0首");
                        }
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // super.handleMessage runs after every case, even when the update above threw.
            super.handleMessage(msg);
        }
    };

    /**
     * 广播接受者
     * 1.彩铃更新后回调获取彩铃列表，修改彩铃数量
     * 2.积分更新后刷新用户积分
     */
    private BroadcastReceiver actionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Intents without an action are ignored; the three checks are independent, so an
            // intent runs only the branch matching its action.
            if (intent == null || intent.getAction() == null)
                return;
            String action = intent.getAction();
            if (action.equals(colorRingUpdateAction)) {
                loadColorRingCount();
            }
            // refreshUserScore returns early for a logged-out user or an empty memberId, so this
            // broadcast then changes nothing.
            if (action.equals(userScoreUpdateAction)) {
                refreshUserScore();
            }
            if (action.equals(ACTION_SET_COLORRING_NUMBER)) { // 如果是彩铃更新action
                if (intent.hasExtra(EXTRA_KEY_COLORRING_NUMBER)) { // 如果包含彩铃数量
                    // An extra of 3 posts message 103 with arg1 3 and shows 3首; a missing extra
                    // never reaches here, and -1 or any negative value posts nothing.
                    int colorRingsize = intent.getIntExtra(EXTRA_KEY_COLORRING_NUMBER, -1);
                    if (colorRingsize >= 0 && uiHandler != null) // 更新彩铃显示: 彩铃界面
                        uiHandler.obtainMessage(103, colorRingsize, 0).sendToTarget();
                }
            }
        }
    };

    /**
     * Each constructor goes through initViews, so inflation, binding, handler creation and
     * receiver registration happen whichever path creates the view.
     */
    public HomeMain(Context context) {
        super(context);
        initViews(context);
    }

    public HomeMain(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public HomeMain(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews(context);
    }

    /**
     * The view is built on the first call and again whenever a different activity is passed. Calls
     * with the same activity return the same instance.
     */
    public static synchronized HomeMain newInstance(FragmentActivity ctx) {
        // The comparison is by reference, so a recreated activity of the same class still gets a
        // freshly built view.
        if (instance == null || instance.context != ctx) {
            instance = new HomeMain(ctx);
        }
        return instance;
    }

    private View rootView;

    /**
     * Stores the context, inflates home_main, binds the views, creates homeMainHander and
     * registers the receiver; an exception at any step is printed and leaves later steps undone.
     */
    private void initViews(Context context) {
        this.context = context;
        try {
            // Because this view is passed as the root, the layout is attached to it and inflate
            // returns this same FrameLayout, so rootView and this are one object.
            rootView = View.inflate(context, R.layout.home_main, this);
            bindViews(context);
            initHandler();
            // The flag is false on a new object, so registration always happens here;
            // onAttachedToWindow later sees it set and does not register a second time.
            if (!receiverRegistered) {
                registerBoradcastReceiver();
                receiverRegistered = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 初始化控件
     *
     * @param context
     */
    private void bindViews(Context context) {
        setVerticalScrollBarEnabled(false);
        //头部信息
        headImage = (ImageView) rootView.findViewById(R.id.home_login_photo);
        headImage.setOnClickListener(this);

        loginNameText = (TextView) rootView.findViewById(R.id.home_login_state_name);
        loginNameText.setOnClickListener(this);

        loginStateIcon = (TextView) rootView.findViewById(R.id.home_login_state_icon);
        loginStateIcon.setOnClickListener(this);
        // The VIP icon and member flag start hidden; setVip and setMemberFlag show them once user
        // data is known.
        loginStateIcon.setVisibility(View.GONE);

        memberFlagIcon = (TextView) rootView.findViewById(R.id.home_login_memberflag_icon);
        memberFlagIcon.setVisibility(View.GONE);

        jifenText = (TextView) rootView.findViewById(R.id.home_jifen_textview);
        //签到
        signInButton = (Button) rootView.findViewById(R.id.home_sign_in_btn);
        signInButton.setOnClickListener(this);

        jifenLayout = (LinearLayout) rootView.findViewById(R.id.home_jifen_layout);
        jifenLayout.setOnClickListener(this);
        vipLayout = (LinearLayout) rootView.findViewById(R.id.home_vip_layout);
        vipLayout.setOnClickListener(this);

        gameLayout = (RelativeLayout) rootView.findViewById(R.id.home_game_layout);
        gameLayout.setOnClickListener(this);

        //本地乐库
        localSongsLayout = (LinearLayout) rootView.findViewById(R.id.home_local_songs);
        localSongsNumText = (TextView) rootView.findViewById(R.id.home_local_songs_num);
        localSongsLayout.setOnClickListener(this);

        downSongsLayout = (LinearLayout) rootView.findViewById(R.id.home_down_songs);
        downSongsNumText = (TextView) rootView.findViewById(R.id.home_down_songs_num);
        downSongsLayout.setOnClickListener(this);

        historySongsLayout = (LinearLayout) rootView.findViewById(R.id.home_history_songs);
        historySongsNumText = (TextView) rootView.findViewById(R.id.home_history_songs_num);
        historySongsLayout.setOnClickListener(this);

        myRingLayout = (LinearLayout) rootView.findViewById(R.id.home_myring_layout);
        myRingNumText = (TextView) rootView.findViewById(R.id.home_myring_num);//彩铃
        myRingLayout.setOnClickListener(this);

        playlistLayout = (LinearLayout) rootView.findViewById(R.id.home_playlist_layout);

        // Defers registerListeners by 100 ms through message 101 on uiHandler.
        uiHandler.sendEmptyMessageDelayed(101, 100);
    }

    /**
     * 注册监听器，进行数据初始化
     */
    private void registerListeners() {
        // 对以下业务对象注册监听器(都是单例)
        MusicInfoManager.addMusicDataChangeListeners(musicDataChangeListener);
        // Music and download listeners are added and later removed in onDestory, while the history
        // and user info listeners are installed through set methods.
        DownloadManager.getInstance().addDownLoadCountChangeListener(this.downloadCountListener);
        ListenHistoryService.getInstance(this.context).setOnListenHistoryChangeListener(listenHistoryListener);
        UserInfoManager.getInstance().setOnUserInfoChangeListener(userInfoChangeListener);

        // 初始化业务地段显示数据
        refreshDownloadCount();
        // Initial counts; onDisplay repeats most of these loads once on first display.
        refreshListenHistoryCount();
        refreshPlayList();
        initPlaylists();
        loadGameCatalog();
        refreshLocalMusic();
    }

    /**
     * 初始化我的歌单/收藏歌单
     */
    private void initPlaylists() {
        // Clearing first means repeated calls from registerListeners and onDisplay leave one pair
        // of playlist views instead of stacking duplicates.
        playlistLayout.removeAllViews();
        myPlaylist = new HomeMyPlaylist(this.context);
        playlistLayout.addView(myPlaylist);

        favPlaylist = new HomeFavPlaylist(this.context);
        playlistLayout.addView(favPlaylist);
    }

    /**
     * 搜索本地音乐
     */
    private void refreshLocalMusic() {
        // The manager is given uiHandler, whose case 0 reads a MusicInfo list and sets the local
        // count.
        MusicInfoManager.getAllMusicInfo(this.context, true, uiHandler);
    }

    /**
     * 刷新我的下载
     */
    private void refreshDownloadCount() {
        // The reply is read by uiHandler's case 10010, which shows the size of the download list.
        DownloadManager.getInstance().getDownloadList(this.context, uiHandler);
    }

    /**
     * 刷新收听历史
     */
    private void refreshListenHistoryCount() {
        // The reply is read by uiHandler's case 600, which takes the count from arg1.
        ListenHistoryService.getInstance(this.context).getListenHistoryCount(uiHandler);
    }

    /**
     * 刷新歌单信息
     */
    private void refreshPlayList() {
        // Passes the same uiHandler as the other refresh methods.
        PlayListManager.getInstacne(this.context).getAllPlayList(uiHandler);
    }

    /**
     * 布局上事件处理
     *
     * @param v
     */
    @Override
    public void onClick(View v) {
        // The whole dispatch is wrapped, so a failed cast of context or a failed start call is
        // printed instead of crashing the click.
        try {
            switch (v.getId()) {
                case R.id.home_login_photo:
                case R.id.home_login_state_name:
                    // A user counts as logged in only when loginAccountId is above zero; then the
                    // profile fragment opens full screen, otherwise the login screen starts.
                    UserInfo userInfo = UserInfoManager.getInstance().getUserInfo();
                    if (userInfo != null && userInfo.loginAccountId > 0) {
                        LoginUserInfoFragment userInfoFragment = new LoginUserInfoFragment();
                        FullActivity.startFullActivityAnimation(context, userInfoFragment, true);
                    } else {
                        context.startActivity(new Intent(context, LoginActivity.class));
                    }
                    break;
                case R.id.home_login_state_icon:
                case R.id.home_vip_layout:
                    // Without a network connection a toast is shown and the VIP page is not
                    // opened; with one, the click is first recorded as an analytics event.
                    if (!NetworkUtil.isNetworkConnectivity(context)) {
                        AppUtils.showToast(context, "当前无网络");
                        break;
                    }
                    //统计开通VIP点击次数
                    MobclickAgent.onEvent(context, "activity_mine_vip", "");
                    VipMainActivity.startVipActivity(context, null);
                    break;
                case R.id.home_sign_in_btn:
                    signIn(context);
                    break;
                case R.id.home_jifen_layout:
                    //积分任务
                    ActivityFunctionManager.showJifenMission(context);
                    break;
                case R.id.home_game_layout:
                    // The game page opens only when the stored catalog's desc matches and both its
                    // shareUrl and name are non-empty; otherwise the click does nothing.
                    if (gameCatalog != null) {
                        if ("AppGameCenterFragment".equals(gameCatalog.desc) && !TextUtils.isEmpty(gameCatalog.shareUrl) && !TextUtils.isEmpty(gameCatalog.name)) {
                            final SettingManager mSettingManager = SettingManager.getInstance();
                            // When the WiFi-only setting is on and the connection is not WiFi, a
                            // confirm dialog is shown; confirming turns the setting off and then
                            // opens the page, and cancelling leaves both unchanged.
                            if (mSettingManager.getNetworkCheck(context) && !NetworkUtil.isWifiConnectivity(context)) {
                                String msg;
                                // Only the dialog wording depends on the manufacturer string; the
                                // behavior is the same either way.
                                if (Build.MANUFACTURER.contains("samsung")) {
                                    msg = "当前为非WLAN网络，继续访问在线内容需要关闭仅WLAN联网开关。是否关闭？";
                                } else {
                                    msg = "当前为非WiFi网络，继续访问在线内容需要关闭仅WiFi联网开关。是否关闭？";
                                }
                                DialogManager.showAlertDialog(context, "网络连接提醒",
                                        msg, true, "确定",
                                        new DialogManager.IClickListener() {
                                            @Override
                                            public boolean click(Dialog dialog, View v) {
                                                mSettingManager.setNetworkCheck(context, false);
                                                BaseFragment webFragment = new Activity_WebViewPage();
                                                Bundle bundle = new Bundle();
                                                bundle.putString("url", gameCatalog.shareUrl);
                                                bundle.putString("name", gameCatalog.name);
                                                webFragment.setArguments(bundle);
                                                ((IMusicMainActivity) context).addFragment(webFragment);
                                                return true;
                                            }
                                        },
                                        "取消", null);
                            } else {
                                // Direct path: the same web fragment with url and name arguments,
                                // added to the main activity without a dialog.
                                BaseFragment mActivity_WebViewPage = new Activity_WebViewPage();
                                Bundle bundle = new Bundle();
                                bundle.putString("url", gameCatalog.shareUrl);
                                bundle.putString("name", gameCatalog.name);
                                mActivity_WebViewPage.setArguments(bundle);
                                ((IMusicMainActivity) context).addFragment(mActivity_WebViewPage);
                            }
                        }
                    }
                    break;
                case R.id.home_local_songs:
                    try {
                        DefaultDAO mDao = new DefaultDAO(context);
                        // Looks for rows with isFilter equal to 1, sorted by pinyin; any result
                        // opens the local music list, and an empty result opens the scanner with
                        // type 1 instead.
                        List<MusicInfo> musicList = mDao.queryToModel(MusicInfo.class, true, "isFilter = ?", new String[]{"1"}, "pinyin asc");
                        if (musicList != null && musicList.size() > 0) {
                            LocalMusicFragment mLocalMusicFragment = new LocalMusicFragment();
                            ((IMusicMainActivity) context).addFragmentAndShowAnimation(mLocalMusicFragment);
                        } else {
                            Intent intentScanAct = new Intent(context, ScanActivity.class);
                            // ScanActivity receives this context through a static setter before
                            // the activity starts.
                            ScanActivity.setImuicContext(context);
                            intentScanAct.putExtra("type", 1);
                            context.startActivity(intentScanAct);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case R.id.home_down_songs:
                    ((IMusicMainActivity) context).addFragmentAndShowAnimation(new DownloadFragment());
                    break;
                case R.id.home_history_songs:
                    ((IMusicMainActivity) context).addFragmentAndShowAnimation(new ListenHistoryFragment());
                    break;
                case R.id.home_myring_layout: // 我的彩铃
                    UserInfo userInfo2 = UserInfoManager.getInstance().getUserInfo();
                    // The color ring page uses the same logged-in rule as the header,
                    // loginAccountId above zero; otherwise the login screen opens.
                    if (userInfo2 != null && userInfo2.loginAccountId > 0) {
                        context.startActivity(new Intent(context, MyColorRing.class));
                        // The custom enter animation is applied only when context is an Activity.
                        if (context instanceof Activity)
                            ((Activity) context).overridePendingTransition(R.anim.inside_to_outside_anim, 0);
                    } else {
                        context.startActivity(new Intent(context, LoginActivity.class));
                    }
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 申请自己的主线程Handler
     */
    private void initHandler() {
        // Stored in the static field so other classes can post to it; each new HomeMain replaces
        // the handler, so posted messages reach the most recently built instance.
        homeMainHander = new Handler(Looper.getMainLooper()) {
            @SuppressWarnings("unchecked")
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case UPDATE_USE_DATA:
                        refreshListenHistoryCount();
                        refreshPlayList();
                        break;
                    case USER_AUTHORIZE:
                        userAuthorize(context);
                        break;
                    case 43:
                        // Scrolls the content up by its own height.
                        rootView.scrollBy(0, -rootView.getHeight());
                        break;
                    case UPDATE_PLAYLIST_INF:
                        refreshPlayList();
                        break;
                }
            }
        };
    }

    // 接口注册获取Handler
    public static Handler homeMainHander = null;

    /**
     * 初始化头部数据
     *
     * @param userInfo
     */
    private void setViewData(UserInfo userInfo) {
        // The calls are independent and each setter handles a null userInfo on its own; the color
        // ring count is fetched from the network rather than read from userInfo.
        setLoginTip(userInfo);
        setHeadImg(userInfo);
        setVip(userInfo);
        //设置用户等级标志图标
        setMemberFlag(userInfo);
        loadColorRingCount(); // 彩铃单独处理
        setUserPoint(userInfo);
        setSignIn(userInfo);
    }

    /**
     * 获取游戏入口
     */
    private void loadGameCatalog() {
        // The request runs on a new thread, and its result is passed to uiHandler rather than
        // applied to the views directly.
        new Thread() {
            @Override
            public void run() {
                CmdGetCatalogMoreList cmdMorelist = new CmdGetCatalogMoreList();
                cmdMorelist.request.catalogId = 63667085l; // 游戏中心
                cmdMorelist.request.parentPath = AppUtils.homeRootPath;
                NetworkManager.getInstance().connector(context, cmdMorelist, new QuietHandler(context) {
                    @Override
                    protected void networkEnd(Object paramObject) {
                        try {
                            if (paramObject instanceof CmdGetCatalogMoreList) {
                                List<CatalogBean> gameList = ((CmdGetCatalogMoreList) paramObject).response.catalogBeanList;
                                // Every catalog whose desc matches and has a non-empty shareUrl is
                                // posted as message 102, so with several matches uiHandler ends up
                                // holding the last one.
                                if (gameList != null && !gameList.isEmpty()) {
                                    for (CatalogBean catalogBean : gameList) {
                                        if (!TextUtils.isEmpty(catalogBean.desc) && "AppGameCenterFragment".equals(catalogBean.desc)) {
                                            if (!TextUtils.isEmpty(catalogBean.shareUrl)) { //判断是否显示游戏中心
                                                uiHandler.obtainMessage(102, catalogBean).sendToTarget();
                                            }
                                        }
                                    }
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        }.start();
    }

    /**
     * 加载彩铃信息
     */
    private void loadColorRingCount() {
        // Requests the color ring list on a new thread and posts its size as message 103; for
        // example, 4 rings post arg1 4 and a null list posts 0.
        new Thread() {
            @Override
            public void run() {
                final CmdCrList cmd = new CmdCrList();
                cmd.request.parentPath = AppUtils.homeRootPath;
                NetworkManager.getInstance().connector(context, cmd, new QuietHandler(context) {
                    @Override
                    protected void networkEnd(Object paramObject) {
                        if (paramObject instanceof CmdCrList) {
                            int mCount = 0;
                            // Reads the captured cmd rather than paramObject; the instanceof check
                            // only confirms the reply type.
                            List<ColorRing> crList = cmd.response.colorRingList;
                            mCount = crList != null ? crList.size() : 0;
                            uiHandler.obtainMessage(103, mCount, 0).sendToTarget();
                        }
                    }
                });
            }
        }.start();
    }

    /**
     * 头部登陆者姓名
     */
    private void setLoginTip(UserInfo userInfo) {
        // Logged in: nickname first, then a formatted phone number if mobileSource is 0 and mobile
        // is longer than 10 characters, else a prompt to pick a name. Logged out: a formatted
        // phone number when mobile has at least 11 characters, else 未登录. For example, no nickname,
        // mobileSource 0 and an 11-digit mobile shows the formatted number.
        try {
            String mobile = null;
            long loginAccountId = 0;
            if (userInfo != null) {
                mobile = userInfo.mobile;
                // loginAccountId is a boxed value here, so null is treated as 0, which means
                // logged out.
                if (userInfo.loginAccountId != null)
                    loginAccountId = userInfo.loginAccountId;
            }
            if (loginAccountId > 0) {
                String nickName = userInfo.nickName;
                int mobileSource = userInfo.mobileSource;
                if (!TextUtils.isEmpty(nickName)) {
                    loginNameText.setText(nickName);
                } else if (mobileSource == 0 && (mobile != null && mobile.length() > 10)) {
                    loginNameText.setText(AppUtils.getFormatPhone(mobile));
                } else {
                    loginNameText.setText("[点击取个名字吧]");
                }
            } else {
                if (mobile != null && mobile.length() >= 11) {
                    loginNameText.setText(AppUtils.getFormatPhone(mobile));
                } else {
                    loginNameText.setText("未登录");
                }
            }
        } catch (NullPointerException e1) {
            e1.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 头部VIP信息
     *
     * @param userInfo
     */
    private void setVip(UserInfo userInfo) {
        // Visibility comes from UserInfoManager's VIP type, and userInfo only gates the switch.
        // Types -1 and 2, and a null user, hide the VIP icon and layout and left-align the points
        // layout with 27 dp of left padding. Type 1 shows both and centers the points layout. Any
        // other type leaves the views as they were.
        if (userInfo != null) {
            int vipType = UserInfoManager.getInstance().getVipType();
            switch (vipType) {
                case -1: // 不显示VIP标志
                    loginStateIcon.setVisibility(View.GONE);
                    vipLayout.setVisibility(View.GONE);
                    try {
                        // If the dp conversion or padding call throws, the points layout falls
                        // back to centered.
                        jifenLayout.setGravity(Gravity.LEFT);// 左对齐
                        jifenLayout.setPadding(ViewUtil.dip2px(context, 27), 0, 0, 0);
                    } catch (Exception e) {
                        e.printStackTrace();
                        jifenLayout.setGravity(Gravity.CENTER);
                    }
                    break;
                case 1: // 显示VIP标志
                    loginStateIcon.setVisibility(View.VISIBLE);
                    loginStateIcon.setBackgroundResource(R.drawable.home_vip_dia); //VIP
                    vipLayout.setVisibility(View.VISIBLE);
                    jifenLayout.setGravity(Gravity.CENTER);
                    jifenLayout.setPadding(0, 0, 0, 0);
                    break;
                case 2: // 不显示VIP标志
                    loginStateIcon.setVisibility(View.GONE);
                    vipLayout.setVisibility(View.GONE);
                    try {
                        jifenLayout.setGravity(Gravity.LEFT);// 左对齐
                        jifenLayout.setPadding(ViewUtil.dip2px(context, 27), 0, 0, 0);
                    } catch (Exception e) {
                        e.printStackTrace();
                        jifenLayout.setGravity(Gravity.CENTER);
                    }
                    break;
                default:
                    break;
            }
        } else {
            loginStateIcon.setVisibility(View.GONE);
            vipLayout.setVisibility(View.GONE);
            try {
                jifenLayout.setGravity(Gravity.LEFT);// 左对齐
                jifenLayout.setPadding(ViewUtil.dip2px(context, 27), 0, 0, 0);
            } catch (Exception e) {
                e.printStackTrace();
                jifenLayout.setGravity(Gravity.CENTER);// 居中对齐
            }
        }
    }

    /**
     * 设置用户等级标志图标
     *
     * @param userInfo
     */
    private void setMemberFlag(UserInfo userInfo) {
        if (userInfo != null) {
            // Type 0, unknown types and a null user hide the flag; types 1 and 2 show two
            // different badge drawables.
            int cuMenberType = UserInfoManager.getInstance().getMemberType();
            switch (cuMenberType) {
                case 0:
                    memberFlagIcon.setVisibility(View.GONE);
                    break;
                case 1:
                    memberFlagIcon.setBackgroundResource(R.drawable.home_member_senior);
                    memberFlagIcon.setVisibility(View.VISIBLE);
                    break;
                case 2:
                    memberFlagIcon.setBackgroundResource(R.drawable.home_member_diamond);
                    memberFlagIcon.setVisibility(View.VISIBLE);
                    break;
                default:
                    memberFlagIcon.setVisibility(View.GONE);
                    break;
            }
        } else {
            memberFlagIcon.setVisibility(View.GONE);
        }
    }

    /**
     * 头部头像获取
     *
     * @param userInfo
     */
    private void setHeadImg(UserInfo userInfo) {
        // Loads a remote avatar only when headImage starts with http and the user is either logged
        // in or has an 11-character mobile; every other case shows the default photo.
        if (userInfo != null && !TextUtils.isEmpty(userInfo.headImage)) {
            if (userInfo.headImage.startsWith("http")
                    && (userInfo.loginAccountId > 0
                    || (userInfo.mobile != null && userInfo.mobile.length() == 11))) {
                new LoadImage(context, null, userInfo.headImage, new Handler(Looper.getMainLooper()) {
                    @Override
                    public void handleMessage(Message msg) {
                        if (msg.obj != null && msg.obj instanceof Bitmap) {
                            // The bitmap is cropped to a circle at headImage's current size; a
                            // null or recycled result falls back to the default photo.
                            Bitmap circleBitmap = BitmapUtils.getCircleBitmap((Bitmap) msg.obj, headImage.getWidth(), headImage.getHeight());
                            if (circleBitmap != null && !circleBitmap.isRecycled()) {
                                headImage.setImageBitmap(circleBitmap);
                            } else {
                                headImage.setImageResource(R.drawable.home_photo);
                            }
                        } else {
                            headImage.setImageResource(R.drawable.home_photo);
                        }
                        super.handleMessage(msg);
                    }
                }).execute();
            } else {
                headImage.setImageResource(R.drawable.home_photo);
            }
        } else {
            headImage.setImageResource(R.drawable.home_photo);
        }
    }

    /**
     * 签到
     *
     * @param context
     */
    private void signIn(final Context context) {
        // Needs a user with a non-empty memberId; without one the click does nothing.
        UserInfo userInfo = UserInfoManager.getInstance().getUserInfo();
        if (userInfo != null) {
            String memberId = userInfo.memberId;
            if (TextUtils.isEmpty(memberId))
                return;

            CmdUserScoreSignIn mCmdUserScoreSignIn = new CmdUserScoreSignIn();
            mCmdUserScoreSignIn.request.memberId = memberId;
            NetworkManager.getInstance().connector(context, mCmdUserScoreSignIn, new QuietHandler(context) {
                @Override
                protected void networkEnd(Object paramObject) {
                    try {
                        if (paramObject instanceof CmdUserScoreSignIn) {
                            CmdUserScoreSignIn result = (CmdUserScoreSignIn) paramObject;
                            // A non-null data block counts as success: the button is disabled and
                            // greyed to match setSignIn's signed-in state, and the points label
                            // takes the returned score.
                            if (result.response.data != null) {
                                signInButton.setClickable(false);
                                signInButton.setText("已签到");
                                signInButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.iting_v2_btn_unable_grey_bg));
                                signInButton.setTextColor(getResources().getColor(R.color.v6_light_gray_color));
                                jifenText.setText("积分(" + result.response.data.score + ")");
                                AppUtils.showToast(context, "签到成功,积分+5", Toast.LENGTH_SHORT);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                protected void networkError(Object paramObject, String message, String messageDetails) {
                    // On error the server's detail text is shown if present, otherwise a generic
                    // failure message.
                    AppUtils.showToast(context, messageDetails == null ? "签到失败" : messageDetails, Toast.LENGTH_SHORT);
                    super.networkError(paramObject, message, messageDetails);
                }
            });
        }
    }

    /**
     * 获取并设置用户积分信息
     *
     * @param userInfo
     */
    private void setUserPoint(UserInfo userInfo) {
        // Logged-in users see the coin count in the points label, so 120 shows 积分(120); logged-out
        // users see the bare label; a null userInfo leaves the label untouched.
        if (userInfo != null) {
            long loginAccountId = 0;
            if (userInfo.loginAccountId != null)
                loginAccountId = userInfo.loginAccountId;
            long coinCount = userInfo.coinCount;
            if (loginAccountId > 0) {
                jifenText.setText("积分(" + coinCount + ")");
            } else {
                jifenText.setText("积分");
            }
        }
    }

    /**
     * 设置是否签到
     *
     * @param userInfo
     */
    private void setSignIn(UserInfo userInfo) {
        if (userInfo != null) {
            long loginAccountId = 0;
            if (userInfo.loginAccountId != null)
                loginAccountId = userInfo.loginAccountId;
            // The button appears only for logged-in users; isSignin equal to 1 renders it disabled
            // and grey, and any other value renders it clickable.
            if (loginAccountId > 0) {
                signInButton.setVisibility(View.VISIBLE);
                if (userInfo.isSignin == 1) {
                    signInButton.setClickable(false);
                    signInButton.setText("已签到");
                    signInButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.iting_v2_btn_unable_grey_bg));
                    signInButton.setTextColor(getResources().getColor(R.color.v6_light_gray_color));
                } else {
                    signInButton.setClickable(true);
                    signInButton.setText("签到");
                    signInButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.iting_v2_btn_transprent_selector));
                    signInButton.setTextColor(getResources().getColorStateList(R.drawable.dlg_btn_textcolor));
                }
            } else {
                signInButton.setVisibility(View.GONE);
            }
        } else {
            signInButton.setVisibility(View.GONE);
        }
    }

    /**
     * 刷新用户积分信息
     */
    private void refreshUserScore() {
        // Triggered by the user score broadcast. It needs a non-empty memberId and a positive
        // loginAccountId, then queries the score with action type queryScore and updates only the
        // points label.
        UserInfo userInfo = UserInfoManager.getInstance().getUserInfo();
        if (userInfo != null) {
            final String memberId = userInfo.memberId;
            if (TextUtils.isEmpty(memberId))
                return;

            long loginAccountId = userInfo.loginAccountId;
            if (loginAccountId <= 0)
                return;

            CmdUserScoreRoutingAction mCmdUserScoreRoutingAction = new CmdUserScoreRoutingAction();
            mCmdUserScoreRoutingAction.request.actionType = "queryScore";
            mCmdUserScoreRoutingAction.request.memberId = memberId;

            NetworkManager.getInstance().connector(context, mCmdUserScoreRoutingAction, new QuietHandler(context) {
                @Override
                protected void networkEnd(Object paramObject) {
                    try {
                        if (paramObject instanceof CmdUserScoreRoutingAction) {
                            CmdUserScoreRoutingAction result = (CmdUserScoreRoutingAction) paramObject;
                            if (result.response != null) {
                                if (result.response.data != null) {
                                    jifenText.setText("积分(" + result.response.data.score + ")");
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * Shows a progress dialog, sends the authorize command and closes the dialog on both success
     * and error. Success marks the config as authenticated, parses the reply, requests the mobile
     * number when isCTWapConnectivity is true, then runs the shared home service and fetches
     * system messages. Failure shows a toast and marks the config as unauthenticated.
     */
    protected void userAuthorize(final Context context) {
        final UserAuthorizeService authorize = new UserAuthorizeService();
        final String progressId = DialogManager.showProgressDialog(context, "验证中...", null);
        CmdUserAuthorize cmdUserAuthorise = authorize.getCmdUserAuthorise(context);
        NetworkManager.getInstance().connector(context, cmdUserAuthorise, new QuietHandler(context) {
            @Override
            protected void networkEnd(Object paramObject) {
                if (null != progressId) {
                    DialogManager.closeDialog(progressId);
                }
                //设置已经验证过
                NetConfig.setConfig("isAuthenticated", true, false);
                CmdUserAuthorize result = (CmdUserAuthorize) paramObject;
                authorize.parserCmdUserAuthorize(context, result);
                if (NetworkUtil.isCTWapConnectivity(ImusicApplication.getInstence())) {
                    authorize.requestGetMobile(context);
                }
                // HomeCommontService is obtained with 0 here and with 3 in onDisplay.
                HomeCommontService homeCommontService = HomeCommontService.getInstance(0);
                homeCommontService.syncExecute();
                SystemMsgManager.getInstance().getSystemMsgfromService(context, 1);
            }

            @Override
            public void networkError(Object paramObject,
                                     String message,
                                     String messageDetails) {
                if (null != progressId) {
                    DialogManager.closeDialog(progressId);
                }
                AppUtils.showToast(context, messageDetails == null ? "验证失败" : messageDetails);
                NetConfig.setConfig("isAuthenticated", false, false);
            }
        });
    }

    // 单例模式，注销各业务对象上的监听器
    public void onDestory() {
        // Removes the music, download and history listeners and releases both playlist views; the
        // broadcast receiver is handled separately in onDetachedFromWindow.
        MusicInfoManager.removeMusicDataChangeListeners(musicDataChangeListener);
        DownloadManager.getInstance().removeDownLoadCountChangeListener(this.downloadCountListener);
        ListenHistoryService.getInstance(this.context).removeListenHistoryChangeListener(listenHistoryListener);

        if (myPlaylist != null) {
            myPlaylist.onDestoryView();
        }
        if (favPlaylist != null) {
            favPlaylist.onDestoryView();
        }
    }

    /**
     * 注册广播接受者
     */
    public void registerBoradcastReceiver() {
        // Registers one receiver for all three actions; this method does not set
        // receiverRegistered, so callers set it, as initViews and onAttachedToWindow do.
        IntentFilter myIntentFilter = new IntentFilter();
        //彩铃更改事件处理
        myIntentFilter.addAction(colorRingUpdateAction);
        myIntentFilter.addAction(ACTION_SET_COLORRING_NUMBER);
        // 用户积分更改事件处理
        myIntentFilter.addAction(userScoreUpdateAction);
        //注册广播
        this.context.registerReceiver(actionReceiver, myIntentFilter);
    }

    /**
     * Set on the first onDisplay and never cleared, so the full load runs once per instance.
     */
    private boolean displayed;

    /**
     * IPagerDisplay  我的界面被切换到可见
     */
    @Override
    public void onDisplay() {
        // The first display repeats most of registerListeners' loads, runs the shared home service
        // with 3 and fills the header from the current user info; later calls do nothing.
        if (!displayed) {
            displayed = true;

            refreshDownloadCount();
            refreshListenHistoryCount();
            refreshPlayList();
            initPlaylists();

            loadGameCatalog();
            // 个人中心共有业务
            HomeCommontService homeCommontService = HomeCommontService.getInstance(3);
            homeCommontService.syncExecute();
            // 初始化显示用户数据
            setViewData(UserInfoManager.getInstance().getUserInfo());
            refreshLocalMusic();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // 页面注销时注销广播接受者
        if (receiverRegistered && context != null && actionReceiver != null) {
            context.unregisterReceiver(actionReceiver);
            receiverRegistered = false;
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Skips registration right after construction, because initViews already registered and
        // set the flag.
        if (!receiverRegistered) {
            registerBoradcastReceiver();
            receiverRegistered = true;
        }
    }
}
