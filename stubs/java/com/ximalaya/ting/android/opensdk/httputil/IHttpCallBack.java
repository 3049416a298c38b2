// Stand-in for the Ximalaya SDK's HTTP callback.
package com.ximalaya.ting.android.opensdk.httputil;

import com.squareup.okhttp.Response;

public interface IHttpCallBack {

	void onResponse(Response response);

	void onFailure(int errorNo, String errorDesc);
}
