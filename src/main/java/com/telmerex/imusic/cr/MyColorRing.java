/*
 * Shows the user's ColorRing and RingBox entries in a main list and a one-entry default list,
 * plays previews through the shared CRPlayer, switches the play mode between 1 and 2, and opens a
 * per-entry menu that can delete entries. onCreate wires the play mode rows and the list views.
 * initListViews then branches on the stored user info, and only the branch where CrDIYIsOpen
 * replies 3 or 4 creates the adapters and starts loadMyRings, whose response fills both lists.
 * Preview state lives in playState, playSource and defaultPlaying: the row click handlers set them
 * before calling playRing, and getView reads them to pick which row shows progress. Menu actions
 * and deletions report back through refreshHandler, which either clears both lists or reloads
 * them.
 */
package com.telmerex.imusic.cr;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telmerex.globalLibrary.util.NetworkUtil;
import com.telmerex.imusic.controller.base.ProgressBaseActivity;
import com.telmerex.imusic.controller.diy.crdiy_0.util.DIYSetManager;
import com.telmerex.imusic.controller.login.Verification;
import com.telmerex.imusic.controller.menu.MenuAttribute;
import com.telmerex.imusic.controller.menu.MenuItemView;
import com.telmerex.imusic.dialog.DialogManager;
import com.telmerex.imusic.service.ActivityFunctionManager;
import com.telmerex.imusic.service.MyCRingManager;
import com.telmerex.imusic.service.UserInfoManager;
import com.telmerex.imusic.utils.AppUtils;
import com.telmerex.imusic.utils.ServiceManager;
import com.telmerex.imusic.view.titleBar.TitleBar;
import com.telmerex.net.NetworkManager;
import com.telmerex.net.handler.QuietHandler;
import com.telmerex.net.imusic.crbt.CmdCrList;
import com.telmerex.net.imusic.crbt.CmdCrOpen;
import com.telmerex.net.imusic.crbt.CmdCrOpenOk;
import com.telmerex.net.imusic.crbt.CmdCrSetPlaymode;
import com.telmerex.net.imusic.element.ColorRing;
import com.telmerex.net.imusic.element.RingBox;
import com.telmerex.net.imusic.element.UserInfo;
import com.fenberen.xjiting.R;

import java.util.ArrayList;
import java.util.List;

public class MyColorRing extends ProgressBaseActivity {
    /**
     * resId of the entry whose menu was built last. Both confirmDelete methods pass it to
     * deleteRing, so it must be set by a menu's initAttribute before a delete is confirmed.
     */
    long selectedResId = 0;
    private RelativeLayout fixedLayout = null;
    private RelativeLayout randomLayout = null;
    ImageView fixedCheckImage, randomCheckImage;
    private LinearLayout defaultLayout;
    private ListView crListView;// 彩铃列表
    private ListView defaultListView;// 默认彩铃
    private MyListAdapter listAdapter; // 彩铃
    private MyDefaultAdapter defaultAdapter;// 默认彩铃适配器
    /**
     * 0 until the first preview starts; after each playRing call it holds the playSource of that
     * call, so 1 means a default-list ring was last played and 2 a main-list ring.
     */
    int playState = 0;// 运行状态
    /**
     * Set by the row click handlers just before playRing: 1 from the default list, 2 from the main
     * list.
     */
    int playSource = 0;// 播放源
    int spareCounter = 0;
    Animation rotateAni;// loading动画
    /**
     * The same ColorRing can be in both lists, because the default entry is picked from the main
     * response. This flag decides which adapter may draw the player's progress on its row, so only
     * one of the two matching rows shows it.
     */
    private boolean defaultPlaying = false;// 是否是默认彩铃在播放
    /**
     * Set by confirmDelete when one row is left. refreshHandler then clears both lists locally
     * instead of reloading them.
     */
    boolean lastItemDeleted = false;// 彩铃列表最后一条是否已被删除了
    /**
     * Sent with each CmdCrList request and replaced by the value in each response. It is also
     * handed to every menu, so menus use the path of the latest load.
     */
    String parentPath = "100";
    // 图标
    int loadingIconRes = R.drawable.refresh_ring;
    /**
     * Together with loadingIconRes, these are swapped onto a row's CircleProgress background:
     * loading while the player is started but not yet playing, pause while it plays, play once it
     * is stopped.
     */
    int pauseIconRes = R.drawable.ic_cr_pause;
    int playIconRes = R.drawable.ic_cr_play;

    /**
     * setContentView must come before any findViewById call. The title bar back icon is routed to
     * initViews, so it behaves exactly like the back key.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cr_mycring);
        defaultLayout = (LinearLayout) findViewById(R.id.lindefault);

        getTitleBar().setOnBackIconClickListener(new TitleBar.OnBackIconClickListener() {

            @Override
            public void onBackIconClick() {
                initViews();
            }
        });

        initPlayModeViews();
        initListViews();

        // Setting a LinearInterpolator overrides whatever the animation resource declares, so the
        // loading icon spins at a constant speed.
        rotateAni = AnimationUtils.loadAnimation(this, R.anim.loading_rotate);
        LinearInterpolator linear = new LinearInterpolator();
        rotateAni.setInterpolator(linear);
    }

    /**
     * super.onBackPressed is not called; initViews releases the player and calls finish itself.
     */
    @Override
    public void onBackPressed() {
        initViews();
    }

    /**
     * Releases the shared CRPlayer before finish, so the player is not left holding this screen's
     * preview when the screen closes.
     */
    void initViews() {
        CRPlayer.getInstance().release();
        finish();
    }

    /**
     * Only releases the player. The row click handlers call it before opening a ring box screen.
     */
    void initScreenSize() {
        CRPlayer.getInstance().release();
    }

    /**
     * The check marks are first drawn from MyCRingManager's cached model, before any network data
     * arrives. loadMyRings later redraws them from the response. Both rows share one listener.
     */
    private void initPlayModeViews() {
        fixedLayout = (RelativeLayout) findViewById(R.id.mycr_guding_layout);
        randomLayout = (RelativeLayout) findViewById(R.id.mycr_suiji_layout);
        fixedCheckImage = (ImageView) findViewById(R.id.mycr_guding_gou);
        randomCheckImage = (ImageView) findViewById(R.id.mycr_suiji_gou);

        updatePlayModeView(MyCRingManager.getInstance().getPlayModel());
        fixedLayout.setOnClickListener(playModeClickListener);
        randomLayout.setOnClickListener(playModeClickListener);
    }

    /**
     * Has four outcomes: no mobile number leads to the verification entry; a mobileSource other
     * than 0 shows a notice; a CrDIYIsOpen reply of 5 shows the opening flow; a reply of 3 or 4
     * shows and loads the lists.
     */
    private void initListViews() {
        crListView = (ListView) findViewById(R.id.cringlist);
        // A transparent ColorDrawable as selector means a pressed row shows no highlight.
        crListView.setSelector(new ColorDrawable(0));
        defaultListView = (ListView) findViewById(R.id.defaultringlist);
        defaultListView.setSelector(new ColorDrawable(0));

        UserInfo userInfo = UserInfoManager.getInstance().getUserInfo();
        if (!TextUtils.isEmpty(userInfo.mobile)) {
            if (userInfo.mobileSource == 0) {
                showPregress("正在加载中，请稍等...", true);
                // The reply arrives as msg.what. The progress dialog is closed for every reply,
                // and values other than 3, 4 and 5 change nothing else, which leaves the screen
                // without lists.
                DIYSetManager.CrDIYIsOpen(MyColorRing.this, null, false, new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        closePregress();
                        switch (msg.what) {
                            // The opening flow has two steps: the button sends CmdCrOpen, and only
                            // a resCode of "0" leads to a confirmation dialog whose confirm button
                            // sends CmdCrOpenOk.
                            case 5: {
                                LinearLayout linearLayout = (LinearLayout) findViewById(R.id.lincontainl);
                                View view = findViewById(R.id.open_view);
                                linearLayout.setVisibility(View.GONE);
                                linearLayout.setBackgroundColor(Color.WHITE);
                                view.setVisibility(View.VISIBLE);
                                findViewById(R.id.open_btn).setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        CmdCrOpen cmd = new CmdCrOpen();
                                        showPregress("正在加载...", true);
                                        NetworkManager.getInstance().connector(MyColorRing.this, cmd, new QuietHandler(MyColorRing.this) {
                                            @Override
                                            protected void networkEnd(Object object) {
                                                closePregress();
                                                if (object instanceof CmdCrOpen) {
                                                    // Any other resCode only closes the progress dialog,
                                                    // with no message.
                                                    if (((CmdCrOpen) object).response.resCode.equals("0")) {
                                                        DialogManager.showAlertDialog(context, "开通彩铃", ((CmdCrOpen) object).response.resInfo, false, "开通", new DialogManager.IClickListener() {
                                                            @Override
                                                            public boolean click(Dialog dialog, View view) {
                                                                showPregress("正在加载...", true);
                                                                NetworkManager.getInstance().connector(MyColorRing.this, new CmdCrOpenOk(), new QuietHandler(MyColorRing.this) {
                                                                    @Override
                                                                    protected void networkEnd(Object object) {
                                                                        closePregress();
                                                                        if (object instanceof CmdCrOpenOk
                                                                                && ((CmdCrOpenOk) object).response.resCode.equals("0")) {
                                                                            // resInfo is shown when present, otherwise a fixed
                                                                            // text. After success the screen finishes, so the
                                                                            // list is only loaded the next time the screen
                                                                            // opens.
                                                                            AppUtils.showToast(context, ((CmdCrOpenOk) object).response.resInfo == null ? "开通成功" : ((CmdCrOpenOk) object).response.resInfo);
                                                                            finish();
                                                                        } else {
                                                                            AppUtils.showToast(context, ((CmdCrOpenOk) object).response.resInfo == null ? "开通失败" : ((CmdCrOpenOk) object).response.resInfo);
                                                                        }
                                                                    }

                                                                    @Override
                                                                    protected void networkError(Object object, String errorCode, String errorMessage) {
                                                                        closePregress();
                                                                        AppUtils.showToast(context, ((CmdCrOpenOk) object).response.resInfo == null ? "开通失败" : ((CmdCrOpenOk) object).response.resInfo);
                                                                    }
                                                                });
                                                                return true;
                                                            }
                                                        }, "取消", null);
                                                    }
                                                }
                                            }

                                            @Override
                                            protected void networkError(Object object, String errorCode, String errorMessage) {
                                                closePregress();
                                                // A fixed message replaces a null errorMessage.
                                                AppUtils.showToast(MyColorRing.this, errorMessage == null ? "网络请求异常，请稍后再试" : errorMessage);
                                            }
                                        });
                                    }
                                });
                            }
                            break;
                            // loadMyRings is started before the adapters are assigned, and its
                            // callbacks dereference both adapters. This relies on the response
                            // being handled after this block returns.
                            case 3:
                            case 4: {

                                LinearLayout linearLayout = (LinearLayout) findViewById(R.id.lincontainl);
                                linearLayout.setVisibility(View.VISIBLE);
                                // With pregress false no progress dialog is shown for this load,
                                // so the message argument is not displayed.
                                loadMyRings(false, false, "正在加载中，请稍等...");
                                listAdapter = new MyListAdapter(null, null);
                                defaultAdapter = new MyDefaultAdapter(null, null);
                                crListView.setAdapter(listAdapter);
                                // OVER_SCROLL_NEVER turns off the overscroll effect on the main
                                // list.
                                crListView.setOverScrollMode(View.OVER_SCROLL_NEVER);

                                defaultListView.setAdapter(defaultAdapter);
                            }
                            break;
                        }
                    }
                });
            } else {
                // Numbers whose mobileSource is not 0 never reach CrDIYIsOpen or loadMyRings; the
                // list container is hidden and only a notice remains.
                LinearLayout linearLayout = (LinearLayout) findViewById(R.id.lincontainl);
                linearLayout.setVisibility(View.GONE);
                linearLayout.setBackgroundColor(Color.WHITE);
                // The progress view carries a static notice here instead of loading text; false is
                // passed, as in the no-data cases of loadMyRings.
                showPregress("亲，暂只支持管理电信号码的彩铃", false);
            }
        } else {
            LinearLayout linearLayout = (LinearLayout) findViewById(R.id.lincontainl);
            linearLayout.setVisibility(View.GONE);
            linearLayout.setBackgroundColor(Color.WHITE);
            // Without a mobile number nothing is loaded; the open button only starts the
            // Verification activity.
            findViewById(R.id.open_view).setVisibility(View.VISIBLE);
            findViewById(R.id.open_btn).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(MyColorRing.this, Verification.class));
                }
            });
        }
    }


    View.OnClickListener playModeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // checkClickAble guards every tap on this screen, including rows and menu icons.
            if (!checkClickAble()) {
                return;
            }
            // A tap on the row whose check mark is already visible changes nothing and sends no
            // request.
            if (view.getId() == R.id.mycr_guding_layout) {// 点击了固定播放
                if (fixedCheckImage.getVisibility() == View.VISIBLE)
                    return;
            } else if (view.getId() == R.id.mycr_suiji_layout) {// 点击了随机播放
                if (randomCheckImage.getVisibility() == View.VISIBLE)
                    return;
            }
            // The request is chosen from the stored model, not from the tapped row. For example,
            // with model 2 stored, a tap on the fixed row sends setPlayModel(1); with model 1
            // stored, a tap on the random row sends setPlayModel(2).
            if (MyCRingManager.getInstance().getPlayModel() != 1) {
                setPlayModel(1);
            } else if (MyCRingManager.getInstance().getPlayModel() != 2) {
                setPlayModel(2);
            }
        }
    };

    /**
     * 本地刷新我的彩铃列表
     */
    private void refreshLocalList() {
        // Reads back what setMyCRing has just stored, so in loadMyRings this shows the new
        // response through the manager's cache.
        updatePlayModeView(MyCRingManager.getInstance().getPlayModel());
        List<ColorRing> colorRingList = MyCRingManager.getInstance().getMyCRingList();
        List<RingBox> ringBoxs = MyCRingManager.getInstance().getMyRingBoxList();
        // setData copies the entries into the adapter's own list with addAll. Later changes to the
        // manager's lists therefore do not show until setData is called again.
        listAdapter.setData(colorRingList, ringBoxs);
        listAdapter.notifyDataSetChanged();
    }

    /**
     * Uses the response directly. In loadMyRings it runs after refreshLocalList, so if the two
     * differ the response decides what is shown.
     */
    private void applyCrList(CmdCrList cmd) {
        updatePlayModeView(cmd.response.playmode);
        listAdapter.setData(cmd.response.colorRingList, cmd.response.ringBoxList);
        listAdapter.notifyDataSetChanged();
    }

    /**
     * Each branch checks the views for null and leaves them untouched if any is null. Model 1
     * checks the fixed row and shows defaultLayout; model 2 checks the random row and hides
     * defaultLayout; any other value checks the fixed row and leaves defaultLayout as it was.
     */
    private void updatePlayModeView(int playmodel) {
        switch (playmodel) {
            case 1: // 1是固定播放
                if (fixedCheckImage != null && randomCheckImage != null && defaultLayout != null) {
                    fixedCheckImage.setVisibility(View.VISIBLE);
                    randomCheckImage.setVisibility(View.GONE);
                    defaultLayout.setVisibility(View.VISIBLE);
                }

                break;
            case 2://2是随机播放
                if (fixedCheckImage != null && randomCheckImage != null && defaultLayout != null) {
                    fixedCheckImage.setVisibility(View.GONE);
                    randomCheckImage.setVisibility(View.VISIBLE);
                    defaultLayout.setVisibility(View.GONE);
                }

                break;
            default:
                if (fixedCheckImage != null && randomCheckImage != null) {
                    fixedCheckImage.setVisibility(View.VISIBLE);
                    randomCheckImage.setVisibility(View.GONE);
                }

                break;
        }
    }

    // 我的彩铃试听,source = 1是默认。2试听其他
    void playRing(BaseAdapter adapter, ColorRing cr) {
        // Every handled case passes the old playState and the current playSource to the player and
        // then sets playState to playSource. A playState or playSource other than 0, 1 or 2 skips
        // the call entirely.
        CRPlayer player = CRPlayer.getInstance();
        // 正在停止
        if (playState == 0) {
            player.playColorRingForMyCRBT(this, adapter, cr, playState, playSource);
            playState = playSource;
        }
        // 默认彩铃正在播放过程中
        else if (playState == 1) {
            // 如果是默认在播放
            if (playSource == 1) {
                player.playColorRingForMyCRBT(this, adapter, cr, playState, playSource);
                playState = playSource;
            }
            // 如果是别的在播放
            else if (playSource == 2) {
                // Switching from one list to the other resets the progress first. Example:
                // playState 1 with playSource 2 gives setProgress(0), a play call with (1, 2), and
                // playState becomes 2. Repeating a source, such as 2 then 2, skips the reset.
                player.setProgress(0);
                player.playColorRingForMyCRBT(this, adapter, cr, playState, playSource);
                playState = playSource;
            }
        }
        // 下面彩铃正在播放中
        else if (playState == 2) {
            // 如果是默认已播放
            if (playSource == 1) {
                player.setProgress(0);
                player.playColorRingForMyCRBT(this, adapter, cr, playState, playSource);
                playState = playSource;
            }
            // 如果是别的播放中
            else if (playSource == 2) {
                player.playColorRingForMyCRBT(this, adapter, cr, playState, playSource);
                playState = playSource;
            }
        }
    }

    /**
     * pregress decides whether a progress dialog with msg is shown. pregressFlag is not read.
     */
    private void loadMyRings(boolean pregress, boolean pregressFlag, String msg) {
        final CmdCrList cmd = new CmdCrList();
        // Starts at "100" and afterwards carries the path returned by the previous load.
        cmd.request.parentPath = this.parentPath;
        if (pregress)
            showPregress(msg, true);
        NetworkManager.getInstance().connector(this, cmd, new QuietHandler(this) {
            @Override
            protected void networkEnd(Object object) {
                closePregress();
                if (object instanceof CmdCrList) {
                    CmdCrList cmd = (CmdCrList) object;
                    // The new path is used by the next request and by menus built after this
                    // point.
                    parentPath = cmd.response.parentPath;
                    MyCRingManager myCRingManager = MyCRingManager.getInstance();
                    // The response is stored first because refreshLocalList on the next line reads
                    // it back from the manager.
                    myCRingManager.setMyCRing(cmd);
                    refreshLocalList();
                    applyCrList(cmd);

                    boolean isColorSearch = false;
                    boolean isRingBoxSearch = false;

                    // Only the first default ColorRing is taken. The RingBox loop below runs
                    // afterwards and replaces the default adapter's data if it finds one, so a
                    // response with a default ring A and a default box B leaves only B in the
                    // default list.
                    for (int i = 0; i < cmd.response.colorRingList.size(); i++) {
                        ColorRing cr = cmd.response.colorRingList.get(i);
                        if (cr.isDefault) {
                            List<ColorRing> tempCRList = new ArrayList<ColorRing>();
                            tempCRList.add(cr);
                            isColorSearch = true;
                            defaultAdapter.setData(tempCRList, null);
                            defaultAdapter.notifyDataSetChanged();
                            break;
                        }
                    }
                    for (int i = 0; i < cmd.response.ringBoxList.size(); i++) {
                        RingBox cr = cmd.response.ringBoxList.get(i);
                        if (cr.isDefault) {
                            List<RingBox> tempBoxList = new ArrayList<RingBox>();
                            tempBoxList.add(cr);
                            isRingBoxSearch = true;
                            defaultAdapter.setData(null, tempBoxList);
                            defaultAdapter.notifyDataSetChanged();
                            break;
                        }
                    }
                    // With no default entry of either kind the default list is emptied, so a stale
                    // entry from an earlier load does not remain.
                    if (!isColorSearch && !isRingBoxSearch) {
                        defaultAdapter.setData(null, null);
                        defaultAdapter.notifyDataSetChanged();
                    }
                    // Only the main list counts here. When it is empty, the container's children
                    // are removed and a no-data notice is shown, even if the default list has an
                    // entry.
                    if (listAdapter == null
                            || listAdapter.getCount() <= 0) {
                        LinearLayout linearLayout = (LinearLayout) findViewById(R.id.lincontainl);
                        linearLayout.removeAllViews();
                        linearLayout.setBackgroundColor(Color.WHITE);
                        showPregress("未获取到彩铃数据！", false);
                    }
                    // The broadcast carries only the number of ColorRing entries; RingBoxes are
                    // not counted. Exceptions are caught and printed, so a failed broadcast does
                    // not break the callback.
                    try {
                        if ((cmd != null) && (cmd.response.colorRingList != null)) {
                            Intent i = new Intent("action_set_colorring_number");
                            i.putExtra("extra_key_colorring_number",
                                    cmd.response.colorRingList.size());
                            sendBroadcast(i);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void networkError(Object object, String errorCode,
                                     String errorMessage) {
                // The toast shows errorMessage as given, with no fallback text as used elsewhere.
                closePregress();
                AppUtils.showToast(MyColorRing.this, errorMessage);
                LinearLayout linearLayout = (LinearLayout) findViewById(R.id.lincontainl);
                // On error the container is emptied and the message appears only when the list
                // holds nothing.
                if (listAdapter == null || listAdapter.getCount() <= 0) {
                    linearLayout.removeAllViews();
                    showPregress("未获取到彩铃数据！", false);
                }
            }
        });
    }

    /**
     * On any completed response the model is stored and drawn; the response object is not
     * inspected. model is used inside the anonymous handler, so it must stay effectively final.
     */
    protected void setPlayModel(int model) {
        showPregress("正在加载中，请稍等...", true);
        final CmdCrSetPlaymode cmd = new CmdCrSetPlaymode();
        cmd.request.playmode = model;
        NetworkManager.getInstance().connector(this, cmd, new QuietHandler(
                this) {
            @Override
            protected void networkEnd(Object object) {
                closePregress();
                MyCRingManager.getInstance().setPlayModel(model);
                updatePlayModeView(model);
                // Redraws the rows so the list reflects the new mode.
                listAdapter.notifyDataSetChanged();
            }

            @Override
            public void networkError(Object object, String errorCode,
                                     String errorMessage) {
                closePregress();
                // On error neither the stored model nor the check marks change, so the screen
                // keeps showing the old mode.
                AppUtils.showToast(MyColorRing.this, errorMessage);
            }
        });
    }

    @Override
    public void initTitleBar(TitleBar titleBar) {
        // Sets the fixed screen title.
        titleBar.setTitle("我的彩铃");
    }

    /**
     * 我的彩铃的刷新
     */
    Handler refreshHandler = new Handler() {
        // Handed to every menu and to deleteRing. Only what 1 is acted on; other values are
        // ignored.
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    //最后一个文件被删除了
                    if (lastItemDeleted) {
                        // After the last row is deleted, both lists are cleared locally and no
                        // load is sent.
                        defaultAdapter.setData(null, null);
                        defaultAdapter.notifyDataSetChanged();

                        listAdapter.setData(null, null);
                        listAdapter.notifyDataSetChanged();


                    } else {
                        // Otherwise the lists are reloaded with a progress dialog, and an update
                        // broadcast is sent for other listeners.
                        loadMyRings(true, false, "正在刷新数据...");
                        sendBroadcast(new Intent(
                                "com.telmerex.iting.update.colorring"));
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Holds the ColorRing entries first and the RingBox entries after them in one untyped list.
     * getView tells them apart with instanceof.
     */
    class MyListAdapter extends BaseAdapter {
        private List<Object> data;

        public MyListAdapter(List<ColorRing> list, List<RingBox> ringBoxlist) {
            setData(list, ringBoxlist);
        }

        /**
         * Reuses the same list instance and skips null lists. Example: 3 rings and 2 boxes give
         * positions 0–2 for rings and 3–4 for boxes; setData(null, null) empties the list.
         */
        public void setData(List<ColorRing> list, List<RingBox> ringBoxlist) {
            if (data == null) {
                data = new ArrayList<Object>();
            } else {
                data.clear();
            }
            if (list != null)
                data.addAll(list);
            if (ringBoxlist != null)
                data.addAll(ringBoxlist);
        }

        @Override
        public int getCount() {
            return data != null ? data.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return data != null ? data.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            // Every row gets id 0, so ids cannot tell rows apart.
            return 0;
        }

        /**
         * Caches the row's child views in the view tag, so recycled rows skip findViewById.
         */
        private ViewHolder createHolder(View convertView) {
            ViewHolder holder = new ViewHolder();
            holder.nameText = (TextView) convertView.findViewById(R.id.item_main_text);
            holder.secondaryText = (TextView) convertView.findViewById(R.id.item_second_text);
            holder.validityText = (TextView) convertView.findViewById(R.id.item_third_text);
            holder.iconView = (ImageView) convertView.findViewById(R.id.item_right_icon);
            holder.progressView = (CircleProgress) convertView.findViewById(R.id.roundBar4);
            convertView.setTag(holder);
            return holder;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final ViewHolder holder;
            // A recycled view is reused only when its tag holds a ViewHolder; otherwise a fresh
            // row is inflated.
            if (convertView == null) {
                convertView = LayoutInflater.from(MyColorRing.this).inflate(R.layout.cr_mycr_item, null);
                holder = createHolder(convertView);
            } else {
                ViewHolder tag = (ViewHolder) convertView.getTag();
                if (tag == null) {
                    convertView = LayoutInflater.from(MyColorRing.this).inflate(R.layout.cr_mycr_item, null);
                    holder = createHolder(convertView);
                } else {
                    holder = tag;
                }
            }
            Object o = getItem(position);
            if (o instanceof ColorRing) {
                final ColorRing cring = (ColorRing) o;
                holder.nameText.setText(cring.resName);
                holder.validityText.setText("有效期: " + cring.validity);
                holder.secondaryText.setText(cring.singer);
                holder.secondaryText.setVisibility(View.VISIBLE);
                holder.progressView.setBackgroundResource(R.drawable.ic_cr_play);
                holder.progressView.setProgressColor(getResources().getColor(R.color.iting_v2_title_color));


                // 当前播放器中的彩铃
                if (cring.resId == CRPlayer.getInstance().getResId() && !defaultPlaying) {
                    holder.progressView.setMainProgress(CRPlayer.getInstance().getProcess());
                    // Playing shows pause and stops the spin. Started but not playing keeps the
                    // loading icon and its spin. Stopped shows the play icon.
                    if (CRPlayer.getInstance().GetPlayStatus()) {
                        holder.progressView.setBackgroundResource(pauseIconRes);
                        holder.progressView.clearAnimation();
                    } else {
                        if (!CRPlayer.getInstance().isStop) {
                            holder.progressView.setBackgroundResource(loadingIconRes);
                        } else {
                            holder.progressView.setBackgroundResource(playIconRes);// 需要显示播放图标
                        }
                    }
                } else {// 非当前播放项
                    // Any other row is reset to zero progress, the play icon and no animation.
                    // This keeps recycled views from carrying another row's state.
                    holder.progressView.setMainProgress(0);// 重置进度条
                    holder.progressView.setBackgroundResource(R.drawable.ic_cr_play);// 需要显示播放图标
                    holder.progressView.clearAnimation();
                }
            } else if (o instanceof RingBox) {
                RingBox meminfo = (RingBox) o;
                holder.nameText.setText(meminfo.resName);
                holder.validityText.setText("有效期: " + meminfo.validity);
                holder.secondaryText.setVisibility(View.GONE);
                holder.progressView.setBackgroundResource(R.drawable.ic_cr_ringbox);
            }


            // Final copy of the item so the menu below can read it after getView returns.
            final Object data = o;


            holder.iconView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    // The arrow points up while the menu is open, and closeMenu turns it back
                    // down. The player is released first, so no preview runs under the menu.
                    if (checkClickAble()) {
                        ((ImageView) v).setImageResource(R.drawable.icon_arrow_up_sign);
                        CRPlayer.getInstance().release();
                        new MenuItemView(MyColorRing.this) {
                            @Override
                            protected MenuAttribute initAttribute() {
                                MenuAttribute menuAttr = new MenuAttribute();
                                menuAttr.handler = refreshHandler;
                                if (data instanceof ColorRing) {
                                    ColorRing cring = (ColorRing) data;
                                    // selectedResId is stored here so that onDelItem, which goes
                                    // through confirmDelete, deletes this entry.
                                    selectedResId = cring.resId;
                                    menuAttr.resId = cring.resId;
                                    menuAttr.parentId = cring.parentId;
                                    menuAttr.resType = cring.resType;
                                    menuAttr.musicName = cring.resName;
                                    menuAttr.songerName = cring.singer;
                                    // Menu type 3 marks a ring and type 4 a box. isShowDel follows
                                    // isDefault, and the ring menu also gets the current play
                                    // mode.
                                    menuAttr.type = 3;
                                    menuAttr.cr = cring;
                                    menuAttr.parentPath = parentPath;
                                    if (cring.isDefault) {
                                        menuAttr.isShowDel = true;
                                    } else {
                                        menuAttr.isShowDel = false;
                                    }
                                    menuAttr.playmode = MyCRingManager.getInstance().getPlayModel();

                                } else if (data instanceof RingBox) {
                                    RingBox rbox = (RingBox) data;
                                    selectedResId = rbox.resId;
                                    menuAttr.resId = rbox.resId;
                                    menuAttr.parentId = rbox.parentId;
                                    menuAttr.resType = rbox.resType;
                                    menuAttr.desc = rbox.resDesc;
                                    menuAttr.type = 4;
                                    menuAttr.parentPath = parentPath;
                                    if (rbox.isDefault) {
                                        menuAttr.isShowDel = true;
                                    } else {
                                        menuAttr.isShowDel = false;
                                    }
                                    menuAttr.musicName = rbox.resName;
                                }
                                return menuAttr;
                            }

                            @Override
                            protected void onDelItem() {
                                confirmDelete(context);
                            }

                            @Override
                            protected void closeMenu() {
                                super.closeMenu();
                                ((ImageView) v).setImageResource(R.drawable.icon_arrow_down_sign);
                            }
                        }.showMenu(false, null);
                    }
                }
            });

            convertView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View paramView) {
                    // No player change is made when the tap is blocked or the network is down;
                    // only a warning is shown for the latter.
                    if (!checkClickAble()) {
                        return;
                    }
                    if (!NetworkUtil.isNetworkConnectivity(MyColorRing.this)) {
                        AppUtils.showToastWarn(MyColorRing.this, "网络不可用！");
                        return;
                    } else {
                        Object item = getItem(position);
                        if (item instanceof ColorRing) {
                            // Source and flag are set before playRing, because playRing reads
                            // playSource and the next getView reads defaultPlaying.
                            playSource = 2;
                            defaultPlaying = false;

                            ColorRing cring = (ColorRing) item;
                            // Entries with canPlay false only get a warning; no player call is
                            // made.
                            if (cring != null && cring.canPlay) {
                                ImageView playerView = holder.progressView;
                                // The tapped row spins at once. getView later stops the spin when
                                // it draws this row as playing, or as not current.
                                playerView.setBackgroundResource(loadingIconRes);
                                if (playerView != null) {
                                    playerView.startAnimation(rotateAni);
                                }
                                playRing(listAdapter, cring);
                            } else {
                                AppUtils.showToastWarn(MyColorRing.this, "此资源不支持播放!");
                            }
                        } else {
                            // Data holds only ColorRing and RingBox entries, so this branch is a
                            // RingBox. The player is released before its screen opens.
                            initScreenSize();
                            showRingBox((RingBox) item);
                        }
                    }
                }
            });

            return convertView;
        }

        /**
         * Opens the confirm dialog and, on confirm, deletes the entry in selectedResId through
         * ServiceManager.
         */
        private void confirmDelete(Context context) {
            View view = View.inflate(context, R.layout.del_dialog, null);
            // With one row left, the flag is set when the dialog opens, before the user answers.
            if (getCount() == 1) {// 删除的是列表中最后一条
                lastItemDeleted = true;
            }
            DialogManager.showDialog(context, "提示", view, "确定", new DialogManager.IClickListener() {
                        @Override
                        public boolean click(Dialog dialog, View view) {
                            // refreshHandler is passed so the deletion can report back and trigger
                            // a clear or a reload.
                            ServiceManager.getInstance()
                                    .deleteRing(context, selectedResId, refreshHandler);
                            return true;
                        }
                    }, "取消",
                    null, null);
        }

        class ViewHolder {
            TextView nameText, secondaryText, validityText;// 主要内容，辅助内容，有效期
            ImageView iconView;// 右侧图标
            CircleProgress progressView;// 中间播放进度条
        }

        /**
         * The player dialog opens only for a usable ring box; otherwise a toast is shown.
         */
        protected void playRingBox(RingBox ringbox) {
            if (ringbox.canUse) {
                DialogManager.showRingBoxPlayerDialog(MyColorRing.this, ringbox);
            } else {
                AppUtils.showToast(MyColorRing.this, "此音乐盒无效！");
            }
        }

        /**
         * Opens the ring box screen only when canUse is set. Exceptions from opening it are
         * printed and not rethrown.
         */
        private void showRingBox(RingBox ringbox) {
            if (ringbox.canUse) {
                try {
                    ActivityFunctionManager.showRingBoxForMy(MyColorRing.this, ringbox);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                AppUtils.showToast(MyColorRing.this, "此音乐盒不可用！");
            }
        }
    }

    /**
     * Same structure as MyListAdapter, but loadMyRings fills it with at most one entry, the
     * default one.
     */
    class MyDefaultAdapter extends BaseAdapter {
        private List<Object> data;

        public MyDefaultAdapter(List<ColorRing> list, List<RingBox> ringBoxlist) {
            setData(list, ringBoxlist);
        }

        public void setData(List<ColorRing> list, List<RingBox> ringBoxlist) {
            if (data == null) {
                data = new ArrayList<Object>();
            } else {
                data.clear();
            }
            if (list != null)
                data.addAll(list);
            if (ringBoxlist != null)
                data.addAll(ringBoxlist);
        }

        @Override
        public int getCount() {
            return data != null ? data.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return data != null ? data.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        private ViewHolder createHolder(View convertView) {
            ViewHolder holder = new ViewHolder();
            holder.nameText = (TextView) convertView.findViewById(R.id.item_main_text);
            holder.secondaryText = (TextView) convertView.findViewById(R.id.item_second_text);
            holder.validityText = (TextView) convertView.findViewById(R.id.item_third_text);
            holder.iconView = (ImageView) convertView.findViewById(R.id.item_right_icon);
            holder.progressView = (CircleProgress) convertView.findViewById(R.id.roundBar4);
            convertView.setTag(holder);
            return holder;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final ViewHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(MyColorRing.this).inflate(R.layout.cr_mycr_item, null);
                holder = createHolder(convertView);
            } else {
                ViewHolder tag = (ViewHolder) convertView.getTag();
                if (tag == null) {
                    convertView = LayoutInflater.from(MyColorRing.this).inflate(R.layout.cr_mycr_item, null);
                    holder = createHolder(convertView);
                } else {
                    holder = tag;
                }
            }
            Object o = getItem(position);
            if (o instanceof ColorRing) {
                final ColorRing cring = (ColorRing) o;
                holder.nameText.setText(cring.resName);
                holder.validityText.setText("有效期: " + cring.validity);
                holder.secondaryText.setText(cring.singer);
                holder.secondaryText.setVisibility(View.VISIBLE);
                holder.progressView.setBackgroundResource(R.drawable.ic_cr_play);
                holder.progressView.setProgressColor(getResources().getColor(R.color.iting_v2_title_color));


                // 当前播放器中的彩铃
                if (cring.resId == CRPlayer.getInstance().getResId() && defaultPlaying) {
                    holder.progressView.setMainProgress(CRPlayer.getInstance().getProcess());
                    if (CRPlayer.getInstance().GetPlayStatus()) {
                        holder.progressView.setBackgroundResource(pauseIconRes);
                        holder.progressView.clearAnimation();
                    } else {
                        if (!CRPlayer.getInstance().isStop) {
                            holder.progressView.setBackgroundResource(loadingIconRes);
                        } else {
                            holder.progressView.setBackgroundResource(playIconRes);// 需要显示播放图标
                        }
                    }
                } else {// 非当前播放项
                    holder.progressView.setMainProgress(0);// 重置进度条
                    holder.progressView.setBackgroundResource(R.drawable.ic_cr_play);// 需要显示播放图标
                    holder.progressView.clearAnimation();
                }
            } else if (o instanceof RingBox) {
                RingBox meminfo = (RingBox) o;
                holder.nameText.setText(meminfo.resName);
                holder.validityText.setText("有效期: " + meminfo.validity);
                holder.secondaryText.setVisibility(View.GONE);
                holder.progressView.setBackgroundResource(R.drawable.ic_cr_ringbox);
            }


            final Object data = o;


            holder.iconView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    if (checkClickAble()) {
                        ((ImageView) v).setImageResource(R.drawable.icon_arrow_up_sign);
                        CRPlayer.getInstance().release();
                        new MenuItemView(MyColorRing.this) {
                            @Override
                            protected MenuAttribute initAttribute() {
                                MenuAttribute menuAttr = new MenuAttribute();
                                menuAttr.handler = refreshHandler;
                                if (data instanceof ColorRing) {
                                    ColorRing cring = (ColorRing) data;
                                    selectedResId = cring.resId;
                                    menuAttr.resId = cring.resId;
                                    menuAttr.parentId = cring.parentId;
                                    menuAttr.resType = cring.resType;
                                    menuAttr.musicName = cring.resName;
                                    menuAttr.songerName = cring.singer;
                                    // Both kinds get menu type 7. Neither isShowDel nor the play
                                    // mode is set here.
                                    menuAttr.type = 7;
                                    menuAttr.parentPath = parentPath;
                                    menuAttr.cr = cring;

                                } else if (data instanceof RingBox) {
                                    RingBox rbox = (RingBox) data;
                                    selectedResId = rbox.resId;
                                    menuAttr.resId = rbox.resId;
                                    menuAttr.parentId = rbox.parentId;
                                    menuAttr.resType = rbox.resType;
                                    menuAttr.desc = rbox.resDesc;
                                    menuAttr.type = 7;
                                    menuAttr.parentPath = parentPath;
                                    menuAttr.musicName = rbox.resName;
                                }
                                return menuAttr;
                            }


                            @Override
                            protected void onDelItem() {
                                confirmDelete(context);
                            }


                            @Override
                            protected void closeMenu() {
                                super.closeMenu();
                                ((ImageView) v).setImageResource(R.drawable.icon_arrow_down_sign);
                            }

                        }.showMenu(false, null);
                    }
                }
            });

            convertView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View paramView) {
                    if (!checkClickAble()) {
                        return;
                    }
                    if (!NetworkUtil.isNetworkConnectivity(MyColorRing.this)) {
                        AppUtils.showToastWarn(MyColorRing.this, "网络不可用！");
                        return;
                    } else {
                        Object item = getItem(position);
                        if (item instanceof ColorRing) {
                            // Marks the default list as the source, so playRing and both getView
                            // methods treat this row as the playing one.
                            playSource = 1;
                            defaultPlaying = true;
                            ColorRing cring = (ColorRing) item;
                            if (cring != null && cring.canPlay) {
                                ImageView playerView = holder.progressView;
                                playerView.setBackgroundResource(loadingIconRes);
                                if (playerView != null) {
                                    playerView.startAnimation(rotateAni);
                                }
                                playRing(defaultAdapter, cring);
                            } else {
                                AppUtils.showToastWarn(MyColorRing.this, "此资源不支持播放!");
                            }
                        } else {
                            initScreenSize();
                            showRingBox((RingBox) item);
                        }
                    }
                }
            });

            return convertView;
        }

        private void confirmDelete(Context context) {
            // The check counts crListView, the main list, not this adapter, so the flag depends on
            // the main list holding exactly one row.
            if (crListView != null && crListView.getCount() == 1) {
                lastItemDeleted = true;
            }
            DialogManager.showDialog(context, "提示", View.inflate(context, R.layout.del_dialog, null),
                    "确定", new DialogManager.IClickListener() {
                        @Override
                        public boolean click(Dialog dialog, View view) {
                            // Uses the same selectedResId as the main list, set by whichever menu
                            // was built last.
                            ServiceManager.getInstance().deleteRing(context, selectedResId, refreshHandler);
                            return true;
                        }
                    }, "取消", null, null);
        }

        class ViewHolder {
            TextView nameText, secondaryText, validityText;// 主要内容，辅助内容，有效期
            ImageView iconView;// 右侧图标
            CircleProgress progressView;// 中间播放进度条
        }

        /**
         * The ring box player dialog opens only for a usable box.
         */
        protected void playRingBox(RingBox ringbox) {
            if (ringbox.canUse) {
                DialogManager.showRingBoxPlayerDialog(MyColorRing.this, ringbox);
            } else {
                AppUtils.showToast(MyColorRing.this, "此音乐盒无效！");
            }
        }

        /**
         * Same as MyListAdapter.showRingBox: opening errors are printed, and an unusable box only
         * shows a toast.
         */
        private void showRingBox(RingBox ringbox) {
            if (ringbox.canUse) {
                try {
                    ActivityFunctionManager.showRingBoxForMy(MyColorRing.this, ringbox);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                AppUtils.showToast(MyColorRing.this, "此音乐盒不可用！");
            }
        }
    }
}
