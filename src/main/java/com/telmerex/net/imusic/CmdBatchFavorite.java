/*
 * Carries the batch-favorite command. The Request holds one comma-separated string of resource
 * IDs, and the Response holds the resulting resource list; each converts to and from a JSONObject.
 * Both sides write or read the shared header through the superclass alongside their own field. The
 * command object holds one instance of each, for a caller to fill and read.
 */
package com.telmerex.net.imusic;

import com.telmerex.net.JSONAble;
import com.telmerex.net.imusic.element.ResBase;
import com.telmerex.net.util.JSONUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// 批量收藏接口 c=batch_favorite
public class CmdBatchFavorite {
	public static final String cmdId = "batch_favorite";
	
	public Request   request  = new Request();
	public Response  response = new Response();

    public static class Request extends RequestHeader implements JSONAble {
        /**
         * @AnnotationDescription 批量收藏ID，通过英文的逗号进行分割
         */
        public String resList;

        /**
         * A null argument creates a new object; otherwise the keys go into the caller's object,
         * which is then returned. A null resList drops the key instead of writing null.
         */
        public JSONObject toJSON(JSONObject json) {
            if (json == null) {
                json = new JSONObject();
            }
            super.headerToJSON(json);
            try {
                json.put("resList", resList);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return json;
        }

        public void fromJSON(JSONObject json) {
            if (json != null) {
                resList = JSONUtil.getString(json, "resList", null);
                super.headerFromJSON(json);
            }
        }
    }

    public static class Response extends ResponseHeader implements JSONAble {
    	/**
		 * @AnnotationDescription 收藏资源列表
		 */
		public List<ResBase> result;

		public JSONObject toJSON(JSONObject json) {
			if (json == null) {
				json = new JSONObject();
			}
			super.headerToJSON(json);
			try {
				JSONArray jsonArray = new JSONArray();
				if (result != null) {
					for (ResBase resBase : result) {
						JSONObject jsonObject = resBase.toJSON(null);
						jsonArray.put(jsonObject);
					}
				}
				json.put("result", jsonArray);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return json;
		}

		public void fromJSON(JSONObject json) {
			if (json != null) {
				super.headerFromJSON(json);
				// Starts from an empty list, so a reply without a result array leaves result empty
				// rather than null, and each call replaces any list from an earlier parse.
				result = new ArrayList<ResBase>();
				JSONArray jsonArray = JSONUtil.getJSONArray(json, "result");
				if (jsonArray != null) {
					result = ResBase.getResListFormJSONArray(jsonArray);
				}
			}
		}
    }
}
