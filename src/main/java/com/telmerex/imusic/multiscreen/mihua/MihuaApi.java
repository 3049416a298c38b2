/*
 * Holds string constants only. The MIHUA_* names without CMD are stored in MihuaResponse.apiName
 * so a handler can tell which call finished. The MIHUA_CMD_* values become the "cmd" field of the
 * JSON that MihuaManager encodes and sends.
 */
package com.telmerex.imusic.multiscreen.mihua;

public class MihuaApi {
	public static final String MIHUA_INIT = "mihuaInit";
	public static final String MIHUA_FINISH = "mihuaFinish";
	public static final String MIHUA_GET_STB_STATUS = "mihuaGetStbStatus";
	public static final String MIHUA_BIND = "mihuaBind";
	public static final String MIHUA_UNBIND = "mihuaUnbind";
	/**
	 * Every JSON command, not only playback, reports under this name, because all of them go
	 * through the same SDK play call.
	 */
	public static final String MIHUA_PLAY = "mihuaPlay";
	
	public static final String MIHUA_CMD_PLAY = "play";//播放
	public static final String MIHUA_CMD_PAUSE = "pause";//暂停
	public static final String MIHUA_CMD_RESUME = "resume";//恢复
	public static final String MIHUA_CMD_SET_VOLUMN = "setVolumn";//设置音量
	public static final String MIHUA_CMD_GET_VOLUMN = "getVolumn";//获取音量
	public static final String MIHUA_CMD_GET_SONG_STATE = "getSongState";//歌曲状态
	public static final String MIHUA_CMD_MOVE_FORWARD = "moveForward";//快进
	public static final String MIHUA_CMD_MOVE_BACK = "moveBack";//快退
	public static final String MIHUA_CMD_FINISH_PLAY = "finishPlay";//停止
	public static final String MIHUA_CMD_POST_USER_INFO = "postUserInfo";//上传用户信息
	
}
