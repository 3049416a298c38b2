/*
 * Runs a record-then-identify flow for a song. Tapping start shows the recording panel, pauses
 * playback or takes transient audio focus, starts the recorder and the spinning images, and a
 * Handler on the calling thread's looper ticks each second until about five seconds pass or
 * recording stops. submitRecording then stops the recorder and posts the audio file as a voice
 * search. The network callbacks resume playback, release focus and either open a
 * SearchResultFragment over this one with the returned key or show the no-result or start panel.
 * The flags isRecognizing and recordingActive are shared between clicks, the Handler and the
 * callbacks, and decide whether a pending tick or a late response still acts.
 */
package com.telmerex.imusic.controller.search.identification;

import android.content.Context;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.TextView;

import com.telmerex.globalLibrary.gwidget.IconTextView;
import com.telmerex.imusic.controller.base.BaseFragment;
import com.telmerex.imusic.controller.search.SearchResultFragment;
import com.telmerex.imusic.controller.search.voice.VoiceRecorder;
import com.telmerex.imusic.service.MusicPlayManager;
import com.telmerex.imusic.utils.AppUtils;
import com.telmerex.imusic.view.titleBar.TitleBar;
import com.telmerex.net.NetworkManager;
import com.telmerex.net.handler.QuietHandler;
import com.telmerex.net.imusic.CmdVoiceSearch;
import com.fenberen.xjiting.R;

import java.io.File;

public class IdentifySongMainFragment extends BaseFragment implements View.OnClickListener {
    private View rootView; //根节点
    private View step1View; //识别歌曲步骤1(开始识别歌曲)
    private View step2View; //识别歌曲步骤2(识别歌曲中)
    private View resultNoneView; //识别歌曲无结果view
    private TextView statusText; //识别歌曲页面文本状态
    private VoiceRecorder voiceRecorder;  //录音器
    /**
     * True from submitRecording until a response or a cancel arrives; stopRotateAnimation also
     * clears it, and callbacks that find it false only stop the animation instead of showing a
     * result.
     */
    private boolean isRecognizing; //是否正在识别
    private MusicPlayManager musicPlayManager;
    private AudioManager audioManager;
    /**
     * Set when startRecognize had to pause playback, so both network callbacks know to call
     * rePlay; when false they only abandon the audio focus that was requested instead.
     */
    private boolean wasPlaying;
    /**
     * Gates the one-second Handler ticks: once false, a pending tick does nothing, which is how
     * the central button cancels the timed submit.
     */
    private boolean recordingActive = true; //是否进入识别状态
    /**
     * Counts ticks of the current recording; it is reset to 0 on cancel and when the timer ends.
     */
    private int recordSeconds = 0;  //录制时长
    private View recognizeImg1; //识别中动画图片1
    private View recognizeImg2; //识别中动画图片2

    @Override
    public boolean isShowTitleBar() {
        return true;
    }

    @Override
    public void initTitleBar(TitleBar mTitleBar) {
        mTitleBar.setTitle("听歌识曲");
    }

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.search_song_identify, container, false);
        step1View = rootView.findViewById(R.id.search_song_identify_step1);
        step2View = rootView.findViewById(R.id.search_song_identify_step2);
        statusText = (TextView) rootView.findViewById(R.id.search_song_identify_txt);
        resultNoneView = rootView.findViewById(R.id.search_song_identify_result_none);
        // The two recognize images are looked up inside step2View, the recording panel, not the
        // whole layout.
        recognizeImg1 = step2View.findViewById(R.id.recognize_img_1);
        recognizeImg2 = step2View.findViewById(R.id.recognize_img_2);
        View btnIdentiy = rootView.findViewById(R.id.recognize_img_layout);
        voiceRecorder = new VoiceRecorder(getActivity());
        // musicPlayManager is obtained here and audioManager in onCreate; startRecognize needs
        // both before any click can be handled.
        musicPlayManager = MusicPlayManager.getInstance(getActivity());
        btnIdentiy.setOnClickListener(this);
        bindClickListeners();
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each resume returns to the start panel, hiding both the no-result panel and the
        // recording panel.
        switchVisibility(resultNoneView, step1View);
        switchVisibility(step2View, step1View);
    }

    @Override
    public void onPause() {
        // The recorder is stopped whenever the fragment pauses, so recording does not continue in
        // the background.
        if (voiceRecorder != null) {
            voiceRecorder.stopRecording();
        }
        super.onPause();
    }

    /**
     * 绑定开始识别,重新识别按钮的点击监听器
     */
    private void bindClickListeners() {
        View startRecord = rootView.findViewById(R.id.search_song_identify_start_record);
        startRecord.setOnClickListener(this);
        View agineRecord = rootView.findViewById(R.id.search_song_identify_record_agine);
        agineRecord.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.search_song_identify_start_record:  //开始识别按钮
                switchVisibility(step1View, step2View);
                startRecognize();
                break;
            case R.id.recognize_img_layout:  //中央识别按钮
                // VoiceRecorder.isRecording is a static flag read through the class; when neither
                // it nor isRecognizing is set the button starts a new attempt, otherwise it
                // cancels the current one.
                if (!VoiceRecorder.isRecording && !isRecognizing) {
                    startRecognize();
                } else {
                    // Clearing recordingActive makes the queued tick a no-op, and clearing
                    // isRecognizing lets an in-flight response only stop the animation instead of
                    // opening results.
                    recordingActive = false;
                    recordSeconds = 0;
                    stopRotateAnimation();
                    voiceRecorder.stopRecording();
                    switchVisibility(step2View, step1View);
                    isRecognizing = false;
                }
                break;
            case R.id.search_song_identify_record_agine: //重新识别按钮
                // Retry comes from the no-result panel, so that panel is swapped for the recording
                // panel before starting again.
                switchVisibility(resultNoneView, step2View);
                startRecognize();
                break;
        }
    }

    /**
     *  开始识别
     */
    private void startRecognize() {
        if (voiceRecorder == null) {
            voiceRecorder = new VoiceRecorder(getActivity());
        }
        // Re-arms the tick loop; it must be true before the first message below is handled.
        recordingActive = true;
        //录音的时候暂停播放
        if (musicPlayManager.isPlaying()) {
            wasPlaying = true;
            musicPlayManager.pause();
        } else {
            wasPlaying = false;
            audioManager.requestAudioFocus(null, AudioManager.STREAM_MUSIC,
                    AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
        }
        // A recording still running is stopped first so beginRecording starts a fresh one.
        if (VoiceRecorder.isRecording) {
            voiceRecorder.stopRecording();
        }
        voiceRecorder.beginRecording();
        startRotateAnimation();
        // The first tick runs right away and counts 0 to 1, and further ticks follow each second,
        // so while recording continues the sixth tick, about five seconds in, sees recordSeconds 5
        // and submits. If recording stops earlier, the next tick submits at once.
        new Handler(Looper.myLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (recordingActive) {
                    if (recordSeconds < 5 && VoiceRecorder.isRecording) {
                        recordSeconds++;
                        sendEmptyMessageDelayed(0, 1000);
                    } else {
                        recordingActive = false;
                        recordSeconds = 0;
                        //录音结束
                        submitRecording();//提交报文
                    }
                }
            }
        }.sendEmptyMessage(0);
    }

    private void startRotateAnimation() {
        // Both images pivot on their own centres and turn in opposite directions: the first
        // counter-clockwise, the second clockwise.
        RotateAnimation animation1 = new RotateAnimation(0f, -360f, Animation.RELATIVE_TO_SELF,
                0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        RotateAnimation animation2 = new RotateAnimation(0f, 360f, Animation.RELATIVE_TO_SELF,
                0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        configureRotation(animation1);
        configureRotation(animation2);
        // Overrides the 4000 ms set by configureRotation, so the second image turns once every 2
        // seconds, twice as fast as the first.
        animation2.setDuration(2000);
        recognizeImg1.startAnimation(animation1);
        recognizeImg2.startAnimation(animation2);
    }

    private void stopRotateAnimation() {
        // Also ends the recognizing state, so any code that runs after this call sees
        // isRecognizing as false.
        isRecognizing = false;
        if (recognizeImg1 != null) {
            recognizeImg1.clearAnimation();
        }
        if (recognizeImg2 != null) {
            recognizeImg2.clearAnimation();
        }
    }

    private void configureRotation(RotateAnimation animation) {
        animation.setInterpolator(new LinearInterpolator());
        animation.setDuration(4000);
        // A repeat count of -1 is Animation.INFINITE, so the spin lasts until clearAnimation; the
        // linear interpolator keeps the speed even.
        animation.setRepeatCount(-1);
    }

    /**
     * 提交录音
     */
    private void submitRecording() {
        try {

            if (statusText != null) {
                statusText.setText(R.string.search_song_identify_ing);
            }
            if (voiceRecorder == null) {
                return;
            }
            // Only a recording that is still running is submitted; if it has already stopped, the
            // method returns without sending anything.
            if (VoiceRecorder.isRecording) {
                voiceRecorder.stopRecording();
            } else {
                return;
            }
            // Set before the file check, so a cancel from this point on makes the callbacks skip
            // navigation.
            isRecognizing = true;  //正在识别中
            File voiceData = voiceRecorder.getRecordFile();
            // A missing or absent file ends the attempt with the no-result panel showing the
            // recording error.
            if (voiceData == null || !voiceData.exists()) {
                stopRotateAnimation();
                showError("录音出错啦");
                return;
            }
            if (!isRecognizing) {
                stopRotateAnimation();
                return;
            }

            final CmdVoiceSearch voiceSearch = new CmdVoiceSearch();
            // One result from page 1 is requested, and only response.searchKey is read from it.
            voiceSearch.request.voiceType = 3;
            voiceSearch.request.maxRows = 1;
            voiceSearch.request.pageNum = 1;
            voiceSearch.request.voiceData = voiceData;
            NetworkManager.getInstance().connector(getActivity(), voiceSearch,
                    new QuietHandler(getActivity()) {
                        @Override
                        protected void networkEnd(Object resObj) {
                            try {
                                // Playback is resumed and focus released before isRecognizing is
                                // checked, so a cancelled attempt still restores audio.
                                if (wasPlaying) {
                                    musicPlayManager.rePlay();
                                }
                                audioManager.abandonAudioFocus(null);
                                if (!isRecognizing) {
                                    stopRotateAnimation();
                                } else {
                                    stopRotateAnimation();
                                    String searchKey = voiceSearch.response.searchKey;
                                    // A non-empty key opens the results fragment in this
                                    // fragment's own container, under the argument name
                                    // search_key_extral, and resets this page to the start panel
                                    // behind it; an empty or null key shows the no-result panel.
                                    if (!TextUtils.isEmpty(searchKey)) {
                                        SearchResultFragment searchResultFragment = new SearchResultFragment();
                                        Bundle b = new Bundle();
                                        b.putString("search_key_extral", searchKey);
                                        searchResultFragment.setArguments(b);
                                        getFragmentManager().beginTransaction().add(getId(), searchResultFragment).commit();
                                        switchVisibility(step2View, step1View);
                                    } else {
                                        showError("语音无法识别");
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        @Override
                        public void networkError(Object cmiCommEngine, String errorCode, String errorInfo) {
                            try {
                                // The toast is shown on every connection failure; the view goes
                                // back to the start panel only if recognition was not cancelled.
                                AppUtils.showToast(context,"无法连接到语音识别服务器,再试一次");
                                if (wasPlaying) {
                                    musicPlayManager.rePlay();
                                }
                                audioManager.abandonAudioFocus(null);
                                if (!isRecognizing) {
                                    stopRotateAnimation();
                                } else {
                                    stopRotateAnimation();
                                    switchVisibility(step2View,step1View);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
        } catch (Exception e) {
           e.printStackTrace();
        }
    }

    private void showError(String message) {
        // Swaps the recording panel for the no-result panel, then puts the message into its tip
        // text if that view exists.
        switchVisibility(step2View, resultNoneView);
        IconTextView errorTip = (IconTextView) resultNoneView.findViewById(R.id.search_song_identify_result_none_tip);
        if (errorTip != null) {
            errorTip.setText(message);
        }
    }

    /**
     * Hides the first view and shows the second; either may be null, and a view already in the
     * wanted state is left alone.
     */
    private void switchVisibility(View views1, View views2) {
        if (views1 != null && views1.getVisibility() == View.VISIBLE) {
            views1.setVisibility(View.GONE);
        }
        if (views2 != null && views2.getVisibility() != View.VISIBLE) {
            views2.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // audioManager is fetched here, before the view exists, because startRecognize and both
        // network callbacks call it.
        audioManager = (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);
        super.onCreate(savedInstanceState);
    }

}
