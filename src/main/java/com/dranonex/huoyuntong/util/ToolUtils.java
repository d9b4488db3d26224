/*
 * Static helpers: a loading dialog with an animated image, a fixed network-failure toast, and an
 * 11-digit mobile number check.
 */
package com.dranonex.huoyuntong.util;

import android.app.Dialog;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dranonex.huoyuntong.R;

public class ToolUtils {

	/**
	 * 加载框
	 * 
	 * @param context
	 * @param msg
	 *            提示文字
	 */
	public static Dialog createLoadingDialog(Context context, String msg) {
		View v = LayoutInflater.from(context).inflate(R.layout.loading_dialog, null);
		LinearLayout layout = (LinearLayout) v.findViewById(R.id.dialog_view);
		ImageView img = (ImageView) v.findViewById(R.id.img);
		TextView tipTextView = (TextView) v.findViewById(R.id.tipTextView);
		Animation animation = AnimationUtils.loadAnimation(context, R.anim.loading_animation);
		// The animation starts before the dialog is shown, so it is already running when the
		// dialog appears.
		img.startAnimation(animation);
		tipTextView.setText(msg);
		Dialog loadingDialog = new Dialog(context, R.style.loading_dialog);
		loadingDialog.setContentView(layout);
		// Returned unshown; the caller calls show and later dismisses it.
		return loadingDialog;
	}

	/**
	 * 请求失败时提示网络问题
	 */
	public static void isNet(String msg, Context context) {
		Log.e("isNet", "" + msg);
		// Always the same message, whatever msg holds; msg only goes to the log.
		Toast.makeText(context, "网络连接失败，请检查网络", Toast.LENGTH_SHORT).show();
	}

	/**
	 * 验证手机号
	 */
	public static boolean MobileMunVerify(String mobile) {
		// Needs exactly 11 digits: a 1, then a digit from 3 to 9, then nine more; a leading 12 or
		// any other length fails, and null throws NullPointerException.
		return mobile.matches("^1[3-9]\\d{9}$");
	}
}
