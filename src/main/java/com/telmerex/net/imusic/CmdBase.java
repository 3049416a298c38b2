/*
 * Abstract shape of a command: an id plus request and response objects that convert to and from
 * JSON.
 */
package com.telmerex.net.imusic;

import com.telmerex.net.JSONAble;

/**
 * 以JSONAble收发请求与应答的命令基类
 */
public abstract class CmdBase {

	public abstract String getCmdId();

	public abstract JSONAble getRequest();

	public abstract JSONAble getResponse();
}
