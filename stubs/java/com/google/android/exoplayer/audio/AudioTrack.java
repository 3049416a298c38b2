// Stand-in for ExoPlayer's AudioTrack, for its error types. MediaPlayer does the audio output in
// the stand-in, so neither is raised.
package com.google.android.exoplayer.audio;

public class AudioTrack {

	public static class InitializationException extends Exception {
	}

	public static class WriteException extends Exception {
	}
}
