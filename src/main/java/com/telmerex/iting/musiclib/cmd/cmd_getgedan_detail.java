/*
 * Parses a playlist-detail reply into three things. Playlist metadata and its tags go into a
 * Guessyoulike, the publisher's name, id and picture go into separate fields, and each song goes
 * into a MySong together with its qq_url_list variants. The Request carries paging and the
 * playlist id, with defaults of page 1, size 20 and an empty parentPath. fromJSON reads the
 * header, then the "data" object, then "songlist" from that same object, and songs is recreated on
 * every call.
 */
package com.telmerex.iting.musiclib.cmd;

import com.telmerex.iting.musiclib.model.Guessyoulike;
import com.telmerex.iting.musiclib.model.MySong;
import com.telmerex.iting.musiclib.model.PlayListTag;
import com.telmerex.iting.musiclib.model.QQlist;
import com.telmerex.net.JSONAble;
import com.telmerex.net.imusic.RequestHeader;
import com.telmerex.net.imusic.ResponseHeader;
import com.telmerex.net.util.JSONUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class cmd_getgedan_detail {
	
	public static final String cmdId = "get_user_song_single_details";
	
	public cmd_getgedan_detail() {
		request = new Request();
		response = new Response();
	}

	public Request request;
	public Response response;
	
	/**
	 * The constructor defaults let a caller set only resid and still request the first page of 20.
	 */
	public static class Request extends RequestHeader{
		public int page;
		public int size;
		public long resid;
		public String parentPath;
		public Request(){
			page = 1;
			size = 20;
			parentPath = "";
		}
	}
	
	public static class Response extends ResponseHeader implements JSONAble {
		
		public String parentPath;
		public JSONObject jsobject;
		/**
		 * Playlist is assigned only when the reply has a "data" object, so it can stay null after
		 * fromJSON.
		 */
		public Guessyoulike Playlist;
		public ArrayList<MySong> songs;
		
		//发布者userid，用户名，头像url
		public String username;
		/**
		 * These three fields are set only when a "user" object is present. Otherwise they keep
		 * their previous values, which are null or 0 on first use.
		 */
		public int userid;
		public String faceurl;
		@Override
		public void fromJSON(JSONObject jsonObject) {

			if (jsonObject != null) {
				
				super.headerFromJSON(jsonObject);
				parentPath = JSONUtil.getString(jsonObject, "parentPath", "");
				jsobject = jsonObject;
				// songs is always a new list after a non-null reply, even when no songs are
				// present.
				songs = new ArrayList<MySong>();
				JSONObject jsDatagedan = JSONUtil.getJSONObject(jsonObject,"data");
				
				if (jsDatagedan != null) {
					
					Playlist = new Guessyoulike();

					Playlist.resType = 34;// 资源类型，歌单
					// The playlist id is read as a long here, while other playlist entries in this
					// package use getInt for resid.
					Playlist.resId = JSONUtil.getLong(jsDatagedan,	"resid", 0L);
					Playlist.pic_url = JSONUtil.getString(jsDatagedan,"pic_url", "");
					// The name and description come from "songlistname" and "songlistdes", not the
					// "name" and "desc" keys used elsewhere.
					Playlist.name = JSONUtil.getString(jsDatagedan,	"songlistname", "");

					Playlist.desc = JSONUtil.getString(jsDatagedan,	"songlistdes", "");
					Playlist.listen_count = JSONUtil.getInt(jsDatagedan,"listen_count", 0);
					Playlist.fav_count = JSONUtil.getInt(jsDatagedan,"favorite_count", 0);

					JSONObject userJson = JSONUtil.getJSONObject(jsDatagedan, "user");

					if (userJson != null) {
						// get username
						username = JSONUtil.getString(userJson, "nick_name", "");
						userid = JSONUtil.getInt(userJson, "userid", 0);
						faceurl = JSONUtil.getString(userJson, "pic_url", "");

					}
					// tag array
					JSONArray tagarray = JSONUtil.getJSONArray(jsDatagedan, "taglist");

					if (tagarray != null) {

						// The tag list is created only when "taglist" exists. Otherwise
						// Playlist.tags keeps whatever value a new Guessyoulike gives it.
						Playlist.tags = new ArrayList<PlayListTag>();

						for (int i = 0; i < tagarray.length(); i++) {

							JSONObject itemJsonObject = null;
							try {
								itemJsonObject = tagarray.getJSONObject(i);
							} catch (JSONException e) {
								e.printStackTrace();
							}
							// A tag element that fails to read as an object is skipped, and
							// parsing continues with the next index.
							if (itemJsonObject != null) {
								PlayListTag tag = new PlayListTag();
								tag.type = JSONUtil.getString(itemJsonObject,"type", "");
								tag.tag_id = JSONUtil.getLong(itemJsonObject,"resid", 0L);
								tag.tag_name = JSONUtil.getString(itemJsonObject,"name", "");
								Playlist.tags.add(tag);
							}
						}
					}
				}
					
				// "songlist" is a key inside the same "data" object, and it is read after the
				// metadata block.
				JSONArray jsondata = JSONUtil.getJSONArray(jsDatagedan, "songlist");

				if (jsondata != null) {
					for (int i = 0; i < jsondata.length(); i++) {
						JSONObject itemJsonObject = null;
						try {
							itemJsonObject = jsondata.getJSONObject(i);
						} catch (JSONException e) {
							e.printStackTrace();
						}
						if (itemJsonObject != null) {
							MySong newsong = new MySong();
							// resId and song_id both come from "song_id"; for example, 2002 sets
							// both to 2002.
							newsong.resId = JSONUtil.getInt(itemJsonObject,"song_id", 0);
							newsong.song_id = JSONUtil.getInt(itemJsonObject,"song_id", 0);
							newsong.song_name = JSONUtil.getString(itemJsonObject,"song_name", "");
							newsong.resType = 5;
							newsong.favorite_count = JSONUtil.getInt(itemJsonObject,"favorite_count", 0);
							newsong.mv_tag = JSONUtil.getInt(itemJsonObject,"mv_tag", 0);
							newsong.hq_tag = JSONUtil.getInt(itemJsonObject,"hq_tag", 0);
							newsong.sq_tag = JSONUtil.getInt(itemJsonObject,"sq_tag", 0);
							newsong.surpass_tag = JSONUtil.getInt(itemJsonObject,"surpass_tag", 0);
							newsong.singer_id = JSONUtil.getInt(itemJsonObject,"singer_id", 0);
							newsong.singer_name = JSONUtil.getString(itemJsonObject,"singer_name", "");
							newsong.mv_url = JSONUtil.getString(itemJsonObject,"mv_url", "");
							
							JSONObject qqInfo = JSONUtil.getJSONObject(itemJsonObject, "qqInfo");

							JSONArray qq_url_list = JSONUtil.getJSONArray(qqInfo, "qq_url_list");
							
							// on a parse error the previously read object is used again
							JSONObject itemqqJsonObject = itemJsonObject;
							
							// One QQlist is added per index, so an array of 2 elements gives 2
							// entries. A missing list adds none.
							for (int j = 0; qq_url_list != null && j < qq_url_list.length(); j++) {
								try {
									itemqqJsonObject = qq_url_list.getJSONObject(j);
								} catch (JSONException e) {
									e.printStackTrace();
								}
								QQlist qqlist = new QQlist();
								qqlist.type = JSONUtil.getInt(itemqqJsonObject,
										"type", 0);
								qqlist.type_des = JSONUtil.getString(itemqqJsonObject,
										"type_des", "");
								qqlist.url = JSONUtil.getString(itemqqJsonObject,
										"url", "");
								qqlist.size = JSONUtil.getString(itemqqJsonObject,
										"size", "");
								newsong.m_qqlist.add(qqlist);
							}
							songs.add(newsong);
						}
					}
				}
			}
		}

		@Override
		public JSONObject toJSON(JSONObject json) {
			return null;
		}
	}


}
