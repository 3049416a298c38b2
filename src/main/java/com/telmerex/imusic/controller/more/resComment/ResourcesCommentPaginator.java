/*
 * Pages through the comments on one resource, identified by id and type, ten per page. For each
 * page it builds a CmdGetResComments request for the PaginatorNoCache base, then reads the total
 * page count and the comment list back from the finished command.
 */
package com.telmerex.imusic.controller.more.resComment;

import android.content.Context;

import com.telmerex.imusic.controller.search.paginator.PaginatorNoCache;
import com.telmerex.net.imusic.CmdGetResComments;

import java.util.List;

public class ResourcesCommentPaginator extends PaginatorNoCache {

    private Long resId;
    private Integer resType;

    public ResourcesCommentPaginator(Context activity, List<Object> parent, Long resId, Integer resType) {
        super(activity, parent, 10);
        this.resId = resId;
        this.resType = resType;
    }

    @Override protected Object getCmdObject(int pageIndex) {
        CmdGetResComments reqCmd = new CmdGetResComments();
        reqCmd.request.resId = resId;
        reqCmd.request.resType = resType;
        // The paginator counts pages from zero, but the request counts from one, so page index 0
        // asks for pageNum 1.
        reqCmd.request.pageNum = pageIndex + 1;
        reqCmd.request.maxRows = pageSize;
        return reqCmd;
    }

    @Override protected int getTotalPage(Object object) {
        if (object instanceof CmdGetResComments) {
            // Any object that is not a CmdGetResComments counts as zero pages and, below, as a
            // null list.
            return ((CmdGetResComments) object).response.totalPage.intValue();
        }
        return 0;
    }

    @Override protected List<?> getResponseList(Object object) {
        if (object instanceof CmdGetResComments) {
            return ((CmdGetResComments) object).response.list;
        }
        return null;
    }
}
