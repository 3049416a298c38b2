/*
 * Hosts a tabbed DIY area inside an ActivityGroup. The discovery and "my" tabs are sub-activities
 * embedded in one container, and the middle tab opens a separate make screen. Each embedded class
 * is started once through the LocalActivityManager. Its decor view is cached by class name and
 * swapped into the container, and its id is pushed on a static stack that the back key drains. The
 * discovery page gets a serializable Handler as an extra, and its messages drive the
 * hot/new/subject strip. An unsubscribe link on the title is set by an order check at creation and
 * by a broadcast receiver that lives from onCreate to onDestroy.
 */
package com.telmerex.imusic.controller.diy;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityGroup;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telmerex.imusic.controller.diy.record.Settings;
import com.telmerex.imusic.controller.diy.tools.CrDIYCutManager;
import com.telmerex.imusic.utils.AppUtils;
import com.telmerex.imusic.service.UserInfoManager;
import com.telmerex.net.imusic.CmdCrDiyIsOpen;
import com.telmerex.net.imusic.element.UserInfo;
import com.fenberen.imusicdiy.R;
import com.umeng.analytics.MobclickAgent;

import java.io.Serializable;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Stack;

public class DIYMainActivity extends ActivityGroup implements View.OnClickListener {
    /**
     * Page indexes are shared by the title strip buttons, setMainTabSelected and the messages that
     * reach customHandler. They are also passed to ViewPager.setCurrentItem, so they must match
     * the pager's item positions.
     */
    private static final int PAGE_HOT = 0;
    private static final int PAGE_NEW = 1;
    private static final int PAGE_SUBJECT = 2;
    /**
     * Static so other classes can reach the container. It holds one embedded page at a time,
     * because viewSwitch removes child 0 before adding the next view.
     */
    public static RelativeLayout subActivityContainer;
    public LinearLayout btn_tab1, btn_tab2, btn_tab3;
    private RelativeLayout rlOnlineBtn1;
    private RelativeLayout rlOnlineBtn2;
    private RelativeLayout rlOnlineBtn3;
    private LinearLayout llTitle;
    private ViewPager mainViewPage;
    /**
     * Ids of started sub-activities. A cached page that is shown again pushes an id too, so the
     * same id can appear more than once; the destroy loops check getActivity for null before
     * destroying.
     */
    private static Stack<String> subActivityIDs = new Stack();
    /**
     * Set from outside this class and cleared in onDestroy. Tab clicks and onPause call
     * stopAllMedia, and the back key calls finishAllMedia.
     */
    public static MediaControllCallBack discoverImpl, miniImpl;
    private LinearLayout myBottom;
    private ImageView tab1_img, tab3_img;
    private TextView tab1_text, tab3_text;
    /**
     * Read from the "theme" extra. 0 selects the red resources; any other value, including the
     * default -1, selects the green ones.
     */
    public static int mTheme = -1;
    private RelativeLayout title_ll;
    private TextView tvTitle, diyCancel;
    private final int UP_DATE_DISCOVERY_PAGE_ZERO = 0;
    private final int UP_DATE_DISCOVERY_PAGE_ONE = 1;
    private final int UP_DATE_DISCOVERY_PAGE_TWO = 2;
    private final int UP_DATE_DISCOVERY_PAGE_THREE = 3;
    private final int UP_DATE_WORK = 4;
    private TextView tvOnlineText1;
    private TextView tvOnlineText2;
    private TextView tvOnlineText3;
    private ImageView ivOnlineUnderline1;
    private ImageView ivOnlineUnderline2;
    private ImageView ivOnlineUnderline3;
    //发现 录音  我的的 选择按钮ID
    private int[] resids = new int[]{R.id.btn_tab1, R.id.btn_tab2, R.id.btn_tab3};
    /**
     * Maps a class name to the decor view of its already started sub-activity, so switching back
     * to a class reuses that view instead of starting the class again.
     */
    private HashMap<String, View> viewMap = new HashMap<String, View>();
    private ImageButton back_icon;
    //打开接收广播的receiver
    private BroadcastReceiver receiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // requestWindowFeature has to run before setContentView, or the framework throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.diy_main_ll);
        // Set before initEvent, because initEvent's simulated tab click reads mTheme to choose
        // colours.
        mTheme = getIntent().getIntExtra("theme", -1);
        initView();
        initEvent();
        DIYManager.getInstance().addActivity(this);
        // Starts the unsubscribe check, whose result arrives later through a Handler; see
        // initOrderCancel.
        initOrderCancel();
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The link is made visible only while tvTitle is visible, which the "my" tab sets.
                // Otherwise the text and listener are prepared but stay hidden until that tab
                // shows the link. A non-DIY user, or a missing extra (which reads as 0), blanks
                // and hides it.
                if (CrDIYCutManager.isDiyUser) {
                    int orderCancel = intent.getIntExtra("canCancelOrder", 0);
                    if (orderCancel > 0) {
                        if (tvTitle.getVisibility() == View.VISIBLE) {
                            diyCancel.setVisibility(View.VISIBLE);
                        }
                        diyCancel.setText("退订");
                        diyCancel.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                startActivity(new Intent(DIYMainActivity.this, DIYOrderCancelActivity.class));
                            }
                        });
                    } else {
                        diyCancel.setText("");
                        diyCancel.setVisibility(View.GONE);
                    }
                } else {
                    diyCancel.setText("");
                    diyCancel.setVisibility(View.GONE);
                }
            }
        };
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.fenberen.diy.isCRUser");
        // The receiver stays registered until onDestroy unregisters it.
        registerReceiver(receiver, intentFilter);
    }
    /**
     * A field initializer runs at construction, before onCreate, so the handler already exists
     * when the startup tab click puts it into the intent. Its no-argument Handler constructor
     * binds it to the constructing thread's looper.
     */
    private Handler titleLayoutHandler = new customHandler();

    /**
     * 初始化View
     */
    private void initView() {
        // All lookups must follow setContentView in onCreate; initEvent and onClick dereference
        // these fields without null checks.
        rlOnlineBtn1 = (RelativeLayout) findViewById(R.id.rlOnlineBtn1);
        rlOnlineBtn2 = (RelativeLayout) findViewById(R.id.rlOnlineBtn2);
        rlOnlineBtn3 = (RelativeLayout) findViewById(R.id.rlOnlineBtn3);
        llTitle = (LinearLayout) findViewById(R.id.ll_title);

        subActivityContainer = (RelativeLayout) findViewById(R.id.subActivity_container);

        myBottom = (LinearLayout) findViewById(R.id.tabottom_ll);
        btn_tab1 = (LinearLayout) findViewById(R.id.btn_tab1);
        btn_tab2 = (LinearLayout) findViewById(R.id.btn_tab2);
        btn_tab3 = (LinearLayout) findViewById(R.id.btn_tab3);
        title_ll = (RelativeLayout) findViewById(R.id.title_ll);

        tab1_img = (ImageView) findViewById(R.id.tab1_img);
        tab3_img = (ImageView) findViewById(R.id.tab3_img);
        tab1_text = (TextView) findViewById(R.id.tab1_text);
        tab3_text = (TextView) findViewById(R.id.tab3_text);

        tvTitle = (TextView) findViewById(R.id.tv_title);

        diyCancel = (TextView) findViewById(R.id.diy_cancel);
        back_icon = (ImageButton) findViewById(R.id.back_icon);
        tvOnlineText1 = (TextView) findViewById(R.id.tv_online_text1);
        tvOnlineText2 = (TextView) findViewById(R.id.tv_online_text2);
        tvOnlineText3 = (TextView) findViewById(R.id.tv_online_text3);
        ivOnlineUnderline1 = (ImageView) findViewById(R.id.iv_online_underline1);
        ivOnlineUnderline2 = (ImageView) findViewById(R.id.iv_online_underline2);
        ivOnlineUnderline3 = (ImageView) findViewById(R.id.iv_online_underline3);
    }

    /**
     * 初始化事件
     */
    private void initEvent() {
        rlOnlineBtn1.setOnClickListener(this);
        rlOnlineBtn2.setOnClickListener(this);
        rlOnlineBtn3.setOnClickListener(this);
        btn_tab1.setOnClickListener(this);
        btn_tab2.setOnClickListener(this);
        btn_tab3.setOnClickListener(this);
        back_icon.setOnClickListener(this);
        // Selects discovery at startup by going through onClick, so the first page, the tab
        // colours and the title layout are set exactly as for a user tap.
        btn_tab1.performClick();
    }

    @Override
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public void onClick(View v) {
        // Runs for every click, including back and the title strip buttons, so any media stops
        // before the view changes.
        if (discoverImpl != null) {
            discoverImpl.stopAllMedia();
        }
        if (miniImpl != null) {
            miniImpl.stopAllMedia();
        }
        if (v.getId() == R.id.btn_tab1) { // 发现
            MobclickAgent.onEvent(DIYMainActivity.this, "activity_diy_finding");
            if (mTheme == 0) {
                tab1_img.setImageResource(R.drawable.ic_diy_discover_focus_red);
                tab1_text.setTextColor(getResources().getColor(R.color.diy_main_color));
                btn_tab2.setBackgroundDrawable(getResources().getDrawable(R.drawable.ic_diy_make_red));
            } else {
                tab1_img.setImageResource(R.drawable.ic_diy_discover_focus_green);
                tab1_text.setTextColor(getResources().getColor(R.color.diy_title_green_color));
                btn_tab2.setBackgroundDrawable(getResources().getDrawable(R.drawable.ic_diy_make_green));
            }
            back_icon.setVisibility(View.VISIBLE);
            tab3_img.setImageResource(R.drawable.ic_diy_my_normal);
            tab3_text.setTextColor(getResources().getColor(R.color.v6_gray_color));
            Map<String, Serializable> param = new Hashtable<String, Serializable>();
            // The cast holds because customHandler implements Serializable; the handler travels to
            // the discovery page as the "handler" extra. Hashtable rejects null values, so
            // titleLayoutHandler must already be set here.
            param.put("handler", (Serializable) titleLayoutHandler);
            llTitle.setVisibility(View.VISIBLE);
            tvTitle.setVisibility(View.GONE);
            diyCancel.setVisibility(View.GONE);

            // param only takes effect on the first switch to this class; after that the cached
            // view is reused and the map is ignored.
            switchSubActivity(DiyDiscoverActivity.class, param);
        } else if (v.getId() == R.id.btn_tab2) { // 录制
            MobclickAgent.onEvent(DIYMainActivity.this, "activity_diy_diying");
            // Nothing is embedded here: a standalone activity opens over the group, and the bottom
            // tab styling stays unchanged.
            startActivity(new Intent(this, DIYMakeMainActivity.class));
            overridePendingTransition(R.anim.bottom_to_top_anim, R.anim.alpha_one_to_half_anim); //出现一个动画

        } else if (v.getId() == R.id.btn_tab3) { // 我的
            //处理  "我的" 建
            MobclickAgent.onEvent(DIYMainActivity.this, "activity_diy_mylist");
            back_icon.setVisibility(View.VISIBLE);

            UserInfo userInfo = UserInfoManager.getInstance().getUserInfo(this);
            if (null != userInfo) {
                long accountId = userInfo.loginAccountId;
                String nickName = userInfo.nickName;
                String mobile = userInfo.mobile;
                int mobileSource = userInfo.mobileSource;
                // The second clause alone accepts any mobile of 11 or more characters. For
                // example, accountId 0 with an 11-digit mobile counts as logged in, and the page
                // opens.
                if ((accountId > 0 && mobileSource != 0 && mobile != null && mobile.length() >= 11)
                        || (mobile != null && mobile.length() >= 11)) {
                    // 已登录
                } else {
                    // An empty branch falls through to show the page. A short, non-empty mobile
                    // with accountId > 0 and mobileSource != 0 also falls through; only an empty
                    // mobile leads to phone binding.
                    if (UserInfoManager.getInstance().isLogin()) {

                    } else if (accountId > 0 && mobileSource != 0) {
                        if (TextUtils.isEmpty(mobile)) {
                            AppUtils.showToast(this, "请先绑定手机号码");
                            Intent bindIntent = new Intent();
                            bindIntent.setClassName(this, "com.telmerex.imusic.controller.login.Verification");
                            startActivity(bindIntent);
                            return;
                        }
                    } else {
                        Settings.jumpLogin(this);
                        return;
                    }
                }
            } else {
                // A null user gets the login screen, and the tab is not switched. If login()
                // matches no package, the method still returns without any visible change.
                login();
                // 未登录
                return;
            }
            // The "my" page swaps the title: the hot/new/subject strip is hidden, and the plain
            // title with the unsubscribe link is shown. The link becomes visible even if its text
            // is still empty.
            llTitle.setVisibility(View.GONE);
            tvTitle.setVisibility(View.VISIBLE);
            diyCancel.setVisibility(View.VISIBLE);
            switchSubActivity(DiyMyActivity.class, null);

            if (mTheme == 0) {
                tab3_img.setImageResource(R.drawable.ic_diy_my_press_red);
                tab1_img.setImageResource(R.drawable.ic_diy_discover_normal);
                tab3_text.setTextColor(getResources().getColor(R.color.diy_main_color));
            } else {
                tab3_img.setImageResource(R.drawable.ic_diy_my_press_green);
                tab1_img.setImageResource(R.drawable.ic_diy_discover_normal);
                tab3_text.setTextColor(getResources().getColor(R.color.diy_title_green_color));
            }

            tab1_text.setTextColor(getResources().getColor(R.color.v6_gray_color));
        } else if (v.getId() == R.id.back_icon) {
            // The back icon finishes the whole group, which also ends its embedded sub-activities.
            finish();
        } else if (v.getId() == R.id.rlOnlineBtn1) {
            setMainTabSelected(PAGE_HOT);
            MobclickAgent.onEvent(this, "page_tab_diy", "热门");
        } else if (v.getId() == R.id.rlOnlineBtn2) {
            setMainTabSelected(PAGE_NEW);
            MobclickAgent.onEvent(this, "page_tab_diy", "最新");
        } else if (v.getId() == R.id.rlOnlineBtn3) {
            setMainTabSelected(PAGE_SUBJECT);
            MobclickAgent.onEvent(this, "page_tab_diy", "专题");
        }
    }

    /**
     * Resets all three labels and underlines to the default, then highlights only the index. Both
     * theme branches use the same resources, so the theme does not change the result. An index
     * outside 0–2, such as 3 from customHandler, leaves all three cleared.
     */
    private void setMainTabSelected(int index) {

        ivOnlineUnderline1.setVisibility(View.INVISIBLE);
        ivOnlineUnderline2.setVisibility(View.INVISIBLE);
        ivOnlineUnderline3.setVisibility(View.INVISIBLE);
        tvOnlineText1.setTextColor(getResources().getColor(R.color.diy_online_default));
        tvOnlineText2.setTextColor(getResources().getColor(R.color.diy_online_default));
        tvOnlineText3.setTextColor(getResources().getColor(R.color.diy_online_default));

        if (mTheme == 0) {
            switch (index) {
                case PAGE_HOT:
                    if (tvOnlineText1 != null) {
                        tvOnlineText1.setTextColor(getResources().getColor(R.color.diy_online_select));
                    }
                    ivOnlineUnderline1.setBackgroundResource(R.color.diy_online_select);
                    break;
                case PAGE_NEW:
                    if (tvOnlineText2 != null) {
                        tvOnlineText2.setTextColor(getResources().getColor(R.color.diy_online_select));
                    }
                    ivOnlineUnderline2.setBackgroundResource(R.color.diy_online_select);
                    break;
                case PAGE_SUBJECT:
                    if (tvOnlineText3 != null) {
                        tvOnlineText3.setTextColor(getResources().getColor(R.color.diy_online_select));
                    }
                    ivOnlineUnderline3.setBackgroundResource(R.color.diy_online_select);
                    break;
            }
        } else {
            switch (index) {
                case PAGE_HOT:
                    if (tvOnlineText1 != null) {
                        tvOnlineText1.setTextColor(getResources().getColor(R.color.diy_online_select));
                    }
                    ivOnlineUnderline1.setBackgroundResource(R.color.diy_online_select);
                    break;
                case PAGE_NEW:
                    if (tvOnlineText2 != null) {
                        tvOnlineText2.setTextColor(getResources().getColor(R.color.diy_online_select));
                    }
                    ivOnlineUnderline2.setBackgroundResource(R.color.diy_online_select);
                    break;
                case PAGE_SUBJECT:
                    if (tvOnlineText3 != null) {
                        tvOnlineText3.setTextColor(getResources().getColor(R.color.diy_online_select));
                    }
                    ivOnlineUnderline3.setBackgroundResource(R.color.diy_online_select);
                    break;
            }
        }

        // mainViewPage is null until the discovery page sends its ViewPager through customHandler;
        // until then only the strip changes.
        if (mainViewPage != null) {
            mainViewPage.setCurrentItem(index, true);
        }
    }

    /**
     * 加载子activity，参数作为Intent的extra传入
     *
     * @param cls
     * @param bundle
     */

    public void switchSubActivity(Class<?> cls, Map<String, Serializable> bundle) {
        // On a cache hit no activity is started, so getCurrentId still returns the id of the most
        // recently started sub-activity. For example, after discovery and then "my" were started,
        // switching back to discovery pushes the id of "my".
        if (viewMap.containsKey(cls.getName())) {
            // 如果已经初始化过则直接使用
            viewSwitch(subActivityContainer.getChildAt(0), viewMap.get(cls.getName()));
            subActivityIDs.push(getLocalActivityManager().getCurrentId());
        } else {
            // 如果没有初始化过则重新在module布局中初始化窗口
            Intent intent = new Intent(this, cls);
            // Every map entry is copied into the intent as a Serializable extra; a null or empty
            // map adds no extras.
            if (bundle != null && !bundle.isEmpty()) {
                Iterator<String> iterator = bundle.keySet().iterator();
                while (iterator.hasNext()) {
                    String key = iterator.next();
                    Serializable obj = bundle.get(key);
                    intent.putExtra(key, obj);
                }
            }

            // Appending the current time in milliseconds gives each start its own id within the
            // LocalActivityManager, even for the same class.
            Window w = getLocalActivityManager().startActivity(cls.getName() + new Date().getTime(), intent);
            viewSwitch(subActivityContainer.getChildAt(0), w.getDecorView());
            subActivityIDs.push(getLocalActivityManager().getCurrentId());

            // Only the decor view is cached, and it is re-added to the container on later switches
            // to this class.
            viewMap.put(cls.getName(), w.getDecorView());
        }
    }

    /**
     * pre is whatever sits in slot 0, and it is null when the container is empty on the first
     * switch. Focus and clickability are set so the new page receives touches and key events.
     * addView throws IllegalStateException if next still has a parent; the catch only logs it, and
     * the container keeps whatever remains.
     */
    private void viewSwitch(View pre, View next) {
        try {
            if (pre != null) {
                subActivityContainer.removeView(pre);
            }
            subActivityContainer.addView(next, LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
            next.setClickable(true);
            next.setFocusable(true);
            next.setFocusableInTouchMode(true);
            next.requestFocus();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    /**
     * Destroys each recorded sub-activity that still exists, then empties the stack and the
     * container; viewMap keeps its entries.
     */
    private void clearSubActivitys() {
        for (String s : subActivityIDs) {
            if (getLocalActivityManager().getActivity(s) != null) {
                getLocalActivityManager().destroyActivity(s, true);
            }
        }
        subActivityIDs.clear();
        subActivityContainer.removeAllViews();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    /**
     * 停止多媒体操作
     */
    public interface MediaControllCallBack {
        void stopAllMedia();

        void finishAllMedia();
    }

    @Override
    protected void onPause() {
        // Only discoverImpl is told to stop when the group pauses; miniImpl is not.
        if (discoverImpl != null) {
            discoverImpl.stopAllMedia();
        }
        super.onPause();
    }

    public void previewActivity() {
        if (subActivityIDs.size() == 0) {
        }
    }

    private void returnHome() {
        clearSubActivitys();
    }

    @Override
    protected void onDestroy() {
        // The static callbacks are dropped first so that nothing reaches them during teardown. The
        // receiver is unregistered after super.onDestroy().
        discoverImpl = null;
        miniImpl = null;
        super.onDestroy();
        unregisterReceiver(receiver);
    }

    /**
     * 设置选中按钮
     *
     * @param selectedId 选中的按钮Id
     * @param ids        按钮Id列表
     */
    @SuppressWarnings("deprecation")
    public void setSelectButton(Activity activity, int selectedId, int[] ids, int[] bgSelectedId, int[] bgUnSelectedId) {
        // All three arrays are read at the same index, so both background arrays must be at least
        // as long as ids. Example: ids {a,b,c} with selectedId b gives b bgSelectedId[1], a
        // bgUnSelectedId[0] and c bgUnSelectedId[2]; a zero id or a view not found is skipped.
        int size = ids.length;
        for (int i = 0; i < size; i++) {
            if (ids[i] != 0) {
                View v = activity.findViewById(ids[i]);
                if (v != null) {
                    if (selectedId == ids[i]) {
                        v.setBackgroundResource(bgSelectedId[i]);
                    } else {
                        v.setBackgroundResource(bgUnSelectedId[i]);
                    }
                }
            }

        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // On the back key-down, media is finished and every embedded sub-activity is destroyed
        // before the event continues to the normal dispatch. The stack is cleared, but viewMap and
        // the container keep their views.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            switch (event.getKeyCode()) {
                case KeyEvent.KEYCODE_BACK:
                    if (discoverImpl != null) {
                        discoverImpl.finishAllMedia();
                    }
                    if (miniImpl != null) {
                        miniImpl.finishAllMedia();
                    }

                    for (String s : subActivityIDs) {
                        if (getLocalActivityManager().getActivity(s) != null) {
                            getLocalActivityManager().destroyActivity(s, true);
                        }
                    }
                    subActivityIDs.clear();
                    break;
                default:
                    break;
            }
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * Serializable so it can ride in the discovery page's intent extras. It runs on the main
     * looper because it is built during construction.
     */
    class customHandler extends Handler implements Serializable {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Values 0–3 all go to setMainTabSelected; 3 matches no case there, so all
                // indicators are cleared and page 3 is requested. A ViewPager in obj is stored so
                // later strip taps can move its pages.
                case PAGE_HOT:
                case PAGE_NEW:
                case PAGE_SUBJECT:
                case 3:
                    setMainTabSelected(msg.what);
                    if (msg.obj != null) {
                        if (msg.obj instanceof ViewPager) {
                            mainViewPage = (ViewPager) msg.obj;
                        }
                    }
                    break;
            }
            super.handleMessage(msg);
        }
    }

    /**
     * The login activity is chosen by package name, with one class for the first three packages
     * and another for the last. Any other package starts nothing.
     */
    void login() {
        Intent intent = new Intent();
        if ("com.fenberen.iting".equals(DIYMainActivity.this.getPackageName())
                || "com.telmerex.imusic.controller".equals(DIYMainActivity.this.getPackageName())
                || "com.fenberen.xjiting".equals(DIYMainActivity.this.getPackageName())) {
            intent.setClassName(DIYMainActivity.this, "com.telmerex.imusic.controller.login.LoginActivity");
            startActivity(intent);
        } else if ("com.fenberen.ishang".equals(DIYMainActivity.this.getPackageName())) {
            intent.setClassName(this,
                    "com.fenberen.ishang.login.LoginActivity");
            startActivity(intent);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reapplies the theme colours to the title bar and back icon on every resume, after the
        // views exist.
        if (mTheme == 0) {
            title_ll.setBackgroundResource(R.color.iting_v2_red_bg);
            back_icon.setBackgroundResource(R.drawable.tilte_menu_drawable);
        } else {
            title_ll.setBackgroundResource(R.color.diy_title_green_color);
            back_icon.setBackgroundResource(R.drawable.diy_titlebar_selector);
        }
    }

    @TargetApi(19)
    public void setTranslucentStatus(boolean on) {
        Window win = getWindow();
        WindowManager.LayoutParams winParams = win.getAttributes();
        // Sets or clears only the translucent-status bit and keeps the other flags. For example,
        // on=true ORs the bit in, and on=false ANDs with its complement.
        final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        if (on) {
            winParams.flags |= bits;
        } else {
            winParams.flags &= ~bits;
        }
        win.setAttributes(winParams);
    }

    private void initOrderCancel() {
        DIYManager.getInstance().DiyOpenCheck(this, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // Only message 0 carries the result, and its obj is cast to CmdCrDiyIsOpen. The
                // link is set up only when crDiyOpen, crOpen and canCancelOrder are all 1; any
                // other result changes nothing. Hiding the link is left to the receiver and the
                // tab code.
                if (msg.what == 0) {
                    CmdCrDiyIsOpen operation = (CmdCrDiyIsOpen) msg.obj;
                    if (operation.response.crDiyOpen == 1) {
                        if (operation.response.crOpen == 1) {
                            if (operation.response.canCancelOrder == 1) {
                                if (tvTitle.getVisibility() == View.VISIBLE) {
                                    diyCancel.setVisibility(View.VISIBLE);
                                }
                                diyCancel.setText("退订");
                                diyCancel.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        startActivity(new Intent(DIYMainActivity.this, DIYOrderCancelActivity.class));
                                    }
                                });
                            }
                        }
                    }
                }
            }
        });
    }
}
