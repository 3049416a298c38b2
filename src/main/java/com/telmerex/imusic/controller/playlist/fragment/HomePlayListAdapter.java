/*
 * Binds a list of ResBase playlists to rows of my_playlist_item for the home playlist list.
 * getView fills a ViewHolder that is cached in each row's tag. A row's cover comes from a fixed
 * drawable for the entry named "我喜欢的", and otherwise from the first picture's smallImage, with a
 * skin default as fallback. When showMoreIcon is true, tapping a row's more icon flips it to an up
 * arrow and calls OnMoreClickListener with the row's ResBase and a Handler. A message with what ==
 * CLOSE sent to that Handler flips the icon back to a down arrow.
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
import com.telmerex.net.imusic.element.PlayList;
import com.telmerex.net.imusic.element.ResBase;
import com.fenberen.xjiting.R;

import java.util.ArrayList;
import java.util.List;

public class HomePlayListAdapter extends BaseAdapter {

    private Context context;
    /**
     * Held by reference; setData swaps in the caller's list and does not copy it.
     */
    private List<ResBase> data = new ArrayList<>();
    private boolean showMoreIcon = false;
    private OnMoreClickListener moreClickListener;

    public HomePlayListAdapter(Context context, boolean showMoreIcon) {
        this.context = context;
        this.showMoreIcon = showMoreIcon;
    }

    /**
     * No notifyDataSetChanged here, so the caller has to refresh the list view after replacing the
     * data.
     */
    public void setData(List<ResBase> list) {
        data = list;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Rows are recycled: a new view is inflated only when convertView is null, and otherwise
        // the ViewHolder stored in its tag is reused. Every field this method sets therefore has
        // to be set again on each bind.
        ViewHolder viewHolder = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.my_playlist_item, null);
            viewHolder = new ViewHolder();
            initViewHolder(convertView, viewHolder);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        ResBase resBase = (ResBase) getItem(position);

        // The entry whose resName equals this literal gets the fixed home_mylove image and no
        // cover lookup. With showMoreIcon on, its more icon is hidden so the menu cannot be opened
        // for it.
        if ("我喜欢的".equals(resBase.resName)) {
            viewHolder.image.setImageResource(R.drawable.home_mylove);
            if (showMoreIcon)
                viewHolder.moreIcon.setVisibility(View.GONE);
        } else {
            viewHolder.image.setBackgroundDrawable(SkinManager.getInstance().getDrawable(R.drawable.album_default_bg));
            viewHolder.moreIcon.setVisibility(View.VISIBLE);
            // The current position is written into the holder on every bind and the holder is put
            // on the icon's tag. This lets the shared itemClickListener find the row that the
            // recycled view shows now.
            if (showMoreIcon) {
                viewHolder.position = position;
                viewHolder.moreIcon.setTag(viewHolder);
                viewHolder.moreIcon.setOnClickListener(itemClickListener);
            }
            // The URL is used only when the picture list has at least one entry with a non-null
            // smallImage; otherwise the skin's default album drawable is shown.
            if (resBase.picture != null && resBase.picture.size() > 0 && resBase.picture.get(0).smallImage != null)
                viewHolder.image.setImageURI(Uri.parse(resBase.picture.get(0).smallImage));
            else
                viewHolder.image.setImageDrawable(SkinManager.getInstance().getDrawable(R.drawable.album_default_bg));
        }
        viewHolder.title.setText(resBase.resName);

        // The subtitle is hidden for every row in this adapter.
        viewHolder.subtitle.setVisibility(View.GONE);
        // Only PlayList items change the top icon: ontop == 1 shows it and any other value hides
        // it. Rows of other ResBase types leave it as it was.
        if (resBase instanceof PlayList) {
            PlayList playList = (PlayList) resBase;
            if (playList.ontop == 1)
                viewHolder.topIcon.setVisibility(View.VISIBLE);
            else
                viewHolder.topIcon.setVisibility(View.GONE);
        }
        return convertView;
    }

    private void initViewHolder(View view, ViewHolder viewHolder) {
        view.findViewById(R.id.playlist_item_edit_icon).setVisibility(View.GONE);
        viewHolder.moreIcon = (ImageView) view.findViewById(R.id.playlist_item_more);
        viewHolder.image = (SimpleDraweeView) view.findViewById(R.id.playlist_item_img);
        viewHolder.title = (TextView) view.findViewById(R.id.playlist_item_title);
        viewHolder.subtitle = (TextView) view.findViewById(R.id.playlist_item_subtitle);
        viewHolder.topIcon = (ImageView) view.findViewById(R.id.playlist_item_top);
        // Without the more menu, the icon only shows the online_more image; no click listener is
        // attached to it, because getView registers one only when showMoreIcon is true.
        if (!showMoreIcon)
            viewHolder.moreIcon.setImageResource(R.drawable.online_more);
    }

    class ViewHolder {
        SimpleDraweeView image;
        TextView title;
        TextView subtitle;
        ImageView moreIcon;
        ImageView topIcon;
        int position;
    }

    /*********************** listener **************************/

    private View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The tag is the ViewHolder set in getView, so holder.position picks the data row; any
            // other tag is only logged.
            Object object = v.getTag();
            if (object instanceof ViewHolder) {
                final ViewHolder holder = (ViewHolder) object;
                // The up arrow marks the menu as open until CLOSE comes back on the handler below.
                holder.moreIcon.setImageResource(R.drawable.icon_arrow_up_sign);
                final ResBase ring = data.get(holder.position);
                if (moreClickListener != null) {
                    // The Handler is created inside a click callback and so is bound to that UI
                    // thread's Looper. The listener can post CLOSE to it from any thread, and the
                    // icon reset then runs on the UI thread.
                    moreClickListener.onClick(ring, new Handler() {
                        @Override
                        public void handleMessage(Message msg) {
                            super.handleMessage(msg);
                            if (msg.what == OnMoreClickListener.CLOSE)
                                holder.moreIcon.setImageResource(R.drawable.icon_arrow_down_sign);
                        }
                    });
                }
            } else {
                Log.e("PlayListAdapter", "return v.getTag() type ERROR");
            }
        }
    };

    public void setOnMoreClickListener(OnMoreClickListener listener) {
        moreClickListener = listener;
    }

    public interface OnMoreClickListener {

        /**
         * Message 'what' value that the listener sends to the supplied Handler to restore the down
         * arrow.
         */
        int CLOSE = 11;

        void onClick(ResBase resBase, Handler handler);
    }
}
