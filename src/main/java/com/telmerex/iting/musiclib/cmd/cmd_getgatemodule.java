/*
 * Turns one JSON reply into typed model lists for a page made of sections: catalog, banner,
 * operation zone, new songs, guess-you-like, selected albums, recommended MVs, today's
 * recommendation, private FM, H5 specials and screen projection. The Response's fromJSON does all
 * the work. It reads parentPath, keeps the raw reply, parses the common header, and then allocates
 * every container before walking each section. Each list section is a sub-object holding a "data"
 * array, and each readable element becomes one model object. Because all containers are replaced
 * on every call, a second fromJSON discards the results of the first.
 */
package com.telmerex.iting.musiclib.cmd;

import com.telmerex.iting.musiclib.model.Banner;
import com.telmerex.iting.musiclib.model.Catalog;
import com.telmerex.iting.musiclib.model.Guessyoulike;
import com.telmerex.iting.musiclib.model.MvUrlList;
import com.telmerex.iting.musiclib.model.MySong;
import com.telmerex.iting.musiclib.model.Operationzone;
import com.telmerex.iting.musiclib.model.QQlist;
import com.telmerex.iting.musiclib.model.Recommendmv;
import com.telmerex.iting.musiclib.model.ScreenProjection;
import com.telmerex.iting.musiclib.model.TodayRecommend;
import com.telmerex.net.JSONAble;
import com.telmerex.net.imusic.RequestHeader;
import com.telmerex.net.imusic.ResponseHeader;
import com.telmerex.net.imusic.element.Album;
import com.telmerex.net.imusic.element.H5SpecialActive;
import com.telmerex.net.util.JSONUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Bundles the command id with a Request and Response pair that the constructor creates, so one
 * instance describes a single request and its reply.
 */
public class cmd_getgatemodule {

	/**
	 * Constant command identifier shared by every instance; it is not tied to any field of the
	 * request or response.
	 */
	public static final String cmdId = "get_gate_module_xinjiang";

	/**
	 * Both halves are built up front, so a caller can set request fields and call
	 * response.fromJSON without creating the holders first.
	 */
	public cmd_getgatemodule() {
		request = new Request();
		response = new Response();
	}

	public Request request;
	public Response response;

	/**
	 * Adds two string fields to the common request header. Neither has a default, so both start as
	 * null until the caller sets them.
	 */
	public static class Request extends RequestHeader{
		public String ids;

		public String parentPath;
	}

	/**
	 * Every field stays null until fromJSON receives a non-null object. A null argument leaves all
	 * of them untouched.
	 */
	public static class Response extends ResponseHeader implements JSONAble {
		public List<Catalog> catalogs;

		public List<Banner> banners;
		
		public List<Operationzone> operationzones;

		public List<MySong> newsongs;

		public List<Album> ablums;
		
		public List<Guessyoulike> guessyoulikes;
		
		public List<Recommendmv> recommendmvs;
		
		public TodayRecommend todayRecommend;
		
		public TodayRecommend privateFM;
		
		public List<H5SpecialActive> h5specialactive;
		
		/**
		 * Holds the whole reply as received, so keys that are not mapped into typed fields can
		 * still be read from it.
		 */
		public JSONObject jsobject;
		
		public ScreenProjection screenProjection;// 投屏数据

		/**
		 * Read from the reply's top level, defaulting to an empty string when the key is absent.
		 */
		public String parentPath;

		@Override
		public JSONObject toJSON(JSONObject json) {
			return null;
		}

		@Override
		public void fromJSON(JSONObject jsonObject) {
			// A null reply returns at once and skips the header parse as well as every section.
			if (jsonObject != null) {
				parentPath = JSONUtil.getString(jsonObject, "parentPath", "");
				jsobject = jsonObject;
				super.headerFromJSON(jsonObject);
				// Containers are created before any section is read. A missing section therefore
				// leaves an empty list, or a default object for todayRecommend, privateFM and
				// screenProjection, rather than null.
				catalogs = new ArrayList<Catalog>();
				banners = new ArrayList<Banner>();
				operationzones = new ArrayList<Operationzone>();
				newsongs = new ArrayList<MySong>();
				ablums = new ArrayList<Album>();
				guessyoulikes = new ArrayList<Guessyoulike>();
				recommendmvs = new ArrayList<Recommendmv>();
				todayRecommend = new TodayRecommend();
				privateFM = new TodayRecommend();
				h5specialactive = new ArrayList<H5SpecialActive>();
				screenProjection = new ScreenProjection();
				// 解析分类
				JSONObject catalogjson = JSONUtil.getJSONObject(jsonObject,"catalog");
				// The loop below runs only when a non-null array comes back; otherwise catalogs
				// stays empty.
				JSONArray catalog_data = JSONUtil.getJSONArray(catalogjson,"data");
				if (catalog_data != null) {
					for (int i = 0; i < catalog_data.length(); i++) {
						JSONObject itemJsonObject = null;
						try {
							// If element i cannot be read as an object, the exception is printed
							// and itemJsonObject stays null. That element is then skipped and the
							// rest of the array is still parsed. Every list section below follows
							// the same rule.
							itemJsonObject = catalog_data.getJSONObject(i);
						} catch (JSONException e) {
							e.printStackTrace();
						}
						if (itemJsonObject != null) {
							Catalog catalog = new Catalog();
							// Only the id is kept for a catalog entry. A missing "resid" yields
							// 0L.
							catalog.resId = JSONUtil.getLong(itemJsonObject,
									"resid", 0L);
							catalogs.add(catalog);
						}
					}
				}
				// 解析轮播
				JSONObject bannerjson = JSONUtil.getJSONObject(jsonObject,
						"banner");
				JSONArray banner_data = JSONUtil.getJSONArray(bannerjson, "data");
				if (banner_data != null) {
					for (int i = 0; i < banner_data.length(); i++) {
						JSONObject itemJsonObject = null;
						try {
							itemJsonObject = banner_data.getJSONObject(i);
						} catch (JSONException e) {
							e.printStackTrace();
						}
						if (itemJsonObject != null) {
							Banner banner = new Banner();
							banner.resId = JSONUtil.getLong(itemJsonObject,
									"resid", 0L);
							banner.pic_url = JSONUtil.getString(itemJsonObject,
									"pic_url", "");
							banner.large_pic_url = JSONUtil.getString(itemJsonObject, "large_pic_url", "");
							banner.type = JSONUtil.getString(itemJsonObject, "type", "");
							banner.url = JSONUtil.getString(itemJsonObject,
									"url", "");
							banner.name = JSONUtil.getString(itemJsonObject, "name", "");
							// content_id is read separately from resId, and both are longs
							// defaulting to 0L.
							banner.content_id = JSONUtil.getLong(itemJsonObject, "content_id", 0L);
							banner.shareNote = JSONUtil.getString(itemJsonObject, "shareNote", "");
							banner.isWeb = JSONUtil.getString(itemJsonObject, "isWeb", "");
							if(banner.pic_url != null && banner.pic_url != ""){
								banners.add(banner);
							}
							
						}
					}
				}
				// 解析频道
				JSONObject channeljson = JSONUtil.getJSONObject(jsonObject,
						"operationzone");
				JSONArray channel_data = JSONUtil.getJSONArray(channeljson,
						"data");
				if (channel_data != null) {
					for (int i = 0; i < channel_data.length(); i++) {
						JSONObject itemJsonObject = null;
						try {
							itemJsonObject = channel_data.getJSONObject(i);
						} catch (JSONException e) {
							e.printStackTrace();
						}
						if (itemJsonObject != null) {
							Operationzone operationzone = new Operationzone();
							operationzone.resId = JSONUtil.getLong(
									itemJsonObject, "resid", 0L);
							operationzone.pic_url = JSONUtil.getString(
									itemJsonObject, "pic_url", "");
							operationzone.name = JSONUtil.getString(
									itemJsonObject, "name", "");
							operationzone.url = JSONUtil.getString(
									itemJsonObject, "url", "");

							operationzone.desc = JSONUtil.getString(
									itemJsonObject, "desc", "");

							operationzones.add(operationzone);
						}
					}
				}

				// 解析新歌样本
				JSONObject newsongjson = JSONUtil.getJSONObject(jsonObject,
						"newsong");
				JSONArray newsong_data = JSONUtil.getJSONArray(newsongjson,
						"data");
				if (newsong_data != null) {
					for (int i = 0; i < newsong_data.length(); i++) {
						JSONObject itemJsonObject = null;
						try {
							itemJsonObject = newsong_data.getJSONObject(i);
						} catch (JSONException e) {
							e.printStackTrace();
						}
						if (itemJsonObject != null) {
							MySong newsong = new MySong();
							newsong.resType = 5;// 资源类型，保存歌曲则以歌曲id为资源id
							// resId and song_id both come from the same "song_id" key through
							// getInt. For example, "song_id": 1001 sets both to 1001, and a
							// missing key sets both to 0.
							newsong.resId = JSONUtil.getInt(itemJsonObject,
									"song_id", 0);
							newsong.song_id = JSONUtil.getInt(itemJsonObject,
									"song_id", 0);
							newsong.song_name = JSONUtil.getString(
									itemJsonObject, "song_name", "");
							newsong.singer_pic_url = JSONUtil.getString(
									itemJsonObject, "singer_pic_url", "");
							newsong.favorite_count = JSONUtil.getInt(
									itemJsonObject, "favorite_count", 0);
							newsong.singer_id = JSONUtil.getInt(itemJsonObject,
									"singer_id", 0);

							newsong.mv_url = JSONUtil.getString(itemJsonObject,
									"mv_url", "");
							newsong.mv_tag = JSONUtil.getInt(itemJsonObject,
									"mv_tag", 0);
							newsong.hq_tag = JSONUtil.getInt(itemJsonObject,
									"hq_tag", 0);
							newsong.surpass_tag = JSONUtil.getInt(itemJsonObject,
									"surpass_tag", 0);
							newsong.sq_tag = JSONUtil.getInt(itemJsonObject,
									"sq_tag", 0);

							newsong.singer_name = JSONUtil.getString(
									itemJsonObject, "singer_name", "");

							// qqInfo may be absent. In that case the list below is absent too and
							// the song gets no QQlist entries.
							JSONObject qqInfo = JSONUtil.getJSONObject(
									itemJsonObject, "qqInfo");

							JSONArray qq_url_list = JSONUtil.getJSONArray(
									qqInfo, "qq_url_list");
							// on a parse error the previously read object is used again
							JSONObject itemqqJsonObject = itemJsonObject;
							// The null test is part of the loop condition, so a missing list skips
							// the loop. Otherwise exactly one QQlist is appended per array index;
							// for example, 3 elements give 3 entries.
							for (int j = 0; qq_url_list != null && j < qq_url_list.length(); j++) {
								try {
									itemqqJsonObject = qq_url_list
											.getJSONObject(j);
								} catch (JSONException e) {
									e.printStackTrace();
								}
								QQlist qqlist = new QQlist();
								qqlist.type = JSONUtil.getInt(
										itemqqJsonObject, "type", 0);
								qqlist.type_des = JSONUtil.getString(
										itemqqJsonObject, "type_des", "");
								qqlist.url = JSONUtil.getString(
										itemqqJsonObject, "url", "");
								qqlist.size = JSONUtil.getString(
										itemqqJsonObject, "size", "");
								newsong.m_qqlist.add(qqlist);
							}

							// A song is added even when it has no quality-variant entries.
							newsongs.add(newsong);
						}

					}
				}


				// 解析看你喜欢
				JSONObject guessyoulikejson = JSONUtil.getJSONObject(jsonObject,
						"guessyoulike");
				JSONArray guessyoulikejson_data = JSONUtil.getJSONArray(guessyoulikejson,
						"data");
				if (guessyoulikejson_data != null) {
					for (int i = 0; i < guessyoulikejson_data.length(); i++) {
						JSONObject itemJsonObject = null;
						try {
							itemJsonObject = guessyoulikejson_data.getJSONObject(i);
						} catch (JSONException e) {
							e.printStackTrace();
						}
						if (itemJsonObject != null) {
							Guessyoulike guessyoulike = new Guessyoulike();
							guessyoulike.resId = JSONUtil.getInt(
									itemJsonObject, "resid", 0);
							// resType is fixed at 34 rather than read from the reply. The
							// recommend and privateFM entries below use the same value.
							guessyoulike.resType = 34;
							guessyoulike.listen_count = JSONUtil.getInt(
									itemJsonObject, "listen_count", 0);
							guessyoulike.name = JSONUtil.getString(
									itemJsonObject, "name", "");
							guessyoulike.pic_url = JSONUtil.getString(
									itemJsonObject, "pic_url", "");
							guessyoulike.desc = JSONUtil.getString(
									itemJsonObject, "desc", "");

							guessyoulikes.add(guessyoulike);
						}
					}
				}
				
				// 解析经典推荐
				JSONObject selectedAlbumjson = JSONUtil.getJSONObject(jsonObject,
						"selectedAlbum");
				JSONArray selectedAlbumjson_data = JSONUtil.getJSONArray(selectedAlbumjson,
						"data");
				if (selectedAlbumjson_data != null) {
					for (int i = 0; i < selectedAlbumjson_data.length(); i++) {
						JSONObject itemJsonObject = null;
						try {
							itemJsonObject = selectedAlbumjson_data.getJSONObject(i);
						} catch (JSONException e) {
							e.printStackTrace();
						}
						if (itemJsonObject != null) {
							// These album entries land in the ablums field, which is fed by the
							// "selectedAlbum" section.
							Album ablum = new Album();
							ablum.resId = JSONUtil.getLong(
									itemJsonObject, "resid", 0L);
							// resType is fixed at 44 for every album, whatever the reply says.
							ablum.resType = 44;
							ablum.listenCount = JSONUtil.getInt(
									itemJsonObject, "listen_count", 0);
							ablum.resName = JSONUtil.getString(
									itemJsonObject, "name", "");
							ablum.pic_url = JSONUtil.getString(
									itemJsonObject, "pic_url", "");
							ablum.publishTime =  JSONUtil.getString(
									itemJsonObject, "public_time", "");
							ablum.resDesc = JSONUtil.getString(
									itemJsonObject, "desc", "");
							ablum.singer = JSONUtil.getString(
									itemJsonObject, "singer_name", "");
							// The favourite count for albums comes from "fav_count", whereas songs
							// use "favorite_count".
							ablum.faviorCount = JSONUtil.getInt(
									itemJsonObject, "fav_count", 0);
							ablums.add(ablum);
						}
					}
				}
				
				// 解析推荐MV
				JSONObject recommendMvJson = JSONUtil.getJSONObject(jsonObject,
						"recommendMv");
				JSONArray recommendMvJson_data = JSONUtil.getJSONArray(recommendMvJson,
						"data");
				if (recommendMvJson_data != null) {
					for (int i = 0; i < recommendMvJson_data.length(); i++) {
						JSONObject itemJsonObject = null;
						try {
							itemJsonObject = recommendMvJson_data.getJSONObject(i);
						} catch (JSONException e) {
							e.printStackTrace();
						}
						if (itemJsonObject != null) {
							Recommendmv recommendmv = new Recommendmv();
							// parentId is always set to 0 for these MV entries.
							recommendmv.parentId = 0;
							recommendmv.resId = JSONUtil.getInt(itemJsonObject,
									"resid", 0);
							recommendmv.name = JSONUtil.getString(itemJsonObject,
									"name", "");
							recommendmv.pic_url = JSONUtil.getString(itemJsonObject,
									"pic_url", "");
							recommendmv.singer_name = JSONUtil.getString(itemJsonObject,
									"singer_name", "");
							recommendmv.listen_count = JSONUtil.getInt(itemJsonObject,
									"listen_count", 0);
							JSONArray mv_url_list_JSONArray =  JSONUtil.getJSONArray(itemJsonObject,
									"mv_url_list");
							// on a parse error the previously read object is used again
							JSONObject mvJsonObject = itemJsonObject;
							// Uses the same pattern as the song loop: one MvUrlList per index of
							// mv_url_list, and no entries when the list is missing.
							for (int j = 0; mv_url_list_JSONArray != null && j < mv_url_list_JSONArray.length(); j++) {
								try {
									mvJsonObject = mv_url_list_JSONArray.getJSONObject(j);
								} catch (JSONException e) {
									e.printStackTrace();
								}
								MvUrlList mvlist = new MvUrlList();
								mvlist.type = JSONUtil.getInt(
										mvJsonObject, "type", 0);
								mvlist.mv_url = JSONUtil.getString(
										mvJsonObject, "mv_url", "");
								recommendmv.mvurlist.add(mvlist);
							}
							recommendmvs.add(recommendmv);
						}
					}
				}
				
				// 解析今日推荐
				JSONObject recommendJsonObject = JSONUtil.getJSONObject(jsonObject,
						"recommend");
				JSONArray recommendJson_data = JSONUtil.getJSONArray(recommendJsonObject,
						"data");
				
				// today and month are read only when the data array exists. Without it,
				// todayRecommend keeps the values of a freshly built TodayRecommend.
				if(recommendJson_data != null){
					// 推荐歌单描述
					todayRecommend.today = JSONUtil.getString(recommendJsonObject,
							"today", "");
					// 推荐歌单描述月份
					todayRecommend.month = JSONUtil.getString(recommendJsonObject,
							"month", "");
					// 今日推荐歌单列表
					for (int i = 0; i < recommendJson_data.length(); i++) {
						JSONObject itemJsonObject = null;
						try {
							itemJsonObject = recommendJson_data.getJSONObject(i);
						} catch (JSONException e) {
							e.printStackTrace();
						}
						if (itemJsonObject != null) {
							Guessyoulike guessyoulike = new Guessyoulike();
							guessyoulike.resId = JSONUtil.getInt(
									itemJsonObject, "resid", 0);
							guessyoulike.resType = 34;
							guessyoulike.listen_count = JSONUtil.getInt(
									itemJsonObject, "listen_count", 0);
							guessyoulike.name = JSONUtil.getString(
									itemJsonObject, "name", "");
							guessyoulike.pic_url = JSONUtil.getString(
									itemJsonObject, "pic_url", "");
							guessyoulike.desc = JSONUtil.getString(
									itemJsonObject, "desc", "");
							// Entries go into the TodayRecommend's own data list, not into a list
							// field of the Response.
							todayRecommend.data.add(guessyoulike);
						}
					}
				}
				
				// 解析私人FM
				JSONObject privateFMjson = JSONUtil.getJSONObject(jsonObject,
						"privateFM");
				JSONArray privateFM_data = JSONUtil.getJSONArray(privateFMjson, "data");
				
				// privateFM has the same shape as the recommend section, but it is parsed into a
				// separate TodayRecommend.
				if(privateFM_data != null){
					// 推荐歌单描述
					privateFM.today = JSONUtil.getString(privateFMjson,
							"today", "");
					// 推荐歌单描述月份
					privateFM.month = JSONUtil.getString(privateFMjson,
							"month", "");
					// 私人FM歌单列表
					for (int i = 0; i < privateFM_data.length(); i++) {
						JSONObject itemJsonObject = null;
						try {
							itemJsonObject = privateFM_data.getJSONObject(i);
						} catch (JSONException e) {
							e.printStackTrace();
						}
						if (itemJsonObject != null) {
							Guessyoulike guessyoulike = new Guessyoulike();
							guessyoulike.resId = JSONUtil.getInt(
									itemJsonObject, "resid", 0);
							guessyoulike.resType = 34;
							guessyoulike.listen_count = JSONUtil.getInt(
									itemJsonObject, "listen_count", 0);
							guessyoulike.name = JSONUtil.getString(
									itemJsonObject, "name", "");
							guessyoulike.pic_url = JSONUtil.getString(
									itemJsonObject, "pic_url", "");
							guessyoulike.desc = JSONUtil.getString(
									itemJsonObject, "desc", "");
							privateFM.data.add(guessyoulike);
						}
					}
				}
				


				// 解析专题
				JSONObject h5specialactivejson = JSONUtil.getJSONObject(jsonObject,
						"h5specialactive");
				JSONArray h5specialactivejson_data = JSONUtil.getJSONArray(h5specialactivejson,
						"data");
				if (h5specialactivejson_data != null) {
					for (int i = 0; i < h5specialactivejson_data.length(); i++) {
						JSONObject itemJsonObject = null;
						try {
							itemJsonObject = h5specialactivejson_data.getJSONObject(i);
						} catch (JSONException e) {
							e.printStackTrace();
						}
						if (itemJsonObject != null) {
							H5SpecialActive h5specialactive1 = new H5SpecialActive();
							// resid is read with getInt here, while banners and catalogs use
							// getLong.
							h5specialactive1.resid = JSONUtil.getInt(
									itemJsonObject, "resid", 0);
							h5specialactive1.name = JSONUtil.getString(
									itemJsonObject, "name", "");
							h5specialactive1.large_pic_url = JSONUtil.getString(
									itemJsonObject, "large_pic_url", "");
							h5specialactive1.pic_url = JSONUtil.getString(
									itemJsonObject, "pic_url", "");
							h5specialactive1.url = JSONUtil.getString(
									itemJsonObject, "url", "");
							// Both dates are kept as raw strings. No date parsing or validity
							// check happens here.
							h5specialactive1.validationdate = JSONUtil.getString(
									itemJsonObject, "validationdate", "");
							h5specialactive1.invalidationdate = JSONUtil.getString(
									itemJsonObject, "invalidationdate", "");
							h5specialactive1.nameremark = JSONUtil.getString(
									itemJsonObject, "nameremark", "");
							h5specialactive1.isTop = JSONUtil.getInt(
									itemJsonObject, "isTop", 0);
							// isWeb is kept as a string, as it is for banners.
							h5specialactive1.isWeb = JSONUtil.getString(itemJsonObject, "isWeb", "");

							h5specialactive.add(h5specialactive1);
						}
					}
				}

				//解析投屏模块
				JSONObject screenProjectionJSON = JSONUtil.getJSONObject(jsonObject, "screenProjection");
				// screenProjection is a single object rather than a data array. Its title and desc
				// are set only when the object is present.
				if(screenProjectionJSON != null){
					screenProjection.title = JSONUtil.getString(screenProjectionJSON, "title", "");
					screenProjection.desc = JSONUtil.getString(screenProjectionJSON, "desc", "");
				}
			}
		}
	}
}
