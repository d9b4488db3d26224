package com.dranonex.huoyuntong.main.car.order;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import com.dranonex.huoyuntong.AppTest;
import com.dranonex.huoyuntong.R;

import java.io.File;
import java.nio.file.Files;
import java.util.Base64;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

/** Set-up the driver's jobs share: orders walked through the server as the screens make them, cars, photos. */
abstract class DriverBase extends AppTest {
	static final String BOX = "869103026270506";	// the box Car_BindEquipment is fixed to

	/** A published order of the shipper (客户出价 at price, or 车主竞价), Nanjing → Shanghai. */
	static String publish(String shipper, String cjfs, String price) {
		JSONObject r = api("/order.aspx", "Username", shipper, "product", "钢材", "zl", "5", "cprovince", "江苏省",
				"ccity", "南京市", "caddress", "南京市中山路1号", "dprovince", "上海市", "dcity", "上海市", "daddress",
				"上海市南京东路2号", "distance", "300");
		String id = r.optString("orderid");
		api("/order_fb.aspx", "orderid", id, "jjtype", cjfs, "bj", price, "jjtime", "18", "paystatus", "0");
		return id;
	}

	/** A car of the driver, added as Car_AddCarActivity adds it; returns its id. */
	static String car(String driver, String cph) {
		api("/Addcar.aspx", "Username", driver, "driver", "王师傅", "cartype", "栏板车", "cph", cph, "isdanger", "0");
		return tid(driver, cph);
	}

	static String tid(String driver, String cph) {
		JSONArray list = api("/GetCarList.aspx", "username", driver).optJSONArray("list");
		for (int i = 0; i < list.length(); i++) {
			if (list.optJSONObject(i).optString("cph").equals(cph)) {
				return list.optJSONObject(i).optString("tid");
			}
		}
		throw new AssertionError("no car " + cph);
	}

	/** The driver takes the shipper's fixed-price order with a new car (driverbid). */
	static String taken(String shipper, String driver) {
		String id = publish(shipper, "客户出价", "1500");
		api("/driverbid.aspx", "Username", driver, "orderid", id, "carid", car(driver, "苏A" + driver.substring(7)));
		return id;
	}

	/** The driver bids je on the shipper's 车主竞价 order with a new car (driverbid2). */
	static void bid(String driver, String id, String je) {
		api("/driverbid2.aspx", "Username", driver, "orderid", id, "carid", car(driver, "苏B" + driver.substring(7)), "je", je);
	}

	/** The shipper awards the order to the driver with the loading and delivery details (EvaDriver). */
	static void award(String id, String driver) {
		api("/EvaDriver.aspx", "orderid", id, "Duser", driver, "ctype", "填写具体装货信息", "cname", "张三", "ctel",
				"13800000001", "ccaddress", "南京市中山路1号仓库", "dname", "李四", "dtel", "13800000002", "ddaddress",
				"上海市南京东路2号", "bz", "轻放");
	}

	static String messages(String user) {
		return api("/GetMessageList.aspx", "username", user).optJSONArray("list").toString();
	}

	private static final byte[] PNG = Base64.getDecoder().decode(
			"iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8BQDwAEhQGAhKmMIQAAAABJRU5ErkJggg==");

	private static File write(File f, byte[] bytes) {
		try {
			Files.write(f.toPath(), bytes);
			return f;
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	private static View pickerButton(int id) {
		return ShadowAlertDialog.getLatestAlertDialog().getWindow().findViewById(id);
	}

	/** A small PNG through the screen's picker dialog (its gallery button). */
	static void pickPhoto(Activity activity) {
		pick(activity, PNG);
	}

	/** Picks a file with these bytes from the app's cache dir, as the gallery hands it back. */
	static void pick(Activity activity, byte[] file) {
		assertTrue(pickerButton(R.id.btn_take_photo).performClick());
		File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), "pick" + System.nanoTime() + ".png");
		shadowOf(activity).receiveResult(next(activity), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(write(f, file))));
	}

	/** Through the picker's camera button: the camera writes the file it was given and returns no data. */
	static void shootPhoto(Activity activity) {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		assertTrue(pickerButton(R.id.btn_pick_photo).performClick());
		Intent camera = next(activity);
		write(new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()), PNG);
		shadowOf(activity).receiveResult(camera, Activity.RESULT_OK, null);
	}

	/** Through the picker's camera button, and the user backs out of the camera without a photo. */
	static void cancelCamera(Activity activity) {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		assertTrue(pickerButton(R.id.btn_pick_photo).performClick());
		shadowOf(activity).receiveResult(next(activity), Activity.RESULT_CANCELED, null);
	}

	/** Pulls the view's content down past the header and lets go, as a finger would. */
	static void pull(View view) {
		long t = SystemClock.uptimeMillis();
		view.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 0, 0, 0));
		view.onTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 0, 2000, 0));
		view.onTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 0, 2000, 0));
	}

	/** The tbox platform's binding of the box (tboxid, cph, mobile), or null. */
	static Map<String, Object> binding(String box) {
		Object store = ReflectionHelpers.getField(server, "store");
		synchronized (store) {
			return ReflectionHelpers.<Map<String, Map<String, Object>>>getField(store, "bindings").get(box);
		}
	}

	/** Waits until the server's state holds, without letting its replies reach the screens (the main looper stays still). */
	static void untilServer(BooleanSupplier cond) {
		long end = System.currentTimeMillis() + 10000;
		while (!cond.getAsBoolean()) {
			assertTrue("timed out waiting for the server", System.currentTimeMillis() < end);
			Thread.yield();
		}
	}

	static void answer(boolean ok) {
		ShadowAlertDialog.getLatestAlertDialog()
				.getButton(ok ? DialogInterface.BUTTON_POSITIVE : DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Row i of a list as laid out on screen. */
	static View row(ListView list, int i) {
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 4000);
		return list.getChildAt(i);
	}

	static String cell(ListView list, int i, int id) {
		return ((TextView) row(list, i).findViewById(id)).getText().toString();
	}

	static boolean checked(Activity activity, int id) {
		return ((CompoundButton) activity.findViewById(id)).isChecked();
	}

	static String dialogText() {
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	static boolean shown(Activity activity, int id) {
		return activity.findViewById(id).getVisibility() == View.VISIBLE;
	}

	/** The next screen the activity opens once a reply has come. */
	static Intent awaitNext(Activity activity) {
		Intent[] intent = new Intent[1];
		waitFor(() -> (intent[0] = shadowOf(activity).getNextStartedActivity()) != null);
		return intent[0];
	}

	/** A document photo through the add button's picker; waits until its view button shows. */
	static void upload(Activity activity, int add, int view) {
		assertTrue(activity.findViewById(add).performClick());
		pickPhoto(activity);
		waitFor(() -> shown(activity, view));
	}

	/** The user holds the box (the platform answers with an array, which api() cannot read). */
	static void bind(String user, String box) {
		try {
			api("/api/BindUserHyd.aspx", "data", "[{\"userid\":\"" + user + "\",\"tboxid\":\"" + box + "\",\"cph\":\"沪A1\"}]");
		} catch (AssertionError array) {
		}
	}
}
