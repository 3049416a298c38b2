// Stand-in for the telecom account SDK's exception: what a failed sign-in answers with.
package cn.com.chinatelecom.account.exception;

public class TelecomAccountException extends Exception {

	public TelecomAccountException(String message) {
		super(message);
	}
}
