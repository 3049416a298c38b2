/*
 * Mirrors the catalog-node command under another command ID. The Request names a node by ID, type
 * or parent ID with paging values, and the Response returns page counters and a resource list;
 * both convert to and from JSON. Unlike the plain catalog command, parsing here calls org.json's
 * opt methods directly, so missing or unreadable values become 0, or null for arrays. Through
 * CmdBase it exposes its command ID and both halves as JSONAble.
 */
package com.telmerex.net.imusic;

import com.telmerex.net.JSONAble;
import com.telmerex.net.imusic.element.ResBase;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CmdGetCatalogByIshang extends CmdBase{
	public static final String cmdId = "cr_diy_ishang_get_catalog";

    public String getMarkId(){
		// Key example: resId 7 and pageNum 2 give cr_diy_ishang_get_catalog_7_2.
		return "cr_diy_ishang_get_catalog_" + this.request.resId+"_"+this.request.pageNum;
	}
    
	@Override
	public String getCmdId() {
		return cmdId;
	}

	public Request   request   = new Request();
    public Response  response  = new Response();
    
    @Override
    public JSONAble getRequest(){
    	return this.request;
    }
    @Override
    public JSONAble getResponse(){
    	return this.response;
    }
    
    public static class Request extends RequestHeader implements JSONAble {
    	/**
    	 * @AnnotationDescription 父目录ID或者资源ID
    	 */
        public Long     resId;
        /**
         * @AnnotationDescription 资源类型  0时表示获取根目录
         */
        public int      resType;
        /**
         * @AnnotationDescription 第几页 从0开始
         */
        public int      pageNum;
        /**
         * @AnnotationDescription 最大行数
         */
        public int      maxRows;
        /**
         * @AnnotationDescription 父节点 ID，与父目录只能是二选一
         */
        public long     parentId;
        
        @Override
    	public JSONObject toJSON(JSONObject json) {
    		if (json == null) {
    			json = new JSONObject();
    		}
    		super.headerToJSON(json);
    		try {
    			// A null resId removes the key instead of writing null; the other four fields are
    			// primitives and are always written.
    			json.put("resId", resId);
    			json.put("resType", resType);
    			json.put("pageNum", pageNum);
    			json.put("maxRows", maxRows);
    			json.put("parentId", parentId);
    		} catch (JSONException e) {
    			e.printStackTrace();
    		}
    		return json;
    	}
        
        public void fromJSON(String jsonStr){
        	// Null or empty text leaves the fields unchanged. So does text that fails to parse,
        	// since the JSONException is caught and printed.
        	if(jsonStr==null || jsonStr.length()==0){
        		return;
        	}
        	JSONObject json =null;
        	try {
				json = new JSONObject(jsonStr);
				this.fromJSON(json);
			} catch (JSONException e) {
				e.printStackTrace();
			}
        }
        
        @Override
        public void fromJSON(JSONObject json) {
        	if (json != null) {
        		super.headerFromJSON(json);
        		// optLong returns 0 when the key is missing or not numeric, so a resId that toJSON
        		// left out because it was null reads back as 0, not null.
        		resId = json.optLong("resId");
        		resType = json.optInt("resType");
    			pageNum = json.optInt("pageNum");
    			maxRows = json.optInt("maxRows");
    			parentId = json.optLong("parentId");
    		}
    	}
    }

    public static class Response extends ResponseHeader implements JSONAble {
        /**
         * @AnnotationDescription 返回资源的总页数
         */
        public int      totalPage; 
        /**
         * @AnnotationDescription 返回第几页
         */
        public int      pageNum;
        /**
         * @AnnotationDescription 返回资源列表
         */
        public List<ResBase> resList;
        
		public JSONObject toJSON(JSONObject json) {
			if (json == null) {
				json = new JSONObject();
			}
			super.headerToJSON(json);
			try {
				json.put("totalPage", totalPage);
				json.put("pageNum", pageNum);
				JSONArray jsonArray = new JSONArray();
				if (resList != null) {
					for (ResBase resBase : resList) {
						JSONObject jsonObject = resBase.toJSON(null);
						jsonArray.put(jsonObject);
					}
				}
				json.put("resList", jsonArray);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return json;
		}

		public void fromJSON(JSONObject json) {
			if (json != null) {
				super.headerFromJSON(json);
				resList = new ArrayList<ResBase>();
				totalPage = json.optInt("totalPage");
				pageNum = json.optInt("pageNum");
				// optJSONArray returns null when the key is absent or holds a non-array, and then
				// resList stays the empty list created above.
				JSONArray jsonArray = json.optJSONArray("resList");
				if (jsonArray != null) {
					resList = ResBase.getResListFormJSONArray(jsonArray);
				}
			}
		}
    }
}
