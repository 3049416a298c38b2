/*
 * An activity that posts a status to Weibo, optionally with an image, and then finishes. toShare
 * packs the text and file path into the launching intent. onCreate reads them and either posts at
 * once with a stored, still-valid token, or starts SSO authorization. The SSO result comes back
 * through onActivityResult into AuthDialogListener, which saves the new token and posts.
 * requestListener reports the API response with toasts, signals ShareManager on success, and
 * authorizes again when the saved authorization is reported revoked.
 */
package com.telmerex.imusic.share.weibo;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;

import com.telmerex.globalLibrary.util.FileUtil;
import com.telmerex.imusic.share.ShareManager;
import com.telmerex.imusic.share.weibo.sina.AccessTokenKeeper;
import com.telmerex.imusic.utils.AppUtils;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuth;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.RequestListener;
import com.sina.weibo.sdk.openapi.StatusesAPI;
import com.sina.weibo.sdk.openapi.legacy.FriendshipsAPI;
import com.sina.weibo.sdk.openapi.models.ErrorInfo;
import com.sina.weibo.sdk.openapi.models.StatusList;

import java.io.File;

/**
 * 新浪微博分享
 * @ClassName: SinaWeiboV2
 */
public class SinaWeiboV2 extends Activity{

	/**
	 * These values are handed to WeiboAuth; REDIRECT_URL must match the redirect registered for
	 * the app key, as OAuth 2 requires.
	 */
	public static final String CONSUMER_KEY = "YOUR_WEIBO_APP_KEY";
	public static final String REDIRECT_URL = "http://www.sina.com/";
	public static final String SCOPE = "statuses_to_me_read,follow_app_official_microblog,invitation_write";
	/**
	 * WEIBO is the intent extra that holds the bundle; CONTENT and FILE are keys inside that
	 * bundle.
	 */
	public static final String WEIBO = "weibo";
	public static final String CONTENT = "content";
	public static final String FILE = "file";

	/**
	 * Coordinates are passed to every post call; nothing here assigns them, so they stay empty.
	 */
	String latitude = "";
	String longitude = "";

	String content;
	String filePath;
	private WeiboAuth mWeiboAuth;
	
	private Oauth2AccessToken mAccessToken;
	private SsoHandler mSsoHandler;
	private StatusesAPI mStatusesAPI;
	private ProgressDialog mShareProgress;
	
	public static void toShare(Context context, String content, String file) {
		if (context != null) {
			// Empty text is rejected with a toast before the activity starts; a null context does
			// nothing at all.
			if (TextUtils.isEmpty(content)) {
				AppUtils.showToast(context, "还是说点什么吧");
				return;
			}
			Intent intent = new Intent(context, SinaWeiboV2.class);
			// NEW_TASK lets callers start this activity from a non-Activity context.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			Bundle b = new Bundle();
			b.putString(CONTENT, content);
			b.putString(FILE, file);
			intent.putExtra(WEIBO, b);
			context.startActivity(intent);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle bundle = getIntent().getBundleExtra(WEIBO);
		// A launch without the bundle, as happens when the activity is not started through
		// toShare, closes at once.
		if (bundle == null) {
			AppUtils.showToast(this, "数据绑定失败，无法分享！");
			finish();
		} else {
			content = bundle.getString(CONTENT);
			filePath = bundle.getString(FILE);
			mAccessToken = AccessTokenKeeper.readAccessToken(this);
			// A saved, unexpired token skips authorization. Otherwise SSO runs, and the post waits
			// until AuthDialogListener gets a token.
			if (mAccessToken != null && mAccessToken.isSessionValid()) {
				shareWithToken(mAccessToken);
			} else {
				mWeiboAuth = new WeiboAuth(this, CONSUMER_KEY, REDIRECT_URL, SCOPE);
				mSsoHandler = new SsoHandler(this, mWeiboAuth);
				mSsoHandler.authorize(new AuthDialogListener());
			}
		}
	}

	private void shareWithToken(Oauth2AccessToken token) {
		mStatusesAPI = new StatusesAPI(token);
		// The progress dialog is shown before the follow request and the post. The follow call's
		// result is ignored on success and failure alike, so it never blocks or changes the post.
		showProgress();
		//关注官方微博
		new FriendshipsAPI(token).create(1719032712L, "示例音乐账号", new RequestListener() {
			
			@Override
			public void onWeiboException(WeiboException arg0) {
			}
			@Override
			public void onComplete(String arg0) {
			}
		});
		

		// update
		if (TextUtils.isEmpty(content)) {
			// This path calls finish() directly rather than dismissAndFinish; onDestroy then
			// dismisses the progress dialog shown above.
			AppUtils.showToast(this, "还是说点什么吧");
			finish();
		} else if (!TextUtils.isEmpty(filePath)) {// 上传图片
			Bitmap image = BitmapFactory.decodeFile(new File(filePath).getAbsolutePath());
			// A path starting with "http" is sent as a picture URL. An existing local file is
			// decoded and uploaded. A missing local file falls back to a text-only post.
			if (filePath.startsWith("http")) {
				mStatusesAPI.uploadUrlText(content, filePath, null, latitude, longitude, requestListener);
			} else if (FileUtil.fileExists(filePath)) {
				Bitmap bitmap = BitmapFactory.decodeFile(new File(filePath).getAbsolutePath());
				mStatusesAPI.upload(content, bitmap, latitude, longitude, requestListener);
			} else {
				mStatusesAPI.update(content, latitude, longitude, requestListener);
			}
		} else {
			mStatusesAPI.update(content, latitude, longitude, requestListener);
		}
	}

	/**
	 * 微博 OpenAPI 回调接口。
	 */
	private RequestListener requestListener = new RequestListener() {

		@Override
		public void onComplete(String response) {
			// An empty response shows no toast but still ends the activity.
			if (!TextUtils.isEmpty(response)) {
				// The response kind is told apart by its leading JSON key: a status list starts
				// with "statuses", and a single status starting with "created_at" is treated as a
				// successful post.
				if (response.startsWith("{\"statuses\"")) {
					// 调用 StatusList#parse 解析字符串成微博列表对象
					StatusList statuses = StatusList.parse(response);
					if (statuses != null && statuses.total_number > 0) {
						AppUtils.showToast(SinaWeiboV2.this, "获取微博信息流成功, 条数: "
								+ statuses.statusList.size());
					}
				} else if (response.startsWith("{\"created_at\"")) {
					AppUtils.showToast(SinaWeiboV2.this, "分享成功！");

					// Notifies ShareManager.feedBackHandler, if one is set, with the source
					// "Weibo".
					ShareManager.sendMessage("Weibo");
				} else {
					AppUtils.showToast(SinaWeiboV2.this, response);
				}
			}
			dismissAndFinish();
		}

		@Override
		public void onWeiboException(WeiboException e) {
			// The exception message is parsed as error JSON, and its error_code string chooses the
			// branch.
			ErrorInfo info = ErrorInfo.parse(e.getMessage());
			// Code 21332 clears the saved token and starts authorization again without finishing,
			// so a successful re-authorization posts the same content.
			if ("21332".equals(info.error_code)) {
				AppUtils.showToast(SinaWeiboV2.this, "授权已注销");
				AccessTokenKeeper.clear(SinaWeiboV2.this);
				// The auth objects are created here on demand because a valid saved token skipped
				// their creation in onCreate.
				if (mWeiboAuth == null) {
					mWeiboAuth = new WeiboAuth(SinaWeiboV2.this, CONSUMER_KEY, REDIRECT_URL, SCOPE);
				}
				if (mSsoHandler == null) {
					mSsoHandler = new SsoHandler(SinaWeiboV2.this, mWeiboAuth);
				}
				mSsoHandler.authorize(new AuthDialogListener());
			} else {
				if ("20019".equals(info.error_code)) {
					AppUtils.showToast(SinaWeiboV2.this, "不能重复分享相同内容");
				} else if (info.error != null || info.error_code != null || info.request != null) {
					AppUtils.showToast(SinaWeiboV2.this, "未知异常：" + info.toString());
				} else {
					AppUtils.showToast(SinaWeiboV2.this, "网络异常，无法分享");
				}
				dismissAndFinish();
			}
		}
	};

	/**
	 * 微博认证授权回调类。SSO 授权时，需要在 {@link #onActivityResult} 中调用 {@link SsoHandler#authorizeCallBack} 后，
	 * 该回调才会被执行。
	 */
	class AuthDialogListener implements WeiboAuthListener {

		@Override
		public void onComplete(Bundle values) {
			mAccessToken = Oauth2AccessToken.parseAccessToken(values);
			// A valid token is saved so later shares skip authorization, and posting starts.
			// Otherwise the returned code is shown and the activity ends.
			if (mAccessToken.isSessionValid()) {
				// 保存 Token
				AccessTokenKeeper.writeAccessToken(SinaWeiboV2.this, mAccessToken);
				shareWithToken(mAccessToken);
			} else {
				String code = values.getString("code");
				AppUtils.showToast(SinaWeiboV2.this, "授权失败," + "返回码[" + code + "]");
				dismissAndFinish();
			}
		}

		@Override
		public void onCancel() {
			AppUtils.showToast(SinaWeiboV2.this, "分享失败，您已取消授权！");
			dismissAndFinish();
		}

		@Override
		public void onWeiboException(WeiboException e) {
			AppUtils.showToast(SinaWeiboV2.this, "分享失败,授权异常：" + e.getMessage());
			dismissAndFinish();
		}
	}

	private void showProgress() {
		// The dialog is created once per activity and cannot be cancelled; any key event,
		// including back, ends the activity through dismissAndFinish.
		if (mShareProgress == null) {
			mShareProgress = new ProgressDialog(this);
			mShareProgress.setMessage("正在分享，请稍等！");
			mShareProgress.setIndeterminate(false);
			mShareProgress.setCancelable(false);
			mShareProgress.show();
			mShareProgress.setOnKeyListener(new DialogInterface.OnKeyListener() {
				@Override
				public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
					dismissAndFinish();
					return true;
				}
			});
		} else {
			if (!mShareProgress.isIndeterminate()) {
				mShareProgress.setMessage("正在分享，请稍等！");
				mShareProgress.show();
			}
		}
	}

	private void dismissAndFinish() {
		// showProgress sets indeterminate to false, so a dialog it created passes this check and
		// is dismissed before finish().
		if (mShareProgress != null && !mShareProgress.isIndeterminate()) {
			mShareProgress.dismiss();
		}
		finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The dialog is dismissed on every destroy, including paths that call finish() directly,
		// so its window does not outlive the activity.
		if (mShareProgress != null) {
			mShareProgress.dismiss();
		}
		mShareProgress = null;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// mSsoHandler is null when a saved token skipped authorization; otherwise this forwarding
		// is the only way AuthDialogListener receives the SSO result.
		if (mSsoHandler != null) {
			mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
	}
}
