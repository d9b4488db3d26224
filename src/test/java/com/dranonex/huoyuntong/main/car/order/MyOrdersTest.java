/*
 * Tests the driver's order tab on Car_MainActivity against orders the test builds on the server.
 * An awarded fixed-price order shows as 已成交 and a bid order as 已发布. The tests check each row's
 * text and buttons and the extras a row tap passes to Car_OrderDetailsActivity. Resuming the
 * screen reloads the list only after MTool's num string has been set to "0x0100", and the reload
 * resets it to "0". The last test checks that a pull-to-refresh without network still ends.
 */
package com.dranonex.huoyuntong.main.car.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.dranonex.huoyuntong.R;
import com.dranonex.huoyuntong.main.car.Car_MainActivity;
import com.dranonex.huoyuntong.main.car.Car_OrderDetailsActivity;
import com.dranonex.huoyuntong.util.MTool;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** The driver's orders (Car_Fragment_OrderList). */
public class MyOrdersTest extends DriverBase {

	private ActivityController<Car_MainActivity> main;

	/**
	 * The list view may not exist until the tab is switched, so the wait checks for null before
	 * reading the adapter.
	 */
	private ListView openList(int rows) {
		main = Robolectric.buildActivity(Car_MainActivity.class).setup();
		click(main.get(), R.id.tab_relaase);
		waitFor(() -> {
			ListView list = main.get().findViewById(R.id.lv_car_list);
			return list != null && list.getAdapter() != null && list.getAdapter().getCount() == rows;
		});
		return main.get().findViewById(R.id.lv_car_list);
	}

	@Test
	public void listsMyOrdersOpensOneAndReloadsAfterAChange() {
		String shipper = register("客户"), driver = register("车主");
		String taken = taken(shipper, driver);
		award(taken, driver);
		String bid = publish(shipper, "车主竞价", "2000");
		bid(driver, bid, "1200");
		loggedIn(driver);
		// Row 0 is the bid order, published second. Row 1 is the awarded order.
		ListView list = openList(2);
		assertEquals("已发布", cell(list, 0, R.id.tv_status));
		// A bid order shows the lowest bid, 1200, not the shipper's 2000, and its call button is
		// hidden until the order is awarded.
		assertEquals("目前最低：", cell(list, 0, R.id.tv_cjfs));
		assertEquals("1200元", cell(list, 0, R.id.tv_price));
		assertEquals("未支付", cell(list, 0, R.id.tv_pay));
		assertEquals(View.GONE, row(list, 0).findViewById(R.id.bt_call).getVisibility());
		assertEquals("已成交", cell(list, 1, R.id.tv_status));
		assertEquals("运输价格：", cell(list, 1, R.id.tv_cjfs));
		assertEquals("1500元", cell(list, 1, R.id.tv_price));
		assertEquals("南京市", cell(list, 1, R.id.tv_start));
		assertEquals(View.VISIBLE, row(list, 1).findViewById(R.id.bt_call).getVisibility());

		// The tap passes the amount as "1500.00", two decimals, and the "car" extra marks the
		// driver's view.
		list.performItemClick(row(list, 1), 1, 1);
		Intent open = next(main.get());
		assertEquals(Car_OrderDetailsActivity.class.getName(), open.getComponent().getClassName());
		assertEquals(taken, open.getStringExtra("orderID"));
		assertEquals("1500.00", open.getStringExtra("je"));
		assertEquals("car", open.getStringExtra("car"));

		api("/StartTransport.aspx", "username", driver, "orderid", taken);
		// Without this flag the resume would not reload, as the next test shows. After the reload
		// the flag reads "0".
		MTool.setNumString("0x0100");
		main.pause().resume();
		waitFor(() -> "运输中".equals(cell(list, 1, R.id.tv_status)));
		assertEquals("0", MTool.getNumString());
	}

	@Test
	public void noOrdersYetAndAReloadOnlyAfterAnOrderChanged() {
		String shipper = register("客户"), driver = register("车主");
		loggedIn(driver);
		ListView list = openList(0);
		assertTrue(shown(main.get(), R.id.tv_none) && !shown(main.get(), R.id.refreshableView));
		taken(shipper, driver);
		main.pause().resume();
		settle();
		// The order exists on the server, but the resume without the flag keeps the empty list.
		assertEquals(0, list.getAdapter().getCount());
		MTool.setNumString("0x0100");
		main.pause().resume();
		waitFor(() -> list.getAdapter().getCount() == 1);
		assertTrue(!shown(main.get(), R.id.tv_none) && shown(main.get(), R.id.refreshableView));
	}

	@Test
	public void aPullWithoutNetworkEnds() {
		String shipper = register("客户"), driver = register("车主");
		taken(shipper, driver);
		loggedIn(driver);
		openList(1);
		offline();
		pull(main.get().findViewById(R.id.refreshableView));
		// The pull shows the progress bar, and the failed request must hide it again.
		assertTrue(shown(main.get(), R.id.progress_bar));
		waitFor(() -> !shown(main.get(), R.id.progress_bar));
	}
}
