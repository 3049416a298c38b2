/*
 * Screen for resetting a forgotten password in two stages on one layout. First the phone number is
 * checked and an SMS verification code is requested. On success, the code and new-password section
 * appears, the phone field is hidden and the submit button is relabelled. The visibility of
 * verifyLayout marks the stage: onClick requests a code while it is GONE and sends a reset once it
 * is visible. The reset sends the number from the hidden phone field together with the code and
 * the new password, and the screen closes when the server accepts it.
 */
package com.telmerex.imusic.controller.login;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.telmerex.globalLibrary.util.NetworkUtil;
import com.telmerex.imusic.controller.base.BaseActivity;
import com.telmerex.imusic.dialog.DialogManager;
import com.telmerex.imusic.utils.AppUtils;
import com.telmerex.imusic.view.titleBar.TitleBar;
import com.telmerex.net.NetworkManager;
import com.telmerex.net.handler.QuietHandler;
import com.telmerex.net.imusic.CmdGetSmsVerifycode;
import com.telmerex.net.imusic.CmdUserResetPassword;
import com.fenberen.xjiting.R;

/**
 * 找回密码
 * 
 */
public class PasswordReset extends BaseActivity implements View.OnClickListener{
	/**
	 * 手机号码
	 */
	private EditText phoneNumber;
	/**
	 * 验证码布局
	 */
	private View verifyLayout;
	/**
	 * 验证码所在的手机号码
	 */
	private TextView verifyNumberText;
	/**
	 * 验证码
	 */
	private EditText verifyCode;
	/**
	 * 新密码
	 */
	private EditText newPassword;
	/**
	 * 是否显示密码明码 
	 */
	private TextView showPasswordButton;
	/**
	 * 提交按钮
	 */
	private Button submitButton;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	setContentView(R.layout.password_reset);
    	initViews();
    }
    
    private void initViews(){
    	phoneNumber = (EditText) findViewById(R.id.pwd_number);
    	
    	verifyLayout = findViewById(R.id.pwd_verify_layout);
    	// The screen starts in the code-request stage; the success callback of requestVerifyCode
    	// is the only place that makes this layout visible.
    	verifyLayout.setVisibility(View.GONE);
    	verifyNumberText = (TextView) findViewById(R.id.pwd_verify_number);
    	verifyCode = (EditText) findViewById(R.id.pwd_verify_code);
    	
    	newPassword = (EditText) findViewById(R.id.pwd_new_pwd);   	
    	showPasswordButton = (TextView) findViewById(R.id.pwd_show);
    	showPasswordButton.setOnClickListener(this);
    	submitButton = (Button) findViewById(R.id.pwd_submit_but);
    	submitButton.setOnClickListener(this);
    }
    
    @Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.pwd_show:
			// The label doubles as the toggle state. When it reads 显示, the password is shown as
			// plain text and the label becomes 隐藏; any other label masks the field again.
			if("显示".equals(showPasswordButton.getText())){
				showPasswordButton.setText("隐藏");
				newPassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
			}else{
				newPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
				showPasswordButton.setText("显示");
			}
			break;
		case R.id.pwd_submit_but:
			if(verifyLayout.getVisibility() == View.GONE){
				requestVerifyCode(this);
			}else{
				//重置密码
				resetPassword(this);
			}
			break;
		}
	}
	
	private void resetPassword(final Context context) {
		String code = verifyCode.getText().toString();
		String password = newPassword.getText().toString();
		if(TextUtils.isEmpty(code)){
			AppUtils.showToast(context, "验证码不能为空");
		}else if(password.length() < 6 || password.length() > 16){
			AppUtils.showToast(context, "密码长度为6-16位");
		}else{
			if (!NetworkUtil.isNetworkConnectivity(context)) {
				AppUtils.showToast(context, "请检查网络连接");
				return;
			}
			// The returned dialog id is closed in both the success and the error callbacks.
			final String progressDialog = DialogManager.showProgressDialog(
					context, "正在提交数据...", null);
			CmdUserResetPassword cmd = new CmdUserResetPassword();
			// The phone field is hidden at this stage but still holds the number that received the
			// code.
			cmd.request.loginAccount = this.phoneNumber.getText().toString();
			cmd.request.verifyCode = code;
			cmd.request.password = password;
			NetworkManager.getInstance().connector(context, cmd,
					new QuietHandler(context) {
						@Override
						protected void networkEnd(Object cmd1) {
							if (progressDialog != null)
								DialogManager.closeDialog(progressDialog);
							CmdUserResetPassword.Response resp = ((CmdUserResetPassword) cmd1).response;
							AppUtils.showToast(context, TextUtils.isEmpty(resp.resInfo)?"修改密码成功":resp.resInfo);
							// Only a successful reset closes the screen; after an error the user
							// stays in the code stage and can submit again.
							finish();
						}

						@Override
						protected void networkError(Object cmd1, String errorId,
								String errorDesc) {
							super.networkError(cmd1, errorId, errorDesc);
							if (progressDialog != null)
								DialogManager.closeDialog(progressDialog);
							AppUtils.showToast(context, TextUtils.isEmpty(errorDesc)?"修改密码失败":errorDesc);
						}
					});
		}
	}

	/**
	 * 获取验证码,根据手机号码
	 */
	private void requestVerifyCode(final Context context) {
		final String phone = this.phoneNumber.getText().toString();
		// Only a minimum length is checked: fewer than 11 characters is rejected, while 11 or more
		// is sent exactly as typed.
		if(phone.length() < 11){
			AppUtils.showToast (context, "请输入11位电话号码!");
		}else if (!NetworkUtil.isNetworkConnectivity(context)) {
			AppUtils.showToast(context, "请检查网络连接");
		}else{
			final String progressDialog = DialogManager.showProgressDialog(
					context, "正在获取验证码,请稍候", null);
			CmdGetSmsVerifycode cmd = new CmdGetSmsVerifycode();
			cmd.request.phone = phone;
			NetworkManager.getInstance().connector(context, cmd,
					new QuietHandler(context) {
						@Override
						protected void networkEnd(Object cmd1) {
							if (progressDialog != null)
								DialogManager.closeDialog(progressDialog);
							// This switches to the second stage, and the prompt repeats the number
							// the code was sent to.
							verifyLayout.setVisibility(View.VISIBLE);
							phoneNumber.setVisibility(View.GONE);
							verifyNumberText.setText("已将短信验证码发送到手机号"+phone+",请输入短信中的验证码");
							submitButton.setText("完成");
						}

						@Override
						protected void networkError(Object cmd1, String errorId,
								String errorDesc) {
							super.networkError(cmd1, errorId, errorDesc);
							if (progressDialog != null)
								DialogManager.closeDialog(progressDialog);
							AppUtils.showToast(context, TextUtils.isEmpty(errorDesc)?"获取验证码失败":errorDesc);
						}
					});
		}
	}

	@Override
	public void initTitleBar(TitleBar titleBar) {
		titleBar.setTitle("找回密码");
	}
	
	@Override
	public boolean isShowTitleBar() {
		return true;
	}
 
}
