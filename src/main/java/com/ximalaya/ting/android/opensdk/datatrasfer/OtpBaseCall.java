/*
 * Runs an HTTP request and, when the server's parsed error category has number 300, fetches a
 * fresh one-time password, stores it in OtpManager, and repeats the original request once. doSync
 * returns the body string or throws XimalayaException, while doAsync reports through the caller's
 * IHttpCallBack. Both follow the same order: the original call, error parsing through
 * CommonRequest.parseResponseHandler, an OTP request signed with the common app secret, then a
 * rebuilt GET of assembleRequestUrl. Local error numbers are 601 for a failed signed build, 603
 * for unparseable data and 604 for transport failures.
 */
package com.ximalaya.ting.android.opensdk.datatrasfer;

import android.text.TextUtils;

import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.ximalaya.ting.android.opensdk.httputil.BaseBuilder;
import com.ximalaya.ting.android.opensdk.httputil.BaseCall;
import com.ximalaya.ting.android.opensdk.httputil.BaseResponse;
import com.ximalaya.ting.android.opensdk.httputil.IHttpCallBack;
import com.ximalaya.ting.android.opensdk.httputil.XimalayaException;

import java.io.IOException;
import java.util.Map;

import org.json.JSONObject;

public class OtpBaseCall {
	/**
	 * Returns the body on status 200, or the retried body after an OTP refresh. A non-300 error
	 * that has a description is not thrown; the method falls through and returns null.
	 */
	public static String doSync(Request call, Map<String, String> params,
			String appSecret, String assembleRequestUrl) throws XimalayaException{
		String responseResult = null;
		try {
			Response response = BaseCall.doSync(call);
			// Wrapped before the status check because parseResponseHandler takes the BaseResponse
			// form of a failed response.
			BaseResponse baseResponse = new BaseResponse(response);
			//code==200，为请求成功，则返回请求到到字符串
			if (response.code() == 200) {
				responseResult = response.body().string();
			}
			//code！=200，为请求失败；错误码为300时重新获取otp后再请求原数据，其他错误码返回null
			else {
				DataErrorCategory eCategory = CommonRequest.getInstanse().parseResponseHandler(baseResponse);
				// A null category or an empty description counts as unparseable and ends in the
				// 603 throw of the outer else.
				if(eCategory!=null&&!TextUtils.isEmpty(eCategory.getErrorDesc())) {
					if (eCategory.getErrorNo() == 300) {
						//重新获取otp
						Request.Builder builder = null;
						try {
							builder = BaseBuilder.urlPost(
									"https://api.ximalaya.com/openapi-platformcoorp-authenticate-app/platformcoorp/generate_otp",
									CommonRequest.getInstanse()
											.assembleCommonParams(), CommonRequest
											.getInstanse().getAppsecret());
						} catch (Exception e) {
							// The builder stays null when this step fails, so throwing here keeps
							// builder.build() from being reached with null.
							throw new XimalayaException(601,"exception occurs when caculate signature");
						}
						Response tempResponse = BaseCall.doSync(builder.build());
						BaseResponse tempBaseResponse = new BaseResponse(tempResponse);
						// A failed OTP fetch ends the call, and the original request is not
						// repeated.
						if(tempBaseResponse.getStatusCode()!=200) {
							DataErrorCategory tempEc = CommonRequest.getInstanse().parseResponseHandler(tempBaseResponse);
							if(tempEc!=null&&!TextUtils.isEmpty(tempEc.getErrorDesc())) {
								throw new XimalayaException(tempEc.getErrorNo(),tempEc.getErrorDesc());
							} else {
								throw new XimalayaException(603,"parse data error");
							}
						} else {
							try {
								String resultString = tempResponse.body().string();
								JSONObject jsonObject = new JSONObject(resultString);
								// Missing fields raise no error here, because optString and
								// optLong return defaults instead of throwing. Only a body read
								// failure or malformed JSON reaches the catch.
								OtpManager.getInstanse().setOtp(jsonObject.optString("otp"), jsonObject.optLong("expire_in"));
							}catch(Exception e) {
								throw new XimalayaException(603,"parse data error");
							}
							//继续请求请求原数据
							Request dataRequest = null;
							try {
								// The first Request is not reused. The GET is rebuilt from the
								// URL, CommonParams(params) and appSecret after the new OTP has
								// been stored.
								dataRequest = BaseBuilder.urlGet(assembleRequestUrl,
										CommonRequest.CommonParams(params),
										appSecret).build();
							} catch (Exception e) {
								throw new XimalayaException(603,"parse data error");
							}
							// Only one retry happens. A second 300 here is thrown like any other
							// error and does not start another OTP fetch.
							Response dataResponse = BaseCall.doSync(dataRequest);
							BaseResponse dataBaseResponse = new BaseResponse(dataResponse);
							if(dataBaseResponse.getStatusCode()!=200) {
								DataErrorCategory dataEc = CommonRequest.getInstanse().parseResponseHandler(dataBaseResponse);
								if(dataEc!=null&&!TextUtils.isEmpty(dataEc.getErrorDesc())) {
									throw new XimalayaException(dataEc.getErrorNo(),dataEc.getErrorDesc());
								} else {
									throw new XimalayaException(603,"parse data error");
								}
							} else {
								// This path reads the body through BaseResponse, while the first
								// success path reads response.body() directly.
								responseResult = dataBaseResponse.getResponseBodyToString();
							}
						}
					}
				} else {
					throw new XimalayaException(603,"parse data error");
				}
			}
		} catch (IOException e) {
			// Every IOException becomes 604, with a generic text when the exception carries no
			// message.
			if (TextUtils.isEmpty(e.getMessage())) {
				throw new XimalayaException(604,"http error");
			} else {
				throw new XimalayaException(604,e.getMessage());
			}
		}
		return responseResult;
	}

	/**
	 * The first request runs through BaseCall.doAsync, but the OTP fetch and the retry use
	 * BaseCall.doSync inside onResponse. They therefore block whatever thread delivers that
	 * callback. Each path through onResponse ends in a single callBack call.
	 */
	public static void doAsync(Request call, final IHttpCallBack callBack,final Map<String, String> params,
									  final String appSecret, final String assembleRequestUrl) {
		BaseCall.doAsync(call, new IHttpCallBack() {
			
			@Override
			public void onResponse(Response response) {
				BaseResponse baseResponse = new BaseResponse(response);
				if(baseResponse.getStatusCode()==200) {
					// The original Response is passed on unread, so the caller consumes the body.
					callBack.onResponse(response);
				} else {
					DataErrorCategory eCategory = CommonRequest.getInstanse().parseResponseHandler(baseResponse);
					if(eCategory!=null&&!TextUtils.isEmpty(eCategory.getErrorDesc())) {
						if (eCategory.getErrorNo() == 300) {
							//重新获取otp
							Request.Builder builder = null;
							try {
								builder = BaseBuilder.urlPost(
										"https://api.ximalaya.com/openapi-platformcoorp-authenticate-app/platformcoorp/generate_otp",
										CommonRequest.getInstanse()
												.assembleCommonParams(),
										CommonRequest.getInstanse()
												.getAppsecret());
							} catch (Exception e) {
								// Where doSync throws, this path reports the error and returns, so
								// nothing continues with a null builder.
								callBack.onFailure(601,"exception occurs when caculate signature");
								return;
							}
							Response tempResponse = null;
							try {
								tempResponse = BaseCall.doSync(builder.build());
							} catch (IOException e) {
								if (TextUtils.isEmpty(e.getMessage())) {
									callBack.onFailure(604,"http error");
								} else {
									callBack.onFailure(604,e.getMessage());
								}
								return;
							}
							BaseResponse tempBaseResponse = new BaseResponse(tempResponse);
							if(tempBaseResponse.getStatusCode()==200) {
								try {
									String resultString = tempResponse.body().string();
									JSONObject jsonObject = new JSONObject(resultString);
									OtpManager.getInstanse().setOtp(jsonObject.optString("otp"), jsonObject.optLong("expire_in"));
								}catch(Exception e) {
									callBack.onFailure(603,"parse data error");
									return;
								}
								//继续请求请求原数据
								Request dataRequest = null;
								try {
									dataRequest = BaseBuilder.urlGet(assembleRequestUrl,
											CommonRequest.CommonParams(params),
											appSecret).build();
								} catch (Exception e) {
									// Here a failed rebuild of the data request is reported as
									// 601, while doSync reports the same step as 603.
									callBack.onFailure(601,"exception occurs when caculate signature");
									return;
								}
								Response dataResponse = null;
								try {
									dataResponse = BaseCall.doSync(dataRequest);
								} catch (IOException e) {
									if (TextUtils.isEmpty(e.getMessage())) {
										callBack.onFailure(604,"http error");
									} else {
										callBack.onFailure(604,e.getMessage());
									}
									return;
								}
								BaseResponse dataBaseResponse = new BaseResponse(dataResponse);
								if(dataBaseResponse.getStatusCode()==200) {
									callBack.onResponse(dataResponse);
								} else {
									DataErrorCategory dataEc = CommonRequest.getInstanse().parseResponseHandler(dataBaseResponse);
									if(dataEc!=null&&!TextUtils.isEmpty(dataEc.getErrorDesc())) {
										callBack.onFailure(dataEc.getErrorNo(),dataEc.getErrorDesc());
									} else {
										callBack.onFailure(603,"parse data error");
									}
								}
							} else {
								DataErrorCategory tempEc = CommonRequest.getInstanse().parseResponseHandler(tempBaseResponse);
								if(tempEc!=null&&!TextUtils.isEmpty(tempEc.getErrorDesc())) {
									callBack.onFailure(tempEc.getErrorNo(),tempEc.getErrorDesc());
								} else {
									callBack.onFailure(603,"parse data error");
								}
							}
						} else {
							// Non-300 errors reach the callback here, whereas doSync returns null
							// for them.
							callBack.onFailure(eCategory.getErrorNo(),eCategory.getErrorDesc());
						}
					} else {
						callBack.onFailure(603,"parse data error");
					}
				}
				
			}
			
			@Override
			public void onFailure(int errorNo, String errorDesc) {
				// Transport failures from BaseCall.doAsync are forwarded unchanged, with no OTP
				// handling.
				callBack.onFailure(errorNo, errorDesc);
			}
		});
	}
}
