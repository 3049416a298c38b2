/*
 * Wraps an arbitrary command object and drives it by reflection. prepare scans the object's
 * declared fields for request, response, cmdId, cacheTimeOut, reqMethod and httpUrl, and must run
 * first because it fills every field the other methods read. getReqData and getGETReqParams
 * flatten the request's non-constant fields plus appended params into reqData. setResResult parses
 * the reply into the response field, through the response type's fromJSON method when one exists
 * and through Gson otherwise. isError, getResCode and getResInfo read resCode and resInfo from the
 * reply unless setNetworkState has overridden them.
 */
package com.telmerex.net;

import android.text.TextUtils;

import com.telmerex.net.util.DataConvertUtil;
import com.telmerex.net.util.GSONUtil;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class AutoParserCommand implements ICommand {

	public static final String TAG = "AutoParserCommand";

	private Object cmdObject = null;

	/**
	 * Extra parameters from appendReqParams; prepareRequest copies them after the request fields,
	 * so they win when a name is the same.
	 */
	protected Map<String, Object> mAppendReqParams;
	public Map<String, Object> reqData = null;

	public String reqHttpUrl = null;
	/**
	 * Overwritten in prepare when the command declares a reqMethod field, even if that field is
	 * null; returned by getConnectorType.
	 */
	public String reqMethod = "GET";
	public List<Field> reqFields;
	private Field fldRequest = null;
	private Field fldResponse = null;

	private Field fldReqHeader = null;
	private Method mthSetNetConfig = null;
	private int cacheTimeOut = 0;

	private Field fldReqHdCmd = null;

	private Object objRequest = null;
	private Object objResponse = null;

	private JSONObject jsonRequest = null;
	private JSONObject jsonResponse = null;

	private Method mthFromJson = null;

	/**
	 * 服务命令id
	 * */
	public String cmdId = "";

	/**
	 * Taken from the command's getMarkId method, falling back to cmdId when missing or empty.
	 */
	public String markId="";

	public String responseData = null;

	/**
	 * @category 用户自设定errorCode状态
	 * */
	private boolean isUserSetErrorState = false;
	/**
	 * @category 用户自设定resInfo
	 * */
	private String userResInfo = "";
	/**
	 * @category 用户自设定errorCode
	 * */
	private String userResCode = "";

	private AutoParserCommand() {

	}

	public AutoParserCommand(Object obj) {
		cmdObject = obj;
	}

	public Object getCmdObject() {
		return cmdObject;
	}

	public Object getObjResponse() {
		return objResponse;
	}

	public Object getObjRequest() {
		return objRequest;
	}

	/**
	 * 立即设置Response数据
	 * 
	 * @param object
	 */
	public void setObjResponse(Object object) {
		// Sets the field only when the object's class equals the declared field type exactly, so
		// subclass instances are ignored, and only after prepare has found the response field.
		if (object != null) {
			if (fldResponse != null) {
				if (fldResponse.getType().equals(object.getClass())) {
					try {
						if (object != null) {
							fldResponse.set(cmdObject, object);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
	}

	public boolean prepare() {
		boolean ret = false;
		if (cmdObject != null) {
			ret = true;

			// The field list is rebuilt on each call, so prepare can be repeated.
			reqFields = new ArrayList<Field>();

			Field[] flds = cmdObject.getClass().getDeclaredFields();
			for (Field fld : flds) {
				fld.setAccessible(true);

				// Names match case-insensitively, so "Request" also matches; if several fields
				// match, the last one scanned wins.
				if (fld.getName().equalsIgnoreCase("request")) {
					fldRequest = fld;
					try {
						objRequest = fld.get(cmdObject);
					} catch (Exception e) {
						e.printStackTrace();
					}
					reqFields = new ArrayList<Field>();
					// The request's fields, including inherited ones, become the parameter list.
					Class clazz = objRequest.getClass();
					getAllField(clazz, reqFields);
				} else if (fld.getName().equalsIgnoreCase("response")) {
					fldResponse = fld;
					try {
						objResponse = fld.get(cmdObject);
					} catch (Exception e) {
						e.printStackTrace();
					}

					// Only methods declared on the response type itself are searched, not
					// inherited ones, and the first name that matches "fromJSON" in any case is
					// used.
					Method[] mths = fldResponse.getType().getDeclaredMethods();
					for (Method mth : mths) {
						if (mth.getName().equalsIgnoreCase("fromJSON")) {
							mthFromJson = mth;
							break;
						}
					}
				}  else if (fld.getName().equalsIgnoreCase(
						"cmdId")) {
					try {
						cmdId = (String) fld.get(cmdObject);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}else if(fld.getName().equalsIgnoreCase("cacheTimeOut")){
					// When present, cacheTimeOut, reqMethod and httpUrl override the defaults with
					// the command's own values.
					cacheTimeOut = (Integer)getFieldValue(cmdObject, fld);
				}else if(fld.getName().equalsIgnoreCase("reqMethod")){
					reqMethod = (String)getFieldValue(cmdObject, fld);
				}else if(fld.getName().equalsIgnoreCase("httpUrl")){
					reqHttpUrl = (String)getFieldValue(cmdObject, fld);
				}
			}

			// Only the first method named getMarkId in any case is invoked, with no arguments.
			Method[] mthds = cmdObject.getClass().getDeclaredMethods();
			for (Method mth : mthds) {
				if (mth.getName().equalsIgnoreCase("getMarkId")) {
					try {
						markId = (String) mth.invoke(cmdObject);
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
				}
			}

			if(markId==null||markId.length()==0){
				markId=cmdId;
			}

			// 设置了reqHttpUrl时cmdId可以为空，其它情况下cmdId不能为空
			if(((reqHttpUrl == null)&&(fldRequest==null||fldResponse==null||TextUtils.isEmpty(cmdId)))||(reqHttpUrl!=null&&fldResponse==null)){
				// Reached when no httpUrl is set and request, response or cmdId is missing, or
				// when httpUrl is set but response is missing; with an httpUrl, only the response
				// field is required.
				ret = false;
				System.out.print("Command object is error,does't containt request and response method, or request and response object is null");
			}else if(reqHttpUrl == null&&TextUtils.isEmpty(cmdId)){
				ret=false;
				Log.error("网络命令参数cmd号有误，请确保网络对象中包含正确的cmd号。");
			}
		} else {
			System.out.println("module protocol:cmdObject is null");
		}
		return ret;
	}

	/**
	 * Walks the class and its superclasses up to Object. Names made only of capitals and
	 * underscores, such as "MAX_SIZE", are treated as constants and skipped, while "pageNo" is
	 * kept.
	 */
	private void getAllField(Class clazz, List<Field> listFld) {
		Field[] flds = clazz.getDeclaredFields();
		Pattern pattern = Pattern.compile("[_A-Z]*");
		for (Field fld : flds) {
			fld.setAccessible(true);
			if (!pattern.matcher(fld.getName()).matches()) {// 过滤常量
				listFld.add(fld);
			}
		}
		if (clazz.getGenericSuperclass() != null) {
			getAllField(clazz.getSuperclass(), listFld);
		}
	}

	private Object getFieldValue(Object ojb, Field fld) {
		Object ret = null;
		if (ojb != null && fld != null) {
			try {
				fld.setAccessible(true);
				ret = fld.get(ojb);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return ret;
	}

	private void setFieldValue(Object obj, Field fld, Object value) {
		if (obj != null && fld != null) {
			try {
				fld.set(obj, value);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public String getResData() {
		return responseData;
	}

	@Override
	public void setResResult(String result) throws Exception {
		// An unparseable string is logged and ignored, which leaves any earlier response data in
		// place.
		JSONObject json = null;
		try {
			JSONObject jobj = new JSONObject(result);
			json = jobj;
		} catch (JSONException e) {
			e.printStackTrace();
		}

		if (json != null) {
			setResResult(json);
		}
	}

	@Override
	public void setResResult(JSONObject json) throws Exception {
		responseData = json.toString();

		StringBuilder sb = new StringBuilder();
		jsonResponse = json;
		// Gson path: a new object of the declared type replaces the current response.
		if (mthFromJson == null) {
			objResponse = GSONUtil.getGsonInstence().fromJson(responseData,
					fldResponse.getType());
			if (fldResponse != null) {
				try {
					fldResponse.set(cmdObject, objResponse);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} else {
			// fromJSON path: a missing response is created with the no-arg constructor, filled and
			// stored through setObjResponse; an existing one is filled in place.
			if (objResponse == null) {
				objResponse = fldResponse.getType().newInstance();
				mthFromJson.invoke(objResponse, jsonResponse);
				setObjResponse(objResponse);
			} else {
				mthFromJson.invoke(objResponse, jsonResponse);
			}
		}
	}

	@Override
	public String getHttpUrl() {
		// 查看命令是否设置URL
		String httpUrl = "";
		// A non-empty command url wins; otherwise the "httpUrl" value from NetConfig is used,
		// defaulting to "".
		if (reqHttpUrl != null && reqHttpUrl.length() != 0) {
			httpUrl = reqHttpUrl;
		} else {
			httpUrl = NetConfig.getStringConfig("httpUrl", "");
		}
		return httpUrl;
	}

	private void prepareRequest() {
		if (objRequest != null) {
			// Values are read fresh on each call, so changes made to the request object after
			// prepare are sent; null values are kept as entries.
			reqData = getValuesFromFields(objRequest, reqFields);
		}
		if (reqData == null) {
			reqData = new HashMap<String,Object>();
		}

		// 附加参数
		if (mAppendReqParams != null) {
			if (mAppendReqParams.size() > 0) {
				Set<String> keys = mAppendReqParams.keySet();
				for (String key : keys) {
					// "method" is put last, so it overrides any field or appended param of that
					// name with cmdId.
					reqData.put(key, mAppendReqParams.get(key));
				}
			}
		}

		// method = cmdId
		reqData.put("method", getCmdId());
	}

	private Map<String, Object> getValuesFromFields(Object obj,
                                                    List<Field> listFld) {
		Map<String,Object> map = null;
		if (obj != null && listFld != null) {
			map = new HashMap<String,Object>();
			for (Field fld : listFld) {
				try {
					fld.setAccessible(true);
					Object value = fld.get(obj);
					map.put(fld.getName(), value);
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				}
			}
		}
		return map;
	}

	/**
	 * 将jsonStr转换成JSON数据，并添加到json中
	 * 
	 * @param json
	 * @param jsonStr
	 */
	private void JSONAppend(JSONObject json, String jsonStr) {
		// Keys from jsonStr overwrite the same keys in json; unparseable text is logged and
		// skipped.
		if (json != null && jsonStr != null && jsonStr.length() != 0) {
			try {
				JSONObject jsonAppend = new JSONObject(jsonStr);
				Iterator<String> it = jsonAppend.keys();
				while (it.hasNext()) {
					String key = it.next();
					json.put(key, jsonAppend.get(key));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Mutates and returns the given object, or a new one if null. Android's JSONObject.put with a
	 * null value removes the key, so with no configured sessionId there is no "sessionId" entry.
	 */
	public JSONObject getPublicRequestParams(JSONObject json)
			throws JSONException {
		JSONObject ret;
		if (json == null) {
			ret = new JSONObject();
		} else {
			ret = json;
		}

		// add common 参数
		ret.put("protocolCode", NetConfig.getStringConfig("protocolCode", "0"));
		ret.put("sid", NetConfig.getIntConfig("sid", 0));
		ret.put("sessionId", NetConfig.getStringConfig("sessionId", null));
		ret.put("format", "json");
		return ret;
	}


	/**
	 * 将一个JSON转化为String形式
	 * 
	 * @param json
	 * @return
	 * @throws Exception
	 */
	public String jsonToGetParams(JSONObject json) throws Exception {
		// Keys are written as-is and values are UTF-8 URL-encoded, so {"a":"x y"} becomes "a=x+y";
		// getString turns non-string values into text.
		StringBuilder sb = new StringBuilder();
		Iterator<String> it = json.keys();
		while (it.hasNext()) {
			String key = it.next();
			sb.append(key);
			sb.append("=");
			sb.append(URLEncoder.encode(json.getString(key), "utf-8"));
			if (it.hasNext()) {
				sb.append("&");
			}

		}
		return sb.toString();
	}

	@Override
	public String getGETReqParams() throws Exception {
		prepareRequest();

		String retStr;

		// Conversion of the map to a query string is done by DataConvertUtil.
		retStr = DataConvertUtil.mapToGetParams(reqData);

		Log.debug("request raw params:"+retStr);

		return retStr;
	}

	@Override
	public Map<String, Object> getReqData() {
		prepareRequest();
		return reqData;
	}

	@Override
	public void appendReqParams(String param, Object value) {
		// Created on first use; repeating a key replaces its earlier value.
		if(mAppendReqParams==null){
			mAppendReqParams = new HashMap<String, Object>();
		}

		mAppendReqParams.put(param, value);
	}

	@Override
	public boolean isError() {
		// Defaults to error; only a resCode that reads as "0" clears it. For example {"resCode":0}
		// is a success, while a missing resCode or no response at all is an error.
		boolean ret = true;
		if (isUserSetErrorState) {
			if (userResCode.equals("0")) {
				ret = false;
			}
		} else {
			try {
				if (jsonResponse != null) {
					if (jsonResponse.has("resCode")) {
						String resCode = jsonResponse.getString("resCode");
						if (resCode.equals("0")) {
							ret = false;
						}
					}
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return ret;
	}

	@Override
	public String getResCode() {
		String resCode = null;
		if (isUserSetErrorState) {
			resCode = userResCode;
		} else {
			try {
				if (jsonResponse != null) {
					// getString throws when resCode is absent; the exception is caught and null is
					// returned.
					resCode = jsonResponse.getString("resCode");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return resCode;
	}

	@Override
	public String getResInfo() {
		String resInfo = null;
		if (isUserSetErrorState) {
			resInfo = userResInfo;
		} else {
			if (jsonResponse != null) {
				// optString yields "" when resInfo is absent, but null is returned when there is
				// no response yet.
				resInfo = jsonResponse.optString("resInfo");
			}
		}
		return resInfo;
	}

	@Override
	public String getConnectorType() {
		return reqMethod;
	}

	@Override
	public String getMarkID() {
		return markId;

	}

	@Override
	public void setNetworkState(String resCode, String resInfo) {
		// The override stays in force for every later call, because nothing clears
		// isUserSetErrorState.
		isUserSetErrorState = true;
		userResCode = resCode;
		userResInfo = resInfo;
	}


	@Override
	public String getCmdId() {
		return cmdId;
	}

	public int getCacheTimeOut() {
		return cacheTimeOut;
	}

}
