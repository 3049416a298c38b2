/*
 * Checks DateUtils' relative-time text against inputs built from the current clock. It also checks
 * the month-length helper that caps the birthday day and the digit test that guards numeric
 * fields.
 */
package com.telmerex.imusic.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.Date;

/** The times shown beside comments and radio tracks, and the day cap of the birthday editor. */
@RunWith(RobolectricTestRunner.class)
public class DateUtilsTest {
	private static final long MINUTE = 60 * 1000L;

	private static String ago(long millis) {
		// Formats "now minus millis" in the yyyy-MM-dd HH:mm:ss shape that getOnTime reads. Each
		// case is therefore measured from the moment the test runs.
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis() - millis));
	}

	@Test
	public void onTimeTellsHowLongAgo() {
		assertEquals("刚刚", DateUtils.getOnTime(ago(20 * 1000L)));
		// Each offset carries an extra 10 s or an extra minute, so the time spent between
		// formatting and parsing cannot push the value across a bucket edge. For example, 5 min 10
		// s still reads 5分钟前.
		assertEquals("5分钟前", DateUtils.getOnTime(ago(5 * MINUTE + 10 * 1000L)));
		assertEquals("3小时前", DateUtils.getOnTime(ago(3 * 60 * MINUTE + MINUTE)));
		assertEquals("2天前", DateUtils.getOnTime(ago(2 * 24 * 60 * MINUTE + MINUTE)));
		// a month and more shows the date itself
		assertEquals("2015-03-08", DateUtils.getOnTime("2015-03-08 10:20:30"));
		// text that is no time is shown as it came
		assertEquals("昨天", DateUtils.getOnTime("昨天"));
	}

	@Test
	public void monthLengthCapsTheBirthdayDay() {
		// Leap-year rule: 2000 is divisible by 400, so its February has 29 days. 1900 is a century
		// year not divisible by 400, so its February has 28.
		assertEquals(29, DateUtils.getYearMonthForDays(2000, 2));
		assertEquals(28, DateUtils.getYearMonthForDays(1900, 2));
		assertEquals(30, DateUtils.getYearMonthForDays(2023, 4));
		assertEquals(31, DateUtils.getYearMonthForDays(2023, 12));
		// the fields are parsed only when they hold digits
		assertTrue(DateUtils.isNumeric("1990"));
		assertFalse(DateUtils.isNumeric(""));
		assertFalse(DateUtils.isNumeric("19a0"));
		// A minus sign counts as a non-digit, so negative values are rejected as well.
		assertFalse(DateUtils.isNumeric("-5"));
	}
}
