/*
 * Lists the user's past feedback fetched from the server and lets them open the replies. onCreate
 * finds the empty/error panel and makes it tappable, then initViews shows a progress dialog,
 * creates the adapter once and sends CmdGetAdviseList. The handler either fills the adapter or
 * shows the empty panel, and a network error shows the panel with a retry message. Tapping the
 * panel calls initViews again, which repeats the request. FeedbackAdapter renders each Advise and
 * opens FeedBackReplyActivity for answered ones.
 */
package com.telmerex.imusic.controller.more.feedback;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.telmerex.globalLibrary.gwidget.IconView;
import com.telmerex.imusic.controller.base.ProgressBaseActivity;
import com.telmerex.imusic.skin.SkinManager;
import com.telmerex.imusic.utils.AppUtils;
import com.telmerex.imusic.view.titleBar.TitleBar;
import com.telmerex.net.NetworkManager;
import com.telmerex.net.handler.QuietHandler;
import com.telmerex.net.imusic.CmdGetAdviseList;
import com.telmerex.net.imusic.element.Advise;
import com.fenberen.xjiting.R;

import java.util.List;

public class FeedBackMineActivity extends ProgressBaseActivity implements View.OnClickListener {

    private ListView adviseList;
    private FeedbackAdapter adapter;
    private View emptyLayout;
    private IconView emptyIcon;
    private TextView emptyText;

    /**
     * The intent carries no extras because onCreate fetches the list itself.
     */
    public static void show(Context context) {
        Intent intent = new Intent(context, FeedBackMineActivity.class);
        context.startActivity(intent);
    }

    @Override
    public void initTitleBar(TitleBar titleBar) {
        titleBar.setTitle("我的反馈");
    }

    @Override
    public boolean isShowTitleBar() {
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.more_feedback_mine);
        emptyLayout = findViewById(R.id.empty_error_content_layout);
        emptyIcon = (IconView) emptyLayout.findViewById(R.id.empty_error_content_icon);
        emptyText = (TextView) emptyLayout.findViewById(R.id.empty_error_content_txt);
        // The panel doubles as a retry button: onClick sends its id back to initViews.
        emptyLayout.setOnClickListener(this);
        initViews();
    }

    private void initViews() {
        showPregress("反馈信息获取中，请稍候...", true);
        CmdGetAdviseList cmd = new CmdGetAdviseList();
        // The null checks let initViews run again on retry: the ListView and adapter are set up
        // once and only the request repeats.
        if (adviseList == null) {
            adviseList = (ListView)findViewById(R.id.list_view_just);
        }
        if (adapter == null) {
            adapter = new FeedbackAdapter(this);
            adviseList.setAdapter(adapter);
        }
        NetworkManager.getInstance().connector(getContext(), cmd, new QuietHandler(getContext()) {
            @Override
            protected void networkEnd(Object retObj) {
                closePregress();
                // A result that is not a CmdGetAdviseList only closes the progress dialog and
                // leaves the views as they were.
                if (retObj instanceof  CmdGetAdviseList) {
                    CmdGetAdviseList resp = (CmdGetAdviseList)retObj;
                    // This local shadows the ListView field, which is why the field is reached
                    // through FeedBackMineActivity.this below.
                    List<Advise> adviseList = resp.response.results;
                    if (adviseList == null || adviseList.isEmpty()) {
                        emptyLayout.setVisibility(View.VISIBLE);
                        emptyIcon.setIconPath(R.string.icon_alert);
                        emptyText.setText("您还没有意见反馈，点击刷新");
                        FeedBackMineActivity.this.adviseList.setVisibility(View.GONE);
                    } else {
                        emptyLayout.setVisibility(View.GONE);
                        FeedBackMineActivity.this.adviseList.setVisibility(View.VISIBLE);
                        // Clearing first keeps a retry from adding the same items a second time.
                        adapter.clear();
                        for (Advise advise : adviseList) {
                            adapter.add(advise);
                        }
                    }
                }
            }

            @Override
            protected void networkError(Object retObj, String responseCode, String resultInfo) {
                closePregress();
                AppUtils.showToastWarn(context, resultInfo);
                // Only the panel changes here; the list keeps whatever it showed before.
                emptyLayout.setVisibility(View.VISIBLE);
                emptyIcon.setIconPath(R.string.icon_empty_wifi);
                emptyText.setText("亲，网络无信号，点击刷新");
            }
        });
    }

    /* (non-Javadoc)
     * @see android.view.View.OnClickListener#onClick(android.view.View)
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.empty_error_content_layout:
                initViews();
                break;
            default:
                break;
        }
    }

    /**
     * Backs the ListView with Advise items. Rows are inflated through SkinManager and recycled
     * with a ViewHolder kept in each row's tag.
     */
    private class FeedbackAdapter extends ArrayAdapter<Advise> {
        public FeedbackAdapter(Context context) {
            super(context, R.layout.more_feedback_list_item);
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            final Advise advise = getItem(position);
            // New rows are inflated and their child views cached in a ViewHolder; recycled rows
            // reuse the cached lookups instead of calling findViewById again.
            if (convertView == null) {
                convertView = SkinManager.getInstance().layoutInflate(getContext(), R.layout.more_feedback_list_item);
                viewHolder = new ViewHolder();
                viewHolder.indexView = (TextView)convertView.findViewById(R.id.txtIndex);
                viewHolder.detailButton = (Button)convertView.findViewById(R.id.btnDetail);
                viewHolder.messageView = (TextView)convertView.findViewById(R.id.txtAdviseMsg);
                viewHolder.timeView = (TextView)convertView.findViewById(R.id.txtAdviseTime);
                viewHolder.modeView = (TextView)convertView.findViewById(R.id.txtMode);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder)convertView.getTag();
            }

            Resources res = getResources();

            TextView indexView = viewHolder.indexView;
            TextView messageView = viewHolder.messageView;
            TextView timeView = viewHolder.timeView;
            TextView modeView = viewHolder.modeView;
            Button detailButton = viewHolder.detailButton;

            String time = advise.time;
            // A flag of 0 means no reply yet. It selects the status text, hides the detail button
            // and picks red over orange.
            boolean flag = (advise.flag == 0);

            // The shown index is 1-based, so position 0 reads 1.
            indexView.setText(String.valueOf(position + 1));
            messageView.setText(advise.content);
            // Keeps only the text before the first space, so a date followed by a time shows just
            // the date; a value with no space is shown whole.
            time = time.contains(" ") ? time.split(" ")[0] : time;
            timeView.setText(time);
            modeView.setText(flag ? "未回复" : "已回复");

            if (flag) {
                detailButton.setVisibility(View.GONE);
            } else {
                detailButton.setVisibility(View.VISIBLE);
            }
            // The listener is set again on every bind, replacing the one left from the row's
            // previous item, so a recycled row opens its current Advise. The flag check repeats
            // the hidden-button rule.
            detailButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (advise.flag == 0) {
                        AppUtils.showToast(getContext(), "暂无回复内容");
                        return;
                    }

                    FeedBackReplyActivity.show(getContext(), advise);
                }
            });

            // Skin styles are applied on every bind so recycled rows pick up the current skin. The
            // status colour is set after them so it wins over any colour the style applies.
            SkinManager.getInstance().setStyle(convertView, "LIST_ITEM");
            SkinManager.getInstance().setStyle(convertView, "LIST_ITEM_TITLE_1");
            SkinManager.getInstance().setStyle(modeView, "TEXT_NOTIFICATION");
            modeView.setTextColor(flag ? res.getColor(R.color.red) : res.getColor(R.color.orange));
            return convertView;
        }

        class ViewHolder {
            TextView indexView;
            Button detailButton;
            TextView messageView;
            TextView timeView;
            TextView modeView;
        }
    }
}
