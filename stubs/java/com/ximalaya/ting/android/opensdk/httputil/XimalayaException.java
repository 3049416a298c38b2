// Stand-in for the Ximalaya SDK's exception: an error number and its description.
package com.ximalaya.ting.android.opensdk.httputil;

public class XimalayaException extends Exception {

	public XimalayaException(int errorNo, String errorDesc) {
		super(errorNo + ": " + errorDesc);
	}
}
