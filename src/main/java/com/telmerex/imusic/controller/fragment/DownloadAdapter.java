/*
 * Binds download entries to list rows in one of two modes fixed at construction. In quality mode
 * each row shows a bitrate badge; otherwise it shows the download state with a progress bar, a
 * status icon and a status line. Rows reuse their child views through a holder kept in the row's
 * tag. The holder is also tagged on the "more" icon, so one shared click listener can find the
 * row's entry and hand it, with a Handler, to the registered menu listener. The menu listener
 * posts CLOSE to that Handler to flip the arrow icon back.
 */
package com.telmerex.imusic.controller.fragment;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.telmerex.imusic.model.DownloadInfo;
import com.telmerex.imusic.utils.ViewUtil;
import com.fenberen.xjiting.R;

import java.util.ArrayList;
import java.util.List;

public class DownloadAdapter extends BaseAdapter {
    private Context context;
    /**
     * Starts as an empty list so getCount works before setData; setData swaps in the caller's own
     * list object, so changes the caller makes to that list, and removals made here, are seen on
     * both sides.
     */
    private List<DownloadInfo> downloadInfos = new ArrayList<DownloadInfo>();
    private OnMenuListener onMenuListener;
    /**
     * Read both when binding and when a row is first inflated, so it cannot change for rows that
     * already exist.
     */
    private boolean qualityMode = false;

    public DownloadAdapter(Context context, boolean qualityMode) {
        this.context = context;
        this.qualityMode = qualityMode;
    }

    /**
     * Does not request a redraw; the caller must call notifyDataSetChanged after replacing the
     * data.
     */
    public void setData(List<DownloadInfo> downloadInfos) {
        this.downloadInfos = downloadInfos;
    }

    @Override
    public int getCount() {
        return downloadInfos.size();
    }

    @Override
    public Object getItem(int position) {
        return downloadInfos.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are plain positions, so they are not stable when entries are removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        DownloadInfo downloadInfo = downloadInfos.get(position);

        ViewHolder vh = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.
                    down_state_item, null);
            vh = new ViewHolder();
            initViewHolder(convertView, vh);
            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }
        vh.titleView.setText(downloadInfo.musicName);
        vh.subtitleView.setText(downloadInfo.artist);
        // Stored on every bind because a recycled row may now show a different entry; the
        // more-icon click reads it to find the entry.
        vh.position = position;
        vh.moreIcon.setTag(vh);
        vh.moreIcon.setOnClickListener(moreClickListener);

        if (qualityMode) {
            // Thresholds are checked from high to low: bit 640 gives the lossless badge, 320 the
            // SQ badge, 192 the HQ badge, and 190 or less hides the badge, since the last test is
            // strictly greater than 190.
            if (downloadInfo.bit >= 640) {
                vh.hqIcon.setVisibility(View.VISIBLE);
                vh.hqIcon.setImageResource(R.drawable.lossless_icon);
            } else if (downloadInfo.bit >= 320) {
                vh.hqIcon.setVisibility(View.VISIBLE);
                vh.hqIcon.setImageResource(R.drawable.sq_icon);
            } else if (downloadInfo.bit > 190) {
                vh.hqIcon.setVisibility(View.VISIBLE);
                vh.hqIcon.setImageResource(R.drawable.hq_icon);
            } else {
                vh.hqIcon.setVisibility(View.GONE);
            }

        } else {
            // States 0, 1, 2 and 4 each set the progress bar, icon, text and colour. Any other
            // value leaves those views as the recycled row had them, apart from the artist text
            // set above.
            switch (downloadInfo.state) {
                case 0:// 准备下载
                    vh.progressBar.setVisibility(View.GONE);
                    setCompoundDrawable(context, R.drawable.down_wait,
                            vh.subtitleView, true);
                    vh.subtitleView.setText("等待下载");
                    vh.subtitleView.setTextColor(Color.GRAY);
                    break;
                case 1:// 下载中

                    vh.progressBar.setVisibility(View.VISIBLE);
                    vh.progressBar.setProgress(downloadInfo.percent);
                    Drawable drawable = context.getResources().getDrawable(R.drawable.download_progress);
                    setCompoundDrawable(context, R.drawable.down_start, vh.subtitleView, true);
                    vh.progressBar.setProgressDrawable(drawable);
                    // Bytes are converted to megabytes. For example, downloadSize 5242880 and
                    // fileSize 10485760 give "5.00M / 10.00M", followed by the tap-to-pause hint.
                    String sizeStr = String.format("%.2fM / %.2fM,点击暂停", (float) downloadInfo.downloadSize * 1.0f / 1024 / 1024,
                            (float) downloadInfo.fileSize * 1.0f / 1024 / 1024);
                    vh.subtitleView.setText(sizeStr);
                    vh.subtitleView.setTextColor(Color.GRAY);
                    break;
                case 2:
                    vh.progressBar.setVisibility(View.VISIBLE);
                    vh.progressBar.setProgress(downloadInfo.percent);
                    // The yellow progress drawable marks a paused download, unlike the normal one
                    // used in state 1.
                    drawable = context.getResources().getDrawable(R.drawable.download_progress_yellow);
                    vh.progressBar.setProgressDrawable(drawable);
                    setCompoundDrawable(context, R.drawable.down_pause,
                            vh.subtitleView, true);
                    vh.subtitleView.setText("点击继续下载");
                    vh.subtitleView.setTextColor(Color.GRAY);
                    break;
                case 3:
                    // An entry in state 3 is dropped from the shared list during binding, and a
                    // redraw is requested so the list no longer shows it.
                    downloadInfos.remove(position);
                    notifyDataSetChanged();
                    break;
                case 4:// 下载出错

                    vh.progressBar.setVisibility(View.GONE);
                    setCompoundDrawable(context, R.drawable.down_fail,
                            vh.subtitleView, true);
                    vh.subtitleView.setText("下载失败点击重新下载");
                    int color = context.getResources().getColor(R.color.iting_v2_red_text);
                    vh.subtitleView.setTextColor(color);
                    break;
            }
        }
        return convertView;
    }

    /**
     * 设置文字的图片
     */
    private static void setCompoundDrawable(Context context, int resID, TextView textView, boolean isLeft) {
        Drawable drawable = context.getResources().getDrawable(resID);
        // setCompoundDrawables draws with the drawable's own bounds, so they must be set first or
        // the icon has no size and does not appear.
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        if (isLeft) {
            textView.setCompoundDrawables(drawable, null, null, null);
        } else {
            textView.setCompoundDrawables(null, null, drawable, null);
        }
        // Converts 5dp to pixels for the gap between the icon and the text.
        textView.setCompoundDrawablePadding(ViewUtil.dip2px(context, 5));
    }

    class ViewHolder {
        ImageView favIcon;
        TextView titleView;
        TextView subtitleView;
        ProgressBar progressBar;
        LinearLayout itemLayout;
        View playingView;
        ImageView moreIcon;
        ImageView mvIcon;
        ImageView downIcon;
        ImageView hqIcon;
        int position;
    }

    /**
     * In quality mode the download icon is shown and the progress bar hidden once, at inflation;
     * binding never touches them again in that mode.
     */
    void initViewHolder(View contentView, ViewHolder vh) {
        vh.favIcon = (ImageView) contentView.findViewById(R.id.down_fav_icon);
        vh.titleView = (TextView) contentView.findViewById(R.id.down_title);
        vh.subtitleView = (TextView) contentView.findViewById(R.id.down_subtitle);
        vh.progressBar = (ProgressBar) contentView.findViewById(R.id.down_progressbar);
        vh.itemLayout = (LinearLayout) contentView.findViewById(R.id.down_item_layout);
        vh.playingView = contentView.findViewById(R.id.down_playing_view);
        vh.moreIcon = (ImageView) contentView.findViewById(R.id.down_more_icon);
        if (qualityMode) {
            vh.downIcon = (ImageView) contentView.findViewById(R.id.down_down_icon);
            vh.downIcon.setVisibility(View.VISIBLE);
            vh.progressBar.setVisibility(View.GONE);
        }
        vh.hqIcon = (ImageView) contentView.findViewById(R.id.down_hq_icon);
        vh.mvIcon = (ImageView) contentView.findViewById(R.id.down_mv_icon);
    }

    /**
     * Shared by every row; the row is found through the ViewHolder tagged on the clicked icon.
     */
    private View.OnClickListener moreClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getTag() instanceof ViewHolder) {
                final ViewHolder vh = (ViewHolder) v.getTag();
                if (onMenuListener != null) {
                    // The arrow flips up before the bounds check, so a stale position returns with
                    // the arrow left up.
                    vh.moreIcon.setImageResource(R.drawable.icon_arrow_up_sign);

                    // Guards against a position that no longer exists, for example after a state-3
                    // entry was removed from the list.
                    if (downloadInfos == null || vh.position < 0
                            || vh.position >= downloadInfos.size()) {
                        return;
                    }
                    DownloadInfo downloadInfo = downloadInfos.get(vh.position);

                    // The no-argument Handler is tied to the current thread's looper, which is the
                    // UI thread for clicks, so the menu can post CLOSE from elsewhere and the icon
                    // still changes on the UI thread.
                    onMenuListener.show(downloadInfo, new Handler() {
                        @Override
                        public void handleMessage(Message msg) {
                            super.handleMessage(msg);
                            switch (msg.what) {
                                case OnMenuListener.CLOSE:
                                    vh.moreIcon.setImageResource(R.drawable.icon_arrow_down_sign);
                                    break;
                            }
                        }
                    });
                }
            }
        }
    };

    public void setOnMenuListener(OnMenuListener listener) {
        this.onMenuListener = listener;
    }

    public interface OnMenuListener {
        /**
         * Message code the menu sends when it closes; handleMessage ignores every other code.
         */
        int CLOSE = 101;

        void show(DownloadInfo info, Handler handler);
    }
}
