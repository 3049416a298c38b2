/*
 * List adapter that shows playlists and other resources, each as a row with a cover, a title, a
 * song count and a pinned marker. getView reuses rows through a ViewHolder kept in the view's tag.
 * When showMore is true, each row other than the favourites row carries its holder on the "more"
 * icon, and one shared listener flips that icon to an up arrow. It then passes the item and a
 * Handler to the registered OnMoreClickListener, which sends CLOSE to flip the icon back. setData
 * only swaps the list reference, so callers must refresh the adapter themselves.
 */
package com.telmerex.imusic.controller.playlist.fragment;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.telmerex.imusic.skinmanager.loader.SkinManager;
import com.telmerex.net.imusic.element.Album;
import com.telmerex.net.imusic.element.Catalog;
import com.telmerex.net.imusic.element.Category;
import com.telmerex.net.imusic.element.PlayList;
import com.telmerex.net.imusic.element.ResBase;
import com.fenberen.xjiting.R;

import java.util.ArrayList;
import java.util.List;

public class PlayListAdapter extends BaseAdapter {

    private Context context;
    private List<ResBase> items = new ArrayList<>();
    private OnMoreClickListener moreClickListener;
    /**
     * Fixed at construction; it decides both whether the "more" icon gets a click listener and, in
     * bindViews, which image that icon shows.
     */
    private boolean showMore = false;

    public PlayListAdapter(Context context, boolean showMore) {
        this.context = context;
        this.showMore = showMore;
    }

    public void setData(List<ResBase> items) {
        // The list is stored as given and not copied; a null list makes getCount throw on its size
        // call.
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are simply positions, so they change whenever the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.my_playlist_item, null);
            holder = new ViewHolder();
            bindViews(convertView, holder);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        ResBase item = items.get(position);
        // The favourites row is recognised only by its exact name; it gets a fixed cover, and its
        // "more" icon is hidden only in showMore mode.
        if ("我喜欢的".equals(item.resName)) {
            holder.coverImage.setImageResource(R.drawable.home_mylove);
            if (showMore) {
                holder.moreIcon.setVisibility(View.GONE);
            }
        } else {
            holder.coverImage.setBackgroundDrawable(SkinManager.getInstance().getDrawable(R.drawable.album_default_bg));
            holder.moreIcon.setVisibility(View.VISIBLE);

            // 是否注册了更多图标点击事件
            if (showMore) {
                // Rows are recycled, so the position is rewritten on every bind; the shared
                // listener reads it to find which item was tapped.
                holder.position = position;
                holder.moreIcon.setTag(holder);
                holder.moreIcon.setOnClickListener(itemClickListener);
            }

            // Uses the first picture's smallImage URL when one exists, otherwise the default skin
            // drawable.
            if (item.picture != null && item.picture.size() > 0
                    && item.picture.get(0).smallImage != null) {
                holder.coverImage.setImageURI(Uri.parse(item.picture.get(0).smallImage));
            } else {
                holder.coverImage.setImageDrawable(SkinManager.getInstance().getDrawable(R.drawable.album_default_bg));
            }
        }

        holder.titleText.setText(item.resName);
        // The subtitle is chosen by runtime type; for example an Album with songNum 12 shows
        // "12首", while a null songNum or childrenCount shows a bare "0".
        if (item instanceof PlayList) {
            PlayList playList = (PlayList) item;
            if (playList.ontop == 1) {
                holder.topIcon.setVisibility(View.VISIBLE);//歌单置顶标识
            } else {
                holder.topIcon.setVisibility(View.GONE);//歌单置顶标识
            }
            holder.subtitleText.setText(playList.childrenCount + "首");
        } else if (item instanceof Catalog) {
            Catalog catalog = (Catalog) item;
            holder.subtitleText.setText(catalog.childrenCount + "首");
        } else if (item instanceof Album) {
            Album album = (Album) item;
            holder.subtitleText.setText(album.songNum == null ? "0" : album.songNum + "首");
        } else if (item instanceof Category) {
            Category category = (Category) item;
            holder.subtitleText.setText(category.childrenCount == null ? "0" : category.childrenCount + "首");
        }

        return convertView;
    }

    private void bindViews(View convertView, ViewHolder holder) {

        // The edit icon is hidden on every row this adapter creates.
        convertView.findViewById(R.id.playlist_item_edit_icon).setVisibility(View.GONE);
        holder.moreIcon = (ImageView) convertView.findViewById(R.id.playlist_item_more);
        holder.coverImage = (SimpleDraweeView) convertView.findViewById(R.id.playlist_item_img);
        holder.titleText = (TextView) convertView.findViewById(R.id.playlist_item_title);
        holder.subtitleText = (TextView) convertView.findViewById(R.id.playlist_item_subtitle);
        holder.topIcon = (ImageView) convertView.findViewById(R.id.playlist_item_top);

        // Without showMore the icon shows online_more, and getView never attaches a click listener
        // to it.
        if(!showMore) {
            holder.moreIcon.setImageResource(R.drawable.online_more);
        }
    }

    class ViewHolder {
        SimpleDraweeView coverImage;// 歌单图片
        ImageView moreIcon;			// 更多
        TextView titleText;			// 歌单名称
        TextView subtitleText;		// 歌单数量
        ImageView topIcon;			// 置顶标识

        int position;
    }

    /**
     * One listener serves every row and finds its row through the holder stored in the clicked
     * view's tag.
     */
    private View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
            Object o = v.getTag();
            if(o instanceof ViewHolder) {
                final ViewHolder holder = (ViewHolder) o;
                holder.moreIcon.setImageResource(R.drawable.icon_arrow_up_sign);
                final ResBase item = items.get(holder.position);

                if(moreClickListener != null) {
                    // The Handler is created on the thread running the click, so CLOSE messages
                    // are handled there; any other message code is ignored.
                    moreClickListener.onClick(item, new Handler() {
                        @Override
                        public void handleMessage(Message msg) {
                            super.handleMessage(msg);
                            switch (msg.what) {
                                case OnMoreClickListener.CLOSE:
                                    holder.moreIcon.setImageResource(R.drawable.icon_arrow_down_sign);
                                    break;
                                default:
                                    break;
                            }
                        }
                    });
                }
            }else{
                Log.e("PlayListAdapter", "return v.getTag() type ERROR");
            }
        }
    };

    /**
     * 注册 "..."的点击事件
     * @param listener
     */
    public void setOnMoreClickListener(OnMoreClickListener listener) {
        // Only rows bound while showMore is true can trigger this listener; with no listener, a
        // tap still flips the icon up but nothing flips it back.
        this.moreClickListener = listener;
    }

    public interface OnMoreClickListener {
        /**
         * The message code a listener sends through the provided Handler to restore the down
         * arrow.
         */
        int CLOSE = 11;

        /**
         * @param obj 对应的Item实例
         * @param handler 关闭监听
         */
        void onClick(ResBase obj, Handler handler);
    }

}
