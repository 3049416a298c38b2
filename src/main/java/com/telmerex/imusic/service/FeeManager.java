package com.telmerex.imusic.service;

import java.util.Timer;

/**
 * 计费
 */
public class FeeManager {
	/**
	 * 等待计费短信结果的计时器，取消计费对话框时停止并清空；为null时没有等待中的计费
	 */
	public static Timer timerMsg;
}
