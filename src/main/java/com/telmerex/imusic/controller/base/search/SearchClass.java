/*
 * Mutable record for one search-list row; the three-argument constructor sets only id, type and
 * key, leaving resId and parentId at 0 and isSelect false.
 */
package com.telmerex.imusic.controller.base.search;

/**
 * 搜索列表的行：type 1 为搜索历史，2 为联想词，3 为可选择的资源
 */
public class SearchClass {
    public int id;
    public int type;
    public String key;
    public String subname;
    public long resId;
    public long parentId;
    public boolean isSelect;

    public SearchClass() {
    }

    public SearchClass(int id, int type, String key) {
        this.id = id;
        this.type = type;
        this.key = key;
    }
}
