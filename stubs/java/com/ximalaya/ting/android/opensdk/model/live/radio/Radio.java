// Stand-in for the Ximalaya SDK's Radio: a live station and its stream addresses.
package com.ximalaya.ting.android.opensdk.model.live.radio;

import com.google.gson.annotations.SerializedName;
import com.ximalaya.ting.android.opensdk.model.PlayableModel;

public class Radio extends PlayableModel {
	@SerializedName("radio_name")
	private String radioName;
	@SerializedName("radio_desc")
	private String radioDesc;
	@SerializedName("cover_url_small")
	private String coverUrlSmall;
	@SerializedName("cover_url_large")
	private String coverUrlLarge;
	@SerializedName("rate24_aac_url")
	private String rate24AacUrl;
	@SerializedName("rate24_ts_url")
	private String rate24TsUrl;
	@SerializedName("rate64_aac_url")
	private String rate64AacUrl;
	@SerializedName("rate64_ts_url")
	private String rate64TsUrl;
	@SerializedName("radio_play_count")
	private int radioPlayCount;

	public String getRadioName() {
		return radioName;
	}

	public void setRadioName(String radioName) {
		this.radioName = radioName;
	}

	public String getRadioDesc() {
		return radioDesc;
	}

	public void setRadioDesc(String radioDesc) {
		this.radioDesc = radioDesc;
	}

	public String getCoverUrlSmall() {
		return coverUrlSmall;
	}

	public void setCoverUrlSmall(String coverUrlSmall) {
		this.coverUrlSmall = coverUrlSmall;
	}

	public String getCoverUrlLarge() {
		return coverUrlLarge;
	}

	public void setCoverUrlLarge(String coverUrlLarge) {
		this.coverUrlLarge = coverUrlLarge;
	}

	public String getRate24AacUrl() {
		return rate24AacUrl;
	}

	public void setRate24AacUrl(String rate24AacUrl) {
		this.rate24AacUrl = rate24AacUrl;
	}

	public String getRate24TsUrl() {
		return rate24TsUrl;
	}

	public void setRate24TsUrl(String rate24TsUrl) {
		this.rate24TsUrl = rate24TsUrl;
	}

	public String getRate64AacUrl() {
		return rate64AacUrl;
	}

	public void setRate64AacUrl(String rate64AacUrl) {
		this.rate64AacUrl = rate64AacUrl;
	}

	public String getRate64TsUrl() {
		return rate64TsUrl;
	}

	public void setRate64TsUrl(String rate64TsUrl) {
		this.rate64TsUrl = rate64TsUrl;
	}

	public int getRadioPlayCount() {
		return radioPlayCount;
	}

	public void setRadioPlayCount(int radioPlayCount) {
		this.radioPlayCount = radioPlayCount;
	}
}
