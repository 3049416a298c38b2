/*
 * Network callback that fills a RingHotFragment's list through its package-visible fields; the
 * fragment field has to be set before any callback runs. On success it drops the old footer, takes
 * parentPath from the response and appends the songs. It adds a new footer only when the page held
 * at least 20 songs, so a shorter page ends paging. Error handling matches the fragment's inline
 * callback, while the cache branch acts only while the fragment's page is 0.
 */
package com.telmerex.imusic.cr;

import com.telmerex.imusic.utils.AppUtils;
import com.telmerex.net.handler.QuietHandler;
import com.telmerex.net.imusic.CmdGetMyRing;

import java.util.ArrayList;
import java.util.List;

class RingHotFragmentHandler extends QuietHandler {

    RingHotFragment fragment;

    protected RingHotFragmentHandler() {
        super(null);
    }


    @Override
    protected void networkEnd(Object result) {
        try {
            fragment.closePregress();
            if (fragment.items.size() > 0) {
                fragment.items.remove(fragment.items.size()-1);
            }
            CmdGetMyRing cmd = (CmdGetMyRing)result;
            fragment.parentPath = cmd.response.parentPath;
            if (cmd.response.songs != null && cmd.response.songs.size() > 0) {
                fragment.items.addAll(cmd.response.songs);
                // Example: a page of 20 songs adds the footer and allows another request; a page
                // of 12 adds none, so the scroll listener stops loading.
                if (cmd.response.songs.size() >= 20) {
                    fragment.items.add(new String());
                }
                fragment.page += 1;
            } else if (fragment.page == 1) {
                fragment.showPregress("未获取到数据", false);
            }
            fragment.adapter.setData(fragment.items);
            fragment.loading = false;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void networkError(Object retError, String retMsg, String emsg) {
        try {
            if (fragment.page == 1) {
                fragment.closePregress();
                if (fragment.adapter.getCount() <= 0) {
                    fragment.showPregress("未获取到数据", false);
                }
            }
            AppUtils.showToast(context, emsg);
            fragment.loading = false;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void networkCache(Object cacheObj) {
        try {
            if (cacheObj != null && cacheObj instanceof CmdGetMyRing) {
                CmdGetMyRing cmd = (CmdGetMyRing)cacheObj;
                if (cmd.response.songs != null && cmd.response.songs.size() > 0) {
                    if (fragment.page == 0) {
                        fragment.closePregress();
                        List<Object> datas = new ArrayList<Object>();
                        datas.addAll(cmd.response.songs);
                        fragment.adapter.setData(datas);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
