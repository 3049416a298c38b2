/*
 * Verifies the signed-in account's phone number with an SMS code. The get-code button calls
 * requestVerifyCode, which asks the server to send a code and, on success, starts a one-second
 * countdown on countdownHandler that blocks repeat requests. The submit button calls submitVerify,
 * which sends the phone and code, then fetches fresh user info, stores it in UserInfoManager and
 * finishes with RESULT_OK. Both paths check phone length and connectivity before any request is
 * sent.
 */
package com.telmerex.imusic.controller.login;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.telmerex.globalLibrary.util.NetworkUtil;
import com.telmerex.imusic.controller.base.BaseActivity;
import com.telmerex.imusic.dialog.DialogManager;
import com.telmerex.imusic.service.UserInfoManager;
import com.telmerex.imusic.utils.AppUtils;
import com.telmerex.imusic.view.titleBar.TitleBar;
import com.telmerex.net.NetworkManager;
import com.telmerex.net.handler.QuietHandler;
import com.telmerex.net.imusic.CmdGetSmsVerifycode;
import com.telmerex.net.imusic.CmdGetUserInfo;
import com.telmerex.net.imusic.CmdUserPhoneEmailVerify;
import com.telmerex.net.imusic.element.UserInfo;
import com.fenberen.xjiting.R;

/**
 * 手机号验证
 */
public class Verification extends BaseActivity implements View.OnClickListener {
	private EditText phoneInput;
	private EditText codeInput;
	private Button  getCodeButton;
	private Button  submitButton;
	private int 	countdownSeconds;
    /**
     * True from a successful code request until the countdown passes below zero; requestVerifyCode
     * returns early while it is set.
     */
    private boolean codeCountingDown = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.myself_registerphone);

		initViews();
	}

	/**
	 * 初始化界面
	 */
	private void initViews() {
		phoneInput = (EditText) findViewById(R.id.regist_phone);
		codeInput = (EditText) findViewById(R.id.regist_verifycode);
		// The shared registration layout has a password field that this screen hides.
		findViewById(R.id.regist_password).setVisibility(View.GONE);
		getCodeButton = (Button) findViewById(R.id.registerphone_get_code);
		getCodeButton.setOnClickListener(this);

		submitButton = (Button)findViewById(R.id.register_submit);
		submitButton.setOnClickListener(this);
	}

    @Override
    public void initTitleBar(TitleBar titleBar) {
        titleBar.setTitle("账户手机验证");
    }

	@Override
	public boolean isShowTitleBar() {
		return true;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			// 获取验证码
			case R.id.registerphone_get_code:
				requestVerifyCode();
				break;
			case R.id.register_submit:
				submitVerify();
				break;
		}
	}

	/**
	 * 提交验证
	 */
	private void submitVerify() {
		String phoneNum = phoneInput.getText().toString().trim();
		String code 	= codeInput.getText().toString().trim();

		// Only a minimum of 11 characters is checked; longer input is passed on to the server.
		if (phoneNum.length() < 11) {
			AppUtils.showToast(asContext(), "请输入11位电话号码!");
		} else if (code.length() == 0) {
			AppUtils.showToast(asContext(), "验证码不能为空!");
		} else if (!NetworkUtil.isNetworkConnectivity(asContext())) {
			AppUtils.showToast(asContext(),"请检查网络连接");
		} else {
			final String progressDialog = DialogManager.showProgressDialog(asContext(),"正在验证,请稍候", null);
			// The account id comes from the stored user info and is reused for the follow-up info
			// request.
			final UserInfo userInfo = UserInfoManager.getInstance().getUserInfo();
			CmdUserPhoneEmailVerify cmdReg = new CmdUserPhoneEmailVerify();
			cmdReg.request.phone 		   = phoneNum;
			cmdReg.request.verifycode 	   = code;
			cmdReg.request.email 		   = "";
			cmdReg.request.loginAccountId  = userInfo.loginAccountId;
			NetworkManager.getInstance().connector(asContext(), cmdReg,new QuietHandler(this.asContext()) {
				@Override
				protected void networkEnd(Object returnObj) {
					// After verification succeeds, the user profile is fetched again so the stored
					// UserInfo reflects the verified phone before the activity closes.
					CmdGetUserInfo mCmdUserLogin = new CmdGetUserInfo();
					mCmdUserLogin.request.loginAccountId = userInfo.loginAccountId;
					NetworkManager.getInstance().connector(asContext(),mCmdUserLogin, new QuietHandler(asContext()) {
                        @Override
                        protected void networkEnd(Object returnObj) {
                            CmdGetUserInfo loginInfo = (CmdGetUserInfo) returnObj;
                            // An empty key means there is no dialog to close.
                            if (!TextUtils.isEmpty(progressDialog)) {
                                DialogManager.closeDialog(progressDialog);
                            }
                            UserInfoManager.getInstance().setUserInfo(loginInfo.response.userInfo);
                            AppUtils.showToast(asContext(), "手机号验证成功！");
                            finishWithOk();
                        }

                        @Override
                        public void networkError(Object cmd, String target, String errorDetail) {
                            if (!TextUtils.isEmpty(progressDialog)) {
                                DialogManager.closeDialog(progressDialog);
                            }
                            String msg = "验证失败,请重试!";
                            // Uses the server's resInfo text when present, otherwise a generic
                            // retry message.
                            if (cmd != null && cmd instanceof CmdGetUserInfo) {
                                CmdGetUserInfo regTmp = (CmdGetUserInfo) cmd;
                                if (regTmp.response.resInfo != null) {
                                    msg = regTmp.response.resInfo;
                                }
                            }
                            AppUtils.showToast(asContext(), msg);
                        }
                    });
				}

				@Override
				public void networkError(Object cmd, String target,String errorDetail) {
					if (!TextUtils.isEmpty(progressDialog)) {
						DialogManager.closeDialog(progressDialog);
					}
					String msg = "验证失败,请重试!";
					if (cmd != null && cmd instanceof CmdUserPhoneEmailVerify) {
						CmdUserPhoneEmailVerify tmp = (CmdUserPhoneEmailVerify) cmd;
						msg = tmp.response.resInfo == null ? "验证失败,请重试!" : tmp.response.resInfo;
					}
					AppUtils.showToast(asContext(), msg);
				}
			});
		}
	}
	
	/**
	 * RESULT_OK tells the launching activity that verification finished.
	 */
	private void finishWithOk() {
		setResult(RESULT_OK);
		this.finish();
	}

	/**
	 * 获取手机验证码
	 */
	private void requestVerifyCode() {
		// Ignores taps while the countdown runs, so only one code request is in flight at a time.
		if (codeCountingDown) {
			return;
		}
		final String phoneNum = phoneInput.getText().toString();
		if (phoneNum.length() < 11) {
			AppUtils.showToast(asContext(), "请输入11位电话号码!");
		} else if (!NetworkUtil.isNetworkConnectivity(asContext())) {
			AppUtils.showToast(asContext(),"请检查网络连接");
		} else {
			final String progressDialog = DialogManager.showProgressDialog(asContext(),"正在获取验证码,请稍候", null);
			CmdGetSmsVerifycode smscmd = new CmdGetSmsVerifycode();
			smscmd.request.phone = phoneNum;
			NetworkManager.getInstance().connector(asContext(),smscmd, new QuietHandler(asContext()) {
                @Override
                protected void networkEnd(Object returnObj) {
                    if (!TextUtils.isEmpty(progressDialog)) {
                        DialogManager.closeDialog(progressDialog);
                    }
                    // Starts the countdown only if none is running, setting 60 seconds and
                    // swapping the button background.
                    if (!codeCountingDown) {
                        codeCountingDown = true;
                        countdownSeconds = 60;
                        getCodeButton.setBackgroundResource(R.drawable.bot13);
                        countdownHandler.sendEmptyMessage(0);
                    }

                }

                @Override
                public void networkError(Object cmd, String target, String errorDetail) {
                    if (!TextUtils.isEmpty(progressDialog)) {
                        DialogManager.closeDialog(progressDialog);
                    }
                    // Errors for other command types produce no toast.
                    if (cmd != null && cmd instanceof CmdGetSmsVerifycode) {
                        CmdGetSmsVerifycode tmp = (CmdGetSmsVerifycode) cmd;
                        String msg = tmp.response.resInfo == null ? "获取验证码失败,请重试!"
                                : tmp.response.resInfo;
                        // This particular server reply is shown as a wait-for-SMS notice rather
                        // than as raw text.
                        if (msg.equals("服务不可用")) {
                            AppUtils.showToast(asContext(), "该号码已经发送验证码,请耐心等候短信");
                        } else {
                            AppUtils.showToast(asContext(), msg);
                        }
                    }
                }
            });
		}
	}

	/**
	 * Created on the main thread with its default looper, so handleMessage updates the button on
	 * the UI thread.
	 */
	private Handler countdownHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			getCodeButton.setText("获取短信验证码" + "(" + countdownSeconds + ")");
			// Each message shows the current value, then reschedules and decrements. The label
			// counts from 60 down to 0 over about 61 seconds; the message at -1 restores the plain
			// label and background and clears the flag.
			if (countdownSeconds >= 0) {
				countdownHandler.sendEmptyMessageDelayed(0, 1000);
				countdownSeconds--;
			} else {
				getCodeButton.setText("获取短信验证码");
				getCodeButton.setBackgroundResource(R.drawable.btn_click_bg);
				codeCountingDown = false;
			}
		}
	};

	/**
	 * Gives the anonymous callbacks the activity as Context, since inside them this would refer to
	 * the handler.
	 */
	private Context asContext(){
		return this;
	}
}
