// Stand-in for the telecom account SDK's QueryUserInfoParam: whose profile to read.
package cn.com.chinatelecom.account.lib.apk;

public class QueryUserInfoParam {
	public final String accessToken;

	public QueryUserInfoParam(String accessToken, String appId, String appSecret, String clientIp, String deviceId) {
		this.accessToken = accessToken;
	}
}
