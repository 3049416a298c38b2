// Stand-in for the Ximalaya SDK's AdvertisList. The stand-in plays no ads.
package com.ximalaya.ting.android.opensdk.model.advertis;

public class AdvertisList {
}
