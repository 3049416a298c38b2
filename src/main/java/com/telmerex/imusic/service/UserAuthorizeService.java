/*
 * Builds the authorize command and applies its reply. parserCmdUserAuthorize stores the session id
 * and every server config in NetConfig, then hands the user to UserInfoManager, which saves it and
 * tells listeners. requestGetMobile later refreshes that user from the server.
 */
package com.telmerex.imusic.service;

import android.content.Context;
import android.text.TextUtils;

import com.telmerex.net.NetConfig;
import com.telmerex.net.NetworkManager;
import com.telmerex.net.handler.QuietHandler;
import com.telmerex.net.imusic.CmdGetUserInfo;
import com.telmerex.net.imusic.CmdUserAuthorize;
import com.telmerex.net.imusic.element.UserInfo;

import java.util.Map;

/**
 * 终端与用户鉴权：应答给出会话、当前用户（未登录时没有用户）和服务器下发的配置。
 * 会话id保存在NetConfig的sessionId中，此后的请求都带上它。
 */
public class UserAuthorizeService {

	/**
	 * 喜马拉雅SDK是否已初始化；为false时打开喜马拉雅前先重新鉴权
	 */
	public static boolean isXimalayaInit;

	/**
	 * 终端与会话由请求的公共参数带上
	 */
	public CmdUserAuthorize getCmdUserAuthorise(Context context) {
		return new CmdUserAuthorize();
	}

	/**
	 * 保存应答中的会话、配置和用户
	 */
	public void parserCmdUserAuthorize(Context context, CmdUserAuthorize cmd) {
		CmdUserAuthorize.Response response = cmd.response;
		// An empty session id keeps the one already stored.
		if (!TextUtils.isEmpty(response.sessionId)) {
			NetConfig.setConfig("sessionId", response.sessionId, true);
		}
		if (response.configs != null) {
			for (Map.Entry<String, String> entry : response.configs.entrySet()) {
				NetConfig.setConfig(entry.getKey(), entry.getValue(), true);
			}
		}
		// Set even when null. A null user records that there is no user, and listeners are still
		// notified.
		UserInfoManager.getInstance().setUserInfo(response.userInfo);
	}

	/**
	 * 电信WAP网络下由网关识别手机号：重新取当前用户的信息，得到其手机号
	 */
	public void requestGetMobile(Context context) {
		UserInfo userInfo = UserInfoManager.getInstance().getUserInfo();
		// Without a current user there is no account id to ask about, so nothing is sent.
		if (userInfo == null) {
			return;
		}
		CmdGetUserInfo cmd = new CmdGetUserInfo();
		cmd.request.loginAccountId = userInfo.loginAccountId;
		NetworkManager.getInstance().connector(context, cmd, new QuietHandler(context) {
			@Override
			protected void networkEnd(Object result) {
				UserInfoManager.getInstance().setUserInfo(((CmdGetUserInfo) result).response.userInfo);
			}
		});
	}
}
