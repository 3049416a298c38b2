/*
 * Carries the "cr_list" command, whose request names a parent path and whose response holds that
 * path, two integer settings and two lists of nested RingBox and ColorRing elements. The response
 * writes the header fields first, then its own fields, and hands each list entry to that element's
 * toJSON; reading goes the same way through each element's fromJSON.
 */
package com.telmerex.net.imusic.crbt;

import com.telmerex.net.imusic.RequestHeader;
import com.telmerex.net.imusic.ResponseHeader;
import com.telmerex.net.imusic.element.ColorRing;
import com.telmerex.net.imusic.element.RingBox;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 彩铃列表
 *
 */
public class CmdCrList {
	public static final String cmdId = "cr_list";
	public Request request = new Request();
	public Response response = new Response();

	public static class Request extends RequestHeader {
		/**
		 * Starts as an empty string rather than null, so a request sent without setting it still
		 * carries a path value.
		 */
		public String parentPath = "";
	}

	public static class Response extends ResponseHeader {
		public String parentPath;
		public Integer playmode;
		public Integer isOpen;
		public List<RingBox> ringBoxList;
		public List<ColorRing> colorRingList;

		public JSONObject toJSON(JSONObject obj) {
			if (obj == null) {
				obj = new JSONObject();
			}

			super.headerToJSON(obj);
			try {
				obj.put("parentPath", parentPath);
				obj.put("playmode", playmode);
				obj.put("isOpen", isOpen);
				// A null list is left out entirely rather than written as an empty array.
				if (ringBoxList != null) {
					JSONArray jsonarray = new JSONArray();
					for (RingBox box : this.ringBoxList) {
						jsonarray.put(box.toJSON(null));
					}
					obj.put("ringBoxList", jsonarray);
				}
				if (colorRingList != null) {
					JSONArray jsonarray = new JSONArray();
					for (ColorRing ring : colorRingList) {
						jsonarray.put(ring.toJSON(null));
					}
					obj.put("colorRingList", jsonarray);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return obj;
		}

		public void fromJSON(JSONObject obj) {
			if (obj != null) {
				super.headerFromJSON(obj);
				// optString with a null fallback keeps parentPath null when the key is missing,
				// while optInt turns a missing or non-numeric playmode or isOpen into 0, never
				// null.
				this.parentPath = obj.optString("parentPath", null);
				this.playmode = obj.optInt("playmode");
				this.isOpen = obj.optInt("isOpen");
				// Each list has its own try block and is assigned only after its loop finishes, so
				// a failure inside ringBoxList leaves that field unchanged and colorRingList is
				// still parsed.
				try {
					JSONArray jsonarray = obj.optJSONArray("ringBoxList");
					if (jsonarray != null) {
						int count = jsonarray.length();
						List<RingBox> ringBoxList = new ArrayList<RingBox>();
						for (int i = 0; i < count; i++) {
							RingBox box = new RingBox();
							box.fromJSON((JSONObject) jsonarray.get(i));
							ringBoxList.add(box);
						}
						this.ringBoxList = ringBoxList;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

				try {
					JSONArray jsonarray = obj.optJSONArray("colorRingList");
					if (jsonarray != null) {
						int count = jsonarray.length();
						List<ColorRing> colorRingList = new ArrayList<ColorRing>();
						for (int i = 0; i < count; i++) {
							ColorRing ring = new ColorRing();
							ring.fromJSON((JSONObject) jsonarray.get(i));
							colorRingList.add(ring);
						}
						this.colorRingList = colorRingList;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
