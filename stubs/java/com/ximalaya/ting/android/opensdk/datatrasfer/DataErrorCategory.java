// Stand-in for the Ximalaya SDK's DataErrorCategory: the error an open-platform reply carries.
package com.ximalaya.ting.android.opensdk.datatrasfer;

public class DataErrorCategory {
	private final int mErrorNo;
	private final String mErrorDesc;

	DataErrorCategory(int errorNo, String errorDesc) {
		mErrorNo = errorNo;
		mErrorDesc = errorDesc;
	}

	public int getErrorNo() {
		return mErrorNo;
	}

	public String getErrorDesc() {
		return mErrorDesc;
	}
}
