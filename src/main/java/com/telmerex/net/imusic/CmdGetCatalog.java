/*
 * Describes the catalog-node command, which pages through the children of a node. The Request
 * names a node by ID, type, parent ID or parent path and carries paging values; the Response
 * returns page counters, the resource list and the parent path. Through CmdBase the command
 * exposes its ID and both halves as JSONAble. Both halves write or read the shared header via the
 * superclass before their own keys. getMarkId combines the node ID and the page number into a key
 * that differs for each page.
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

// 栏目结点获取接口 c=get_catalog
public class CmdGetCatalog extends CmdBase{
	public static final String cmdId = "get_catalog";

    public String getMarkId(){
		// Example: resId 12 and pageNum 0 give get_catalog_12_0; a null resId becomes the text
		// null inside the key.
		return "get_catalog_" + this.request.resId+"_"+this.request.pageNum;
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
    	 * @AnnotationDescription 父目录ID,最根部第一层的结点ID     0时表示获取根目录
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
        /**
         * @AnnotationDescription 父目录,与父节点ID只能二选一填写， 默认第一层0
         */
        public String   parentPath;
        /**
         * @AnnotationDescription 暂用于客户端查询铃音分类接口
         */
        public String tag;
        
        @Override
    	public JSONObject toJSON(JSONObject json) {
    		if (json == null) {
    			json = new JSONObject();
    		}
    		super.headerToJSON(json);
    		try {
    			// A null resId, parentPath or tag removes that key instead of writing null,
    			// because put(String, Object) treats null as removal; the int and long fields are
    			// always written.
    			json.put("resId", resId);
    			json.put("resType", resType);
    			json.put("pageNum", pageNum);
    			json.put("maxRows", maxRows);
    			json.put("parentId", parentId);
    			json.put("parentPath", parentPath);
    			json.put("tag", tag);
    		} catch (JSONException e) {
    			e.printStackTrace();
    		}
    		return json;
    	}
        
        /**
         * Null or empty text returns without touching any field; text that fails to parse makes
         * the constructor throw JSONException, which is printed, and the fields keep their earlier
         * values.
         */
        public void fromJSON(String jsonStr){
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
        		resId = JSONUtil.getLong(json, "resId", 0l);
        		resType = JSONUtil.getInt(json, "resType", 0);
    			pageNum = JSONUtil.getInt(json, "pageNum", 0);
    			maxRows = JSONUtil.getInt(json, "maxRows", 0);
    			parentId = JSONUtil.getLong(json, "parentId", 0l);
    			tag = JSONUtil.getString(json, "tag", null);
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
        /**
         * @AnnotationDescription 当前父目录（指调用接口时传入的参数【父目录】）
         */
        public String parentPath;
        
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
				// Reset before reading, so a reply without resList leaves an empty list;
				// parentPath is given an empty string and the page counters 0 as defaults.
				resList = new ArrayList<ResBase>();
				parentPath = JSONUtil.getString(json, "parentPath", "");
				totalPage = JSONUtil.getInt(json, "totalPage", 0);
				pageNum = JSONUtil.getInt(json, "pageNum", 0);
				JSONArray jsonArray = JSONUtil.getJSONArray(json, "resList");
				if (jsonArray != null) {
					resList = ResBase.getResListFormJSONArray(jsonArray);
				}
			}
		}
    }
}
