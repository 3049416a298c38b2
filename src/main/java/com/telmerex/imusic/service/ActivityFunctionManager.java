/*
 * Static navigation helpers; each builds an Intent for one screen and starts it from the given
 * context. Data reaches the target screen only through Intent extras whose string keys must match
 * what that screen reads, so renaming a key here breaks it without any error. Most methods start
 * their screen unconditionally. The cloud-music and points-task entries first check the network
 * and login state, and may show a toast or send the user to login instead. The ring-box helpers
 * serialise a RingBox to JSON text and pass that text as an extra.
 */
package com.telmerex.imusic.service;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.cn21.sdk.ecloud.netapi.bean.AccessTokenBean;
import com.telmerex.globalLibrary.util.NetworkUtil;
import com.telmerex.imusic.controller.app.AppMainTabFragment;
import com.telmerex.imusic.controller.cloud.CloudMainActivity;
import com.telmerex.imusic.controller.cloud.CloudPhoneFileActivity;
import com.telmerex.imusic.controller.diy.DIYMainActivity;
import com.telmerex.imusic.controller.login.LoginActivity;
import com.telmerex.imusic.controller.lottery.LotteryMainActivity;
import com.telmerex.imusic.controller.more.MoreFreeDataActivity;
import com.telmerex.imusic.controller.more.SleepTimingSet;
import com.telmerex.imusic.controller.more.feedback.FeedBackWriteActivity;
import com.telmerex.imusic.controller.more.jifen.JiFenMissionActivity;
import com.telmerex.imusic.controller.more.msgcenter.MsgCateActivity;
import com.telmerex.imusic.controller.more.msgcenter.MsgCenterActivity;
import com.telmerex.imusic.controller.more.msgcenter.MsgCommentActivity;
import com.telmerex.imusic.controller.more.systemsettings.SysSettingsActivity;
import com.telmerex.imusic.controller.myself.CommendOrPresent;
import com.telmerex.imusic.controller.webview.WebViewActivity;
import com.telmerex.imusic.cr.MyColorRing;
import com.telmerex.imusic.cr.RingBoxActivity;
import com.telmerex.imusic.cr.RingListActivity;
import com.telmerex.imusic.utils.AppUtils;
import com.telmerex.net.imusic.element.RingBox;
import com.telmerex.net.imusic.element.UserInfo;

import org.json.JSONObject;

public class ActivityFunctionManager {
	
	public static void showFeedBackMain(Context context){
		context.startActivity(new Intent(context,FeedBackWriteActivity.class));
	}
	
	public static void showFeedBackWrite(Context context) {
		// Unlike showFeedBackMain, this goes through the screen's own show method and passes null
		// as its second argument.
		FeedBackWriteActivity.show(context,null);
	}
	
	public static void showSysSettings(Context context){
		context.startActivity(new Intent(context,SysSettingsActivity.class));
	}
	
	public static void showMsgNotification(Context context){
		context.startActivity(new Intent(context,MsgCenterActivity.class));
	}
	
	public static void showMsgCommentNotification(Context context){
		context.startActivity(new Intent(context,MsgCommentActivity.class));
	}
	
	public static void showMsgCenter(Context context){
		context.startActivity(new Intent(context, MsgCateActivity.class));
	}
	
	public static void showSleepTimingSet(Context context){
		context.startActivity(new Intent(context,SleepTimingSet.class));
	}
	
	public static void showFreeDataActivity(Context context){
		context.startActivity(new Intent(context,MoreFreeDataActivity.class));
	}
	
	public static void showLotteryMain(Context context) {
		context.startActivity(new Intent(context, LotteryMainActivity.class));
	}
	
	public static void showDIYMain(Context context) {
		Intent intent = new Intent(context, DIYMainActivity.class);
		// Every caller of this method sends theme as 0.
		intent.putExtra("theme", 0);
		context.startActivity(intent);
	}
	
	public static void showMyColorRing(Context context) {
		context.startActivity(new Intent(context, MyColorRing.class));
	}
	
	public static void showRingBox(Context context, String json, String parentPath) {
		Intent intent = new Intent(context, RingBoxActivity.class);
		intent.putExtra("json", json);
		intent.putExtra("parentPath", parentPath);
		Log.e("", "-=-=-=-=-=-=-=-" + json);
		context.startActivity(intent);
	}
	
	public static void showRingBox(Context context, RingBox ringBox, String parentPath) {
		try {
			// Delegates to the string overload. If toJSON throws, the trace is printed and no
			// screen opens.
			showRingBox(context, ringBox.toJSON(null).toString(), parentPath);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public static void showRingBoxForMy(Context context, RingBox ringBox) {
		try {
			// Sends the same json extra plus ismy set to true, but no parentPath. As in the
			// overload above, a serialisation failure only prints the trace.
			JSONObject obj = ringBox.toJSON(null);
			Intent intent = new Intent(context, RingBoxActivity.class);
			intent.putExtra("json", obj.toString());
			intent.putExtra("ismy", true);
			context.startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public static void showRingList(Context context) {
		context.startActivity(new Intent(context, RingListActivity.class));
	}
	
	public static void showRingList(Context context, int id, String title) {
		// The id and title extras tell the list screen which list to show; the one-argument
		// overload sends neither.
		Intent intent = new Intent(context, RingListActivity.class);
		intent.putExtra("id", id);
		intent.putExtra("title", title);
		context.startActivity(intent);
	}
	
	public static void showWebViewUI(Context context, String title, String url) {
		Intent intent = new Intent(context, WebViewActivity.class);
		// FLAG_ACTIVITY_NEW_TASK is required when the context is not an Activity, such as an
		// application context, so any caller can open the page.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("web_view_title_extra", title);
		intent.putExtra("web_view_url_extra", url);
		context.startActivity(intent);
	}

	public static void showWebViewUI(Context context, String title, String url,
			String title2) {
		Intent intent = new Intent(context, WebViewActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("web_view_title_extra", title);
		intent.putExtra("web_view_url_extra", url);
		// The fourth argument is stored under the show-loading key, not under a title key.
		intent.putExtra("web_view_show_loading_extra", title2);
		context.startActivity(intent);
		
	}
	
	public static void showCommendOrPresent(Context context, String title, int type, long resid, long parentId, String parentPath, int restype){
		Intent intent = new Intent(context,CommendOrPresent.class);
		intent.putExtra("title", title);
		intent.putExtra("type", type);
		intent.putExtra("resid", resid);
		intent.putExtra("parentid", parentId);
		intent.putExtra("parentPath", parentPath);
		intent.putExtra("restype", restype);
		context.startActivity(intent);
	}
	
	public static void showPlayListCollectorFragment(Activity context ,long sceneId) {
	}
	
	public static void showApp(Context ctx) {    
		ctx.startActivity(new Intent(ctx, AppMainTabFragment.class));
    }
	
	/**
	 * 如果当前是手机号登陆，直接打开主页面。如果非手机 号登陆，打开登陆页面
	 */
	public static void showCloudMusic(Context ctx) {
		try{
			// Offline, the user only gets a toast and no screen starts.
			if (NetworkUtil.isNetworkConnectivity(ctx)) {
				UserInfo userInfo = UserInfoManager.getInstance().getUserInfo();
				// Opens the cloud screen only when the mobile is exactly 11 characters long and
				// differs from the one excluded literal. For example, a 10-character mobile fails
				// this check and falls through to login.
				if (userInfo != null && userInfo.mobile != null && userInfo.mobile.length() == 11 && !userInfo.mobile.equals("00000000000")) {
					ctx.startActivity(new Intent(ctx,CloudMainActivity.class));
				}else{
					// A logged-in account (loginAccountId above 0) without a usable mobile gets a
					// toast asking for phone-number login before the login screen opens. With no
					// user info at all, login opens without the toast.
					if (userInfo != null && userInfo.loginAccountId > 0) {
						AppUtils.showToast(ctx, "请使用手机号登录");
					}
					ctx.startActivity(new Intent(ctx,LoginActivity.class));
				}
			}else {
                AppUtils.showToast(ctx, "请检查网络连接");
			}
		}catch(Exception e){
			// Any failure, such as getUserInfo throwing, is only printed, and the user sees
			// nothing.
			e.printStackTrace();
		}
		
	}

	/**
	 * tokenBean must not be null; its access token, expiry and refresh token travel as three
	 * separate extras.
	 */
	public static void showCloudLocal(Context ctx, String account,AccessTokenBean tokenBean) {
		Intent intent = new Intent(ctx,CloudPhoneFileActivity.class);
		intent.putExtra("account", account);
		intent.putExtra("accessToken", tokenBean.accessToken);
		intent.putExtra("expiresIn", tokenBean.expiresIn);
		intent.putExtra("refreshToken", tokenBean.refreshToken);
		ctx.startActivity(intent);
	}
	
	/**
	 * 积分任务
	 */
	public static void showJifenMission(Context ctx) {
		try{
			if (NetworkUtil.isNetworkConnectivity(ctx)) {
				UserInfo userInfo = UserInfoManager.getInstance().getUserInfo();
				// Any account with loginAccountId above 0 may open the mission screen. Unlike
				// showCloudMusic, no mobile check is made here.
				if (userInfo != null && userInfo.loginAccountId > 0) {
					ctx.startActivity(new Intent(ctx,JiFenMissionActivity.class));
				}else {
					ctx.startActivity(new Intent(ctx,LoginActivity.class));
				}
			}else {
                AppUtils.showToast(ctx, "请检查网络连接");
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}

}
