/*
 * A pager page that records the microphone to an AMR file, plays it back and uploads it as a DIY
 * work. recorder and player being non-null is the only sign that recording or playback is running,
 * and both buttons toggle on that. The current file's path lives in the static playUrl, which the
 * make screen reads. initData re-derives the enabled state of the play and save buttons from
 * whether that file exists. Saving first goes through the login check, then sends the file as
 * Base64 text and reports the result to saveHandler.
 */
package com.telmerex.imusic.controller.diy.record;

import android.app.Activity;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.telmerex.imusic.controller.diy.DIYManager;
import com.telmerex.imusic.controller.diy.utils.FunctionUtil;
import com.telmerex.imusic.dialog.DialogManager;
import com.telmerex.imusic.utils.AppUtils;
import com.fenberen.imusicdiy.R;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Locale;

/**
 * 录一段：用麦克风录一段声音（最长47秒），试听后上传保存为DIY作品
 */
public class RecordMainActivity extends Fragment {
	/**
	 * Set by the make screen when this page is shown.
	 */
	public static boolean pagerSelected = false;
	/**
	 * Path of the current recording, "" when there is none. The make screen asks before closing
	 * while it is set.
	 */
	public static String playUrl = "";
	/**
	 * A ring-back tone plays for at most 47 seconds, the same span the ring editor cuts.
	 */
	private static final int MAX_RECORD_MS = 47 * 1000;

	/**
	 * The host activity, stored in onCreateView; toasts and the login check use it.
	 */
	private Activity context;
	private TextView timeText;
	private TextView tipsText;
	private Button recordButton;
	private Button playButton;
	private Button saveButton;
	private EditText nameEdit;
	/**
	 * Non-null only between a successful start and stopRecord, so it doubles as the "recording"
	 * flag.
	 */
	private MediaRecorder recorder;
	/**
	 * Non-null only while a playback is running; stopPlay releases it and sets it back to null.
	 */
	private MediaPlayer player;
	/**
	 * Wall-clock time when recording started; each tick shows the time elapsed since then.
	 */
	private long recordStart;
	/**
	 * Key returned by showProgressDialog, kept so saveHandler can close that same dialog.
	 */
	private String saveFlag;

	/**
	 * Message 1 ticks the recording clock once a second.
	 */
	private Handler timeHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// The tick only reschedules itself while recording, so a tick that lands after stop
			// ends the loop.
			if (recorder != null) {
				showTime(System.currentTimeMillis() - recordStart);
				sendEmptyMessageDelayed(1, 1000);
			}
		}
	};

	/**
	 * what 0: saved; what 1 with the reason, or null when the server refused the save.
	 */
	private Handler saveHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// The progress dialog is closed first on both outcomes.
			DialogManager.closeDialog(saveFlag);
			if (msg.what == 0) {
				AppUtils.showToast(context, "保存成功，可在“我的”中查看");
			} else {
				AppUtils.showToast(context, msg.obj != null ? msg.obj.toString() : "保存失败！");
			}
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		context = getActivity();
		View view = inflater.inflate(R.layout.diy_record_main, container, false);
		timeText = (TextView) view.findViewById(R.id.record_time);
		tipsText = (TextView) view.findViewById(R.id.record_tips);
		recordButton = (Button) view.findViewById(R.id.btn_record);
		playButton = (Button) view.findViewById(R.id.btn_record_play);
		saveButton = (Button) view.findViewById(R.id.btn_record_save);
		nameEdit = (EditText) view.findViewById(R.id.edittext_record_name);
		recordButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// One button both starts and stops recording, chosen by whether a recorder exists.
				if (recorder != null) {
					stopRecord();
				} else {
					startRecord();
				}
			}
		});
		playButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (player != null) {
					stopPlay();
				} else {
					startPlay();
				}
			}
		});
		saveButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				save();
			}
		});
		// A new view starts with no current recording, even if the static field still holds a path
		// from an earlier instance.
		playUrl = "";
		return view;
	}

	/**
	 * Called by the make screen each time this page is chosen.
	 */
	public void initData() {
		// Before onCreateView has run there are no views to update, so the call does nothing.
		if (recordButton == null) {
			return;
		}
		// The path must be non-empty and still point at a file; after a recording that was too
		// short, playUrl is "" and both buttons stay disabled.
		boolean hasRecording = !TextUtils.isEmpty(playUrl) && new File(playUrl).isFile();
		playButton.setEnabled(hasRecording);
		saveButton.setEnabled(hasRecording);
	}

	private void startRecord() {
		// Any running playback is stopped before recording begins.
		stopPlay();
		File dir = new File(Settings.getRecordingPath(context));
		dir.mkdirs();
		// The millisecond timestamp gives each recording its own file name in the recording
		// directory.
		File file = new File(dir, "record_" + System.currentTimeMillis() + ".amr");
		recorder = new MediaRecorder();
		try {
			// MediaRecorder needs its source, then format, then encoder, then output file, and
			// prepare before start; any failure in that chain falls into the catch below.
			recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
			recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
			// At 47 000 ms the recorder sends MAX_DURATION_REACHED, and the listener stops it as
			// if the button had been pressed, keeping the file.
			recorder.setMaxDuration(MAX_RECORD_MS);
			recorder.setOutputFile(file.getAbsolutePath());
			recorder.setOnInfoListener(new MediaRecorder.OnInfoListener() {
				@Override
				public void onInfo(MediaRecorder mr, int what, int extra) {
					if (what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED) {
						stopRecord();
					}
				}
			});
			recorder.prepare();
			recorder.start();
		} catch (Exception e) {
			e.printStackTrace();
			// The failed recorder is released and cleared so the button goes back to starting;
			// playUrl is not touched, so the previous recording stays usable.
			recorder.release();
			recorder = null;
			AppUtils.showToast(context, "无法录音，请检查麦克风权限");
			return;
		}
		// The previous recording is dropped once a new one starts.
		if (!TextUtils.isEmpty(playUrl)) {
			new File(playUrl).delete();
		}
		playUrl = file.getAbsolutePath();
		// These UI and path updates run only after recording has really started.
		MobclickAgent.onEvent(context, "activity_diy_record_start");
		recordStart = System.currentTimeMillis();
		showTime(0);
		recordButton.setText("停止录音");
		tipsText.setText("正在录音…");
		// Play and save stay disabled until stopRecord calls initData.
		playButton.setEnabled(false);
		saveButton.setEnabled(false);
		// The first tick comes one second in, showing 00:01.
		timeHandler.sendEmptyMessageDelayed(1, 1000);
	}

	private void stopRecord() {
		if (recorder == null) {
			return;
		}
		// The pending tick is removed before recorder is cleared, so no tick runs against a
		// released recorder.
		timeHandler.removeMessages(1);
		try {
			recorder.stop();
		} catch (RuntimeException e) {
			// Stopping right after the start leaves no valid file.
			e.printStackTrace();
			new File(playUrl).delete();
			playUrl = "";
		}
		// The recorder is released on both paths; setting it to null flips the button back to
		// "start".
		recorder.release();
		recorder = null;
		recordButton.setText("重新录音");
		tipsText.setText(TextUtils.isEmpty(playUrl) ? "录音时间太短，请重新录音" : "录音完成，可以试听或保存");
		// initData re-enables play and save only if the file survived the stop.
		initData();
	}

	private void startPlay() {
		if (TextUtils.isEmpty(playUrl)) {
			return;
		}
		// Playback reads the local file with a synchronous prepare; when it finishes, the
		// completion listener calls stopPlay to release the player and reset the button label.
		player = new MediaPlayer();
		try {
			player.setDataSource(playUrl);
			player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					stopPlay();
				}
			});
			player.prepare();
			player.start();
			playButton.setText("停止");
		} catch (IOException e) {
			e.printStackTrace();
			AppUtils.showToast(context, "播放失败");
			// Releases the half-built player and resets the button after a failed prepare.
			stopPlay();
		}
	}

	private void stopPlay() {
		if (player != null) {
			player.release();
			player = null;
		}
		// The label is reset only when the view has been created.
		if (playButton != null) {
			playButton.setText("试听");
		}
	}

	private void save() {
		stopPlay();
		// The name is trimmed, so a name of only spaces counts as empty.
		final String name = nameEdit.getText().toString().trim();
		// The recording check comes before the name check, so with neither present the user is
		// asked to record first.
		if (TextUtils.isEmpty(playUrl) || !new File(playUrl).isFile()) {
			AppUtils.showToast(context, "请先录音");
			return;
		}
		if (TextUtils.isEmpty(name)) {
			AppUtils.showToast(context, "请输入作品名称");
			return;
		}
		// The upload only happens in success(), after the login check passes.
		new FunctionUtil().callLogin(context, new FunctionUtil.CallBack() {
			@Override
			public void success() {
				String data;
				try {
					// The whole recording is read into memory and encoded without line breaks; a
					// 47-second AMR file is small enough for that.
					data = Base64.encodeToString(readFile(new File(playUrl)), Base64.NO_WRAP);
				} catch (IOException e) {
					e.printStackTrace();
					AppUtils.showToast(context, "读取录音失败");
					return;
				}
				MobclickAgent.onEvent(context, "activity_diy_record_save");
				saveFlag = DialogManager.showProgressDialog(context, "正在保存，请稍等...", null);
				// A recording is not cut from a catalogue ring, so it has no target ring id.
				DIYManager.getInstance().updloadRecordAndSave(context, 0, name, data, saveHandler);
			}
		});
	}

	private static byte[] readFile(File file) throws IOException {
		// The buffer size comes from file.length(). The loop goes on because read may return fewer
		// bytes than asked; if the file ends early, the remaining bytes stay zero.
		byte[] bytes = new byte[(int) file.length()];
		FileInputStream in = new FileInputStream(file);
		try {
			int offset = 0;
			int read;
			while (offset < bytes.length && (read = in.read(bytes, offset, bytes.length - offset)) != -1) {
				offset += read;
			}
		} finally {
			in.close();
		}
		return bytes;
	}

	private void showTime(long millis) {
		// Minutes and seconds, each padded to two digits: 47 000 ms gives "00:47", and 75 000 ms
		// gives "01:15".
		long seconds = millis / 1000;
		timeText.setText(String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60));
	}

	@Override
	public void onPause() {
		// Leaving the page stops any recording, keeping the file, and any playback, so the
		// microphone and player are released.
		stopRecord();
		stopPlay();
		super.onPause();
	}

	@Override
	public void onDestroy() {
		// The static state is cleared so the make screen no longer sees a recording or a selected
		// page from this instance.
		playUrl = "";
		pagerSelected = false;
		super.onDestroy();
	}
}
