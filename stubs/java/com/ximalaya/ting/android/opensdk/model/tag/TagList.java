// Stand-in for the Ximalaya SDK's TagList.
package com.ximalaya.ting.android.opensdk.model.tag;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class TagList {
	@SerializedName("tags")
	private List<Tag> tagList;

	public List<Tag> getTagList() {
		return tagList;
	}
}
