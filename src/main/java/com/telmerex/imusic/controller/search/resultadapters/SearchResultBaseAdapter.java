/*
 * Common base for the search result list adapters: an ArrayAdapter of untyped items that also
 * takes child-view clicks and row clicks.
 */
package com.telmerex.imusic.controller.search.resultadapters;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;

public abstract class SearchResultBaseAdapter extends ArrayAdapter<Object>
        implements View.OnClickListener,
                   AdapterView.OnItemClickListener {

    public SearchResultBaseAdapter (Context context) {
        // The resource id is 0 because every subclass builds its own rows in getView.
        super(context, 0);
    }

}
