/*
 * Plain holder for a special H5 area entry; its validity dates and isWeb stay raw strings with no
 * parsing or checks here, and isTop is an int.
 */
package com.telmerex.net.imusic.element;

public class H5SpecialActive {
    /**
     * 专区id
     */
    public int resid;
    public String name;
    /**
     * 专区副标题名称
     */
    public String nameremark;
    /**
     * 背景图
     */
    public String pic_url;
    public String large_pic_url;
    /**
     * 跳转url
     */
    public String url;
    public String isWeb;
    public String validationdate;
    public String invalidationdate;
    public int isTop;
}
