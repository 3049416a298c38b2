package com.telmerex.net.imusic.element;

/**
 * 用文字显示的标题（resType 3），只有资源基类的字段
 */
public class Text extends ResBase {
}
