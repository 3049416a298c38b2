// Stand-in for the Ximalaya SDK's PlayableModel: what the player plays, told apart by its id.
package com.ximalaya.ting.android.opensdk.model;

import com.google.gson.annotations.SerializedName;

public class PlayableModel {
	@SerializedName("id")
	private long dataId;
	@SerializedName("kind")
	private String kind;

	public long getDataId() {
		return dataId;
	}

	public void setDataId(long dataId) {
		this.dataId = dataId;
	}

	public String getKind() {
		return kind;
	}

	public void setKind(String kind) {
		this.kind = kind;
	}

	/** Two models are the same sound when they are of one class and have one id. */
	@Override
	public boolean equals(Object o) {
		return o != null && o.getClass() == getClass() && ((PlayableModel) o).dataId == dataId;
	}

	@Override
	public int hashCode() {
		return (int) (dataId ^ (dataId >>> 32));
	}
}
