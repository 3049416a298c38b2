/*
 * Lets the user pick a sleep timer length from a fixed list and saves it when the title-bar button
 * is pressed. buildTimingOptions inflates one row per entry of sleepTimeLength, tags each row with
 * its minutes and marks the stored choice. onClick moves the mark and updates sleepTimer. The save
 * listener writes sleepTimer to SettingManager only when it differs from the stored value, then
 * closes the screen. onDestroy reports the last saved length to analytics.
 */
package com.telmerex.imusic.controller.more;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telmerex.imusic.controller.base.ProgressBaseActivity;
import com.telmerex.imusic.service.SettingManager;
import com.telmerex.imusic.view.titleBar.MenuItem;
import com.telmerex.imusic.view.titleBar.TitleBar;
import com.fenberen.xjiting.R;
import com.umeng.analytics.MobclickAgent;

public class SleepTimingSet extends ProgressBaseActivity implements View.OnClickListener {
    private LinearLayout rootLayout;
    private SettingManager settingManager;
    private int sleepTimer; // 当前选中的睡眠定时分钟数
    private int savedSleepTimer = 0; // 最近一次保存的睡眠定时分钟数，用于统计
    /**
     * Row i shows entry i, and buildTimingOptions labels the first row as off by its position, not
     * its value, so index 0 must stay -1.
     */
    private static final int[] sleepTimeLength = new int[] { -1, 10, 20, 30, 40, 50, 60 };// 睡眠时间，-1 表示关闭

    @Override
    public void initTitleBar(TitleBar titleBar) {
        titleBar.setTitle("定时关闭");
        titleBar.addIcon("保存", new MenuItem.OnMenuItemClickListener() {
            @Override
            public void onMenuItemClick(MenuItem item) {
                // An unchanged choice skips both writes, so pressing save without a change just
                // closes the screen.
                if (sleepTimer != settingManager.getSleepType()) {
                    settingManager.setSleepType(sleepTimer);

                    if (sleepTimer == -1) {
                        settingManager.setSleepTime(SleepTimingSet.this, 0L);
                    } else {
                        savedSleepTimer = sleepTimer;
                        // 设置定时关闭
                        long lengthTime = sleepTimer * 60 * 1000;
                        settingManager.setSleepTime(SleepTimingSet.this, lengthTime);
                    }
                }
                finish();
            }
        });
    }

    @Override
    public boolean isShowTitleBar() {
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.linear_v_gray_f5);

        rootLayout = (LinearLayout) findViewById(R.id.linear_v_gray_f5_root);

        settingManager = SettingManager.getInstance();
        // The rows and sleepTimer both read the stored sleep type, so the visible mark and
        // sleepTimer start out in agreement.
        buildTimingOptions(rootLayout);

        sleepTimer = settingManager.getSleepType();
    }

    /**
     * 为每个定时时长生成一个可选项并加入布局
     *
     * @param parentLayout 选项的父布局
     */
    @SuppressLint("InflateParams")
    private void buildTimingOptions(LinearLayout parentLayout) {
        LayoutInflater inflater = getLayoutInflater();
        for (int i = 0; i < sleepTimeLength.length; i++) {
            View convertView = inflater.inflate(R.layout.more_sleeptiming_item, null);
            View linearLayout = convertView.findViewById(R.id.sleep_timing);
            View icon = convertView.findViewById(R.id.icon_right);
            TextView title = (TextView) convertView.findViewById(R.id.sleep_timing_length);
            // 记录该选项的分钟数
            linearLayout.setTag(sleepTimeLength[i]);
            linearLayout.setOnClickListener(this);

            int type = settingManager.getSleepType();
            if (type == sleepTimeLength[i]) {
                icon.setVisibility(View.VISIBLE);
            } else {
                icon.setVisibility(View.GONE);
            }

            if (i == 0) {
                title.setText("关闭");
            } else {
                title.setText(sleepTimeLength[i] + "分钟");
            }
            parentLayout.addView(convertView);
        }
    }

    @Override
    public void onClick(View v) {
        // Every child of rootLayout is expected to be an option row holding an icon_right view, so
        // clearing them all leaves only the tapped row marked.
        int childCount = rootLayout.getChildCount();
        for (int p = 0; p < childCount; p++) {
            View childView = rootLayout.getChildAt(p);
            View icon = childView.findViewById(R.id.icon_right);
            icon.setVisibility(View.GONE);
        }
        v.findViewById(R.id.icon_right).setVisibility(View.VISIBLE);
        sleepTimer = (Integer) v.getTag();
    }

    /**
     * savedSleepTimer stays 0 unless a length other than off was saved during this visit, so
     * leaving without saving, or saving off, reports 0.
     */
    @Override
    protected void onDestroy() {
        //统计
        MobclickAgent.onEvent(SleepTimingSet.this, "activity_side_sleep_time", String.valueOf(savedSleepTimer));
        super.onDestroy();
    }

}
