/*
 * Runs one round of voice search: it records speech in a dialog, sends the recording for
 * recognition, and passes the recognized keyword to whichever screen asked. A singleton per
 * context holds the recorder and play manager. Each getInstance call sets the target screen and
 * the searchMode used when the result arrives. showVoiceRecord pauses playback or takes audio
 * focus, starts recording and drives a one-second tick loop. Finishing by button or after ten
 * ticks calls recognize, which shows a spinner dialog and then routes the keyword or shows a retry
 * dialog.
 */
package com.telmerex.imusic.controller.search.voice;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;

import com.telmerex.imusic.controller.fragment.SearchFragment;
import com.telmerex.imusic.cr.CrIndexFunctionView2;
import com.telmerex.imusic.dialog.DialogManager;
import com.telmerex.imusic.dialog.DialogManager.IClickListener;
import com.telmerex.imusic.service.MusicPlayManager;
import com.telmerex.imusic.utils.AppUtils;
import com.telmerex.net.NetworkManager;
import com.telmerex.net.handler.QuietHandler;
import com.telmerex.net.imusic.CmdVoiceSearch;
import com.fenberen.xjiting.R;

import java.io.File;

public class VoiceSearch {

	/**
	 * Each overload rebuilds the singleton when its context differs from the kept one. Otherwise
	 * later getInstance calls only swap the search target.
	 */
	private static VoiceSearch instance;

	private VoiceRecorder recorder;
	private Context context;
	private MusicPlayManager playManager;
	private Animation loadingAnimation;
	/**
	 * Records whether playback was paused for recording, so that playback is resumed afterward
	 * only in that case.
	 */
	private boolean wasPlaying = false;
	private AudioManager audioManager;

	private SearchFragment searchFragment;
	private CrIndexFunctionView2 indexView;
	private int searchMode = 0; // 0 SearchFragment，1 CrIndexFunctionView2

	private VoiceSearch(Context context) {
		this.context = context;
		recorder = new VoiceRecorder(context);
		playManager = MusicPlayManager.getInstance(context);
	}

	/**
	 * Sets searchMode back to 0, so the keyword goes to this fragment even after the other
	 * overload set 1.
	 */
	public static VoiceSearch getInstance(SearchFragment searchFragment) {
		// Contexts are compared by identity, so a new activity gets a fresh instance with its own
		// recorder.
		if (instance == null || instance.context != searchFragment.getActivity()) {
			instance = new VoiceSearch(searchFragment.getActivity());
		}
		instance.searchFragment = searchFragment;
		instance.searchMode = 0;
		return instance;
	}

	public static VoiceSearch getInstance(Context context, CrIndexFunctionView2 crIndexFunctionView, int searchMode){
		if (instance == null || instance.context != context) {
			instance = new VoiceSearch(context);
		}
		// Any searchFragment set earlier stays in place; recognize uses it for every mode other
		// than 1.
		instance.indexView = crIndexFunctionView;
		instance.searchMode = searchMode;
		return instance;
	}

	public void showVoiceRecord() {
		final View view = View.inflate(context, R.layout.dialog_voice_search_record, null);
		try {
			ImageView ivAnim = (ImageView) view.findViewById(R.id.iv_anim);
			AnimationDrawable anim = (AnimationDrawable) ivAnim.getDrawable();
			anim.start();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// context must be a FragmentActivity here, or the cast throws.
		audioManager = (AudioManager) ((FragmentActivity) context).getSystemService(Context.AUDIO_SERVICE);
		// Audio focus is requested only when nothing is playing; otherwise playback is paused
		// directly.
		if(playManager.isPlaying()){
			wasPlaying = true;
			playManager.pause();
		}else{
			wasPlaying = false;
			audioManager.requestAudioFocus(null, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
		}
		// The tick loop below depends on the static isRecording flag that this call sets.
		recorder.beginRecording();
		// The handler runs on the calling thread's looper and keeps the dialog id and tick count
		// between messages.
		new Handler(Looper.myLooper()) {
			String dialogId;
			int count = 0;
			public void handleMessage(Message msg) {
				// The first message opens the dialog once; later ticks reuse its id.
				if (dialogId == null) {
					dialogId = DialogManager.showDialog(context, "语音搜索", null, view, "确定", new IClickListener() {
						public boolean click(Dialog dialog, View v) {
							// finish
							recorder.stopRecording();
							recognize(recorder.getRecordFile());
							count = 0;
							if(wasPlaying) playManager.rePlay();
							audioManager.abandonAudioFocus(null);
							return true;
						}
					}, null, new IClickListener() {
						public boolean click(Dialog dialog, View v) {
							// cancel
							count = 0;
							recorder.stopRecording();
							if(wasPlaying) playManager.rePlay();
							audioManager.abandonAudioFocus(null);
							return true;
						}
					}, null, true);
				}

				// Message 0 only opens the dialog, and each message 1 adds a second. Ticks at 1 s,
				// 2 s and so on up to 10 s bring count to 10, which ends the recording
				// automatically.
				if(msg.what == 1)
					count++;

				if (count < 10) {
					// Once either button stops the recorder, no further tick is posted and the
					// loop ends.
					if (recorder.isRecording) {
						sendEmptyMessageDelayed(1, 1000);
					}
				} else {

					// The timeout path does what the confirm button does, and also closes the
					// dialog and clears any pending ticks.
					DialogManager.closeDialog(dialogId);
					recorder.stopRecording();
					recognize(recorder.getRecordFile());
					count = 0;
					if(wasPlaying) playManager.rePlay();
					audioManager.abandonAudioFocus(null);
					removeMessages(1);
				}
			};
		}.sendEmptyMessage(0);
	}

	private void recognize(File voiceData) {
		final CmdVoiceSearch cmd = new CmdVoiceSearch();
		// These request values are the same for every search.
		cmd.request.voiceType = 2;
		cmd.request.maxRows = 1;
		cmd.request.pageNum = 1;
		cmd.request.voiceData = voiceData;
		// The spinner dialog's id is captured so that both network callbacks can close it.
		final String dialogId = showIdentifying();
		NetworkManager.getInstance().connector(context, cmd, new QuietHandler(context) {

			protected void networkEnd(Object returnObj) {
				DialogManager.closeDialog(dialogId);
				// A result that arrives after a new recording has begun is ignored, so it cannot
				// override the new round.
				if (!recorder.isRecording) {
					String key = cmd.response.searchKey;
					if (!TextUtils.isEmpty(key)) {
						// Mode 1 goes to the index view; mode 0 and any other value go to the
						// search fragment.
						if (searchMode == 0) {
							if (searchFragment != null) {
								searchFragment.toSearchResult(key);
							}
						}else if (searchMode == 1){
							if (indexView != null) {
								indexView.toSearchResult(key);
							}
						}else {
							if (searchFragment != null) {
								searchFragment.toSearchResult(key);
							}
						}
					} else {
						showNotFound();
					}
					if (recorder != null) recorder.stopRecording();
				}
			}

			public void networkError(Object returnObj, String errorCode, String errorMessage) {
				DialogManager.closeDialog(dialogId);
				AppUtils.showToast(context, "无法连接到语音识别服务器,再试一次");
				// A connection failure shows both the toast and the retry dialog.
				showNotFound();
				if (recorder != null) recorder.stopRecording();
			}
		});
	}

	private void showNotFound() {
		View view = View.inflate(context, R.layout.dialog_voice_search_unfind, null);
		DialogManager.showDialog(context, "语音搜索", null, view, "再试一次", new IClickListener() {

			public boolean click(Dialog dialog, View v) {
				// Retry closes this dialog and starts a new recording round.
				dialog.cancel();
				showVoiceRecord();
				return true;
			}
		}, null, new IClickListener() {

			public boolean click(Dialog dialog, View v) {
				return true;
			}
		}, null, false);
	}

	private String showIdentifying() {
		View view = View.inflate(context, R.layout.dialog_voice_search_ing, null);
		initAnimation();
		View identifying = view.findViewById(R.id.voice_search_identifying);
		identifying.startAnimation(loadingAnimation);
		final String dialogId = DialogManager.showDialog(context, "语音搜索", null, view, null, null, null, null, null,
				false);
		return dialogId;
	}

	private void initAnimation() {
		// Built once and reused: a linear 400 ms turn around the view's centre, repeated forever.
		if (loadingAnimation == null) {
			loadingAnimation = new RotateAnimation(0, 359, Animation.RELATIVE_TO_SELF, 0.5f,
					Animation.RELATIVE_TO_SELF, 0.5f);
			loadingAnimation.setDuration(400);
			loadingAnimation.setRepeatCount(Animation.INFINITE);
			loadingAnimation.setInterpolator(new LinearInterpolator());
			loadingAnimation.setFillAfter(true);
		}
	}
}
