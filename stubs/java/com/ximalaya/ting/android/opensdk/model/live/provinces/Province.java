// Stand-in for the Ximalaya SDK's Province: a province whose stations can be listed.
package com.ximalaya.ting.android.opensdk.model.live.provinces;

import com.google.gson.annotations.SerializedName;

public class Province {
	@SerializedName("id")
	private long provinceId;
	@SerializedName("province_code")
	private long provinceCode;
	@SerializedName("province_name")
	private String provinceName;

	public long getProvinceCode() {
		return provinceCode;
	}

	public void setProvinceCode(long provinceCode) {
		this.provinceCode = provinceCode;
	}

	public void setProvinceId(long provinceId) {
		this.provinceId = provinceId;
	}

	public String getProvinceName() {
		return provinceName;
	}

	public void setProvinceName(String provinceName) {
		this.provinceName = provinceName;
	}
}
