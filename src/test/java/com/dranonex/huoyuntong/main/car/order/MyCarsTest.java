/*
 * Tests the driver's car list, the add/edit screen and its list rows against the test server. The
 * list screen is kept as an ActivityController so a test can pause and resume it, which makes it
 * reload. The add screen validates one field per press of add_but. The tests therefore fill fields
 * in the order the refusal toasts ask for them, upload photos through DriverBase's picker helpers,
 * and finally read the stored car back through GetCarInfo, GetCarList or the box binding table.
 * The offline tests check that the loading dialog closes and the screen stays open when a request
 * is lost.
 */
package com.dranonex.huoyuntong.main.car.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.dranonex.huoyuntong.R;
import com.dranonex.huoyuntong.main.car.Car_AddCarActivity;
import com.dranonex.huoyuntong.main.car.Car_MyCarActivity;
import com.dranonex.huoyuntong.main.user.User_MapActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** My cars (Car_MyCarActivity, Car_AddCarActivity, Adapter_list_mycars). */
public class MyCarsTest extends DriverBase {

	/**
	 * Held between openCars and reloaded so pause().resume() can be called on the same list screen
	 * later.
	 */
	private ActivityController<Car_MyCarActivity> cars;

	/**
	 * rows may be 0: the wait then needs an adapter that is set but empty.
	 */
	private ListView openCars(int rows) {
		cars = Robolectric.buildActivity(Car_MyCarActivity.class).setup();
		return reloaded(rows);
	}

	/**
	 * Waits for an exact row count, so a reload that is not finished yet, or that still shows a
	 * deleted car, keeps the wait going.
	 */
	private ListView reloaded(int rows) {
		ListView list = cars.get().findViewById(R.id.car_cars_list);
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == rows);
		return list;
	}

	/**
	 * Each call checks only the first missing item, so the sequence of refused() calls in a test
	 * follows the screen's own validation order.
	 */
	private void refused(Car_AddCarActivity a, String why) {
		click(a, R.id.add_but);
		assertEquals(why, toast());
	}

	@Test
	public void addsADangerGoodsCarEditsLocatesAndDeletesIt() {
		// The plate and box are built from the phone's tail from index 7 on, so each registered
		// driver gets its own plate and box id.
		String driver = register("车主"), plate = "苏E" + driver.substring(7), box = "B" + driver;
		loggedIn(driver);
		ListView list = openCars(0);
		click(cars.get(), R.id.car_addcar);
		Car_AddCarActivity add = start(Car_AddCarActivity.class, next(cars.get()));
		// car_fei is stored as 飞翼车. Ticking cb_is_danger shows both danger sections, which adds
		// the two danger photos to the checks.
		click(add, R.id.car_fei);
		click(add, R.id.cb_is_danger);
		assertTrue(shown(add, R.id.ll_danger) && shown(add, R.id.ll_is_danger));
		refused(add, "请输入驾驶人姓名");
		type(add, R.id.add_carname, "王师傅");
		refused(add, "请上传身份证图片");
		upload(add, R.id.bt_add_d, R.id.bt_click_d);
		refused(add, "请上传驾驶证图片");
		upload(add, R.id.bt_add_a, R.id.bt_click_a);
		refused(add, "请输入车牌号");
		type(add, R.id.add_carid, plate);
		refused(add, "请输入tboxId");
		type(add, R.id.add_equipment, box);
		refused(add, "请上传行驶证图片");
		upload(add, R.id.bt_add_b, R.id.bt_click_b);
		refused(add, "请上传营运证图片");
		upload(add, R.id.bt_add_c, R.id.bt_click_c);
		refused(add, "请上传危险品营运证图片");
		upload(add, R.id.bt_add_e, R.id.bt_click_e);
		refused(add, "请上传押运员证图片");
		upload(add, R.id.bt_add_f, R.id.bt_click_f);
		click(add, R.id.add_but);
		waitFor(add::isFinishing);
		assertEquals("添加车辆成功", toast());

		// Resuming the list screen makes it fetch the cars again, now one row.
		cars.pause().resume();
		reloaded(1);
		assertEquals(plate, cell(list, 0, R.id.car_carid));
		assertEquals("飞翼车", cell(list, 0, R.id.car_cartype));
		String tid = tid(driver, plate);
		JSONObject info = api("/GetCarInfo.aspx", "carid", tid);
		assertEquals("True", info.optString("isdanger"));
		// Each of the six photo fields holds a URL under the test server's /upload/ path.
		for (String k : new String[] {"license", "xsz", "yyz", "number", "dangeryyz", "yyyz"}) {
			assertTrue(k, info.optString(k).startsWith(server.base() + "/upload/"));
		}

		// The position button toasts first, and it opens the map only after a reply, hence
		// awaitNext rather than next.
		row(list, 0).findViewById(R.id.car_position).performClick();
		assertEquals("位置", toast());
		Intent map = awaitNext(cars.get());
		assertEquals(User_MapActivity.class.getName(), map.getComponent().getClassName());
		assertEquals(box, map.getStringExtra("tboxid"));
		assertEquals(plate, map.getStringExtra("cph"));

		// Tapping the row body opens the editor with carId set to the server's tid. The plate
		// appearing in add_carid marks the load as done.
		row(list, 0).findViewById(R.id.ll).performClick();
		Intent edit = next(cars.get());
		assertEquals(tid, edit.getStringExtra("carId"));
		Car_AddCarActivity editor = start(Car_AddCarActivity.class, edit);
		waitFor(() -> plate.equals(text(editor, R.id.add_carid)));
		assertEquals("车辆编辑", text(editor, R.id.tv_title));
		// The car was saved as a danger-goods car, so the editor opens with the danger section and
		// the escort photo's view button already showing.
		assertTrue(shown(editor, R.id.ll_is_danger) && shown(editor, R.id.bt_click_f));
		type(editor, R.id.add_carname, "赵师傅");
		click(editor, R.id.add_but);
		waitFor(editor::isFinishing);
		assertEquals("修改车辆成功", toast());
		assertEquals("赵师傅", api("/GetCarInfo.aspx", "carid", tid).optString("driver"));

		// Only after the adapter holds this car's box is the delete confirmed. The last call
		// answering 设备未绑定 shows the delete also released the box.
		row(list, 0).findViewById(R.id.car_delete).performClick();
		assertEquals("删除车辆的同时设备会解绑！", dialogText());
		waitFor(() -> box.equals(ReflectionHelpers.getField(list.getAdapter(), "tboxid")));	// GetTboxInfo's reply
		answer(true);
		reloaded(0);
		assertEquals("删除成功", toast());
		assertEquals("设备未绑定", api("/api/UnBindUserHyd.aspx", "data", "[{\"userid\":\"" + driver + "\",\"tboxid\":\"" + box + "\"}]").optString("errmsg"));
	}

	@Test
	public void boxOfAnotherDriverAndPlateAlreadyAddedAreRefusedThenAPlainCarWithACameraPhoto() {
		String driver = register("车主"), other = register("车主"), plate = "苏F" + driver.substring(7);
		car(driver, plate);
		bind(other, "X" + other);
		loggedIn(driver);
		Car_AddCarActivity add = start(Car_AddCarActivity.class);
		// A new screen starts on car_ji with the danger section showing.
		assertTrue(checked(add, R.id.car_ji) && shown(add, R.id.ll_danger));
		click(add, R.id.cb_is_danger);
		upload(add, R.id.bt_add_e, R.id.bt_click_e);
		// Switching to car_xiang hides both danger sections and unticks cb_is_danger, even though
		// a danger photo was already uploaded. The saved car later has an empty dangeryyz.
		click(add, R.id.car_xiang);
		assertFalse(shown(add, R.id.ll_danger) || shown(add, R.id.ll_is_danger));
		assertFalse(checked(add, R.id.cb_is_danger));
		type(add, R.id.add_carname, "王师傅");
		type(add, R.id.add_carid, plate);
		type(add, R.id.add_equipment, "X" + other);
		click(add, R.id.bt_add_d);
		pickPhoto(add);
		// Pressing a second add button while the first photo is still uploading is refused with a
		// toast, and the test then waits for the first upload.
		click(add, R.id.bt_add_a);
		assertEquals("请等待图片上传到服务器", toast());
		waitFor(() -> shown(add, R.id.bt_click_d));
		upload(add, R.id.bt_add_a, R.id.bt_click_a);
		click(add, R.id.bt_add_b);
		// Goes through the camera path: the photo is written to the EXTRA_OUTPUT file and comes
		// back with no data.
		shootPhoto(add);
		waitFor(() -> shown(add, R.id.bt_click_b));
		upload(add, R.id.bt_add_c, R.id.bt_click_c);

		click(add, R.id.add_but);
		// The server refuses first the other driver's box and then the plate already added. The
		// screen stays open each time, so the next press resends with only the changed field.
		waitForToast("tbox该设备已被其他用户绑定");
		type(add, R.id.add_equipment, "Y" + driver);
		click(add, R.id.add_but);
		waitForToast("该车辆已添加");
		assertFalse(add.isFinishing());
		type(add, R.id.add_carid, "苏G" + driver.substring(7));
		click(add, R.id.add_but);
		waitFor(add::isFinishing);
		JSONObject info = api("/GetCarInfo.aspx", "carid", tid(driver, "苏G" + driver.substring(7)));
		assertEquals("箱式车", info.optString("cartype"));
		assertEquals("False", info.optString("isdanger"));
		assertEquals("", info.optString("dangeryyz"));
		assertTrue(info.optString("xsz").startsWith(server.base() + "/upload/"));
	}

	@Test
	public void editsAPlainCarLockedToItsTypeAndDeletesThatDoNotGoThrough() {
		String driver = register("车主"), plate = "苏H" + driver.substring(7), bound = "苏J" + driver.substring(7);
		car(driver, plate);
		car(driver, bound);
		try {
			// Binds the second car's plate to a box for this driver. The reply is an array, which
			// api() rejects with the AssertionError caught here.
			api("/api/BindUserHyd.aspx", "data", "[{\"userid\":\"" + driver + "\",\"tboxid\":\"J" + driver + "\",\"cph\":\"" + bound + "\"}]");
		} catch (AssertionError array) {
		}
		loggedIn(driver);
		ListView list = openCars(2);
		row(list, 0).findViewById(R.id.ll).performClick();
		Car_AddCarActivity editor = start(Car_AddCarActivity.class, next(cars.get()));
		waitFor(() -> plate.equals(text(editor, R.id.add_carid)));
		// A car stored as 栏板车 opens with car_san checked. The type buttons and the plate field are
		// locked while editing.
		assertTrue(checked(editor, R.id.car_san));
		assertFalse(editor.findViewById(R.id.car_ji).isClickable() || editor.findViewById(R.id.add_carid).isFocusable());
		assertFalse(checked(editor, R.id.cb_is_danger));
		assertFalse(shown(editor, R.id.ll_is_danger) || shown(editor, R.id.bt_click_a));

		row(list, 1).findViewById(R.id.car_delete).performClick();
		// Row 1 is the bound car: the adapter picks up its box before the confirm dialog is
		// answered.
		waitFor(() -> ("J" + driver).equals(ReflectionHelpers.getField(list.getAdapter(), "tboxid")));
		// Answering no sends nothing, so no toast appears once the looper settles.
		answer(false);
		settle();
		assertEquals(null, toast());
		row(list, 0).findViewById(R.id.car_delete).performClick();	// its own lookup finds no box: the other car's stays bound
		settle();
		// The unbind for a car with no box of its own fails with 设备未绑定, and the server still lists
		// both cars, so the car is kept when the unbind fails.
		answer(true);
		waitForToast("设备未绑定");
		settle();
		assertEquals(2, api("/GetCarList.aspx", "username", driver).optJSONArray("list").length());
	}

	@Test
	public void theEditorsLoadingDialogClosesWhenTheNetworkFails() {
		String driver = register("车主"), plate = "苏J" + driver.substring(7);
		api("/Addcar.aspx", "Username", driver, "driver", "王师傅", "cartype", "栏板车", "cph", plate, "tboxid", "J" + driver,
				"license", "a", "xsz", "b", "yyz", "c", "number", "d", "isdanger", "0");
		loggedIn(driver);
		Intent edit = new Intent().putExtra("carId", tid(driver, plate));
		offline();
		// Counting toasts first lets the wait catch any new toast, whatever its text.
		int toasts = ShadowToast.shownToastCount();
		start(Car_AddCarActivity.class, edit);
		waitFor(() -> ShadowToast.shownToastCount() > toasts);
		assertFalse(ShadowDialog.getLatestDialog().isShowing());

		// Setting hyt.server to the test server's base lets this editor load again before the save
		// is sent offline.
		System.setProperty("hyt.server", server.base());
		Car_AddCarActivity editor = start(Car_AddCarActivity.class, edit);
		waitFor(() -> plate.equals(text(editor, R.id.add_carid)));
		offline();
		int shown = ShadowToast.shownToastCount();
		click(editor, R.id.add_but);
		waitFor(() -> ShadowToast.shownToastCount() > shown);
		// The failed save closes the loading dialog but leaves the editor open, so the user can
		// try again.
		assertFalse(ShadowDialog.getLatestDialog().isShowing() || editor.isFinishing());
	}

	@Test
	public void aCancelledCameraUploadsNothingAndAnAddLostOnTheNetworkClosesTheDialog() {
		String driver = register("车主"), box = "K" + driver;
		loggedIn(driver);
		Car_AddCarActivity add = start(Car_AddCarActivity.class);
		add.onActivityResult(1, Activity.RESULT_OK, null);	// the camera's answer to a screen made anew: no photo file
		// The next steps check that a cancelled camera leaves the earlier photo in place and shows
		// no toast.
		upload(add, R.id.bt_add_d, R.id.bt_click_d);
		int toasts = ShadowToast.shownToastCount();
		click(add, R.id.bt_add_d);
		cancelCamera(add);
		assertEquals(toasts, ShadowToast.shownToastCount());
		assertTrue(shown(add, R.id.bt_click_d));

		upload(add, R.id.bt_add_a, R.id.bt_click_a);
		upload(add, R.id.bt_add_b, R.id.bt_click_b);
		upload(add, R.id.bt_add_c, R.id.bt_click_c);
		type(add, R.id.add_carname, "王师傅");
		type(add, R.id.add_carid, "苏K" + driver.substring(7));
		type(add, R.id.add_equipment, box);
		click(add, R.id.add_but);
		// untilServer spins without running the main looper, so the screen has not handled the
		// bind reply yet. Going offline here makes the requests sent after the bind fail.
		untilServer(() -> binding(box) != null);
		offline();
		int shown = ShadowToast.shownToastCount();
		waitFor(() -> ShadowToast.shownToastCount() > shown);
		assertFalse(ShadowDialog.getLatestDialog().isShowing() || add.isFinishing());
	}
}
