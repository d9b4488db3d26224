package com.dranonex.huoyuntong.main;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

import com.dranonex.huoyuntong.AppTest;
import com.dranonex.huoyuntong.R;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Map;

import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/** What the account jobs share: the SMS the server sent, a stored account field, and a photo from the gallery. */
abstract class Accounts extends AppTest {

	/** The code the server's SmsSend sent to phone (what the user reads in the SMS). */
	static String sentCode(String phone) {
		Object store = ReflectionHelpers.getField(server, "store");
		synchronized (store) {
			return ReflectionHelpers.<Map<String, String>>getField(store, "codes").get(phone);
		}
	}

	/** A field of the stored account (e.g. password, paypwd). */
	static String stored(String phone, String field) {
		Object store = ReflectionHelpers.getField(server, "store");
		synchronized (store) {
			return ReflectionHelpers.getField(ReflectionHelpers.<Map<String, Object>>getField(store, "users").get(phone), field);
		}
	}

	/** Types phone, taps the code button and returns the code the SMS brought. */
	static String askCode(Activity screen, int phoneId, int buttonId, String phone) {
		type(screen, phoneId, phone);
		click(screen, buttonId);
		waitForToast("获取验证码成功");
		return sentCode(phone);
	}

	/** In the open picker dialog the user chooses the gallery and picks a small PNG; host receives the result. */
	static void pickFromGallery(Activity host) throws Exception {
		Dialog picker = ShadowDialog.getLatestDialog();
		assertEquals(true, picker.findViewById(R.id.btn_take_photo).performClick());
		IntentForResult asked = shadowOf(host).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_GET_CONTENT, asked.intent.getAction());
		File png = new File(host.getCacheDir(), "pick" + System.nanoTime() + ".png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		shadowOf(host).receiveResult(asked.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
	}
}
