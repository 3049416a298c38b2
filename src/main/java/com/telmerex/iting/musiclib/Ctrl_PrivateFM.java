/*
 * Shows the private FM entry card: it reuses the today-recommend layout with the private FM logo,
 * and InitData fills the title from a Guessyoulike item and makes a tap open PrivateFmActivity.
 * The date and month views of that shared layout are hidden, and the TodayRecommend argument is
 * not read.
 */
package com.telmerex.iting.musiclib;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telmerex.imusic.controller.privatefm.PrivateFmActivity;
import com.telmerex.iting.musiclib.model.Guessyoulike;
import com.telmerex.iting.musiclib.model.TodayRecommend;
import com.fenberen.xjiting.R;

/**
 * 私人FM
 * 
 * */
public class Ctrl_PrivateFM extends RelativeLayout {

	TextView dateText;
	private TextView monthText;
	TextView titleText;
	TextView subtitleText;
	private RelativeLayout logoLayout;
	private RelativeLayout recommendLayout;
	private Context context;

	public Ctrl_PrivateFM(Context context) {
		super(context);
		this.context = context;

		LayoutInflater.from(context).inflate(R.layout.musiclibrary_ctrl_today_recommand, this, true);

		dateText = (TextView) this.findViewById(R.id.txt_date);
		monthText = (TextView) this.findViewById(R.id.txt_month);
		titleText = (TextView) this.findViewById(R.id.txt_title);
		subtitleText = (TextView) this.findViewById(R.id.txt_title2);

		logoLayout = (RelativeLayout) this.findViewById(R.id.img_actlogo);
		recommendLayout = (RelativeLayout) this.findViewById(R.id.rl_today_recommend);
		logoLayout.setBackgroundResource(R.drawable.ic_private_fm);
	}

	/**
	 * The subtitle falls back to the name when desc is empty. Any exception, such as from a null
	 * guess, is caught and printed, which can leave the card with texts partly set and no click
	 * listener.
	 */
	public void InitData(final Guessyoulike guess, TodayRecommend day) {
		try {
			titleText.setText(guess.name);
			if (TextUtils.isEmpty(guess.desc)) {
				subtitleText.setText(guess.name);
			} else {
				subtitleText.setText(guess.desc);
			}
			dateText.setVisibility(View.GONE);
			monthText.setVisibility(View.GONE);

			recommendLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.setClass(context, PrivateFmActivity.class);
					context.startActivity(intent);
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
