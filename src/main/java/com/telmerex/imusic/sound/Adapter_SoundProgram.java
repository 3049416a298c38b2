/*
 * List adapter for the sound radio page: each SoundRadioTags item becomes a row with its type
 * name, an "enter" text, a "more" image and a nested grid of its programmes, while a String item
 * becomes a "正在加载..." row. Tapping enter or more pushes a SoundRadioDetailFragment holding the
 * type's full list; tapping a programme cover in the grid calls openProgram, which
 * Adapter_SoundRadioDetail also uses, to push an Activity_PlayList fragment. Both navigations go
 * through IMusicMainActivity.addFragment, so the adapter's context must be that activity.
 */
package com.telmerex.imusic.sound;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.telmerex.imusic.controller.IMusicMainActivity;
import com.telmerex.imusic.controller.base.BaseFragment;
import com.telmerex.imusic.utils.AppUtils;
import com.telmerex.iting.musiclib.Activity_PlayList;
import com.telmerex.iting.musiclib.Ctrl_MyGridView;
import com.telmerex.iting.musiclib.model.CommonData;
import com.telmerex.net.imusic.element.SoundRadioTags;
import com.telmerex.net.imusic.element.SoundTagClassily;
import com.fenberen.xjiting.R;

import java.util.List;

/**
 * 有声电台: one row per programme type with a grid of its programmes. A trailing String entry is
 * drawn as the loading row.
 */
public class Adapter_SoundProgram extends BaseAdapter {

    /**
     * View type ids; the ListView keeps a separate pool of recycled views per id.
     */
    private static final int TYPE_TAGS = 0;
    private static final int TYPE_LOADING = 1;

    private Context context;
    /**
     * Mixed list: String entries are loading rows, every other entry must be a SoundRadioTags or
     * getView fails on the cast.
     */
    private List<Object> items;
    /**
     * Passed unchanged to openProgram for every programme opened from this page.
     */
    private String parentPath;

    public Adapter_SoundProgram(Context context, List<Object> items, String parentPath) {
        this.context = context;
        this.items = items;
        this.parentPath = parentPath;
    }

    public void setData(List<Object> items) {
        this.items = items;
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // Two pools keep a recycled loading view from being handed to a programme row, whose
        // getTag cast to ViewHolder would then fail.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // Only the class of the entry decides the row type; the String's own text is never shown.
        return items.get(position) instanceof String ? TYPE_LOADING : TYPE_TAGS;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (getItemViewType(position) == TYPE_LOADING) {
            if (convertView == null) {
                // The loading text is set only when the view is inflated; a recycled loading view
                // already carries it.
                convertView = LayoutInflater.from(context).inflate(R.layout.list_load_more_view, null);
                ((TextView) convertView.findViewById(R.id.list_load_more_txt)).setText("正在加载...");
            }
            return convertView;
        }
        // Final so the click listener below opens the tags bound in this call, not those of a
        // later recycle.
        final SoundRadioTags radioTags = (SoundRadioTags) items.get(position);
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.soundradio_program_item, null);
            holder = new ViewHolder();
            holder.tagNameText = (TextView) convertView.findViewById(R.id.txt_tag_name);
            holder.enterText = (TextView) convertView.findViewById(R.id.txt_enter);
            holder.moreImage = (ImageView) convertView.findViewById(R.id.imgmore);
            holder.gridView = (Ctrl_MyGridView) convertView.findViewById(R.id.gridviews);
            // The layout's second list is hidden once at inflation; only the grid is used.
            convertView.findViewById(R.id.listviews).setVisibility(View.GONE);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.tagNameText.setText(radioTags.tag_type_name);
        // A new grid adapter is made on every bind, so a recycled row always shows the programmes
        // of its current position.
        holder.gridView.setAdapter(new ProgramGridAdapter(radioTags.tag));
        // One listener serves both the enter text and the more image, replacing any listener from
        // an earlier binding.
        View.OnClickListener enterListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openDetail(radioTags);
            }
        };
        holder.enterText.setOnClickListener(enterListener);
        holder.moreImage.setOnClickListener(enterListener);
        return convertView;
    }

    /**
     * 进入某类节目的全部列表
     */
    private void openDetail(SoundRadioTags radioTags) {
        // Any failure here, such as a context that is not IMusicMainActivity, is printed and the
        // tap does nothing.
        try {
            SoundRadioDetailFragment fragment = new SoundRadioDetailFragment();
            Bundle bundle = new Bundle();
            bundle.putString("title", radioTags.tag_type_name);
            fragment.setArguments(bundle);
            // The detail page gets the same programme list that was drawn in this row's grid.
            fragment.setData(radioTags.tag);
            ((IMusicMainActivity) context).addFragment(fragment);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens a programme's episode list (Activity_PlayList type 11).
     */
    static void openProgram(Context context, SoundTagClassily tag, String parentPath) {
        // Unlike openDetail, the context type is checked first and a warning toast replaces
        // navigation.
        if (context instanceof IMusicMainActivity) {
            BaseFragment fragment = new Activity_PlayList();
            Bundle bundle = new Bundle();
            // The "type" argument selects the sound radio mode of Activity_PlayList; the other
            // arguments copy the programme's fields for the list header.
            bundle.putInt("type", CommonData.SoundRadioType);
            bundle.putString("tagid", tag.tag_id);
            bundle.putString("tagname", tag.tag_name);
            bundle.putString("tagtype", tag.tag_type);
            bundle.putString("quantity", tag.quantity);
            bundle.putString("tagnote", tag.tag_note);
            bundle.putString("pic", tag.pic_url);
            bundle.putString("listencount", tag.listen_count);
            // Adapter_SoundRadioDetail passes null here.
            bundle.putString("parentPath", parentPath);
            fragment.setArguments(bundle);
            ((IMusicMainActivity) context).addFragment(fragment);
        } else {
            AppUtils.showToastWarn(context, "抱歉，无法跳转！");
        }
    }

    /**
     * Grid of one type's programmes; it reads the outer adapter's context and parentPath.
     */
    private class ProgramGridAdapter extends BaseAdapter {
        private List<SoundTagClassily> tags;

        ProgramGridAdapter(List<SoundTagClassily> tags) {
            this.tags = tags;
        }

        @Override
        public int getCount() {
            return tags == null ? 0 : tags.size();
        }

        @Override
        public Object getItem(int position) {
            return tags.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final SoundTagClassily tag = tags.get(position);
            if (convertView == null) {
                // Without a view holder, each bind finds the cover, name, episode count and listen
                // count views again.
                convertView = LayoutInflater.from(context).inflate(R.layout.musiclibrary_ctrl_ablums, null);
            }
            ((TextView) convertView.findViewById(R.id.txt_desc)).setText(tag.tag_name);
            ((TextView) convertView.findViewById(R.id.txt_singername)).setText("共" + tag.quantity + "期");
            ((TextView) convertView.findViewById(R.id.txtlistencount)).setText(tag.listen_count);
            SimpleDraweeView logoImage = (SimpleDraweeView) convertView.findViewById(R.id.imglogo);
            // The cover is loaded only when a picture URL is present.
            if (!TextUtils.isEmpty(tag.pic_url)) {
                logoImage.setImageURI(Uri.parse(tag.pic_url));
            }
            // Only the cover image opens the programme, not the whole grid cell.
            logoImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openProgram(context, tag, parentPath);
                }
            });
            return convertView;
        }
    }

    /**
     * Views of a programme row, looked up once at inflation and kept in the row's tag.
     */
    private class ViewHolder {
        TextView tagNameText;
        TextView enterText;
        ImageView moreImage;
        Ctrl_MyGridView gridView;
    }
}
