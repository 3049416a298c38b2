// Stand-in for the Ximalaya SDK's Category.
package com.ximalaya.ting.android.opensdk.model.category;

import com.google.gson.annotations.SerializedName;

public class Category {
	@SerializedName("id")
	private long id;
	@SerializedName("category_name")
	private String categoryName;
	@SerializedName("cover_url_large")
	private String coverUrlLarge;

	public long getId() {
		return id;
	}

	public String getCategoryName() {
		return categoryName;
	}

	public String getCoverUrlLarge() {
		return coverUrlLarge;
	}
}
