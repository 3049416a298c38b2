/*
 * Runs the screen that casts music and video to a set-top box through the Mihua control-point SDK,
 * and keeps its bottom bar in step with the box's binding and playback state. Startup first
 * initializes the SDK, then asks whether a box is bound, and onStbStatusChanged then shows either
 * a connect-device prompt or an empty bar that the player listeners later fill. The SDK delivers
 * Base64 status text to a callback, which forwards the decoded text to the main handler as message
 * 1; dealMihuafeedBack turns it into MultiScreenPlayManager status notifications, and these come
 * back through the two listeners to update the player view. While the box is online, a change of
 * network type re-registers that callback through message 2. Binding starts from a QR scan and
 * passes through onActivityResult, bindDevice, mihuaGetStbStatus and onStbStatusChanged, which
 * also stores the box's province and reloads favorites.
 */
package com.telmerex.imusic.multiscreen;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.ctc.mihua.itv.CtrlPointSDK;
import com.ctc.mihua.itv.CtrlPointSDKImpl;
import com.ctc.mihua.itv.MihuaCallback;
import com.telmerex.globalLibrary.util.NetworkUtil;
import com.telmerex.imusic.controller.base.BaseActivity;
import com.telmerex.imusic.dialog.DialogManager;
import com.telmerex.imusic.multiscreen.cmd.element.MultiScreenResBase;
import com.telmerex.imusic.multiscreen.mihua.MihuaHandler;
import com.telmerex.imusic.multiscreen.mihua.MihuaManager;
import com.telmerex.imusic.multiscreen.mihua.MihuaResponse;
import com.telmerex.imusic.service.MultiSreenFavoriteManager;
import com.telmerex.imusic.service.UserInfoManager;
import com.telmerex.imusic.utils.AppUtils;
import com.telmerex.imusic.view.titleBar.TitleBar;
import com.telmerex.net.NetConfig;
import com.telmerex.net.imusic.element.UserInfo;
import com.telmerex.net.util.BASE64Decoder;
import com.fenberen.xjiting.R;
import com.zxing.qrcode.CaptureActivity;

import java.io.IOException;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Hosts all content fragments in one frame layout; the main fragment is added with a tag so BACK
 * handling can tell it apart from pages pushed on top of it.
 */
public class MultiScreenMainActivity extends BaseActivity {
    /**
     * Tag given to the main fragment in initViews and looked up again in onKeyUp to find that
     * fragment.
     */
    public static final String BASE_FRAGMENT_TAG = "MultiScreenMainActivity";
    public static final int REQUEST_CODE_MV_CATEGORY = 1;
    /**
     * Request code for the QR scan started in scanQRCode; onActivityResult only parses a bind code
     * when this code comes back with RESULT_OK.
     */
    public static final int SCRAN_QR_ZXING = 101;

    private final int valueOne = 1;//一个
    private final int valueTwo = 2;//2个
    private final String initFailedMessage = "投屏功能初始化失败，请退出后重试";
    /**
     * SDK init states: mihuaInitState moves from this value to stateReady or stateFailed when the
     * init callback arrives, and both multiScreenPlay overloads branch on it.
     */
    private final int stateInitializing = 0; // 初始化中
    private final int stateReady = 1; //初始化结束
    private final int stateFailed = 2; // 初始化失败
    private Context context = null;
    private int mihuaInitState = stateInitializing;
    private boolean stbOnline = false; // 当前设备是否和机顶盒在线
    /**
     * Becomes true on the first onStbStatusChanged and is never reset, so until the first status
     * reply every play request only shows a waiting toast.
     */
    private boolean stbStatusChecked = false;
    private LinearLayout bottomLayout = null;
    private MultiScreenPlayerView playerView = null;
    private MultiScreenConnectDeviceView connectDeviceView = null;

    private MultiScreenMainFragment mainFragment = null;
    /**
     * Set in onActivityResult before binding, and read by onStbStatusChanged after a fresh bind to
     * extract the box's province.
     */
    private String boundQrCode = null; // 记录绑定的二维码.

    /**
     * Created in onCreate with the no-argument constructor, so it runs on the main thread; message
     * 1 carries decoded box feedback and message 2 asks for the SDK callback to be registered.
     */
    private Handler handler = null;

    private BroadcastReceiver networkReceiver = null;
    /**
     * Network type codes; currentNetworkType holds the last seen one so that the listeners can
     * tell when the type has really changed.
     */
    private static int networkNone = 0;
    private static int networkWifi = 1;
    private static int networkMobile = 2;
    private int currentNetworkType = networkNone;

    private PhoneStateListener phoneStateListener = null;

    /**
     * True only after a bind succeeds in this activity and false after an unbind;
     * onStbStatusChanged uses it to tell a fresh bind from a binding left over from an earlier
     * session.
     */
    private boolean deviceBound = false; // 标记是否已绑定设备.

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.multi_screen_main_activity);

        context = this;
        // The handler must exist before initMihua, because a successful init ends in
        // onStbStatusChanged, which posts message 2 to it.
        initHandler();
        // Views and the main fragment are created before the listeners and the SDK init, so that
        // the status callbacks find the bottom bar and fragment in place; both listeners use
        // bottomLayout without a null check.
        initViews();
        MultiScreenPlayManager.getInstance().addMultiScreenResBaseChangeListener(resBaseChangeListener);
        MultiScreenPlayManager.getInstance().addMultiScreenPlayStatusChangeListener(playStatusChangeListener);
        initMihua();
        // 刷新收藏
        MultiSreenFavoriteManager.getInstance(context).prepareOnlineMusic();
        MultiSreenFavoriteManager.getInstance(context).prepareOnlineMv();

        registerNetworkListeners();
    }

    /**
     * Watches network changes from two sources, the connectivity broadcast and the telephony
     * data-connection state. Each maps the change to none, wifi or mobile. When a box is online
     * and the type has changed to one that is not none, each schedules message 2 one second later
     * to register the SDK callback again.
     */
    private void registerNetworkListeners() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);

        networkReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // When no box is online, the event is ignored and currentNetworkType is left
                // unchanged.
                if(intent == null || !stbOnline) {
                    return;
                }

                int network = networkNone;
                if (NetworkUtil.isNetworkConnectivity(MultiScreenMainActivity.this.context)) {
                    if (NetworkUtil.isWifiConnectivity(MultiScreenMainActivity.this.context)) {
                        network = networkWifi;
                    } else {
                        network = networkMobile;
                    }
                }
                // Example: on wifi (1), switching to mobile gives network 2, which differs, so a
                // re-register is scheduled. Losing all network gives 0, which schedules nothing
                // but resets currentNetworkType, so the next reconnect counts as a change.
                if(network != networkNone && network != currentNetworkType) {
                    if(handler != null) {
                        handler.sendEmptyMessageDelayed(2, 1000);
                    }
                }
                currentNetworkType = network;
            }
        };
        registerReceiver(networkReceiver, filter);

        TelephonyManager telephoneManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        if(telephoneManager != null) {
            // Created only once, then reused until unregisterNetworkListeners sets it to null.
            if (phoneStateListener == null) {
                phoneStateListener = new PhoneStateListener() {
                    @Override
                    public void onDataConnectionStateChanged(int state, int networkType) {
                        if(!stbOnline) {
                            return;
                        }
                        int network = networkNone;
                        // Only DATA_CONNECTED maps straight to mobile. States such as connecting
                        // or suspended stay at none, and that resets currentNetworkType as well.
                        if (state == TelephonyManager.DATA_CONNECTED) {
                            network = networkMobile;
                        } else if (state == TelephonyManager.DATA_DISCONNECTED) {
                            // 移动数据断开时，结合当前网络状态辅助判断。
                            if(MultiScreenMainActivity.this.context != null && NetworkUtil.isNetworkConnectivity(MultiScreenMainActivity.this.context)) {
                                if(NetworkUtil.isWifiConnectivity(MultiScreenMainActivity.this.context)) {
                                    network = networkWifi;
                                } else if(NetworkUtil.isMobileNetwork(MultiScreenMainActivity.this.context)) {
                                    network = networkMobile;
                                }
                            }
                        }
                        if(network != networkNone && network != currentNetworkType) {
                            if(handler != null) {
                                handler.sendEmptyMessageDelayed(2, 1000);
                            }
                        }
                        currentNetworkType = network;
                    }
                };
            }
            // Subscribes only to data-connection state, the only callback this listener overrides.
            telephoneManager.listen(phoneStateListener, PhoneStateListener.LISTEN_DATA_CONNECTION_STATE);
        }
    }

    /**
     * Undoes registerNetworkListeners; the receiver field is cleared so a second call does not
     * unregister it twice.
     */
    private void unregisterNetworkListeners() {
        if(networkReceiver != null) {
            unregisterReceiver(networkReceiver);
            networkReceiver = null;
        }
        TelephonyManager telephoneManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        if(telephoneManager != null && phoneStateListener != null) {
            telephoneManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
        }
        phoneStateListener = null;
    }

    private void initHandler() {
        if(handler == null) {
            handler = new Handler(){
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    // Message 1: the decoded text is parsed only when the payload is a String.
                    if(msg.what == 1) {
                        // 处理机顶盒回调数据
                        if (msg.obj instanceof String) {
                            dealMihuafeedBack((String) msg.obj);
                        }
                    }
                    else if(msg.what == 2) {
                        Log.d("mihua", "mihua setCallBack" );
                        // Message 2 installs a new callback with the SDK. The callback only
                        // decodes the text and posts it as message 1, so dealMihuafeedBack and
                        // every UI change it causes run on the handler's thread.
                        CtrlPointSDK.mihuaSetCallback(new MihuaCallback() {
                            @Override
                            public void onStbCallback(String playerStatus) {
                                // 机顶盒的反馈信息
                                Log.d("mihua", "mihua callBack >>>> " + playerStatus);
                                try {
                                    BASE64Decoder base64Decoder = new BASE64Decoder();
                                    // The status arrives as Base64, and new String uses the
                                    // platform default charset. If decoding throws an IOException,
                                    // that status is dropped.
                                    byte[] buffer =  base64Decoder.decodeBuffer(playerStatus);
                                    String strBackResult = new String(buffer);
                                    Log.d("mihua", "mihua callBack >>>> decoder" + strBackResult);
                                    Message msg = new Message();
                                    msg.what = 1;
                                    msg.obj = strBackResult;
                                    if(handler != null) {
                                        handler.sendMessage(msg);
                                    }
                                }catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    }
                }
            };
        }
    }

    public void hideBottomLayout() {
        if(bottomLayout != null) {
            bottomLayout.setVisibility(View.GONE);
        }
    }

    public void showBottomLayout() {
        if(bottomLayout != null) {
            bottomLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * On success, marks the SDK ready and at once queries the box binding. On failure, marks it
     * failed and shows the init-failed toast, which multiScreenPlay repeats later.
     */
    private void initMihua() {
        // 初始化咪花sdk
        MihuaManager.getInstance().mihuaInit(this, new MihuaHandler(context) {
            @Override
            protected void onSuccess(MihuaResponse response) {
                mihuaInitState = stateReady;
                mihuaGetStbStatus();
            }

            @Override
            protected void onFailure(MihuaResponse response) {
                mihuaInitState = stateFailed;
                AppUtils.showToast(context, initFailedMessage);
            }
        });
    }

    /**
     * A success reply is taken to mean a box is bound and online, and any failure to mean no box
     * is bound; both replies go through onStbStatusChanged.
     */
    public void mihuaGetStbStatus() {
        MihuaManager.getInstance().mihuaGetStbStatus(new MihuaHandler(context) {
            @Override
            protected void onSuccess(MihuaResponse response) {
                // 已绑定机顶盒
                onStbStatusChanged(true);
            }

            @Override
            protected void onFailure(MihuaResponse response) {
                // 未绑定机顶盒，提示增加。
                onStbStatusChanged(false);
            }
        });
    }

    /**
     * Checks the network first and sends nothing when it is down. On success, deviceBound is set
     * before the status query, so the resulting onStbStatusChanged takes the fresh-bind path. A
     * failure shows the SDK's desc text when present, otherwise a generic message.
     */
    public void bindDevice(String qrCode) {
        if (!checkNetworkAvailable()) {
            return;
        }

        MihuaManager.getInstance().mihuaBind(new MihuaHandler(context) {
            @Override
            protected void onSuccess(MihuaResponse response) {
                deviceBound = true;
                mihuaGetStbStatus();
                AppUtils.showToast(context, "绑定设备成功");
            }

            @Override
            protected void onFailure(MihuaResponse response) {
                if(!TextUtils.isEmpty(response.desc)) {
                    AppUtils.showToast(context, response.desc);
                } else {
                    AppUtils.showToast(context, "绑定设备失败");
                }
            }
        }, qrCode);
    }

    /**
     * On success, clears deviceBound and switches the page to the unbound layout. On failure, only
     * a toast is shown and the UI is left unchanged.
     */
    public void unBindDevice() {
        MihuaManager.getInstance().mihuaUnbind(new MihuaHandler(context) {
            @Override
            protected void onSuccess(MihuaResponse response) {
                deviceBound = false;
                // 更新页面到未绑定状态.
                onStbStatusChanged(false);

                AppUtils.showToast(context, "解绑设备成功");
            }

            @Override
            protected void onFailure(MihuaResponse response) {
                AppUtils.showToast(context, "解绑设备失败");
            }
        });
    }

    /**
     * Central state switch for the box binding: it records that status is now known, sets
     * stbOnline, and rebuilds the bottom bar and the title-bar indicator for the bound or unbound
     * case.
     */
    private void onStbStatusChanged(boolean ifBind) {
        stbStatusChecked = true;
        stbOnline = ifBind;
        if (stbOnline) {
            // Fresh bind: the province comes from the scanned code, and the user info is sent to
            // the box.
            if(deviceBound) {
                // 刚绑定，从二维码中获取机顶盒对应省份。
                if(!TextUtils.isEmpty(boundQrCode)) {
                    String provinc = extractProvince(boundQrCode);
                    applyProvince(provinc);
                }
                // 发送用户信息
                postUserInfo();
            } else {
                // 上次绑定机顶盒就获取对应省份，无需重复获取
                if(TextUtils.isEmpty(MultiScreenProvinceManager.getInstance(context).getProvince())) {
                    // 未记录省份，解除绑定
                    MihuaManager.getInstance().mihuaUnbind(new MihuaHandler(context) {
                        @Override
                        protected void onSuccess(MihuaResponse response) {
                            deviceBound = false;
                            onStbStatusChanged(false);
                        }

                        @Override
                        protected void onFailure(MihuaResponse response) {

                        }
                    });
                    return;
                }
            }

            // Records the current network type so the listeners react only to a later change, and
            // sends message 2 at once to register the callback. With no network, no callback is
            // registered until a listener sees one come up. A connection that is neither wifi nor
            // mobile leaves the type unchanged.
            if(NetworkUtil.isNetworkConnectivity(context)) {
                if (NetworkUtil.isWifiConnectivity(context)) {
                    currentNetworkType = networkWifi;
                    if (handler != null) {
                        handler.sendEmptyMessage(2);
                    }
                } else if(NetworkUtil.isMobileNetwork(context)) {
                    currentNetworkType = networkMobile;
                    if (handler != null) {
                        handler.sendEmptyMessage(2);
                    }
                }
            } else {
                    currentNetworkType = networkNone;
            }

            // 切换界面到在线状态
            if(bottomLayout != null) {
                // Removes the connect view; the player view is added later by the play listeners
                // once content or a status arrives.
                bottomLayout.removeAllViews();
            }
        } else {
            // 设置默认省份为""
            applyProvince("");

            // 切换到绑定界面
            if(bottomLayout != null) {
                bottomLayout.removeAllViews();
                // The connect view is built once and reused, and tapping it starts the QR scan.
                if(connectDeviceView == null) {
                    connectDeviceView = new MultiScreenConnectDeviceView(context);
                    connectDeviceView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            scanQRCode();
                        }
                    });
                }
                bottomLayout.addView(connectDeviceView);
            }
        }

        if(mainFragment != null) {
            mainFragment.updateTitleBarStbStatus(stbOnline);
        }
    }
    /**
     * TextUtils.equals compares the values safely when either is null. When the new value equals
     * the stored one, nothing is written and favorites are not reloaded.
     */
    private void applyProvince(String provinc) {
        Log.d("MultiScreenMainActivity", "Province is " + provinc);
        String localProvince = MultiScreenProvinceManager.getInstance(this).getProvince();
        if(!TextUtils.equals(provinc, localProvince)) {
            // 本地省份和新省份不同，保存并重新加载收藏
            MultiScreenProvinceManager.getInstance(this).setProvince(provinc);
            MultiSreenFavoriteManager.getInstance(context).reLoad();
        }
    }

    /**
     * Sends the nickname only for a logged-in user (loginAccountId above 0), otherwise an empty
     * string. Both results of the call are ignored.
     */
    private void postUserInfo() {
        UserInfo userInfo = UserInfoManager.getInstance().getUserInfo();
        String userId = "";
        if(userInfo != null && userInfo.loginAccountId > 0) {
            userId = userInfo.nickName;
        }
        MihuaManager.getInstance().mihuaPostUserInfo(new MihuaHandler(context) {
            @Override
            protected void onSuccess(MihuaResponse response) {

            }

            @Override
            protected void onFailure(MihuaResponse response) {

            }
        }, userId);
    }

    /**
     * The result comes back through onActivityResult with SCRAN_QR_ZXING.
     */
    public void scanQRCode() {
        Intent openCameraIntent = new Intent(getApplicationContext(), CaptureActivity.class);
        startActivityForResult(openCameraIntent, SCRAN_QR_ZXING);
    }

    /**
     * Tears down in reverse of onCreate: removes the play listeners, releases the player, finishes
     * the SDK, stops the network listeners and clears the SDK callback so later box feedback is no
     * longer forwarded.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        MultiScreenPlayManager.getInstance().removeMultiScreenResBaseChangeListener(resBaseChangeListener);
        MultiScreenPlayManager.getInstance().removeMultiScreenPlayStatusChangeListener(playStatusChangeListener);
        // 释放播放器.
        MultiScreenPlayManager.getInstance().release();
        // 释放咪花资源.
        MihuaManager.getInstance().mihuaFinish(new MihuaHandler(this) {
            @Override
            protected void onSuccess(MihuaResponse response) {

            }

            @Override
            protected void onFailure(MihuaResponse response) {
            }
        });

        unregisterNetworkListeners();
        CtrlPointSDKImpl.mihuaSetCallback(null);
    }

    private void initViews() {
        bottomLayout = (LinearLayout) findViewById(R.id.layout_bottom);
        // Created up front but attached only when content or a status appears, through the two
        // listeners.
        playerView = new MultiScreenPlayerView(context);

        mainFragment = new MultiScreenMainFragment();
        // Adding it as a MultiScreenMainFragment keeps the bottom bar visible.
        addFragment(mainFragment, BASE_FRAGMENT_TAG);
    }

    /**
     * Returns false, after a toast, only when the connectivity check reports no network. A null
     * context or an exception from the check counts as available.
     */
    private boolean checkNetworkAvailable() {
        if(context != null) {
            try {
                if (!NetworkUtil.isNetworkConnectivity(context)) {
                    AppUtils.showToast(context, "无可用网络连接");
                    return false;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return true;
    }

    /**
     * Confirming the dialog starts the QR scan; the cancel button has no listener.
     */
    public void showBindDialog() {
        DialogManager.showAlertDialog(context, "提示","您还未添加设备，是否扫描二维码添加新设备？","确定", new DialogManager.IClickListener(){

            @Override
            public boolean click(Dialog dialog, View view) {
                scanQRCode();
                return true;
            }
        }, "取消", null);
    }

    public void showUnBindDialog() {
        DialogManager.showAlertDialog(context, "提示","是否确定进行解绑？","确定", new DialogManager.IClickListener(){
            @Override
            public boolean click(Dialog dialog, View view) {
                // context is this activity, set in onCreate, so the cast always applies.
                if(context instanceof MultiScreenMainActivity) {
                    ((MultiScreenMainActivity)context).unBindDevice();
                }
                return true;
            }
        }, "取消", null);
    }

    /**
     * Gates in order: network, then SDK init state, then whether the binding status is known, then
     * whether a box is online. Example: SDK ready, status checked, no box online gives the bind
     * dialog instead of playback.
     */
    protected void multiScreenPlay(MultiScreenResBase resBase) {
        if(!checkNetworkAvailable()) {
            return;
        }

        if(mihuaInitState == stateReady) {
            if(!stbStatusChecked) {
                AppUtils.showToast(context, "正在获取设备绑定状态");
            } else if(stbOnline) {
                MultiScreenPlayManager.getInstance().play(context, resBase);
            } else {
                showBindDialog();
            }
        } else if(mihuaInitState == stateInitializing) {
            AppUtils.showToast(context, "正在初始化中");
        } else if(mihuaInitState == stateFailed) {
            AppUtils.showToast(context, initFailedMessage);
        }
    }

    /**
     * Same gates as the single-item overload, but hands the whole list and start index to playAll.
     */
    protected void multiScreenPlay(List<MultiScreenResBase> playList, int playIndex) {
        if(!checkNetworkAvailable()) {
            return;
        }

        if(mihuaInitState == stateReady) {
            if(!stbStatusChecked) {
                AppUtils.showToast(context, "正在获取设备绑定状态");
            } else if(stbOnline) {
                MultiScreenPlayManager.getInstance().playAll(context, playList, playIndex);
            } else {
                showBindDialog();
            }
        } else if(mihuaInitState == stateInitializing) {
            AppUtils.showToast(context, "正在初始化中");
        } else if(mihuaInitState == stateFailed) {
            AppUtils.showToast(context, initFailedMessage);
        }
    }

    @Override
    public void initTitleBar(TitleBar titleBar) {
    }

    @Override
    public boolean isShowTitleBar() {
        return false;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        switch (keyCode) {
            // BACK removes the top content fragment when it is not the main fragment and consumes
            // the key. A count of 2 means only the main fragment will remain after the removal, so
            // the bottom bar, hidden by addFragment, is shown again.
            case KeyEvent.KEYCODE_BACK:
                try {
                    FragmentManager fmgr = getSupportFragmentManager();
                     // BACK键；判断当前界面是否是MultiScreenMainFragment.
                    Fragment mainFragment = fmgr.findFragmentByTag(MultiScreenMainActivity.BASE_FRAGMENT_TAG);
                    Fragment contentFragment = fmgr.findFragmentById(R.id.framelayout_conetent_fragment);
                    if(contentFragment != null && contentFragment != mainFragment) {
                        if(fmgr.getFragments() != null && fmgr.getFragments().size() == 2) {
                            // 显示底部布局
                            showBottomLayout();
                        }
                        // Allowing state loss lets the removal go through even after the activity
                        // state was saved.
                        fmgr.beginTransaction().remove(contentFragment).commitAllowingStateLoss();
                        return true;
                    }
                }catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
        // If the main fragment is on top, or for any other key, default handling applies.
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public FragmentManager getFragmentMgr() {
        return getSupportFragmentManager();
    }

    @Override
    public void replaceCurrentFragment(Fragment fragment) {
        try {
            getSupportFragmentManager().beginTransaction().replace(R.id.framelayout_conetent_fragment, fragment).commitAllowingStateLoss();
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Any fragment other than the main one covers the screen, so the bottom bar is hidden; onKeyUp
     * shows it again when it returns to the main fragment alone.
     */
    @Override
    public void addFragment(Fragment fragment) {
        try {
            getSupportFragmentManager().beginTransaction().add(R.id.framelayout_conetent_fragment, fragment).commitAllowingStateLoss();
            // 判断当前是否要隐藏
            if(!(fragment instanceof MultiScreenMainFragment)) {
                hideBottomLayout();
            }
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Tagged variant used for the main fragment, so that findFragmentByTag in onKeyUp can find it.
     */
    public void addFragment(Fragment fragment, String tag) {
        try {
            getSupportFragmentManager().beginTransaction().add(R.id.framelayout_conetent_fragment, fragment, tag).commitAllowingStateLoss();

            // 判断当前是否要隐藏
            if (!(fragment instanceof MultiScreenMainFragment)) {
                // 隐藏掉当前
                hideBottomLayout();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void removeFragment(Fragment fragment) {
        try {
            // Uses commit(), unlike the other methods here; any exception it throws is caught and
            // printed.
            getSupportFragmentManager().beginTransaction().remove(fragment).commit();
        } catch (Exception e){
            e.printStackTrace();
        }
    }


    /**
     * Passes every result to all attached fragments first, then handles the QR scan here. A
     * successful scan is expected to carry a result string in the intent extras.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {
            List<Fragment> list = getSupportFragmentManager().getFragments();
            if (list != null) {
                final int size = list.size();
                for (int i = 0; i < size; i++) {
                    Fragment f = list.get(i);
                    f.onActivityResult(requestCode, resultCode, data);
                }
            }
        }catch (Exception e) {
            e.printStackTrace();
        }

        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case SCRAN_QR_ZXING:
                    Bundle bundle = data.getExtras();
                    boundQrCode = bundle.getString("result");
                    // 解析二维码中的机顶盒信息
                    String bindstbId = MihuaManager.getInstance().getBindstbIdFromScanCode(boundQrCode);
                    String bindAcount =  MihuaManager.getInstance().getBindAcountFromScanCode(boundQrCode);
                    if (TextUtils.isEmpty(bindstbId) || TextUtils.isEmpty(bindAcount)) {
                        AppUtils.showToast(this, "请您扫描正确的二维码。");
                    } else {
                        bindDevice(boundQrCode);
                    }
                    break;
            }
        }
    }

    /**
     * Returns "" for an empty code, for a code without the key, for one with fewer than three
     * &-separated segments, or when the third segment lacks the key. Example: "a&b&provice=X"
     * splits into three segments, and the third, "provice=X", gives "X".
     */
    private String extractProvince(String boundQrCode) {
        // 二维码内容以&分隔，第三段为provice=省份
        String province = "";
        if(TextUtils.isEmpty(boundQrCode)) {
            return province;
        }

        if(!boundQrCode.contains("provice")) {
            return province;
        }

        String[] split = boundQrCode.split("&");
        if(split == null || split.length <= 2) {
            return province;
        }

        String provinceSegment = split[2];
        if(TextUtils.isEmpty(provinceSegment) || !provinceSegment.contains("provice")) {
            return province;
        }
        String target = "provice=";
        province = provinceSegment.replace(target, "");
        return province;
    }

    /**
     * 处理咪花反馈回来的数据.
     */
    public void dealMihuafeedBack(String strBackResult) {
        try {
            JSONObject returnObj = new JSONObject(strBackResult);
            if (returnObj.isNull("cmd")){
                return;
            }
            String cmd = returnObj.optString("cmd");
            if (cmd.equals("getSongState")){
                int state = returnObj.optInt("state");
                String type = returnObj.optString("type");
                String contentid = returnObj.optString("contentid");
                String sid = returnObj.optString("sid");

                // The numeric state is turned into a Status before the session and content checks.
                handleSongState(statusFromCode(state), contentid, sid);
            }
            else if (cmd.equals("getVolumn")){
                int volumn = returnObj.optInt("value");

                // 更新音量.
                applyVolume(volumn);
            }else if (cmd.equals("moveBack") || cmd.equals("moveForward")){
                String sid = returnObj.optString("sid");
                String speed = returnObj.optString("speed");

                handleSeekState(sid, speed, cmd);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void applyVolume(int volume) {
        if(playerView != null) {
            playerView.setVolumeSeekBar(volume);
        }
    }

    /**
     * The feedback's sid is compared with this phone's configured sid (0 when unset), both as
     * strings. A match reconciles the reported content with the local play list. A mismatch means
     * the box is serving another session, so a single end notice is sent unless playback has
     * already ended.
     */
    private void handleSongState(MultiScreenPlayManager.Status status, String contentid, String sid) {
        if(status != null) {
            String sid1 = String.valueOf(NetConfig.getIntConfig("sid", 0));
            if(sid1.equals(sid)) {
                if(status != MultiScreenPlayManager.Status.end) {
                    boolean find = false;
                    // 找当前播放一样的contentId, 发送播放状态.
                    String currentContentId = MihuaManager.parseToKalaOKContentId(MultiScreenPlayManager.getInstance().getPlayResBase());
                    // do/while(false) serves as a breakable block: the current item is checked
                    // first, then the list is scanned. The first match in the list is announced as
                    // the new current item before the status is sent.
                    do {
                        if (TextUtils.equals(contentid, currentContentId)) {
                            find = true;
                            break;
                        }

                        // 是否在列表中能找到相同的，找到先发送播放哪个一个，
                        List<MultiScreenResBase> playList = MultiScreenPlayManager.getInstance().getPlayList();
                        if (playList != null) {
                            for (int i = 0, len = playList.size(); i < len; ++i) {
                                MultiScreenResBase resBase = playList.get(i);
                                if (TextUtils.equals(contentid, MihuaManager.parseToKalaOKContentId(resBase))) {
                                    find = true;
                                    MultiScreenPlayManager.getInstance().noticePlayResChange(i);
                                    break;
                                }
                            }
                        }
                    }while (false);

                    // Content that is neither the current item nor in the list is treated as
                    // finished.
                    if(!find) {
                        // 列表中找不到相同,判断为播放结束
                        status = MultiScreenPlayManager.Status.end;
                    }
                }
                MultiScreenPlayManager.getInstance().noticPlayStatusChange(status);
            } else {
                // 当前手机和sid对不上，说明播放结束
                if(MultiScreenPlayManager.getInstance().getPlayStatus() != MultiScreenPlayManager.Status.end) {
                    AppUtils.showToast(context, "您的投屏已结束");
                    MultiScreenPlayManager.getInstance().noticPlayStatusChange(MultiScreenPlayManager.Status.end);
                }
            }
        }
    }

    /**
     * For this phone's session, speed "1" means normal playback and maps to playing. Any other
     * speed maps to forwardOrRewind, with a toast only when speed is not empty. Example: moveBack
     * with speed "2" shows "快退x2". A sid mismatch ends playback in the same way as
     * handleSongState.
     */
    private void handleSeekState(String sid, String speed, String cmd) {
        String sid1 = String.valueOf(NetConfig.getIntConfig("sid", 0));
        if(sid1.equals(sid)) {
            if ("1".equals(speed)){
                MultiScreenPlayManager.getInstance().noticPlayStatusChange(MultiScreenPlayManager.Status.playing);
            } else {
                if(!TextUtils.isEmpty(speed)) {
                    if (cmd.equals("moveBack")) {
                        AppUtils.showToast(context, "快退x" + speed);
                    } else {
                        AppUtils.showToast(context, "快进x" + speed);
                    }
                }

                MultiScreenPlayManager.getInstance().noticPlayStatusChange(MultiScreenPlayManager.Status.forwardOrRewind);
            }
        } else {
            // 当前手机和sid对不上，说明播放结束
            if(MultiScreenPlayManager.getInstance().getPlayStatus() != MultiScreenPlayManager.Status.end) {
                AppUtils.showToast(context, "您的投屏已结束");
                MultiScreenPlayManager.getInstance().noticPlayStatusChange(MultiScreenPlayManager.Status.end);
            }
        }
    }

    /**
     * New content makes the bottom bar hold exactly the player view, replacing the connect view or
     * anything else, and then loads the content into it; null content empties the bar.
     */
    private MultiScreenPlayManager.MultiScreenResBaseChangeListener resBaseChangeListener = new MultiScreenPlayManager.MultiScreenResBaseChangeListener() {
        @Override
        public void multiScreenResBaseChange(MultiScreenResBase multiScreenResBase) {
            // 有投屏内容时底部显示播放控制，否则清空底部
            if(multiScreenResBase != null) {
                if(bottomLayout.getChildCount() != 1 || bottomLayout.getChildAt(0) != playerView) {
                    bottomLayout.removeAllViews();
                    if(playerView == null) {
                        playerView = new MultiScreenPlayerView(context);
                    }
                    bottomLayout.addView(playerView);
                }
                playerView.setMultiScreenResbase(multiScreenResBase);
            } else {
                bottomLayout.removeAllViews();
            }
        }
    };

    /**
     * Every status goes to the player view. An end status, or a stop while the current resource
     * has resType 6, removes the view only if it is the bar's single child. Any other status
     * re-adds the view when the bar is empty.
     */
    private MultiScreenPlayManager.MultiScreenPlayStatusChangeListener playStatusChangeListener = new MultiScreenPlayManager.MultiScreenPlayStatusChangeListener() {
        @Override
        public void playStatusChange(MultiScreenPlayManager.Status status) {
            if(playerView != null) {
                playerView.setState(status);
            }

            // 投屏结束时移除播放控制，否则显示播放控制
            MultiScreenResBase playResBase = MultiScreenPlayManager.getInstance().getPlayResBase();
            if(status == MultiScreenPlayManager.Status.end || (status == MultiScreenPlayManager.Status.stop && playResBase != null && playResBase.resType == 6)) {
                if(bottomLayout.getChildCount() == 1 && bottomLayout.getChildAt(0) == playerView) {
                    bottomLayout.removeView(playerView);
                }
            } else {
                if(bottomLayout.getChildCount() == 0) {
                    if(playerView != null) {
                        bottomLayout.addView(playerView);
                    }
                }
            }
        }
    };

    /**
     * Compares the code with each Status value in turn; a code that matches none of them maps to
     * error.
     */
    private MultiScreenPlayManager.Status statusFromCode(int code) {
        return code == MultiScreenPlayManager.Status.pause.value() ? MultiScreenPlayManager.Status.pause :
                code == MultiScreenPlayManager.Status.init.value() ? MultiScreenPlayManager.Status.init :
                        code == MultiScreenPlayManager.Status.loading.value() ? MultiScreenPlayManager.Status.loading :
                                code == MultiScreenPlayManager.Status.playing.value() ? MultiScreenPlayManager.Status.playing:
                                        code == MultiScreenPlayManager.Status.stop.value() ? MultiScreenPlayManager.Status.stop:
                                                code ==  MultiScreenPlayManager.Status.end.value() ? MultiScreenPlayManager.Status.end:
                                                        code == MultiScreenPlayManager.Status.error.value() ? MultiScreenPlayManager.Status.error:
                                                                code == MultiScreenPlayManager.Status.forwardOrRewind.value() ? MultiScreenPlayManager.Status.forwardOrRewind :
                                                                        MultiScreenPlayManager.Status.error;
    }

    /**
     * Hands the position to the main fragment, if it exists.
     */
    public void jumpToRecommden(final int recommdPosition){
        if(mainFragment != null) {
            mainFragment.jumpToRecommden(recommdPosition);
        }
    }
}
