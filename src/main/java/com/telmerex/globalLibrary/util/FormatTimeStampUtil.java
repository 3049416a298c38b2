/*
 * Turns a yyyy-MM-dd date into a relative "time ago" label on a TextView, and formats a count of
 * seconds as a clock-style duration string.
 */
package com.telmerex.globalLibrary.util;

import android.content.Context;
import android.widget.TextView;

import com.fenberen.xjiting.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public final class FormatTimeStampUtil {

	public static final long ONE_MINUTE = 60*1000;
	public static final long ONE_HOUR = 60*ONE_MINUTE;
	public static final long ONE_DAY = 24*ONE_HOUR;
	public static final long TWO_DAY = 2*ONE_DAY;
	public static final long THREE_DAY = 3*ONE_DAY;
	public static final long FOUR_DAY = 4*ONE_DAY;
	public static final long ONE_WEEK = 7*ONE_DAY;
	public static final long TWO_WEEK = 2*ONE_WEEK;
	public static final long THREE_WEEK = 3*ONE_WEEK;
	
	/**
	 * Time of day is taken as midnight because only the date is parsed. For example, a date 10
	 * days ago falls in [ONE_WEEK, TWO_WEEK) and shows comment_time_twoweek; after three weeks the
	 * date itself is shown.
	 */
	public static void formatCreateTime(Context context, TextView view, String contentCreateTime){
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		if(view == null || contentCreateTime == null){
			return;
		}
		try {
			Date date = sdf.parse(contentCreateTime);
			// Formatting the parsed date back gives the yyyy-MM-dd text shown for old dates.
			String formatTime = sdf.format(date);
			long timeDiff = System.currentTimeMillis() - date.getTime();
			long split = timeDiff / ONE_MINUTE;
			if(timeDiff < ONE_HOUR){
				view.setText(split + context.getString(R.string.comment_time_minute));
			} else if(timeDiff < ONE_DAY) {
				split = timeDiff / ONE_HOUR;
				view.setText(split + context.getString(R.string.comment_time_hour));
			} else if(timeDiff < TWO_DAY) {
				view.setText(R.string.comment_time_oneday);
			} else if(timeDiff < THREE_DAY) {
				view.setText(R.string.comment_time_twoday);
			} else if(timeDiff < FOUR_DAY) {
				view.setText(R.string.comment_time_threeday);
			} else if(timeDiff < ONE_WEEK) {
				view.setText(R.string.comment_time_oneweek);
			} else if(timeDiff < TWO_WEEK) {
				view.setText(R.string.comment_time_twoweek);
			} else if(timeDiff < THREE_WEEK) {
				view.setText(R.string.comment_time_threeweek);
			} else {
				view.setText(formatTime);
			}
		} catch (ParseException e) {
			e.printStackTrace();
			// Unparseable input is shown unchanged.
			view.setText(contentCreateTime);
		}
		
	}
	
	/**
	 * 格式化时长
	 * 
	 * @param second 秒
	 * @return 返回01:10:09或10:09格式，second不大于0时返回空串
	 */
	public static String formatSoundRadioSongTime(long second) {
		if (0 >= second) {
			return "";
		}
		String totle;
		try {
			if (0 == second) {
				return "";
			} else {
				String sec = "";// 秒
				String min = "0";// 分
				String hour = "0";// 时
				long time = second;
				// For example, 609 gives "10:09", 3609 gives "01:00:09" and 36000 gives
				// "10:00:00", because hours of 10 or more are not padded.
				if (time < 60) {
					sec = time + "";
				} else if (time < 3600) {
					min = time / 60 + "";
					sec = time % 60 + "";
				} else {
					hour = time / 3600 + "";
					min = time % 3600 / 60 + "";
					sec = time % 3600 % 60 + "";
				}
				// Each part is zero-padded to two digits; the hour field is dropped when it is
				// zero.
				if (0 == Long.parseLong(sec)) {
					sec = "00";
				} else if (0 < Long.parseLong(sec)
						&& Long.parseLong(sec) < 10) {
					sec = "0" + sec;
				}

				if (0 == Long.parseLong(min)) {
					min = "00";
				} else if (0 < Long.parseLong(min)
						&& Long.parseLong(min) < 10) {
					min = "0" + min;
				}

				if (0 == Long.parseLong(hour)) {
					hour = "";
				} else if (0 < Long.parseLong(hour)
						&& Long.parseLong(hour) < 10) {
					hour = "0" + hour + ":";
				} else {
					hour = hour + ":";
				}
				totle = hour + min + ":" + sec;
				return totle;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}
	
}
