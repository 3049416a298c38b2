package com.telmerex.globalLibrary.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.view.KeyEvent;

import java.util.HashMap;
import java.util.Map;

/**
 * 耳机插拔与线控按键的监听
 */
public class HeadsetUtil {

	public interface IHeadsetState {
		/**
		 * 耳机插入
		 * @param action 广播的 action
		 * @param intentMicrophone 耳机是否带麦克风
		 */
		void headsetPlug(String action, boolean intentMicrophone);

		/**
		 * 耳机拔出
		 */
		void headsetPull(String action, boolean intentMicrophone);
	}

	public interface IHeadsetMediaButton {
		void mediaButtonClick(KeyEvent event);
	}

	private static final Map<IHeadsetState, BroadcastReceiver> stateReceivers = new HashMap<IHeadsetState, BroadcastReceiver>();

	/**
	 * 耳机插拔时回调（注册时的当前状态不回调）
	 */
	public static void registHeadsetStateListener(Context context, final IHeadsetState listener) {
		BroadcastReceiver receiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				if (isInitialStickyBroadcast()) {
					return;
				}
				boolean microphone = intent.getIntExtra("microphone", 0) == 1;
				if (intent.getIntExtra("state", 0) == 1) {
					listener.headsetPlug(intent.getAction(), microphone);
				} else {
					listener.headsetPull(intent.getAction(), microphone);
				}
			}
		};
		synchronized (stateReceivers) {
			stateReceivers.put(listener, receiver);
		}
		context.getApplicationContext().registerReceiver(receiver,
				new IntentFilter(Intent.ACTION_HEADSET_PLUG));
	}

	public static void unregistHeadsetStateListener(Context context, IHeadsetState listener) {
		BroadcastReceiver receiver;
		synchronized (stateReceivers) {
			receiver = stateReceivers.remove(listener);
		}
		if (receiver != null) {
			context.getApplicationContext().unregisterReceiver(receiver);
		}
	}

	/**
	 * 线控按键广播（ACTION_MEDIA_BUTTON）中的按键事件交给 listener
	 */
	public static void registHeadsetMediaButtonClickListener(Context context,
			final IHeadsetMediaButton listener) {
		IntentFilter filter = new IntentFilter(Intent.ACTION_MEDIA_BUTTON);
		filter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY - 1);
		BroadcastReceiver receiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				KeyEvent event = intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
				if (event != null) {
					listener.mediaButtonClick(event);
				}
			}
		};
		// 按键广播由系统的媒体会话发来，Android 13 起须声明接收外部广播
		if (Build.VERSION.SDK_INT >= 33) {
			context.getApplicationContext().registerReceiver(receiver, filter, Context.RECEIVER_EXPORTED);
		} else {
			context.getApplicationContext().registerReceiver(receiver, filter);
		}
	}
}
