package com.telmerex.imusic.controller.myself;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.telmerex.imusic.controller.base.ProgressBaseActivity;
import com.telmerex.imusic.controller.login.LoginActivity;
import com.telmerex.imusic.service.UserInfoManager;
import com.telmerex.imusic.utils.AppUtils;
import com.telmerex.imusic.view.titleBar.TitleBar;
import com.telmerex.net.NetworkManager;
import com.telmerex.net.handler.QuietHandler;
import com.telmerex.net.imusic.CmdGetPresentCommendList;
import com.telmerex.net.imusic.crbt.CmdCrPresent;
import com.telmerex.net.imusic.element.UserInfo;
import com.fenberen.xjiting.R;

import java.util.List;

/**
 * 赠送给好友：把一首彩铃送给好友的手机号，附一句赠言（可换用推荐的赠言）
 */
public class CommendOrPresent extends ProgressBaseActivity implements View.OnClickListener {
	private EditText phoneEdit;
	private EditText contentEdit;
	private List<String> presentComments;
	private int commentIndex = 0;
	private long resId;
	private long parentId;
	private String parentPath;
	private int resType;

	@Override
	public void initTitleBar(TitleBar titleBar) {
		String title = getIntent().getStringExtra("title");
		titleBar.setTitle(TextUtils.isEmpty(title) ? "赠送给好友" : title);
	}

	@Override
	public boolean isShowTitleBar() {
		return true;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.commend_present);
		Intent intent = getIntent();
		resId = intent.getLongExtra("resid", 0L);
		parentId = intent.getLongExtra("parentid", 0L);
		parentPath = intent.getStringExtra("parentPath");
		resType = intent.getIntExtra("restype", 0);
		phoneEdit = (EditText) findViewById(R.id.commend_present_phone);
		contentEdit = (EditText) findViewById(R.id.commend_present_content);
		findViewById(R.id.commend_present_change).setOnClickListener(this);
		findViewById(R.id.commend_present_send).setOnClickListener(this);
		loadPresentComments(intent.getIntExtra("type", 1));
	}

	/**
	 * Suggested words for the kind of message, the first one put in the box.
	 */
	private void loadPresentComments(int type) {
		CmdGetPresentCommendList cmd = new CmdGetPresentCommendList();
		cmd.request.type = type;
		NetworkManager.getInstance().connector(this, cmd, new QuietHandler(this) {
			@Override
			protected void networkEnd(Object o) {
				if (o instanceof CmdGetPresentCommendList) {
					List<String> result = ((CmdGetPresentCommendList) o).response.result;
					if (result != null && result.size() > 0) {
						presentComments = result;
						findViewById(R.id.commend_present_change).setVisibility(result.size() > 1 ? View.VISIBLE : View.GONE);
						if (contentEdit.getText().length() == 0) {
							contentEdit.setText(result.get(0));
						}
					}
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.commend_present_change) {
			if (presentComments != null && presentComments.size() > 0) {
				commentIndex = (commentIndex + 1) % presentComments.size();
				contentEdit.setText(presentComments.get(commentIndex));
			}
		} else if (v.getId() == R.id.commend_present_send) {
			present();
		}
	}

	private void present() {
		UserInfo userInfo = UserInfoManager.getInstance().getUserInfo();
		if (userInfo == null || userInfo.loginAccountId == null || userInfo.loginAccountId <= 0) {
			AppUtils.showToast(this, "您还未登录，请先登录");
			startActivity(new Intent(this, LoginActivity.class));
			return;
		}
		String phone = phoneEdit.getText().toString().trim();
		if (!phone.matches("1\\d{10}")) {
			AppUtils.showToast(this, "请输入正确的手机号码");
			return;
		}
		showPregress("正在赠送，请稍候...", true);
		CmdCrPresent cmd = new CmdCrPresent();
		cmd.request.resId = resId;
		cmd.request.parentId = parentId;
		cmd.request.parentPath = parentPath;
		cmd.request.resType = resType;
		cmd.request.mobile = phone;
		cmd.request.content = contentEdit.getText().toString().trim();
		NetworkManager.getInstance().connector(this, cmd, new QuietHandler(this) {
			@Override
			protected void networkEnd(Object o) {
				closePregress();
				if (o instanceof CmdCrPresent) {
					String info = ((CmdCrPresent) o).response.resInfo;
					AppUtils.showToast(CommendOrPresent.this, TextUtils.isEmpty(info) ? "赠送成功" : info);
					finish();
				}
			}

			@Override
			protected void networkError(Object o, String code, String errorDesc) {
				closePregress();
				AppUtils.showToast(CommendOrPresent.this, TextUtils.isEmpty(errorDesc) ? "赠送失败" : errorDesc);
			}
		});
	}
}
