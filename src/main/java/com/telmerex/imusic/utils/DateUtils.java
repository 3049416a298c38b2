/*
 * Turns "yyyy-MM-dd HH:mm:ss" timestamps into relative Chinese phrases, tests strings for digits
 * only, and counts the days in a month with Calendar. All methods are static and stateless; each
 * call builds its own formatters.
 */
package com.telmerex.imusic.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 日期工具
 */
public final class DateUtils {
    /**
     * Durations in milliseconds; the bands in getOnTime are compared against these.
     */
    private static final long MINUTE = 60 * 1000L;
    private static final long HOUR = 60 * MINUTE;
    private static final long DAY = 24 * HOUR;

    /**
     * 把 "yyyy-MM-dd HH:mm:ss" 格式的时间转为距今的说法：刚刚、N分钟前、N小时前、N天前，
     * 30 天以上（或未来的时间）显示日期 "yyyy-MM-dd"。不能解析的文字原样返回。
     */
    public static String getOnTime(String time) {
        if (time == null) {
            return "";
        }
        Date date;
        try {
            // The parse uses the default time zone. DateFormat.parse(String) can stop before the
            // end of the text, so trailing characters after a valid time don't cause an error.
            date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(time);
        } catch (ParseException e) {
            return time;
        }
        // Division truncates: 90 minutes ago is 5,400,000 ms, which falls in the hour band, and
        // 5,400,000 / 3,600,000 gives "1小时前".
        long diff = System.currentTimeMillis() - date.getTime();
        if (diff < 0 || diff >= 30 * DAY) {
            return new SimpleDateFormat("yyyy-MM-dd").format(date);
        } else if (diff < MINUTE) {
            return "刚刚";
        } else if (diff < HOUR) {
            return diff / MINUTE + "分钟前";
        } else if (diff < DAY) {
            return diff / HOUR + "小时前";
        }
        return diff / DAY + "天前";
    }

    /**
     * 是否为非空的纯数字
     */
    public static boolean isNumeric(String str) {
        if (str == null || str.length() == 0) {
            return false;
        }
        for (int i = 0; i < str.length(); i++) {
            // Character.isDigit also accepts other Unicode digits, such as full-width ones.
            if (!Character.isDigit(str.charAt(i))) {
                return false;
            }
        }
        return true;
    }

    /**
     * 某年某月（1-12）的天数，闰年的 2 月为 29 天
     */
    public static int getYearMonthForDays(int year, int month) {
        Calendar calendar = Calendar.getInstance();
        // Clearing resets every field, so a day-of-month or time taken from now can't carry into
        // the month.
        calendar.clear();
        calendar.set(Calendar.YEAR, year);
        // Calendar months start at 0, so month 2 becomes 1 (February), and the maximum is 29 in a
        // leap year.
        calendar.set(Calendar.MONTH, month - 1);
        return calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
    }

    private DateUtils() {
    }
}
