/*
 * Fields left unset stay null; ListenHistoryService sets only resultMsg.
 */
package com.telmerex.imusic.service.handlers;

/**
 * ServiceResultHandler消息的内容：结果码、提示信息与结果对象
 */
public class ServiceResultMessageParams {

	public String resultCode;
	public String resultMsg;
	public Object resultObj;
}
