/*
 * The contract every playback engine implements so the service can drive them alike. The service
 * sets a source, prepares asynchronously and then starts. The engine reports back through status
 * changes and player messages rather than return values, so results arrive later through
 * MusicPlayerService.
 */
package com.telmerex.music;

import java.io.IOException;

/**
 * A player as MusicPlayerService drives it through the proxy of PlayerManager.createProxy. The
 * names follow android.media.MediaPlayer, because Status allows or refuses each call by its name.
 */
public interface IPlayer {
	Status getPlayerStatus();

	/**
	 * Every change is posted to the handlers registered with MusicPlayerService.
	 */
	void setPlayerStatus(Status status);

	/**
	 * code 0: the call threw; 3: the call is not allowed in the current status.
	 */
	void sendPlayerMsg(int code, String method);

	/**
	 * The service calls it right after reset and before prepareAsync.
	 */
	void setDataSource(String path) throws IOException;

	/**
	 * The player sets Status.prepared itself once the source is ready.
	 */
	void prepareAsync();

	void start();

	void pause();

	void stop();

	void reset();

	void release();

	/**
	 * Position in milliseconds, like getCurrentPosition and getDuration.
	 */
	void seekTo(int msec);

	int getCurrentPosition();

	int getDuration();

	/**
	 * How much of the source is loaded, 0 to 100.
	 */
	int getBufferPercentage();

	int getAudioSessionId();

	void setLooping(boolean looping);
}
