// Stand-in for the Ximalaya SDK's Announcer: who reads a track.
package com.ximalaya.ting.android.opensdk.model.track;

import com.google.gson.annotations.SerializedName;

public class Announcer {
	@SerializedName("nickname")
	private String nickname;

	public String getNickname() {
		return nickname;
	}
}
