/*
 * Login state guards the DIY ringback-tone setting flow. callLogin sorts a user into three
 * outcomes: proceed through the callback, go to the phone-verification screen, or go to the login
 * screen. functionDiyColouring applies the same rules before it calls setDiyColourRing. That
 * method shows a progress indicator and asks DIYManager whether the tone service and the DIY
 * feature are open. It then confirms with the user and sends the setting request, whose result is
 * delivered to setDiyHandler, or it shows a description dialog. User actions are reported as
 * analytics events through MobclickAgent.
 */
package com.telmerex.imusic.controller.diy.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;

import com.telmerex.imusic.controller.diy.DIYManager;
import com.telmerex.imusic.controller.diy.Lib_Discover_Hot;
import com.telmerex.imusic.controller.diy.record.Settings;
import com.telmerex.imusic.controller.diy.tools.CrDIYCutManager;
import com.telmerex.imusic.dialog.DialogManager;
import com.telmerex.imusic.service.UserInfoManager;
import com.telmerex.imusic.utils.AppUtils;
import com.telmerex.net.imusic.CmdCrDiyIsOpen;
import com.telmerex.net.imusic.element.DiyProduct;
import com.telmerex.net.imusic.element.UserInfo;
import com.umeng.analytics.MobclickAgent;

public class FunctionUtil {

	public static FunctionUtil instantce;

	/**
	 * 检测是否登录
	 *
	 * @param mContext
	 * @param callBack
	 */
	public void callLogin(final Activity mContext, final CallBack callBack) {
		// Outcomes: no stored user opens login; a positive account id proceeds unless mobileSource
		// is nonzero and the mobile is empty, which shows a "bind your phone number first" toast
		// and opens verification; a non-positive account id proceeds only when a stored mobile of
		// at least 11 characters exists, otherwise login opens. The callback never runs on a
		// redirect path.
		UserInfo info = UserInfoManager.getInstance().getUserInfo(mContext);
		if (info != null) {
			long loginAccountId = info.loginAccountId;
			String userMobile = info.mobile;
			int mobileSource = info.mobileSource;
			if (loginAccountId > 0) {
				if (mobileSource != 0 && TextUtils.isEmpty(userMobile)) {// 账号后台登陆和手机号为空，跳转到修改手机号
					AppUtils.showToast(mContext, "请先绑定手机号码");
					Intent intent = new Intent();
					intent.setClassName(mContext, "com.telmerex.imusic.controller.login.Verification");
					mContext.startActivity(intent);
				} else {
					callBack.success();
				}
			} else {
				if (userMobile != null && userMobile.length() >= 11) {
					//账号登陆后填了手机号，即本地有手机号。
					callBack.success();
				} else {
					Settings.jumpLogin(mContext);
				}
			}
		} else {
			Settings.jumpLogin(mContext);
		}
	}

	/**
	 * 设置彩铃逻辑
	 *
	 */
	public void functionDiyColouring(final Activity mContext,
									 final DiyProduct product, final Lib_Discover_Hot.ProgressImpl progressImpl,
									 final Handler handler, final Handler setDiyHandler,final String comeType) {
		// The positive-account branch repeats callLogin's rules inline, so a change to the login
		// rules must be made in both places; the other two cases go through callLogin with a
		// callback that continues the setting flow.
		UserInfo info = UserInfoManager.getInstance().getUserInfo(mContext);
		if (info == null) {
			callLogin(mContext, new CallBack() {
				@Override
				public void success() {
					setDiyColourRing(mContext, product, progressImpl, handler,setDiyHandler,comeType);
				}
			});
		} else {
			long loginAccountId = info.loginAccountId;
			String userMobile = info.mobile;
			int mobileSource = info.mobileSource;
			if (loginAccountId > 0) {//登陆用户
				if (mobileSource != 0 && TextUtils.isEmpty(userMobile)) {// 账号登陆和手机号为空，跳转到修改手机号
					AppUtils.showToast(mContext, "请先绑定手机号码");
					Intent intent = new Intent();
					intent.setClassName(mContext, "com.telmerex.imusic.controller.login.Verification");
					mContext.startActivity(intent);
				} else {
					setDiyColourRing(mContext, product, progressImpl, handler,setDiyHandler,comeType);
				}
			} else {//未登陆用户，跳到登陆界面先登陆
				callLogin(mContext, new CallBack() {
					@Override
					public void success() {
						setDiyColourRing(mContext, product, progressImpl, handler,setDiyHandler,comeType);
					}
				});
			}

		}
	}

	/**设置彩铃
	 */
	public void setDiyColourRing(final Activity mContext,final DiyProduct product, final Lib_Discover_Hot.ProgressImpl progressImpl,
								 Handler handler, final Handler setDiyHandler,final String comeType) {
		// errorBack, callBackSuccess and callBackfaile close the progress shown here.
		progressImpl.showPregressImpl("请稍等......", true);
		// The check is asynchronous; each of the three callbacks first closes the progress
		// indicator that was opened just above.
		DIYManager.getInstance().DiyOpenCheck(mContext,
				new DIYManager.CallBackIsOpenDataImpl() {
					@Override
					public void errorBack(String errorMsg) {
						progressImpl.closePregressImpl();
						// A transport error is reported only as a toast asking the user to check
						// the network and retry; no dialog is shown.
						AppUtils.showToast(mContext, "请您检查网络再试！");
					}

					@Override
					public void callBackSuccess(CmdCrDiyIsOpen obj) {
						progressImpl.closePregressImpl();
						// Only when both flags equal 1 does the user get the confirmation dialog
						// naming the product; any other combination falls through to the
						// description dialog.
						if (obj.response.crOpen == 1 && obj.response.crDiyOpen == 1) {
							try {
								DialogManager.showAlertDialog(mContext, "DIY提示",
										"是否把 \"" + product.diyName + "\" 设置为彩铃？",
										"确定", new DialogManager.IClickListener() {

											@Override
											public boolean click(
													Dialog dialog,
													View view) {
												// The progress indicator reopened here is not closed
												// anywhere in this method, so whatever handles the
												// reply on setDiyHandler has to close it.
												progressImpl
														.showPregressImpl(
																"请稍等......",
																true);
												// The label "设彩铃1" maps to the event id
												// activity_diy_set_rbt_1 in
												// onUmengClickSongFeedBack.
												onUmengClickSongFeedBack(mContext, comeType,product.diyType,"设彩铃1");
												// An exception thrown while starting the request is
												// discarded, and the click handler still returns
												// true.
												try {
													DIYManager
															.getInstance()
															.setDiyCustomConfig(
																	mContext,
																	product.diyId,
																	product.diyType,
																	setDiyHandler);
												} catch (Exception e) {
												}
												return true;
											}

										}, "取消",
										new DialogManager.IClickListener() {
											@Override
											public boolean click(Dialog dialog,
																 View view) {
												dialog.dismiss();
												return true;
											}
										});
							} catch (Exception e) {
								// A failure while building the dialog is shown to the user as a
								// warning toast carrying the exception message.
								AppUtils.showToastWarn(mContext, e.getMessage());
							}

						} else if (obj.response.crOpen == 0) {
							// crOpen of 0 opens the description dialog with true; the other branch
							// covers crOpen not 0 with crDiyOpen not 1 and passes false.
							CrDIYCutManager.showDIYDescDialog(mContext, product.diyId + "", "",true,"取消");
						} else {
							CrDIYCutManager.showDIYDescDialog(mContext,product.diyId + "","" ,false,"取消");
						}
					}

					@Override
					public void callBackfaile(String errorMsg) {
						progressImpl.closePregressImpl();
						// A failed check is treated the same way as crOpen being 0: the
						// description dialog opens with true.
						CrDIYCutManager.showDIYDescDialog(mContext,product.diyId + "","" ,true,"取消");
					}
				});
	}

	/**
	 * Maps the action label to an event id and the diy type to a suffix. For example, from "hot",
	 * type 2 and "设彩铃1" send activity_diy_set_rbt_1 with the value "hot|录一段". An unknown label
	 * sends an empty event id; a type other than 1, 2 or 3 sends nothing.
	 */
	void onUmengClickSongFeedBack(Context context, String from,int diyType, String cloickType) {
		String cloickTypeName = "";
		if(cloickType.equals("播放")) {
			cloickTypeName = "activity_diy_play";
		}else if(cloickType.equals("停止")) {
			cloickTypeName = "activity_diy_stop";
		}else if(cloickType.equals("设彩铃")) {
			cloickTypeName = "activity_diy_set_rbt";
		}else if(cloickType.equals("设来电")) {
			cloickTypeName = "activity_diy_set_ringtone";
		}else if(cloickType.equals("设闹钟")) {
			cloickTypeName = "activity_diy_set_alarmtone";
		}else if(cloickType.equals("设彩铃1")) {
			cloickTypeName = "activity_diy_set_rbt_1";
		}else if(cloickType.equals("设彩铃2")) {
			cloickTypeName = "activity_diy_set_rbt_2_ok";
		}
		if (diyType==1) {
			MobclickAgent.onEvent(context,cloickTypeName,from+"|小剪刀");
		}else if (diyType==2) {
			MobclickAgent.onEvent(context,cloickTypeName,from+"|录一段");
		}else if (diyType==3) {
			MobclickAgent.onEvent(context,cloickTypeName,from+"|写一段");
		}
	}

	/**
	 * Called by callLogin only when the user counts as logged in; no method is called on the
	 * redirect paths.
	 */
	public interface CallBack{
		void success();
	}
}
