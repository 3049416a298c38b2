/*
 * Pairs an empty request with a reply that fromJSON fills from three BitConfig arrays, each kept
 * in its own list. fromJSON reads the shared header first, then rebuilds each list from its own
 * key in the same way. toJSON writes only the header, so the lists never go back out.
 */
package com.telmerex.net.imusic;

import com.telmerex.net.JSONAble;
import com.telmerex.net.imusic.element.BitConfig;
import com.telmerex.net.util.JSONUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

// 获取用户试听、下载音质配置接口 c=get_user_listen_download_bit_config
public class CmdGetUserListenDownloadBitConfig {
	public static final String cmdId = "get_user_listen_download_bit_config";

	public Request request = new Request();
	public Response response = new Response();

	public static class Request extends RequestHeader {
	}

	public static class Response extends ResponseHeader implements JSONAble {
		/**
		 * @AnnotationDescription 下载音质
		 */
		public List<BitConfig> downloadConfigWithALL;
		/**
		 * @AnnotationDescription 移动网络试听音质
		 */
		public List<BitConfig> listenConfig;
		/**
		 * @AnnotationDescription Wi-Fi试听音质
		 */
		public List<BitConfig> listenConfigWithWifi;

		/**
		 * Only the header is written: the reply is not sent on.
		 */
		public JSONObject toJSON(JSONObject json) {
			if (json == null) {
				json = new JSONObject();
			}
			super.headerToJSON(json);
			return json;
		}

		public void fromJSON(JSONObject json) {
			if (json != null) {
				super.headerFromJSON(json);
				// A new list is made on every parse, so parsing twice replaces the earlier result
				// rather than appending to it.
				downloadConfigWithALL = new ArrayList<BitConfig>();
				JSONArray downloadConfigWithALLArray = JSONUtil.getJSONArray(json, "downloadConfigWithALL");
				// The null test is in the loop condition: with no array the loop never runs and
				// the list is left empty, not null; an array of 3 gives 3 entries.
				for (int i = 0; downloadConfigWithALLArray != null && i < downloadConfigWithALLArray.length(); i++) {
					BitConfig bitConfig = new BitConfig();
					// optJSONObject yields null for a non-object element. That null still reaches
					// BitConfig.fromJSON and an entry is added, keeping list size equal to array
					// length.
					bitConfig.fromJSON(downloadConfigWithALLArray.optJSONObject(i));
					downloadConfigWithALL.add(bitConfig);
				}
				listenConfig = new ArrayList<BitConfig>();
				JSONArray listenConfigArray = JSONUtil.getJSONArray(json, "listenConfig");
				for (int i = 0; listenConfigArray != null && i < listenConfigArray.length(); i++) {
					BitConfig bitConfig = new BitConfig();
					bitConfig.fromJSON(listenConfigArray.optJSONObject(i));
					listenConfig.add(bitConfig);
				}
				listenConfigWithWifi = new ArrayList<BitConfig>();
				JSONArray listenConfigWithWifiArray = JSONUtil.getJSONArray(json, "listenConfigWithWifi");
				for (int i = 0; listenConfigWithWifiArray != null && i < listenConfigWithWifiArray.length(); i++) {
					BitConfig bitConfig = new BitConfig();
					bitConfig.fromJSON(listenConfigWithWifiArray.optJSONObject(i));
					listenConfigWithWifi.add(bitConfig);
				}
			}
		}
	}
}
