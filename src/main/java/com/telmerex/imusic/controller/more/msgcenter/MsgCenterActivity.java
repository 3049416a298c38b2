/*
 * Lists notifications page by page from SystemMsgManager, which holds the loaded pages and shares
 * them with MsgCateActivity. load asks requestNotifies for a page. On success the footer is shown
 * only after a full page, and refresh rebuilds the shown list from the whole cache through
 * isShown. A tap marks the message read, records it as the current one and opens it. isShown and
 * openNotify are protected, so a subclass can list and open other kinds.
 */
package com.telmerex.imusic.controller.more.msgcenter;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.telmerex.imusic.controller.base.ProgressBaseActivity;
import com.telmerex.imusic.model.PlayModel;
import com.telmerex.imusic.service.ActivityFunctionManager;
import com.telmerex.imusic.service.MusicPlayManager;
import com.telmerex.imusic.service.SystemMsgManager;
import com.telmerex.imusic.utils.AppUtils;
import com.telmerex.imusic.view.titleBar.TitleBar;
import com.telmerex.net.NetworkManager;
import com.telmerex.net.handler.QuietHandler;
import com.telmerex.net.imusic.CmdGetNotifies;
import com.telmerex.net.imusic.CmdReadNotify;
import com.telmerex.net.imusic.element.Notification;
import com.fenberen.xjiting.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 系统消息：分页列出消息，点开即标为已读；歌曲消息直接播放，带链接的消息打开网页
 */
public class MsgCenterActivity extends ProgressBaseActivity {
	/**
	 * Replies to the user's comments. Playing a notice (ServiceManager.replyNotification) skips
	 * this kind, as it names no song or ring.
	 */
	public static final int KIND_COMMENT = 7;
	private TextView tipText;
	private ListView listView;
	private TextView footerView;
	private MsgAdapter adapter;
	/**
	 * The filtered copy the adapter reads; refresh rebuilds it in full.
	 */
	private List<Notification> shown = new ArrayList<Notification>();
	/**
	 * The last page that loaded successfully; the footer asks for the one after it.
	 */
	private int pageNum = 1;

	@Override
	public void initTitleBar(TitleBar titleBar) {
		titleBar.setTitle("系统消息");
	}

	@Override
	public boolean isShowTitleBar() {
		return true;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.iting_more_msg_center);
		tipText = (TextView) findViewById(R.id.more_msg_tip);
		listView = (ListView) findViewById(R.id.more_msg_center);
		footerView = new TextView(this);
		footerView.setText("加载更多");
		footerView.setGravity(Gravity.CENTER);
		footerView.setPadding(0, 24, 0, 24);
		footerView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				load(pageNum + 1);
			}
		});
		// Added before the adapter, as older list views require, and taken off until a full page
		// arrives.
		listView.addFooterView(footerView);
		adapter = new MsgAdapter();
		listView.setAdapter(adapter);
		listView.removeFooterView(footerView);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The footer's position equals shown.size(), so this check keeps footer taps out;
				// the footer has its own click listener.
				if (position < shown.size()) {
					Notification notify = shown.get(position);
					markRead(notify);
					// Recorded before opening, so whatever opens next can read the current
					// message.
					SystemMsgManager.getInstance().setCurrentNotify(notify);
					openNotify(notify);
				}
			}
		});
		load(1);
	}

	/**
	 * Whether this screen lists the message; the comment screen lists the others.
	 */
	protected boolean isShown(Notification notify) {
		return notify.kind != KIND_COMMENT;
	}

	/**
	 * A song plays at once; anything else with a link opens it in the web page.
	 */
	protected void openNotify(Notification notify) {
		// Type 5 with a positive resId plays as a song from the notice's url. Any other notice
		// with a url opens a web page, and a notice with neither does nothing here.
		if (notify.resType == 5 && notify.resId > 0) {
			PlayModel model = new PlayModel();
			model.resID = notify.resId;
			model.musicName = notify.resName;
			model.musicType = 0;
			model.musicUrl = notify.url;
			MusicPlayManager.getInstance(this).play(model);
		} else if (!TextUtils.isEmpty(notify.url)) {
			ActivityFunctionManager.showWebViewUI(this, "消息详情", notify.url);
		}
	}

	private void load(final int page) {
		showPregress("数据加载中，请稍等...", true);
		requestNotifies(this, page, new Handler() {
			@Override
			public void handleMessage(Message msg) {
				closePregress();
				if (msg.what == 0) {
					// Updated only on success, so after a failed load the footer asks for the same
					// page again.
					pageNum = page;
					// A full page means the server may hold more.
					listView.removeFooterView(footerView);
					// arg1 is the size of the whole page with all kinds counted, so the footer
					// follows the server's paging even when this screen filters most of the page
					// out. A page as long as MAX_ROWS keeps the footer, and a shorter one ends the
					// list.
					if (msg.arg1 >= SystemMsgManager.MAX_ROWS) {
						listView.addFooterView(footerView);
					}
					refresh();
				} else if (msg.obj != null) {
					AppUtils.showToast(MsgCenterActivity.this, msg.obj.toString());
				}
			}
		});
	}

	private void refresh() {
		// Rebuilding from the cache keeps earlier pages, since later pages are appended to it.
		shown.clear();
		for (Notification notify : SystemMsgManager.getInstance().getNotifies()) {
			if (isShown(notify)) {
				shown.add(notify);
			}
		}
		// The empty tip shows when no message of this screen's kind is loaded.
		tipText.setVisibility(shown.isEmpty() ? View.VISIBLE : View.GONE);
		adapter.notifyDataSetChanged();
	}

	/**
	 * Marks the message read here and on the server, once.
	 */
	private void markRead(Notification notify) {
		// A null or non-zero isRead is left alone, so a second tap sends nothing.
		if (notify.isRead != null && notify.isRead == 0) {
			notify.isRead = 1;
			// The local unread count drops at once. The server request carries no handler, so its
			// answer is not checked.
			SystemMsgManager.getInstance().minusUnReadCount();
			CmdReadNotify cmd = new CmdReadNotify();
			cmd.request.id = String.valueOf(notify.id);
			NetworkManager.getInstance().connector(this, cmd, null);
			// The redraw hides the row's unread dot.
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * Fetches one page into SystemMsgManager: page 1 replaces its list, later pages are added.
	 * done gets what 0 with the page's size in arg1, or what 1 with the error text.
	 */
	static void requestNotifies(Context context, final int pageNum, final Handler done) {
		CmdGetNotifies cmd = new CmdGetNotifies();
		cmd.request.pageNum = pageNum;
		cmd.request.maxRows = SystemMsgManager.MAX_ROWS;
		NetworkManager.getInstance().connector(context, cmd, new QuietHandler(context) {
			@Override
			protected void networkEnd(Object result) {
				if (result instanceof CmdGetNotifies) {
					CmdGetNotifies notifies = (CmdGetNotifies) result;
					// The unread total is stored only when the reply carries one.
					if (notifies.response.unreadCount != null) {
						SystemMsgManager.getInstance().setUnReadCount(notifies.response.unreadCount);
					}
					// Page 1 or lower replaces the cache; higher pages are appended to it.
					if (pageNum <= 1) {
						SystemMsgManager.getInstance().setSystemMsg(notifies.response.notifies);
					} else {
						SystemMsgManager.getInstance().addSystemMsg(notifies.response.notifies);
					}
					// A null list counts as an empty page.
					int size = notifies.response.notifies == null ? 0 : notifies.response.notifies.size();
					done.obtainMessage(0, size, 0).sendToTarget();
				}
			}

			@Override
			protected void networkError(Object result, String code, String errorDesc) {
				done.obtainMessage(1, errorDesc).sendToTarget();
			}
		});
	}

	class MsgAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return shown.size();
		}

		@Override
		public Object getItem(int position) {
			return shown.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(MsgCenterActivity.this).inflate(R.layout.more_msg_item, parent, false);
			}
			Notification notify = shown.get(position);
			((TextView) convertView.findViewById(R.id.more_msg_title)).setText(TextUtils.isEmpty(notify.resName) ? "消息" : notify.resName);
			((TextView) convertView.findViewById(R.id.more_msg_content)).setText(notify.message);
			((TextView) convertView.findViewById(R.id.more_msg_time_txt)).setText(notify.createdDate);
			// INVISIBLE hides the dot but keeps its space in the row.
			convertView.findViewById(R.id.more_msg_unread).setVisibility(notify.isRead != null && notify.isRead == 0 ? View.VISIBLE : View.INVISIBLE);
			// The detail hint shows for comment replies, for messages with a resource and for
			// messages with a link.
			boolean hasDetail = notify.kind == KIND_COMMENT || notify.resId > 0 || !TextUtils.isEmpty(notify.url);
			convertView.findViewById(R.id.more_msg_check_detail).setVisibility(hasDetail ? View.VISIBLE : View.GONE);
			return convertView;
		}
	}
}
