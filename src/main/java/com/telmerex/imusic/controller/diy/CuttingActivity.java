/*
 * Picks the song to cut for the ring editor, either from a recommended list or from the search
 * screen, and returns it as this activity's result. The list is page 1 of up to MAX_ROWS rings
 * from DIYManager.getDIYCuttingList, delivered to a Handler. A row tap hands that ring's resId to
 * CrDIYCutManager. A search result is passed on in onActivityResult, with its download address
 * moved into the intent data.
 */
package com.telmerex.imusic.controller.diy;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.telmerex.imusic.controller.diy.record.ProgressActivity;
import com.telmerex.imusic.controller.diy.tools.CrDIYCutManager;
import com.telmerex.net.imusic.element.Ring;
import com.fenberen.imusicdiy.R;

import java.util.List;

/**
 * 更换裁切的歌曲：从个性化彩铃推荐列表中选，或搜索歌曲。选中后把歌曲（data 为下载地址，附
 * musicName、resId、lyric）作为结果返回给彩铃小剪刀。
 */
public class CuttingActivity extends ProgressActivity {
	private static final int REQUEST_SEARCH = 1;
	/**
	 * Page size for the recommendation request; only the first page is ever requested.
	 */
	private static final int MAX_ROWS = 20;
	private ListView listView;
	private TextView noDataText;
	private DiyNormalAdapter adapter;
	private List<Ring> rings;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.diy_cutting_list);
		((TextView) findViewById(R.id.textview_diy_titlebar_title)).setText("选择歌曲");
		// Theme 0 turns the title bar, search bar and back button red; other themes keep the
		// layout's colours.
		if (DIYMainActivity.mTheme == 0) {
			findViewById(R.id.title_ll).setBackgroundResource(R.color.iting_v2_red_bg);
			findViewById(R.id.search_layout).setBackgroundResource(R.color.iting_v2_red_bg);
			findViewById(R.id.imageview_diy_titlebar_back).setBackgroundResource(R.drawable.tilte_menu_drawable);
		}
		findViewById(R.id.imageview_diy_titlebar_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		findViewById(R.id.et_search_box).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Without the className extra the search screen returns the chosen song here.
				startActivityForResult(new Intent(CuttingActivity.this, DIYSearchActivity.class), REQUEST_SEARCH);
			}
		});
		noDataText = (TextView) findViewById(R.id.layout_nodata);
		listView = (ListView) findViewById(R.id.listview_cutting);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (rings != null && position < rings.size()) {
					// The progress view stays open until CrDIYCut calls back, and the callback
					// does nothing but close it.
					showPregress("请稍等...", true);
					// Source 2 sets the ring as this screen's result and finishes it.
					CrDIYCutManager.CrDIYCut(CuttingActivity.this, rings.get(position).resId, 2, new CrDIYCutManager.CallBack() {
						@Override
						public void exec(Intent intent) {
							closePregress();
						}
					});
				}
			}
		});
		DIYManager.getInstance().getDIYCuttingList(this, 1, MAX_ROWS, new Handler() {
			@Override
			public void handleMessage(Message msg) {
				rings = (List<Ring>) msg.obj;
				// A null or empty list leaves the no-data view showing a hint to search, and no
				// adapter is ever set.
				if (rings == null || rings.isEmpty()) {
					noDataText.setText("暂无推荐歌曲，请搜索");
					return;
				}
				noDataText.setVisibility(View.GONE);
				// The adapter is made only once rings arrive, so until then the list view has
				// none.
				adapter = new DiyNormalAdapter(CuttingActivity.this, rings);
				listView.setAdapter(adapter);
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a successful search that returned data is passed on; a cancelled search leaves this
		// screen open.
		if (requestCode == REQUEST_SEARCH && resultCode == RESULT_OK && data != null) {
			// The editor reads the song's address from the data URI.
			data.setData(Uri.parse(data.getStringExtra("downloadUrl")));
			// The search result's extras are passed on unchanged, with the URI added.
			setResult(RESULT_OK, data);
			finish();
		}
	}
}
