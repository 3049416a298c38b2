package com.telmerex.net.imusic.element;

/**
 * 用文字显示的标题（资源类型 3），只有 ResBase 的字段
 */
public class Text extends ResBase {
}
