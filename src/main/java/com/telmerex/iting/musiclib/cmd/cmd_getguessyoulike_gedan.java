/*
 * Describes one request/response pair. Request carries a catalog id, page and page size with fixed
 * defaults. Response.fromJSON reads the shared header, then turns the reply's "data" array into
 * Guessyoulike items. Callers fill request, send it elsewhere, then hand the reply JSON to
 * response.fromJSON.
 */
package com.telmerex.iting.musiclib.cmd;

import com.telmerex.iting.musiclib.model.Guessyoulike;
import com.telmerex.net.JSONAble;
import com.telmerex.net.imusic.RequestHeader;
import com.telmerex.net.imusic.ResponseHeader;
import com.telmerex.net.util.JSONUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取猜你喜欢的辑列表
 */
public class cmd_getguessyoulike_gedan {
    public static final String cmdId = "get_guess_you_like_list";

    public Request request = new Request();

    public Response response = new Response();

    public static class Request extends RequestHeader {
        public int catalogId = 63387697;
        public int page = 0;

        public int size = 10;
    }

    public static class Response extends ResponseHeader implements JSONAble {

        /**
         * Stays null until fromJSON runs with a non-null object, and is never null after that.
         */
        public List<Guessyoulike> guess_Playlist;

        public Response() {
        }
        @Override
        public JSONObject toJSON(JSONObject json) {
            return null;
        }
        @Override
        public void fromJSON(JSONObject json) {
            if (json == null) return ;
            headerFromJSON(json);
            // A fresh list is made on every call, so a reply without a "data" array leaves it
            // empty rather than keeping earlier items.
            guess_Playlist = new ArrayList<Guessyoulike>();
            JSONObject data = null;
            JSONArray dataarray = JSONUtil.getJSONArray(json, "data");
            if (dataarray != null) {
                for (int i = 0; i < dataarray.length(); i++) {
                    Guessyoulike Guessyoulike_to = new Guessyoulike();
                    data = null;
                    try {
                        data = dataarray.getJSONObject(i);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    if (data != null) {
                        Guessyoulike_to.resId = JSONUtil.getLong(data, "resid",0L);
                        // The type code is fixed at 34 for every item, whatever the reply holds.
                        Guessyoulike_to.resType = 34;
                        Guessyoulike_to.pic_url = JSONUtil.getString(data, "pic_url","");
                        Guessyoulike_to.desc = JSONUtil.getString(data, "details","");
                        Guessyoulike_to.name = JSONUtil.getString(data, "title","");
                        Guessyoulike_to.listen_count = JSONUtil.getInt(data,"listen_count",0);
                    }
                    // Added even when the entry is not an object, so the list length always
                    // matches the array length and such slots hold a default item.
                    guess_Playlist.add(Guessyoulike_to);
                }
            }
        }

    }

}
