/*
 * Runs the account flows against the server: third-party registration with a profile upload,
 * phone-and-password login, logout, and the re-authorization that follows each of them. Each flow
 * builds a request command and sends it through the NetworkManager singleton with a QuietHandler.
 * It reports the outcome to an optional IUpdateListener as true or false. After a successful
 * update, login or logout, userAuthorize runs again, and its handler calls
 * HomeCommontService.getInstance(0).syncExecute() whatever the authorization result. Login state
 * shared between calls is kept in the "imusic" preference keys TY_ACCESSTOKEN and ty_user_id, and
 * in the UserInfoManager singleton.
 */
package com.telmerex.imusic.controller.login;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.telmerex.globalLibrary.util.NetworkUtil;
import com.telmerex.imusic.controller.ImusicApplication;
import com.telmerex.imusic.controller.homeview.HomeCommontService;
import com.telmerex.imusic.service.SettingManager;
import com.telmerex.imusic.service.UserAuthorizeService;
import com.telmerex.imusic.service.UserInfoManager;
import com.telmerex.imusic.utils.AppUtils;
import com.telmerex.imusic.utils.SharedPreferencesUtil;
import com.telmerex.net.NetConfig;
import com.telmerex.net.NetworkManager;
import com.telmerex.net.handler.QuietHandler;
import com.telmerex.net.imusic.CmdThirdAuthorizeLogout;
import com.telmerex.net.imusic.CmdUploadUserInfo;
import com.telmerex.net.imusic.CmdUserAuthorize;
import com.telmerex.net.imusic.CmdUserLogin;
import com.telmerex.net.imusic.element.UserInfo;

public class LoginUtils {

	/**
	 * Receives a flow's result: true once the server call succeeds, false for rejected input, no
	 * network or a server error. Callers may pass null, and each call site checks for that first.
	 */
	public interface IUpdateListener {
		public void updateOK(boolean isOK);
	}

	/**
	 * 用户授权成功
	 */
	public static final int AUTHOR_SUCCESS = 11;
	/**
	 * 用户授权失败
	 */
	public static final int AUTHOR_FAIL = 12;
	/**
	 * 第三方登录注册
	 * 
	 * @param accessToken
	 *            第三方唯一标识
	 */
	public static void update(final Context context, final String accessToken,
			final UserInfo update, final IUpdateListener listener) {
		// A null type defaults to user type 1 (QQLogin sends 2). A null userId falls back to
		// userAccount, so a QQ profile sends its openId as both; a userId of 42 is sent as "42".
		CmdUploadUserInfo cmd = new CmdUploadUserInfo();
		cmd.request.userType = update.type == null ? 1 : update.type;
		cmd.request.mobile = update.mobile;
		cmd.request.ticket = "";
		cmd.request.userId = update.userId == null ? update.userAccount
				: update.userId + "";
		cmd.request.userAccount = update.userAccount;
		cmd.request.nickName = update.nickName;
		String gender = update.gender;
		// Gender goes out as a code: 男 gives "1", 女 gives "0", and anything else, including null
		// or the empty string, gives "2".
		if ("男".equals(gender)) {
			cmd.request.gender = "1";
		} else if ("女".equals(gender)) {
			cmd.request.gender = "0";
		} else {
			cmd.request.gender = "2";
		}
		cmd.request.level = update.level == null ? "" : update.level;
		cmd.request.birthday = update.birthday;
		cmd.request.email = update.email;
		cmd.request.headImage = update.headImage;
		cmd.request.accessToken = accessToken;
		NetworkManager.getInstance().connector(context, cmd,
				new QuietHandler(context) {
					@Override
					protected void networkEnd(Object cmd1) {
						CmdUploadUserInfo cupi = (CmdUploadUserInfo) cmd1;
						// The listener hears of success before the returned user info is stored in
						// UserInfoManager.
						if (listener != null) {
							listener.updateOK(true);
						}
						UserInfo info = cupi.response.userInfo;
                        UserInfoManager.getInstance().setUserInfo(info);
						// The token and user id are saved only when a token was given; QQLogin
						// passes null, so a QQ login leaves the stored values as they were.
						if (accessToken != null) {
							SharedPreferencesUtil.setConfig(
									context,
									"imusic",
									"TY_ACCESSTOKEN",
									accessToken);
							SharedPreferencesUtil.setConfig(
									context,
									"imusic",
									"ty_user_id",
									update.userId);
						}
						AppUtils.showToastOK(context, "成功登录!");
						// The handler is bound to the looper of the thread delivering networkEnd.
						// handleMessage ignores msg.what, so the home sync runs after
						// AUTHOR_SUCCESS and after AUTHOR_FAIL alike.
						userAuthorize(new Handler(Looper.myLooper()) {
							@Override
							public void handleMessage(Message msg) {
								HomeCommontService.getInstance(0)
										.syncExecute();
								super.handleMessage(msg);
							}
						});
						if (context instanceof LoginActivity) {
							((LoginActivity) context).finish();
						}
					}

					@Override
					public void networkError(Object cmd1, String errorId,
							String errorDesc) {
						if (listener != null) {
							listener.updateOK(false);
						}
						AppUtils.showToast(context, errorDesc == null ? "服务器忙,请稍后再试!"
								: errorDesc);
					}
				});
	}

	/**
	 * 注销账号
	 */
	public static void logout(final Context context, UserInfo userInfo,
			final IUpdateListener listener) {
		// Every path, including these early exits, answers a non-null listener exactly once.
		if (context == null) {
			Log.e("LoginUtils", "logout ERROR, context is null");
			if (listener != null) {
				listener.updateOK(false);
			}
			return;
		}
		if (!NetworkUtil.isNetworkConnectivity(context)) {
			AppUtils.showToast(context, "请检查网络连接");
			if (listener != null) {
				listener.updateOK(false);
			}
			return;
		}
		// The callbacks use the application context, so the pending request and its toasts do not
		// keep the calling screen alive.
		final Context appContext = context.getApplicationContext();
		CmdThirdAuthorizeLogout cmd = new CmdThirdAuthorizeLogout();
		// The server call needs a positive loginAccountId; a null userInfo, or an id of 0 or
		// below, goes to the else branch and reports failure.
		if (userInfo != null && userInfo.loginAccountId > 0) {
			cmd.request.loginAccountId = userInfo.loginAccountId;
			// 请求服务器注销账号
			NetworkManager.getInstance().connector(appContext, cmd,
					new QuietHandler(appContext) {
						@Override
						protected void networkEnd(Object cmd1) {
							CmdThirdAuthorizeLogout.Response response = ((CmdThirdAuthorizeLogout) cmd1).response;
							// The stored session is cleared first (token set to null, ty_user_id
							// set to -1), and only then is authorization requested again.
							SharedPreferencesUtil.setConfig(
									appContext,
									"imusic",
									"TY_ACCESSTOKEN", null);
							SharedPreferencesUtil.setConfig(
									appContext,
									"imusic",
									"ty_user_id", -1);
							// 重新认证
							userAuthorize(new Handler(Looper.myLooper()) {
								@Override
								public void handleMessage(Message msg) {
									HomeCommontService.getInstance(0)
											.syncExecute();
									super.handleMessage(msg);
								}
							});
							AppUtils.showToast(appContext,
									response.resInfo == null ? "退出账号成功"
											: response.resInfo);
							// The listener is told of success last, after the playback quality has
							// been reset to its default.
							SettingManager.getInstance().setDefaultQuality(appContext);
							if (listener != null) {
								listener.updateOK(true);
							}
						}

						@Override
						protected void networkError(Object cmd1,
								String errorId, String errorDesc) {
							AppUtils.showToast(appContext,
									errorDesc == null ? "退出失败" : errorDesc);
							if (listener != null) {
								listener.updateOK(false);
							}
						}
					});
		} else {
			Log.e("LoginUtils", "userInfo is null or loginAccountId is null");
			AppUtils.showToast(appContext, "未知错误");
			if (listener != null) {
				listener.updateOK(false);
			}
		}
	}

	public static void login(final Context context, String account,
			String password, final IUpdateListener listener) {
		// The input is rejected locally, with no request sent, when the account is shorter than 11
		// characters or the password is empty. For example, the 10-digit account "1380013800"
		// fails here.
		if (context == null || account.length() < 11 || password.length() < 1) {
			Log.e("LoginUtils", "login ERROR");
			if (listener != null) {
				listener.updateOK(false);
			}
			return;
		}
		CmdUserLogin cmd = new CmdUserLogin();
		cmd.request.loginAccount = account;
		cmd.request.password = password;
		NetworkManager.getInstance().connector(context, cmd,
				new QuietHandler(context) {
					@Override
					protected void networkEnd(Object cmd1) {
						CmdUserLogin.Response resp = ((CmdUserLogin) cmd1).response;
						AppUtils.showToast(context, TextUtils.isEmpty(resp.resInfo)?"登录成功":resp.resInfo);
						// Login stores nothing locally itself: it reports success, then
						// re-authorizes with the same home sync on either authorization result.
						if (listener != null) {
							listener.updateOK(true);
						}
						//重新认证
						userAuthorize(new Handler(Looper.myLooper()) {
							@Override
							public void handleMessage(Message msg) {
								HomeCommontService.getInstance(0)
										.syncExecute();
								super.handleMessage(msg);
							}
						});
					}

					@Override
					protected void networkError(Object cmd1, String errorId,
							String errorDesc) {
						super.networkError(cmd1, errorId, errorDesc);
						AppUtils.showToast(context, TextUtils.isEmpty(errorDesc)? "登录失败" : errorDesc);
						if (listener != null) {
							listener.updateOK(false);
						}
					}
                    
				});
	}
	
	/**
	 * Posts the result to handler if one is given: what is AUTHOR_SUCCESS with the response's
	 * resInfo as obj, or AUTHOR_FAIL with the error description. The NetConfig flag
	 * isAuthenticated is set before the handler is told, so the handler already sees the new
	 * value.
	 */
	public static void userAuthorize(final Handler handler) {
		final ImusicApplication app = ImusicApplication.getInstence();
		//重新认证
		final UserAuthorizeService authorizeService = new UserAuthorizeService();
        CmdUserAuthorize cmdUserAuthorise = authorizeService.getCmdUserAuthorise(app);
        NetworkManager.getInstance().connector(app, cmdUserAuthorise, new QuietHandler(app) {
            @Override
            protected void networkEnd(Object cmd) {
                NetConfig.setConfig("isAuthenticated", true, false);
                CmdUserAuthorize cmdAuthorise = (CmdUserAuthorize)cmd;
                // The response is parsed by the same service instance that built the request.
                authorizeService.parserCmdUserAuthorize(context, cmdAuthorise);
                if (NetworkUtil.isCTWapConnectivity(ImusicApplication.getInstence())) {
                    authorizeService.requestGetMobile(context);
                }
                if(handler != null){
                	handler.obtainMessage(AUTHOR_SUCCESS, cmdAuthorise.response.resInfo).sendToTarget();
                }
            }
            
            @Override
            public void networkError(Object cmd, String errType, String errDesc) {
               NetConfig.setConfig("isAuthenticated", false, false);
               if(handler != null){
                   handler.obtainMessage(AUTHOR_FAIL, errDesc).sendToTarget();
               }
            }
        });      
	}
}
