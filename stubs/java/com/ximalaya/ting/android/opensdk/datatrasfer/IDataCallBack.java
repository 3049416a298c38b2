// Stand-in for the Ximalaya SDK's data callback, called on the main thread.
package com.ximalaya.ting.android.opensdk.datatrasfer;

public interface IDataCallBack<T> {

	void onSuccess(T object);

	void onError(int code, String message);
}
