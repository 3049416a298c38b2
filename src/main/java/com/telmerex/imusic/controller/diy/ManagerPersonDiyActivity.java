/*
 * Lets a user review their DIY works, tick some or all of them, delete the ticked ones on the
 * server, and rename one. onCreate wires the views and theme, then getData fetches the works and
 * InitData adds one Ctrl_BatchDiyList row per work. checkedList is shared: it briefly holds the
 * fetched works while rows are built, is then cleared, and from then on tracks only ticked works.
 * Rows call back through CallBack to open the rename dialog. The master checkbox and the row
 * checkboxes keep each other in step through the isCanDoall guard.
 */
package com.telmerex.imusic.controller.diy;

import android.app.Dialog;
import android.content.ContentValues;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telmerex.imusic.controller.diy.db.DIYCoRingTable;
import com.telmerex.imusic.controller.diy.db.IMusicDataBase;
import com.telmerex.imusic.controller.diy.record.ProgressActivity;
import com.telmerex.imusic.controller.diy.record.Settings;
import com.telmerex.imusic.utils.AppUtils;
import com.telmerex.imusic.dialog.DialogManager;
import com.telmerex.net.NetworkManager;
import com.telmerex.net.handler.QuietHandler;
import com.telmerex.net.imusic.CmdCrDiyDelNew;
import com.telmerex.net.imusic.CmdCrDiyGetMydiys;
import com.telmerex.net.imusic.element.DiyProduct;
import com.fenberen.imusicdiy.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ManagerPersonDiyActivity extends ProgressActivity {
	public static final String EXTRA_USERID = "USERID";
	String userId;
	/**
	 * While false, the master checkbox's listener does nothing, so a row listener can set the
	 * master box without ticking or unticking every row.
	 */
	boolean isCanDoall = true;
	private Button btn_delete;
	private LinearLayout lincontainer;
	private ImageView back_icon;
	private RelativeLayout titleRl;
	private CheckBox rbcheck;
	private CallBack mCallBack;
	private List<DiyProduct> checkedList = new ArrayList<DiyProduct>();
	/**
	 * Any message closes the progress dialog. This handler is passed to DIYManager.updateDiyName
	 * in the rename flow, where that dialog is shown.
	 */
	Handler updateHandler = new Handler() {
		public void handleMessage(Message msg) {
			closePregress();
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.manager_persion_diy_act);
		this.userId = getIntent().getStringExtra(EXTRA_USERID);

		lincontainer = (LinearLayout) findViewById(R.id.lincontainer);
		back_icon = (ImageView) findViewById(R.id.imageview_diy_titlebar_back);
		titleRl = (RelativeLayout) findViewById(R.id.title_ll);
		rbcheck = (CheckBox) findViewById(R.id.rbcheck);
		btn_delete = (Button) findViewById(R.id.btn_delete);
		rbcheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Applies the master state to every row, touching only rows that differ. Each
				// change fires that row's listener, which adds or removes its work in checkedList.
				if (isCanDoall) {
					int childConut = lincontainer.getChildCount();
					if (childConut > 0) {
						for (int i = 0; i < childConut; i++) {
							Ctrl_BatchDiyList ctrl = (Ctrl_BatchDiyList) lincontainer.getChildAt(i);
							if (isChecked) {
								if (!ctrl.rbtncheck.isChecked()) {
									ctrl.rbtncheck.setChecked(true);
								}
							} else {
								if (ctrl.rbtncheck.isChecked()) {
									ctrl.rbtncheck.setChecked(false);
								}
							}
						}
					}
				}
			}
		});
		mCallBack = new CallBack() {
			@Override
			public void updateName(DiyProduct mDiyProduct, TextView tv) {
				updatDiyProductName(mDiyProduct, tv);
			}
		};
		btn_delete.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (checkedList == null || checkedList.size() == 0) {
					AppUtils.showToast(ManagerPersonDiyActivity.this, "请先选择删除的歌曲");
				} else {
					// Joins the ticked work ids with "|" and no leading separator: ids 12 and 34
					// give "12|34".
					String resIds = new String();
					if (checkedList != null && checkedList.size() > 0) {
						for (DiyProduct diy : checkedList) {
							if (!resIds.equals("")) {
								resIds += "|" + diy.diyId;
							} else {
								resIds += diy.diyId;
							}
						}
					}
					deleteDIY(resIds);
				}
			}
		});

		findViewById(R.id.imageview_diy_titlebar_back).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						finish();
					}
				});
		((TextView) findViewById(R.id.textview_diy_titlebar_title)).setText("管理作品");
		initTheme();
		getData();
	}

	private void initTheme() {
		if (DIYMainActivity.mTheme == 0) {
			titleRl.setBackgroundResource(R.color.iting_v2_red_bg);
			back_icon.setBackgroundResource(R.drawable.tilte_menu_drawable);
			btn_delete.setTextColor(getResources().getColor(R.color.diy_main_color));
			rbcheck.setButtonDrawable(R.drawable.checkbox_diybatch_red);
		} else {
			titleRl.setBackgroundResource(R.color.diy_title_green_color);
			back_icon.setBackgroundResource(R.drawable.diy_titlebar_selector);
			btn_delete.setTextColor(getResources().getColor(R.color.diy_title_green_color));
			rbcheck.setButtonDrawable(R.drawable.checkbox_diybatch_green);
		}
	}

	private void getData() {
		CmdCrDiyGetMydiys cmdMyReq = new CmdCrDiyGetMydiys();
		// Without the USERID extra the request is sent with user id "0"; pageNum and maxRows are
		// both sent as 0.
		if (userId != null) {
			cmdMyReq.request.userId = userId;
		} else {
			cmdMyReq.request.userId = "0";
		}
		cmdMyReq.request.pageNum = 0;
		cmdMyReq.request.maxRows = 0;
		NetworkManager.getInstance().connector(this, cmdMyReq,
				new QuietHandler(this) {

					@Override
					protected void networkEnd(Object cmd) {
						if (cmd instanceof CmdCrDiyGetMydiys) {
							CmdCrDiyGetMydiys mCmdMyRes = (CmdCrDiyGetMydiys) cmd;
							// The fetched works are parked in checkedList only so InitData can
							// build rows from them; InitData clears the list afterwards.
							checkedList.addAll(mCmdMyRes.response.list);
							InitData();
						}
					}

					@Override
					protected void networkError(Object cmd, String status, String errorDesc) {
						AppUtils.showToast(ManagerPersonDiyActivity.this, "数据加载失败！");
					}
				});
	}

	private void InitData() {
		// An empty result adds no rows and leaves checkedList empty.
		if (checkedList != null && checkedList.size() != 0) {
			for (final DiyProduct item : checkedList) {
				Ctrl_BatchDiyList mRow_List = new Ctrl_BatchDiyList(
						ManagerPersonDiyActivity.this);
				mRow_List.setData(item);
				mRow_List.setCallBack(mCallBack);
				mRow_List
						.SetCheckCliker(new CompoundButton.OnCheckedChangeListener() {

							@Override
							public void onCheckedChanged(CompoundButton buttonView,
									boolean isChecked) {
								// Adds or removes this row's work so checkedList mirrors the
								// ticked rows.
								if (isChecked) {
									checkedList.add(item);
								} else {
									checkedList.remove(item);
								}
								// Unticking any row unticks the master box. The guard stops that
								// change from unticking every other row.
								if (!isChecked) {
									isCanDoall = false;
									rbcheck.setChecked(false);
									isCanDoall = true;
								} else {
									// When the number of ticked works equals the number of rows,
									// the master box is ticked too, again under the guard.
									if (lincontainer.getChildCount() == checkedList
											.size()) {
										isCanDoall = false;
										rbcheck.setChecked(true);
										isCanDoall = true;
									}
								}
							}
						});
				lincontainer.addView(mRow_List);
			}
			// Clearing here means no work starts out ticked, and the delete button reads this list
			// as the selection.
			checkedList.clear();
		}
	}

	public interface CallBack {
		void updateName(DiyProduct mDiyProduct, TextView tv);
	}

	private void deleteDIY(String resIds) {
		System.out.println("删除:" + resIds);
		showPregress("删除中....",true);
		CmdCrDiyDelNew request = new CmdCrDiyDelNew();
		request.request.diyId = resIds;
		NetworkManager.getInstance().connector(this, request,
				new QuietHandler(this) {

					@Override
					protected void networkEnd(Object cmd) {
						closePregress();
						if (cmd instanceof CmdCrDiyDelNew) {
							CmdCrDiyDelNew mCmd = (CmdCrDiyDelNew) cmd;
							// A resInfo of "0" shows the success toast, any other non-empty value
							// is shown as the message, and an empty one shows nothing. The screen
							// then closes whenever the reply is a delete response.
							if (mCmd.response.resInfo.equals("0")) {
								AppUtils.showToast(ManagerPersonDiyActivity.this, "删除成功");
							} else if (!mCmd.response.resInfo.equals("")) {
								AppUtils.showToast(ManagerPersonDiyActivity.this, mCmd.response.resInfo);
							}
							finish();
						}
					}

					@Override
					protected void networkError(Object cmd, String status, String errorDesc) {
						closePregress();
						AppUtils.showToast(ManagerPersonDiyActivity.this, "删除失败");
					}
				});
	}
	/**
	 * Opens a rename dialog prefilled with the current title, with the cursor at the end. On
	 * confirm, a blank name returns false after an error toast. Otherwise the local file is
	 * renamed to a name built from the entered text: type 3 works become .wav under the TTS path
	 * and others .mp3 under the recording path. The row text is then updated, and DIYCoRingTable
	 * rows named like the old file get the new file name. Finally the server rename starts with
	 * updateHandler, which closes the progress dialog.
	 */
	private void updatDiyProductName(final DiyProduct mDiyProduct, final TextView tv) {
		LayoutInflater inflater = LayoutInflater
				.from(ManagerPersonDiyActivity.this);
		View layout = inflater.inflate(R.layout.cut_save_as, null);
		final EditText et = (EditText) layout.findViewById(R.id.txtFileName);
		et.setText(tv.getText());
		et.setSelection(et.getText().length());
		DialogManager.showDialog(
				ManagerPersonDiyActivity.this, "重命名", "", layout, "确定",
				new DialogManager.IClickListener() {

					@Override
					public boolean click(Dialog dialog, View view) {
						
						// 修改成功改textview的内容
						showPregress("改名中...",true);
						boolean flag = false;
						String name_textView = et.getText().toString().trim();
						// Because of trim(), a name made only of spaces counts as blank.
						if (name_textView.equals(null)
								|| name_textView.equals("")) {
							closePregress();
							AppUtils.showToast(ManagerPersonDiyActivity.this, "名称不能为空，请重新输入");
						} else {
							String textViewName = et.getText().toString()
									.trim();
							File from = null;
							File to = null;
							String newName = "";
							if (mDiyProduct.diyType == 3) {
								newName = DIYManager.getInstance()
										.makeRingtoneFilename(ManagerPersonDiyActivity.this,
												textViewName, ".wav");
								to = new File(Settings
										.getTTSPath(ManagerPersonDiyActivity.this)
										+ newName);
							} else {
								newName = DIYManager.getInstance()
										.makeRingtoneFilename(ManagerPersonDiyActivity.this,
												textViewName, ".mp3");
								to = new File(Settings
										.getRecordingPath(ManagerPersonDiyActivity.this)
										+ newName);
								}
							// from keeps the old path after renameTo because File objects are
							// immutable, so from.getName() below still finds the old database row.
							from = new File(mDiyProduct.diyUrl);
							from.renameTo(to);
							// 修改textview界面显示的内容
							tv.setText(textViewName);
							ContentValues values = new ContentValues();

							values.put("name", newName);
							// 更新数据库中的记录
							if (mDiyProduct.diyType == 3) {
								DIYCoRingTable.update(
										new IMusicDataBase(ManagerPersonDiyActivity.this)
												.getReadableDatabase(),
										values, "name=?",
										new String[] { from.getName() });
							} else {
								DIYCoRingTable.update(
										new IMusicDataBase(ManagerPersonDiyActivity.this)
												.getReadableDatabase(),
										values, "name=?",
										new String[] { from.getName() });
							}
							DIYManager.getInstance().updateDiyName(ManagerPersonDiyActivity.this,mDiyProduct.diyId,textViewName, updateHandler);

							dialog.dismiss();
							flag = true;
						}
						return flag;
					}
				}, "取消", new DialogManager.IClickListener() {

					@Override
					public boolean click(Dialog dialog, View view) {
						// Cancel takes no other action and just returns true.
						return true;
					}
				}, null);
	}
}
