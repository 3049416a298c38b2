/*
 * Database row for one stored search keyword. Each annotated field maps to a column, the id is
 * assigned by the database, and type and time are set before a row is saved.
 */
package com.telmerex.imusic.controller.search.history;

import com.telmerex.globalLibrary.database.annotation.Column;
import com.telmerex.globalLibrary.database.annotation.Table;

/**
 * 搜索历史：一个关键字一行，time 为最近一次搜索的时间
 */
@Table
public class SearchHistoryModel {

    /**
     * Generated on insert; the search screen passes it to deleteSearchHistory when a history row
     * is removed.
     */
    @Column(autoincrement = true)
    private int id;

    @Column
    private int type;

    @Column
    private String searchKey;

    @Column
    private long time;

    public int getId() {
        return id;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getSearchKey() {
        return searchKey;
    }

    public void setSearchKey(String searchKey) {
        this.searchKey = searchKey;
    }

    public void setTime(long time) {
        this.time = time;
    }
}
