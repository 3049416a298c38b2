/*
 * Runs the user registration screen: it takes a phone number, an SMS verification code, a password
 * and an optional invite code, and submits them to the server. The "get code" button sends a
 * CmdGetSmsVerifycode request. On success it starts a countdown on the activity's Handler, which
 * keeps the button unclickable until the count reaches zero. The confirm button checks the fields
 * locally, then sends CmdUserRegister and closes the screen on success. Both requests share one
 * pattern: show a progress dialog, call NetworkManager.connector, and close the dialog in both the
 * success and the error callback.
 */
package com.telmerex.imusic.controller.login;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.telmerex.globalLibrary.util.NetworkUtil;
import com.telmerex.imusic.controller.base.BaseActivity;
import com.telmerex.imusic.dialog.DialogManager;
import com.telmerex.imusic.service.ActivityFunctionManager;
import com.telmerex.imusic.utils.AppUtils;
import com.telmerex.imusic.view.titleBar.TitleBar;
import com.telmerex.net.NetConfig;
import com.telmerex.net.NetworkManager;
import com.telmerex.net.handler.QuietHandler;
import com.telmerex.net.imusic.CmdGetSmsVerifycode;
import com.telmerex.net.imusic.CmdUserRegister;
import com.fenberen.xjiting.R;

//用户注册页
public class RegisterUser extends BaseActivity implements View.OnClickListener{
	private EditText phoneEdit,verifyEdit,passwordEdit,inviteCodeEdit;
	private Button getVerifyButton,sureButton;
	private TextView protocolView;
	/**
	 * Seconds left before the verification button works again. It is reset to 60 only when a code
	 * request succeeds, and the Handler counts it down.
	 */
	private int countdown = 60;
	/**
	 * Drives the countdown one message per second. With countdown at 60 the button reads 60, then
	 * 59 and so on down to 1. At 0 the text and clickability are restored and no further message
	 * is posted, so the cycle lasts about 61 seconds.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (countdown == 0) {
				getVerifyButton.setClickable(true);
				// This clears any message still queued, so a stray extra tick cannot start a
				// second countdown loop after the reset.
				handler.removeMessages(0);
				getVerifyButton.setText("获取短信验证码");
			} else {
				getVerifyButton.setText("获取短信验证码(" + countdown + ")秒");
				countdown--;
				handler.sendEmptyMessageDelayed(0, 1000);
			}
			super.handleMessage(msg);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register);
		initViews();
	}

	/**
	 * All views are looked up and the listeners set here, after setContentView. The other methods
	 * assume these fields are non-null.
	 */
	private void initViews(){
		phoneEdit = (EditText) this.findViewById(R.id.reg_number);
		verifyEdit = (EditText) this.findViewById(R.id.reg_in_verify);
		passwordEdit = (EditText) this.findViewById(R.id.reg_in_pwd);
		inviteCodeEdit = (EditText) this.findViewById(R.id.reg_in_invitation_code);
		protocolView = (TextView) this.findViewById(R.id.reg_protocol);
		initProtocolText();

		getVerifyButton = (Button) this.findViewById(R.id.reg_get_verify);
		getVerifyButton.setOnClickListener(this);
		sureButton = (Button) this.findViewById(R.id.reg_sure);
		sureButton.setOnClickListener(this);
	}

	/**
	 * The server config value "hintmsg" is used as HTML when it is present, with the local string
	 * resource as the fallback.
	 */
	private void initProtocolText(){
		String msg = NetConfig.getStringConfig("hintmsg", null);
		if(TextUtils.isEmpty(msg)){
			msg = getResources().getString(R.string.register);
		}
		protocolView.setText(Html.fromHtml(msg));
		// LinkMovementMethod is needed for ClickableSpan.onClick to receive taps. Setting it also
		// makes the TextView keep its text as a Spannable, which the instanceof check below relies
		// on.
		protocolView.setMovementMethod(LinkMovementMethod.getInstance());
		CharSequence text = protocolView.getText();
		if (text instanceof Spannable) {
			Spannable spannable = ((Spannable) text);
			URLSpan[] sps = spannable.getSpans(0, text.length(), URLSpan.class);
			// The text is copied and every span is cleared, including formatting from the HTML.
			// Only the link ranges get new spans, so any bold or colour markup in the message is
			// dropped.
			SpannableStringBuilder ssb = new SpannableStringBuilder(text);
			ssb.clearSpans();
			for (URLSpan url : sps) {
				// Every link opens the bundled license page, whatever href the HTML gave it.
				ssb.setSpan(new ClickableSpan() {
					@Override
					public void onClick(View v) {
						ActivityFunctionManager.showWebViewUI(RegisterUser.this,"爱听新疆协议","file:///android_asset/imusic_license.html");
					}
				}, spannable.getSpanStart(url), spannable.getSpanEnd(url), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);

			}
			protocolView.setText(ssb);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.reg_get_verify://获取验证码
				sendVerifyCode(this, phoneEdit.getText().toString());
				break;
			case R.id.reg_sure:
				register(this);
				break;

			default:
				break;
		}
	}

	/**
	 * Checks run in this order: network, then phone length exactly 11, then a non-empty code, then
	 * a password of 6 to 16 characters inclusive. For example, a 5-character password is rejected
	 * and a 16-character one is accepted. The first failure shows a toast and returns before any
	 * request is sent.
	 */
	private void register(Context context){
		if(!NetworkUtil.isNetworkConnectivity(this)){
			AppUtils.showToast(this, "请检查网络连接");
			return;
		}
		String phone = phoneEdit.getText().toString();
		String verifycode = verifyEdit.getText().toString();
		String pwd = passwordEdit.getText().toString();
		String incode = inviteCodeEdit.getText().toString();

		if (phone.length() != 11) {
			AppUtils.showToast(context, "请输入11位电话号码!");
			return;
		}
		if (TextUtils.isEmpty(verifycode)) {
			AppUtils.showToast(context, "验证码不能为空!");
			return;
		}
		if (pwd.length() < 6 || pwd.length() > 16) {
			AppUtils.showToast(context, "密码长度为6-16位");
			return;
		}

		CmdUserRegister mCmdUserRegister = new CmdUserRegister();
		mCmdUserRegister.request.phone = phone;
		mCmdUserRegister.request.verifycode = verifycode;
		mCmdUserRegister.request.password = pwd;
		// The invite code is sent as typed and may be empty. Mail is always sent as an empty
		// string.
		mCmdUserRegister.request.incode = incode;
		mCmdUserRegister.request.mail = "";

		final String progressDialog = DialogManager.showProgressDialog(context,"正在注册中...",null);
		NetworkManager.getInstance().connector(context, mCmdUserRegister,new QuietHandler(context) {
				@Override
				protected void networkEnd(Object returnObj) {
					if (progressDialog != null) {
						DialogManager.closeDialog(progressDialog);
					}
					CmdUserRegister.Response obj = ((CmdUserRegister)returnObj).response;
					// The server's resInfo is shown when present, otherwise a default success
					// text. The activity then finishes in either case.
					AppUtils.showToast(context, TextUtils.isEmpty(obj.resInfo)?"注册成功":obj.resInfo);
					try {
						finish();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				@Override
				protected void networkError(Object returnObj, String requestId, String errorMsg) {
					super.networkError(returnObj, requestId, errorMsg);
					if (progressDialog != null) {
						DialogManager.closeDialog(progressDialog);
					}
					AppUtils.showToast(context, TextUtils.isEmpty(errorMsg) ? "注册失败" : errorMsg);
				}
			});
	} 

	/**
	 * Only emptiness is checked here, not the 11-digit length that register enforces. The empty
	 * check comes before the network check, so an empty number gets its own message even when
	 * offline.
	 */
	private void sendVerifyCode(final Context context,String phone){
		if(TextUtils.isEmpty(phone)){
			AppUtils.showToast(context, "手机号码不能为空");
			return;
		}
		if(!NetworkUtil.isNetworkConnectivity(this)){
			AppUtils.showToast(context, "请检查网络连接");
			return;
		}

		CmdGetSmsVerifycode mCmdGetSmsVerifycode = new CmdGetSmsVerifycode();
		mCmdGetSmsVerifycode.request.phone = phone;
		final String progressDialog = DialogManager.showProgressDialog(context,"联网中...",null);
		NetworkManager.getInstance().connector(context, mCmdGetSmsVerifycode,new QuietHandler(context) {
			@Override
			protected void networkEnd(Object returnObj) {
				if (progressDialog != null) {
					DialogManager.closeDialog(progressDialog);
				}
				// The button is disabled and the count restarted only after the server accepts the
				// request. A failed request leaves the button usable for an immediate retry.
				getVerifyButton.setClickable(false);
				countdown = 60;
				handler.sendEmptyMessage(0);
			}
			@Override
			protected void networkError(Object returnObj, String requestId, String errorMsg) {
				super.networkError(returnObj, requestId, errorMsg);
				if (progressDialog != null) {
					DialogManager.closeDialog(progressDialog);
				}
				AppUtils.showToast(context, TextUtils.isEmpty(errorMsg) ? "验证失败" : errorMsg);
			}
		});
	}

	@Override
	public void initTitleBar(TitleBar titleBar) {
		titleBar.setTitle("用户注册");
	}

	@Override
	public boolean isShowTitleBar() {
		return true;
	}
}
