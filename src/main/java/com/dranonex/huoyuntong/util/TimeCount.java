/*
 * Drives a countdown on a button: each tick disables it and shows the whole seconds left;
 * finishing re-enables it with a retry label. The countdown begins only when start() is called.
 */
package com.dranonex.huoyuntong.util;

import android.os.CountDownTimer;
import android.widget.Button;

/**
 * 计时器
 */
public class TimeCount extends CountDownTimer {
	private Button mview;

	public TimeCount(long millisInFuture, long countDownInterval, Button view) {
		super(millisInFuture, countDownInterval);

		mview = view;
	}

	@Override
	public void onFinish() {
		mview.setText("重新验证");
		mview.setClickable(true);
	}

	@Override
	public void onTick(long millisUntilFinished) {
		mview.setClickable(false);
		// Integer division truncates, so 59500 ms shows "59秒".
		mview.setText(millisUntilFinished / 1000 + "秒");
	}
}
