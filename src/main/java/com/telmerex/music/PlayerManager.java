/*
 * Builds IPlayer instances by type name and wraps each one in a dynamic proxy that checks every
 * interface call against the player's current Status. A call the status allows is forwarded, and
 * for lifecycle methods it moves the player to the matching new status. A refused or failing call
 * is reported through sendPlayerMsg and returns a neutral default instead. playType records the
 * type most recently created.
 */
package com.telmerex.music;

import android.content.Context;

import com.telmerex.music.imp.FFmpegPlayer;
import com.telmerex.music.imp.MusicExoPlayer;
import com.telmerex.music.imp.MusicPlayer;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.HashMap;

public class PlayerManager {
	public static String playType = "MEDIA_PLAYER";
	public static final String MEDIA_PLAYER = "MEDIA_PLAYER";
	public static final String FFMPEG_PLAYER = "FFMPEG_PLAYER";
	public static final String MusicExoPlayer = "MusicExoPlayer";

	private PlayerManager() {
		super();
	}

	/**
	 * Returns null for an unrecognised type and leaves playType as it was.
	 */
	public static IPlayer getPlayer(Context context, String type) {
		IPlayer player = null;
		if (MEDIA_PLAYER.equals(type)) {
			player = createProxy(new MusicPlayer(context));
			playType = MEDIA_PLAYER;
		} else if (FFMPEG_PLAYER.equals(type)) {
			player = createProxy(new FFmpegPlayer(context));
			playType = FFMPEG_PLAYER;
		} else if (MusicExoPlayer.equals(type)) {
			player = createProxy(new MusicExoPlayer(context));
			playType = MusicExoPlayer;
		}
		return player;
	}
	public static String getPlayerType() {
		return playType;
	}

	/**
	 * The proxy implements only IPlayer, so casting it to a concrete player class fails.
	 */
	public static IPlayer createProxy(IPlayer player) {
		return (IPlayer) Proxy.newProxyInstance(player.getClass().getClassLoader(), new Class[] { IPlayer.class }, new PlayerInvocation(player));
	}

	private static class PlayerInvocation implements InvocationHandler {
		private final IPlayer player;
		public PlayerInvocation(IPlayer player) {
			this.player = player;
		}
		@Override
		public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
			Object result =null;
			try {
				// Preset results for int, float and boolean returns: a proxy returning null for a
				// primitive type throws NullPointerException in the caller, so a blocked or failed
				// call yields 0, 0f or false.
				Class<?> returnType = method.getReturnType();
				if(returnType == Integer.class||returnType == int.class){
					result =new Integer(0);
				}else if(returnType ==Float.class||returnType == float.class){
					result =new Float(0);
				}else if(returnType ==Boolean.class||returnType == boolean.class){
					result =new Boolean(false);
				}
				
				// For example, start while prepared is allowed, runs, and the status becomes
				// started; start while idle is refused, reports message 3 and returns the preset
				// default.
				if (PlayerManager.allowable(player, method.getName())) {
					result = method.invoke(player, args);
					Status status = PlayerStatusChange.getPlayerStatus(method.getName());
					// The status changes only after the call returns without throwing.
					if(status != null)
						player.setPlayerStatus(status);
				} else {
					// 状态错误处理
					player.sendPlayerMsg(3, method.getName());
				}
			} catch (Exception e) {
				// Method.invoke wraps the player's exceptions, and they land here: a call that
				// throws is reported as message 0 and leaves the status as it was.
				player.sendPlayerMsg(0, method.getName());
				e.printStackTrace();
			}
			return result;
		}

	}

	/**
	 * A null player is never allowed; otherwise Status.allowable decides for the player's current
	 * status.
	 */
	public static boolean allowable(IPlayer player, String methodName) {
		return player == null ? false:  player.getPlayerStatus().allowable(methodName);
	}

	/**
	 * The status each lifecycle method leads to once it succeeds; methods with no entry leave the
	 * status unchanged.
	 */
	private static class PlayerStatusChange {
		private static final HashMap<String, Status> statusByMethod = new HashMap<String, Status>();
		static {
			statusByMethod.put("pause", Status.paused);
			statusByMethod.put("prepare", Status.prepared);
			statusByMethod.put("prepareAsync", Status.preparing);
			statusByMethod.put("release", Status.end);
			statusByMethod.put("reset", Status.idle);
			statusByMethod.put("setDataSource", Status.initialized);
			statusByMethod.put("start", Status.started);
			statusByMethod.put("stop", Status.stopped);
		}
		
		public static Status getPlayerStatus(String methodName){
			return statusByMethod.containsKey(methodName) ? statusByMethod.get(methodName): null;
		}
	}
}
