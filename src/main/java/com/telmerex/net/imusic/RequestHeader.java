/*
 * Empty base for requests: both header hooks do nothing, so subclasses only add their own fields.
 */
package com.telmerex.net.imusic;

import org.json.JSONObject;

/**
 * 请求头。公共参数（protocolCode、sid、sessionId、format、method）由AutoParserCommand在发送时统一添加，
 * 请求对象本身不带头字段。
 */
public class RequestHeader {

	public void headerToJSON(JSONObject json) {
	}

	public void headerFromJSON(JSONObject json) {
	}
}
