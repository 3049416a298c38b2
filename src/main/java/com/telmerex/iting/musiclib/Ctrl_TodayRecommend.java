/*
 * Shows the today-recommend card: the constructor inflates the shared recommend layout with its
 * own logo, and InitData writes the playlist name, the description and the day and month from
 * TodayRecommend. It also sets a tap handler that logs an analytics event and opens the
 * recommended playlist.
 */
package com.telmerex.iting.musiclib;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telmerex.iting.musiclib.model.CommonData;
import com.telmerex.iting.musiclib.model.Guessyoulike;
import com.telmerex.iting.musiclib.model.TodayRecommend;
import com.fenberen.xjiting.R;
import com.umeng.analytics.MobclickAgent;

/**
 * 今日推荐
 * 
 * */
public class Ctrl_TodayRecommend extends RelativeLayout {
	private Context context;
	TextView dateText;
	TextView titleText;
	TextView subtitleText;
	private RelativeLayout logoLayout;
	private RelativeLayout recommendLayout;

	private TextView monthText;
	
	public Ctrl_TodayRecommend(Context context) {
		super(context);   
		this.context =context;
		LayoutInflater.from(context).inflate(R.layout.musiclibrary_ctrl_today_recommand, this,true);
		dateText = (TextView)this.findViewById(R.id.txt_date);
		monthText=(TextView)this.findViewById(R.id.txt_month);
		titleText= (TextView)this.findViewById(R.id.txt_title);
		subtitleText= (TextView)this.findViewById(R.id.txt_title2);

		logoLayout= (RelativeLayout)this.findViewById(R.id.img_actlogo);
		recommendLayout= (RelativeLayout)this.findViewById(R.id.rl_today_recommend);
		logoLayout.setBackgroundResource(R.drawable.ic_today_recommend);
	}

	/**
	 * Both arguments must be non-null, since their fields are read directly; the subtitle falls
	 * back to the name when desc is empty.
	 */
	public void InitData(final Guessyoulike guess,TodayRecommend day){
		titleText.setText(guess.name);
		if(TextUtils.isEmpty(guess.desc)){
			subtitleText.setText(guess.name);
		}else{
			subtitleText.setText(guess.desc);
		}
		dateText.setText(day.today);
		monthText.setText(day.month);

		recommendLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The event label is "-1_" followed by the playlist name; the playlist is opened
				// by resId with its picture and description, plus the string 200_recommend.
				MobclickAgent.onEvent(context,"page_recommendation_re","-1"+"_"+guess.name);
				CommonData.RunToPlayListForRec(context, guess.resId, guess.pic_url, guess.desc,"200_recommend");
			}
		});
	}
}
