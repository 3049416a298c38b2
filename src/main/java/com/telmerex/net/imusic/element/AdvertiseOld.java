package com.telmerex.net.imusic.element;

/**
 * 旧版广告列表（get_advertise_list）的一项。CmdGetAdvertiseList以Gson按字段名填充，未读取任何字段。
 */
public class AdvertiseOld {
}
