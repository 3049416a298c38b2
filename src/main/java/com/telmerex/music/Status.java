/*
 * Lists the lifecycle states of a player and, for each guarded method name, the states in which
 * that method may run; PlayerManager's proxy asks allowable before forwarding each call. Names
 * missing from the table are allowed in every state. Values pass through a Parcel as their
 * constant names.
 */
package com.telmerex.music;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public enum Status implements Parcelable {
	/** 初始状态 */
	idle, 
	/** 已指定播放源状态 */
	initialized, 
	/** 准备中状态 */
	preparing, 
	/** 开始状态 */
	started, 
	/** 暂停状态 */
	paused, 
	/** 停止状态 */
	stopped, 
	/** 准备完成状态 */
	prepared,
	/** 回收状态 */
	end, 
	/** 错误状态 */
	error, 
	/** 播放完毕状态 */
	playbackCompleted;


	/**
	 * end appears in no list, so after release every listed method is refused; error appears only
	 * under reset, and preparing only under stop.
	 */
	private static final Map<String, List<Status>> statusMap = new HashMap<String, List<Status>>();
	static {

		statusMap.put("attachAuxEffect", Arrays.asList(initialized,
				prepared,started, paused,stopped,playbackCompleted));

		statusMap.put("getCurrentPosition", Arrays.asList(idle,initialized,prepared,started,
				paused,stopped,playbackCompleted));

		statusMap.put("getDuration",Arrays.asList(prepared, started, paused,
				stopped,playbackCompleted));

		statusMap.put("getVideoHeight",Arrays.asList(idle,initialized,prepared,started,
				paused,stopped,playbackCompleted));

		statusMap.put("getVideoWidth",Arrays.asList(idle,initialized,prepared,started,
				paused,stopped,playbackCompleted));

		statusMap.put("isPlaying",Arrays.asList(idle,initialized,prepared,started,
				paused,stopped,playbackCompleted));
		// pause passes from started or paused and is refused from stopped, for example.
		statusMap.put("pause",Arrays.asList(started, paused));
		statusMap.put("prepare",Arrays.asList(initialized,stopped));
		statusMap.put("prepareAsync",Arrays.asList(initialized,stopped));
		statusMap.put("reset",Arrays.asList(idle,initialized,prepared,started,
				paused,stopped,playbackCompleted,error));
		statusMap.put("seekTo", Arrays.asList(prepared,started,
				paused,playbackCompleted));
		statusMap.put("setAudioSessionId", Arrays.asList(idle));

		statusMap.put("setAudioStreamType", Arrays.asList(idle,initialized,
				stopped,prepared,started,paused,playbackCompleted));
		// Only idle, so a second data source needs reset first, which returns the status to idle.
		statusMap.put("setDataSource", Arrays.asList(idle));
		statusMap.put("setLooping", Arrays.asList(idle, initialized, stopped,
				prepared,started,paused,playbackCompleted));
		statusMap.put("setVolume", Arrays.asList(idle, initialized, stopped,
				prepared,started,paused,playbackCompleted));
		statusMap.put("start", Arrays.asList(prepared,started,paused,playbackCompleted));
		statusMap.put("stop",
				Arrays.asList(preparing,prepared,started,stopped,paused,playbackCompleted));
	}

	public static final Parcelable.Creator<Status> CREATOR = new Parcelable.Creator<Status>() {
		public Status createFromParcel(Parcel in) {
			return Status.readFromParcel(in);
		}

		public Status[] newArray(int size) {
			return new Status[size];
		}
	};

	/**
	 * valueOf throws IllegalArgumentException for a name that is not a constant, so the written
	 * string must match a constant exactly.
	 */
	public static Status readFromParcel(Parcel in) {
		return Status.valueOf(in.readString());
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(toString());
	}

	/**
	 * 验证指定方法是否允许执行。
	 * 
	 * @param methodName
	 *            调用方法名。
	 * @return 方法可调用状态。
	 */
	public boolean allowable(String methodName) {
		// Unlisted names such as release pass in any state; listed names pass only when this
		// status is in their list.
		return !statusMap.containsKey(methodName)
				|| statusMap.get(methodName).contains(Status.this);
	}
}
