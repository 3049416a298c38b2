/*
 * Base list adapter that keeps its own list of MultiScreenResBase items, while subclasses supply
 * getView using the inflater and context set here. Each method that changes the list then calls
 * notifyDataSetChanged so the attached list redraws.
 */
package com.telmerex.imusic.multiscreen;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;

import com.telmerex.imusic.multiscreen.cmd.element.MultiScreenResBase;

import java.util.ArrayList;
import java.util.List;

public abstract class MultiScreenResBaseAdapter extends BaseAdapter {

    private List<MultiScreenResBase> data = new ArrayList<MultiScreenResBase>();
    protected LayoutInflater mLayoutInflater = null;
    protected Context mContext = null;
    /**
     * Private, so every subclass must go through the context constructor that sets up the
     * inflater.
     */
    private MultiScreenResBaseAdapter(){
    }
    public MultiScreenResBaseAdapter(Context context) {
        this();
        mContext = context;
        mLayoutInflater = LayoutInflater.from(mContext);
    }
    public void addAll(List<MultiScreenResBase> melist) {
        if (melist != null) {
            data.addAll(melist);
            notifyDataSetChanged();
        }
    }
    public void add(MultiScreenResBase me) {
        if (me != null) {
            data.add(me);
            notifyDataSetChanged();
        }
    }
    /**
     * Clears the list first, so passing null or an empty list leaves the adapter empty.
     */
    public void setData(List<MultiScreenResBase> melist) {
        data.clear();
        if (melist != null && melist.size() > 0) {
            data.addAll(melist);

        }
        notifyDataSetChanged();
    }
    public List<MultiScreenResBase> getData() {
        return data;
    }
    public void clear() {
        data.clear();
        notifyDataSetChanged();
    }
    /**
     * Returns the same internal list as getData; changes made through it do not trigger
     * notifyDataSetChanged.
     */
    public List<MultiScreenResBase> getResBaseList() {
        return data;
    }
    @Override
    public int getCount() {
        return data.size();
    }
    @Override
    public MultiScreenResBase getItem(int position) {
        // A position outside the list gives null instead of throwing.
        if(position >= 0 && position < data.size()){
            return data.get(position);
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an item's id changes when items before it are added
        // or removed.
        return position;
    }
}
