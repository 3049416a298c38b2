// Stand-in for the Ximalaya SDK's Album.
package com.ximalaya.ting.android.opensdk.model.album;

import com.google.gson.annotations.SerializedName;

public class Album {
	@SerializedName("id")
	private long id;
	@SerializedName("album_title")
	private String albumTitle;
	@SerializedName("album_intro")
	private String albumIntro;
	/** Comma-separated tag names. */
	@SerializedName("album_tags")
	private String albumTags;
	@SerializedName("cover_url_middle")
	private String coverUrlMiddle;
	@SerializedName("play_count")
	private long playCount;
	@SerializedName("include_track_count")
	private long includeTrackCount;

	public long getId() {
		return id;
	}

	public String getAlbumTitle() {
		return albumTitle;
	}

	public String getAlbumIntro() {
		return albumIntro;
	}

	public String getAlbumTags() {
		return albumTags;
	}

	public String getCoverUrlMiddle() {
		return coverUrlMiddle;
	}

	public long getPlayCount() {
		return playCount;
	}

	public long getIncludeTrackCount() {
		return includeTrackCount;
	}
}
