/*
 * Models the get_ring call, which asks for the addresses to play, download or set as a ring for
 * one song. The Request picks the song, its use through kind and its quality through bitRate.
 * fromJSON reads the header, then the flat scalar fields, then the optional flag object, the pics
 * array and the rings array. Both lists are rebuilt on every reply.
 */
package com.telmerex.net.imusic;

import com.telmerex.net.JSONAble;
import com.telmerex.net.imusic.element.Flag;
import com.telmerex.net.imusic.element.PicInfo;
import com.telmerex.net.imusic.element.RingInfo;
import com.telmerex.net.util.JSONUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

// 获取歌曲播放、下载、振铃地址接口 c=get_ring
public class CmdGetRing {
	public static final String cmdId = "get_ring";

	public Request request = new Request();
	public Response response = new Response();

	public static class Request extends RequestHeader {
		/**
		 * @AnnotationDescription 歌曲ID
		 */
		public long resId;
		/**
		 * @AnnotationDescription 资源类型
		 */
		public int resType;
		/**
		 * @AnnotationDescription 用途 3:振铃 4:试听 5:下载 7:批量下载
		 */
		public int kind;
		public long parentId;
		public String parentPath;
		/**
		 * @AnnotationDescription 音质 0流畅 1标准 2高品质 3超高品质 4无损
		 */
		public int bitRate;
	}

	public static class Response extends ResponseHeader implements JSONAble {
		public long resId;
		/**
		 * @AnnotationDescription 歌名
		 */
		public String songer;
		/**
		 * @AnnotationDescription 歌手
		 */
		public String singger;
		public String lyric;
		/**
		 * @AnnotationDescription 试听地址（kind 4）
		 */
		public String fullListUrl;
		/**
		 * @AnnotationDescription 下载地址（kind 5、7）
		 */
		public String fullDownloadUrl;
		/**
		 * @AnnotationDescription 下载地址的音质
		 */
		public int fullDownloadBit;
		/**
		 * @AnnotationDescription 试听结束时间（秒），0为整首
		 */
		public int finishTime;
		public Integer popupMode;
		public long albumId;
		public String album;
		public String albumPic;
		public long singerId;
		public String singerPic;
		public Integer listenHq;
		public Integer isSubscribeHQ;
		public Flag flag;
		/**
		 * @AnnotationDescription 歌手写真
		 */
		public List<PicInfo> pics;
		/**
		 * @AnnotationDescription 可设为振铃的文件（kind 3）
		 */
		public List<RingInfo> rings;
		public String parentPath;

		/**
		 * Only the header is written: the reply is never sent on.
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
				resId = JSONUtil.getLong(json, "resId", 0L);
				songer = JSONUtil.getString(json, "songer", null);
				singger = JSONUtil.getString(json, "singger", null);
				lyric = JSONUtil.getString(json, "lyric", null);
				fullListUrl = JSONUtil.getString(json, "fullListUrl", null);
				fullDownloadUrl = JSONUtil.getString(json, "fullDownloadUrl", null);
				fullDownloadBit = JSONUtil.getInt(json, "fullDownloadBit", 0);
				finishTime = JSONUtil.getInt(json, "finishTime", 0);
				// The has check keeps a missing key apart from a zero. With no popupMode key the
				// field is null, and the default 1 can only come into play when the key is
				// present.
				popupMode = json.has("popupMode") ? JSONUtil.getInt(json, "popupMode", 1) : null;
				albumId = JSONUtil.getLong(json, "albumId", 0L);
				album = JSONUtil.getString(json, "album", null);
				albumPic = JSONUtil.getString(json, "albumPic", null);
				singerId = JSONUtil.getLong(json, "singerId", 0L);
				singerPic = JSONUtil.getString(json, "singerPic", null);
				// listenHq and isSubscribeHQ follow the same pattern as popupMode: they stay null
				// when the key is absent, so callers can tell a missing value from 0.
				listenHq = json.has("listenHq") ? JSONUtil.getInt(json, "listenHq", 0) : null;
				isSubscribeHQ = json.has("isSubscribeHQ") ? JSONUtil.getInt(json, "isSubscribeHQ", 0) : null;
				// A missing parentPath leaves null here rather than an empty string.
				parentPath = JSONUtil.getString(json, "parentPath", null);
				JSONObject flagJson = JSONUtil.getJSONObject(json, "flag");
				// flag is only assigned when the reply has a flag object; otherwise it keeps the
				// value it already had, which is null on a fresh Response.
				if (flagJson != null) {
					flag = new Flag();
					flag.fromJSON(flagJson);
				}
				pics = new ArrayList<PicInfo>();
				// The same array variable is reused below for rings, so pics must be fully read
				// before it is reassigned.
				JSONArray array = JSONUtil.getJSONArray(json, "pics");
				for (int i = 0; array != null && i < array.length(); i++) {
					PicInfo pic = new PicInfo();
					pic.fromJSON(array.optJSONObject(i));
					pics.add(pic);
				}
				rings = new ArrayList<RingInfo>();
				array = JSONUtil.getJSONArray(json, "rings");
				for (int i = 0; array != null && i < array.length(); i++) {
					// RingInfo is filled field by field here: ringId as an int defaulting to 0,
					// and ringUrl defaulting to null.
					JSONObject item = array.optJSONObject(i);
					RingInfo ring = new RingInfo();
					ring.ringId = JSONUtil.getInt(item, "ringId", 0);
					ring.ringUrl = JSONUtil.getString(item, "ringUrl", null);
					rings.add(ring);
				}
			}
		}
	}
}
