/*
 * Shows the VIP home screen for the current user. A static launcher reads the remote "itingVip"
 * integer config to decide whether to open this screen or a web page. onCreate then looks up the
 * three header views and fills them from the cached UserInfo. The same config value also picks the
 * lit or dim VIP icon. initScreenSize must run before initViews, because initViews writes to the
 * views that initScreenSize looks up.
 */
package com.telmerex.imusic.controller.vip;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.telmerex.imusic.controller.base.ProgressBaseActivity;
import com.telmerex.imusic.controller.webview.WebViewActivity;
import com.telmerex.imusic.service.UserInfoManager;
import com.telmerex.imusic.utils.AppUtils;
import com.telmerex.imusic.view.titleBar.TitleBar;
import com.telmerex.net.NetConfig;
import com.telmerex.net.imusic.element.UserInfo;
import com.fenberen.xjiting.R;

public class VipMainActivity extends ProgressBaseActivity {
    private Context context;
    private TitleBar titleBar;

    private SimpleDraweeView userPhoto;
    private TextView usernameText;
    private ImageView showIcon;

    public static void startVipActivity(Context context, String from) {
        // A config value of 0, which is also the default when the key is unset, routes to the web
        // pay page instead. If that URL config is empty, nothing is started at all. Any other
        // value opens this activity in a new task, so a context that is not an activity can start
        // it.
        if (NetConfig.getIntConfig("itingVip", 0) == 0) {
            String url = NetConfig.getStringConfig("XinJiangVipPayUrl", "");
            if (!TextUtils.isEmpty(url)) {
                Intent intent = new Intent(context, WebViewActivity.class);
                intent.putExtra("web_view_url_extra", url);
                intent.putExtra("web_view_title_extra", "爱听新疆");
                context.startActivity(intent);
            }
        } else {
            Intent intent = new Intent(context, VipMainActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.vip_main);
        context = this;
        initScreenSize();
        initViews();
    }

    private void initViews() {
        UserInfo userInfo = UserInfoManager.getInstance().getUserInfo();
        if (userInfo == null) {
            usernameText.setText("未登录");
            showIcon.setImageResource(R.drawable.vip_dim);
        } else {
            if (NetConfig.getIntConfig("itingVip", 0) == 1) {
                showIcon.setImageResource(R.drawable.vip_light);
            } else {
                showIcon.setImageResource(R.drawable.vip_dim);
            }
            // An account with an id above 0 shows its nickname, or else its formatted mobile
            // number. A mobile of 10 characters or fewer counts as missing and shows the anonymous
            // label, while an 11-character number is formatted.
            if(userInfo.loginAccountId>0){
                if(!TextUtils.isEmpty(userInfo.nickName)){
                    usernameText.setText(userInfo.nickName);
                }else{
                    if(userInfo.mobile==null||userInfo.mobile.length()<=10){
                        usernameText.setText("匿名");
                    }else{
                        usernameText.setText(AppUtils.getFormatPhone(userInfo.mobile));
                    }
                }
            }else{
                // Without an account, the phone is shown only when mobileSource is 0 and the
                // number is longer than 10 characters; otherwise the not-logged-in label is used.
                if(userInfo.mobileSource!=0||userInfo.mobile==null||userInfo.mobile.length()<=10){
                    usernameText.setText("未登录");
                }else{
                    usernameText.setText(AppUtils.getFormatPhone(userInfo.mobile));
                }
            }
        
            // Parsing or loading the head image URL is wrapped so that a bad value only logs a
            // stack trace and leaves the photo view unchanged.
            try {
                if (!TextUtils.isEmpty(userInfo.headImage)) {
                    userPhoto.setImageURI(Uri.parse(userInfo.headImage));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void initScreenSize() {
        userPhoto = (SimpleDraweeView) findViewById(R.id.vip_user_photo);
        usernameText = (TextView) findViewById(R.id.vip_username);
        showIcon = (ImageView) findViewById(R.id.vip_show_icon);
    }

    @Override
    public void initTitleBar(TitleBar titleBar) {
        titleBar.setTitle("爱听新疆服务包");
        this.titleBar = titleBar;
    }

    @Override
    public boolean isShowTitleBar() {
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

}
