/*
 * Converts between search history models, resource objects and the SearchClass rows shown by
 * SearchAdapter, copying fields one by one into new objects.
 */
package com.telmerex.imusic.controller.base.search;

import com.telmerex.imusic.controller.search.history.SearchHistoryModel;
import com.telmerex.net.imusic.element.ResBase;
import com.telmerex.net.imusic.element.Ring;

public class SearchConverter {
    /**
     * 搜索历史model==>HistoryClass
     */
    public static SearchClass searchHistoryModel2HistoryClass(SearchHistoryModel shm, int type) {
        SearchClass sc = new SearchClass();
        sc.key = shm.getSearchKey();
        sc.id = shm.getId();
        sc.type = type;

        return sc;
    }

    /**
     * ResBase==>HistoryClass
     */
    public static SearchClass resBase2HistoryClass(ResBase curRes, int type) {
        SearchClass sc;
        // A Ring uses its singer as the subtitle; any other ResBase uses its resDesc.
        if (curRes instanceof Ring) {
            Ring ring = (Ring) curRes;
            sc = ring2HistoryClass(ring);
        } else {
            sc = new SearchClass();
            sc.resId = curRes.resId;
            sc.parentId = curRes.parentId;
            sc.key = curRes.resName;
            sc.subname = curRes.resDesc;
        }
        // Set after either branch because ring2HistoryClass leaves type at its default.
        sc.type = type;

        return sc;
    }

    /**
     * Ring==>HistoryClass
     */
    public static SearchClass ring2HistoryClass(Ring ring) {
        SearchClass sc = new SearchClass();
        sc.resId = ring.resId;
        sc.parentId = ring.parentId;
        sc.key = ring.resName;
        sc.subname = ring.singer;
        return sc;
    }

    /**
     * HistoryClass==>ResBase
     */
    public static ResBase historyClass2ResBase(SearchClass sc, int resType) {
        // resType comes from the caller because it is not read from the row. Round trip example: a
        // Ring with singer S becomes a row with subname S, and then a ResBase with resDesc S.
        ResBase base = new ResBase();
        base.resId = sc.resId;
        base.resType = resType;
        base.resName = sc.key;
        base.resDesc = sc.subname;
        base.parentId = sc.parentId;
        return base;
    }
}
