/*
 * Drives a set-top box through static CtrlPointSDK calls. Each public call starts a new thread
 * that runs one SDK call inside the shared lock, wraps the status code in a MihuaResponse and
 * posts it to the given MihuaHandler, which runs the callback on the main thread. Playback and
 * control commands are built as small JSON objects, encoded with BASE64Encoder and sent as the
 * first parameter of CtrlPointSDK.mihuaPlay. The connected flag is set by a successful init and
 * cleared by a successful finish, and it gates both init and the box-status query.
 */
package com.telmerex.imusic.multiscreen.mihua;

import android.content.Context;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.ctc.mihua.itv.CtrlPointSDK;
import com.telmerex.imusic.multiscreen.cmd.element.MultiScreenResBase;
import com.telmerex.net.NetConfig;
import com.telmerex.net.util.BASE64Encoder;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MihuaManager {
	private static MihuaManager instance = null;
	/**
	 * Every worker holds this lock around its SDK call, so SDK calls run one at a time, in
	 * whatever order the threads acquire it.
	 */
	private Object lock = new Object();
	/**
	 * Becomes true when mihuaInit gets status 0 and false when mihuaFinish gets status 0. While it
	 * is true, mihuaInit starts no thread.
	 */
	private boolean connected = false;
	
	public static MihuaManager getInstance(){
		if(instance == null){
			instance = new MihuaManager();
		}
		return instance;
	}
	
	private MihuaManager(){}
	
	/**
	 * When context is null or init has already succeeded, nothing runs and no callback arrives.
	 */
	public void mihuaInit(final Context context, final MihuaHandler handler){
		if(context != null && !connected){
			new Thread(){
				public void run() {
					super.run();
					synchronized (lock) {
						int status = CtrlPointSDK.mihuaInit(context);
						if(handler != null){
							Message message = new Message();
							// Only status 0 is success. Any other code goes to onFailure, with the
							// code kept in responseCode.
							if(status == 0){
								connected = true;
								message.what = MihuaHandler.MSG_WHAT_ONSUCCESS;
							}else{
								message.what = MihuaHandler.MSG_WHAT_ONFAILURE;
							}
							MihuaResponse response = new MihuaResponse();
							response.apiName = MihuaApi.MIHUA_INIT;
							response.responseCode = status;
							message.obj = response;
							handler.sendMessage(message);
						}
					}
				}
			}.start();
		}
	}
	
	/**
	 * Runs whether or not init succeeded. Only status 0 counts as success and clears connected.
	 */
	public void mihuaFinish(final MihuaHandler handler){
		new Thread(){
			public void run() {
				super.run();
				synchronized (lock) {
					int status = CtrlPointSDK.mihuaFinish();
					if(handler != null){
						Message message = new Message();
						if(status == 0){
							message.what = MihuaHandler.MSG_WHAT_ONSUCCESS;
							connected = false;
						}else{
							message.what = MihuaHandler.MSG_WHAT_ONFAILURE;
						}
						MihuaResponse response = new MihuaResponse();
						response.apiName = MihuaApi.MIHUA_FINISH;
						response.responseCode = status;
						message.obj = response;
						handler.sendMessage(message);
					}
				}
			}
		}.start();
	}
	
	/**
	 * 仅在已初始化时查询，状态码 0~3 视为成功
	 */
	public void mihuaGetStbStatus(final MihuaHandler handler){
		new Thread(){
			public void run() {
				super.run();
				synchronized (lock) {
					// When not connected, the SDK is not called and the handler receives no
					// message at all, so a caller waiting for a callback gets none.
					if(connected){
						int status = CtrlPointSDK.mihuaGetStbStatus();
						if(handler != null){
							Message message = new Message();
							// For example, status 2 goes to onSuccess, while -1 or 4 go to
							// onFailure, with the exact code kept in responseCode.
							if(status>=0 && status <=3){
								message.what = MihuaHandler.MSG_WHAT_ONSUCCESS;
							}else{
								message.what = MihuaHandler.MSG_WHAT_ONFAILURE;
							}
							MihuaResponse response = new MihuaResponse();
							response.apiName = MihuaApi.MIHUA_GET_STB_STATUS;
							response.responseCode = status;
							message.obj = response;
							handler.sendMessage(message);
						}
					}
				}
			}
		}.start();
	}
	
	/**
	 * 从扫码内容中取出机顶盒ID和用户ID进行绑定
	 * >=0 ：绑定成功
	 * -1 ：机顶盒ID 与账号不匹配
	 * 其它 ：失败
	 */
	public void mihuaBind(final MihuaHandler handler, final String scanCode){
		new Thread(){
			public void run() {
				super.run();
				synchronized (lock) {
					// Both IDs are parsed from the scan text. An ID that cannot be parsed is
					// passed to the SDK as an empty string.
					int status = CtrlPointSDK.mihuaBind(getBindstbIdFromScanCode(scanCode), getBindAcountFromScanCode(scanCode));
					if(handler != null){
						Message message = new Message();
						if(status>=0){
							message.what = MihuaHandler.MSG_WHAT_ONSUCCESS;
						}else{
							message.what = MihuaHandler.MSG_WHAT_ONFAILURE;
						}
						MihuaResponse response = new MihuaResponse();
						response.apiName = MihuaApi.MIHUA_BIND;
						response.responseCode = status;
						// Only -1 gets a description. Other negative codes reach onFailure with
						// desc still null.
						if(status == -1){
							response.desc = "机顶盒ID与账号不匹配";
						}
						message.obj = response;
						handler.sendMessage(message);
					}
				}
			}
		}.start();
	}
	
	/**
	 * 0 ：表示解绑成功
	 * 其它： 表示解绑失败
	 */
	public void mihuaUnbind(final MihuaHandler handler){
		new Thread(){
			public void run() {
				super.run();
				synchronized (lock) {
					int status = CtrlPointSDK.mihuaUnbind();
					if(handler != null){
						Message message = new Message();
						if(status == 0){
							message.what = MihuaHandler.MSG_WHAT_ONSUCCESS;
						}else{
							message.what = MihuaHandler.MSG_WHAT_ONFAILURE;
						}
						MihuaResponse response = new MihuaResponse();
						response.apiName = MihuaApi.MIHUA_UNBIND;
						response.responseCode = status;
						message.obj = response;
						handler.sendMessage(message);
					}
				}
			}
		}.start();
	}
	
	/**
	 * The JSON text is logged and encoded on the caller's thread. Only the SDK call and the reply
	 * run on the worker thread.
	 */
	private void playEncodedUrl(final MihuaHandler handler, String url){
		Log.d("mihua", "mihuaPlay url >>>> "  + url);
		BASE64Encoder base64Encoder=new BASE64Encoder();
		final String encodedUrl = base64Encoder.encode(url.getBytes());
		Log.d("mihua", "mihuaPlay encoderUrl >>>> "  + encodedUrl);
		
		new Thread(){
			public void run() {
				super.run();
				synchronized (lock) {
					// SDK 参数数组，仅首位填入编码后的指令
					String[] params = new String[4];
					params[0] = encodedUrl;
					int status = CtrlPointSDK.mihuaPlay(7, params);
					if(handler != null){
						Message message = new Message();
						// Only status 0 is success. Every command sent this way reports apiName
						// MIHUA_PLAY, so the name alone does not tell pause from volume.
						if(status == 0){
							message.what = MihuaHandler.MSG_WHAT_ONSUCCESS;
						}else{
							message.what = MihuaHandler.MSG_WHAT_ONFAILURE;
						}
						MihuaResponse response = new MihuaResponse();
						response.apiName = MihuaApi.MIHUA_PLAY;
						response.responseCode = status;
						message.obj = response;
						handler.sendMessage(message);
					}
				}
			}
		}.start();
	}
	
	/**
	 * 定制的JSON）：
{
"cmd"：服务器指定的方法
"contentid"：以逗号分隔的媒资ID
"type"：资源类型
"sid"：配置中的sid
"index"：从第几个开始播放
}
	 */
	public void mihuaPlay(final MihuaHandler handler, List<MultiScreenResBase> list, int index){
		// A null list sends nothing and gives no callback. An empty list still sends a play
		// command with an empty contentid and type 5.
		if(list != null){
			String url = buildPlayCommand(list, index);
			playEncodedUrl(handler, url);
		}
	}
	
	/**
	 * 类型取列表第一项的资源类型，列表为空时默认为歌曲
	 */
	private String  buildPlayCommand(List<MultiScreenResBase> list, int index){
		// Example: a song with screenProjectionId a and newSongId b, followed by an MV with
		// screenProjectionId c, gives contentid "a_b,c" and type 5.
		StringBuilder contentIds = new StringBuilder();
		int type = MultiScreenResBase.RESTYPE_SONG;
		if(list != null){
			int size = list.size();
			for(int i = 0; i < size; i++){
				if(i > 0){
					contentIds.append(",");
				}
				contentIds.append(parseToKalaOKContentId(list.get(i)));
			}
			if(list.size() > 0){
				type = list.get(0).resType;
			}
		}
		JSONObject jsonContent = new JSONObject();
		try {
			jsonContent.put("cmd", MihuaApi.MIHUA_CMD_PLAY);
			
			jsonContent.put("contentid", contentIds.toString());
			jsonContent.put("type", type);
			jsonContent.put("sid", NetConfig.getIntConfig("sid", 0));
			jsonContent.put("index", index);
		} catch (JSONException e) {
			// On a JSONException the keys put so far are still returned, because the object is
			// serialized after the catch.
			e.printStackTrace();
		}
		return jsonContent.toString();
	}
	
	/**
	 * 媒资ID：screenProjectionId，歌曲类型时追加 “_” + newSongId
	 */
	public static String parseToKalaOKContentId(MultiScreenResBase result){
		// A null result yields an empty string. For resType 6 only the projection ID is used, so c
		// stays c, while a song with IDs a and b becomes a_b.
		String contentId = "";
		if(result != null){
			StringBuilder builder = new StringBuilder();
			builder.append(result.screenProjectionId);
			if(result.resType == MultiScreenResBase.RESTYPE_SONG){
				builder.append("_");
				builder.append(result.newSongId);
			}
			contentId = builder.toString();
		}
		return contentId;
	}
	
	/**
	 * 定制的JSON）：
{
"cmd"：服务器指定的方法
"sid"：配置中的sid
}
	 */
	public void mihuaPause(final MihuaHandler handler, boolean  pause){
		// pause true sends the pause command and false sends resume.
		String cmd = MihuaApi.MIHUA_CMD_PAUSE;
		if(!pause){
			cmd = MihuaApi.MIHUA_CMD_RESUME;
		}
		JSONObject jsonContent = new JSONObject();
		try {
			jsonContent.put("cmd", cmd);
			jsonContent.put("sid", NetConfig.getIntConfig("sid", 0));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		String url = jsonContent.toString();
		playEncodedUrl(handler, url);
	}
	
	/**
	 * 定制的JSON）：
	{
	"cmd"：服务器指定的方法
	"value"：音量调节的值
	"sid"：配置中的sid
	}
	 */
	public void mihuaSetVolume(final MihuaHandler handler, int volume){
		JSONObject jsonContent = new JSONObject();
		try {
			jsonContent.put("cmd", MihuaApi.MIHUA_CMD_SET_VOLUMN);
			// The volume is put unchanged, with no range check here.
			jsonContent.put("value", volume);
			jsonContent.put("sid", NetConfig.getIntConfig("sid", 0));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		String url = jsonContent.toString();
		playEncodedUrl(handler, url);
	}
	
	/**
	 * 定制的JSON）：
	{
	"cmd"：服务器指定的方法
	"sid"：配置中的sid
	}
	 */
	public void mihuaGetVolume(final MihuaHandler handler){
		JSONObject jsonContent = new JSONObject();
		try {
			jsonContent.put("cmd", MihuaApi.MIHUA_CMD_GET_VOLUMN);
			jsonContent.put("sid", NetConfig.getIntConfig("sid", 0));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		String url = jsonContent.toString();
		playEncodedUrl(handler, url);
	}
	
	/**
	 * 定制的JSON）：
{
"cmd"：服务器指定的方法
"contentid"：媒资ID
"type"：资源类型
"sid"：配置中的sid
}
	 */
	public void mihuaGetSongState(final MihuaHandler handler, MultiScreenResBase result){
		// A null result sends nothing and gives no callback.
		if(result != null){
			String contentId = parseToKalaOKContentId(result);
			int type = result.resType;
			JSONObject jsonContent = new JSONObject();
			try {
				jsonContent.put("cmd", MihuaApi.MIHUA_CMD_GET_SONG_STATE);
				
				jsonContent.put("contentid", contentId);
				jsonContent.put("type", type);
				jsonContent.put("sid", NetConfig.getIntConfig("sid", 0));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			String url = jsonContent.toString();
			playEncodedUrl(handler, url);
		}
	}
	
	/**
	 * 定制的JSON）：
	{
	"cmd"：服务器指定的方法
	"sid"：配置中的sid
	}
	快进
	 */
	public void mihuaPlayForward(final MihuaHandler handler){
		JSONObject jsonContent = new JSONObject();
		try {
			jsonContent.put("cmd", MihuaApi.MIHUA_CMD_MOVE_FORWARD);
			jsonContent.put("sid", NetConfig.getIntConfig("sid", 0));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		String url = jsonContent.toString();
		playEncodedUrl(handler, url);
	}
	
	/**
	 * 定制的JSON）：
	{
	"cmd"：服务器指定的方法
	"sid"：配置中的sid
	}
	 * 快退
	 */
	public void mihuaPlayRewind(final MihuaHandler handler){
		JSONObject jsonContent = new JSONObject();
		try {
			jsonContent.put("cmd", MihuaApi.MIHUA_CMD_MOVE_BACK);
			jsonContent.put("sid", NetConfig.getIntConfig("sid", 0));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		String url = jsonContent.toString();
		playEncodedUrl(handler, url);
	}
	
	/**
	 * 定制的JSON）：
	{
	"cmd"：服务器指定的方法
	"sid"：配置中的sid
	}
	 * 停止
	 */
	public void mihuaFinishPlay(final MihuaHandler handler){
		JSONObject jsonContent = new JSONObject();
		try {
			jsonContent.put("cmd", MihuaApi.MIHUA_CMD_FINISH_PLAY);
			jsonContent.put("sid", NetConfig.getIntConfig("sid", 0));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		String url = jsonContent.toString();
		playEncodedUrl(handler, url);
	}
	
	/**
	 * 定制的JSON）：
{
"cmd"：服务器指定的方法
"sid"：配置中的sid
"userName"：用户账号
}
	 */
	public void mihuaPostUserInfo(final MihuaHandler handler, String userName){
		JSONObject jsonContent = new JSONObject();
		try {
			jsonContent.put("cmd", MihuaApi.MIHUA_CMD_POST_USER_INFO);
			// JSONObject.put with a null value removes the key, so a null userName sends only cmd
			// and sid.
			jsonContent.put("userName", userName);
			jsonContent.put("sid", NetConfig.getIntConfig("sid", 0));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		String url = jsonContent.toString();
		playEncodedUrl(handler, url);
	}
	
	/**
	 * Expects the &-separated scan text to hold userid=... as its first part. For example,
	 * userid=u1&stbId=s9 gives u1. Any other layout, or fewer than two parts, gives an empty
	 * string.
	 */
	public String getBindAcountFromScanCode(String sancode){
		String bindAcount = "";
		if(!TextUtils.isEmpty(sancode) && sancode.contains("userid")){
			String[] arr = sancode.split("&");
			if(arr != null && arr.length >1){
				String userid = arr[0];
				if(!TextUtils.isEmpty(userid) && userid.contains("userid")){
					bindAcount = userid.replace("userid=", "");
				}
			}
		}
		return bindAcount;
	}
	
	/**
	 * Reads the second &-separated part, so the same example gives s9. If stbId is not the second
	 * part, the result is empty.
	 */
	public String getBindstbIdFromScanCode(String sancode){
		String bindstbId= "";
		if(!TextUtils.isEmpty(sancode) && sancode.contains("stbId")){
			String[] arr = sancode.split("&");
			if(arr != null && arr.length >1){
				String stbId = arr[1];
				if(!TextUtils.isEmpty(stbId) && stbId.contains("stbId")){
					bindstbId = stbId.replace("stbId=", "");
				}
			}
		}
		return bindstbId;
	}
	
}
