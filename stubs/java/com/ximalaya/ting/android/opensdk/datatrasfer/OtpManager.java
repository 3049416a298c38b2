// Stand-in for the Ximalaya SDK's OtpManager: keeps the one-time password that signed requests
// carry until it expires.
package com.ximalaya.ting.android.opensdk.datatrasfer;

public class OtpManager {
	private static OtpManager sInstance;
	private String mOtp;
	private long mExpireAt;

	public static synchronized OtpManager getInstanse() {
		if (sInstance == null) {
			sInstance = new OtpManager();
		}
		return sInstance;
	}

	/** expireIn is in seconds from now. */
	public synchronized void setOtp(String otp, long expireIn) {
		mOtp = otp;
		mExpireAt = System.currentTimeMillis() + expireIn * 1000;
	}

	/** The password while it is valid, else null. */
	synchronized String getOtp() {
		return System.currentTimeMillis() < mExpireAt ? mOtp : null;
	}
}
