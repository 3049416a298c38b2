// Stand-in for the e-cloud SDK's AccessTokenBean: the token a session signs in with.
package com.cn21.sdk.ecloud.netapi.bean;

public class AccessTokenBean {
	public String accessToken;
	public String expiresIn;
	public String refreshToken;
}
