/*
 * Runs the startup screen. From the launch intent it decides whether to forward straight to the
 * main or a web screen, hand a request to an already running app, or show the splash layout. On a
 * normal start, alertFlow either shows the usage-agreement dialog, or, if the agreement was
 * already accepted with "don't ask again", schedules network setup after 400 ms and starts a
 * one-second timer. Both feed the progress counter through mHandler, and a helper thread animates
 * displayedProgress past progress. The first message that sees progress at 100 or more with
 * displayedProgress above it calls launchMain and finishes. Meanwhile two background threads load
 * the cached full-screen picture and an ad picture into imgContent.
 */
package com.telmerex.imusic.controller;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mobads.SplashAd;
import com.baidu.mobads.SplashAdListener;
import com.eshore.network.stat.NetStat;
import com.telmerex.analytics.ClientAgent;
import com.telmerex.imusic.dialog.DialogManager;
import com.telmerex.imusic.model.PlayModel;
import com.telmerex.imusic.service.ActivityFunctionManager;
import com.telmerex.imusic.service.LoadingDataManager;
import com.telmerex.imusic.service.MusicPlayManager;
import com.telmerex.imusic.service.SettingManager;
import com.telmerex.imusic.service.UserAuthorizeService;
import com.telmerex.imusic.skin.SkinManager;
import com.telmerex.imusic.utils.AppUtils;
import com.telmerex.imusic.utils.DataCleanManager;
import com.telmerex.imusic.utils.QASUtil;
import com.telmerex.imusic.utils.ServiceManager;
import com.telmerex.imusic.utils.SharedPreferencesUtil;
import com.telmerex.iting.musiclib.WebViewActivity;
import com.telmerex.net.NetConfig;
import com.telmerex.net.imusic.CmdGetLoadingDataPic;
import com.telmerex.net.imusic.element.Banner;
import com.telmerex.net.util.JSONUtil;
import com.igexin.sdk.PushManager;
import com.igexin.sdk.Tag;
import com.fenberen.xjiting.R;
import com.umeng.analytics.MobclickAgent;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class LoadingActivity extends Activity
{
    /**
     * Name of the preferences file that holds the last version code seen at network setup;
     * onCreate and initNetWork both compare the installed version code against it.
     */
    public final String TAG_INITIALIZATION = "initialization";
    private RelativeLayout loadingPage; // 开机界面layout
    private ImageView imgContent;
    public ImageView imgFooter;
    /**
     * Accumulated step value fed by mHandler: positive message codes add to it, and the timer adds
     * 100 once the minimum stay has passed; launch needs it at 100 or more.
     */
    private int progress = 0;
    /**
     * Raised by the helper thread in steps of 50; launch fires only when it has overtaken
     * progress, so the screen never ends before this catch-up has run.
     */
    private int displayedProgress = 0;
    /**
     * Non-null while the catch-up thread runs, which keeps a second thread from starting; the
     * thread clears it itself when its loop ends.
     */
    private Thread progressThread = null;
    public Handler mHandler;
    public final int STEP_INIT_MODULE = 50;
    public final int STEP_INIT_THEME = 10;
    public final int STEP_NETWORD_FINISHED = 40;
    /**
     * In milliseconds, compared with waitedTime, which grows by 1000 per timer tick: the first
     * tick (1000) re-arms the timer and the second (2000) passes.
     */
    private int minStayTime = 1500; // LoadingActivity界面停留最小时间
    private int waitedTime = 0; // 保存用户已经等待的时间 实现LoadingActivity界面停留最小时间
    /**
     * Set once the finish has been scheduled; after that, timer ticks stop re-arming and taps on
     * the ad picture are ignored.
     */
    private boolean canFinish = false; // 判断LoadingActivity界面是否可以结束
    /**
     * Set by playCrbtFromIntent so that the ordering step in mHandler does not run a second time
     * for the same intent.
     */
    private boolean isCrbtOrder = false; // 判断是否是彩铃订购
    private long mainStartTime = 0; //记录loading界面结束后主界面加载的时间
    /**
     * Data URI of the launch intent; when non-null, isFirstTimes returns true and launchMain both
     * passes it to the main screen and plays it.
     */
    private Uri launchUri = null;
    /**
     * Read from the "imusic" preferences; a value of 0 suppresses the agreement-dialog statistics
     * events, and any other value lets them be sent.
     */
    private int qaState = -1;
    /**
     * True between onStop (or a back/home key press) and onRestart; while set, a launch that
     * becomes due is deferred through pendingLaunch instead of starting the next screen.
     */
    private boolean isStopped = false;
    /**
     * Records that the launch point was reached while stopped, so onRestart can send message 0 and
     * re-run the finish test.
     */
    private boolean pendingLaunch = false;
    private String logUploadUrl = "http://applog.example:9493/upload_log/log?format=json"; // 日志上传地址
    /**
     * 0 disables log upload in configureLogReport; values 1 to 5 enable it and choose a report
     * policy.
     */
    private int uploadLogPolicy = 0; // 是否上传日志
    /**
     * Set when back is pressed but the app stays alive, so that mHandler skips launching and
     * finishing.
     */
    private boolean isExiting = false;

    /**
     * Static so that the static MyURLSpan can write it; the agree handler ignores clicks that
     * arrive within one second of a link tap.
     */
    static long lastClickTime = 0;

    /**
     * Looks at up to two recent tasks and returns true when one of them belongs to this package
     * and has enough running activities: more than one if its base is IMusicMainActivity, more
     * than two otherwise. onCreate uses it to tell a cold start from a relaunch into a live app.
     */
    private boolean isAppRunning()
    {
        boolean isRunning = false;
        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> list = manager.getRunningTasks(2);
        if (list != null && !list.isEmpty())
        {
            for (ActivityManager.RunningTaskInfo info : list)
            {
                String packageName = info.topActivity.getPackageName();
                if (packageName != null && packageName.equals(this.getPackageName()))
                {
                    if (info.baseActivity.getClassName().equals(IMusicMainActivity.class.getName()))
                    {
                        if (info.numRunning > 1)
                        {
                            return true;
                        }
                    }
                    else
                    {
                        if (info.numRunning > 2)
                        {
                            return true;
                        }
                    }
                }
            }
        }
        return isRunning;
    }

    /**
     * 判断运行的设备是否为金立C605或GN777E型号
     */
    private boolean isGioneeDevice()
    {
        // C605 must match both the model and the manufacturer (ignoring case), while the GN777E
        // forms match by model alone; on these devices onCreate takes the full startup path
        // instead of handing the launch to the running app.
        if (("C605".equals(android.os.Build.MODEL) && "GiONEE".equalsIgnoreCase(android.os.Build.MANUFACTURER))
                || "GiONEE GN777E".equals(android.os.Build.MODEL) || "GN777E".equals(android.os.Build.MODEL))
        {
            return true;
        }
        else
        {
            return false;
        }
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
    }

    /**
     * Forwards the URI to IMusicMainActivity, marked with isExeAction, when its action query
     * parameter is one of six known values (compared ignoring case), then finishes this screen. It
     * returns false for a null URI or any other action, so onCreate continues.
     */
    private boolean handleActionUri(Uri data)
    {
        boolean result = false;
        if (data != null)
        {
            String action = data.getQueryParameter("action");
            if ("crbt".equalsIgnoreCase(action) || "play".equalsIgnoreCase(action)
                    || "share_music".equalsIgnoreCase(action) || "share_web".equalsIgnoreCase(action)
                    || "down_music".equalsIgnoreCase(action) || "show_menu".equalsIgnoreCase(action))
            {
                Intent intent = new Intent(this, IMusicMainActivity.class);
                intent.setData(data);
                intent.putExtra("isExeAction", true);
                startActivity(intent);
                finishActivity();
                result = true;
            }
        }
        return result;
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // 版本号变化时清除保存的配置
        try {
            // Compares the installed version code with the one initNetWork stored last; a missing
            // value reads as "0", so a fresh install also takes the clean step, and any lookup
            // failure only prints the trace.
            String versionCode = String.valueOf(this.getPackageManager().getPackageInfo(this.getPackageName(), 0).versionCode);
            String last = SharedPreferencesUtil.getStringConfig(this, TAG_INITIALIZATION, "network_last_init_version", "0");
            if (!last.equals(versionCode)){
                DataCleanManager.cleanSharedPreference(this);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        isCrbtOrder = false;

        // Initial value used by the dialog handlers; the checkbox and agree handlers read the
        // preference again at click time.
        qaState = SharedPreferencesUtil.getIntConfig(this, "imusic", "qastate_property", -1);

        // 判断是否从推送消息或者是彩铃订购进来的
        Intent intentIn = getIntent();
        // The data URI is kept in launchUri for the later branches and for launchMain; if
        // handleActionUri has already forwarded it, onCreate stops here.
        if (intentIn.getData() != null)
        {
            launchUri = intentIn.getData();
            if (handleActionUri(launchUri)) {
                return;
            }
        }

        // 推送消息点击进入时判断(跳转界面)
        if (intentIn.getExtras() != null)
        {
            // Push messages are forwarded only into a live app: the jsonObject extra goes to the
            // main screen with action SHOW_ALBUM. If the app is not running or the extra is
            // absent, startup continues normally.
            if (isAppRunning())
            {

                String jsonObject = intentIn.getStringExtra("jsonObject");
                if (jsonObject != null)
                {
                    Intent mainIntent = new Intent(LoadingActivity.this, IMusicMainActivity.class);
                    mainIntent.putExtra("jsonObject", jsonObject);
                    mainIntent.setAction("SHOW_ALBUM");
                    startActivity(mainIntent);
                    finishActivity();
                    return;
                }
            }

        }

        // 判断自己的APP是否在前台运行起来的
        if (launchUri != null && isAppRunning() && !isGioneeDevice())
        {// 从平台进入，且不是金立C605型号的
            // A URI launch into a live app is handed straight to the player, and this screen
            // closes without showing any layout.
            MusicPlayManager.getInstance(LoadingActivity.this.getApplicationContext()).play(launchUri);
            finishActivity();
        }
        else
        {
            // 判断是否是自己的APP，并运行起来的 跳到最后一个界面
            if (isAppRunning() && !isGioneeDevice() && launchUri == null) // 判断点击入口从自己的APP，且不是金立C605型号的
            {
                // A null action means the live task should simply come back as it was, so
                // launchFor is set to normal and this screen finishes, leaving the task's last
                // activity in front.
                if (getIntent().getAction() == null)
                {
                    ImusicApplication.getInstence().setLaunchFor("normal");
                    Log.i("iMusic", "app is running,goto the last activity");
                    finishActivity();
                    return;
                }
                else
                {
                    System.out.println("===>>>playcrbt...or online...");
                    if (Intent.ACTION_MAIN.equals(getIntent().getAction()))
                    { // 点击桌面icon时直接结束
                        ImusicApplication.getInstence().setLaunchFor("normal");
                        finishActivity();
                        return;
                    }
                    else
                    {
                        // isCrbtOrder is still false at this point, so PLAY_CRBT always orders
                        // here; playCrbtFromIntent then sets the flag so that mHandler will not
                        // order again.
                        if ("PLAY_CRBT".equals(getIntent().getAction()) && !isCrbtOrder)
                        {// 点击入口从自己APP，且非彩铃订购
                            playCrbtFromIntent();
                        }
                        else if ("PLAY_ONLINE".equals(getIntent().getAction()))
                        {
                            playOnlineSongs();
                        }
                        else if ("wx_share_select".equals(getIntent().getAction()))
                        {// 微信点歌
                            handleWxShareSelect();
                        }
                    }
                }
            }
            
            // Full startup path: the layout is set before the image threads start, because both of
            // them write into imgContent from the main looper.
            setContentView(R.layout.loading_activiy);
            loadingPage = (RelativeLayout) findViewById(R.id.loading_page);
            imgContent = (ImageView) findViewById(R.id.imgContent);
            imgFooter = (ImageView) findViewById(R.id.footer);

            // Both threads post their results to the main looper; whichever message is handled
            // last decides what imgContent shows and which click listener it keeps.
            new LoadingImage().start();
            new LoadingAdImage().start();

            // Drives the progress state: -2 is the one-second timer, -1 is a step from the
            // catch-up thread, a positive code adds that many steps, and 0 (sent by onRestart)
            // only re-runs the finish test.
            mHandler = new Handler(getMainLooper())
            {
                @Override
                public void handleMessage(Message msg)
                {
                    int offset = 0;
                    if (msg.what == -1)
                    {
                        offset = 0;
                    }
                    else if (msg.what == -2)
                    {
                        // Trace with minStayTime 1500: the first tick makes waitedTime 1000 and
                        // re-arms the timer; the second makes it 2000 and adds 100 to progress,
                        // after which no more ticks are sent.
                        waitedTime += 1000;
                        if (canFinish) return;
                        if (waitedTime <= minStayTime)
                        {//如果未到最小停留时间，继续发送消息
                            sendEmptyMessageDelayed(-2, 1000);
                            return;
                        }
                        else
                        {
                            progress += 100;
                        }
                    }
                    else if (msg.what > 0)
                    {
                        offset = msg.what;
                    }

                    progress += offset;
                    // Example: initNetWork adds 40, and the thread moves displayedProgress to 50
                    // and stops. The timer later adds 100, making progress 140; the thread walks
                    // displayedProgress to 100 and then 150, and the step posted at 150 meets this
                    // test.
                    if (progress >= 100 && displayedProgress > progress)
                    {
                        mainStartTime = System.currentTimeMillis();
                        String action = getIntent().getAction(); // 从自己APP点歌推送进入app判断
                        if (!isExiting)
                        {// 未杀app，避免不必要的动作
                            if (action != null && "PLAY_CRBT".equals(action) && !isCrbtOrder)
                            {
                                playCrbtFromIntent();
                            }
                            else if (action != null && "wx_share_select".equals(action))
                            {// 微信点歌(从微信进入app)
                                handleWxShareSelect();
                            }
                            else
                            {
                                // launchFor is recorded as normal even when the launch itself is
                                // deferred until onRestart.
                                ImusicApplication.getInstence().setLaunchFor("normal");
                                if (!isStopped)
                                {
                                    launchMain(action);
                                }
                                else
                                {
                                    pendingLaunch = true;
                                }
                            }

                            // While stopped, the screen is kept so that onRestart can complete the
                            // launch. Otherwise the transition is set and the finish runs one
                            // second later, with canFinish stopping the timer and blocking ad
                            // clicks in between.
                            if (!isStopped)
                            {
                                overridePendingTransition(R.anim.loading_in, R.anim.loading_out);
                                canFinish = true;
                                new Handler().postDelayed(new Runnable()
                                {
                                    @Override
                                    public void run()
                                    {
                                        finishActivity(); // 跳转到主界面
                                    }
                                }, 1000);
                            }
                        }

                    }
                    else if (displayedProgress < progress && progressThread == null)
                    {
                        // Runs off the main thread and adds 50 to displayedProgress every 20 ms,
                        // posting -1 after each step, until the value exceeds progress, so the
                        // handler re-evaluates the finish test on every step.
                        progressThread = new Thread(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                while (displayedProgress <= progress)
                                {
                                    displayedProgress += 50;
                                    mHandler.sendEmptyMessage(-1);
                                    try
                                    {
                                        Thread.sleep(20);
                                    }
                                    catch (InterruptedException e)
                                    {
                                        e.printStackTrace();
                                    }
                                }
                                progressThread = null;
                            }
                        });
                        progressThread.start();
                    }
                }
            };
            // Must come after mHandler is assigned, because both of alertFlow's paths post the
            // setup runnable and the first timer tick to it.
            alertFlow(this); // 加载初始化
            
            // 设置快捷方式
            int channel = NetConfig.getIntConfig("channelFlag", 0);
            // createShortcut stores created_shortcut only after its broadcast is sent, so a
            // successful attempt is never repeated, while a failed one is retried on the next
            // start.
            if (!SharedPreferencesUtil.getBooleanConfig(this, "imusic", "created_shortcut", false) && channel == 0)
            {// 渠道投放包不创建快捷方式
                createShortcut();
            }
        }
    }

    /**
     * Passes uploadLogPolicy to the analytics agent. 0 turns logging off. Otherwise the upload
     * address is set, logging is enabled, and policies 1 to 5 become report policies 0, 1, 4, 3
     * and 2; any other value enables logging without setting a policy.
     */
    private void configureLogReport(){
        if (uploadLogPolicy == 0){
            ClientAgent.setConfig(LoadingActivity.this, "enable_log", "false");
        }else {
            ClientAgent.setConfig(LoadingActivity.this, "applog_url", logUploadUrl);
            ClientAgent.setConfig(LoadingActivity.this, "enable_log", "true");
            switch (uploadLogPolicy){
                case 1:
                    ClientAgent.setReportPolicy(0);
                    break;
                case 2:
                    ClientAgent.setReportPolicy(1);
                    break;
                case 3:
                    ClientAgent.setReportPolicy(4);
                    break;
                case 4:
                    ClientAgent.setReportPolicy(3);
                    break;
                case 5:
                    ClientAgent.setReportPolicy(2);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * 创建快捷方式
     */
    private void createShortcut()
    {
        try
        {
            // Uses the launcher install-shortcut broadcast, with a MAIN/LAUNCHER intent aimed at
            // this class, so a tap on the shortcut starts this screen the way the app icon does.
            Intent shortcutIntent = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
            // 快捷方式名称
            shortcutIntent.putExtra("android.intent.extra.shortcut.NAME", getString(com.test.R.string.app_name));
            shortcutIntent.putExtra("duplicate", false); // 不允许重复创建
            Intent gameIntent = new Intent(Intent.ACTION_MAIN);
            gameIntent.addCategory(Intent.CATEGORY_LAUNCHER);
            gameIntent.setComponent(new ComponentName(this.getPackageName(), "com.telmerex.imusic.controller.LoadingActivity"));
            // 点击快捷方式的操作
            shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, gameIntent);
            // 快捷方式的图标
            Intent.ShortcutIconResource iconRes = Intent.ShortcutIconResource.fromContext(LoadingActivity.this,
                    R.drawable.logo);
            shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, iconRes);
            sendBroadcast(shortcutIntent);
            // An exception before this line skips the flag, so a later start tries again.
            SharedPreferencesUtil.setConfig(this, "imusic", "created_shortcut", true);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Back on this screen exits the app: if no other activity of the app is alive the process
        // is killed; otherwise isExiting makes mHandler skip the launch it may still reach.
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            try
            {
                AppUtils.exitApp(LoadingActivity.this);
                finish(); // at Loading activity, only Loading Activity can be finished
                if (!isAppRunning())
                {
                    android.os.Process.killProcess(android.os.Process.myPid());
                }
                else
                {
                    isExiting = true;
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            catch (Error e)
            {
                e.printStackTrace();
            }
        }

        // Either key marks the screen as stopped, so a launch that becomes due afterwards waits
        // for onRestart.
        if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME)
        {
            isStopped = true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        try
        {
            // Analytics sessions are tracked only once the agreement has been accepted with
            // flowhint stored as true; onPause follows the same rule.
            if (SharedPreferencesUtil.getBooleanConfig(this, "imusic", "flowhint", false))
            {
                ClientAgent.onResume(this);
                MobclickAgent.onResume(this);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    @Override
    protected void onRestart()
    {
        super.onRestart();
        // The stop mark is cleared first, so that the re-run of the finish test triggered by
        // message 0 really launches and finishes.
        isStopped = false;
        if (pendingLaunch && mHandler != null)
        {
            mHandler.sendEmptyMessage(0);
        }
        pendingLaunch = false;
    }

    @Override
    protected void onStop()
    {
        super.onStop();
        isStopped = true;
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        try
        {
            if (SharedPreferencesUtil.getBooleanConfig(this, "imusic", "flowhint", false))
            {
                ClientAgent.onPause(this);
                MobclickAgent.onPause(this);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * 是否已完成初始化
     */
    public boolean isInit()
    {
        // True only when both the skin module and the network configuration report that they are
        // initialized.
        return SkinManager.getInstance().isInit() && NetConfig.isInit();
    }

    public void init()
    {
        initNetWork(this);
    }

    /**
     * Runs on the main thread through the runnable posted by alertFlow. Saved network
     * configuration is cleared when the version changed, and the current version is then stored so
     * that the next start, including onCreate's check, sees it.
     */
    public void initNetWork(Context context)
    {
        try {
            String versionCode = String.valueOf(this.getPackageManager().getPackageInfo(this.getPackageName(), 0).versionCode);
            String last = SharedPreferencesUtil.getStringConfig(this, TAG_INITIALIZATION, "network_last_init_version", "0");
            if (!last.equals(versionCode)) {
                NetConfig.clearSavedConfig(context);
            }
            SharedPreferencesUtil.setConfig(this, TAG_INITIALIZATION, "network_last_init_version", versionCode);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // NetConfig is initialized after the possible clear. Both timeouts are set to 7000, and
        // mobile data is allowed exactly when the network-check setting is off.
        NetConfig.init(context);
        NetConfig.setConfig("user_authorize_service", UserAuthorizeService.class.getName(), true);
        NetConfig.setConfig("connectionTimeout", 7000, false);
        NetConfig.setConfig("socketTimeout", 7000, false);
        NetConfig.setConfig("mobileNetworkEnable",
                !SettingManager.getInstance().getNetworkCheck(context), true);

        // Tags the push registration with the sub-channel id (default "0") and the version code,
        // falling back to an empty tag if the version lookup fails.
        Tag tag = new Tag();
        final String subChannelId = NetConfig.getStringConfig("subChannelId", "0");
        tag.setName(subChannelId);
        Tag tag2 = new Tag();
        try
        {
            int versionCode = this.getPackageManager().getPackageInfo(this.getPackageName(), 0).versionCode;
            tag2.setName("" + versionCode);
        }
        catch (Exception e)
        {
            tag2.setName("");
        }
        PushManager.getInstance().setTag(context, new Tag[] { tag, tag2 });

        // Reports this stage to mHandler as 40 steps; these never reach the threshold of 100 on
        // their own, while the timer's 100 alone is enough.
        mHandler.sendEmptyMessage(STEP_NETWORD_FINISHED);

    }

    /**
     * Turns each JSON string into a PlayModel, defaulting to 0, "未知" and an empty singer when
     * fields are missing, and marks the first model as playing. Any exception stops the loop and
     * returns what was built so far, so a null array yields an empty list.
     */
    private List<PlayModel> buildPlayModels(String[] jsons)
    {
        List<PlayModel> playModels = new ArrayList<PlayModel>();
        try
        {
            for (String musicJson : jsons)
            {
                PlayModel model = new PlayModel();
                JSONObject json = JSONUtil.getJSONObject(musicJson);
                model.resID = JSONUtil.getLong(json, "resId", 0);
                model.musicName = JSONUtil.getString(json, "song", "未知");
                model.songerName = JSONUtil.getString(json, "singer", "");
                playModels.add(model);
            }
            if (playModels != null && playModels.size() > 0)
            {
                playModels.get(0).isPlaying = true;
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return playModels;
    }

    /**
     * Decodes the cached full-screen loading picture off the main thread and always posts one
     * message; when nothing was decoded, the handler leaves imgContent untouched.
     */
    private class LoadingImage extends Thread {
        private Bitmap bitmap;
        private Handler bitmapHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // The empty click listener makes the picture clickable with no effect, and it
                // replaces an ad listener if the ad picture was set first.
                if (bitmap != null && !bitmap.isRecycled()) {
                    imgContent.setImageBitmap(bitmap);
                    imgContent.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                        }
                    });// 点击
                }
            }
        };


        @Override
        public void run() {
            LoadingDataManager loadingDataManager = new LoadingDataManager(LoadingActivity.this);
            String path = loadingDataManager.getLoadingPicPath("full");

            try {
                // An empty path skips decoding; a missing file or an out-of-memory error leaves
                // bitmap null.
                if (!TextUtils.isEmpty(path)) {
                    FileInputStream fis = new FileInputStream(path);
                    bitmap = BitmapFactory.decodeStream(fis);
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
            }
            bitmapHandler.obtainMessage().sendToTarget();
        }
    }

    /**
     * 加载广告图片
     */
    private class LoadingAdImage extends Thread {
        /**
         * Message 0 shows the downloaded ad picture and makes it clickable; message 1 hands over
         * to showSplashAd.
         */
        private Handler adHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 0:
                        if (imgContent != null && adBitmap != null && !adBitmap.isRecycled()) {
                                imgContent.setImageBitmap(adBitmap);
                                imgContent.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // Clicks count only before the finish is scheduled and
                                        // while the network is connected. Banner type "3" opens a
                                        // URL page (TYPE 1) and "34" a resource page (TYPE 2); any
                                        // other type does nothing. The launch intent's data and
                                        // action are copied onto the web intent.
                                        if (!canFinish && adPic != null && NetConfig.isNetworkConnectivity(LoadingActivity.this)) {
                                            Banner banner = adPic.response.bean;
                                            if (banner != null) {
                                                Intent intent = new Intent(LoadingActivity.this, WebViewActivity.class);
                                                boolean forwardToWebView = false;
                                                if (banner.type.equals("3")) {
                                                    intent.putExtra("TYPE", 1);
                                                    intent.putExtra("URL", banner.url);
                                                    forwardToWebView = true;
                                                } else if (banner.type.equals("34")) {
                                                    intent.putExtra("TYPE", 2);
                                                    intent.putExtra("RESID", banner.content_id);
                                                    forwardToWebView = true;
                                                }

                                                if (forwardToWebView) {
                                                    intent.setData(getIntent().getData());
                                                    intent.setAction(getIntent().getAction());
                                                    startActivity(intent);
                                                    finish();
                                                }
                                            }
                                        }
                                    }
                                });
                        }
                        break;
                    case 1:
                        //展示开屏广告
                        showSplashAd();
                        break;
                }
            }
        };
        private Bitmap adBitmap;
        CmdGetLoadingDataPic adPic;

        @Override
        public  void run() {
            // Only banners with bannerType 1 and a picture URL are loaded, through
            // DownLoadImageInCache, and message 0 is sent only when a bitmap was obtained.
            adPic = getLoadingAd();
            try {
                if (adPic != null && adPic.response.bean != null) {
                    if (adPic.response.bean.bannerType == 1) {
                        if (adPic.response.bean.pic_url != null) {
                            DownLoadImageInCache download = new DownLoadImageInCache(LoadingActivity.this);
                            Bitmap bitmap = download.getSdCardBufferImage(adPic.response.bean.pic_url);
                            if (bitmap != null) {
                                adBitmap = bitmap;
                                adHandler.obtainMessage(0).sendToTarget();
                            }
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
            }
        }

        /**
         * Parses the ad JSON cached under loading_ad in loading_dpic_config; returns null when
         * nothing is stored or the JSON does not parse.
         */
        public CmdGetLoadingDataPic getLoadingAd() {
            CmdGetLoadingDataPic cmdGetLoadingDataPic = null;
            SharedPreferences imusicConfig = getSharedPreferences("loading_dpic_config",
                    Context.MODE_PRIVATE);
            if (null != imusicConfig) {
                String adValue = imusicConfig.getString("loading_ad",
                        null);
                if (!TextUtils.isEmpty(adValue) && null != adValue && !adValue.equals("")) {
                    JSONObject json = null;
                    try {
                        json = new JSONObject(adValue);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    if (null != json) {
                        cmdGetLoadingDataPic = new CmdGetLoadingDataPic();
                        cmdGetLoadingDataPic.response.fromJSON(json);
                    }
                }
            }
            return cmdGetLoadingDataPic;
        }

        /**
         * Returns the stored local picture path, or null when none is stored.
         */
        public String getLoadingAdPic() {
            SharedPreferences AdImusicConfig = getSharedPreferences("loading_dpic_config",
                    Context.MODE_PRIVATE);
            if (null != AdImusicConfig) {
                return AdImusicConfig.getString(
                        "loading_dpic_local", null);
            }
            return null;
        }
    }

    /**
     * 显示开屏广告
     */
    private void  showSplashAd(){
        // Places the SDK splash ad into the adsRl container of the loaded layout, so
        // setContentView must already have run; the listener only logs each ad event and never
        // moves startup forward.
        RelativeLayout adsParentContainer = (RelativeLayout) this.findViewById(R.id.adsRl);
        // 实例化监听器
        SplashAdListener listener = new SplashAdListener() {
            @Override
            public void onAdDismissed() {
                Log.i("RSplashActivity", "onAdDismissed");
            }
            @Override
            public void onAdFailed(String reason) {
                Log.i("RSplashActivity", "onAdFailed");
                Log.i("RSplashActivity", reason);
            }
            @Override
            public void onAdPresent() {
                Log.i("RSplashActivity", "onAdPresent");
            }
            @Override
            public void onAdClick() {
                Log.i("RSplashActivity", "onAdClick");
            }
        };

        // 创建开屏广告
        new SplashAd(this, adsParentContainer , listener, "YOUR_BAIDU_SPLASH_AD_ID", false, SplashAd.SplashType.REAL_TIME);
    }

    /**
     * 是否直接进入主界面：从外部链接或彩铃、在线点歌进入时为真，否则取决于是否已显示过引导
     */
    private boolean isFirstTimes()
    {

        // Example: a plain launch with action MAIN and no URI reads showGuide, which is false on a
        // first run, so launchMain shows the guide; PLAY_CRBT, PLAY_ONLINE or any URI return true.
        if (launchUri == null
                && (getIntent().getAction() == null || (!getIntent().getAction().equals("PLAY_CRBT") && !getIntent()
                        .getAction().equals("PLAY_ONLINE"))))
        {

            return SharedPreferencesUtil.getBooleanConfig(this, "imusic", "showGuide", false);
        }
        else
        {
            return true;
        }

    }

    /**
     * Gate for the usage agreement: with flowhint stored as true, setup starts at once; otherwise
     * the agreement dialog is built, and setup starts only from its agree button.
     */
    public void alertFlow(final Context context)
    {

        if (SharedPreferencesUtil.getBooleanConfig(context, "imusic", "flowhint", false))
        {

            // The 400 ms delay lets the layout appear before init and the footer update run on the
            // main looper; the -2 message starts the minimum-stay timer immediately.
            mHandler.postDelayed(new Runnable()
            {
                @Override
                public void run()
                {
                    init(); // 加载必要设置信息
                    checkLoadingPic();
                }
            }, 400); // 延迟400毫秒执行

            mHandler.sendEmptyMessage(-2);

            // Defaults of "0" leave log upload disabled when no uploadLog value is configured.
            uploadLogPolicy = Integer.parseInt(NetConfig.getStringConfig("uploadLog", "0"));
            logUploadUrl = NetConfig.getStringConfig("logUploadUrl", "0");
            configureLogReport();

            ClientAgent.onError(context);

            return;
        }

        LayoutInflater factory = LayoutInflater.from(context);
        final RelativeLayout flowhint_refs = (RelativeLayout) factory.inflate(R.layout.flowhint, null, true);
        final CheckBox flowCheck = (CheckBox) flowhint_refs.findViewById(R.id.flowcheck);
        // Only records a statistics event, and only when the box is ticked and qaState is not 0;
        // the box's value itself is saved later by the agree handler.
        flowCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                qaState = SharedPreferencesUtil.getIntConfig(LoadingActivity.this, "imusic", "qastate_property", -1);
                if (qaState != 0)
                {
                    if (isChecked)
                    {

                        QASUtil.onEvent("0000020005", "用户许可协议界面，用户勾选\"不再提示\"",
                                "用户许可协议界面，用户勾选\"不再提示\"");
                    }
                }
            }
        });

        TextView hintmsg = (TextView) flowhint_refs.findViewById(R.id.hintmsg);
        String hintStr = null;

        // A configured hintmsg overrides the bundled string unless it is blank; either way the
        // text is treated as HTML.
        hintStr = NetConfig.getStringConfig("hintmsg", null);
        if (hintStr == null || hintStr.trim().length() == 0)
        {
            hintStr = getResources().getString(R.string.hintmsg);
        }

        hintmsg.setText(Html.fromHtml(hintStr));
        // 爱听新疆协议样式
        hintmsg.setMovementMethod(LinkMovementMethod.getInstance());// 该方法可捕获点击超链接文字这一事件
        CharSequence text = hintmsg.getText();

        // Rebuilds the text so that every link becomes a MyURLSpan over the same range and the
        // whole text is 14 sp; clearSpans also drops any other formatting that came from the HTML.
        if (text instanceof Spannable)
        {
            int end = text.length();// 返回的是该text的长度
            Spannable sp = (Spannable) hintmsg.getText();
            URLSpan[] urls = sp.getSpans(0, end, URLSpan.class);// 括号中的第1,2参数是文本开始和结束的位置
            SpannableStringBuilder style = new SpannableStringBuilder(text);
            style.clearSpans();
            for (URLSpan url : urls)
            {
                MyURLSpan myURLSpan = new MyURLSpan(this);
                style.setSpan(myURLSpan, sp.getSpanStart(url), sp.getSpanEnd(url), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            }
            AbsoluteSizeSpan sizeSpan = new AbsoluteSizeSpan(14, true);// 设定字体的高度,true表示单位是sp
            style.setSpan(sizeSpan, 0, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            hintmsg.setText(style);
        }

        
        String title = "提示";
        String btnNagtive = "拒绝";
        String btnPositive = "同意";
        // 点击"同意"
        DialogManager.IClickListener fIclickNegListener = new DialogManager.IClickListener() {
            @Override
            public boolean click(Dialog arg0, View arg1)
            {
                // The one-second guard against lastClickTime keeps a tap on a link from also
                // counting as agreement.
                boolean flag = true;
                if ((System.currentTimeMillis() - lastClickTime) < 1000)
                {// 刚点击过协议链接时忽略
                    return false;
                }
                if (arg1 != null)
                {
                    qaState = SharedPreferencesUtil.getIntConfig(LoadingActivity.this, "imusic", "qastate_property", -1);
                    if (qaState != 0)
                    {
                        NetStat.onEvent("0000020003",
                                "用户许可协议界面，用户点击\"同意\"",
                                "用户许可协议界面，用户点击\"同意\"");
                    }
                    // Stores the checkbox state: unticked means the dialog appears again on the
                    // next start, ticked means alertFlow skips it from then on.
                    SharedPreferencesUtil.setConfig(context, "imusic", "flowhint", flowCheck.isChecked());
                    if (dialogId != null && !TextUtils.isEmpty(dialogId))
                    {
                        DialogManager.closeDialog(dialogId);
                        dialogId = null;
                    }

                    // Same setup sequence as the already-accepted path: delayed init and footer
                    // update, the first timer tick, then the log settings.
                    mHandler.postDelayed(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            init(); // 加载必要设置信息
                            checkLoadingPic();
                        }
                    }, 400); // 延迟400毫秒执行

                    mHandler.sendEmptyMessage(-2);

                    // 上传日志
                    uploadLogPolicy = Integer.parseInt(NetConfig.getStringConfig("uploadLog", "0"));
                    logUploadUrl = NetConfig.getStringConfig("logUploadUrl", "0");
                    configureLogReport();

                    ClientAgent.onError(context);
                }
                return flag;
            }
        };

        // 点击"拒绝"
        DialogManager.IClickListener fIclickPosListener = new DialogManager.IClickListener() {

            @Override
            public boolean click(Dialog arg0, View arg1)
            {

                // Closes the dialog, sends the refusal event unless qaState is 0 (using the value
                // last read), then finishes and exits the app.
                if (dialogId != null && !TextUtils.isEmpty(dialogId))
                {
                    DialogManager.closeDialog(dialogId);
                    dialogId = null;
                }
                if (qaState != 0)
                {
                    NetStat.onEvent("0000020004",
                            "用户许可协议界面，用户点击\"不同意\"",
                            "用户许可协议界面，用户点击\"不同意\"");
                }

                finish();
                AppUtils.exitApp(LoadingActivity.this);
                return true;
            }
        };

        // Passed as the dialog's third listener; it exits like a refusal but sends no event.
        DialogManager.IClickListener buyVipDialogCancel = new DialogManager.IClickListener()
        {
            @Override
            public boolean click(Dialog arg0, View arg1)
            {
                if (dialogId != null && !TextUtils.isEmpty(dialogId))
                {
                    DialogManager.closeDialog(dialogId);
                    dialogId = null;
                }
                finish();
                AppUtils.exitApp(LoadingActivity.this);
                return true;
            }
        };

        // The returned id is kept so that the button handlers can close exactly this dialog and
        // clear the id afterwards.
        dialogId = DialogManager.showDialog(context, title, null, flowhint_refs, btnPositive,
                fIclickNegListener, btnNagtive, fIclickPosListener, buyVipDialogCancel, false);

    }

    /**
     * Replaces the HTML links in the agreement text: any link opens the bundled license page, and
     * the tap time is saved so that the agree handler ignores a click following within a second.
     */
    private static class MyURLSpan extends ClickableSpan
    {
        private Context context;

        MyURLSpan(Context mcontext)
        {
            context = mcontext;
        }

        @Override
        public void onClick(View widget) // 重写该函数对点击事件进行响应
        {

            lastClickTime = System.currentTimeMillis();
            ActivityFunctionManager.showWebViewUI(context, "爱听新疆协议", "file:///android_asset/imusic_license.html",
                    "isloading");
        }
    }

    /**
     * Id of the open agreement dialog; null once a handler has closed it.
     */
    String dialogId = "";

    String flowPackageDesc = "1、送1G/月省内本应用流量。<br>2、送高品质音乐0元下载。<br>3、送“青春节拍”音乐盒。<br><small><font color='gray'>资费：9元/月</font></small>";

    /**
     * Chooses the next screen. When isFirstTimes is true, it starts IMusicMainActivity with the
     * launch's action, jsonObject and URI; otherwise it sets the floating-bubble preferences and
     * opens GuideActivity.
     */
    private void launchMain(String action)
    {
        if (isFirstTimes())
        {
            Intent intent = new Intent(LoadingActivity.this, IMusicMainActivity.class);
            intent.putExtra("jsonObject", getIntent().getStringExtra("jsonObject"));
            intent.setAction(getIntent().getAction());
            try
            {
                if (launchUri != null)
                {
                    intent.setData(launchUri);
                    // Besides being passed to the main screen, the URI is also played 100 ms
                    // later.
                    new Handler().postDelayed(new Runnable()
                    {
                                @Override
                                public void run()
                                {
                                    MusicPlayManager.getInstance(LoadingActivity.this.getApplicationContext()).play(launchUri);
                                }
                            }, 100);
                }

                // Online songs are handed to the player here as well; playOnlineSongs also calls
                // finish().
                if (action != null && "PLAY_ONLINE".equals(action))
                {
                    playOnlineSongs();
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            // CLEAR_TOP brings an existing main screen forward, clearing activities above it
            // instead of stacking another copy.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            if (!isWebViewOnTop())
            { // web页签在最上面时不启动主界面
                startActivity(intent);
            }
        }
        else
        {
            if (NetConfig.getIntConfig("channelFlag", 0) > 0)
            {
                // 渠道投放包没有气泡
                SharedPreferencesUtil.setConfig(LoadingActivity.this, "imusic", "lauchFloatBubble", false);
                SharedPreferencesUtil.setConfig(LoadingActivity.this, "imusic", "alwaysAttachWindow", false);
            }
            else
            {
                SharedPreferencesUtil.setConfig(LoadingActivity.this, "imusic", "lauchFloatBubble", true);
                SharedPreferencesUtil.setConfig(LoadingActivity.this, "imusic", "alwaysAttachWindow", true);
            }
            SharedPreferencesUtil.setConfig(LoadingActivity.this, "imusic", "exitWithImusic", false);
            // Vertical start of the floating view, centred in the screen height below the status
            // bar, e.g. (1920 - 72 - 144) / 2 = 852 px.
            DisplayMetrics dm = LoadingActivity.this.getResources().getDisplayMetrics();
            int topy = AppUtils.getStatusBarHeight(this);
            int imageHeight = getResources().getDimensionPixelSize(R.dimen.float_image);
            int topY = (dm.heightPixels - topy - imageHeight) / 2;
            SharedPreferencesUtil.setConfig(LoadingActivity.this, "imusic", "floatviewParamsY", topY);
            Intent intent = new Intent(LoadingActivity.this, GuideActivity.class);
            intent.setAction(getIntent().getAction());
            intent.putExtra("jsonObject", getIntent().getStringExtra("jsonObject"));
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            // Stored after the guide has started, so every later plain launch takes the
            // main-screen branch.
            SharedPreferencesUtil.setConfig(LoadingActivity.this, "imusic", "showGuide", true);
        }
    }

    /**
     * 判断web页签是不是在最上面
     *
     */
    private boolean isWebViewOnTop()
    {
        // Only the front task is checked, by substring of its top class name, so any class whose
        // name contains WebViewActivity counts.
        ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        ComponentName cn = am.getRunningTasks(1).get(0).topActivity;
        String className = cn.getClassName();
        if (className.contains("WebViewActivity"))
        {
            return true;
        }
        return false;
    }

    /**
     * 微信点歌入口
     */
    private void handleWxShareSelect()
    {
        try
        {
            JSONObject json = new JSONObject();
            json.put("title", "点歌给好友");
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
        // launchFor tells the application object what this start was for; the screen then closes
        // without starting another one.
        ImusicApplication.getInstence().setLaunchFor("wx_share_select");
        finish();
    }

    /**
     * 通过intent传递过来的，需要进行彩铃订购
     */
    private void playCrbtFromIntent()
    {
        try
        {
            PlayModel model = new PlayModel();
            // A missing resource id reads as 0, which purchaseCrbt rejects with a toast.
            model.resID = getIntent().getLongExtra("PLAY_CRBT_RESID", 0L);
            model.musicName = getIntent().getStringExtra("PLAY_CRBT_MUSICNAME");
            model.songerName = getIntent().getStringExtra("PLAY_CRBT_SONGERNAME");
            isCrbtOrder = true;
            purchaseCrbt(model);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     *  彩铃订购
     * 
     * @param model
     */
    private void purchaseCrbt(final PlayModel model)
    {
        try
        {
            if (model.resID == 0)
            {
                AppUtils.showToast(this, "该资源不支持彩铃订购");
                finish();
            }
            else
            {
                // The order call runs 700 ms later through a Handler on this thread's looper,
                // after finish() has already been called, and it receives this activity as its
                // context.
                model.musicType = 2;
                model.isPlaying = true;
                final List<PlayModel> musicLists = new ArrayList<PlayModel>();
                musicLists.add(model);

                new Handler().postDelayed(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        ServiceManager.getInstance().purchaseCRBT(LoadingActivity.this, model);
                    }
                }, 700);
                finish();
            }

        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     *  在线点歌
     */
    private void playOnlineSongs()
    {
        try
        {
            // A launch without extras throws here and is only logged, so nothing plays; otherwise
            // the songs are built and played 100 ms later while the screen finishes.
            final String[] songs = getIntent().getExtras().getStringArray("songs");
            new Handler().postDelayed(new Runnable()
            {
                @Override
                public void run()
                {
                    MusicPlayManager.getInstance(LoadingActivity.this.getApplicationContext()).play(buildPlayModels(songs));
                }

            }, 100);
            finish();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    
    /**
     * Removes the loading views and drops the image references before finishing; the ad handler
     * checks imgContent for null, so an ad picture arriving afterwards is not shown.
     */
    public void finishActivity()
    {
        if (loadingPage != null)
        {
            loadingPage.removeAllViews();
        }
        if (imgContent != null)
        {
            imgContent = null;
        }
        if (imgFooter != null)
        {
            imgFooter = null;
        }
        finish();
    }

    /** get loading from spf */
    public CmdGetLoadingDataPic getLoadingPic()
    {
        // Same parsing as getLoadingAd, but for loading_dpic_value; returns null if nothing valid
        // is stored.
        CmdGetLoadingDataPic cmdGetLoadingDataPic = null;
        SharedPreferences imusicConfig = getSharedPreferences("loading_dpic_config", Context.MODE_PRIVATE);
        if (null != imusicConfig)
        {
            String s = imusicConfig.getString("loading_dpic_value", null);
            if (!TextUtils.isEmpty(s) && null != s && !s.equals(""))
            {
                JSONObject json = null;
                try
                {
                    json = new JSONObject(s);
                }
                catch (JSONException e)
                {
                    e.printStackTrace();
                }
                if (null != json)
                {
                    cmdGetLoadingDataPic = new CmdGetLoadingDataPic();
                    cmdGetLoadingDataPic.response.fromJSON(json);
                }
            }
        }
        return cmdGetLoadingDataPic;
    }

    /**
     * Shows the footer and picks its image: picNum "0" to "4" selects a matching drawable only
     * when hasNew is set. An empty picNum, an unknown value, a missing response or no new data all
     * fall back to the channel_0 image.
     */
    private void updateFooter(CmdGetLoadingDataPic pic)
    {
        imgFooter.setVisibility(View.VISIBLE);
        if (pic != null && pic.response != null && pic.response.jsobject != null)
        {
            String channel = pic.response.picNum;
            boolean hasNew = pic.response.hasNew;

            // 爱听默认的
            if (TextUtils.isEmpty(channel))
            {
                imgFooter.setImageDrawable(getResources().getDrawable(R.drawable.channel_0loading));
                return;
            }

            if (hasNew)
            {

                if (channel.equals("0"))
                {
                    imgFooter.setImageDrawable(getResources().getDrawable(R.drawable.channel_0loading));
                }
                else if (channel.equals("1"))
                {
                    imgFooter.setImageDrawable(getResources().getDrawable(R.drawable.channel_1loading));
                }
                else if (channel.equals("2"))
                {
                    imgFooter.setImageDrawable(getResources().getDrawable(R.drawable.channel_2loading));
                }
                else if (channel.equals("3"))
                {
                    imgFooter.setImageDrawable(getResources().getDrawable(R.drawable.channel_3loading));
                }
                else if (channel.equals("4"))
                {
                    imgFooter.setImageDrawable(getResources().getDrawable(R.drawable.channel_4loading));
                }
                else
                {
                    imgFooter.setImageDrawable(getResources().getDrawable(R.drawable.channel_0loading));
                }
            }
            else
            {
                imgFooter.setImageDrawable(getResources().getDrawable(R.drawable.channel_0loading));
            }
        }
        else
        {
            imgFooter.setImageDrawable(getResources().getDrawable(R.drawable.channel_0loading));
        }
    }

    /**
     * Runs from the setup runnable right after init(), reading the cached loading data and
     * refreshing the footer.
     */
    public void checkLoadingPic()
    {
        updateFooter(getLoadingPic());
    }
}
