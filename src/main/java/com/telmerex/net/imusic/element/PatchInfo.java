/*
 * Holds a patch file name, download URL and description, and maps them to JSON without calling the
 * ResBase versions.
 */
package com.telmerex.net.imusic.element;

import com.telmerex.net.util.JSONUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class PatchInfo extends ResBase {
	public String patchFileName;
	public String patchUrl;
	public String patchDescr;
	
	
	@Override
	public String toString() {
		return "PatchInfo [patchSeqNo=" + patchFileName + ", patchUrl="
				+ patchUrl + ", patchDescr=" + patchDescr + " ]";
	}
	@Override
	public JSONObject toJSON(JSONObject json) {
		if (json==null) {
			json = new JSONObject();
		}
		try {
			// patchFileName travels under the key patchSeqNo in both directions, and toString uses
			// that label too, so renaming one side alone breaks the round trip.
			json.put("patchSeqNo", patchFileName);
			json.put("patchUrl", patchUrl);
			json.put("patchDescr", patchDescr);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}
	@Override
	public void fromJSON(JSONObject json) {
		if (json!=null) {
			patchFileName = JSONUtil.getString(json, "patchSeqNo", null);
			patchUrl = JSONUtil.getString(json, "patchUrl", null);
			patchDescr = JSONUtil.getString(json, "patchDescr", null);
		}
	}
	
}
