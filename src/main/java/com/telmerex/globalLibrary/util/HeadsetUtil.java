/*
 * Turns system broadcasts into two listener interfaces: plug and unplug events from
 * ACTION_HEADSET_PLUG, and key presses from ACTION_MEDIA_BUTTON with double-click detection. Each
 * state listener gets its own receiver on the application context. The receiver is kept in
 * stateReceivers so the same listener object can unregister it later.
 */
package com.telmerex.globalLibrary.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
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

		/**
		 * 线控键（耳机键、播放/暂停键）双击：两次抬起相隔不到 DOUBLE_CLICK_TIME
		 */
		void mediaButtonDoubleClick(KeyEvent event);
	}

	/** A second press of the headset key within this many ms makes a double click. */
	private static final int DOUBLE_CLICK_TIME = 500;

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
				// The state and microphone extras mean plugged and has-mic only when they equal 1;
				// any other or missing value counts as unplugged and no mic.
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
		// Registered on the application context, so the receiver outlives the calling activity and
		// stays until unregistHeadsetStateListener is called.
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
		// One below SYSTEM_HIGH_PRIORITY, which places this receiver early among the ordered
		// receivers of the key broadcast.
		filter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY - 1);
		// Runs the delayed single click on the main thread, the same thread onReceive uses, so
		// pendingClick is read and written from one thread only.
		final Handler handler = new Handler(Looper.getMainLooper());
		BroadcastReceiver receiver = new BroadcastReceiver() {
			/** The first release of the key, held back until it is clear it is no double click. */
			private Runnable pendingClick;

			@Override
			public void onReceive(Context context, Intent intent) {
				final KeyEvent event = intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
				if (event == null) {
					return;
				}
				int keyCode = event.getKeyCode();
				// Key-down events, and every key other than hook or play/pause, go straight to
				// mediaButtonClick; only releases of those two keys take part in double-click
				// detection.
				if (event.getAction() != KeyEvent.ACTION_UP
						|| (keyCode != KeyEvent.KEYCODE_HEADSETHOOK && keyCode != KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE)) {
					listener.mediaButtonClick(event);
				} else if (pendingClick != null) {
					handler.removeCallbacks(pendingClick);
					pendingClick = null;
					listener.mediaButtonDoubleClick(event);
				} else {
					// The first release is held for 500 ms. If no second release arrives, it fires
					// as a single click and clears pendingClick so the next release starts over.
					pendingClick = new Runnable() {
						@Override
						public void run() {
							pendingClick = null;
							listener.mediaButtonClick(event);
						}
					};
					handler.postDelayed(pendingClick, DOUBLE_CLICK_TIME);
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
