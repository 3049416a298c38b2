/*
 * Login screen that signs in through LoginUtils with an 11-character phone number and a password,
 * or hands off to SinaLogin, QQLogin or SurfingLogin. It also opens the password reset and
 * registration screens. Every button tap first passes EventHelper.isRubbish with the "login_click"
 * key and 350 ms, and a flagged tap is logged and dropped. The third-party logins need a network
 * connection and are kept in fields so onActivityResult can forward the authorization result to
 * them; onDestroy drops those references.
 */
package com.telmerex.imusic.controller.login;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;

import com.telmerex.cn21.util.SurfingLogin;
import com.telmerex.globalLibrary.util.NetworkUtil;
import com.telmerex.imusic.controller.base.BaseActivity;
import com.telmerex.imusic.dialog.DialogManager;
import com.telmerex.imusic.utils.AppUtils;
import com.telmerex.imusic.utils.EventHelper;
import com.telmerex.imusic.view.titleBar.TitleBar;
import com.fenberen.xjiting.R;

public class LoginActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Created on tap; onActivityResult reads its mSsoHandler.
     */
    private SinaLogin sinaLogin = null;
    private QQLogin qqLogin = null;
    private EditText numberInput, pwdInput;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login);
        initViews();
    }

    @Override
    public boolean isShowTitleBar() {
        return true;
    }

    @Override
    public void initTitleBar(TitleBar titleBar) {
        titleBar.setTitle("登录爱听新疆");
    }

    private void initViews() {
        // A failure here stops the remaining listeners from being set.
        try {
            numberInput = (EditText) findViewById(R.id.login_number);
            pwdInput = (EditText) findViewById(R.id.login_pwd);
            findViewById(R.id.login_sure).setOnClickListener(this);
            findViewById(R.id.login_forget_pwd).setOnClickListener(this);
            findViewById(R.id.login_register).setOnClickListener(this);

            findViewById(R.id.login_sina).setOnClickListener(this);
            findViewById(R.id.login_qq).setOnClickListener(this);
            findViewById(R.id.login_tianyi).setOnClickListener(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        if (EventHelper.isRubbish(this, "login_click", 350L)) {
            Log.e("LoginActivity", "login_click is quick");
            return;
        }
        switch (v.getId()) {
            case R.id.login_sure:
                login(this);
                break;
            case R.id.login_forget_pwd:
                startActivity(new Intent(this, PasswordReset.class));
                break;
            case R.id.login_register:
                startActivity(new Intent(this, RegisterUser.class));
                break;
            case R.id.login_sina:
                // Each third-party login checks connectivity before creating its object, so no
                // login object is made while offline.
                if (!NetworkUtil.isNetworkConnectivity(LoginActivity.this)) {
                    AppUtils.showToast(this, "请检查网络连接");
                    return;
                }
                sinaLogin = new SinaLogin();
                sinaLogin.login(this);
                break;
            case R.id.login_qq:
                if (!NetworkUtil.isNetworkConnectivity(LoginActivity.this)) {
                    AppUtils.showToast(this, "请检查网络连接");
                    return;
                }
                qqLogin = new QQLogin(LoginActivity.this);
                qqLogin.qqLogin();
                break;
            case R.id.login_tianyi:
                if (!NetworkUtil.isNetworkConnectivity(LoginActivity.this)) {
                    AppUtils.showToast(this, "请检查网络连接");
                    return;
                }
                new SurfingLogin(this).requestESurfingLogin(1, 1, false);
                break;
            default:
                break;
        }
    }

    private void login(final Context context) {
        String pwd = pwdInput.getText().toString();
        final String number = numberInput.getText().toString();
        // Only the length is checked: a 10-character entry is rejected, and any 11 characters
        // pass.
        if (number.length() != 11) {
            AppUtils.showToast(context, "请输入11位的手机号码!");
            return;
        }
        if (TextUtils.isEmpty(pwd)) {
            AppUtils.showToast(context, "请输入密码");
            return;
        }
        // The keyboard is hidden before the network check, so it closes even when the offline
        // toast is shown.
        AppUtils.hideInputKeyboard(LoginActivity.this);
        if (!NetworkUtil.isNetworkConnectivity(context)) {
            AppUtils.showToast(context, "请检查网络连接");
            return;
        }
        // The returned string identifies the dialog for closeDialog; a null skips closing.
        final String progressDialog = DialogManager.showProgressDialog(context, "正在登录...", null);
        LoginUtils.login(context, number, pwd, new LoginUtils.IUpdateListener() {
            @Override
            public void updateOK(boolean isSuccess) {
                if (progressDialog != null) {
                    DialogManager.closeDialog(progressDialog);
                }
                // On failure the activity stays open with the inputs kept; only a successful login
                // finishes it.
                if (isSuccess) {
                    LoginActivity.this.finish();
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // SinaLogin is tried first. Since both fields stay set once created, after both buttons
        // have been used the result goes only to mSsoHandler.
        if (sinaLogin != null && sinaLogin.mSsoHandler != null) {
            sinaLogin.mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
        } else if (qqLogin != null && qqLogin.mTencent != null) {
            qqLogin.mTencent.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops the activity's references to the login objects.
        sinaLogin = null;
        qqLogin = null;
    }

}
