/*
 * Pages through one singer's resources for PaginatorNoCache by filling in three hooks.
 * getCmdObject builds a CmdGetCatalog request for a page index, and the other two read the total
 * page count and the resource list from the reply.
 */
package com.telmerex.imusic.controller.search.paginator;

import android.content.Context;

import com.telmerex.net.imusic.CmdGetCatalog;
import com.telmerex.net.imusic.element.ResBase;

import java.util.List;

/**
 * One singer's songs, albums or MVs, 20 per page: the singer's node asked for its resources of
 * the page type's resType.
 */
public class SingerDataListPaginator extends PaginatorNoCache {
    private long singerId;
    private int pageType;

    /**
     * pageType: 1 songs, 2 albums, 3 MVs.
     */
    public SingerDataListPaginator(Context context, List<Object> itemList, long singerId, int pageType) {
        super(context, itemList, 20);
        this.singerId = singerId;
        this.pageType = pageType;
    }

    /**
     * Any pageType other than 2 or 3, including 1, falls through to RES_TYPE_RING_VOICE.
     */
    private int getResType() {
        switch (pageType) {
            case 2:
                return ResBase.RES_TYPE_ALBUM;
            case 3:
                return ResBase.RES_TYPE_RING_VEDIO;
            default:
                return ResBase.RES_TYPE_RING_VOICE;
        }
    }

    @Override
    protected Object getCmdObject(int pageIndex) {
        CmdGetCatalog cmd = new CmdGetCatalog();
        // Example: pageIndex 0 asks for page 1 with 20 rows, and pageIndex 2 for page 3, which
        // holds rows 41 to 60.
        cmd.request.resId = singerId;
        cmd.request.resType = getResType();
        // The server counts pages from 1
        cmd.request.pageNum = pageIndex + 1;
        // pageSize is the 20 passed to the base constructor.
        cmd.request.maxRows = pageSize;
        return cmd;
    }

    @Override
    protected int getTotalPage(Object resp) {
        // A reply of any other type counts as zero pages and, below, as a null list.
        if (resp instanceof CmdGetCatalog) {
            return ((CmdGetCatalog) resp).response.totalPage;
        }
        return 0;
    }

    @Override
    protected List<ResBase> getResponseList(Object resp) {
        if (resp instanceof CmdGetCatalog) {
            return ((CmdGetCatalog) resp).response.resList;
        }
        return null;
    }
}
