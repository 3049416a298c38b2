/*
 * Implementation behind CtrlPointSDK: it keeps the device identity and the push client in static
 * fields and forwards playback and volume commands to the native Ctrlptjni layer. Bind, unbind and
 * play results are also recorded as events. mihuaInit fills myMac and myName and resolves myUrgUrl
 * before native initialisation. mihuaSetCallback stores the app handler and starts a push client;
 * its connection callbacks request the comet stream after each successful connect or reconnect,
 * and its data callback hands messages to that handler. mihuaFinish tears the push client down
 * before native shutdown.
 */
package com.ctc.mihua.itv;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.ctc.mihua.push.Channel;
import com.ctc.mihua.push.ChannelAllocator;
import com.ctc.mihua.push.IConnCallback;
import com.ctc.mihua.push.IMihuaCallback;
import com.ctc.mihua.push.IMihuaClient;
import com.ctc.mihua.push.IMihuaConf;
import com.ctc.mihua.push.message.Message;
import com.telecom.mihuatv.Ctrlptjni;

import org.json.JSONObject;

public class CtrlPointSDKImpl {
	/**
	 * Read at delivery time by MyCometCallback, so replacing it redirects later messages, and null
	 * drops them.
	 */
	private static MihuaCallback mihuaCallback = null;
	/**
	 * Replaced by its resolved address on each mihuaInit.
	 */
	private static String myUrgUrl = "urg.ctrlpoint.example";//紧急回连URL
	private static IMihuaClient mClient = null;
	/**
	 * Also used as the push channel name by NoneAuthChannelAllocator, so it must be set before the
	 * connection starts.
	 */
	public static String myMac = "";//MAC，必须是盒子厂商提供的唯一标识
	private static String myName = "";//盒子名称，可以是任意字符，用于在手机APP上显示的用户名
	
	/**
	 * 初始化SDK
	 * @param con 
	 * @return 返回MH_SUCCESS为成功，否则失败
	 */
	public static int mihuaInit(Context con){
		//盒子imei
		UmengUtils.init(con);
		UmengUtils.umengResume(con);
		TelephonyManager tm = (TelephonyManager) con.getSystemService(Context.TELEPHONY_SERVICE);
		// Falls back first to the hashed Build fields and then to a time-stamped placeholder, so
		// myMac is never empty.
		String tmDevice = tm.getDeviceId();
		if(TextUtils.isEmpty(tmDevice)){
			tmDevice = CommonUtils.calcStbId();
			if(TextUtils.isEmpty(tmDevice)){
				tmDevice = "unknow" + String.valueOf(System.currentTimeMillis());
			}
		}
		
		myMac = tmDevice;
		myName = Build.MODEL;
		// Resolved here before the native call; if resolution fails, the host name is kept.
		myUrgUrl = CommonUtils.getDomainIP(myUrgUrl);
		return Ctrlptjni.mihuaInit(myMac,myName, myUrgUrl);
		
	}
	
	/**
	 * 关闭SDK
	 * @return  返回MH_SUCCESS为成功，否则失败
	 */
	public static int mihuaFinish(){
		if (mClient != null) {
			// Clearing mClient also stops MyConnCallback from requesting the comet stream on a
			// late success.
			mClient.stopConnect();
			mClient = null;
		}
		UmengUtils.umengKill();
		return Ctrlptjni.CtrlPointFinish();
	}
	
	/**
	 * 设置网络连接类型
	 * @param ip
	 * @param port
	 * @param netType	MH_NETWORK_CELLULAR,MH_NETWORK_WLAN,MH_NETWORK_OTHER,MH_NETWORK_NONE
	 */
	public static void mihuaSetIp(String ip,int port,int netType){
		Ctrlptjni.CtrlPointSetLocalAddress(ip,port,netType);
	}
	
	/**
	 * 获取盒子状态
	 * @return  返回MH_DIRECT_CONNECT为直连，MH_SEMI_DIRECT_CONNECT为半直连，MH_NO_CONNECT没有网络，MH_URG_CONNECT紧急回连，其它值为失败
	 */
	public static int mihuaGetStbStatus(){
		return  Ctrlptjni.CtrlPointGetDeviceConnectStatus(0);
	}
	
	/**
	 * 绑定盒子,异步操作.绑定结果由回调函数返回
	 * @param stbCode 盒子的唯一标识
	 * @param account 用户账号
	 * @return  返回MH_SUCCESS为成功，否则失败
	 */
	public static int mihuaBind(String stbCode,String account){
		// Appends the current time in milliseconds to the account before encryption; for example,
		// "abc" becomes "abc_1234567".
		String params = account+"_"+String.valueOf(System.currentTimeMillis());
		try{
			// If DESUtils throws, the exception is ignored and the plain string is sent instead.
			params = DESUtils.encryptDES(params);
		}catch(Exception e){
			
		}
		int ret = Ctrlptjni.mihuaBind(myName,myMac, stbCode, params);
		// The native return code is recorded as an event and then returned unchanged.
		UmengUtils.umengEvent("sdk_bind","errorCode",String.valueOf(ret));
		return ret;
	}
	
	/**
	 * 解除绑定，异步操作。解除绑定结果由回调函数返回
	 * @return  返回MH_SUCCESS为成功，否则失败
	 */
	public static int mihuaUnbind(){
		int ret = Ctrlptjni.mihuaUnbind(myName,myMac);
		UmengUtils.umengEvent("sdk_unbind","errorCode",String.valueOf(ret));
		return ret;
	}
	
	/**
	 * 设置回调函数
	 * @param handler
	 * @return  返回MH_SUCCESS为成功，否则失败
	 */
	public static int mihuaSetCallback(MihuaCallback handler){
		mihuaCallback = handler;
		// A null handler only clears the field, and any running push client stays connected.
		if(mihuaCallback != null){
			// Setup runs on its own thread, so MH_SUCCESS is returned before prepare and connect
			// finish.
			new Thread(){
				@Override
				public void run() {
					// Any existing client is stopped before the instance from getInstance is
					// configured and connected again.
					if(mClient != null)
					{
						mClient.stopConnect();
					}
					mClient=IMihuaClient.getInstance();
					IMihuaConf conf=new IMihuaConf();
					conf.host="push.ctrlpoint.example";
					conf.port="80";
					conf.url="LHT/stream";
					conf.iConnCallback=new MyConnCallback();
					conf.iCometCallback=new MyCometCallback();
					conf.channelAllocator= new NoneAuthChannelAllocator();
			        // prepare must receive the configuration before connect. A successful connect
			        // then triggers MyConnCallback.onSuccess, which requests the comet stream.
			        mClient.prepare(conf);
			        mClient.connect();
				};
			}.start();
			
		}
		return CtrlPointSDK.MH_SUCCESS;
	}
	
	/**
	 * 点播
	 * @param type 点播类型
	 * param   点播参数
	 * @return MH_SUCCESS表示命令下发成功,否则失败
	 */
	public static int mihuaPlay(int type,String[] param){
		String param_ = "";
		// A null or empty array returns MH_INVALID_PARAMS without any native call.
		if(param != null && param.length > 0){
			// Cases read fixed indexes, so param must be long enough for the chosen type;
			// MH_PLAY_SERIES, for example, needs four entries. A type matching no case sends an
			// empty string. Example: type 0 with {"CH1"} sends "pushtype=0&channelcode=CH1".
			switch(type){
			case CtrlPointSDK.MH_PLAY_LIVE:/*直播  0*/
				param_ = "pushtype=0&channelcode=" + param[0];
				break;
			case CtrlPointSDK.MH_PLAY_PREVUE:/*时移  4*/
				return CtrlPointSDK.MH_INVALID_PARAMS;
			case CtrlPointSDK.MH_PLAY_TVOD:/*回看  5*/
				param_ = "pushtype=5&channelcode=" + param[0] + "&programid=" + param[3] + "&contentid=" + param[3] + "&breakpotint=0&starttime=" + param[1] + "&endtime=" + param[2];
				break;
			case CtrlPointSDK.MH_PLAY_VOD:/*点播  1*/
				param_ = "pushtype=1&programtype=0&columnid=" + param[0] + "&programid=" + param[1] + "&contentid=" + param[1] + "&breakpotint=" + param[2];
				break;
			case CtrlPointSDK.MH_PLAY_SERIES: /*系列点 2*/
				param_ = "pushtype=2&programtype=100&columnid=" + param[0] + "&seriesprogramcode=" + param[1] + "&programid=" + param[2] + "&contentid=" + param[2] + "&breakpotint=" + param[3];
				break;
			case CtrlPointSDK.MH_PLAY_URL:  /*播放URL地址  6*/
				param_ = "pushtype=6&url=" + param[0];
				break;	
			case CtrlPointSDK.MH_PLAY_IMUSIC: /*播放轮播  7*/
				param_ = "pushtype=7&param=" + param[0];
				break;
			}
			
			
			
			int ret = Ctrlptjni.CtrlPointPlay(param_, "video/mpeg", null, 1, 0); 
			/*媒体镜像，原画类型字段填null，播放速度=1，播放方式=0，代表播放起始位置*/
			UmengUtils.umengEvent("sdk_tvplay","errorCode",String.valueOf(ret));
			return ret;
		}
		return CtrlPointSDK.MH_INVALID_PARAMS;
	}

	/**
	 * 设置播放速度
	 * @param rate 播放速度
	 * @return MH_SUCCESS表示设置成功,否则失败
	 */
	public static int mihuaSetPlaySpeed(int rate){
		// Speed changes reuse the play call with no content, MIME type or position, passing only
		// the rate and mode 0.
		return Ctrlptjni.CtrlPointPlay(null, null, null, rate, 0); 
	}
	
	/**
	 * 设置播放进度
	 * @param type  time的类型：相对时间：1、绝对时间：2
	 * @param time  播放位置
	 * @return MH_SUCCESS表示设置成功,否则失败
	 */
	public static int mihuaSeek(int type,String time){
		// Any type other than 1 is treated as absolute time.
		return  Ctrlptjni.CtrlPointPlay(null, null, time, 1, type == 1 ? 0 : 1);//相对时间：0、绝对时间：1
	}
	
	/**
	 * 暂停 
	 * @param bStop 1为仅暂停播放,0为退出节目消失
	 * @return MH_SUCCESS表示发送命令成功,否则失败
	 */
	public static int mihuaPause(int bStop) {
		return Ctrlptjni.CtrlPointPause(bStop);
	}
	
	/**
	 * 停止
	 * @return MH_SUCCESS表示发送命令成功,否则失败
	 */
	public static int mihuaStop(){
		return Ctrlptjni.CtrlPointStop();
	}
	
	/**
	 * 获取播放进度，用来实时画进度条
	 * @return 返回百分比值格式如：25%  或null获取播放进度失败
	 */
	public static String mihuaGetPosition(){
		return Ctrlptjni.CtrlPointGetPositionInfo();
	}
	
	/**
	 * 设置静音 
	 * @param bSetMute 1设置mute，0设置unmute
	 * @return MH_SUCCESS表示设置成功,否则失败
	 */
	public static int mihuaSetMute(int bSetMute) {
		return Ctrlptjni.CtrlPointSetMute(bSetMute);
	}
	
	/**
	 * 设置声音
	 * @param level 音量大小,0-100
	 * @return MH_SUCCESS表示设置成功,否则失败
	 */
	public static int mihuaSetVolume(int level){
		return Ctrlptjni.CtrlPointSetVolume(level);
	}
	
	/**
	 * 获得静音状态
	 * @return 返回1为mute状态，0为unmute,-1为失败
	 */
	public static int mihuaGetMute(){
		
		return Ctrlptjni.CtrlPointGetMute();
	}
	
	/**
	 * 获得当前播放音量
	 * @return 当前播放音量值,失败返回MH_FAILURE
	 */
	public static int mihuaGetVolume() {
		return Ctrlptjni.CtrlPointGetVolume();
	}
	
	/**
	 * 远程遥控
	 * @param keyCode 键值
	 * @return MH_SUCCESS表示设置成功,否则失败
	 */
	public static int mihuaRemoteControl(int keyCode){
		try {
			JSONObject jsonObject = new JSONObject();
			// The request is the JSON {"command":13,"keycode":k}, sent under "10" through the
			// general control call.
			jsonObject.put("command", 13);
			jsonObject.put("keycode", keyCode);
			
			String result = Ctrlptjni.CtrlPointGeneralCtrl("10",jsonObject.toString());
			jsonObject = new JSONObject(result);
			// A reply without errorCode defaults to MH_FAILURE. A null or malformed reply throws
			// into the empty catch, which also ends in MH_FAILURE.
			if(jsonObject.optInt("errorCode",CtrlPointSDK.MH_FAILURE) == 0){
				return CtrlPointSDK.MH_SUCCESS;
			}
			
		} catch (Exception e) {
		}
		return CtrlPointSDK.MH_FAILURE;
	}
	
	//自定义结果回调，如果识别数据是机顶盒返回处理，可以继承此类
    public static class MyCometCallback implements IMihuaCallback
    {
        @Override
        public void onDataMsgArrived(String json)
        {
        	// Only this raw JSON string reaches the app; onMsgArrived and the error handlers drop
        	// their messages.
        	if(mihuaCallback != null){
        		mihuaCallback.onStbCallback(json);
        	}
        }

        @Override
        public void onMsgArrived(Message msg)
        {
        }

        @Override
        public void onErrorMsgArrived(Message msg)
        {	
        }

        /**
         * 当收到消息的json格式和原文不符合时触发
         */
        @Override
        public void onMsgFormatError()
        {	
        }


    }
    
	//连接状态回调函数
    public static class MyConnCallback implements IConnCallback
    {
        @Override
    	public void onFail(String errMsg)
    	{  
    	}
    	@Override
    	public void onSuccess()
    	{
    		// After each successful connect, the client is asked to open the comet stream, unless
    		// mihuaFinish has already cleared it.
    		if(mClient != null){
    			mClient.comet();
    		}
        }
        
        @Override 
        public void onDisconnect()
        {
        }
        
        /*当经过多次自动重试也不能连上服务器时触发。如果onFail或者onDisconnect需要显示“盒子连接不正常，去检查网络”，那么onStop显示“服务器故障”*/
        @Override 
        public void onStop()
        {
        	
        }
        /*
         *这里重试次数
        */
        @Override 
        public boolean onReconnect(int time)
        {
        	// Returns false for attempts 0, 1 and 2, and true from 3 on.
        	if(time<3){
        		return false;
        	}else{
        		return true;
        	}
        }
        /*
         *这里重试次数 在onReconnect返回为假的情况下送给应用层
        */
        @Override
        public void onReconnectSuccess(int time)
    	{
    		// A reconnect also has to reopen the comet stream, just as after the first connect.
    		if(mClient != null){
    			mClient.comet();
    		}
        }
    }
    
    public static class NoneAuthChannelAllocator implements ChannelAllocator {
		@Override
		public Channel allocate() {
			Channel channel=new Channel();
			// The channel is named by myMac, with a fixed token and a sequence starting at 0.
			channel.cname=myMac;
			channel.token="token";
			channel.seq=0;
			return channel;
		}
	}
}
