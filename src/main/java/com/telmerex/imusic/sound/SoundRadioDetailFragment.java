/*
 * Shows a list of SoundTagClassily entries under a title passed in the fragment arguments as
 * "title". The caller hands over the list through setData before the view is created, because
 * createView builds the adapter from tagList at that point.
 */
package com.telmerex.imusic.sound;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.telmerex.imusic.controller.base.BaseFragment;
import com.telmerex.imusic.view.titleBar.TitleBar;
import com.telmerex.net.imusic.element.SoundTagClassily;
import com.fenberen.xjiting.R;

import java.util.ArrayList;
import java.util.List;

public class SoundRadioDetailFragment extends BaseFragment{
    private Context context;
    private View rootView;
    private String title;

    private ListView listView;
    private Adapter_SoundRadioDetail adapter;
    private List<SoundTagClassily> tagList = new ArrayList<SoundTagClassily>();

    @Override
    public boolean isShowTitleBar() {
        return true;
    }


    @Override
    public void initTitleBar(TitleBar titleBar) {
        titleBar.setTitle("");
    }

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container,
                           Bundle savedInstanceState) {
        context = getActivity();
        try {
            rootView = inflater.inflate(R.layout.sound_radio_detail_fragment,container,false);
            // This title replaces the blank one set in initTitleBar. If the arguments are missing,
            // the exception is caught below and the list view never gets an adapter.
            title = getArguments().getString("title");
            getTitleBar().setTitle(title);

            listView = (ListView)rootView.findViewById(R.id.listview);

            adapter = new Adapter_SoundRadioDetail(context, tagList, title);
            listView.setAdapter(adapter);
            adapter.setData(tagList);
            adapter.notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return rootView;
    }

    /**
     * Only a non-null, non-empty list replaces tagList, so an empty result keeps the previous
     * list.
     */
    public void setData(List<SoundTagClassily> list) {
        if (list != null && list.size() > 0) {
            this.tagList = list;
        }
    }
}
