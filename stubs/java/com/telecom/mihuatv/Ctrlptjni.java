// Stand-in for the Mihua TV control point's JNI library. There is no set-top box to reach: the
// stand-in keeps the state a box would report (bound box, volume, mute) and accepts commands only
// while a box is bound.
package com.telecom.mihuatv;

public class Ctrlptjni {
	private static final int SUCCESS = 0;
	private static final int FAILURE = -1;
	private static final int DEVICE_NOT_SET = -2;
	private static final int DIRECT_CONNECT = 0;
	private static String sBoundStb = null;
	private static int sVolume = 50;
	private static int sMute = 0;

	public static synchronized int mihuaInit(String mac, String name, String urgUrl) {
		return SUCCESS;
	}

	public static synchronized int CtrlPointFinish() {
		sBoundStb = null;
		return SUCCESS;
	}

	public static synchronized int CtrlPointSetLocalAddress(String ip, int port, int netType) {
		return SUCCESS;
	}

	/** A bound box answers directly; with none bound no device is set (NO_CONNECT means no network). */
	public static synchronized int CtrlPointGetDeviceConnectStatus(int index) {
		return sBoundStb == null ? DEVICE_NOT_SET : DIRECT_CONNECT;
	}

	public static synchronized int mihuaBind(String name, String mac, String stbCode, String params) {
		if (stbCode == null || stbCode.length() == 0) {
			return FAILURE;
		}
		sBoundStb = stbCode;
		return SUCCESS;
	}

	public static synchronized int mihuaUnbind(String name, String mac) {
		if (sBoundStb == null) {
			return DEVICE_NOT_SET;
		}
		sBoundStb = null;
		return SUCCESS;
	}

	public static synchronized int CtrlPointPlay(String url, String mimeType, String position, int speed, int mode) {
		return sBoundStb == null ? DEVICE_NOT_SET : SUCCESS;
	}

	public static synchronized int CtrlPointPause(int stop) {
		return sBoundStb == null ? DEVICE_NOT_SET : SUCCESS;
	}

	public static synchronized int CtrlPointStop() {
		return sBoundStb == null ? DEVICE_NOT_SET : SUCCESS;
	}

	/** No box plays anything, so there is no position to report. */
	public static synchronized String CtrlPointGetPositionInfo() {
		return null;
	}

	public static synchronized int CtrlPointSetMute(int mute) {
		if (sBoundStb == null) {
			return DEVICE_NOT_SET;
		}
		sMute = mute;
		return SUCCESS;
	}

	public static synchronized int CtrlPointSetVolume(int level) {
		if (sBoundStb == null) {
			return DEVICE_NOT_SET;
		}
		sVolume = level;
		return SUCCESS;
	}

	public static synchronized int CtrlPointGetMute() {
		return sBoundStb == null ? FAILURE : sMute;
	}

	public static synchronized int CtrlPointGetVolume() {
		return sBoundStb == null ? FAILURE : sVolume;
	}

	/** Answers {"errorCode":0} for a bound box, else {"errorCode":-2}. */
	public static synchronized String CtrlPointGeneralCtrl(String type, String json) {
		return "{\"errorCode\":" + (sBoundStb == null ? DEVICE_NOT_SET : SUCCESS) + "}";
	}
}
