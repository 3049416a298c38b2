/*
 * Adapter for the choice list of lyric sources. It shows each Lyric as one plain
 * simple_list_item_1 row of the form "song --- singer", using the dialog text colour.
 */
package com.telmerex.imusic.controller.playerpage;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.telmerex.net.imusic.element.Lyric;
import com.fenberen.xjiting.R;

/**
 * 歌词控件搜索到的多个歌词, 选择源的 adapter.
 */
class LyricArrayAdapter extends ArrayAdapter<Lyric> {
    /**
     * Supplies the row text colour.
     */
    Context context;

    protected LyricArrayAdapter(Context context) {
        super(context, android.R.layout.simple_list_item_1);
        this.context = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Lyric lrc = getItem(position);
        // super.getView reuses convertView or inflates simple_list_item_1, so text1 always exists,
        // and the text it puts there is replaced below. A null song or singer appears as the word
        // "null".
        View view = super.getView(position, convertView, parent);
        TextView textview =(TextView)view.findViewById(android.R.id.text1);
        textview.setText(lrc.song + " --- " + lrc.singer);
        textview.setTextColor(context.getResources().getColor(R.color.dialogMsg));
        return view;
    }


}
