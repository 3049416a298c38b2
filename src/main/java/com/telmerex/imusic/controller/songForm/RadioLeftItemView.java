/*
 * Builds one category entry by inflating a scale-style layout into itself. Its child views are
 * exposed as public fields, so RadioFragment can recolor ivLongLine and tvLongLine to mark the
 * selection.
 */
package com.telmerex.imusic.controller.songForm;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telmerex.net.imusic.element.RadioTags;
import com.fenberen.xjiting.R;

/**
 * 电台标签项
 */
public class RadioLeftItemView extends LinearLayout {
    public TextView tvLongLine;
    public LinearLayout llScaleplate;
    public ImageView ivLongLine;
    public LinearLayout llLongLine;
    private Context context;

    public RadioLeftItemView(Context context) {
        super(context);
        this.context = context;
        // Inflating with this view as the root attaches the layout directly, and initViews then
        // searches it.
        LayoutInflater.from(context).inflate(R.layout.radio_include_scaleplate, this);
        initViews();

    }

    private void initViews() {
        try {
            tvLongLine = (TextView) findViewById(R.id.tv_long_line);
            llScaleplate = (LinearLayout) findViewById(R.id.ll_scaleplate);
            ivLongLine = (ImageView) findViewById(R.id.iv_long_line);
            llLongLine = (LinearLayout) findViewById(R.id.ll_long_line);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows only the category's tag_type_name; the text color is left to RadioFragment.
     */
    public void setData(RadioTags radioTags) {
        try {
            tvLongLine.setText(radioTags.tag_type_name);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
