/*
 * Entry card that reuses the today-recommend layout with a fixed multi-screen logo. initData fills
 * in the title and description, hides the date fields and makes the card open
 * MultiScreenMainActivity. Until initData runs, the card has no click action.
 */
package com.telmerex.imusic.multiscreen;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telmerex.iting.musiclib.model.ScreenProjection;
import com.fenberen.xjiting.R;

/**
 * 多屏入口控件，点击打开多屏主页面
 */
public class Ctrl_MultiScreen extends RelativeLayout {
    private Context context;
    //日期
    TextView dateText;
    //月份
    private TextView monthText;
    //标题
    TextView titleText;
    //描述
    TextView titleText2;
    //资源LOGO
    private RelativeLayout logoLayout;
    //点击事件
    private RelativeLayout recommendLayout;

    public Ctrl_MultiScreen(Context context) {
        super(context);
        this.context = context;
        // Inflated with attachToRoot true, so the lookups below search this view's own children.
        LayoutInflater.from(context).inflate(R.layout.musiclibrary_ctrl_today_recommand, this, true);
        dateText = (TextView) this.findViewById(R.id.txt_date);
        monthText = (TextView) this.findViewById(R.id.txt_month);

        titleText = (TextView) this.findViewById(R.id.txt_title);
        titleText2 = (TextView) this.findViewById(R.id.txt_title2);
        logoLayout = (RelativeLayout) this.findViewById(R.id.img_actlogo);
        recommendLayout=(RelativeLayout)this.findViewById(R.id.rl_today_recommend);
        logoLayout.setBackgroundResource(R.drawable.ic_multi_screen);
    }

    /**
     * 初始化数据
     * @param data
     */
    public void initData(ScreenProjection data){
        // Any failure, such as null data, is printed, and the remaining steps are skipped.
        try {
            titleText.setText(data.title);
            titleText2.setText(data.desc);
            dateText.setVisibility(GONE);
            monthText.setVisibility(GONE);

            recommendLayout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent=new Intent();
                    intent.setClass(context, MultiScreenMainActivity.class);
                    context.startActivity(intent);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
