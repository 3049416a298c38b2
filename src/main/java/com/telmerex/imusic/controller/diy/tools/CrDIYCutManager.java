/*
 * Coordinates two flows around ring editing and DIY ringtone subscription. Cutting asks DIYManager
 * for a ring's details, builds a "RING_EDIT" intent from them and passes it to a CallBack,
 * optionally returning it as the Activity result. Subscription checks the user's DIY and ring-back
 * status, broadcasts the outcome, and for a non-subscriber shows an order dialog built from a
 * server DialogElement; its OK button sends a CmdGetDialog request through doCmdGetDialog. The
 * static ProgressFlag (the id of the current progress dialog), timer and isDiyUser are shared
 * across these calls. showDIYDescDialog with a Handler expects DIYUserToOpen to have created
 * ProgressFlag first.
 */
package com.telmerex.imusic.controller.diy.tools;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.telmerex.imusic.controller.diy.DIYMakeMainActivity;
import com.telmerex.imusic.controller.diy.DIYManager;
import com.telmerex.imusic.utils.AppUtils;
import com.telmerex.imusic.dialog.DialogManager;
import com.telmerex.net.NetworkManager;
import com.telmerex.net.handler.QuietHandler;
import com.telmerex.net.imusic.CmdCrDiyIsOpen;
import com.telmerex.net.imusic.CmdGetDialog;
import com.telmerex.net.imusic.element.DialogElement;
import com.telmerex.net.imusic.element.Ring;

import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicReference;

/**
 * 彩铃裁切及自制铃声用户开通管理
 */
public class CrDIYCutManager {

	/**
	 * Set by the check in DIYUserToOpen: true only when both crDiyOpen and crOpen equal 1, and
	 * false for every other reply, including a failed check.
	 */
	public static boolean isDiyUser = false;
	/**
	 * Holds the id returned by DialogManager.showProgressDialog so that later callbacks can close
	 * that same dialog; each DIYUserToOpen call replaces the whole reference.
	 */
	private static AtomicReference<String> ProgressFlag;
	/**
	 * One shared timeout for doCmdGetDialog; it is cancelled and nulled when a new request starts
	 * or when a reply arrives.
	 */
	private static Timer timer;
	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 0:

				break;
			case 1:

				break;
			}
		};
	};

	/**
	 * Gets the built edit intent on success and null when the ring description request fails.
	 */
	public interface CallBack {
		/**
		 * 执行回调方法
		 * 
		 * @param intent
		 *            需要携带的数据 return null 执行失败或其他中断情况
		 */
		void exec(Intent intent);
	}

	/**
	 * 彩铃裁切(先裁切后设置彩铃)
	 * 
	 * @param resId
	 *            资源ID
	 * @param source
	 *            请求来源：2 时设置结果并关闭当前界面
	 * @param callBack
	 *            回调改进方法
	 */
	public static void CrDIYCut(final Context context, long resId,
			final int source, final CallBack callBack) {
		// The handler gets msg.what 0 with a HashMap of ring details, or 1 with an optional error
		// text in msg.obj.
		DIYManager.getInstance().getRingDes(context, resId,
				new Handler() {

					@Override public void handleMessage(android.os.Message msg) {
					super.handleMessage(msg);
					switch (msg.what) {
					//返回数据信息
					case 0:
						HashMap<String,Object> hashMap =  (HashMap<String,Object>)msg.obj;
						String downloadUrl = (String) hashMap.get("downloadUrl");
						// With no download URL the method returns without calling callBack, so the
						// caller gets neither an intent nor null.
						if (downloadUrl == null || "".equals(downloadUrl)) {
							return;
						}
						int resId = (Integer) hashMap.get("resId");
						String songName = (String) hashMap.get("songName");

						System.out.println("crdiy : 参数：resId:"+resId +" musicName :"+songName+" uri :"+downloadUrl);
						Intent intent = new Intent(
								"com.telmerex.imusic.crdiy.RING_EDIT",
								Uri.parse(downloadUrl));
						// Adds ".mp3" unless the name already contains it, e.g. "Song" becomes
						// "Song.mp3" and "Song.mp3" stays the same.
						intent.putExtra("musicName", songName.contains(".mp3") ? songName
								: songName + ".mp3");
						// imusic的resid
						intent.putExtra("resId", resId);
						intent.putExtra("lyric", (String)hashMap.get("lyric"));

						// For source 2 the context must be an Activity; the result is set and the
						// Activity finished before callBack runs.
						if (source == 2) {
							((Activity) context).setResult(Activity.RESULT_OK,
									intent);
							((Activity) context).finish();
						}

						if (callBack != null) {
							callBack.exec(intent);
						}
						break;
					// On failure callBack gets null first, then an alert shows the server text or
					// a default message.
					case 1:
							if (callBack != null) {
								callBack.exec(null);
							}
							if(msg.obj!=null){
								DialogManager.showAlertDialog(
										context, "提示", msg.obj.toString(), null, null,
										"返回", null);
							}else{
								DialogManager.showAlertDialog(
										context, "提示", "此资源不支持该操作", null, null,
										"返回", null);
							}
						break;

					default:
						break;
					}
					}
				});
	}
	
	/**
	 * 跳转自制铃声主界面
	 * @param context
	 * @param resId :自制铃声ID
	 */
	public static void jumpToDIY(Context context,long resId){
		Intent intent = new Intent(context,
				DIYMakeMainActivity.class);
		// The id is narrowed to int and stored under "ResId", a different key from the "resId"
		// extra that CrDIYCut uses.
		intent.putExtra("ResId", (int)resId);
		context.startActivity(intent);
	}
	
	/**
	 * 彩铃裁切（取裁切列表中的歌曲）
	 * @param context 
	 */
	public static void DIYCutInitMusic(final Context context,final CallBack callBack){
		// Only the first ring in the returned list is cut, with source 1 so the caller is not
		// finished; an empty list or a failed request never calls callBack.
		DIYManager.getInstance().getDIYCuttingList(context, 1,1,
				 new Handler(){
					public void handleMessage(android.os.Message msg) {	
						if(msg.what == 0 && msg.obj!=null){
							List<Ring> list =  (List<Ring>) msg.obj;
							if(list.size()>0){
								//取第一首
								CrDIYCut(context, list.get(0).resId,1,callBack);
							}
						}
						super.handleMessage(msg);
					}
			});	
	}
	

	/**
	 * If set, it receives message 1 from the 15-second timeout in doCmdGetDialog.
	 */
	private static Handler timerHandler;

	/**
	 * 自制铃声用户开通模块（固定接口）
	 * @param context 调用的界面
	 * @param diyId 自制铃声id
	 * @param alertTips 是否弹出确认框
	 * @param isShowCancel 当前未使用
	 * @param fromActivity 从哪个界面过来
	 * @param handle  //如果不为空，则handle.sendEmptyMessage(0)和handle.sendEmptyMessage(1)分别表示成功和失败
	 */
	public static void DIYUserToOpen(final Context context, final String diyId,
			final boolean alertTips, final boolean isShowCancel,final String fromActivity,final Handler handle) {
		// A new reference each call; without alertTips it holds null, and the later closeDialog
		// calls get null.
		ProgressFlag = new AtomicReference<String>();
		if(alertTips){
			ProgressFlag.set(DialogManager
					.showProgressDialog(context, "正在请求数据,请您稍等...", null));
		}
		// msg.what 0 carries a CmdCrDiyIsOpen reply; any other value is handled as a failed check.
		DIYManager.getInstance().DiyOpenCheck(context, new Handler(){
			public void handleMessage(android.os.Message msg) {
				if (msg.what == 0) {
					CmdCrDiyIsOpen cmdCrDiyIsOpen = (CmdCrDiyIsOpen) msg.obj;
					// 已经是自制铃声用户
					if (cmdCrDiyIsOpen.response.crDiyOpen == 1
							&& cmdCrDiyIsOpen.response.crOpen == 1) {
                        // 友盟统计数据
                        AppUtils.onUMengEvent(context, "activity_diy_set_rbt_1",fromActivity);

                        // 关闭进度框
						DialogManager.closeDialog(ProgressFlag
								.get());
						isDiyUser = true;

						// 发送广播
						Intent intent = new Intent();
						// Only the subscribed branch adds canCancelOrder, so receivers of this
						// action can tell the cases apart by that extra.
						intent.setAction("com.fenberen.diy.isCRUser");
						intent.putExtra("canCancelOrder", cmdCrDiyIsOpen.response.canCancelOrder);
						context.sendBroadcast(intent);
						if (handle != null)
							handle.sendEmptyMessage(0);
					} else {    // 非自制铃声用户
						// Here handle gets no message and the progress dialog stays open; when
						// alertTips is true, showDIYDescDialog closes it and reports the outcome.
						isDiyUser = false;

						// 发送广播
						Intent intent = new Intent();
						intent.setAction("com.fenberen.diy.isCRUser");
						context.sendBroadcast(intent);

						if (alertTips) {    // 显示提示框
							boolean needOpenCr = false;
							// 彩铃开通标识（0：未开通）
							if (cmdCrDiyIsOpen.response.crOpen == 0) {       // 彩铃功能未开通
								needOpenCr = true;
							}
							CrDIYCutManager.showDIYDescDialog(context, diyId, fromActivity,needOpenCr, handle);
						}
					}
                } else {
                    // A failed check clears the flag, broadcasts without extras, closes the
                    // progress dialog and reports failure (1).
                    isDiyUser = false;
                    Intent intent = new Intent();
                    intent.setAction("com.fenberen.diy.isCRUser");
                    context.sendBroadcast(intent);
                    DialogManager.closeDialog(ProgressFlag
                            .get());
                    if (handle != null)
                        handle.sendEmptyMessage(1);
                }
				super.handleMessage(msg);
			}
		});
	}

    /**
     * 显示自制铃声开通描述框（默认）
     * @param context 当前的activity
     * @param diyId 自制铃声id
     * @param comefrom 从哪个界面过来
     * @param needOpenCr 是否需要开通彩铃，true：需要开通 false:不需要开通彩铃
     * @param handle
     */
    public static void showDIYDescDialog(final Context context,final String diyId,final String comefrom,final boolean needOpenCr,final Handler handle) {
		// Closes the progress dialog through ProgressFlag without a null check, so it relies on
		// DIYUserToOpen having created the reference.
		DIYManager.getInstance().getDIYWidows(context, new Handler(){
			public void handleMessage(android.os.Message msg) {
				// 关闭加载框
				DialogManager.closeDialog(ProgressFlag
						.get());
				if (msg.what == 0) {
					showOrderDialog(context, (DialogElement)msg.obj, diyId, comefrom, needOpenCr, handle);
				}else{
					// On failure handle gets 1, and msg.obj is printed, which expects a non-null
					// error object.
					if (handle != null)
						handle.sendEmptyMessage(1);
					System.out.println("~~~~~~~~~"+msg.obj.toString());
				}
				super.handleMessage(msg);
			}
		});
	}


    /**
     * 显示精彩订购对话框
     * @param context  接收订购的界面
     * @param element  服务器返回的对象
     * @param comefrom   界面来源标识
     * @param needOpenCr 是否需要开通彩铃
     * @param handle
     */
    public static void showOrderDialog(final Context context,final DialogElement element,final String diyId,
										final String comefrom,final boolean needOpenCr,final Handler handle) {
        // Only the first extButtons entry is used, as the price text.
        final DIYOrderDialog dialog = DIYOrderDialog.createDialog(context);
        if(element.extButtons!=null&&element.extButtons.size()>0){
            //开通按钮
            dialog.setPriceTextView(element.extButtons.get(0).text);
        }

        System.out.println("===========dlgElement.message==============" + element.message);
        String[] msg = element.message.trim().split("<br>");

        LinearLayout contentView = (LinearLayout) dialog
                .getContentView();


        dialog.setCancelable(true);
        // 体验按钮
        dialog.setCancelButton(null, new DialogManager.IClickListener() {

            @Override
            public boolean click(Dialog Dialog, View view) {
                // 友盟统计数据
                AppUtils.onUMengEvent(context, "activity_diy_set_rbt_2_save",comefrom);
                if (handle != null)
                    handle.sendEmptyMessage(1);
                dialog.dismiss();
                return false;
            }
        });


        final DialogElement.Button btndata;

        // The OK button is added only when the server sends buttons, and only the first button's
        // text and url are used.
        if(element.buttons!=null&&element.buttons.size()>0){
            btndata = element.buttons.get(0);
            dialog.setOKButton(btndata.text, new DialogManager.IClickListener() {

                @Override
                public boolean click(Dialog Dialog, View view) {
                    if (needOpenCr) {   // 彩铃需要开通
                        // 统计
                        AppUtils.onUMengEvent(context, "activity_diy_set_rbt_3",comefrom);
                    }else{  // 彩铃不需要开通
                        // 统计
                        AppUtils.onUMengEvent(context, "activity_diy_set_rbt_2_ok",comefrom);
                    }
                    // Only a url starting with "http:" sends the request; any other url just
                    // records the event.
                    if (btndata.url.startsWith("http:")) {
                        CrDIYCutManager.doCmdGetDialog(context, btndata.url,diyId, handle);
                        return true;
                    }
                    return true;
                }
            });
        }

		// The dialog is shown only for an Activity that is not finishing or restricted; an
		// exception from show is printed and ignored.
		if(context != null && context instanceof Activity){
			Activity activity = (Activity)context;
			if(activity != null && !activity.isFinishing() && !activity.isRestricted()){
				try {
					dialog.show();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}else{
			Log.d("imusic", "currentActivity has finished when show dialog in DIYOrderDialog...");
		}

        // Back is consumed on both key down and key up but dismisses only on up, so one press
        // closes the dialog once.
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

            public boolean onKey(DialogInterface dialog, int keyCode,
                                 KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    if (event.getAction() == KeyEvent.ACTION_UP) {
                        dialog.dismiss();
                    }
                    return true;
                }
                return false;
            }
        });
	}

    /**
     * 显示精彩订购对话框（自定义取消按钮文字）
     * @param context  接收订购的界面
     * @param element  服务器返回的对象
     * @param comefrom   界面来源标识
     * @param needOpenCr 是否需要开通彩铃
     * @param cancelText 取消按钮文字
     */
    public static void showOrderDialog(final Context context,final DialogElement element,final String diyId,
										final String comefrom,final boolean needOpenCr,final String cancelText) {
        // Same as the Handler variant, except cancel only records analytics and dismisses, and OK
        // sends the request with no handle.
        final DIYOrderDialog dialog = DIYOrderDialog.createDialog(context);
        if(element.extButtons!=null&&element.extButtons.size()>0){
            //开通按钮
            dialog.setPriceTextView(element.extButtons.get(0).text);
        }

        System.out.println("===========dlgElement.message==============" + element.message);
        String[] msg = element.message.trim().split("<br>");

        LinearLayout contentView = (LinearLayout) dialog
                .getContentView();


        dialog.setCancelable(true);
        // 体验按钮
        dialog.setCancelButton(null, new DialogManager.IClickListener() {

            @Override
            public boolean click(Dialog Dialog, View view) {
                // 友盟统计数据
                AppUtils.onUMengEvent(context, "activity_diy_set_rbt_2_save",comefrom);
                dialog.dismiss();
                return false;
            }
        });


        final DialogElement.Button btndata;

        if(element.buttons!=null&&element.buttons.size()>0){
            btndata = element.buttons.get(0);
            dialog.setOKButton(btndata.text, new DialogManager.IClickListener() {

                @Override
                public boolean click(Dialog Dialog, View view) {
                    if (needOpenCr) {   // 彩铃需要开通
                        // 统计
                        AppUtils.onUMengEvent(context, "activity_diy_set_rbt_3",comefrom);
                    }else{  // 彩铃不需要开通
                        // 统计
                        AppUtils.onUMengEvent(context, "activity_diy_set_rbt_2_ok",comefrom);
                    }
                    if (btndata.url.startsWith("http:")) {
                        CrDIYCutManager.doCmdGetDialog(context, btndata.url,diyId, null);
                    }
                    return true;
                }
            });
        }

		if(context != null && context instanceof Activity){
			Activity activity = (Activity)context;
			if(activity != null && !activity.isFinishing() && !activity.isRestricted()){
				try {
					dialog.show();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}else{
			Log.d("imusic", "currentActivity has finished when show dialog in DIYOrderDialog...");
		}

        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

            public boolean onKey(DialogInterface dialog, int keyCode,
                                 KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    if (event.getAction() == KeyEvent.ACTION_UP) {
                        dialog.dismiss();
                    }
                    return true;
                }
                return false;
            }
        });
        // The cancel text is applied after the dialog has been shown.
        dialog.setCancelText(cancelText);
	}

	/**
	 * Shows a progress dialog, starts a 15-second timeout and sends CmdGetDialog to httpUrl;
	 * whether the progress dialog is still showing decides whether a late reply is acted on.
	 */
	private static void doCmdGetDialog(final Context context, String httpUrl,final String diyId,
			final Handler handle) {
		// Created lazily because this can run before any DIYUserToOpen call has set the reference.
		if(ProgressFlag == null)
			ProgressFlag = new AtomicReference<String>();
		ProgressFlag.set(DialogManager
				.showProgressDialog(context, "正在请求数据,请您稍等...", null));
		// Cancelling the old timer keeps only one timeout pending when requests overlap.
		if(timer != null){
			timer.cancel();
			timer = null;
		}
		timer = new Timer();
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				if(timerHandler != null){
					timerHandler.sendEmptyMessage(1);
				}
			}
		}, 15000);
		CmdGetDialog cmdGetDialog = new CmdGetDialog();
		cmdGetDialog.httpUrl = httpUrl;
		NetworkManager.getInstance().connector(context, cmdGetDialog, new QuietHandler(context) {
			@Override
			protected void networkEnd(Object data) {
				// A reply that arrives once the progress dialog is no longer showing is dropped,
				// with no toast, no handle message and no timer cancel.
				if(ProgressFlag != null && !DialogManager.isProgressShowing(ProgressFlag.get()))
					return;
				CmdGetDialog cmdDialog = (CmdGetDialog) data;
				try{
					if(timer != null){
						timer.cancel();
						timer = null;
					}
					if(ProgressFlag != null)
					DialogManager.closeDialog(ProgressFlag
							.get());
					// Shows the server's resInfo, or a default success text when it is null.
					AppUtils.showToast(context,
							cmdDialog.response.resInfo == null ? "彩铃开通成功"
									: cmdDialog.response.resInfo);
					if (handle != null)
						handle.sendEmptyMessage(0);
				}catch(Exception e){
					e.printStackTrace();
				}
			};
			
			@Override
			public void networkError(Object data, String errorCode,
					String errorMessage) {
				try {
					// Failure goes to handle before the showing check, so it is reported even when
					// the rest of the error handling is skipped.
					if (handle != null)
						handle.sendEmptyMessage(1);
					if (!DialogManager.isProgressShowing(ProgressFlag.get()))
						return;
					if (data != null) {
						CmdGetDialog cmdDialog = (CmdGetDialog) data;
						// A server result text is shown as a local dialog; without it a toast
						// shows errorMessage, or a default network-failure text when that is
						// empty.
						if (cmdDialog.response.result != null) {
							DialogManager.showLocalDialog(context,
									cmdDialog.response.result, false, false,
									null);
						} else {
							AppUtils.showToast(context,
									TextUtils.isEmpty(errorMessage) ? "联网失败"
											: errorMessage);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					AppUtils.showToast(context,
							TextUtils.isEmpty(errorMessage) ? "联网失败"
									: errorMessage);
				}
				
				// Reached only if the showing check did not return early; in that early case the
				// timer and progress dialog are left as they are.
				if(timer != null){
					timer.cancel();
					timer = null;
				}
				DialogManager.closeDialog(ProgressFlag
						.get());
			}
		});
	}

    /**
     * 显示自制铃声开通描述框（自定义取消按钮文字）
     * @param context 当前的activity
     * @param diyId 自制铃声id
     * @param comefrom 从哪个界面过来
     * @param needOpenCr 是否需要开通彩铃
     * @param cancelText 取消按钮文字
     */
    public static void showDIYDescDialog(final Context context,final String diyId,final String comefrom,final boolean needOpenCr,final String cancelText) {
		// Unlike the Handler variant, this one opens its own progress dialog before fetching the
		// dialog content.
		if(ProgressFlag == null)
			ProgressFlag = new AtomicReference<String>();
		// 显示加载框
		ProgressFlag.set(DialogManager
				.showProgressDialog(context, "正在请求数据,请您稍等...", null));
		DIYManager.getInstance().getDIYWidows(context, new Handler(){
			public void handleMessage(android.os.Message msg) {
				// 关闭加载框
				if (ProgressFlag != null && ProgressFlag.get() != null)
					DialogManager.closeDialog(ProgressFlag
							.get());
				if (msg.what == 0) {
					showOrderDialog(context, (DialogElement)msg.obj, diyId, comefrom, needOpenCr, cancelText);
				}else{
					// With no handle to notify, a failure is only printed, and msg.obj is expected
					// to be non-null.
					System.out.println("~~~~~~~~~"+msg.obj.toString());
				}
				super.handleMessage(msg);
			}
		});
	}

}
