// Stand-in for the Ximalaya SDK's player error, made from MediaPlayer's what and extra codes.
package com.ximalaya.ting.android.opensdk.player.service;

public class XmPlayerException extends Exception {

	public XmPlayerException(int what, int extra) {
		super("player error " + what + ", " + extra);
	}
}
