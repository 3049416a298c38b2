/*
 * Records microphone audio into a fresh AMR file in the app cache for voice search. beginRecording
 * sets up a MediaRecorder on a new temp file, and stopRecording stops and releases it.
 * getRecordFile stops any active recorder before returning the file.
 */
package com.telmerex.imusic.controller.search.voice;

import android.content.Context;
import android.media.MediaRecorder;

import java.io.File;

public class VoiceRecorder {
	public Context context;
	File recordDir;
	File recordFile;
	MediaRecorder mediaRecorder;

	/**
	 * Static, so one running recording blocks beginRecording on every instance until stopRecording
	 * clears it.
	 */
	public static boolean isRecording = false;

	public VoiceRecorder(Context context) {
		this.context = context;
	}

	public File getRecordFile() {
		if (mediaRecorder != null) {
			stopRecording();
		}
		return recordFile;
	}
	/**
	 *
	 * @return 0 开始录音 1 已在录音 2 录音出现异常
	 */
	public int beginRecording() {
		try {
			if (!isRecording){
				isRecording = true;
				recordDir = new File(context.getCacheDir() + "/voiceSearch/");
				if (!recordDir.exists()) {
					recordDir.mkdirs();
				}

				// createTempFile yields a unique name; deleting the empty file leaves just the
				// path for MediaRecorder to write.
				recordFile = File.createTempFile("IMUSIC_", ".amr", recordDir);
				if (recordFile.exists()) {
					recordFile.delete();
				}

				// A leftover recorder is stopped and released before it is replaced.
				if (mediaRecorder != null) {
					try {
						mediaRecorder.stop();
						mediaRecorder.reset();
						mediaRecorder.release();
					} catch (Exception e) {
						e.printStackTrace();
					}
					mediaRecorder = null;
				}

				mediaRecorder = new MediaRecorder();
				// MediaRecorder needs the source, format, encoder and output file set in this
				// order before prepare and start.
				mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
				mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
				mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
				mediaRecorder.setOutputFile(recordFile.getAbsolutePath());

				mediaRecorder.prepare();
				mediaRecorder.start();
				return 0;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return 2;
		}
		return 1;
	}

	public void stopRecording() {
		isRecording = false;
		if (recordFile != null && mediaRecorder != null) {
			try {
				mediaRecorder.stop();
				mediaRecorder.reset();
				mediaRecorder.release();
			} catch (Exception e) {
				e.printStackTrace();
			}
			mediaRecorder = null;
		}
	}
}
