/*
 * Runs the equipment screen and the box panel as a logged-in driver against the test server, then
 * checks the panel's toasts, its tv_msg text and the server's binding table. Every test uses the
 * one shared BOX id, so each either expects a binding made by another user or clears the entry
 * first. The panel's first tv_connecet click binds. The tests wait on its private "bound" flag
 * before clicking a second time, and that second click asks to unbind.
 */
package com.dranonex.huoyuntong.main.car.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.dranonex.huoyuntong.R;
import com.dranonex.huoyuntong.main.car.Car_BindEquipment;
import com.dranonex.huoyuntong.main.car.Car_MyCarActivity;
import com.dranonex.huoyuntong.main.car.Car_MyEquipmentActivity;

import java.util.Map;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

/** My equipment and the box panel (Car_MyEquipmentActivity, Car_BindEquipment). */
public class EquipmentTest extends DriverBase {

	/**
	 * Logs the driver in before the panel starts. The carnum extra is the plate the panel binds
	 * the box to, and the last test reads that plate back from the binding.
	 */
	private static Car_BindEquipment panel(String driver) {
		loggedIn(driver);
		return start(Car_BindEquipment.class, new Intent().putExtra("carnum", "苏A12345"));
	}

	@Test
	public void opensMyCarsAndThePanelBindsReadsAndUnbindsTheBox() {
		String driver = register("车主");
		loggedIn(driver);
		Car_MyEquipmentActivity equipment = start(Car_MyEquipmentActivity.class);
		click(equipment, R.id.tv_add);
		assertEquals(Car_MyCarActivity.class.getName(), next(equipment).getComponent().getClassName());
		assertTrue(equipment.isFinishing());

		// Two fixes for the box. The panel shows them in degrees times 1,000,000, so 32.0603
		// appears as 32060300 and 31.2304 as 31230400.
		server.addPosition(BOX, 32.0603, 118.7969, "0", "9", "1465287000");
		server.addPosition(BOX, 31.2304, 121.4737, "60", "12", "");
		Car_BindEquipment a = panel(driver);
		click(a, R.id.tv_connecet);
		// Waiting here lets the bind reply land first, so the next click unbinds rather than
		// binding again.
		waitFor(() -> ReflectionHelpers.<Boolean>getField(a, "bound"));
		click(a, R.id.bt_alert_button);
		waitFor(() -> text(a, R.id.tv_msg).startsWith("[") && text(a, R.id.tv_msg).contains("32060300"));
		click(a, R.id.tv_connecet);
		waitForToast("解除绑定成功");
		// bt_button's reply, with errcode 0 and the later fix, is written to tv_msg, and the panel
		// then closes toward Car_MyEquipmentActivity.
		click(a, R.id.bt_button);
		waitFor(a::isFinishing);
		assertEquals("获取位置成功", toast());
		assertTrue(text(a, R.id.tv_msg).contains("\"errcode\":\"0\""));
		assertTrue(text(a, R.id.tv_msg).contains("\"Latitude\":\"31230400\""));
		assertEquals(Car_MyEquipmentActivity.class.getName(), next(a).getComponent().getClassName());
	}

	@Test
	public void aBoxHeldByAnotherUserCannotBeUnboundFromThePanel() {
		String driver = register("车主"), other = register("车主");
		bind(other, BOX);
		Car_BindEquipment a = panel(driver);
		click(a, R.id.tv_connecet);
		waitFor(() -> ReflectionHelpers.<Boolean>getField(a, "bound"));
		click(a, R.id.tv_connecet);
		waitForToast("设备未绑定");
		// Unbinding as the other user still succeeds, which shows the box stayed with that user
		// through the driver's clicks.
		assertEquals("0", api("/api/UnBindUserHyd.aspx", "data", "[{\"userid\":\"" + other + "\",\"tboxid\":\"" + BOX + "\"}]").optString("errcode"));
	}

	@Test
	public void thePanelBindsTheBoxToThePlateOfTheCarItWasOpenedFor() {
		String driver = register("车主");
		Object store = ReflectionHelpers.getField(server, "store");
		// binding() takes the same lock when it reads this map.
		synchronized (store) {	// a box left bound by another test
			ReflectionHelpers.<Map<String, ?>>getField(store, "bindings").remove(BOX);
		}
		Car_BindEquipment a = panel(driver);
		click(a, R.id.tv_connecet);
		waitFor(() -> ReflectionHelpers.<Boolean>getField(a, "bound"));
		assertEquals("苏A12345", binding(BOX).get("cph"));
		assertEquals(driver, binding(BOX).get("mobile"));
	}
}
