/*
 * Describes one network command: its target URL and method, its request parameters, and the reply
 * code, info and data recorded after the exchange, whether the reply came as text or as parsed
 * JSON.
 */
package com.telmerex.net;

import java.util.Map;

import org.json.JSONObject;

/**
 * 网络命令：请求参数、地址与应答结果
 */
public interface ICommand {

	String getCmdId();

	String getMarkID();

	String getHttpUrl();

	String getConnectorType();

	String getGETReqParams() throws Exception;

	Map<String, Object> getReqData();

	void appendReqParams(String param, Object value);

	void setResResult(String result) throws Exception;

	void setResResult(JSONObject json) throws Exception;

	String getResData();

	boolean isError();

	String getResCode();

	String getResInfo();

	void setNetworkState(String resCode, String resInfo);
}
