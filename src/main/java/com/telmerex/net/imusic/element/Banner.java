package com.telmerex.net.imusic.element;

// 资源
public class Banner extends ResBase {
    /**
     * No toJSON or fromJSON override is added, so none of these fields get their own JSON keys in
     * this class.
     */
    public String name; // 专辑名字
    public String type; // 专辑标签
    public String pic_url;// banner图片
    public String large_pic_url;// banner大图
    public String url; // 跳转地址
    public long content_id; // 对应actionurl字段,广播id
    public int bannerType;

}
