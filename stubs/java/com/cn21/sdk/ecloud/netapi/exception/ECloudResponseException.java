// Stand-in for the e-cloud SDK's ECloudResponseException: the cloud refused a request.
package com.cn21.sdk.ecloud.netapi.exception;

public class ECloudResponseException extends Exception {

	public ECloudResponseException(String message) {
		super(message);
	}
}
