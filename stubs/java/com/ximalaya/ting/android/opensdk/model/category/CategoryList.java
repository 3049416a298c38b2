// Stand-in for the Ximalaya SDK's CategoryList.
package com.ximalaya.ting.android.opensdk.model.category;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class CategoryList {
	@SerializedName("categories")
	private List<Category> categories;

	public List<Category> getCategories() {
		return categories;
	}
}
