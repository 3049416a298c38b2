// Stand-in for the Ximalaya SDK's Advertis: an ad sound. The stand-in plays none.
package com.ximalaya.ting.android.opensdk.model.advertis;

public class Advertis {
}
