/*
 * A self-contained view listing the user's favourite MVs for screen projection, built like the
 * favourite-songs view but with resType 6 and MultiScreenMVAdapter. loadData wires the header and
 * empty-state button, creates the adapter and calls reLoad. Pages come from CmdGetfavSP requests
 * and are appended. Unlike the songs view, the title shows the number of MVs held by the adapter,
 * and the song-count label stays hidden. A row tap projects just that MV, and batch select opens a
 * BatchMultiScreenFragment typed 6.
 */
package com.telmerex.imusic.multiscreen;

import android.app.Activity;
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

public class View_MultiScreenMyMv extends LinearLayout implements View.OnClickListener {
    private MultiScreenLoadMoreListView listView = null;
    /**
     * Null until the end of loadData, which is why the response handler checks it before use.
     */
    private MultiScreenMVAdapter mvAdapter = null;
    private LinearLayout noDataLayout = null;
    private Button recommendButton = null;
    /**
     * Bound to the same playlist_pall_text id the songs view uses for play all; here it gets no
     * click listener and only shows the MV count.
     */
    private TextView titleText;
    private TextView songCountText;
    private ImageButton batchSelectButton;
    private Activity activity;

    public View_MultiScreenMyMv(Activity context) {
        super(context);
        this.activity = context;
        LayoutInflater.from(context).inflate(R.layout.muitiscreen_mymv_view,this,true);
        loadData();
    }

    public void loadData(){

        songCountText = (TextView) findViewById(R.id.playlist_song_count);
        noDataLayout = (LinearLayout) findViewById(R.id.layout_nodata);
        recommendButton = (Button) findViewById(R.id.btn_jump_to_recommend);
        recommendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (activity instanceof MultiScreenMainActivity) {
                    MultiScreenMainActivity mainActivity = (MultiScreenMainActivity) activity;
                    // 6 is the resource type this view requests for MVs.
                    mainActivity.jumpToRecommden(6);
                }
            }
        });

        titleText = (TextView)findViewById(R.id.playlist_pall_text);
        songCountText = (TextView) findViewById(R.id.playlist_song_count);
        // INVISIBLE keeps the label's space in the header; the MV total appears in titleText
        // instead.
        songCountText.setVisibility(View.INVISIBLE);

        batchSelectButton = (ImageButton)findViewById(R.id.playlist_batch_select);
        batchSelectButton.setBackgroundDrawable(SkinManager.getInstance().getDrawable(R.drawable.tilte_menu_drawable_gray));
        batchSelectButton.setOnClickListener(this);
        songCountText.setVisibility(View.INVISIBLE);

        // No external-skin divider recolouring here, unlike the songs view.
        listView = (MultiScreenLoadMoreListView) findViewById(R.id.lv_mv);

        listView.setOnLoadMoreListener(new MultiScreenLoadMoreListView.OnLoadMoreListener() {
            @Override
            public void onLoadingMore(final int pageNum, int maxRows) {
                CmdGetfavSP request = new CmdGetfavSP();
                // Same favourites request as the songs view, with type 6 selecting MVs.
                request.request.resType = 6;
                request.request.maxRows = maxRows;
                request.request.pageNum = pageNum;
                request.request.province= MultiScreenProvinceManager.getInstance(activity).getProvince();
                NetworkManager.getInstance().connector(activity, request, new QuietHandler(activity) {
                    @Override
                    protected void networkEnd(Object obj) {
                        if (obj instanceof CmdGetfavSP) {
                            CmdGetfavSP response = (CmdGetfavSP) obj;
                            if (response.response.resList != null && response.response.resList.size() != 0) {
                                noDataLayout.setVisibility(View.GONE);
                                listView.setVisibility(View.VISIBLE);
                                if(mvAdapter!=null){
                                    mvAdapter.addAll(response.response.resList);
                                    // The count comes from the adapter after appending, so 20 rows
                                    // followed by a page of 15 shows "全部35首MV", not a server
                                    // total.
                                    titleText.setText("全部" + mvAdapter.getCount() + "首MV");
                                }
                                if (listView != null) {
                                    listView.loadingMoreEnd();
                                }
                            } else {
                                // An empty response resets the title to zero and shows the no-data
                                // layout only when no earlier pages were loaded.
                                if (mvAdapter == null || mvAdapter.getCount() == 0) {
                                    noDataLayout.setVisibility(View.VISIBLE);
                                    listView.setVisibility(View.GONE);
                                    titleText.setText("全部0首MV");
                                }
                                if (listView != null) {
                                    listView.loadingMoreEnd();
                                }
                            }
                        }
                    }
                    @Override
                    protected void networkError(Object action, String errorCode, String errorMsg) {
                        // A failed request only ends the loading state; the title and empty state
                        // stay unchanged.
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
                if (activity instanceof MultiScreenMainActivity) {
                    MultiScreenMainActivity multiScreenMainActivity = (MultiScreenMainActivity) activity;
                    // Sends only the tapped item to the single-item multiScreenPlay overload; the
                    // position is not checked against the adapter count.
                    multiScreenMainActivity.multiScreenPlay(mvAdapter.getItem(position));
                }
            }
        });

        mvAdapter = new MultiScreenMVAdapter(activity);
        listView.setAdapter(mvAdapter);
        mvAdapter.notifyDataSetChanged();
        // Starts the first page load once the adapter is attached; reLoadPage repeats it on
        // request.
        listView.reLoad();
    }

    public void reLoadPage() {
        listView.reLoad();
    }

    @Override
    public void onClick(View v) {
        // Only batch select is registered with this listener, so any other id falls through the
        // switch untouched.
        switch (v.getId()){
            case R.id.playlist_batch_select:
                if(mvAdapter!=null&&mvAdapter.getCount()>0){
                    BatchMultiScreenFragment batchMultiScreenFragment = new BatchMultiScreenFragment();

                    if (activity instanceof MultiScreenMainActivity) {
                        // Passes the adapter's resource list with type 6 to the batch fragment,
                        // and only when at least one MV is loaded and the host is the main
                        // activity.
                        batchMultiScreenFragment.setDatas(mvAdapter.getResBaseList());
                        batchMultiScreenFragment.setType(6);
                        MultiScreenMainActivity multiScreenMainActivity = (MultiScreenMainActivity) activity;
                        multiScreenMainActivity.addFragment(batchMultiScreenFragment);
                    }
                }
                break;
        }
    }
}
