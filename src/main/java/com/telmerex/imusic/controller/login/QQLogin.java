/*
 * Signs in through the QQ SDK and passes the resulting profile to LoginUtils.update as a type-2
 * user. When no valid session exists, qqLogin starts the SDK login with the get_simple_userinfo
 * scope; otherwise it goes straight to loadUserInfo. BaseUIListener calls loadUserInfo once that
 * login completes. loadUserInfo fetches the profile with the session's token and maps it into the
 * app's UserInfo.
 */
package com.telmerex.imusic.controller.login;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.telmerex.imusic.utils.AppUtils;
import com.telmerex.net.imusic.element.UserInfo;
import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import org.json.JSONObject;

public class QQLogin {
	
	private Activity activity;
	private BaseUIListener uiListener;
	public Tencent mTencent;
	
	public QQLogin(Activity activity){
		try {
			this.activity=activity;
			mTencent=Tencent.createInstance("YOUR_QQ_APP_ID", activity.getApplicationContext());
			uiListener=new BaseUIListener();
		} catch (Exception e) {
			e.printStackTrace();
			
		}
	}

	public void qqLogin(){
		try {
			  if (!mTencent.isSessionValid())
			  {
			       mTencent.login(activity, "get_simple_userinfo", uiListener);
			  }else{
				  loadUserInfo();
			  }
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void logout(Context context){
		mTencent.logout(context);
	}
	
	private class BaseUIListener implements IUiListener{

		public void onCancel() {
			AppUtils.showToast(activity, "已取消");
		}

		public void onComplete(Object arg0) {
			loadUserInfo();

		}

		public void onError(UiError arg0) {
			String errorMsg=arg0.errorMessage;
			String errorDetail=arg0.errorDetail;
			
			// Both error paths show the SDK's message and detail together in a single toast.
			AppUtils.showToast(activity, "errorMsg:"+errorMsg+"errorDetail:"+errorDetail);
		}
		
	}
	
	private void loadUserInfo(){
		try {

			 final QQToken qqToken = mTencent.getQQToken();
			 final String openId = qqToken.getOpenId();
			 com.tencent.connect.UserInfo user = new com.tencent.connect.UserInfo(activity, qqToken);
			 user.getUserInfo(new IUiListener()
			 {
			 @Override
			 public void onComplete(Object obj)
			 {
				try {
					  JSONObject json=(JSONObject) obj;
					  Log.i("AAA", "=======qq Login====222=="+json.toString());
					  // The openId becomes userAccount, and since no userId is set, update also
					  // sends it as the user id. The raw gender text is left for update to turn
					  // into a code.
					  UserInfo info= new UserInfo();
					  info.type=2;
					  info.userAccount=openId;
					  info.nickName=json.optString("nickname");
					  info.headImage=json.optString("figureurl_1");
					  info.bigHeadImage=json.optString("figureurl_2");
					  String gender=json.optString("gender");
					  info.gender=gender;
					  // No token and no listener are passed, so update saves no token, and the
					  // result shows only through update's toasts and its screen handling.
					  LoginUtils.update(activity, null, info, null);
				} catch (Exception e) {
					e.printStackTrace();
				}
			 }
			 @Override
			 public void onCancel()
			 {
				 AppUtils.showToast(activity, "已取消");
			 }
			 @Override
			 public void onError(UiError uiError)
			 {
				 AppUtils.showToast(activity, "errorMsg:"+uiError.errorMessage+"errorDetail:"+uiError.errorDetail);
			 }
			 });
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
}
