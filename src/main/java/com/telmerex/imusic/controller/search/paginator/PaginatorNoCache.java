/*
 * Sends each page request straight to the network. Subclasses build the command for a page, and
 * request checks the page range, marks loading and dispatches the command with a PagerHandler.
 */
package com.telmerex.imusic.controller.search.paginator;

import android.content.Context;
import android.util.Log;

import com.telmerex.imusic.view.Paginator;
import com.telmerex.net.NetworkManager;

import java.util.List;

/**
 * 类描述：该类是对父类Paginator的扩展，不对数据进行缓存。
 */
public abstract class PaginatorNoCache extends Paginator {

    public PaginatorNoCache(Context context, List<Object> itemList, int pageSize) {
        super(context, itemList, pageSize);
    }

    @Override
    public void request(final int pageIndex) {
        // Once totalPage is known (above 0), indexes past the last page are dropped: with
        // totalPage 3, index 3 is refused and index 2 is sent. While totalPage is 0, any index
        // goes through.
        if (totalPage > 0 && pageIndex > (totalPage - 1)) {
            Log.w("Paginator", "all data has fetched,the request page more than the total page,the request will be abandoned");
            return;
        }
        isLoading = true;
        // Negative indexes are clamped to page 0.
        int requestPage = pageIndex < 0 ? 0 : pageIndex;
        notifyOnPageStartRequest();
        reqObj = getCmdObject(requestPage);
        // A null command from the subclass is logged and nothing is sent.
        if (reqObj == null) {
            Log.e("Paginator", "can't send request for page data, the request cmd object is null", new NullPointerException());
            return;
        }
        NetworkManager.getInstance().connector(context, reqObj, new PagerHandler(context, requestPage));
        // currentPage is updated only after the request has been dispatched.
        currentPage = requestPage;
    }

}
