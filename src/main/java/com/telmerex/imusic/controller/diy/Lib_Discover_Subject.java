/*
 * A view with two modes that share one ListView and one DiySearchAdapter: the subject list, which
 * is loaded once when the view is built, and the songs of a chosen subject. isShowSongs says which
 * mode is on. The adapter is pointed at subjects or songs to match, and item clicks index the same
 * list the mode shows. The Handlers created here deliver replies to the thread that built the
 * view. The back button returns to the subject list without loading it again.
 */
package com.telmerex.imusic.controller.diy;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.telmerex.imusic.controller.diy.tools.CrDIYCutManager;
import com.telmerex.net.imusic.CmdGetCatalog;
import com.telmerex.net.imusic.element.ResBase;
import com.fenberen.imusicdiy.R;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * diy专题页：专属定制的专题列表，点开专题列出其中的歌曲，点歌曲进入彩铃小剪刀
 */
public class Lib_Discover_Subject extends LinearLayout {
	private Activity m_context;
	private ListView listView;
	private TextView loadingText;
	private LinearLayout headLayout;
	private TextView titleText;
	private DiySearchAdapter adapter;
	/**
	 * Filled by loadSubjects and kept while songs are shown, so going back needs no reload.
	 */
	private List<ResBase> subjects = new ArrayList<ResBase>();
	/**
	 * Cleared and refilled for each opened subject. The adapter reads this very list while songs
	 * are shown.
	 */
	private List<ResBase> songs = new ArrayList<ResBase>();
	/**
	 * True while the songs of one subject are shown instead of the subject list.
	 */
	private boolean isShowSongs = false;

	public Lib_Discover_Subject(Activity context) {
		super(context);
		this.m_context = context;
		LayoutInflater.from(context).inflate(R.layout.discover_subject_lib, this, true);
		listView = (ListView) findViewById(R.id.subject_listview);
		loadingText = (TextView) findViewById(R.id.subject_loading);
		headLayout = (LinearLayout) findViewById(R.id.subject_head_ll);
		titleText = (TextView) findViewById(R.id.subject_title);
		adapter = new DiySearchAdapter(context, subjects);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (isShowSongs) {
					// The click is checked against the list the current mode shows, and a position
					// past its end does nothing.
					if (position < songs.size()) {
						MobclickAgent.onEvent(m_context, "activity_diy_subject_cut", songs.get(position).resName);
						CrDIYCutManager.jumpToDIY(m_context, songs.get(position).resId);
					}
				} else if (position < subjects.size()) {
					showSongs(subjects.get(position));
				}
			}
		});
		findViewById(R.id.subject_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showSubjects();
			}
		});
		loadSubjects();
	}

	private void loadSubjects() {
		DIYManager.getInstance().getDIYCuttingCatalogList(m_context, new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// A what of 0 is treated as success with a CmdGetCatalog in obj. Any other value
				// only changes the loading text.
				if (msg.what == 0) {
					CmdGetCatalog catalog = (CmdGetCatalog) msg.obj;
					subjects.clear();
					if (catalog.response.resList != null) {
						subjects.addAll(catalog.response.resList);
					}
					// The no-subjects text is set even when the view is hidden, so showSubjects
					// can make it visible later over an empty list.
					loadingText.setVisibility(subjects.isEmpty() ? View.VISIBLE : View.GONE);
					loadingText.setText("暂无专题");
					// While songs are shown, the adapter keeps the song list. showSubjects hands
					// it the refilled subjects later.
					if (!isShowSongs) {
						adapter.setData(subjects);
					}
				} else {
					loadingText.setText("数据加载失败！");
				}
			}
		});
	}

	private void showSongs(ResBase subject) {
		isShowSongs = true;
		headLayout.setVisibility(View.VISIBLE);
		titleText.setText(subject.resName);
		songs.clear();
		// The adapter switches to the emptied song list at once, so the subject rows vanish while
		// the songs load.
		adapter.setData(songs);
		loadingText.setVisibility(View.VISIBLE);
		loadingText.setText("正在加载…");
		final long subjectId = subject.resId;
		// The id is stored as a boxed Long and later compared with equals against the handler's
		// own boxed copy, so equal ids match.
		titleText.setTag(subjectId);
		DIYManager.getInstance().getDIYCuttingCatalogSongs(m_context, new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// A reply for a subject that was left meanwhile is dropped.
				if (!isShowSongs || !titleText.getTag().equals(subjectId)) {
					return;
				}
				if (msg.what == 0) {
					CmdGetCatalog catalog = (CmdGetCatalog) msg.obj;
					if (catalog.response.resList != null) {
						songs.addAll(catalog.response.resList);
					}
					loadingText.setVisibility(songs.isEmpty() ? View.VISIBLE : View.GONE);
					loadingText.setText("该专题暂无歌曲");
					// songs is already the adapter's list, so a notify is enough and no setData is
					// needed.
					adapter.notifyDataSetChanged();
				} else {
					loadingText.setText("数据加载失败！");
				}
			}
		}, subjectId, 50, 1);
	}

	private void showSubjects() {
		isShowSongs = false;
		headLayout.setVisibility(View.GONE);
		// Back shows the loading text only when there are no subjects, keeping whatever text
		// loadSubjects last set.
		loadingText.setVisibility(subjects.isEmpty() ? View.VISIBLE : View.GONE);
		adapter.setData(subjects);
	}
}
