// Stand-in for the welravia pay SDK's BaseResponse: the code and message of a payment answer.
package com.welravia.inapppaylib.bean.response;

public class BaseResponse {
	private final String mResCode;
	private final String mResMessage;

	public BaseResponse(String resCode, String resMessage) {
		mResCode = resCode;
		mResMessage = resMessage;
	}

	public String getRes_code() {
		return mResCode;
	}

	public String getRes_message() {
		return mResMessage;
	}
}
