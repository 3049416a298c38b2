package com.telmerex.net.imusic.element;

/**
 * 应用评论（get_app_comment）的一条。CmdGetAppComment以Gson按字段名填充，未读取任何字段。
 */
public class AppComment {
}
