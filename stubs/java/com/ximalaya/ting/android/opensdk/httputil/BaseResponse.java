// Stand-in for the Ximalaya SDK's BaseResponse: an okhttp reply's code and body.
package com.ximalaya.ting.android.opensdk.httputil;

import com.squareup.okhttp.Response;

import java.io.IOException;

public class BaseResponse {
	private final Response mResponse;

	public BaseResponse(Response response) {
		mResponse = response;
	}

	public int getStatusCode() {
		return mResponse.code();
	}

	public String getResponseBodyToString() throws IOException {
		return mResponse.body().string();
	}
}
