/*
 * Builds the function grid of the ring home screen by inflating cr_index_function_2 and sending
 * clicks on its search and feature entries to onClick. Each entry opens a fragment on the host
 * IMusicMainActivity or starts an activity, and clicks for which EventHelper.isRubbish returns
 * true are ignored. The radio and Ximalaya entries need a network connection and ready proxy
 * settings. If those settings are not ready, a single user authorization runs, and on success the
 * SDK's proxied HTTP client is configured before the fragment opens. The authorizing flag blocks a
 * second authorization while one is pending.
 */
package com.telmerex.imusic.cr;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.telmerex.imusic.controller.IMusicMainActivity;
import com.telmerex.imusic.controller.login.LoginUtils;
import com.telmerex.imusic.controller.search.SearchResultFragment;
import com.telmerex.imusic.controller.search.identification.IdentifySongMainFragment;
import com.telmerex.imusic.controller.search.singer.SearchSingerFragment;
import com.telmerex.imusic.controller.search.voice.VoiceSearch;
import com.telmerex.imusic.service.ActivityFunctionManager;
import com.telmerex.imusic.service.UserAuthorizeService;
import com.telmerex.imusic.sound.SoundRadioFragment;
import com.telmerex.imusic.utils.AppUtils;
import com.telmerex.imusic.utils.EventHelper;
import com.telmerex.imusic.ximalaya.XimalayaMainFragment;
import com.telmerex.iting.musiclib.radio.Ctrl_Radio;
import com.telmerex.net.NetConfig;
import com.telmerex.globalLibrary.util.NetworkUtil;
import com.fenberen.xjiting.R;
import com.umeng.analytics.MobclickAgent;
import com.ximalaya.ting.android.opensdk.datatrasfer.CommonRequest;
import com.ximalaya.ting.android.opensdk.httputil.Config;

public class CrIndexFunctionView2 extends LinearLayout implements View.OnClickListener {
    /**
     * Must be an IMusicMainActivity for the fragment-opening entries; with any other activity the
     * cast throws, and the surrounding catch prints it.
     */
    Activity activity;
    /**
     * Stays 0 with the one-argument constructor; only toSearchResult reads it.
     */
    private int containerId;
    /**
     * Shared by openRadio and openXimalaya, so a pending authorization from either entry blocks
     * both.
     */
    private boolean authorizing = false;


    public CrIndexFunctionView2(Activity context) {
        super(context);
        activity = context;
        LayoutInflater.from(context).inflate(R.layout.cr_index_function_2, this);
        bindClickListeners();
    }

    public CrIndexFunctionView2(int containerId, Activity activity) {
        super(activity);
        this.activity = activity;
        this.containerId = containerId;
        LayoutInflater.from(activity).inflate(R.layout.cr_index_function_2, this);
        bindClickListeners();
    }

    /**
     * A missing id makes findViewById return null, and the resulting exception stops binding at
     * that point, leaving later views without a listener.
     */
    private void bindClickListeners() {
        try {
            View voiceView = findViewById(R.id.search_voice);
            voiceView.setOnClickListener(this);
            View searchText = findViewById(R.id.search_input_txt);
            searchText.setOnClickListener(this);
            View searchDo = findViewById(R.id.search_do);
            searchDo.setOnClickListener(this);
            View singerFunction = findViewById(R.id.cr_function_singer);
            singerFunction.setOnClickListener(this);
            View listenView = findViewById(R.id.cr_function_identify);
            listenView.setOnClickListener(this);
            View ringDIY = findViewById(R.id.cr_function_crdiy);
            ringDIY.setOnClickListener(this);
            View radioView = findViewById(R.id.cr_function_radio);
            radioView.setOnClickListener(this);
            View soundRadio = findViewById(R.id.cr_function_broadcast);
            soundRadio.setOnClickListener(this);
            View ringView = findViewById(R.id.cr_function_ring);
            ringView.setOnClickListener(this);
            View ximalayaView = findViewById(R.id.cr_function_ximalaya);
            ximalayaView.setOnClickListener(this);
            // The view's own id matches none of the cases, so background taps only go through the
            // repeat-click check.
            this.setOnClickListener(this);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    private void setOnTouchEffect(View view) {
        view.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        v.setBackgroundColor(Color.parseColor("#88cccccc"));
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        v.setBackgroundColor(Color.parseColor("#ffffff"));
                        break;
                }
                // Returning false leaves the event unconsumed, so click handling still sees it.
                return false;
            }
        });
    }

    @Override
    public void onClick(View v) {
        try {
            if(EventHelper.isRubbish(activity, "CrIndexFunctionView2_click", 700)) {
                return;
            }
            switch (v.getId()) {
                case R.id.search_do:
                case R.id.search_input_txt:
                    // The search box and button both open a search with a null key.
                    toSearchResult(null);
                    break;
                case R.id.search_voice:
                    VoiceSearch.getInstance(activity, this, 1).showVoiceRecord();
                    break;
                case R.id.cr_function_singer:
                    MobclickAgent.onEvent(activity, "activity_search_singer");
                    openSingerSearch();
                    break;
                case R.id.cr_function_identify:
                    MobclickAgent.onEvent(activity, "activity_search_listen");
                    openIdentify();
                    break;
                case R.id.cr_function_crdiy:
                    //声音DIY
                    MobclickAgent.onEvent(activity, "activity_ring_diy");
                    ActivityFunctionManager.showDIYMain(activity);
                    break;
                case R.id.cr_function_ring:
                    MobclickAgent.onEvent(activity, "activity_ring");
                    Intent intent = new Intent(activity, RingIndexActivity.class);
                    activity.startActivity(intent);
                    break;
                case R.id.cr_function_broadcast:
                    MobclickAgent.onEvent(activity, "activity_broadcast");
                    openSoundRadio();
                    break;
                case R.id.cr_function_radio:
                    MobclickAgent.onEvent(activity, "activity_radio");
                    openRadio();
                    break;
                case R.id.cr_function_ximalaya:
                    MobclickAgent.onEvent(activity, "activity_ximalaya");
                    openXimalaya();
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Adds rather than replaces, so the result is layered over whatever already sits in
     * containerId. commitAllowingStateLoss lets the transaction run even after the activity has
     * saved its state.
     */
    public void toSearchResult(String key) {
        SearchResultFragment resultFragment = new SearchResultFragment();
        Bundle bundle = new Bundle();
        bundle.putString("search_key_extral", key);
        bundle.putString("parentPath", "400");
        resultFragment.setArguments(bundle);
        try {
            ((IMusicMainActivity) activity).getSupportFragmentManager()
                    .beginTransaction().add(containerId, resultFragment)
                    .commitAllowingStateLoss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void openIdentify() {
        try {
            IdentifySongMainFragment identifyListen = new IdentifySongMainFragment();
            ((IMusicMainActivity) activity).addFragment(identifyListen);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void openSingerSearch() {
        try {
            SearchSingerFragment searchSinger = new SearchSingerFragment();
            ((IMusicMainActivity) activity).addFragment(searchSinger);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void openSoundRadio() {
        try {
            SoundRadioFragment sound = new SoundRadioFragment();
            ((IMusicMainActivity) activity).addFragment(sound);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void openXimalaya() {
        try {
            // Without connectivity, only a toast is shown and no authorization starts.
            if (!NetworkUtil.isNetworkConnectivity(activity)) {
                AppUtils.showToast(activity, "请检查网络连接");
                return;
            }
            if (isXimalayaReady()) {
                XimalayaMainFragment ximalayaMainFragment = new XimalayaMainFragment();
                ((IMusicMainActivity) activity).addFragment(ximalayaMainFragment);
            } else {
                // A pending authorization swallows the tap instead of starting another request.
                if (authorizing) {
                    return;
                }
                authorizing = true;
                // The handler uses the calling thread's Looper; message 11 runs the proxy setup
                // and 12 shows the failure toast, and both clear the flag.
                LoginUtils.userAuthorize(new Handler(Looper.myLooper()){
                    @Override
                    public void handleMessage(Message msg) {
                        try {
                            switch (msg.what) {
                                case 11:
                                    //鉴权成功之后再次尝试认证
                                    boolean readyState = initXimalayaProxy();
                                    // If the settings are still incomplete after authorization,
                                    // nothing opens and the flag is cleared without a message.
                                    if (readyState) {
                                        XimalayaMainFragment ximalayaMainFragment = new XimalayaMainFragment();
                                        ((IMusicMainActivity) activity).addFragment(ximalayaMainFragment);
                                    }
                                    authorizing = false;
                                    break;
                                case 12:
                                    authorizing = false;
                                    AppUtils.showToast(activity, "爱听鉴权失败");
                                    break;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same gate and authorization flow as openXimalaya, but it opens Ctrl_Radio.
     */
    private void openRadio() {
        try {
            if (!NetworkUtil.isNetworkConnectivity(activity)) {
                AppUtils.showToast(activity, "请检查网络连接");
                return;
            }
            if (isXimalayaReady()) {
                Ctrl_Radio radio = new Ctrl_Radio();
                ((IMusicMainActivity) activity).addFragment(radio);
            } else {
                if (authorizing) {
                    return;
                }
                authorizing = true;
                LoginUtils.userAuthorize(new Handler(Looper.myLooper()){
                    @Override
                    public void handleMessage(Message msg) {
                        try {
                            switch (msg.what) {
                                case 11:
                                    //鉴权成功之后再次尝试认证
                                    boolean readyState = initXimalayaProxy();
                                    if (readyState) {
                                        Ctrl_Radio radio = new Ctrl_Radio();
                                        ((IMusicMainActivity) activity).addFragment(radio);
                                    }
                                    authorizing = false;
                                    break;
                                case 12:
                                    authorizing = false;
                                    AppUtils.showToast(activity, "爱听鉴权失败");
                                    break;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the settings fresh on each call; a missing setting falls back to the empty default and
     * counts as not ready.
     */
    private boolean isXimalayaReady() {
        return UserAuthorizeService.isXimalayaInit &&
                !TextUtils.isEmpty(NetConfig.getStringConfig("proxy_host", "")) &&
                !TextUtils.isEmpty(NetConfig.getStringConfig("proxy_port", "")) &&
                !TextUtils.isEmpty(NetConfig.getStringConfig("proxy_authorization", ""));
    }

    /**
     * Returns false without touching the SDK when any setting is empty. Otherwise it initializes
     * CommonRequest and installs a proxy config with 5000 ms connect and read timeouts.
     */
    private boolean initXimalayaProxy() {
        boolean readyState = true;
        try {
            String proxyHost = NetConfig.getStringConfig("proxy_host", "");
            String proxyPort = NetConfig.getStringConfig("proxy_port", "");
            String authorization = NetConfig.getStringConfig("proxy_authorization", "");
            if (TextUtils.isEmpty(proxyHost) ||
                    TextUtils.isEmpty(proxyPort) ||
                    TextUtils.isEmpty(authorization)) {
                readyState = false;
            } else {
                CommonRequest mXimalaya = CommonRequest.getInstanse();
                mXimalaya.init(activity, "YOUR_XIMALAYA_APP_KEY");
                Config config = new Config();
                config.useProxy = true;
                config.proxyHost = proxyHost;
                // A non-numeric port makes parseInt throw, and the catch turns that into false.
                config.proxyPort = Integer.parseInt(proxyPort);
                config.connectionTimeOut = 5000;
                config.readTimeOut = 5000;
                config.authorization = authorization;
                mXimalaya.setHttpConfig(config);
            }
        } catch (Exception e) {
            e.printStackTrace();
            readyState = false;
        }
        return readyState;
    }
}
