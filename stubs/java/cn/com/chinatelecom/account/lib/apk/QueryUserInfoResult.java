// Stand-in for the telecom account SDK's QueryUserInfoResult: a signed-in user's profile. gender
// is 1 for male and 2 for female.
package cn.com.chinatelecom.account.lib.apk;

public class QueryUserInfoResult {
	public String mobileName;
	public long userId;
	public String nickName;
	public int gender;
	public String birthday;
	public String emailName;
	public String userIconUrl2;
}
