// Stand-in for the Ximalaya SDK's ProvinceList.
package com.ximalaya.ting.android.opensdk.model.live.provinces;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ProvinceList {
	@SerializedName("provinces")
	private List<Province> provinceList;

	public List<Province> getProvinceList() {
		return provinceList;
	}
}
