/*
 * Builds a date and time picker dialog for pickup or arrival times, preset from initDateTime or
 * else baseTime. Text timestamps pass through time, which parses FORMAT into milliseconds, and
 * minutesBetween, which turns a millisecond gap into whole minutes. A confirmed pick is checked
 * against baseTime; an invalid one only shows a toast and leaves the input unchanged. The dialog
 * is already showing when it is returned.
 */
package com.dranonex.huoyuntong.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TimePicker;
import android.widget.Toast;

import com.dranonex.huoyuntong.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 日期时间选择框（取货时间、到达时间）
 */
public class DateTimePickDialogUtil {
	/**
	 * initDateTime, baseTime and the picked string must all match this pattern for time to parse
	 * them.
	 */
	private static final String FORMAT = "yyyy-MM-dd HH:mm:ss";
	/**
	 * Toasts use this stored activity, while the context argument inflates and builds the dialog.
	 */
	private Activity activity;
	private String initDateTime;

	/**
	 * @param activity
	 * @param initDateTime
	 *            初始时间，为 null 时从 baseTime 开始
	 */
	public DateTimePickDialogUtil(Activity activity, String initDateTime) {
		this.activity = activity;
		this.initDateTime = initDateTime;
	}

	/**
	 * 弹出选择框，确定后把 "yyyy-MM-dd HH:mm:00" 写入 inputDate
	 * 
	 * @param inputDate
	 *            显示时间的输入框
	 * @param baseTime
	 *            取货时以当前时间为准，到达时以取货时间为准
	 * @param jjtime
	 *            抢单截止（小时），取货时间须晚于 baseTime + jjtime
	 * @param type
	 *            0 取货时间，2 到达时间
	 */
	public AlertDialog dateTimePicKDialog(final EditText inputDate, Activity context,
			final String baseTime, final String jjtime, final int type) {
		View layout = context.getLayoutInflater().inflate(R.layout.common_datetime, null);
		final DatePicker datePicker = (DatePicker) layout.findViewById(R.id.datepicker);
		final TimePicker timePicker = (TimePicker) layout.findViewById(R.id.timepicker);
		timePicker.setIs24HourView(true);

		Calendar calendar = Calendar.getInstance();
		// An unparsable preset makes time return 0, so the pickers open at the Unix epoch.
		calendar.setTimeInMillis(time(initDateTime != null ? initDateTime : baseTime));
		// DatePicker months are 0-based like Calendar.MONTH, which is why the confirm handler adds
		// 1.
		datePicker.init(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
				calendar.get(Calendar.DAY_OF_MONTH), null);
		timePicker.setCurrentHour(calendar.get(Calendar.HOUR_OF_DAY));
		timePicker.setCurrentMinute(calendar.get(Calendar.MINUTE));

		return new AlertDialog.Builder(context)
				.setTitle(type == 0 ? "取货时间" : "到达时间")
				.setView(layout)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Seconds are always written as 00; Locale.CHINA keeps the digits ASCII so
						// time can parse the result.
						String picked = String.format(Locale.CHINA, "%04d-%02d-%02d %02d:%02d:00",
								datePicker.getYear(), datePicker.getMonth() + 1,
								datePicker.getDayOfMonth(), timePicker.getCurrentHour(),
								timePicker.getCurrentMinute());
						// Example for a pickup with baseTime at 08:00 and jjtime "2": picking
						// 10:00 gives 120 minutes, not above 2 × 60, so it is rejected, while
						// 10:01 gives 121 and is accepted.
						long minutes = minutesBetween(time(picked), time(baseTime));
						// The && means jjtime is parsed only for type 0; a non-numeric jjtime
						// there throws NumberFormatException.
						if (type == 0 && minutes <= Long.parseLong(jjtime) * 60L) {
							Toast.makeText(activity, "取货时间须晚于抢单截止时间(" + jjtime + "小时后)",
									Toast.LENGTH_SHORT).show();
						} else if (type != 0 && minutes <= 0) {
							Toast.makeText(activity, "到达时间须晚于取货时间", Toast.LENGTH_SHORT).show();
						} else {
							inputDate.setText(picked);
						}
					}
				})
				.setNegativeButton("取消", null)
				.show();
	}

	/**
	 * "yyyy-MM-dd HH:mm:ss" 转成毫秒
	 */
	public static long time(String dateTime) {
		try {
			// A new formatter per call, so no formatter state is shared between calls.
			Date date = new SimpleDateFormat(FORMAT, Locale.CHINA).parse(dateTime);
			return date.getTime();
		} catch (ParseException e) {
			e.printStackTrace();
			// Returns 0 when the text does not match FORMAT, which callers then treat as the
			// epoch.
			return 0;
		}
	}

	/**
	 * a 比 b 晚多少分钟
	 */
	public static long minutesBetween(long a, long b) {
		// Integer division truncates toward zero: 90,000 ms gives 1 and -90,000 ms gives -1, so a
		// gap under a minute counts as 0.
		return (a - b) / 60000L;
	}
}
