// Stand-in for the Ximalaya SDK's Track: one sound of an album.
package com.ximalaya.ting.android.opensdk.model.track;

import com.google.gson.annotations.SerializedName;
import com.ximalaya.ting.android.opensdk.model.PlayableModel;

public class Track extends PlayableModel {
	@SerializedName("track_title")
	private String trackTitle;
	@SerializedName("cover_url_middle")
	private String coverUrlMiddle;
	@SerializedName("announcer")
	private Announcer announcer;
	@SerializedName("play_count")
	private int playCount;
	/** In seconds. */
	@SerializedName("duration")
	private int duration;
	/** In milliseconds since 1970. */
	@SerializedName("updated_at")
	private long updatedAt;
	@SerializedName("play_url_32")
	private String playUrl32;

	public String getTrackTitle() {
		return trackTitle;
	}

	public String getCoverUrlMiddle() {
		return coverUrlMiddle;
	}

	public Announcer getAnnouncer() {
		return announcer;
	}

	public int getPlayCount() {
		return playCount;
	}

	public int getDuration() {
		return duration;
	}

	public long getUpdatedAt() {
		return updatedAt;
	}

	public String getPlayUrl32() {
		return playUrl32;
	}
}
