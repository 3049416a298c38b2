/*
 * Drives telecom-account login and account switching through the Authorizer SDK, which the
 * constructor must initialize before any other call. Each entry point runs the SDK call on an
 * AsyncTask and reports failures as toasts. On success it starts a plain thread that queries the
 * user profile with the returned access token and maps it into a local UserInfo. That UserInfo
 * goes to LoginUtils.update, with UIhandler messages 1 and 2 opening and closing a progress dialog
 * whose handle is kept in the dialog field.
 */
package com.telmerex.cn21.util;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.Toast;

import cn.com.chinatelecom.account.exception.TelecomAccountException;
import cn.com.chinatelecom.account.lib.apk.AuthResult;
import cn.com.chinatelecom.account.lib.apk.QueryUserInfoParam;
import cn.com.chinatelecom.account.lib.apk.QueryUserInfoResult;
import cn.com.chinatelecom.account.lib.ct.Authorizer;

import com.telmerex.imusic.controller.login.LoginUtils;
import com.telmerex.imusic.dialog.DialogManager;
import com.telmerex.net.imusic.element.UserInfo;

/**
 * 天翼帐号登录
 */
public class SurfingLogin {
	private String dialog;
	private Context context;
	private Authorizer auth;
	/**
	 * Authorizer.init runs before getInstance so the instance kept in auth is configured for every
	 * later login, switch and profile query.
	 */
	public SurfingLogin(Context context){
		this.context = context;
		Authorizer.init(context, "APP_ID_PLACEHOLDER", "APP_SECRET_PLACEHOLDER");
		auth = Authorizer.getInstance(context);
	}
	/**
	 * 
	* @Description: eSurfing Login
	 */
	public void requestESurfingLogin(final int loginType,int themeColor,boolean is) {
		new AsyncTask() {
			@Override
			protected void onPostExecute(Object result) {
				super.onPostExecute(result);
				// onPostExecute runs on the main thread, so the toasts are shown directly; a null
				// result, an exception object and a nonzero result code each end with a toast and
				// no profile update.
				if(result!=null){
					if(result instanceof TelecomAccountException){//天翼帐号接口错误
						TelecomAccountException ae = (TelecomAccountException) result;
						Toast.makeText(context, "天翼帐号接口错误，请检查天翼帐号和系统的配置！",Toast.LENGTH_LONG).show();
					}else{//成功获取到
						AuthResult authResult=(AuthResult)result;
						final String accessToken = authResult.accessToken;
						if(authResult.result==0){
							// qrUserInfo is a blocking network call, so it runs on its own thread;
							// updateTYToUserInfo therefore runs off the UI thread and reaches the
							// UI only through UIhandler.
							new Thread(){
								public void run(){
									QueryUserInfoParam param = new QueryUserInfoParam(accessToken, "APP_ID_PLACEHOLDER", "APP_SECRET_PLACEHOLDER", UdbConnectionUtil.getIpAddress(), null);
									QueryUserInfoResult userInfo = auth.qrUserInfo(param);
									updateTYToUserInfo(accessToken, userInfo);
								}
							}.start();
						}else{
							Toast.makeText(context, authResult.errorDescription, Toast.LENGTH_SHORT).show();
						}
					}
				}else{
					Toast.makeText(context, "authResult is null", Toast.LENGTH_SHORT).show();
				}
			}
			@Override
			protected Object doInBackground(Object... params) {
				return auth.eSurfingLogin(loginType,3);
			}
		}.execute();
	}
	
	/**
	 * The handler binds to the looper of the thread that constructs this object; what 1 opens the
	 * progress dialog and stores its handle, and what 2 closes the dialog under that handle.
	 */
	Handler UIhandler = new Handler(Looper.myLooper()){
    	public void handleMessage(android.os.Message msg) {
    		switch (msg.what) {
    		case 1:
    			dialog = DialogManager.showProgressDialog(context, "请稍后...", null);
				break;
    		case 2:
    			DialogManager.closeDialog(dialog);
    			break;
    		}	
    		super.handleMessage(msg);
    	};
    };
    
    /**
     * 更新天翼用户信息到本地
     */
    private void updateTYToUserInfo(final String accessToken,QueryUserInfoResult n){
    	// A null profile returns before message 1, so no progress dialog is opened.
    	if(n == null){
    		return;
    	}
    	UserInfo u = new UserInfo();
    	u.type = 1;
    	u.mobile = n.mobileName;
    	u.userId = n.userId;
    	u.userAccount = n.userId+"";
    	u.nickName = n.nickName;
    	// Gender code 2 maps to 女, 1 to 男, and any other value, such as 0, to 未知.
    	if(n.gender ==2)
			u.gender = "女";
		else if(n.gender ==1)
			u.gender = "男";
		else
			u.gender = "未知";
    	u.birthday = n.birthday;
    	u.email = n.emailName;
    	u.headImage = n.userIconUrl2;
    	// The dialog opened here is closed only when LoginUtils calls updateOK.
    	UIhandler.sendEmptyMessage(1);
    	LoginUtils.update(context, accessToken, u, new LoginUtils.IUpdateListener() {
			@Override
			public void updateOK(boolean isToStore) {
				UIhandler.sendEmptyMessage(2);
			}
		});
    }
    
    /**
     * 切换天翼帐号
     */
    public void switchAccount(){
    	new AsyncTask() {
			@Override
			protected Object doInBackground(Object... params) {
				return auth.eSurfingSwitch(1, false);
			}
			@Override
			protected void onPostExecute(Object result) {
				// A null result is not an exception, so it falls to the else branch and reaches
				// the "返回为null" toast.
				if(result instanceof TelecomAccountException){//天翼帐号接口错误
					TelecomAccountException ae = (TelecomAccountException) result;
					Toast.makeText(context, "天翼帐号接口错误，请检查天翼帐号和系统的配置！",Toast.LENGTH_LONG).show();
				}else{//成功获取到
					final AuthResult authResult=(AuthResult)result;
					if(authResult!=null){
						if(authResult.result==0){
							final String accessToken= authResult.accessToken;
							new Thread(){
								public void run(){
									QueryUserInfoParam param = new QueryUserInfoParam(accessToken, "APP_ID_PLACEHOLDER", "APP_SECRET_PLACEHOLDER", UdbConnectionUtil.getIpAddress(), null);
									QueryUserInfoResult userInfo = auth.qrUserInfo(param);
									updateTYToUserInfo(accessToken, userInfo);
								}
							}.start();
						}else{
							// Duration 1 equals Toast.LENGTH_LONG.
							Toast.makeText(context, authResult.errorDescription, 1).show();
						}
					}else{
						Toast.makeText(context, "返回为null", 1).show();
					}
				}
			}
		}.execute();
    }
    
	
}
