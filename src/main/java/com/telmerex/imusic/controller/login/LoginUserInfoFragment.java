/*
 * Shows and edits the signed-in user's profile: avatar, phone, nickname, gender, birthday, city
 * and music tags. createView inflates the layout and binds every row to the single onClick
 * dispatcher. It then reads the cached UserInfo from UserInfoManager and fills the rows from it.
 * Each edit opens a dialog or an external activity, then sends a network command; on success the
 * returned UserInfo is stored in UserInfoManager and the affected row is redrawn. Avatar changes
 * run camera or gallery, then crop, then onActivityResult, then upload, tied together by the
 * request-code constants.
 */
package com.telmerex.imusic.controller.login;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.chinatelecom.account.lib.ct.Authorizer;
import cn.com.chinatelecom.account.lib.ct.CtListener;

import com.telmerex.globalLibrary.util.NetworkUtil;
import com.telmerex.globalLibrary.util.PhoneUtil;
import com.telmerex.imusic.controller.base.BaseFragment;
import com.telmerex.imusic.controller.base.FullActivity;
import com.telmerex.imusic.dialog.DialogManager;
import com.telmerex.imusic.dialog.ListDialog;
import com.telmerex.imusic.service.UserInfoManager;
import com.telmerex.imusic.skinmanager.loader.SkinManager;
import com.telmerex.imusic.utils.AppUtils;
import com.telmerex.imusic.utils.DateUtils;
import com.telmerex.imusic.utils.FileUtils;
import com.telmerex.imusic.utils.SharedPreferencesUtil;
import com.telmerex.imusic.utils.ViewUtil;
import com.telmerex.imusic.view.CircleImageView;
import com.telmerex.imusic.view.titleBar.TitleBar;
import com.telmerex.imusic.view.wheel.OnWheelScrollListener;
import com.telmerex.imusic.view.wheel.WheelView;
import com.telmerex.imusic.view.wheel.adapters.ArrayWheelAdapter;
import com.telmerex.net.NetConfig;
import com.telmerex.net.NetworkManager;
import com.telmerex.net.handler.QuietHandler;
import com.telmerex.net.imusic.CmdGetProvinceAndCity;
import com.telmerex.net.imusic.CmdQueryUserMemberTags;
import com.telmerex.net.imusic.CmdUploadUserImage;
import com.telmerex.net.imusic.CmdUploadUserInfo;
import com.telmerex.net.imusic.element.ProvicnceEntry;
import com.telmerex.net.imusic.element.Tags;
import com.telmerex.net.imusic.element.UserInfo;
import com.fenberen.xjiting.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

/**
 * 用户登陆后信息界面
 *
 */
public class LoginUserInfoFragment extends BaseFragment implements View.OnClickListener, Serializable {

    /**
     * The fragment is declared Serializable, so a fixed serialVersionUID keeps its serialized form
     * stable across builds of this class.
     */
    private static final long serialVersionUID = -7401160309404442563L;

    private View mView;
    /**
     * Set to the host activity in createView; every dialog, toast and network call below uses it,
     * and changeSex casts it to Activity.
     */
    private Context context;

    /**
     * 拍照得到的图片
     */
    private File tempImage;
    /**
     * 裁剪后的图片
     */
    private File tempCropImage;

    /**
     * 用户信息
     */
    private UserInfo userInfo;

    /**
     * 头像
     */
    private LinearLayout photoLayout;
    private CircleImageView photo;
    /**
     * 手机号码
     */
    private LinearLayout mobelLayout;
    private TextView mobel;
    /**
     * Verification label; initData shows it only when a mobile number exists, and
     * setVerificationPhone sets its text.
     */
    private TextView mobelVery;
    /**
     * 昵称
     */
    private LinearLayout nickLayout;
    private TextView nick;
    /**
     * 性别
     */
    private LinearLayout genderLayout;
    private TextView gender;
    /**
     * 生日
     */
    private LinearLayout birthdayLayout;
    private TextView birthday;
    /**
     * 所在地市
     */
    private LinearLayout cityLayout;
    private TextView city;
    /**
     * 用户音乐偏值
     */
    private LinearLayout musicTagLayout;
    /**
     * Prompt shown while the user has no tags; setUserMemberTag hides it once at least one tag
     * arrives.
     */
    private TextView tagSet;
    private TextView musicTag1;
    private TextView musicTag2;
    private TextView musicTag3;

    /**
     * 绑定电话
     */
    private LinearLayout bindLayout;
    private View bindSplitView;

    /**
     * 天翼特殊处理
     */
    private LinearLayout tianyiSpecialLayout;
    private View specialSplitView;
    /**
     * Created in initData only when userInfo.type is 1; openMyPage relies on it, and the row that
     * triggers openMyPage is made visible only in that same branch.
     */
    private Authorizer auth;


    /**
     * datepick控件
     */
    private EditText yeahEdit;
    /**
     * The three date fields are reassigned each time setBirthday inflates a new dialog, so the
     * step buttons handled in onClick always act on the most recent dialog.
     */
    private EditText monthEdit;
    private EditText dayEdit;

    /**
     * 底部上传图片的按钮
     */
    private PopupWindow popupWindow;

    /**
     * Request code for the Verification activity; when it returns OK, onActivityResult re-applies
     * the verify state.
     */
    private final int FROM_VERIFICATION = 5; //绑定

    /**
     * Request codes passed to startActivityForResult and switched on in onActivityResult. Gallery
     * pick and camera capture both lead into cropImage, whose result comes back under
     * ACTIVITY_IMAGE_CATSUC.
     */
    private final int CROP_FROM_SELECT = 2; //从相册选
    private final int CROP_FROM_CAMERA = 3; // 从相机选
    private final int ACTIVITY_IMAGE_CATSUC = 4;//相片裁切后的回调
    /**
     * datepick年月日的缓存值
     */
    private int yearTemp = 1;
    /**
     * Last values returned by setDateUpOrDown for each field; updated only when it returns
     * something other than -1. They start at 1, the value an empty field takes on its first
     * up-step.
     */
    private int monthTemp = 1;
    private int dayTemp = 1;

    /**
     * Shared between showCityPicker's initial city list and its scroll listener, which replaces it
     * whenever the province wheel stops; it stays null until a province with cities has been
     * shown.
     */
    String[] cityArray = null;


    @Override
    public boolean isShowTitleBar() {
        return true;
    }

    @Override
    public void initTitleBar(TitleBar titleBar) {
        titleBar.setTitle("我的资料");
    }

    @Override
    public View createView(LayoutInflater lInflater, ViewGroup container, Bundle savedInstanceState) {
        // Order matters: views are looked up first because initData writes into them, and userInfo
        // must be read before initData, which returns early with a warning toast when it is null.
        context = getActivity();
        mView = lInflater.inflate(R.layout.login_user_info, null);
        initView();
        userInfo = UserInfoManager.getInstance().getUserInfo();
        initData();
        // The bottom popup for choosing an avatar source is built once here and reused by every
        // tap on the photo row.
        View viewBottom = lInflater.inflate(R.layout.popu_select_item, null);
        initBottomBtn(viewBottom);

        // Camera output and crop output have fixed names in the same cache directory, so each new
        // capture or crop overwrites the previous file.
        String imageCatch = getTempImagePath(context);
        tempImage = new File(imageCatch, "temp.jpg");
        tempCropImage = new File(imageCatch, "tempCrop.jpg");
        // When the caller passes isHideTittleBar=true, the title bar and the logout button are
        // both hidden; with no arguments both stay.
        if(getArguments() != null && getArguments().getBoolean("isHideTittleBar")) {
            hideTitleBar();
            //隐藏登出按钮
            mView.findViewById(R.id.login_info_exit).setVisibility(View.GONE);
        }
        return mView;
    }

    /**
     * 底部按钮
     */
    private void initBottomBtn(final View view) {
        // A focusable popup with a non-null background drawable can be dismissed by an outside
        // touch or the back key. The first button is hidden, leaving gallery (button 2) and camera
        // (button 3), both handled in onClick.
        popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setFocusable(true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        TextView title = (TextView) view.findViewById(R.id.popu_select_title);
        title.setText("设置个人头像");

        View btn1 = view.findViewById(R.id.popu_select_buttom1);
        btn1.setVisibility(View.GONE);

        View btn2 = view.findViewById(R.id.popu_select_buttom2);
        btn2.setOnClickListener(this);

        View btn3 = view.findViewById(R.id.popu_select_buttom3);
        btn3.setOnClickListener(this);
    }


    private void initView() {
        photoLayout = (LinearLayout) mView.findViewById(R.id.login_info_photo_layout);
        photo = (CircleImageView) mView.findViewById(R.id.login_info_photo);

        mobelLayout = (LinearLayout) mView.findViewById(R.id.login_info_mobel_layout);
        mobel = (TextView) mView.findViewById(R.id.login_info_mobel);
        mobelVery = (TextView) mView.findViewById(R.id.login_info_mobel_very);//验证手机
        nickLayout = (LinearLayout) mView.findViewById(R.id.login_info_nick_layout);
        nick = (TextView) mView.findViewById(R.id.login_info_nick);
        genderLayout = (LinearLayout) mView.findViewById(R.id.login_info_gender_layout);
        gender = (TextView) mView.findViewById(R.id.login_info_gender);
        birthdayLayout = (LinearLayout) mView.findViewById(R.id.login_info_birthday_layout);
        birthday = (TextView) mView.findViewById(R.id.login_info_birthday);

        mView.findViewById(R.id.login_info_exit).setOnClickListener(this);

        /****绑定手机*********/
        bindLayout = (LinearLayout) mView.findViewById(R.id.login_info_bind_layout);
        bindSplitView = mView.findViewById(R.id.login_info_bind_split);
        // The bind-phone row and its divider are hidden here. The special row's divider is hidden
        // too; initData shows it again together with the row only for userInfo.type 1.
        bindLayout.setVisibility(View.GONE);
        bindSplitView.setVisibility(View.GONE);
        /*****天翼特殊处理********/
        tianyiSpecialLayout = (LinearLayout) mView.findViewById(R.id.login_tianyi_special_layout);
        specialSplitView = mView.findViewById(R.id.login_tianyi_special_split);
        specialSplitView.setVisibility(View.GONE);

        cityLayout = (LinearLayout) mView.findViewById(R.id.login_info_city_layout);
        city = (TextView) mView.findViewById(R.id.login_info_city);
        musicTagLayout = (LinearLayout) mView.findViewById(R.id.login_music_tag_favorite_layout);
        tagSet = (TextView) mView.findViewById(R.id.login_music_tag_set);
        musicTag1 = (TextView) mView.findViewById(R.id.login_music_tag_1);
        musicTag2 = (TextView) mView.findViewById(R.id.login_music_tag_2);
        musicTag3 = (TextView) mView.findViewById(R.id.login_music_tag_3);

        // All rows share this fragment's onClick, which dispatches on the view id.
        photoLayout.setOnClickListener(this);
        mobelLayout.setOnClickListener(this);
        nickLayout.setOnClickListener(this);
        genderLayout.setOnClickListener(this);
        birthdayLayout.setOnClickListener(this);
        bindLayout.setOnClickListener(this);
        cityLayout.setOnClickListener(this);
        tianyiSpecialLayout.setOnClickListener(this);
        musicTagLayout.setOnClickListener(this);
    }


    private void initData() {
        // With no user info a warning toast is shown and every row keeps its layout defaults.
        if (userInfo == null) {
            AppUtils.showToastWarn(context, "获取用户信息错误");
            return;
        }
        setPhoto(userInfo);

        // The verify label appears only when a number exists, and the number is displayed through
        // AppUtils.getFormatPhone.
        if (userInfo.mobile != null) {
            mobelVery.setVisibility(View.VISIBLE);
            mobel.setText(AppUtils.getFormatPhone(userInfo.mobile));
        } else {
            mobelVery.setVisibility(View.GONE);
        }
        setVerificationPhone(userInfo.mobileVerify);

        if (userInfo.nickName != null) {
            nick.setText(userInfo.nickName);
        }

        // 设置性别
        setSexInfo(userInfo.gender);

        if (userInfo.birthday != null) {
            birthday.setText(userInfo.birthday);
        }

        // Province and city are joined with no separator, so province "Hubei" and city "Wuhan"
        // give "HubeiWuhan". A null part is skipped, and when both are empty the row keeps its
        // default text.
        if ((!TextUtils.isEmpty(userInfo.province)) || (!TextUtils.isEmpty(userInfo.city))) {
            StringBuilder builder = new StringBuilder();
            if (userInfo.province != null) {
                builder.append(userInfo.province);
            }
            if (userInfo.city != null) {
                builder.append(userInfo.city);
            }
            city.setText(builder.toString());
        }

        // 获取用户会员状态
        UserInfoManager.getInstance().getMemberType();
        NetConfig.getIntConfig("subscribeInSideSwitch", 0);

        // 查询用户音乐偏值
        queryUserMemberTag();

        // 添加天翼特殊处理
        if (userInfo.type == 1) {
            Authorizer.init(context, "YOUR_APP_ID", "YOUR_APP_SECRET");
            auth = Authorizer.getInstance(context);

            tianyiSpecialLayout.setVisibility(View.VISIBLE);
            specialSplitView.setVisibility(View.VISIBLE);
        }
    }

    private void setPhoto(UserInfo userInfo) {
        // Only strings starting with "http" are loaded, asynchronously through LoadImage; a null
        // userInfo, an empty string or any other value falls back to the default drawable.
        if ((userInfo == null) || (TextUtils.isEmpty(userInfo.headImage))) {
            photo.setImageResource(R.drawable.home_photo);
        } else if (userInfo.headImage.startsWith("http")) {
            LoadImage loadImage = new LoadImage(context, photo,
                    userInfo.headImage, null);
            loadImage.execute();
        } else {
            photo.setImageResource(R.drawable.home_photo);
        }
    }

    @Override
    public void onClick(View view) {
        // Single dispatcher for the profile rows, the birthday dialog's step buttons and the
        // avatar popup's buttons, all of which register this fragment as their listener.
        switch (view.getId()) {
            case R.id.login_info_photo_layout:
                //弹出上传按钮 popwindow显示菜单项
                popupWindow.showAtLocation(mView, Gravity.BOTTOM, 0, 0);
                //设置头像
                break;
            case R.id.login_info_mobel_layout:
                // 手机验证
                startActivityForResult(new Intent(context, Verification.class),
                        FROM_VERIFICATION);
                break;
            case R.id.login_info_nick_layout:// 修改昵称
                setNickName();
                break;
            case R.id.login_info_gender_layout: //修改性别.
                changeSex();
                break;
            case R.id.login_info_birthday_layout:
                setBirthday();
                break;
            case R.id.login_info_city_layout:
                // City editing requires a verified phone: mobileVerify 0 shows a toast instead of
                // fetching the province list.
                if (userInfo.mobileVerify == 0) {
                    AppUtils.showToast(context, "请先绑定手机号码");
                } else {
                    getProvincesAndCities();
                }
                break;
            case R.id.login_music_tag_favorite_layout:
                // 跳转到音乐偏值设置界面
                toUserMusicTagSelectFragment();
                break;
            case R.id.login_tianyi_special_layout:
                openMyPage();
                break;
            case R.id.login_info_exit:
                logout();
                break;
            case R.id.yeah_up:
                // Year uses 2014 as the limit. setDateUpOrDown refuses only values already above
                // the limit, so 2014 can still step up to 2015 and 2015 cannot go higher.
                // Down-steps stop at 1.
                int value = setDateUpOrDown(true, yeahEdit, yearTemp, 2014);
                if (value != -1) {
                    yearTemp = value;
                }
                break;
            case R.id.yeah_down:
                int valueYear = setDateUpOrDown(false, yeahEdit, yearTemp, 2014);
                if (valueYear != -1) {
                    yearTemp = valueYear;
                }
                break;
            case R.id.month_up:
                // With limit 12, a month of 12 steps to 13, after which the month TextWatcher
                // rewrites the field to "12".
                int valueMonth = setDateUpOrDown(true, monthEdit, monthTemp, 12);
                if (valueMonth != -1) {
                    monthTemp = valueMonth;
                }
                break;
            case R.id.month_down:
                int valueMonthDown = setDateUpOrDown(false, monthEdit, monthTemp, 12);
                if (valueMonthDown != -1) {
                    monthTemp = valueMonthDown;
                }
                break;
            case R.id.day_up:
                // -1 means unchanged. The limit passed is one below the month's length because the
                // up check refuses only values above the limit: if getYearMonthForDays returns 30,
                // the limit is 29, so 29 steps to 30 and 30 is refused. Without a numeric year and
                // month the limit is 31, so 31 steps to 32 and the day TextWatcher clamps the text
                // back to "31".
                int valueDayResult = -1;

                String yearStrUp = yeahEdit.getText().toString();
                String monthStrUp = monthEdit.getText().toString();

                // 按所填年月取当月天数作为上限
                if (DateUtils.isNumeric(yearStrUp) && DateUtils.isNumeric(monthStrUp)) {
                    int year = Integer.parseInt(yearStrUp);
                    int month = Integer.parseInt(monthStrUp);
                    int day = DateUtils.getYearMonthForDays(year, month) - 1;
                    valueDayResult = setDateUpOrDown(true, dayEdit, dayTemp, day);
                } else {
                    valueDayResult = setDateUpOrDown(true, dayEdit, dayTemp, 31);
                }
                if (valueDayResult != -1) {
                    dayTemp = valueDayResult;
                }
                break;
            case R.id.day_down:
                // Down-steps ignore the month length because setDateUpOrDown only checks the lower
                // bound of 1 when decreasing.
                int valueDayDown = setDateUpOrDown(false, dayEdit, dayTemp, 31);
                if (valueDayDown != -1) {
                    dayTemp = valueDayDown;
                }
                break;
            case R.id.popu_select_buttom2:
                //本地图片
                changeHeadImg(false);
                break;
            case R.id.popu_select_buttom3:
                //拍照
                changeHeadImg(true);
                break;
            default:
                break;
        }
    }

    private void openMyPage() {
        // The Authorizer call runs on a new background thread with the stored access token, or an
        // empty string if none was saved. Its callback is empty, so nothing updates the UI
        // afterwards.
        new Thread(new Runnable() {
            @Override
            public void run() {
                String accessToken = SharedPreferencesUtil.getStringConfig(context,"imusic", "TY_ACCESSTOKEN", "");
                auth.openMyPage(accessToken, new CtListener() {

                    @Override
                    public void callBack(JSONObject jsonObject) {
                    }
                });
            }}).start();
    }

    private void toUserMusicTagSelectFragment () {
        // After tags are saved in UserMusicTagSelect, the tags are queried again and a
        // score-update broadcast is sent; the broadcast is skipped when the fragment is no longer
        // attached.
        UserMusicTagSelect tagSelect = new UserMusicTagSelect();
        tagSelect.setOnSaveListener(new UserMusicTagSelect.OnSaveListener() {
            @Override
            public void save(String msg) {
                queryUserMemberTag();

                // 发送广播通知更新用户积分
                if (LoginUserInfoFragment.this.getActivity() != null) {
                    LoginUserInfoFragment.this.getActivity().sendBroadcast(
                            new Intent("com.telmerex.iting.update.userscore"));
                }
            }
        });
        FullActivity.startFullActivity(context, tagSelect);
    }

    private void queryUserMemberTag() {
        // Runs only for a positive loginAccountId, and the request is keyed by memberId. A missing
        // or empty tag list leaves the tag row as it was, exceptions while applying tags are
        // logged, and network errors are ignored.
        if (userInfo != null && userInfo.loginAccountId > 0) {
            CmdQueryUserMemberTags cmdQueryUserMemberTags = new CmdQueryUserMemberTags();
            cmdQueryUserMemberTags.request.memberId = userInfo.memberId;
            NetworkManager.getInstance().connector(context, cmdQueryUserMemberTags, new QuietHandler(context) {

                @Override
                protected void networkEnd(Object resultData) {
                    try {
                        if(resultData instanceof CmdQueryUserMemberTags) {
                            List<Tags> list = ((CmdQueryUserMemberTags)resultData).response.tags;
                            if (list != null && list.size() > 0) {
                                setUserMemberTag(list);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                protected void networkError(Object resultData, String errorCode, String errorMessage) {
                }
            });
        }
    }

    /** 设置长度不同的音乐偏值处理 */
    private void setUserMemberTag(List<Tags> list) {

        // Hides the prompt and gives each tag chip a 2dp rounded background in its own color. At
        // most three tags are shown: 1 tag fills chip 1, 2 tags fill chips 1 and 2, and 5 tags
        // fill all three chips with the names at indexes 0 to 2.
        if (list != null && list.size() > 0) {
            tagSet.setVisibility(View.GONE);
            int round = PhoneUtil.getInstance(context).dp2px(2);
            GradientDrawable headDraw1 = new GradientDrawable();
            GradientDrawable headDraw2 = new GradientDrawable();
            GradientDrawable headDraw3 = new GradientDrawable();

            headDraw1.setCornerRadius(round);
            headDraw2.setCornerRadius(round);
            headDraw3.setCornerRadius(round);

            headDraw1.setColor(context.getResources().getColor(R.color.userinfo_music_tag1_color));
            headDraw2.setColor(context.getResources().getColor(R.color.userinfo_music_tag2_color));
            headDraw3.setColor(context.getResources().getColor(R.color.userinfo_music_tag3_color));

            musicTag1.setBackgroundDrawable(headDraw1);
            musicTag2.setBackgroundDrawable(headDraw2);
            musicTag3.setBackgroundDrawable(headDraw3);

            if (list.size() == 1) {
                musicTag1.setText(list.get(0).tag_name);

                musicTag1.setVisibility(View.VISIBLE);
                musicTag2.setVisibility(View.GONE);
                musicTag3.setVisibility(View.GONE);

            } else if (list.size() == 2) {
                musicTag1.setText(list.get(0).tag_name);
                musicTag2.setText(list.get(1).tag_name);

                musicTag1.setVisibility(View.VISIBLE);
                musicTag2.setVisibility(View.VISIBLE);
                musicTag3.setVisibility(View.GONE);

            } else if (list.size() >= 3) {
                musicTag1.setText(list.get(0).tag_name);
                musicTag2.setText(list.get(1).tag_name);
                musicTag3.setText(list.get(2).tag_name);

                musicTag1.setVisibility(View.VISIBLE);
                musicTag2.setVisibility(View.VISIBLE);
                musicTag3.setVisibility(View.VISIBLE);
            }
        }
    }

    private void showToast(final String message) {
        // Posts the toast to the context's main looper so it can be called from a background
        // thread.
        Handler handler = new Handler(context.getMainLooper());
        handler.post(new Runnable() {
            public void run() {
                Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * 设置上传头像
     */
    private void changeHeadImg(boolean flag) {
        try {
            // true means camera capture, with the full image written to tempImage through the
            // "output" extra; false means a gallery pick from external images. If no activity
            // handles the intent, a toast names which source failed. The popup is dismissed in
            // both cases.
            if (flag) {
                Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
                intent.putExtra("output", Uri.fromFile(tempImage));
                startActivityForResult(intent, CROP_FROM_CAMERA);
            } else {
                Intent intent = new Intent(Intent.ACTION_PICK, null);
                intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        "image/*");
                startActivityForResult(intent, CROP_FROM_SELECT);
            }
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
            if (flag) {
                AppUtils.showToast(getActivity(), "无法开启摄像头");
            } else {
                AppUtils.showToast(getActivity(), "无法打开相册");
            }
        }
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }

    /**
     * 裁剪图片方法实现,
     * 调用Intent实现图片裁剪功能
     *
     * @param uri
     */
    public void cropImage(Uri uri, int outputX, int outputY, int requestCode) {
        // The crop target is deleted and recreated empty so a stale crop is not read back. The
        // intent asks for a 1:1 image of outputX by outputY pixels written to tempCropImage and,
        // through return-data, also as a Bitmap extra. The result arrives under
        // ACTIVITY_IMAGE_CATSUC.
        if (tempCropImage.exists()) {
            FileUtils.deleteFile(tempCropImage.getAbsolutePath());
        }
        FileUtils.createFile(tempCropImage.getAbsolutePath());

        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        // outputX,outputY 是剪裁图片的宽高
        intent.putExtra("crop", "true");
        intent.putExtra("output", Uri.fromFile(tempCropImage));
        intent.putExtra("outputFormat", "JPEG");// 设置返回格式
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", outputX);
        intent.putExtra("outputY", outputY);
        intent.putExtra("scale", true);
        intent.putExtra("return-data", true);
        intent.putExtra("noFaceDetection", true); // no face detection
        startActivityForResult(intent, ACTIVITY_IMAGE_CATSUC);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only RESULT_OK advances the flows; RESULT_CANCELED may toast, and any other result code
        // is ignored.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case CROP_FROM_CAMERA:
                    // The camera image is read from tempImage, the output file given to the
                    // capture intent, rather than from data. Both sources are cropped to 180 by
                    // 180.
                    Uri uri = Uri.fromFile(tempImage);
                    //裁剪图片大小
                    cropImage(uri, 180, 180, ACTIVITY_IMAGE_CATSUC);
                    break;

                case CROP_FROM_SELECT:

                    // A gallery result with null data is dropped without a message.
                    if (data != null) {
                        Uri uri2 = data.getData();
                        // 裁剪图片大小
                        cropImage(uri2, 180, 180, ACTIVITY_IMAGE_CATSUC);
                    }
                    break;
                case ACTIVITY_IMAGE_CATSUC:
                    if (data != null) {
                        // When the crop activity returns the Bitmap extra, it is written over
                        // tempCropImage as PNG, a lossless format for which the quality value 30
                        // is ignored. Either way the file is then decoded, so a crop that only
                        // wrote its output file still works. A failed decode shows an error toast
                        // and stops.
                        Bitmap bitmap = data.getParcelableExtra("data");
                        if (bitmap != null) {
                            // 防止为null 时出现异常
                            try {
                                FileOutputStream outStream = new FileOutputStream(
                                        tempCropImage);
                                // 压缩图片, 第二个参数指的是压缩图片的质量，范围是从 0 到 100
                                bitmap.compress(Bitmap.CompressFormat.PNG, 30, outStream);
                                outStream.flush();
                                outStream.close();
                            } catch (FileNotFoundException e) {
                                e.printStackTrace();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    String path = tempCropImage.getAbsolutePath();
                    Bitmap photo = null;
                    if (path != null) {
                        photo = BitmapFactory.decodeFile(path);
                    }

                    if (photo == null) {
                        Log.e("LoginUserInfoFragment", "setUpdateImg bitmap is NULL");
                        AppUtils.showToast(context, "出错了，请稍后再试");
                        return;
                    }
                    uploadUserIcon(photo);
                    break;

                case FROM_VERIFICATION:
                    // Re-applies the verify state held in the userInfo field after the
                    // Verification screen returns OK.
                    setVerificationPhone(userInfo.mobileVerify);
                    break;
            }
        } else if (resultCode == Activity.RESULT_CANCELED) {
            // A cancel shows a toast only when data is non-null, using the "cancledMessage" extra
            // if present and the default text otherwise.
            String cancledMessage = "加载图片失败!";
            if (data != null) {
                if (data.getStringExtra("cancledMessage") != null) {
                    cancledMessage = data.getStringExtra("cancledMessage");
                }
                AppUtils.showToast(context, cancledMessage);
            }
        }
    }

    /**
     * 客户端上传头像到服务器
     *
     * @param updateBitmap
     */
    private void uploadUserIcon(Bitmap updateBitmap) {
        // Checks run in order: no network, then a null bitmap, then a null userInfo that is
        // fetched again from UserInfoManager; each one stops the upload. The bitmap is re-encoded
        // as lossless PNG bytes and sent with loginAccountId while a progress dialog is shown.
        if (!NetworkUtil.isNetworkConnectivity(context)) {
            AppUtils.showToast(context, "请检查网络连接");
        } else if (updateBitmap == null) {
            Log.e("LoginUserInfoFragment", "uploadUserIcon bitmap is NULL");
            AppUtils.showToast(context, "出错了，稍后再试");
            return;
        } else {
            final ByteArrayOutputStream outStream = new ByteArrayOutputStream();
            // 图片转成二级制流
            updateBitmap.compress(Bitmap.CompressFormat.PNG, 100, outStream);
            byte[] icon_data = outStream.toByteArray();
            CmdUploadUserImage uploadUserImage = new CmdUploadUserImage();
            if (userInfo == null) {
                userInfo = UserInfoManager.getInstance().getUserInfo();// 如果没登陆显示为null
                if (userInfo == null) {
                    return;
                }
            }
            uploadUserImage.request.loginAccountId = userInfo.loginAccountId;
            uploadUserImage.request.image = icon_data;
            final String progressId = DialogManager.showProgressDialog(context,
                    "正在上传中...", null);
            NetworkManager.getInstance().connector(context, uploadUserImage, new QuietHandler(context) {
                @Override
                protected void networkEnd(Object resultData) {
                    if (progressId != null) {
                        DialogManager.closeDialog(progressId);
                    }
                    // 上传成功
                    UserInfo userInfo = ((CmdUploadUserImage) resultData).response.userInfo;
                    UserInfoManager.getInstance().setUserInfo(userInfo);
                    // 提示
                    AppUtils.showToastOK(context, "上传头像完成");
                    // 显示结果
                    setPhoto(userInfo);
                    // 发送广播通知更新用户积分
                    if (LoginUserInfoFragment.this.getActivity() != null) {
                        LoginUserInfoFragment.this.getActivity().sendBroadcast(
                                new Intent("com.telmerex.iting.update.userscore"));
                    }
                }

                @Override
                public void networkError(Object resultData, String errorCode, String errorMessage) {
                    if (progressId != null) {
                        DialogManager.closeDialog(progressId);
                    }
                    if (errorMessage != null) {
                        // The server's message is preferred; a null message falls back to the
                        // default failure text.
                        AppUtils.showToastWarn(context, errorMessage);
                    } else {
                        AppUtils.showToastWarn(context, "上传头像失败,请重试!");
                    }
                }
            });
        }
    }

    private void changeSex() {
        // Falls back to the manager's copy when the field is null, and stops if that is null too.
        // The current gender pre-checks its item: "1" is 男 at position 0 and "0" is 女 at position
        // 1. Picking one sends update type 4 with that code.
        if (userInfo == null) {
            userInfo = UserInfoManager.getInstance().getUserInfo();
            if (userInfo == null) {
                return;
            }
        }
        ListDialog.ListItem[] items = new ListDialog.ListItem[]{
                new ListDialog.ListItem(R.drawable.sex_man, null, "男", "1".equals(userInfo.gender)),
                new ListDialog.ListItem(R.drawable.sex_female, null, "女", "0".equals(userInfo.gender)),
        };
        new ListDialog((Activity) context, items, new ListDialog.OnItemClick() {
            @Override
            public void onItemClick(int position) {
                switch (position) {
                    case 0: //男
                        updateUserInfo(4, "1");
                        break;
                    case 1: //女
                        updateUserInfo(4, "0");
                        break;
                }
            }
        }).setTitle("选择性别").show();
    }


    private void setVerificationPhone(int mobileVerify) {
        // Only 1 counts as verified: the label reads 已验证 and the phone row is disabled, so tapping
        // it no longer opens Verification. Any other value, including 0, shows 未验证 and keeps the
        // row tappable.
        switch (mobileVerify) {
            case 1:

                mobelLayout.setEnabled(false);
                mobelVery.setText("已验证");
                break;
            default:
                mobelVery.setText("未验证");
                mobelLayout.setEnabled(true);
                break;
        }
    }

    /**
     * 修改昵称
     */
    private void setNickName() {
        // The margins are set after addView because addView gives the EditText a
        // LinearLayout.LayoutParams; before that, getLayoutParams returns null and the casts would
        // fail. The field's height is 35dp.
        LinearLayout ll = new LinearLayout(context);
        ll.setOrientation(LinearLayout.VERTICAL);
        final EditText nickEdit = new EditText(context);
        ll.addView(nickEdit);
        ((LinearLayout.LayoutParams) nickEdit.getLayoutParams()).leftMargin = ViewUtil.dip2px(context, 15);
        ((LinearLayout.LayoutParams) nickEdit.getLayoutParams()).topMargin = ViewUtil.dip2px(context, 10);
        ((LinearLayout.LayoutParams) nickEdit.getLayoutParams()).rightMargin = ViewUtil.dip2px(context, 15);
        ((LinearLayout.LayoutParams) nickEdit.getLayoutParams()).bottomMargin = ViewUtil.dip2px(context, 10);
        ((LinearLayout.LayoutParams) nickEdit.getLayoutParams()).weight = LinearLayout.LayoutParams.FILL_PARENT;
        ((LinearLayout.LayoutParams) nickEdit.getLayoutParams()).height = PhoneUtil.getInstance(context).dp2px(35);

        nickEdit.setSingleLine();
        // Single line, capped at 10 characters, and prefilled with the nickname currently shown.
        nickEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(10)});
        if (!TextUtils.isEmpty(nick.getText())) {
            nickEdit.setText(nick.getText());
        }
        DialogManager.showDialog(context, "修改昵称", ll,
                "确定",
                new DialogManager.IClickListener() {

                    @Override
                    public boolean click(Dialog dialog, View arg1) {
                        // A blank or whitespace-only name returns false after a toast. Otherwise
                        // the keyboard is hidden, the untrimmed text is sent as update type 2, and
                        // true is returned.
                        String nickName = nickEdit.getText().toString();
                        if (nickName == null || nickName.trim().length() == 0) {
                            AppUtils.showToast(context, "还没有输入名字");
                            return false;
                        } else {
                            AppUtils.hideInputKeyboard(context, nickEdit);
                            updateUserInfo(2, nickName);
                            return true;
                        }
                    }

                },
                "取消",
                new DialogManager.IClickListener() {

                    @Override
                    public boolean click(Dialog dialog, View arg1) {
                        AppUtils.hideInputKeyboard(context, nickEdit);
                        return true;
                    }
                },
                null);
    }


    /**
     * 增加,减少日期数值
     */
    private int setDateUpOrDown(boolean upOrDown, EditText editText, int temp, int uepDate) {
        // Returns the new value, or -1 for unchanged. Up: a numeric value above uepDate is
        // refused; otherwise it rises by one, so the highest reachable value is uepDate + 1. Down:
        // values at or below 1 are refused. Empty or non-numeric text becomes "1" on up and is
        // refused on down. The incoming temp value does not affect the result.
        String day = editText.getText().toString();
        if (!TextUtils.isEmpty(day) && DateUtils.isNumeric(day)) {
            int intDay = Integer.parseInt(day);
            if (upOrDown) {    //增加
                if (intDay > uepDate) {
                    return -1;
                }
                intDay = intDay + 1;
                editText.setText(intDay + "");
            } else {
                if (intDay <= 1) {
                    return -1;
                }
                intDay = intDay - 1;
                editText.setText(intDay + "");
            }
            temp = intDay;
        } else if (upOrDown) {
            editText.setText("1");
            temp = 1;
        } else {
            return -1;
        }
        return temp;
    }

    /**
     * 设置生日的对话框
     */
    private void setBirthday() {
        // Each call inflates a fresh dialog and reassigns the three date fields; the step buttons
        // are wired to this fragment's onClick, which reads those fields.
        final View dialogView = View.inflate(context, R.layout.myself_memberdata_pickdate, null);
        // yeahUp,yeahDown,monthUp,monthDown,dayUp,dayDown
        dialogView.findViewById(R.id.yeah_up).setOnClickListener(this);
        dialogView.findViewById(R.id.yeah_down).setOnClickListener(this);
        dialogView.findViewById(R.id.month_up).setOnClickListener(this);
        dialogView.findViewById(R.id.month_down).setOnClickListener(this);
        dialogView.findViewById(R.id.day_up).setOnClickListener(this);
        dialogView.findViewById(R.id.day_down).setOnClickListener(this);

        yeahEdit = (EditText) dialogView.findViewById(R.id.yeah_edit);
        monthEdit = (EditText) dialogView.findViewById(R.id.month_edit);
        dayEdit = (EditText) dialogView.findViewById(R.id.day_edit);

        // A shown birthday split on '-' into three or more parts fills year, month and day from
        // parts 0, 1 and 2; any other format leaves the fields empty.
        String bir = birthday.getText().toString();
        if (!TextUtils.isEmpty(bir)) {
            if (bir.contains("-")) {
                String[] birsrt = bir.split("-");
                if (birsrt.length > 2) {
                    yeahEdit.setText(birsrt[0]);
                    monthEdit.setText(birsrt[1]);
                    dayEdit.setText(birsrt[2]);
                }
            }
        }

        // Today's date, split into year, month and day strings, is captured once when the dialog
        // opens. It is used both to clamp the year and to refuse future birthdays on confirm.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        String dateStr = sdf.format(new Date());
        final String[] today = dateStr.split("-");
        //年
        yeahEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // A year above the current year is replaced by the current year, which fires this
                // watcher again with an in-range value, and the cursor moves to the end. Index
                // errors are logged and the field is left as it is.
                int year = 1;
                try {
                    if (s != null && s.length() > 0 && DateUtils.isNumeric(s.toString())) {
                        year = Integer.parseInt(s.toString());
                        if (year > Integer.parseInt(today[0])) {
                            yeahEdit.setText(today[0]);
                        }
                        yeahEdit.setSelection(s.length());
                    }
                } catch (IndexOutOfBoundsException e) {
                    e.printStackTrace();
                }
            }
        });
        //月
        monthEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Months above 12 become "12". When year and day are both filled, a day above
                // getYearMonthForDays(year, month) is lowered to that value. The check uses the
                // month as typed, before clamping.
                int month = 1;
                try {
                    if (s != null && s.length() > 0 && DateUtils.isNumeric(s.toString())) {
                        month = Integer.parseInt(s.toString());
                        if (month > 12) {
                            monthEdit.setText("12");
                        }
                        monthEdit.setSelection(s.length());

                        if (yeahEdit.getText() == null || TextUtils.isEmpty(yeahEdit.getText().toString())
                                ||
                                dayEdit.getText() == null || TextUtils.isEmpty(dayEdit.getText().toString())) {
                            return;

                        }
                        //判断日不能大于月对应的数字，
                        int dayInt = Integer.parseInt(dayEdit.getText().toString());
                        int year = Integer.parseInt(yeahEdit.getText().toString());
                        int day = DateUtils.getYearMonthForDays(year, month);
                        if (dayInt > day) {
                            dayEdit.setText("" + day);
                        }
                    }
                } catch (IndexOutOfBoundsException e) {
                    e.printStackTrace();
                }

            }
        });
        //日
        dayEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The day is capped by getYearMonthForDays when year and month are numeric,
                // otherwise by 31; if that method returns 30, typing 31 rewrites the field to
                // "30".
                int day = 1;
                try {
                    if (s != null && s.length() > 0 && DateUtils.isNumeric(s.toString())) {
                        day = Integer.parseInt(s.toString());

                        String yeahestr = yeahEdit.getText().toString();
                        String monthstr = monthEdit.getText().toString();

                        if (DateUtils.isNumeric(yeahestr) && DateUtils.isNumeric(monthstr)) {
                            int yeah = Integer.parseInt(yeahestr);
                            int month = Integer.parseInt(monthstr);
                            int dayInt = DateUtils.getYearMonthForDays(yeah, month);
                            if (day > dayInt) {
                                dayEdit.setText("" + dayInt);
                            }
                            dayEdit.setSelection(s.length());
                        } else {
                            if (day > 31) {
                                dayEdit.setText("31");
                            }
                            dayEdit.setSelection(s.length());
                        }
                    }
                } catch (IndexOutOfBoundsException e) {
                    e.printStackTrace();
                }

            }
        });

        // Confirm validates year, month and day in that order; each failure shows its own toast
        // and returns false.
        DialogManager.showDialog(context, "选择出生日期", dialogView,
                "确定",
                new DialogManager.IClickListener() {

                    @Override
                    public boolean click(Dialog dialog, View arg1) {
                        String yeahstr = yeahEdit.getText().toString();
                        String monthstr = monthEdit.getText().toString();
                        String daystr = dayEdit.getText().toString();

                        // 当前时间：
                        String currentDay = "" + today[0] + today[1] + today[2];
                        if (!(TextUtils.isEmpty(yeahstr) || !DateUtils.isNumeric(yeahstr))) {
                            int year = Integer.parseInt(yeahstr);
                            if (year < 1900) {
                                AppUtils.showToastWarn(context, "请输入真实的出生日期");
                                return false;
                            }
                        } else {
                            AppUtils.showToastWarn(context, "请输入出生年");
                            return false;
                        }
                        if (!(TextUtils.isEmpty(monthstr) || !DateUtils.isNumeric(monthstr))) {
                            int month = Integer.parseInt(monthstr);
                            if (month < 10) {
                                monthstr = "0" + month;
                            }
                        } else {
                            AppUtils.showToastWarn(context, "请输入出生月");
                            return false;
                        }
                        if (!(TextUtils.isEmpty(daystr) || !DateUtils.isNumeric(daystr))) {
                            int day = Integer.parseInt(daystr);
                            if (day < 10) {
                                daystr = "0" + day;
                            }
                        } else {
                            AppUtils.showToastWarn(context, "请输入出生日");
                            return false;
                        }
                        String birthdayStr = yeahstr + monthstr + daystr;
                        if (Integer.parseInt(birthdayStr) > Integer.parseInt(currentDay)) {
                            AppUtils.showToastWarn(context, "输入出生日期不正确");
                            return false;
                        }

                        //隐藏
                        AppUtils.hideInputKeyboard(getActivity(), dialogView);
                        // 向服务器提交
                        updateUserInfo(3, yeahstr + "-" + monthstr + "-" + daystr);
                        return true;
                    }
                },
                "取消",
                null, null);
    }

    /**
     * function : 提交服务器，更新用户信息
     */
    private void updateUserInfo(final int type, final String value) {
        // Copies every current profile field into the request, so unchanged fields are sent with
        // their current values. One field is then overridden by type: 1 mobile, 2 nickname, 3
        // birthday, 4 gender; any other type sends the profile unchanged. With no network a toast
        // is shown; a null userInfo does nothing.
        if (!NetworkUtil.isNetworkConnectivity(context)) {
            AppUtils.showToast(context, "请检查网络连接");
        } else if (userInfo != null) {
            final CmdUploadUserInfo uploadUserInfo = new CmdUploadUserInfo();
            uploadUserInfo.request.age = userInfo.age;
            uploadUserInfo.request.userType = userInfo.type;
            uploadUserInfo.request.userId = String.valueOf(userInfo.userId);
            uploadUserInfo.request.userAccount = userInfo.userAccount;
            uploadUserInfo.request.birthday = userInfo.birthday;
            uploadUserInfo.request.gender = userInfo.gender;
            uploadUserInfo.request.level = userInfo.level;
            uploadUserInfo.request.loginAccountId = userInfo.loginAccountId;
            uploadUserInfo.request.mobile = userInfo.mobile;
            uploadUserInfo.request.nickName = userInfo.nickName;
            // The ticket is always "0", and the access token comes from the same preference key
            // that openMyPage reads.
            uploadUserInfo.request.ticket = "0";
            uploadUserInfo.request.headImage = userInfo.headImage;
            uploadUserInfo.request.accessToken = SharedPreferencesUtil.getStringConfig(context,
                    "imusic", "TY_ACCESSTOKEN", "");

            switch (type) {
                case 1:
                    uploadUserInfo.request.mobile = value;
                    break;
                case 2:
                    uploadUserInfo.request.nickName = value;
                    break;
                case 3:
                    uploadUserInfo.request.birthday = value;
                    break;
                case 4:
                    uploadUserInfo.request.gender = value;
                    break;
                default:
                    break;
            }

            final String progressId = DialogManager
                    .showProgressDialog(context, "请稍后...", null);
            NetworkManager.getInstance().connector(context, uploadUserInfo, new QuietHandler(context) {

                @Override
                protected void networkEnd(Object resultData) {
                    if (progressId != null) {
                        DialogManager.closeDialog(progressId);
                    }
                    // The returned UserInfo replaces both the manager's copy and this fragment's
                    // field. The edited row is then redrawn from the submitted value rather than
                    // from the response, and a score-update broadcast is sent while the fragment
                    // is attached.
                    if (resultData instanceof CmdUploadUserInfo) {
                        UserInfo userInfo = ((CmdUploadUserInfo) resultData).response.userInfo;
                        UserInfoManager.getInstance().setUserInfo(userInfo);
                        LoginUserInfoFragment.this.userInfo = userInfo;

                    }
                    switch (type) {
                        case 1:// 手机
                            mobel.setText(value);

                            break;
                        case 2:// 昵称
                            nick.setText(value);
                            break;
                        case 3:// 生日
                            birthday.setText(value);
                            break;
                        case 4:// 性别
                            setSexInfo(value);
                            break;
                    }

                    // 发送广播通知更新用户积分
                    if(LoginUserInfoFragment.this.getActivity() != null) {
                        LoginUserInfoFragment.this.getActivity().sendBroadcast(new Intent("com.telmerex.iting.update.userscore"));
                    }
                }

                @Override
                public void networkError(Object resultData, String errorCode, String errorMessage) {
                    if (progressId != null) {
                        DialogManager.closeDialog(progressId);
                    }
                    // The progress dialog is closed on both outcomes; the server message is
                    // preferred over the default text.
                    AppUtils.showToast(context, errorMessage == null ? "更新失败" : errorMessage);
                }

            });
        }
    }

    private void setSexInfo(String gender) {
        // "1" is male and "0" is female; null or any other value shows 未知.
        if ("1".equals(gender)) {
            this.gender.setText("男");
        } else if ("0".equals(gender)) {
            this.gender.setText("女");
        } else {
            this.gender.setText("未知");
        }
    }

    /**
     * 退出登陆
     */
    private void logout() {

        // The progress dialog closes on both outcomes. Only on success are third-party sessions
        // ended and this fragment removed; any exception during that step is logged and swallowed.
        final String progressId = DialogManager.showProgressDialog(context, "正在退出登录...", null);
        LoginUtils.logout(context, userInfo, new LoginUtils.IUpdateListener() {

            @Override
            public void updateOK(boolean isOK) {
                if (progressId != null) {
                    DialogManager.closeDialog(progressId);
                }
                if (isOK) {
                    try {
                        logOutQQorSina(userInfo);
                        if (LoginUserInfoFragment.this != null) {
                            getFragmentManager().beginTransaction().remove(LoginUserInfoFragment.this).commit();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });

    }

    /**
     * 退出第三方登陆-QQ或Sina注销
     */
    private void logOutQQorSina(UserInfo userInfo) {
        // Type 2 logs out of both QQLogin and SinaLogin; other types skip this step.
        if (userInfo.type == 2) {
            QQLogin qqLogin = new QQLogin(getActivity());
            qqLogin.logout(getActivity());
            SinaLogin sinaLogin = new SinaLogin();
            sinaLogin.logout(getActivity());
        }
    }


    private String getTempImagePath(Context context) {
        // Replaces every "sdcard" in the configured cache path with the external storage root,
        // appends "/photo/", and creates the directory through FileUtils.createDir, returning its
        // absolute path.
        String imageCatch = context.getResources().getString(R.string.image_cache_path);
        imageCatch = imageCatch.replaceAll("sdcard", Environment
                .getExternalStorageDirectory().getAbsolutePath());
        imageCatch = imageCatch + "/photo/";
        imageCatch = FileUtils.createDir(imageCatch).getAbsolutePath();
        return imageCatch;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Back first closes an open avatar popup and consumes the key; otherwise the base class
        // handles it.
        if (keyCode == KeyEvent.KEYCODE_BACK && popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
            return true;
        } else {
            return super.onKeyUp(keyCode, event);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The popup is dismissed and released only while it is showing.
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
            popupWindow = null;
        }
    }

    //================================================================================
    //所在地市==
    //================================================================================

    //获取省份和城市
    private void getProvincesAndCities() {
        // A progress dialog covers the request. On success with a non-empty province list the
        // picker opens, an empty list just closes the dialog, and errors show the server message
        // or a default toast.
        final String progressId = DialogManager.showProgressDialog(context, "请稍后...",
                null);
        CmdGetProvinceAndCity request = new CmdGetProvinceAndCity();
        NetworkManager.getInstance().connector(context, request,
                new QuietHandler(context) {
                    @Override
                    protected void networkEnd(Object resultData) {
                        if (progressId != null) {
                            DialogManager.closeDialog(progressId);
                        }
                        if (resultData instanceof CmdGetProvinceAndCity) {
                            CmdGetProvinceAndCity result = (CmdGetProvinceAndCity) resultData;
                            if (result.response != null) {
                                List<ProvicnceEntry> data = result.response.provinces;
                                if (data != null && data.size() > 0) {
                                    showCityPicker(data);
                                }
                            }
                        }
                    }

                    @Override
                    public void networkError(Object resultData, String errorCode, String errorMessage) {
                        if (progressId != null) {
                            DialogManager.closeDialog(progressId);
                        }
                        AppUtils.showToast(context, errorMessage == null ? "获取失败" : errorMessage);
                    }

                });
    }

    protected void showCityPicker(final List<ProvicnceEntry> data) {
        try {
            View view = LayoutInflater.from(context).inflate(R.layout.dialog_city_picker, null);
            final WheelView provinceW = (WheelView) view.findViewById(R.id.provice);
            final WheelView cityW = (WheelView) view.findViewById(R.id.city);
            // Both wheels start on the user's saved province and city when the names match
            // exactly, otherwise on index 0. The city list is built only for the starting
            // province; if that province has no cities, cityArray keeps whatever it held before.
            int provinceIndex = 0;
            int cityIndex = 0;
            String[] proviceArray = new String[data.size()];
            for (int i = 0; i < data.size(); i ++) {
                proviceArray[i] = data.get(i).name;

                if (!TextUtils.isEmpty(userInfo.province) && userInfo.province.equals(data.get(i).name)) {
                    provinceIndex = i;
                }
            }

            if (data.get(provinceIndex).cities != null && data.get(provinceIndex).cities.size() > 0) {
                cityArray = new String[data.get(provinceIndex).cities.size()];

                for (int i = 0; i < data.get(provinceIndex).cities.size(); ++i) {
                    cityArray[i] = data.get(provinceIndex).cities.get(i).name;

                    if (!TextUtils.isEmpty(userInfo.city) && userInfo.city.equals(data.get(provinceIndex).cities.get(i).name)) {
                        cityIndex = i;
                    }
                }
            }

            OnWheelScrollListener scrollListener = new OnWheelScrollListener() {
                public void onScrollingStarted(WheelView wheel) {

                }

                public void onScrollingFinished(WheelView wheel) {
                    // When the province wheel stops, the city list is rebuilt for the province now
                    // selected (empty if it has none) and the city wheel resets to its first item.
                    int index = wheel.getCurrentItem();
                    ProvicnceEntry entry = data.get(index);
                    cityArray = new String[entry.cities == null ? 0 : entry.cities.size()];
                    for (int i = 0; i < cityArray.length; ++i) {
                        cityArray[i] = entry.cities.get(i).name;
                    }
                    ProviceCityAreaAdapter cityAreaAdapter = new ProviceCityAreaAdapter(
                            context,
                            cityArray, 0);
                    cityW.setViewAdapter(cityAreaAdapter);
                    cityW.setCurrentItem(0);
                }
            };

            ProviceCityAreaAdapter proviceAdapter = new ProviceCityAreaAdapter(
                    context, proviceArray, 0);
            provinceW.setViewAdapter(proviceAdapter);
            provinceW.setCurrentItem(provinceIndex);
            provinceW.addScrollingListener(scrollListener);

            ProviceCityAreaAdapter cityAreaAdapter = new ProviceCityAreaAdapter(
                    context, cityArray, 0);
            cityW.setViewAdapter(cityAreaAdapter);
            cityW.setCurrentItem(cityIndex);

            // 设置省市
            DialogManager.showDialog(context, "修改所在地", view, "确定",
                    new DialogManager.IClickListener() {

                        @Override
                        public boolean click(Dialog arg0, View arg1) {
                            //更新个人信息中的省份 ，城市编号
                            ProvicnceEntry entry = data.get(provinceW.getCurrentItem());
                            if (entry.cities == null || cityW.getCurrentItem() >= entry.cities.size()) {
                                AppUtils.showToast(context, "请选择城市");
                                return false;
                            }
                            int provinceId = entry.id;
                            int cityId = entry.cities.get(cityW.getCurrentItem()).id;
                            updateCityInfo(provinceId, cityId);
                            return true;
                        }
                    }, "取消",
                    new DialogManager.IClickListener() {

                        @Override
                        public boolean click(Dialog arg0, View arg1) {
                            return true;
                        }
                    }, null);
        } catch (Exception e) {
            // Any exception while building or showing the picker is logged and swallowed.
            e.printStackTrace();
        }
    }

    /**
     * function : 提交服务器，更新用户信息
     */
    private void updateCityInfo(final int provinceId, final int cityId) {
        // Builds the same full-profile request as updateUserInfo and adds provinceId and cityId as
        // strings. After success, the row shows the response's province and city names
        // concatenated when at least one of them is non-empty.
        if (!NetworkUtil.isNetworkConnectivity(context)) {
            AppUtils.showToast(context, "请检查网络连接");
        } else if (userInfo != null) {
            final CmdUploadUserInfo uploadUserInfo = new CmdUploadUserInfo();
            uploadUserInfo.request.age = userInfo.age;
            uploadUserInfo.request.userType = userInfo.type;
            uploadUserInfo.request.userId = String.valueOf(userInfo.userId);
            uploadUserInfo.request.userAccount = userInfo.userAccount;
            uploadUserInfo.request.birthday = userInfo.birthday;
            uploadUserInfo.request.gender = userInfo.gender;
            uploadUserInfo.request.level = userInfo.level;
            uploadUserInfo.request.loginAccountId = userInfo.loginAccountId;
            uploadUserInfo.request.mobile = userInfo.mobile;
            uploadUserInfo.request.nickName = userInfo.nickName;
            uploadUserInfo.request.ticket = "0";
            uploadUserInfo.request.headImage = userInfo.headImage;
            uploadUserInfo.request.accessToken = SharedPreferencesUtil.getStringConfig(context,
                    "imusic", "TY_ACCESSTOKEN", "");

            uploadUserInfo.request.provinceId = provinceId + "";
            uploadUserInfo.request.cityId = cityId +"";

            final String progressId = DialogManager
                    .showProgressDialog(context, "请稍后...", null);
            NetworkManager.getInstance().connector(context, uploadUserInfo, new QuietHandler(context) {

                @Override
                protected void networkEnd(Object resultData) {
                    if (progressId != null) {
                        DialogManager.closeDialog(progressId);
                    }
                    if (resultData instanceof CmdUploadUserInfo) {
                        UserInfo userInfo = ((CmdUploadUserInfo) resultData).response.userInfo;
                        UserInfoManager.getInstance().setUserInfo(userInfo);
                        LoginUserInfoFragment.this.userInfo = userInfo;
                    }

                    if ((!TextUtils.isEmpty(LoginUserInfoFragment.this.userInfo.province))
                            ||
                            (!TextUtils.isEmpty(LoginUserInfoFragment.this.userInfo.city))) {
                        city.setText(LoginUserInfoFragment.this.userInfo.province+
                                LoginUserInfoFragment.this.userInfo.city);
                    }

                }

                @Override
                public void networkError(Object resultData, String errorCode, String errorMessage) {
                    if (progressId != null) {
                        DialogManager.closeDialog(progressId);
                    }
                    AppUtils.showToast(context, errorMessage == null ? "更新失败" : errorMessage);
                }

            });
        }
    }

    /**
     * 信息编辑界面 省市选择适配器.
     */
    public class ProviceCityAreaAdapter extends ArrayWheelAdapter<String> {

        private int currentValue;

        public ProviceCityAreaAdapter(Context context, String[] list,
                                      int currentShowValue) {
            super(context, list);
            // Stores the value passed in; every caller in this class passes 0.
            currentValue = currentShowValue;
        }

        public void setCurrentValue(int value) {
            currentValue = value;
        }

        @Override
        protected void configureTextView(TextView view) {
            // Every wheel item uses a sans-serif face and the skin manager's gray color, so picker
            // text follows the active skin.
            super.configureTextView(view);
            view.setTypeface(Typeface.SANS_SERIF);
            view.setTextColor(SkinManager.getInstance().getColor(R.color.v6_gray_color));
        }

        private int itemPosition;

        @Override
        public View getItem(int index, View cachedView, ViewGroup parent) {
            // Records the most recently requested index before delegating to ArrayWheelAdapter.
            itemPosition = index;
            return super.getItem(index, cachedView, parent);
        }
    }
}
