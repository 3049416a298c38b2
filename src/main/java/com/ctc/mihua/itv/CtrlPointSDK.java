/*
 * Public facade of the control-point SDK: each static method forwards unchanged to
 * CtrlPointSDKImpl. The constants are the return codes, connection states, network types and play
 * types that callers compare results against. Several constants share values: MH_FAILURE,
 * MH_INVALID_PARAMS and MH_NETWORK_NONE are all -1, and MH_SUCCESS, MH_DIRECT_CONNECT and
 * MH_PLAY_LIVE are all 0, so a result must be read against the method that produced it. mihuaInit
 * has to run before bind, unbind and the push connection, since it sets the device id those calls
 * use.
 */
package com.ctc.mihua.itv;

import android.content.Context;

public class CtrlPointSDK {
	/** failure */
	public static final int MH_FAILURE = -1;
	/** 操作成功 */
	public static final int MH_SUCCESS = 0;
	/** 直连 */
	public static final int MH_DIRECT_CONNECT = 0;
	/** 半直连 */
	public static final int MH_SEMI_DIRECT_CONNECT = 1;
	/** 没有网络 */
	public static final int MH_NO_CONNECT = 3;
	/** 紧急回连 */
	public static final int MH_URG_CONNECT = 2;
	/** 长网络类型:未知 */
	public static final int MH_NETWORK_NONE = -1;
	/** 长网络类型:蜂窝 */
	public static final int MH_NETWORK_CELLULAR = 0;
	/** 长网络类型:WLAN */
	public static final int MH_NETWORK_WLAN = 1;
	/** 长网络类型:其它 */
	public static final int MH_NETWORK_OTHER = 2;
	
	
	/** 输入参数不合法 */
	public static final int MH_INVALID_PARAMS = -1;
	/** 点播类型的类型高级类型:直播 */
	public static final int MH_PLAY_LIVE = 0;
	/** 点播类型的类型高级类型:单节目点播 */
	public static final int MH_PLAY_VOD = 1;
	/** 点播类型的类型高级类型:系列节目点播 */
	public static final int MH_PLAY_SERIES = 2;
	/** 未设置盒子 */
	public static final int MH_DEVICE_NOT_SET = -2;
	/** 点播类型的类型高级类型:时移 */
	public static final int MH_PLAY_PREVUE = 4;
	/** 点播类型的类型高级类型:回看 */
	public static final int MH_PLAY_TVOD = 5;
	/** 点播类型的类型高级类型:播放url */
	public static final int MH_PLAY_URL = 6;
	/** 点播类型的类型高级类型:轮播 */
	public static final int MH_PLAY_IMUSIC = 7;
	
	/**
	 * 设置网络连接类型
	 * @param ip
	 * @param port
	 * @param netType	MH_NETWORK_CELLULAR,MH_NETWORK_WLAN,MH_NETWORK_OTHER,MH_NETWORK_NONE
	 */
	public static void mihuaSetIp(String ip,int port,int netType){
		CtrlPointSDKImpl.mihuaSetIp(ip, port, netType);
	}
	
	/**
	 * 初始化SDK
	 * @param con 
	 * @return 返回MH_SUCCESS为成功，否则失败
	 */
	public static int mihuaInit(Context con){
		// Resolves the device id, model name and emergency address, then hands them to native
		// initialisation. The id later names the push channel and is sent with bind and unbind.
		return  CtrlPointSDKImpl.mihuaInit(con);
	}
	
	/**
	 * 关闭SDK
	 * @return  返回MH_SUCCESS为成功，否则失败
	 */
	public static int mihuaFinish(){
		// The push client is stopped and cleared before the native shutdown runs.
		return CtrlPointSDKImpl.mihuaFinish();
	}
	
	/**
	 * 获取盒子状态
	 * @return  返回MH_DIRECT_CONNECT为直连，MH_SEMI_DIRECT_CONNECT为半直连，MH_NO_CONNECT没有网络，MH_URG_CONNECT紧急回连，其它值为失败
	 */
	public static int mihuaGetStbStatus(){
		return CtrlPointSDKImpl.mihuaGetStbStatus();
	}
	
	/**
	 * 绑定盒子,异步操作.绑定结果由回调函数返回
	 * @param stbCode 盒子的唯一标识
	 * @param account 用户账号
	 * @return  返回MH_SUCCESS为成功，否则失败
	 */
	public static int mihuaBind(String stbCode,String account){
		// A zero return only means the request was issued; the bind outcome arrives later through
		// the handler given to mihuaSetCallback.
		return CtrlPointSDKImpl.mihuaBind(stbCode, account);
	}
	
	/**
	 * 解除绑定，异步操作。解除绑定结果由回调函数返回
	 * @return  返回MH_SUCCESS为成功，否则失败
	 */
	public static int mihuaUnbind(){
		return CtrlPointSDKImpl.mihuaUnbind();
	}
	
	/**
	 * 设置回调函数
	 * @param handler
	 * @return  返回MH_SUCCESS为成功，否则失败
	 */
	public static int mihuaSetCallback(MihuaCallback handler){
		// A non-null handler also starts the push connection on a background thread, and the
		// method returns MH_SUCCESS before that connection completes.
		return CtrlPointSDKImpl.mihuaSetCallback(handler);
	}
	
	/**
	 * 点播
	 * @param type 点播类型
	 * param   点播参数
	 * @return MH_SUCCESS表示命令下发成功,否则失败
	 */
	public static int mihuaPlay(int type,String[] param){
		// Each type reads fixed positions of param; for example, MH_PLAY_VOD uses param[0] to
		// param[2]. A null or empty array, or MH_PLAY_PREVUE, returns MH_INVALID_PARAMS.
		return CtrlPointSDKImpl.mihuaPlay(type, param);
	}
	
	/**
	 * 设置播放速度
	 * @param rate 播放速度
	 * @return MH_SUCCESS表示设置成功,否则失败
	 */
	public static int mihuaSetPlaySpeed(int rate){
		// Sent as a play command that carries no content, only the rate.
		return CtrlPointSDKImpl.mihuaSetPlaySpeed(rate);
	}
	
	/**
	 * 设置播放进度
	 * @param type  time的类型：相对时间：1、绝对时间：2
	 * @param time  播放位置
	 * @return MH_SUCCESS表示设置成功,否则失败
	 */
	public static int mihuaSeek(int type,String time){
		// A type of 1 is sent as relative time, and any other value is sent as absolute time.
		return CtrlPointSDKImpl.mihuaSeek(type, time);
	}
	
	/**
	 * 暂停
	 * @param bStop 1为仅暂停播放,0为退出节目消失
	 * @return MH_SUCCESS表示发送命令成功,否则失败
	 */
	public static int mihuaPause(int bStop){
		return CtrlPointSDKImpl.mihuaPause(bStop);
	}
	
	/**
	 * 停止
	 * @return MH_SUCCESS表示发送命令成功,否则失败
	 */
	public static int mihuaStop(){
		return CtrlPointSDKImpl.mihuaStop();
	}
	
	/**
	 * 获取播放进度，用来实时画进度条
	 * @return 返回百分比值格式如：25%  或null获取播放进度失败
	 */
	public static String mihuaGetPosition(){
		return CtrlPointSDKImpl.mihuaGetPosition();
	}
	
	/**
	 * 设置静音 
	 * @param bSetMute 1设置mute，0设置unmute
	 * @return MH_SUCCESS表示设置成功,否则失败
	 */
	public static int mihuaSetMute(int bSetMute) {
		return CtrlPointSDKImpl.mihuaSetMute(bSetMute);
	}
	
	/**
	 * 设置声音
	 * @param level 音量大小,0-100
	 * @return MH_SUCCESS表示设置成功,否则失败
	 */
	public static int mihuaSetVolume(int level){
		return CtrlPointSDKImpl.mihuaSetVolume(level);
	}
	/**
	 * 获得静音状态
	 * @return 返回1为mute状态，0为unmute,-1为失败
	 */
	public static int mihuaGetMute(){
		return CtrlPointSDKImpl.mihuaGetMute();
	}
	
	/**
	 * 获得当前播放音量
	 * @return 当前播放音量值,失败返回MH_FAILURE
	 */
	public static int mihuaGetVolume() {
		return CtrlPointSDKImpl.mihuaGetVolume();
	}
	/**
	 * 远程遥控
	 * @param keyCode 键值
	 * @return MH_SUCCESS表示设置成功,否则失败
	 */
	public static int mihuaRemoteControl(int keyCode){
		// Succeeds only when the box's reply carries errorCode 0; any call or parse failure gives
		// MH_FAILURE.
		return CtrlPointSDKImpl.mihuaRemoteControl(keyCode);
	}
}
