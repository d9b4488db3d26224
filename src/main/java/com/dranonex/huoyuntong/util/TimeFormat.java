/*
 * Formats a stored millisecond timestamp relative to the time from Configs.getReportTime. Both
 * methods compute a local day number for each instant and branch on the difference: same day,
 * yesterday, within the past week (getTime only), same year, or an earlier year. getTime shows
 * only a coarse label for older dates. getDetailTime always appends a period-of-day word and the
 * time.
 */
package com.dranonex.huoyuntong.util;

import android.content.Context;

import cn.jpush.android.Configs;

import com.dranonex.huoyuntong.R;

import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.Locale;

public class TimeFormat {

	private Context mContext;
	/**
	 * Milliseconds since the epoch; both methods read this value.
	 */
	private long mTimeStamp;
	
	public TimeFormat(Context context, long timeStamp) {
		
		mContext = context;
		mTimeStamp = timeStamp;
		
		SimpleDateFormat format = new SimpleDateFormat(mContext.getString(R.string.time_format_accuracy), Locale.CHINA);
		format.format(timeStamp);
	}
	// 获取时间字符串
	public String getTime(){
		// 当前时间
		long currentTiem = Configs.getReportTime();
		// java.sql.Date is used here only for its getters (getDay, getYear, getMonth, getDate),
		// which work in the default time zone.
		Date currentDate = new Date(currentTiem);
		Date date = new Date(mTimeStamp);
		
		String timeFormat = mContext.getString(R.string.time_format_hours);
		SimpleDateFormat format1 = new SimpleDateFormat(timeFormat, Locale.CHINA);
		SimpleDateFormat format2 = new SimpleDateFormat(mContext.getString(R.string.time_format_accuracy), Locale.CHINA);
		
		String dateString = format1.format(mTimeStamp);
		// The first two characters of the time_format_hours output must be a 0–23 hour for the
		// period thresholds to work.
		int hour = Integer.parseInt(dateString.substring(0,2));
		// getTimezoneOffset is in minutes and negative east of UTC (−480 for UTC+8), so this adds
		// 8 h before dividing by one day. For example, 17:00 UTC is 01:00 local the next day, so
		// it gets the next day's number.
		int date1 = (int) ((currentTiem - currentDate.getTimezoneOffset() * 60000L) / 86400000L); // 本地日期的天数，跨月也对
		int date2 = (int) ((mTimeStamp - date.getTimezoneOffset() * 60000L) / 86400000L);
		String dateString2;
		
		// 当刚刚有东西时到24点钟之前，都显示当日时间
		if ((date1 - date2) == 0) {
			// 凌晨6点以前
			if (hour < 6) {
				// Hours 0–5 give before_dawn, 6–11 morning, 12–17 afternoon and 18–23 night; for
				// example, hour 14 gives afternoon.
				dateString2 = mContext.getString(R.string.before_dawn) + " " + dateString;
			}else if (hour < 12) {
				dateString2 = mContext.getString(R.string.morning) + " " + dateString;
			}else if (hour < 18) {
				dateString2 = mContext.getString(R.string.afternoon) + " " + dateString;
			}else {
				dateString2 = mContext.getString(R.string.night) + " " + dateString;
			}
		}else if ((date1 - date2) == 1) { //昨天
			// Only the word for yesterday is shown, with no time.
			dateString2 = mContext.getString(R.string.yesterday);
		}else if ((date1 - date2) < 7 && (currentDate.getDay() - date.getDay()) > 0) { // 前6天
			// getDay runs from 0 (Sunday) to 6. The stamp must be 2–6 days back and have a lower
			// weekday number than the current day. For example, a Tuesday stamp seen on Friday
			// shows the Tuesday label, but a Friday stamp seen the following Monday falls through
			// to the month/day branch.
			switch (date.getDay()) {
			case 1: // 星期一
				dateString2 = mContext.getString(R.string.monday);
				break;
			case 2: // 星期二
				dateString2 = mContext.getString(R.string.tuesday);
				break;
			case 3: // 星期三
				dateString2 = mContext.getString(R.string.wednesday);
				break;
			case 4: // 星期四
				dateString2 = mContext.getString(R.string.thursday);
				break;
			case 5: // 星期五
				dateString2 = mContext.getString(R.string.friday);
				break;
			case 6: // 星期六
				dateString2 = mContext.getString(R.string.saturday);
				break;
			default: // 星期天
				dateString2 = mContext.getString(R.string.sunday);
				break;
			}
		}else if (currentDate.getYear() == date.getYear()) { // 一周之前今年的，显示日期
			// getMonth is zero-based, so month index 3 and date 21 give "4" + month + "21" + day.
			dateString2 = (date.getMonth() + 1) + mContext.getString(R.string.month) + date.getDate() + mContext.getString(R.string.day);
		}else {// 一周以前

			// getYear counts from 1900; any other year gets the full format.
			dateString2 = format2.format(mTimeStamp);
		}
		return dateString2;
	}
	
	// 获取详细时间字符串
	public String getDetailTime(){
		// 当前时间
		long currentTiem = Configs.getReportTime();
		// A stamp later than the current time gives a negative difference here, which matches
		// neither day test and goes to the year comparison.
		Date currentDate = new Date(currentTiem);
		Date date = new Date(mTimeStamp);
		
		String timeFormat = mContext.getString(R.string.time_format_hours);
		SimpleDateFormat format1 = new SimpleDateFormat(timeFormat, Locale.CHINA);
		String dateString = format1.format(mTimeStamp);
		
		String timeFormat2 = mContext.getString(R.string.time_format_year_month_day);
		SimpleDateFormat format2 = new SimpleDateFormat(timeFormat2, Locale.CHINA);
		String dateString1 = format2.format(mTimeStamp);
		
		int hour = Integer.parseInt(dateString.substring(0,2));
		int date1 = (int) ((currentTiem - currentDate.getTimezoneOffset() * 60000L) / 86400000L); // 本地日期的天数，跨月也对
		int date2 = (int) ((mTimeStamp - date.getTimezoneOffset() * 60000L) / 86400000L);
		String dateString2;
		
		// 当刚刚有东西时到24点钟之前，都显示当日时间
		if ((date1 - date2) == 0) {
			// 凌晨6点以前
			if (hour < 6) {
				// Unlike getTime, the period word is joined to the time with no space.
				dateString2 = mContext.getString(R.string.before_dawn) + dateString;
			}else if (hour < 12) {
				dateString2 = mContext.getString(R.string.morning) + dateString;
			}else if (hour < 18) {
				dateString2 = mContext.getString(R.string.afternoon) + dateString;
			}else {
				dateString2 = mContext.getString(R.string.night) + dateString;
			}
		}else if ((date1 - date2) == 1) { //昨天
			if (hour < 6) {
				dateString2 = mContext.getString(R.string.yesterday) + " " +
						mContext.getString(R.string.before_dawn) + dateString;
			}else if (hour < 12) {
				dateString2 = mContext.getString(R.string.yesterday) + " " +
						mContext.getString(R.string.morning) + dateString;
			}else if (hour < 18) {
				dateString2 = mContext.getString(R.string.yesterday) + " " +
						mContext.getString(R.string.afternoon) + dateString;
			}else {
				dateString2 = mContext.getString(R.string.yesterday) + " " +
						mContext.getString(R.string.night) + dateString;
			}
		}else if (currentDate.getYear() == date.getYear()) { // 今年的，显示日期
			// 凌晨6点以前
			if (hour < 6) {
				// Same-year dates get the month and day followed by the period and the time.
				dateString2 = (date.getMonth() + 1) + mContext.getString(R.string.month) + 
						date.getDate() + mContext.getString(R.string.day) + " " + 
						mContext.getString(R.string.before_dawn) + dateString;
			}else if (hour < 12) {
				dateString2 = (date.getMonth() + 1) + mContext.getString(R.string.month) + 
						date.getDate() + mContext.getString(R.string.day) + " " +
						mContext.getString(R.string.morning) + dateString;
			}else if (hour < 18) {
				dateString2 = (date.getMonth() + 1) + mContext.getString(R.string.month) + 
						date.getDate() + mContext.getString(R.string.day) + " " +
						mContext.getString(R.string.afternoon) + dateString;
			}else {
				dateString2 = (date.getMonth() + 1) + mContext.getString(R.string.month) + 
						date.getDate() + mContext.getString(R.string.day) + " " +
						mContext.getString(R.string.night) + dateString;
			}
		}else {// 往年的，显示年月日
			// 凌晨6点以前
			if (hour < 6) {
				// Older dates are prefixed with the time_format_year_month_day text.
				dateString2 = dateString1 + " " +
						mContext.getString(R.string.before_dawn) + dateString;
			}else if (hour < 12) {
				dateString2 = dateString1 + " " +
						mContext.getString(R.string.morning) + dateString;
			}else if (hour < 18) {
				dateString2 = dateString1 + " " +
						mContext.getString(R.string.afternoon) + dateString;
			}else {
				dateString2 = dateString1 + " " +
						mContext.getString(R.string.night) + dateString;
			}
		}
		return dateString2;
	}
}
