/*
 * Drives the home "mine" page: the signed-in user's header with avatar, name, VIP and member
 * badges, points and a sign-in button; tappable counts of local, downloaded, history and ringtone
 * songs; and two playlist views. Counts and catalog results arrive asynchronously from managers,
 * network callbacks and broadcasts, and each posts a message to mainHandler, which writes the text
 * views on the main looper. Loading starts when the page becomes visible: setUserVisibleHint
 * builds the static homeMainHander, registers change listeners and runs the first queries, and
 * this repeats on each visible hint until the catalog response sets catalogLoaded. The views that
 * the handlers and callbacks write are looked up in initViews, so those writes depend on
 * onCreateView having run. The broadcast receiver is registered in onCreateView and unregistered
 * in onDestroyView.
 */
package com.telmerex.imusic.controller.homeview;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.telmerex.globalLibrary.database.DefaultDAO;
import com.telmerex.globalLibrary.util.NetworkUtil;
import com.telmerex.imusic.controller.IMusicMainActivity;
import com.telmerex.imusic.controller.base.BaseFragment;
import com.telmerex.imusic.controller.base.FullActivity;
import com.telmerex.imusic.controller.fragment.DownloadFragment;
import com.telmerex.imusic.controller.fragment.ListenHistoryFragment;
import com.telmerex.imusic.controller.localmusic.LocalMusicFragment;
import com.telmerex.imusic.controller.localmusic.scan.ScanActivity;
import com.telmerex.imusic.controller.login.LoadImage;
import com.telmerex.imusic.controller.login.LoginActivity;
import com.telmerex.imusic.controller.login.LoginUserInfoFragment;
import com.telmerex.imusic.controller.login.LoginUtils;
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
import com.telmerex.imusic.service.UserInfoManager;
import com.telmerex.imusic.utils.AppUtils;
import com.telmerex.imusic.utils.BitmapUtils;
import com.telmerex.imusic.utils.FileUtils;
import com.telmerex.imusic.utils.ViewUtil;
import com.telmerex.net.imusic.CmdGetCatalogMoreList;
import com.telmerex.iting.musiclib.Activity_WebViewPage;
import com.telmerex.net.NetConfig;
import com.telmerex.net.NetworkManager;
import com.telmerex.net.handler.QuietHandler;
import com.telmerex.net.imusic.CmdUserScoreRoutingAction;
import com.telmerex.net.imusic.CmdUserScoreSignIn;
import com.telmerex.net.imusic.crbt.CmdCrList;
import com.telmerex.net.imusic.element.ColorRing;
import com.telmerex.net.imusic.element.UserInfo;
import com.fenberen.xjiting.R;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * Serves as the click listener for every clickable view set up in initViews, so all taps go
 * through onClick, which switches on the view id.
 */
public class HomeMainFragment extends Fragment implements View.OnClickListener {

    /**
     * Set from getActivity in both setUserVisibleHint and onCreateView. Network calls, dialogs and
     * activity starts all use it, and onClick casts it to IMusicMainActivity to push fragments, so
     * the host must be that activity.
     */
    private Context context;
    private View rootView;
    /**
     * Set to true by the catalog callback on any response, whether or not it holds a game entry.
     * While it is false, each visible hint reruns the whole startup sequence.
     */
    private boolean catalogLoaded;


    private ImageView loginPhotoView;
    private TextView loginNameView;
    private TextView vipIconView;
    private TextView memberFlagView;
    private TextView jifenView;
    private Button signInButton;

    private LinearLayout jifenLayout;
    private LinearLayout vipLayout;
    private RelativeLayout gameLayout;

    private LinearLayout localSongsLayout;
    private TextView localSongsCountView;
    private LinearLayout downSongsLayout;
    private TextView downSongsCountView;
    private LinearLayout historySongsLayout;
    private TextView historySongsCountView;
    private LinearLayout myRingLayout;
    private TextView myRingCountView;
    private LinearLayout playlistLayout;

    private HomeMyPlaylist myPlaylistView;
    private HomeFavPlaylist favPlaylistView;

    /**
     * Written only by message 102. While it is null, a tap on the game entry does nothing.
     */
    private CatalogBean catalogBean;

    /**
     * Each change listener below re-runs one count query, and that query reports back through
     * mainHandler. registerListeners attaches all four; onDestory detaches the first three.
     */
    private MusicInfoManager.MusicDataChangeListener musicDataChangeListener = new MusicInfoManager.MusicDataChangeListener() {
        @Override
        public void musicDataChange() {
            loadLocalSongsCount();
        }
    };

    private DownloadManager.DownLoadCountChangeListener downloadCountChangeListener = new DownloadManager.DownLoadCountChangeListener() {
        @Override
        public void downloadCountChanged() {
            refreshDownloadCount();
        }
    };

    private ListenHistoryService.OnListenHistoryChangeListener listenHistoryChangeListener = new ListenHistoryService.OnListenHistoryChangeListener() {
        @Override
        public void change() {
            refreshListenHistoryCount();
        }
    };

    /**
     * Refreshes the header from the new user info and then reloads the favorites. Both steps share
     * one try, so if the header update throws, the reload is skipped and the exception is only
     * printed.
     */
    private UserInfoManager.OnUserInfoChangeListener userInfoChangeListener = new UserInfoManager.OnUserInfoChangeListener() {
        @Override
        public void change(UserInfo mUserInfo) {
            try {
                updateUserInfo(mUserInfo);
                MultiSreenFavoriteManager.getInstance(context).reLoad();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Main-looper target for every asynchronous result on this page, so background callbacks never
     * touch views themselves. Codes 0 and 10010 carry a list in obj; 103 and 600 carry a count in
     * arg1; 102 carries a CatalogBean; 101 re-runs registration.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper()) {
        @SuppressWarnings("unchecked")
        @Override
        public void handleMessage(Message msg) {
            try {
                switch (msg.what) {
                    case 0:
                        List<MusicInfo> musicinfos = (List<MusicInfo>) msg.obj;
                        // A null list and an empty list both show zero. A list of 37 items shows
                        // 37 followed by the unit suffix.
                        if (musicinfos != null && musicinfos.size() > 0) {
                            localSongsCountView.setText(musicinfos.size() + "首");
                        } else {
                            localSongsCountView.setText("0首");
                        }
                        break;
                    case 101:
                        registerListeners();
                        break;

                    case 102:
                        // The game entry stays hidden until a qualifying catalog entry arrives.
                        // After this case, catalogBean holds the object from the latest 102
                        // message.
                        gameLayout.setVisibility(View.VISIBLE);
                        if (catalogBean == null) {
                            catalogBean = new CatalogBean();
                        }
                        catalogBean = (CatalogBean) msg.obj;
                        break;
                    case 103:
                        int num = msg.arg1;
                        myRingCountView.setText(num + "首");
                        break;
                    case 600:
                        int count = msg.arg1;
                        historySongsCountView.setText(count + "首");
                        break;
                    case 10010:
                        // Only the size matters here, so the elements are left untyped.
                        List<?> list = (List<?>) msg.obj;
                        if (list != null) {
                            downSongsCountView.setText(list.size() + "首");
                        } else {
                            downSongsCountView.setText("0首");
                        }
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // An exception in any case is printed, and the message still reaches super.
            super.handleMessage(msg);
        }
    };
    /**
     * Filled by totalSystemMediaPath and cleared at the start of each scan.
     */
    private List<String> mediaPathList = new ArrayList<String>();

    /**
     * First-visible entry point for loading. Exceptions are printed, so a failure here never
     * propagates to the pager calling it.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        try {
            super.setUserVisibleHint(isVisibleToUser);
            context = getActivity();
            // Guarded by catalogLoaded, not by a one-shot flag, so until a catalog response
            // arrives, every visible hint repeats handler setup, listener registration and the
            // sync call.
            if (isVisibleToUser && false == catalogLoaded) {
                initMainHandler();
                registerListeners();
                HomeCommontService.getInstance(3).syncExecute();
                // Pushes user info to the views only when the fragment is already resumed.
                // Otherwise the header waits for a later update, such as the user info listener.
                if (isResumed()) {
                    updateUserInfo(UserInfoManager.getInstance().getUserInfo());
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }


    /**
     * Inflates the layout, wires the views, fills the header when offline and registers the
     * broadcast receiver. The receiver must be registered here because onDestroyView unregisters
     * it unconditionally.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        context = getActivity();
        try {
            rootView = inflater.inflate(R.layout.home_main, container, false);
            initViews(context);
            // When offline, the header is filled at once from whatever UserInfoManager holds. When
            // online, it is left to setUserVisibleHint and the change listener.
            if (!NetConfig.isNetworkConnectivity(context)) {
                updateUserInfo(UserInfoManager.getInstance().getUserInfo());
            }
            registerBoradcastReceiver();
            return rootView;
        } catch (Exception e) {
            // If inflating or wiring fails, the app exits when an activity is attached, and null
            // is returned as the view.
            e.printStackTrace();
            if (getActivity() != null) {
                AppUtils.exitApp(getActivity());
            }
        }
        return null;
    }

    /**
     * Looks up every view once, attaches this fragment as click listener and builds the playlist
     * views. The handlers and callbacks later write these fields.
     */
    private void initViews(Context context) {
        loginPhotoView = (ImageView) rootView.findViewById(R.id.home_login_photo);
        loginPhotoView.setOnClickListener(this);
        loginNameView = (TextView) rootView.findViewById(R.id.home_login_state_name);
        loginNameView.setOnClickListener(this);

        vipIconView = (TextView) rootView.findViewById(R.id.home_login_state_icon);
        vipIconView.setOnClickListener(this);
        // Both badges start hidden; updateVipView and updateMemberFlag show them only for matching
        // user types.
        vipIconView.setVisibility(View.GONE);

        memberFlagView = (TextView) rootView.findViewById(R.id.home_login_memberflag_icon);
        memberFlagView.setVisibility(View.GONE);

        jifenView = (TextView) rootView.findViewById(R.id.home_jifen_textview);
        signInButton = (Button) rootView.findViewById(R.id.home_sign_in_btn);
        signInButton.setOnClickListener(this);

        jifenLayout = (LinearLayout) rootView.findViewById(R.id.home_jifen_layout);
        jifenLayout.setOnClickListener(this);

        vipLayout = (LinearLayout) rootView.findViewById(R.id.home_vip_layout);
        vipLayout.setOnClickListener(this);

        gameLayout = (RelativeLayout) rootView.findViewById(R.id.home_game_layout);
        gameLayout.setOnClickListener(this);

        localSongsLayout = (LinearLayout) rootView.findViewById(R.id.home_local_songs);
        localSongsCountView = (TextView) rootView.findViewById(R.id.home_local_songs_num);
        localSongsLayout.setOnClickListener(this);

        downSongsLayout = (LinearLayout) rootView.findViewById(R.id.home_down_songs);
        downSongsCountView = (TextView) rootView.findViewById(R.id.home_down_songs_num);
        downSongsLayout.setOnClickListener(this);

        historySongsLayout = (LinearLayout) rootView.findViewById(R.id.home_history_songs);
        historySongsCountView = (TextView) rootView.findViewById(R.id.home_history_songs_num);
        historySongsLayout.setOnClickListener(this);

        myRingLayout = (LinearLayout) rootView.findViewById(R.id.home_myring_layout);
        myRingCountView = (TextView) rootView.findViewById(R.id.home_myring_num);
        myRingLayout.setOnClickListener(this);

        playlistLayout = (LinearLayout) rootView.findViewById(R.id.home_playlist_layout);
        initPlaylists();
    }

    /**
     * Attaches the change listeners and then triggers each load once, so the counts and the
     * catalog appear without waiting for a change event.
     */
    private void registerListeners() {
        MusicInfoManager.addMusicDataChangeListeners(musicDataChangeListener);
        DownloadManager.getInstance().addDownLoadCountChangeListener(downloadCountChangeListener);
        ListenHistoryService.getInstance(context).setOnListenHistoryChangeListener(listenHistoryChangeListener);
        UserInfoManager.getInstance().setOnUserInfoChangeListener(userInfoChangeListener);

        refreshListenHistoryCount();

        refreshDownloadCount();

        requestCatalog();
        loadLocalSongsCount();
    }

    /**
     * Clears the container first, so repeated calls replace the two playlist views instead of
     * stacking copies.
     */
    private void initPlaylists() {
        playlistLayout.removeAllViews();
        myPlaylistView = new HomeMyPlaylist(context);
        playlistLayout.addView(myPlaylistView);

        favPlaylistView = new HomeFavPlaylist(context);
        playlistLayout.addView(favPlaylistView);
    }

    /**
     * Hands mainHandler to the manager as the reply target; the list it delivers is turned into
     * the displayed count by the handler's list cases.
     */
    private void loadLocalSongsCount() {
        MusicInfoManager.getAllMusicInfo(context, true, mainHandler);
    }


    private void refreshDownloadCount() {
        DownloadManager.getInstance().getDownloadList(context, mainHandler);
    }

    private void refreshListenHistoryCount() {
        ListenHistoryService.getInstance(context).getListenHistoryCount(mainHandler);
    }

    /**
     * Called from homeMainHander for the user-data and playlist-update codes, with mainHandler as
     * the reply target.
     */
    private void loadPlayLists() {
        PlayListManager.getInstacne(context).getAllPlayList(mainHandler);
    }

    @Override
    public void onClick(View v) {
        try {
            switch (v.getId()) {
                case R.id.home_login_photo:
                case R.id.home_login_state_name:
                    UserInfo mUserInfo = UserInfoManager.getInstance().getUserInfo();
                    // A positive loginAccountId counts as logged in and opens the profile page;
                    // anyone else is sent to login.
                    if (null != mUserInfo && mUserInfo.loginAccountId > 0) {
                        LoginUserInfoFragment uf = new LoginUserInfoFragment();
                        FullActivity.startFullActivityAnimation(context, uf, true);
                    } else {
                        context.startActivity(new Intent(context, LoginActivity.class));
                    }
                    break;
                case R.id.home_login_state_icon:
                case R.id.home_vip_layout:
                    // The VIP page needs the network, so when offline the tap only shows a toast.
                    if (!NetworkUtil.isNetworkConnectivity(context)) {
                        AppUtils.showToast(context, "当前无网络");
                        return;
                    }
                    // Records an analytics event before opening the VIP page.
                    MobclickAgent.onEvent(context, "activity_mine_vip", "");
                    VipMainActivity.startVipActivity(context, null);
                    break;

                case R.id.home_sign_in_btn:
                    signIn(context);
                    break;
                case R.id.home_jifen_layout:
                    ActivityFunctionManager.showJifenMission(context);
                    break;
                case R.id.home_game_layout:
                    // Requires catalogBean, set by message 102. When the WiFi-only setting is on
                    // and WiFi is absent, a dialog asks to turn the setting off; otherwise the web
                    // page opens directly.
                    if (catalogBean != null) {
                        final SettingManager settingManager = SettingManager.getInstance();
                        if (settingManager.getNetworkCheck(context) && !NetworkUtil.isWifiConnectivity(context)) {
                            String delTitle = "当前为非WiFi网络，继续访问在线内容需要关闭仅WiFi联网开关。是否关闭？";
                            // Only the dialog wording changes on devices whose manufacturer string
                            // contains the checked value.
                            if (Build.MANUFACTURER.contains("samsung")) {
                                delTitle = "当前为非WLAN网络，继续访问在线内容需要关闭仅WLAN联网开关。是否关闭？";
                            }
                            DialogManager.showAlertDialog(context, "网络连接提醒", delTitle, true, "确定", new DialogManager.IClickListener() {
                                @Override
                                public boolean click(Dialog dialog, View v) {
                                    // Confirming turns the WiFi-only setting off before opening
                                    // the page, so later taps take the direct branch.
                                    settingManager.setNetworkCheck(context, false);
                                    // The web page opens only when desc matches the game marker
                                    // and both name and shareUrl are non-empty; url and name go to
                                    // the page as arguments.
                                    if ("AppGameCenterFragment".equals(catalogBean.desc) && !TextUtils.isEmpty(catalogBean.name) && !TextUtils.isEmpty(catalogBean.shareUrl)) {
                                        BaseFragment fragment = new Activity_WebViewPage();
                                        Bundle bundle = new Bundle();
                                        bundle.putString("url", catalogBean.shareUrl);
                                        bundle.putString("name", catalogBean.name);
                                        fragment.setArguments(bundle);
                                        ((IMusicMainActivity) context).addFragment(fragment);
                                    }
                                    return true;
                                }
                            }, "取消", null);
                        } else {
                            if ("AppGameCenterFragment".equals(catalogBean.desc) && !TextUtils.isEmpty(catalogBean.name) && !TextUtils.isEmpty(catalogBean.shareUrl)) {
                                BaseFragment fragment = new Activity_WebViewPage();
                                Bundle bundle = new Bundle();
                                bundle.putString("url", catalogBean.shareUrl);
                                bundle.putString("name", catalogBean.name);
                                fragment.setArguments(bundle);
                                ((IMusicMainActivity) context).addFragment(fragment);
                            }
                        }
                    }
                    break;
                case R.id.home_local_songs:
                    try {
                        // Reads the MusicInfo rows with isFilter equal to 1, sorted by pinyin.
                        // With no such rows, the scan activity opens with type 1; otherwise the
                        // local music list opens. The inner catch keeps a database failure from
                        // reaching the outer handler.
                        List<MusicInfo> mp3list = new DefaultDAO(context).queryToModel(MusicInfo.class, true, "isFilter = ?", new String[]{"1"}, "pinyin asc");
                        if (mp3list == null || mp3list.size() <= 0) {
                            Intent searchLocationIntent = new Intent(context, ScanActivity.class);
                            ScanActivity.setImuicContext(context);
                            searchLocationIntent.putExtra("type", 1);
                            context.startActivity(searchLocationIntent);
                        } else {
                            LocalMusicFragment localmusicFragment = new LocalMusicFragment();
                            ((IMusicMainActivity) context).addFragmentAndShowAnimation(localmusicFragment);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case R.id.home_down_songs:
                    DownloadFragment downloadFragment = new DownloadFragment();

                    ((IMusicMainActivity) context).addFragmentAndShowAnimation(downloadFragment);
                    break;
                case R.id.home_history_songs:

                    ListenHistoryFragment listenHistoryFragment = new ListenHistoryFragment();

                    ((IMusicMainActivity) context).addFragmentAndShowAnimation(listenHistoryFragment);
                    break;

                case R.id.home_myring_layout:
                    // A logged-in account, or a guest with a stored mobile number, opens the
                    // ringtone page with a slide animation when the context is an Activity. Anyone
                    // else goes to login.
                    UserInfo userInfo = UserInfoManager.getInstance().getUserInfo();
                    if (userInfo != null && userInfo.loginAccountId > 0) {
                        context.startActivity(new Intent(context, MyColorRing.class));
                        if (context instanceof Activity) {
                            ((Activity) context).overridePendingTransition(R.anim.inside_to_outside_anim, 0);
                        }
                    } else if (userInfo != null && !TextUtils.isEmpty(userInfo.mobile)) {
                        context.startActivity(new Intent(context, MyColorRing.class));
                        if (context instanceof Activity) {
                            ((Activity) context).overridePendingTransition(R.anim.inside_to_outside_anim, 0);
                        }
                    } else {
                        context.startActivity(new Intent(context, LoginActivity.class));
                    }
                    break;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Creates the shared static handler once per fragment instance. Other code posts
     * UPDATE_USE_DATA, USER_AUTHORIZE, 43 and UPDATE_PLAYLIST_INF to it, and each message is
     * handled on the main looper.
     */
    private void initMainHandler() {
        // A new fragment starts with ownMainHander null, so it always replaces a handler left by
        // an earlier instance. Later calls on the same instance keep the handler it created.
        if (null == homeMainHander || homeMainHander != ownMainHander) {
            homeMainHander = new Handler(Looper.getMainLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    switch (msg.what) {
                        case UPDATE_USE_DATA:
                            refreshListenHistoryCount();
                            loadPlayLists();
                            break;
                        case USER_AUTHORIZE:
                            userAuthorize(context);
                            break;

                        case 43:
                            // Scrolls the root view up by its own height. With a height of 1200,
                            // offest is -1200 and the content moves 1200 pixels.
                            int offest = -rootView.getHeight();
                            rootView.scrollBy(0, offest);
                            break;
                        case UPDATE_PLAYLIST_INF:
                            loadPlayLists();
                            break;
                    }
                }
            };
            // Records which handler this instance made, so the check above recognises it on the
            // next call.
            ownMainHander = homeMainHander;
        }
    }

    /**
     * A null user only resets the points row alignment. A non-null user refreshes every header
     * part in turn and starts a network count of ringtones; any exception is printed.
     */
    private void updateUserInfo(UserInfo param) {
        try {
            if (param == null) {
                if (null != jifenLayout) {
                    try {
                        // Left alignment with 27dp padding is the no-VIP layout. If the conversion
                        // or padding throws, the row falls back to centered.
                        jifenLayout.setGravity(Gravity.LEFT);
                        jifenLayout.setPadding(ViewUtil.dip2px(context, 27), 0, 0, 0);
                    } catch (Exception e) {
                        e.printStackTrace();
                        jifenLayout.setGravity(Gravity.CENTER);
                    }
                }

            } else {
                updateNickName(param);
                loadHeadImage(param);
                updateVipView(param);
                updateMemberFlag(param);
                requestColorRingCount();
                updateJifenText(param);
                updateSignInButton(param);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs the catalog request on a new thread so the caller never blocks on the connector.
     * Results come back only through message 102.
     */
    private void requestCatalog() {
        new Thread() {
            @Override
            public void run() {
                CmdGetCatalogMoreList cmd = new CmdGetCatalogMoreList();
                // The catalog id is a fixed value; the response is only searched for the game
                // entry.
                cmd.request.catalogId = 63667085L;

                NetworkManager.getInstance().connector(context, cmd, new QuietHandler(context) {
                    @Override
                    protected void networkEnd(Object rspObject) {
                        try {
                            // Set before parsing, so even an empty or unexpected response stops
                            // setUserVisibleHint from retrying.
                            catalogLoaded = true;
                            if (rspObject instanceof CmdGetCatalogMoreList) {
                                CmdGetCatalogMoreList cmdGetCatalogMoreList = (CmdGetCatalogMoreList) rspObject;
                                List<CatalogBean> catalogBeanList = cmdGetCatalogMoreList.response.catalogBeanList;
                                if ((null != catalogBeanList) && (!catalogBeanList.isEmpty())) {
                                    // Posts one 102 message for each qualifying bean, so when
                                    // several match, the last one posted ends up in catalogBean.
                                    for (CatalogBean bean : catalogBeanList) {
                                        if ((!TextUtils.isEmpty(bean.desc)) && "AppGameCenterFragment".equals(bean.desc) && (!TextUtils.isEmpty(bean.shareUrl))) {
                                            mainHandler.obtainMessage(102, bean).sendToTarget();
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
     * Chooses the display name from the login state. Logged in: the nickname, else the formatted
     * phone when mobileSource is 0 and the number has more than 10 characters, else a prompt to
     * set a name. Guest: the formatted phone for 11 or more characters, else the not-logged-in
     * label.
     */
    private void updateNickName(UserInfo param) {
        String loginName = null;
        long loginAccountId = 0L;
        try {
            if (param != null) {
                loginName = param.mobile;
                // loginAccountId is a boxed Long here, so null is turned into 0 before comparing.
                loginAccountId = param.loginAccountId != null ? param.loginAccountId : 0L;
            }

            if (loginAccountId > 0) {
                String nickName = param.nickName;
                int mobileSource = param.mobileSource;
                if (!TextUtils.isEmpty(nickName)) {
                    loginNameView.setText(nickName);
                } else if (mobileSource == 0 && loginName != null && loginName.length() > 10) {
                    loginNameView.setText(AppUtils.getFormatPhone(loginName));
                } else {
                    loginNameView.setText("[点击取个名字吧]");
                }
            } else {
                // A guest with an 11-digit mobile still sees the formatted number; a 10-digit one
                // shows the not-logged-in label.
                if (loginName != null && loginName.length() >= 11) {
                    loginNameView.setText(AppUtils.getFormatPhone(loginName));
                } else {
                    loginNameView.setText("未登录");
                }
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    /**
     * The parameter only decides the null case; for non-null users the type comes from
     * UserInfoManager. Type 1 shows both VIP views and centers the points row with no padding.
     * Types -1 and 2 hide them with left alignment. Any other value leaves the views as they were.
     */
    private void updateVipView(UserInfo vipInfo) {
        if (vipInfo == null) {
            vipIconView.setVisibility(View.GONE);
            vipLayout.setVisibility(View.GONE);
            try {
                jifenLayout.setGravity(Gravity.LEFT);
                jifenLayout.setPadding(ViewUtil.dip2px(context, 27), 0, 0, 0);
            } catch (Exception e) {
                e.printStackTrace();
                jifenLayout.setGravity(Gravity.CENTER);
            }
        } else {
            switch (UserInfoManager.getInstance().getVipType()) {
                case -1:
                    vipIconView.setVisibility(View.GONE);
                    vipLayout.setVisibility(View.GONE);
                    try {
                        jifenLayout.setGravity(Gravity.LEFT);
                        jifenLayout.setPadding(ViewUtil.dip2px(context, 27), 0, 0, 0);
                    } catch (Exception e) {
                        e.printStackTrace();
                        jifenLayout.setGravity(Gravity.CENTER);
                    }
                    break;
                case 1:
                    vipIconView.setVisibility(View.VISIBLE);
                    vipIconView.setBackgroundResource(R.drawable.home_vip_dia);
                    vipLayout.setVisibility(View.VISIBLE);
                    jifenLayout.setGravity(Gravity.CENTER);
                    jifenLayout.setPadding(0, 0, 0, 0);
                    break;
                case 2:
                    vipIconView.setVisibility(View.GONE);
                    vipLayout.setVisibility(View.GONE);
                    try {
                        jifenLayout.setGravity(Gravity.LEFT);
                        jifenLayout.setPadding(ViewUtil.dip2px(context, 27), 0, 0, 0);
                    } catch (Exception e) {
                        e.printStackTrace();
                        jifenLayout.setGravity(Gravity.CENTER);
                    }
                    break;
            }
        }
    }

    /**
     * Picks the member badge from UserInfoManager's member type: 1 and 2 show their own drawables,
     * and 0, any other value or a null user hide the badge.
     */
    private void updateMemberFlag(UserInfo vipInfo) {
        try {
            if (vipInfo == null) {
                memberFlagView.setVisibility(View.GONE);
            } else {
                switch (UserInfoManager.getInstance().getMemberType()) {
                    case 0:
                        memberFlagView.setVisibility(View.GONE);
                        break;
                    case 1:
                        memberFlagView.setBackgroundResource(R.drawable.home_member_senior);
                        memberFlagView.setVisibility(View.VISIBLE);
                        break;
                    case 2:
                        memberFlagView.setBackgroundResource(R.drawable.home_member_diamond);
                        memberFlagView.setVisibility(View.VISIBLE);
                        break;
                    default:
                        memberFlagView.setVisibility(View.GONE);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Loads a remote avatar only for an http address with either a logged-in account or an
     * 11-character mobile number. Every other case shows the default photo.
     */
    private void loadHeadImage(UserInfo param) {
        if (param != null && !TextUtils.isEmpty(param.headImage)) {
            if (param.headImage.startsWith("http")) {
                if (param.loginAccountId > 0 || (param.mobile != null && param.mobile.length() == 11)) {
                    LoadImage load = new LoadImage(context, null, param.headImage, new Handler(Looper.getMainLooper()) {
                        @Override
                        public void handleMessage(Message msg) {
                            try {
                                if (msg.obj != null && (msg.obj instanceof Bitmap)) {
                                    Bitmap bitmap = (Bitmap) msg.obj;
                                    // Crops the bitmap to a circle sized to the photo view's
                                    // current width and height. A null or recycled result falls
                                    // back to the default photo.
                                    Bitmap circleBitmap = BitmapUtils.getCircleBitmap(bitmap, loginPhotoView.getWidth(), loginPhotoView.getHeight());
                                    if (circleBitmap != null && !circleBitmap.isRecycled()) {
                                        loginPhotoView.setImageBitmap(circleBitmap);
                                    } else {
                                        loginPhotoView.setImageResource(R.drawable.home_photo);
                                    }
                                } else {
                                    loginPhotoView.setImageResource(R.drawable.home_photo);
                                }
                                super.handleMessage(msg);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                    load.execute();
                } else {
                    loginPhotoView.setImageResource(R.drawable.home_photo);
                }
            } else {
                loginPhotoView.setImageResource(R.drawable.home_photo);
            }
        } else {
            loginPhotoView.setImageResource(R.drawable.home_photo);
        }
    }

    /**
     * A null user leaves the label unchanged. A logged-in user sees the label with the coin count,
     * e.g. 120 gives the label followed by (120); a guest sees the bare label.
     */
    private void updateJifenText(UserInfo param) {
        if (param != null) {
            try {
                long loginAccountId = param.loginAccountId != null ? param.loginAccountId : 0L;
                long coinCount = param.coinCount;
                if (loginAccountId > 0) {
                    jifenView.setText("积分(" + coinCount + ")");
                } else {
                    jifenView.setText("积分");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Shows the button only for logged-in users. isSignin equal to 1 makes it unclickable, grey
     * and labelled as done; any other value makes it clickable with the normal selector and label.
     */
    private void updateSignInButton(UserInfo param) {
        try {
            if (param == null) {
                signInButton.setVisibility(View.GONE);
            } else {
                long loginAccountId = param.loginAccountId != null ? param.loginAccountId : 0L;
                if (loginAccountId > 0) {
                    signInButton.setVisibility(View.VISIBLE);
                    if (param.isSignin == 1) {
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
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Needs a stored user with a non-empty memberId; otherwise nothing happens and no message is
     * shown.
     */
    @SuppressWarnings("rawtypes")
    private void signIn(Context context) {
        UserInfo userInfo = UserInfoManager.getInstance().getUserInfo();
        if (userInfo != null) {
            String memberId = userInfo.memberId;
            if (!TextUtils.isEmpty(memberId)) {
                CmdUserScoreSignIn cmdUserScoreSignIn = new CmdUserScoreSignIn();
                cmdUserScoreSignIn.request.memberId = memberId;

                NetworkManager.getInstance().connector(context, cmdUserScoreSignIn, new QuietHandler(context) {
                    @Override
                    protected void networkEnd(Object rspObject) {
                        try {
                            if (rspObject instanceof CmdUserScoreSignIn) {
                                CmdUserScoreSignIn cmd = (CmdUserScoreSignIn) rspObject;
                                // Success is judged only by a non-null data block. The button is
                                // then put in the same done state as updateSignInButton, and the
                                // points label takes the score from the response.
                                if (cmd.response.data != null) {
                                    signInButton.setClickable(false);
                                    signInButton.setText("已签到");
                                    signInButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.iting_v2_btn_unable_grey_bg));
                                    signInButton.setTextColor(getResources().getColor(R.color.v6_light_gray_color));
                                    jifenView.setText("积分(" + cmd.response.data.score + ")");
                                    AppUtils.showToast(context, "签到成功,积分+5", Toast.LENGTH_SHORT);
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    protected void networkError(Object reqObject, String errorCode, String msg) {
                        // Shows the server's message, or a generic failure text when it is null,
                        // before the default error handling runs.
                        AppUtils.showToast(context, msg == null ? "签到失败" : msg, Toast.LENGTH_SHORT);
                        super.networkError(reqObject, errorCode, msg);
                    }
                });
            }
        }
    }

    /**
     * Message codes for homeMainHander; 43, the scroll code, is used as a literal.
     */
    public static final int UPDATE_USE_DATA = 41;

    public static final int USER_AUTHORIZE = 42;

    public static final int UPDATE_PLAYLIST_INF = 46;

    /**
     * Static, so it outlives any one fragment. initMainHandler replaces it when it was created by
     * another instance, so it calls into the current instance's context and rootView.
     */
    public static Handler homeMainHander;

    /**
     * The handler this instance last stored in homeMainHander; compared in initMainHandler to
     * detect a handler left by another instance.
     */
    private Handler ownMainHander;


    /**
     * Not a lifecycle override, so nothing here runs unless a caller invokes it. It detaches three
     * of the listeners, leaving the user info listener, and tears down both playlist views.
     */
    public void onDestory() {
        MusicInfoManager.removeMusicDataChangeListeners(musicDataChangeListener);
        DownloadManager.getInstance().removeDownLoadCountChangeListener(downloadCountChangeListener);
        ListenHistoryService.getInstance(context).removeListenHistoryChangeListener(listenHistoryChangeListener);
        if (myPlaylistView != null) {
            myPlaylistView.onDestoryView();
        }
        if (favPlaylistView != null) {
            favPlaylistView.onDestoryView();
        }
    }

    /**
     * Broadcast actions handled by updateReceiver. The two public constants let senders push a
     * ringtone count directly.
     */
    private static String colorRingUpdateAction = "com.telmerex.iting.update.colorring";
    private static String userScoreUpdateAction = "com.telmerex.iting.update.userscore";
    public static final String ACTION_SET_COLORRING_NUMBER = "action_set_colorring_number";
    public static final String EXTRA_KEY_COLORRING_NUMBER = "extra_key_colorring_number";

    /**
     * Registers on the activity context, so the receiver lives until onDestroyView unregisters it.
     */
    public void registerBoradcastReceiver() {
        IntentFilter myIntentFilter = new IntentFilter();
        myIntentFilter.addAction(colorRingUpdateAction);
        myIntentFilter.addAction(HomeMainFragment.ACTION_SET_COLORRING_NUMBER);
        myIntentFilter.addAction(userScoreUpdateAction);
        context.registerReceiver(updateReceiver, myIntentFilter);
    }

    @Override
    public void onResume() {
        // Re-queries the points balance on each resume, so the label catches up after missions or
        // sign-ins done on other pages.
        refreshUserScore();
        super.onResume();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Mirrors the registration in onCreateView. The receiver field is never null, so only
        // context guards the call.
        if (context != null && updateReceiver != null) {
            context.unregisterReceiver(updateReceiver);
        }
    }

    /**
     * Routes each action separately. A ringtone update refetches the count from the network, a
     * score update refreshes points, and a set-count action posts the given number straight to
     * mainHandler.
     */
    private BroadcastReceiver updateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (null != intent && null != intent.getAction()) {
                String action = intent.getAction();
                if (action.equals(colorRingUpdateAction)) {
                    requestColorRingCount();
                }
                if (action.equals(HomeMainFragment.userScoreUpdateAction)) {
                    refreshUserScore();
                }
                if (action.equals(HomeMainFragment.ACTION_SET_COLORRING_NUMBER)) {
                    if (intent.hasExtra(HomeMainFragment.EXTRA_KEY_COLORRING_NUMBER)) {
                        // A missing extra is skipped and the -1 default is filtered out, so only
                        // counts of zero or more reach the view.
                        int number = intent.getIntExtra(HomeMainFragment.EXTRA_KEY_COLORRING_NUMBER, -1);
                        if (number >= 0 && mainHandler != null) {
                            mainHandler.obtainMessage(103, number, 0).sendToTarget();
                        }
                    }
                }
            }
        }
    };


    /**
     * Scans the shared audio store for file paths and keeps those whose lowercased path passes the
     * music-format check. Results stay in mediaPathList only; any exception is printed and the
     * list keeps what was added so far.
     */
    public void totalSystemMediaPath() {
        try {
            if (context != null) {
                if (mediaPathList != null) {
                    mediaPathList.clear();
                }
                String[] mudiostra = new String[]{
                        MediaStore.Audio.Media.DATA
                };
                // Only the DATA column is requested, since only the file path is kept.
                Cursor cursor = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, mudiostra, null, null, null);
                if (cursor != null && cursor.moveToFirst()) {
                    do {
                        String path = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.DATA));
                        if (FileUtils.isAvailableMusicFormat(path.toLowerCase())) {
                            mediaPathList.add(path);
                        }
                    } while (cursor.moveToNext());
                }
                // The cursor is closed after iteration, including when it was empty.
                if (cursor != null) {
                    cursor.close();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Asks the server for the ringtone list under the home root path on a new thread and reports
     * its size as message 103.
     */
    private void requestColorRingCount() {
        new Thread() {
            @Override
            public void run() {
                CmdCrList cmdCrList = new CmdCrList();
                cmdCrList.request.parentPath = AppUtils.homeRootPath;

                NetworkManager.getInstance().connector(context, cmdCrList, new QuietHandler(context) {
                    @Override
                    protected void networkEnd(Object rspObject) {
                        try {
                            if (rspObject instanceof CmdCrList) {
                                // Reads the list from the request object it sent, not from
                                // rspObject; a null list reports 0.
                                List<ColorRing> colorRingList = cmdCrList.response.colorRingList;
                                int number = 0;
                                if (colorRingList != null) {
                                    number = colorRingList.size();
                                }
                                mainHandler.obtainMessage(103, number, 0).sendToTarget();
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
     * Needs a non-empty memberId and a positive loginAccountId. A queryScore request then updates
     * only the points label; a missing response or data block leaves it unchanged.
     */
    private void refreshUserScore() {
        UserInfo userInfo = UserInfoManager.getInstance().getUserInfo();
        if (userInfo != null) {
            String memberId = userInfo.memberId;
            if (!TextUtils.isEmpty(memberId) && userInfo.loginAccountId > 0) {
                CmdUserScoreRoutingAction cmdUserScore = new CmdUserScoreRoutingAction();
                cmdUserScore.request.actionType = "queryScore";
                cmdUserScore.request.memberId = memberId;

                NetworkManager.getInstance().connector(context, cmdUserScore, new QuietHandler(context) {
                    @Override
                    protected void networkEnd(Object rspObject) {
                        try {
                            if (rspObject instanceof CmdUserScoreRoutingAction) {
                                CmdUserScoreRoutingAction cmd = (CmdUserScoreRoutingAction) rspObject;
                                if (cmd.response != null) {
                                    if (cmd.response.data != null) {
                                        jifenView.setText("积分(" + cmd.response.data.score + ")");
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
    }

    /**
     * Shows a progress dialog while LoginUtils authorizes the user, then handles the reply on the
     * looper of the calling thread. homeMainHander calls this from the main looper.
     */
    protected void userAuthorize(final Context context) {
        final String progressDialog = DialogManager.showProgressDialog(context, "验证中...", null);
        LoginUtils.userAuthorize(new Handler() {

            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    // Code 11 runs the common sync and fetches system messages; code 12 shows the
                    // error text from obj, or a fallback.
                    case 11:
                        HomeCommontService.getInstance(0).syncExecute();

                        SystemMsgManager.getInstance().getSystemMsgfromService(context, 1);
                        break;
                    case 12:
                        AppUtils.showToast(context, msg.obj == null ? "验证失败" : msg.obj.toString());
                        break;
                }
                // Closes the dialog after any reply code, so an unexpected code still dismisses
                // it.
                if (progressDialog != null) {
                    DialogManager.closeDialog(progressDialog);
                }
                super.handleMessage(msg);
            }
        });
    }

}
