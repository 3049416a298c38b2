/*
 * Pages through search hot-word groups under one parentPath. Each page index becomes a
 * CmdGetSearchKeysNew request, and its total page count and searchKindList are read back from the
 * response.
 */
package com.telmerex.imusic.controller.search.paginator;

import android.content.Context;

import com.telmerex.imusic.view.Paginator;
import com.telmerex.net.imusic.CmdGetSearchKeysNew;

import java.util.List;

/**
 * Desc:搜索热词
 */
public class SearchKeyPaginator extends Paginator {

    String parentPath = "";

    public SearchKeyPaginator(Context context, List<Object> itemList, int pageSize, String prtPath) {
        super(context, itemList, pageSize);
        parentPath = prtPath;
    }

    @Override
    protected Object getCmdObject(int pageIndex) {
        CmdGetSearchKeysNew cmd = new CmdGetSearchKeysNew();
        // Page indexes start at 0 but the request's pageNum starts at 1, so index 0 asks for page
        // 1.
        cmd.request.pageNum = pageIndex + 1;
        cmd.request.maxRows = pageSize;
        cmd.request.parentPath = parentPath;
        return cmd;
    }

    @Override
    protected int getTotalPage(Object resp) {
        // Any other response type counts as 0 pages, just as getResponseList gives null for it.
        if (resp instanceof CmdGetSearchKeysNew) {
            return ((CmdGetSearchKeysNew) resp).response.totalPage.intValue();
        }
        return 0;
    }

    @Override
    protected List<?> getResponseList(Object resp) {
        if (resp instanceof CmdGetSearchKeysNew) {
            return ((CmdGetSearchKeysNew) resp).response.searchKindList;
        }
        return null;
    }

}
