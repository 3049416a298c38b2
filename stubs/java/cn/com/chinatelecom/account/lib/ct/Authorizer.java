// Stand-in for the telecom (eSurfing) account SDK. There is no account service: sign-in and account
// switching complete with a token for the stand-in account (user 1000000001, mobile 18900000001),
// which the content server stand-in maps to a user; its profile is read back for that token only.
package cn.com.chinatelecom.account.lib.ct;

import android.content.Context;

import cn.com.chinatelecom.account.lib.apk.AuthResult;
import cn.com.chinatelecom.account.lib.apk.QueryUserInfoParam;
import cn.com.chinatelecom.account.lib.apk.QueryUserInfoResult;

import org.json.JSONObject;

public class Authorizer {
	private static final String ACCESS_TOKEN = "esurfing-token-1000000001";
	private static final Authorizer sInstance = new Authorizer();

	public static void init(Context context, String appId, String appSecret) {
	}

	public static Authorizer getInstance(Context context) {
		return sInstance;
	}

	/** An AuthResult, as it would be, or a TelecomAccountException. */
	public Object eSurfingLogin(int loginType, int themeColor) {
		AuthResult result = new AuthResult();
		result.result = 0;
		result.accessToken = ACCESS_TOKEN;
		return result;
	}

	/** There is only the one account to switch to. */
	public Object eSurfingSwitch(int loginType, boolean showLastAccount) {
		return eSurfingLogin(loginType, 0);
	}

	/** The stand-in account's profile for its token; null for any other token. */
	public QueryUserInfoResult qrUserInfo(QueryUserInfoParam param) {
		if (!ACCESS_TOKEN.equals(param.accessToken)) {
			return null;
		}
		QueryUserInfoResult info = new QueryUserInfoResult();
		info.mobileName = "18900000001";
		info.userId = 1000000001L;
		info.nickName = "天翼用户";
		info.gender = 1;
		info.birthday = "1990-01-01";
		info.emailName = "";
		info.userIconUrl2 = "";
		return info;
	}

	/** The account pages live with the account service, so they cannot be opened. */
	public void openMyPage(String accessToken, CtListener listener) {
		try {
			listener.callBack(new JSONObject().put("result", -1).put("msg", "no account service"));
		} catch (Exception e) {
		}
	}
}
