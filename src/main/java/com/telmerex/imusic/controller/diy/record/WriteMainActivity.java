/*
 * A pager page that turns typed text into a spoken ring: the text is filtered as it is typed,
 * speakers and background music fill two spinners, and the server makes the audio and returns its
 * address in mixUrl. Changing the text or either spinner clears mixUrl, so save only ever sends
 * the ring the user last made and heard. Speaker and music lists load once per view, with a retry
 * when the speaker list fails. The text box is shared through a static field with the make screen
 * and cleared in onDestroy.
 */
package com.telmerex.imusic.controller.diy.record;

import android.app.Activity;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.telmerex.imusic.controller.diy.DIYManager;
import com.telmerex.imusic.controller.diy.utils.FunctionUtil;
import com.telmerex.imusic.dialog.DialogManager;
import com.telmerex.imusic.utils.AppUtils;
import com.telmerex.net.imusic.CmdCrDiyBackgoundMusicList;
import com.telmerex.net.imusic.element.ArrayOfSpeakerAndType;
import com.telmerex.net.imusic.element.BackgroundMusic;
import com.fenberen.imusicdiy.R;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * 写一段：输入文字，选发音人和背景音乐，合成语音彩铃试听后保存为DIY作品
 */
public class WriteMainActivity extends Fragment {
	/**
	 * Set by the make screen when this page is shown.
	 */
	public static boolean pagerSelected = false;
	/**
	 * The text box; the make screen reads it to ask before closing and hides its keyboard.
	 */
	public static EditText edittext_saidDesc;

	private Activity context;
	private TextView countText;
	private Spinner speakerSpinner;
	private Spinner bgMusicSpinner;
	private EditText nameEdit;
	/**
	 * Kept in the same order as the speaker spinner's rows, so the spinner position indexes
	 * straight into this list.
	 */
	private List<ArrayOfSpeakerAndType.SpeakerAndType> speakers = new ArrayList<ArrayOfSpeakerAndType.SpeakerAndType>();
	/**
	 * Offset by one from the music spinner, whose row 0 is "无背景音乐"; row n maps to index n - 1.
	 */
	private List<BackgroundMusic> bgMusics = new ArrayList<BackgroundMusic>();
	/**
	 * Set before the requests go out so repeat calls don't fetch twice; only a failed speaker load
	 * sets it back to false.
	 */
	private boolean isDataLoaded = false;
	/**
	 * Address of the ring made from the current text, speaker and music; null once any of them
	 * changes.
	 */
	private String mixUrl;
	/**
	 * Non-null while a made ring is loading or playing; stopPlay releases it.
	 */
	private MediaPlayer player;
	/**
	 * Key of the progress dialog now open, used by both making and saving, so a later dialog
	 * replaces the earlier key.
	 */
	private String progressFlag;

	/**
	 * Keeps only letters, digits, white space and common punctuation, so "你好!@#" gives "你好!".
	 */
	public static String StringFilter(String str) {
		// Every character outside the class is removed, such as @, # or ":"; full-width ，。！？、 and
		// their ASCII forms stay.
		return str.replaceAll("[^\\p{L}\\p{N}\\s，。！？、,.!?]", "");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		context = getActivity();
		View view = inflater.inflate(R.layout.diy_write_main, container, false);
		edittext_saidDesc = (EditText) view.findViewById(R.id.edittext_saidDesc);
		countText = (TextView) view.findViewById(R.id.textview_word_count);
		speakerSpinner = (Spinner) view.findViewById(R.id.spinner_speaker);
		bgMusicSpinner = (Spinner) view.findViewById(R.id.spinner_bgmusic);
		nameEdit = (EditText) view.findViewById(R.id.edittext_tts_name);
		edittext_saidDesc.addTextChangedListener(new TextWatcher() {
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			public void afterTextChanged(Editable s) {
				String valid = StringFilter(s.toString());
				if (!valid.equals(s.toString())) {
					// Setting the text runs this watcher again with the valid text.
					edittext_saidDesc.setText(valid);
					edittext_saidDesc.setSelection(valid.length());
					return;
				}
				// Any real edit makes the ring that was made earlier stale.
				mixUrl = null;
				// The count is the length of the text after filtering, shown against 50; for 12
				// characters it reads "12/50".
				countText.setText(s.length() + "/50");
			}
		});
		// One listener serves both spinners, since a change to either one makes the earlier ring
		// stale.
		AdapterView.OnItemSelectedListener changeListener = new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
				mixUrl = null;
			}

			public void onNothingSelected(AdapterView<?> parent) {
			}
		};
		speakerSpinner.setOnItemSelectedListener(changeListener);
		bgMusicSpinner.setOnItemSelectedListener(changeListener);
		view.findViewById(R.id.btn_tts_listen).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				makeTTS();
			}
		});
		view.findViewById(R.id.btn_tts_save).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				save();
			}
		});
		// A new view must load its own spinners; if the page is already showing, loading starts
		// now, and otherwise the make screen calls initData when the page is chosen.
		isDataLoaded = false;
		if (pagerSelected) {
			initData();
		}
		return view;
	}

	/**
	 * Called by the make screen each time this page is chosen; the speakers and background music
	 * are fetched the first time only.
	 */
	public void initData() {
		// context is null until onCreateView has run, and then there is nothing to load into.
		if (isDataLoaded || context == null) {
			return;
		}
		isDataLoaded = true;
		DIYManager.getInstance().getDiySpeakers(context, new Handler() {
			@Override
			public void handleMessage(Message msg) {
				speakers.clear();
				List<String> names = new ArrayList<String>();
				// Success needs what 0, a result object and a non-null speaker array; each name is
				// shown with its type in full-width brackets.
				if (msg.what == 0 && msg.obj != null && ((ArrayOfSpeakerAndType) msg.obj).speakerAndType != null) {
					for (ArrayOfSpeakerAndType.SpeakerAndType speaker : ((ArrayOfSpeakerAndType) msg.obj).speakerAndType) {
						speakers.add(speaker);
						names.add(speaker.speakerName + "（" + speaker.type + "）");
					}
				} else {
					// Loaded again the next time the page is chosen.
					isDataLoaded = false;
				}
				// The adapter is set on failure too, leaving an empty spinner whose selection is
				// -1, which makeTTS treats as "no speaker" and answers by calling initData again.
				speakerSpinner.setAdapter(spinnerAdapter(names));
			}
		});
		DIYManager.getInstance().getBackgoundMusicAndType(context, new Handler() {
			@Override
			public void handleMessage(Message msg) {
				bgMusics.clear();
				List<String> names = new ArrayList<String>();
				// "无背景音乐" is always row 0, so choosing no music is possible even when the list
				// fails to load.
				names.add("无背景音乐");
				// A failed music load does not reset isDataLoaded, so only "无背景音乐" is offered
				// until the view is recreated.
				if (msg.what == 0 && ((CmdCrDiyBackgoundMusicList) msg.obj).response.list != null) {
					for (BackgroundMusic music : ((CmdCrDiyBackgoundMusicList) msg.obj).response.list) {
						bgMusics.add(music);
						names.add(music.bgMusicName);
					}
				}
				bgMusicSpinner.setAdapter(spinnerAdapter(names));
			}
		});
	}

	private ArrayAdapter<String> spinnerAdapter(List<String> names) {
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item, names);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		return adapter;
	}

	/**
	 * Has the server speak the text over the chosen music, then plays the result.
	 */
	private void makeTTS() {
		// Any earlier playback stops before a new ring is made.
		stopPlay();
		String text = edittext_saidDesc.getText().toString().trim();
		if (TextUtils.isEmpty(text)) {
			AppUtils.showToast(context, "请先输入文字");
			return;
		}
		int speakerIndex = speakerSpinner.getSelectedItemPosition();
		// An empty or still-loading speaker list gives an out-of-range position; loading is
		// retried right away.
		if (speakerIndex < 0 || speakerIndex >= speakers.size()) {
			AppUtils.showToast(context, "请选择发音人");
			initData();
			return;
		}
		// Position 0 is "no background music".
		int musicIndex = bgMusicSpinner.getSelectedItemPosition();
		// Row 2 gives bgMusics.get(1).bgMusicUrl; row 0, or any row beyond the list, gives "" for
		// no music.
		String bgUrl = musicIndex > 0 && musicIndex <= bgMusics.size() ? bgMusics.get(musicIndex - 1).bgMusicUrl : "";
		MobclickAgent.onEvent(context, "activity_diy_tts_listen");
		progressFlag = DialogManager.showProgressDialog(context, "正在合成，请稍等...", null);
		DIYManager.getInstance().getDiyTTS(context, text, speakers.get(speakerIndex).speakerNo, bgUrl, new Handler() {
			@Override
			public void handleMessage(Message msg) {
				DialogManager.closeDialog(progressFlag);
				// A result counts as made only with what 0 and a non-empty address; on failure the
				// server's message is shown if present, and mixUrl keeps its earlier value.
				if (msg.what == 0 && !TextUtils.isEmpty((String) msg.obj)) {
					mixUrl = (String) msg.obj;
					startPlay();
				} else {
					AppUtils.showToast(context, msg.obj != null ? msg.obj.toString() : "合成失败！");
				}
			}
		});
	}

	private void startPlay() {
		// The address is a remote URL, so it is prepared asynchronously and playback starts in
		// onPrepared rather than blocking the UI thread.
		player = new MediaPlayer();
		try {
			player.setDataSource(mixUrl);
			player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
				@Override
				public void onPrepared(MediaPlayer mp) {
					mp.start();
				}
			});
			player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					stopPlay();
				}
			});
			player.prepareAsync();
		} catch (Exception e) {
			e.printStackTrace();
			AppUtils.showToast(context, "播放失败");
			stopPlay();
		}
	}

	private void stopPlay() {
		if (player != null) {
			player.release();
			player = null;
		}
	}

	private void save() {
		stopPlay();
		final String name = nameEdit.getText().toString().trim();
		// mixUrl is set only by a successful make and cleared by every edit, so this rejects
		// saving text that hasn't been made and heard.
		if (mixUrl == null) {
			AppUtils.showToast(context, "请先合成试听");
			return;
		}
		if (TextUtils.isEmpty(name)) {
			AppUtils.showToast(context, "请输入作品名称");
			return;
		}
		// The save request is sent only after the login check succeeds.
		new FunctionUtil().callLogin(context, new FunctionUtil.CallBack() {
			@Override
			public void success() {
				MobclickAgent.onEvent(context, "activity_diy_tts_save");
				progressFlag = DialogManager.showProgressDialog(context, "正在保存，请稍等...", null);
				// The server gets the name and the made ring's address; the text, speaker and
				// music are not sent again.
				DIYManager.getInstance().saveTTS(context, name, mixUrl, new Handler() {
					@Override
					public void handleMessage(Message msg) {
						DialogManager.closeDialog(progressFlag);
						if (msg.what == 0) {
							AppUtils.showToast(context, "保存成功，可在“我的”中查看");
						} else {
							AppUtils.showToast(context, msg.obj != null ? msg.obj.toString() : "保存失败！");
						}
					}
				});
			}
		});
	}

	@Override
	public void onPause() {
		// Leaving the page stops playback.
		stopPlay();
		super.onPause();
	}

	@Override
	public void onDestroy() {
		// Clearing the static box keeps the make screen from holding a view that has been
		// destroyed.
		edittext_saidDesc = null;
		pagerSelected = false;
		super.onDestroy();
	}
}
