// Stand-in for the Ximalaya SDK's TrackList: one page of an album's tracks.
package com.ximalaya.ting.android.opensdk.model.track;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class TrackList {
	@SerializedName("tracks")
	private List<Track> tracks;

	public List<Track> getTracks() {
		return tracks;
	}
}
