// Stand-in for the telecom account SDK's AuthResult: result 0 with a token, or an error.
package cn.com.chinatelecom.account.lib.apk;

public class AuthResult {
	public int result;
	public String accessToken;
	public String errorDescription;
}
