/*
 * Serves as a template for a search page fragment with no title bar. createView inflates
 * search_main and makes this fragment receive clicks from the edit box, search button, clear icon
 * and the two bottom buttons. It then hands each view to a hook so a subclass can set it up. The
 * hooks for the edit box and the body layout must be implemented, and the rest do nothing by
 * default. onClick maps the clicked view's id to a TYPE_ constant and forwards it to
 * onClickListener, which subclasses override to react.
 */
package com.telmerex.imusic.controller.base.search;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telmerex.imusic.controller.base.BaseFragment;
import com.telmerex.imusic.view.titleBar.TitleBar;
import com.fenberen.xjiting.R;

public abstract class SearchBuild extends BaseFragment implements View.OnClickListener {
    /**
     * Codes passed to onClickListener to say which view was clicked; they only need to differ from
     * one another.
     */
    protected static final int TYPE_SEARCH_EDIT = 101;
    protected static final int TYPE_SEARCH_BTN = 102;
    protected static final int TYPE_CLEAN_HISTORY = 103;
    protected static final int TYPE_OK_BTN = 104;
    protected static final int TYPE_CLEAN_EDIT = 105;

    /**
     * Set from getActivity in createView, so it is null before the view is created.
     */
    protected Context context;

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isShowTitleBar() {
        return false;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void initTitleBar(TitleBar mTitleBar) {
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        context = getActivity();
        View v = LayoutInflater.from(context).inflate(R.layout.search_main, null);
        bindViews(v);
        return v;
    }

    private void bindViews(View v) {
        EditText searchEdit = (EditText) v.findViewById(R.id.search_main_edit);
        TextView searchButton = (TextView) v.findViewById(R.id.search_main_button);
        LinearLayout bodyLayout = (LinearLayout) v.findViewById(R.id.search_main_body);
        LinearLayout bottomLayout = (LinearLayout) v.findViewById(R.id.search_main_bottom_layout);
        ImageView editCleanImage = (ImageView) v.findViewById(R.id.search_main_edit_clean);
        Button cleanHistoryButton = (Button) v.findViewById(R.id.search_main_bottom_clean);
        Button okButton = (Button) v.findViewById(R.id.search_main_bottom_okbtn);

        // Listeners are set before the hooks run, so a hook that sets its own click listener on
        // one of these views replaces this dispatch, and onClickListener is then no longer called
        // for that view.
        searchEdit.setOnClickListener(this);
        searchButton.setOnClickListener(this);
        editCleanImage.setOnClickListener(this);
        cleanHistoryButton.setOnClickListener(this);
        okButton.setOnClickListener(this);

        // Hooks run in this order, with the clear icon last, after the bottom buttons.
        onCreateSearchEditText(searchEdit);
        onCreateSearchBtn(searchButton);
        onCreateBodyLayout(bodyLayout);
        onCreateBottomLayout(bottomLayout);
        onCreateCleanHistoryBtn(cleanHistoryButton);
        onCreateOkBtn(okButton);
        onCreateEditCleanImg(editCleanImage);
    }

    /**
     * @des. 初始化搜索Edit
     */
    abstract protected void onCreateSearchEditText(EditText searchEdit);

    /**
     * @desc. 搜索按钮
     */
    protected void onCreateSearchBtn(TextView searchButton) {
    }

    /**
     * @desc. 输入框清空图标
     */
    protected void onCreateEditCleanImg(ImageView editCleanImage) {
    }

    /**
     * @desc. 初始化搜索body layout
     */
    abstract protected void onCreateBodyLayout(LinearLayout bodyLayout);

    /**
     * @desc. 底部layout
     */
    protected void onCreateBottomLayout(LinearLayout bottomLayout) {
    }

    /**
     * @desc. 底部左侧清空按钮
     */
    protected void onCreateCleanHistoryBtn(Button cleanHistoryButton) {
    }

    /**
     * @desc. 底部右侧确定按钮
     */
    protected void onCreateOkBtn(Button okButton) {
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onClick(View v) {
        // Clicks from views not listed here, such as the body or bottom layouts, are ignored.
        switch (v.getId()) {
            case R.id.search_main_edit:
                onClickListener(v, TYPE_SEARCH_EDIT);
                break;
            case R.id.search_main_edit_clean:
                onClickListener(v, TYPE_CLEAN_EDIT);
                break;
            case R.id.search_main_button:
                onClickListener(v, TYPE_SEARCH_BTN);
                break;
            case R.id.search_main_bottom_clean:
                onClickListener(v, TYPE_CLEAN_HISTORY);
                break;
            case R.id.search_main_bottom_okbtn:
                onClickListener(v, TYPE_OK_BTN);
                break;
        }
    }

    /**
     * Does nothing by default; subclasses compare type with the TYPE_ constants.
     */
    protected void onClickListener(View v, int type) {
    }
}
