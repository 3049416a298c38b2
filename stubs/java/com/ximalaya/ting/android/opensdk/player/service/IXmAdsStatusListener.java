// Stand-in for the Ximalaya SDK's ads listener. The stand-in plays no ads, so it is never called.
package com.ximalaya.ting.android.opensdk.player.service;

import com.ximalaya.ting.android.opensdk.model.advertis.Advertis;
import com.ximalaya.ting.android.opensdk.model.advertis.AdvertisList;

public interface IXmAdsStatusListener {

	void onStartGetAdsInfo();

	void onGetAdsInfo(AdvertisList ads);

	void onAdsStartBuffering();

	void onAdsStopBuffering();

	void onStartPlayAds(Advertis ad, int position);

	void onCompletePlayAds();

	void onError(int what, int extra);
}
