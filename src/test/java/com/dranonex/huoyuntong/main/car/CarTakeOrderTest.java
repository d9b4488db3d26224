/*
 * Checks a driver taking an order at the shipper's price (客户出价) with no car, with one car, or with
 * a choice of several. Its package-level helpers are shared with CarBidTest. picker opens
 * Car_MyCarActivity for a result, tick and confirm work that list and hand the result back to the
 * detail, and paid reads the pay screen the detail opens as it finishes. bid asks the test
 * server's /GetTbList.aspx whether the take was recorded.
 */
package com.dranonex.huoyuntong.main.car;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;

import com.dranonex.huoyuntong.R;
import com.dranonex.huoyuntong.main.PayActivity;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

/** Taking an order at the shipper's price, with one car or several. */
public class CarTakeOrderTest extends CarTest {

	/** The pay screen the detail opened on leaving; checks status, deposit and order. */
	static Intent paid(Activity d, String status, String orderid) {
		// The detail opens the pay screen and finishes only after a server answer, so the next
		// intent is read once the detail is finishing.
		waitFor(d::isFinishing);
		Intent pay = next(d);
		assertEquals(PayActivity.class.getName(), pay.getComponent().getClassName());
		assertEquals(status, pay.getStringExtra("status"));
		assertEquals("200", pay.getStringExtra("bzj"));
		assertEquals(orderid, pay.getStringExtra("orderid"));
		return pay;
	}

	/** Whether the server holds this driver's bid on the order. */
	static boolean bid(String orderid, String driver) throws Exception {
		// Walks the driver's list for the order id; an empty list gives false.
		JSONArray list = api("/GetTbList.aspx", "username", driver).getJSONArray("list");
		for (int i = 0; i < list.length(); i++) {
			if (list.getJSONObject(i).getString("orderid").equals(orderid)) {
				return true;
			}
		}
		return false;
	}

	/** Opens my cars in pick mode from the detail's button and waits for the list. */
	static Car_MyCarActivity picker(Car_Goods_DetailActivity d, int button, int request, int cars) {
		click(d, button);
		// The request code tells which button opened the picker (256 from taking, 257 from bidding
		// in these tests), and the choose extra puts the list in pick mode.
		ShadowActivity.IntentForResult open = shadowOf(d).getNextStartedActivityForResult();
		assertEquals(request, open.requestCode);
		assertEquals("choose", open.intent.getStringExtra("choose"));
		Car_MyCarActivity pick = start(Car_MyCarActivity.class, open.intent);
		ListView list = (ListView) pick.findViewById(R.id.car_cars_list);
		// Waits for exactly the expected number of cars, then settles so that tick can reach the
		// rows and the confirm button is shown.
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == cars);
		settle();
		assertEquals(View.VISIBLE, pick.findViewById(R.id.bt_choose).getVisibility());
		return pick;
	}

	/** Taps the box of a shown row; on: whether it should now be ticked. */
	static void tick(Car_MyCarActivity pick, int child, boolean on) {
		ListView list = (ListView) pick.findViewById(R.id.car_cars_list);
		// child counts visible rows, not adapter positions, so after scrolling the last visible
		// child can be a later car.
		CheckBox box = (CheckBox) list.getChildAt(child).findViewById(R.id.cb_check);
		box.performClick();
		assertEquals(on, box.isChecked());
	}

	/** Confirms the pick, checks the ids it returns and hands the result back to the detail, as the system does. */
	static void confirm(Car_MyCarActivity pick, Car_Goods_DetailActivity d, String ids) {
		click(pick, R.id.bt_choose);
		assertTrue(pick.isFinishing());
		// Confirming returns result code 256, with the ids as a text list inside bundle b, e.g.
		// [id1, id2].
		assertEquals(256, shadowOf(pick).getResultCode());
		assertEquals(ids, shadowOf(pick).getResultIntent().getBundleExtra("b").getString("carid"));
		// Robolectric does not pass the result back by itself, so it is handed to the detail here.
		shadowOf(d).receiveResult(new Intent(d, Car_MyCarActivity.class), shadowOf(pick).getResultCode(),
				shadowOf(pick).getResultIntent());
	}

	@Test
	public void takeFixedPriceOrder() throws Exception {
		String shipper = shipper("个人");
		String one = publish(shipper, product("木材"), "客户出价", "1500");
		String several = publish(shipper, product("石材"), "客户出价", "1800");
		String me = driver(false);
		Car_Goods_DetailActivity d = detail(one, shipper);
		// Without a car, taking is refused and leads to Car_AddCarActivity.
		click(d, R.id.kh_but);
		assertEquals("请添加车辆", toast());
		assertEquals(Car_AddCarActivity.class.getName(), next(d).getComponent().getClassName());

		String first = car(me, "苏A" + me.substring(6));
		Car_Goods_DetailActivity d1 = detail(one, shipper);
		// With one car, taking skips the picker and goes to pay with status 0.
		click(d1, R.id.kh_but);
		paid(d1, "0", one);
		assertTrue(bid(one, me));

		String second = car(me, "苏B" + me.substring(6));
		Car_Goods_DetailActivity d2 = detail(several, shipper);
		Car_MyCarActivity pick = picker(d2, R.id.kh_but, 256, 2);
		// Confirming with nothing ticked is refused; ticking both rows returns both ids in list
		// order.
		click(pick, R.id.bt_choose);
		assertEquals("请至少选择一台车辆", toast());
		tick(pick, 0, true);
		tick(pick, 1, true);
		confirm(pick, d2, "[" + first + ", " + second + "]");
		paid(d2, "0", several);
		assertTrue(bid(several, me));
	}

	@Test
	public void pickedCarsStayPickedWhenTheListScrolls() throws Exception {
		String shipper = shipper("个人"), order = publish(shipper, product("煤炭"), "客户出价", "2000");
		String me = driver(false);
		String[] ids = new String[8];
		for (int i = 0; i < ids.length; i++) {
			// Eight cars, each plate made of 苏C, a tail of the phone number and the index, so the
			// list must scroll.
			ids[i] = car(me, "苏C" + me.substring(7) + i);
		}
		Car_Goods_DetailActivity d = detail(order, shipper);
		Car_MyCarActivity pick = picker(d, R.id.kh_but, 256, 8);
		ListView list = (ListView) pick.findViewById(R.id.car_cars_list);
		tick(pick, 0, true);
		tick(pick, 1, true);
		// After two taps, row 1 ends unticked while row 0 stays ticked.
		tick(pick, 1, false);
		// Scrolling to the eighth car moves row 0 off screen. Its tick must survive, so confirm
		// returns ids 0 and 7 only.
		list.setSelection(7);
		settle();
		assertEquals(7, list.getLastVisiblePosition());
		assertTrue(list.getFirstVisiblePosition() > 0);
		tick(pick, list.getChildCount() - 1, true);
		confirm(pick, d, "[" + ids[0] + ", " + ids[7] + "]");
	}
}
