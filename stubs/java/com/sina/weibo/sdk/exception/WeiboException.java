// Stand-in for the Weibo SDK's WeiboException; its message is the error reply's JSON.
package com.sina.weibo.sdk.exception;

public class WeiboException extends RuntimeException {

	public WeiboException(String message) {
		super(message);
	}
}
