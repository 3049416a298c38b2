/*
 * Signs the user in through Weibo and turns the Weibo profile into the app's UserInfo. login first
 * tries a token saved by AccessTokenKeeper and otherwise starts SSO authorization, whose callback
 * checks the token it gets back. A valid token in either path goes to handleAccessToken, which
 * saves it and starts a thread that requests users/show for the token's uid. mListener parses that
 * JSON reply and hands the result to LoginUtils.update. The accessToken and activity fields are
 * shared by every step, so login must be called before any request.
 */
package com.telmerex.imusic.controller.login;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;
import android.widget.Toast;

import com.telmerex.imusic.share.weibo.sina.AccessTokenKeeper;
import com.telmerex.imusic.utils.AppUtils;
import com.telmerex.net.imusic.element.UserInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuth;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.AsyncWeiboRunner;
import com.sina.weibo.sdk.net.RequestListener;
import com.sina.weibo.sdk.net.WeiboParameters;
import com.sina.weibo.sdk.utils.LogUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class SinaLogin {
	public SsoHandler mSsoHandler;
	Activity activity;
	WeiboAuth weiboAuth;
	/**
	 * This holds the current token. It is set by login or by the authorization callback, and
	 * requestAsync refuses to run while it is null.
	 */
	Oauth2AccessToken accessToken;
	private String revokeUrl = "https://api.weibo.com/oauth2/revokeoauth2";
	String logTag = "SinaLogin";

	// 微博授权回调接口。
	class AuthDialogListener implements WeiboAuthListener {
		private Activity activity;
		public AuthDialogListener(Activity activity){
			this.activity = activity;
		}

		@Override
		public void onComplete(Bundle values) {
			// An invalid session is reported with the "code" value from the callback bundle, which
			// may be null.
			accessToken = Oauth2AccessToken.parseAccessToken(values);
			if (accessToken.isSessionValid()) {
				handleAccessToken(accessToken);
			} else {
				String code = values.getString("code");
				AppUtils.showToast(activity, "授权失败,返回码[" + code + "]");
			}
		}

		@Override
		public void onCancel() {
			AppUtils.showToast(activity, "登录失败，您已取消授权！");
		}

		@Override
		public void onWeiboException(WeiboException e) {
			AppUtils.showToast(activity, "登录失败,授权异常：" + e.getMessage());
		}
	}

	// 处理授权获得到的accessToken
	private void handleAccessToken(Oauth2AccessToken token) {
		// The token is saved before the profile fetch, so the next login can skip authorization.
		// Long.parseLong throws if the uid is not numeric.
		AccessTokenKeeper.writeAccessToken(activity, token);
		final long uid = Long.parseLong(token.getUid());

		Thread t = new Thread(){
			@Override
			public void run() {
				showUserInfo(uid, mListener);
			}
		};
		t.start();
	}

	/**
	 * Builds a UserInfo with type 4 from the JSON reply. The uid goes into both userId and
	 * userAccount. A gender of "m" or "f" is mapped to its text, and any other value, including a
	 * missing one, becomes unknown. An empty reply or unparsable JSON ends here without any
	 * message.
	 */
	public RequestListener mListener = new RequestListener() {
		@Override
		public void onComplete(String response) {
			if (!TextUtils.isEmpty(response)) {
				JSONObject obj = null;
				try {
					obj = new JSONObject(response);
				} catch (JSONException e) {
					e.printStackTrace();
					return;
				}
				// When "id" is missing, optLong returns 0, so the user is stored with id 0 rather
				// than rejected.
				Long uid = obj.optLong("id", 0);
				String name = obj.optString("screen_name", "");
				String headUrl = obj.optString("profile_image_url", "");
				String sex = obj.optString("gender", "");

				UserInfo userInfo = new UserInfo();
				userInfo.type = 4;
				userInfo.userId = uid;
				userInfo.userAccount = uid + "";
				userInfo.nickName = name;
				userInfo.headImage = headUrl;
				if ("m".equals(sex)) {
					userInfo.gender = "男";
				} else if ("f".equals(sex)) {
					userInfo.gender = "女";
				} else {
					userInfo.gender = "未知";
				}
				LoginUtils.update(activity, null, userInfo, null);
			}
		}

		@Override
		public void onWeiboException(WeiboException e) {
			Log.e(logTag, e.getMessage());
			Toast.makeText(activity, "获取用户信息错误", Toast.LENGTH_SHORT).show();
		}
	};

	// OpenAPI接口地址
	protected static final String API_SERVER = "https://api.weibo.com/2";
	// 接口地址
	private static final SparseArray<String> apiUrls = new SparseArray<String>();
	static {
		apiUrls.put(0, API_SERVER + "/users/show.json");
		apiUrls.put(1, API_SERVER + "/users/domain_show.json");
		apiUrls.put(2, API_SERVER + "/users/counts.json");
	}

	public SinaLogin() {
		super();
	}

	/**
	 * 微博授权
	 * @param activity
	 */
	public void login(Activity activity) {
		// 新浪
		this.activity = activity;
		accessToken = AccessTokenKeeper.readAccessToken(activity);
		if (accessToken != null && accessToken.isSessionValid()) {
			handleAccessToken(accessToken);
		} else {
			weiboAuth = new WeiboAuth(activity, "YOUR_SINA_APP_KEY", "http://www.sina.com/",
					"statuses_to_me_read,follow_app_official_microblog,invitation_write");
			mSsoHandler = new SsoHandler(activity, weiboAuth);
			mSsoHandler.authorize(new AuthDialogListener(activity));
		}
	}

	/**
	 * 退出微博登录
	 * @param activity
	 */
	public void logout(Activity activity){
		AccessTokenKeeper.clear(activity);
	}

	/**
	 * 获取当前登录用的个人信息。
	 * 
	 * @param listener
	 *            异步请求回调接口
	 */
	public void showUserInfo(long uid, RequestListener listener) {
		WeiboParameters params = new WeiboParameters();
		params.put("uid", uid);
		requestAsync(apiUrls.get(0), params, "GET", listener);
	}

	/**
	 * 并发线程请求
	 * @param url
	 * @param params
	 * @param httpMethod
	 * @param listener
	 */
	protected void requestAsync(String url, WeiboParameters params,String httpMethod, RequestListener listener) {
		// This rejects the request with only a log entry when there is no token or any argument is
		// missing. In that case the listener is never called.
		if (accessToken == null || TextUtils.isEmpty(url)|| params == null || TextUtils.isEmpty(httpMethod)|| listener == null) {
			LogUtil.e("SinaLogin", "Argument error!");
			return;
		}
		params.put("access_token", accessToken.getToken());
		AsyncWeiboRunner.requestAsync(url, params, httpMethod, listener);
	}
}
