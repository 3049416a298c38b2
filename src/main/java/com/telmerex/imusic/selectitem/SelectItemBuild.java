/*
 * Base fragment for a multi-select list screen that has a select-all control, a list and three
 * bottom buttons. createView inflates the shared layout, connects each control to one click
 * listener, and then hands the list and the three buttons to the subclass through the two abstract
 * hooks. Clicks arrive in onClickListener with one of four type codes, so a subclass overrides
 * that method to react; the default does nothing.
 */
package com.telmerex.imusic.selectitem;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.telmerex.globalLibrary.gwidget.IconCheckBox;
import com.telmerex.imusic.controller.base.BaseFragment;
import com.telmerex.imusic.view.titleBar.TitleBar;
import com.fenberen.xjiting.R;

/**
 * 多选列表页面的构造
 */
public abstract class SelectItemBuild extends BaseFragment {

    private Context context;
    /**
     * Protected so subclasses can read or set the select-all state, for example after a row is
     * toggled.
     */
    protected IconCheckBox allIcon;

    /**
     * Distinct codes passed as the type argument of onClickListener; they only need to differ from
     * one another.
     */
    protected static final int SELECT_ALL = 121;
    protected static final int BOTTOM_LEFT_BTN = 122;
    protected static final int BOTTOM_CENTER_BTN = 123;
    protected static final int BOTTOM_RIGHT_BTN = 124;

    @Override
    public boolean isShowTitleBar() {
        return false;
    }

    @Override
    public void initTitleBar(TitleBar titleBar) {

    }

    @Override
    public View createView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle savedInstanceState) {
        // Set before initViews so the hooks can rely on it. The inflater argument is not used; the
        // activity's inflater is used instead.
        context = getActivity();
        View view = LayoutInflater.from(context).inflate(R.layout.select_item_layout, null);
        initViews(view);
        return view;
    }

    private void initViews(View view) {
        LinearLayout allLayout = (LinearLayout) view.findViewById(R.id.select_item_all_layout);
        allIcon = (IconCheckBox) view.findViewById(R.id.select_item_all_icon);
        allLayout.setOnClickListener(clickListener);
        allIcon.setOnClickListener(clickListener);

        ListView listView = (ListView) view.findViewById(R.id.select_item_listview);

        TextView bottomLeft = (TextView) view.findViewById(R.id.bottom_add);
        TextView bottomCenter = (TextView) view.findViewById(R.id.bottom_del);
        TextView bottomRight = (TextView) view.findViewById(R.id.bottom_other);
        bottomLeft.setOnClickListener(clickListener);
        bottomCenter.setOnClickListener(clickListener);
        bottomRight.setOnClickListener(clickListener);

        // The hooks run after the click listeners are attached, so a subclass may still replace a
        // button's listener or change its state.
        onCreateListView(listView);
        onCreateBottomBtn(bottomLeft, bottomCenter, bottomRight);
    }

    /**
     * 可用来设置底部按钮的状态
     */
    protected abstract void onCreateBottomBtn(TextView textView1, TextView textView2, TextView textView3);

    /**
     * 设置list的adapter和listeners
     */
    protected abstract void onCreateListView(ListView listView);

    /**
     * 处理全选和底部三个按钮的点击事件
     */
    protected void onClickListener(View v, int type) {
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.select_item_all_layout:
                case R.id.select_item_all_icon:
                    // Both the layout and the icon pass allIcon, so the subclass always receives
                    // the checkbox, whichever of the two was tapped.
                    onClickListener(allIcon, SELECT_ALL);
                    break;
                case R.id.bottom_add:
                    onClickListener(v, BOTTOM_LEFT_BTN);
                    break;
                case R.id.bottom_del:
                    onClickListener(v, BOTTOM_CENTER_BTN);
                    break;
                case R.id.bottom_other:
                    onClickListener(v, BOTTOM_RIGHT_BTN);
                    break;
                // Other ids do not arrive here in practice, since only the five controls above are
                // given this listener.
                default:
                    break;
            }
        }
    };
}
