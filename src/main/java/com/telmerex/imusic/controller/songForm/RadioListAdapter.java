/*
 * Lists the stations of one radio category and starts playback when a row is tapped. Each row
 * shows the station's name, cover and listener count, plus a play icon on the station last tapped,
 * matched through selectedTagName. A tap marks the row, records an analytics event, opens
 * PlayerActivity and asks SongManager for the station's songs. The reply is turned into PlayModel
 * entries and passed to MusicPlayManager. setData swaps the station list when RadioFragment
 * switches category.
 */
package com.telmerex.imusic.controller.songForm;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.telmerex.imusic.controller.PlayerActivity;
import com.telmerex.imusic.model.PlayModel;
import com.telmerex.imusic.service.MusicPlayManager;
import com.telmerex.net.imusic.CmdGetRadioSongs;
import com.telmerex.net.imusic.element.Flag;
import com.telmerex.net.imusic.element.Song;
import com.telmerex.net.imusic.element.TagClassily;
import com.fenberen.xjiting.R;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class RadioListAdapter extends BaseAdapter {
    Context context;
    FragmentActivity activity;
    /**
     * May be null; getCount then reports zero rows.
     */
    List<TagClassily> tagList;
    String tagTypeName;
    String radioPath;
    /**
     * Matched by name, so every row whose tag_name equals the last tapped one shows the play icon;
     * the value is kept across setData.
     */
    private String selectedTagName = "";//当前播放的电台名称
    /**
     * Holds the parentPath of the latest song reply and is copied into every PlayModel built from
     * it.
     */
    String songParentPath;

    public RadioListAdapter(Context context, List<TagClassily> tagList, String tagTypeName, String radioPath) {
        this.context = context;
        // The context must be a FragmentActivity, because this cast fails otherwise and the
        // activity is needed for the transition animation.
        this.activity = (FragmentActivity) context;
        this.tagList = tagList;
        this.tagTypeName = tagTypeName;
        this.radioPath = radioPath;
    }

    @Override
    public int getCount() {
        return tagList == null ? 0 : tagList.size();
    }

    @Override
    public Object getItem(int position) {
        return tagList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public void setData(List<TagClassily> tagList) {
        this.tagList = tagList;
        notifyDataSetChanged();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final TagClassily items = tagList.get(position);
        ViewHolder holder = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.radio_list_item, null);
            holder = new ViewHolder();
            initHolder(convertView, holder);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.titleTextView.setText(items.tag_name);

        // Only a non-empty pic_url replaces the cover image.
        if (!TextUtils.isEmpty(items.pic_url)) {
            holder.coverImageView.setImageURI(Uri.parse(items.pic_url));
        }
        holder.audienceTextView.setText(items.listen_count);


        if (selectedTagName.equals(items.tag_name)) {
            holder.playIconView.setVisibility(View.VISIBLE);
        } else {
            holder.playIconView.setVisibility(View.GONE);
        }

        // A fresh listener is attached on every bind, capturing this row's item and position.
        holder.itemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // Marking the row first lets the play icon move before the player screen
                    // opens; a failure here is printed and the tap still goes on.
                    selectedTagName = items.tag_name;
                    notifyDataSetChanged();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                //统计电台点击进入播放器事件
                MobclickAgent.onEvent(context, "page_radio_re", tagTypeName + "_" + position + "_" + items.tag_name);
                Intent intent = new Intent(context, PlayerActivity.class);
                // If a PlayerActivity is already in the task, the activities above it are closed
                // instead of another copy being stacked on top.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                context.startActivity(intent);
                activity.overridePendingTransition(R.anim.bottom_to_top_anim, R.anim.alpha_one_to_half_anim);
                // The player screen opens before the songs arrive; the request passes radioPath,
                // the station's tag_id and the values 1 and 10, and replies with what 0 on
                // success.
                SongManager.getInstance().getRadioDetail(context, radioPath, items.tag_id, 1, 10, new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        if (msg.what == 0) {
                            try {
                                CmdGetRadioSongs cmdGetRadioSongs = (CmdGetRadioSongs) msg.obj;
                                songParentPath = cmdGetRadioSongs.response.parentPath;
                                List<Song> songslist = cmdGetRadioSongs.response.songlist;
                                // A missing or empty song list makes no play call.
                                if (songslist != null && songslist.size() > 0) {
                                    List<PlayModel> list = new ArrayList<>();
                                    for (Song songs : songslist) {
                                        PlayModel playModel = new PlayModel();
                                        // Each Song maps to one PlayModel in the same order, with
                                        // the fixed type values set here and size 0.
                                        playModel.resID = songs.song_id.intValue();
                                        playModel.musicName = songs.song_name;
                                        playModel.songerName = songs.singer_name;
                                        playModel.musicType = 0;
                                        playModel.parentPath = songParentPath;
                                        Flag flag = new Flag();
                                        flag.hqFlag = songs.hq_tag;
                                        flag.mvFlag = songs.mv_tag;
                                        playModel.type = 5;
                                        // The hq and mv tags are stored as the JSON text of a
                                        // Flag.
                                        playModel.flag = flag.toJSON(null).toString();
                                        playModel.size = 0;
                                        // Only the first QQ URL is used, and only when it is
                                        // non-null and non-empty; otherwise musicUrl is left
                                        // unset.
                                        if (songs.qqInfo.qq_url_list != null && songs.qqInfo.qq_url_list.size() > 0 && songs.qqInfo.qq_url_list.get(0).url != null && !songs.qqInfo.qq_url_list.get(0).url.equals("")) {
                                            playModel.musicUrl = songs.qqInfo.qq_url_list.get(0).url;
                                        }
                                        list.add(playModel);
                                    }
                                    // The whole list goes to the application-wide player in one
                                    // call.
                                    MusicPlayManager.getInstance(context.getApplicationContext()).play(list);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        super.handleMessage(msg);
                    }
                });
            }
        });

        convertView.setFocusable(false);
        return convertView;
    }

    /**
     * Runs once per inflated row; reused rows take their views from the tag.
     */
    void initHolder(View view, ViewHolder holder) {
        holder.itemLayout = (RelativeLayout) view.findViewById(R.id.rl_radio_list_item);
        holder.titleTextView = (TextView) view.findViewById(R.id.tv_song_kind);
        holder.coverImageView = (SimpleDraweeView) view.findViewById(R.id.iv_song_kind);
        holder.audienceTextView = (TextView) view.findViewById(R.id.tv_Audience);
        holder.playIconView = (ImageView) view.findViewById(R.id.iv_radio_play);
    }

    private class ViewHolder {
        RelativeLayout itemLayout;
        TextView titleTextView;
        SimpleDraweeView coverImageView;
        ImageView playIconView;
        TextView audienceTextView;
    }
}
