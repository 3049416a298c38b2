/*
 * Delivers results of MihuaManager's background SDK calls to the main thread. Worker threads post
 * a Message whose what marks success or failure and whose obj is a MihuaResponse, and subclasses
 * receive it in onSuccess or onFailure.
 */
package com.telmerex.imusic.multiscreen.mihua;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

public abstract class MihuaHandler extends Handler{
	public static final int MSG_WHAT_ONSUCCESS = 1;
	public static final int MSG_WHAT_ONFAILURE = 2;
	private static final String logTag = MihuaHandler.class.getSimpleName();
	
	public MihuaHandler(Context context) {
		super(context.getMainLooper());
	}
	
	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		// A message with any other what, or with an obj that is not a MihuaResponse, is dropped
		// without a callback.
		switch (msg.what) {
			case MSG_WHAT_ONSUCCESS:
				if(msg.obj instanceof MihuaResponse){
					Log.d(logTag, logTag + ">>>>onSuccess---" + msg.obj);
					onSuccess((MihuaResponse)msg.obj);
				}
				break;
			case MSG_WHAT_ONFAILURE:
				if(msg.obj instanceof MihuaResponse){
					Log.d(logTag, logTag + ">>>>onFailure---" + msg.obj);
					onFailure((MihuaResponse)msg.obj);
				}
				break;
		}
	}
	
	protected abstract void onSuccess(MihuaResponse response);
	protected abstract void onFailure(MihuaResponse response);
}
