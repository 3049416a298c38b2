/*
 * A self-contained view listing the user's favourite songs for screen projection. The constructor
 * inflates the layout and calls loadData. loadData wires the header (count, play all, batch
 * select) and the empty-state button, creates the adapter and then starts the first load with
 * reLoad. Each page is a CmdGetfavSP request with resType 5 for the current province, and
 * non-empty results are appended to the adapter. Row taps, play all and batch select all act only
 * when the host is a MultiScreenMainActivity; otherwise they do nothing.
 */
package com.telmerex.imusic.multiscreen;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telmerex.imusic.multiscreen.cmd.CmdGetfavSP;
import com.telmerex.imusic.skinmanager.loader.SkinManager;
import com.telmerex.net.NetworkManager;
import com.telmerex.net.handler.QuietHandler;
import com.fenberen.xjiting.R;

public class View_MultiScreenMyMusic extends LinearLayout implements View.OnClickListener{
	private MultiScreenLoadMoreListView listView = null;
	private MultiScreenSongAdapter adapter = null;
	private LinearLayout noDataLayout = null;
	private Button recommendButton = null;
    private TextView playAllText;
    private TextView songCountText;
    private ImageButton batchSelectButton;
    /**
     * Host activity; each action that needs MultiScreenMainActivity checks the type at the moment
     * it runs.
     */
    private Activity activity;

	public View_MultiScreenMyMusic(Activity context) {
		super(context);
        this.activity = context;
        // With attachToRoot true, the layout's children become children of this LinearLayout,
        // which is why the findViewById calls in loadData find them.
        LayoutInflater.from(context).inflate(R.layout.muitiscreen_mymusic_view,this,true);
		// Must run after inflation, because it looks up the inflated views.
		loadData();
	}

	/**
	 * Calling this again creates a new adapter and re-registers every listener, dropping any rows
	 * already loaded.
	 */
	public void loadData(){
        songCountText = (TextView) findViewById(R.id.playlist_song_count);
        noDataLayout = (LinearLayout) findViewById(R.id.layout_nodata);
        recommendButton = (Button) findViewById(R.id.btn_jump_to_recommend);
        recommendButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (activity instanceof MultiScreenMainActivity) {
					MultiScreenMainActivity mainActivity = (MultiScreenMainActivity) activity;
					// 5 is the same resource type this view requests for songs.
					mainActivity.jumpToRecommden(5);
				}
			}
		});

        playAllText = (TextView)findViewById(R.id.playlist_pall_text);
        playAllText.setText("全部投屏播放");
        playAllText.setBackgroundDrawable(SkinManager.getInstance().getDrawable(R.drawable.tilte_menu_drawable_gray));
        Drawable drawable=SkinManager.getInstance().getDrawable(R.drawable.playlist_play);
        // setCompoundDrawables draws with the drawable's own bounds, so they are set to its
        // minimum size first or the icon would not appear.
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        playAllText.setCompoundDrawables(drawable, null, null, null);
        playAllText.setOnClickListener(this);

        batchSelectButton = (ImageButton)findViewById(R.id.playlist_batch_select);
        batchSelectButton.setBackgroundDrawable(SkinManager.getInstance().getDrawable(R.drawable.tilte_menu_drawable_gray));
        batchSelectButton.setOnClickListener(this);

		listView = (MultiScreenLoadMoreListView) findViewById(R.id.lv_music);
        // Dividers are recoloured only when an external skin is active; otherwise the layout's
        // default stays.
        if (SkinManager.getInstance().isExternalSkin()) {
            listView.setDivider(new ColorDrawable(SkinManager.getInstance().getColor(R.color.home_line_color)));
            listView.setDividerHeight(1);
        }
		listView.setOnLoadMoreListener(new MultiScreenLoadMoreListView.OnLoadMoreListener() {
			@Override
			public void onLoadingMore(final int pageNum, int maxRows) {
				// Unlike the chart fragment, the favourites request carries no billboard id or
				// cache key; only type, paging and province.
				CmdGetfavSP request = new CmdGetfavSP();
				request.request.resType = 5;
				request.request.maxRows = maxRows;
				request.request.pageNum = pageNum;
				request.request.province= MultiScreenProvinceManager.getInstance(activity).getProvince();
				NetworkManager.getInstance().connector(activity, request, new QuietHandler(activity) {
					@Override
					protected void networkEnd(Object obj) {
						if (obj instanceof CmdGetfavSP) {
							CmdGetfavSP response = (CmdGetfavSP) obj;
							// A non-empty page switches from the empty state to the list, appends
							// the rows and shows the server's sum field as the count, not the
							// adapter's row count.
							if (response.response.resList != null && response.response.resList.size() != 0) {
								noDataLayout.setVisibility(View.GONE);
								listView.setVisibility(View.VISIBLE);
								adapter.addAll(response.response.resList);
								songCountText.setText("("+response.response.sum+"首)");
								if (listView != null) {
									listView.loadingMoreEnd();
								}
							} else {
								// An empty response switches to the no-data layout only when no rows
								// have been loaded yet.
								if (adapter.getCount() == 0) {
									noDataLayout.setVisibility(View.VISIBLE);
									listView.setVisibility(View.GONE);
								}
								// The count is refreshed even on an empty page; a sum of 0 shows
								// "(0首)".
								songCountText.setText("("+response.response.sum+"首)");
								if (listView != null) {
									listView.loadingMoreEnd();
								}
							}
						}
					}
					@Override
					protected void networkError(Object action, String errorCode, String errorMsg) {
						// A failed request only ends the loading state; the empty-state layout and
						// count stay as they were.
						super.networkError(action, errorCode, errorMsg);
						if (listView != null) {
							listView.loadingMoreEnd();
						}
					}
				});
			}
		});

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Unlike the chart fragment, the position is not checked against the adapter count
				// before being passed on.
				if (activity instanceof MultiScreenMainActivity) {
					MultiScreenMainActivity multiScreenMainActivity = (MultiScreenMainActivity) activity;
					multiScreenMainActivity.multiScreenPlay(adapter.getData(), position);
				}
			}
		});

		adapter = new MultiScreenSongAdapter(activity);
		listView.setAdapter(adapter);
		adapter.notifyDataSetChanged();
		// Starts the first page load; reLoadPage gives outside callers the same trigger.
		listView.reLoad();
	}

	public void reLoadPage() {
		listView.reLoad();
	}

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.playlist_pall_text:
                // Plays the whole list from index 0, and only when at least one song is loaded.
                if(adapter!=null&&adapter.getCount()>0){
                    if (activity instanceof MultiScreenMainActivity) {
                        MultiScreenMainActivity multiScreenMainActivity = (MultiScreenMainActivity) activity;
                        multiScreenMainActivity.multiScreenPlay(adapter.getData(), 0);
                    }
                }
                break;
            case R.id.playlist_batch_select:
                if(adapter!=null&&adapter.getCount()>0){
                    BatchMultiScreenFragment batchMultiScreenFragment = new BatchMultiScreenFragment();

                    if (activity instanceof MultiScreenMainActivity) {
                        // The batch fragment gets the adapter's resource list and type 5 before it
                        // is added; if the host is not the main activity, no fragment is shown.
                        batchMultiScreenFragment.setDatas(adapter.getResBaseList());
                        batchMultiScreenFragment.setType(5);
                        MultiScreenMainActivity multiScreenMainActivity = (MultiScreenMainActivity) activity;
                        multiScreenMainActivity.addFragment(batchMultiScreenFragment);
                    }
                }
                break;
        }
    }
}
