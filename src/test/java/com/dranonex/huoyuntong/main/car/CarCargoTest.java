/*
 * Exercises the driver's main screen: the tab bar and its fragments, the cargo list with
 * pull-to-refresh and the banner gallery, and the start, destination and vehicle filters. Orders
 * are published first under product names unique to the test, so row and rowView can find them.
 * The list loads from the test server in the background, so checks use waitFor until the expected
 * rows appear or vanish. Filters are driven as a user would: pick taps rows in the city dialog,
 * chooseType and length work Car_ChoosetypeActivity, and shows tells whether every given product
 * is listed.
 */
package com.dranonex.huoyuntong.main.car;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;

import com.dranonex.huoyuntong.R;
import com.dranonex.huoyuntong.application.MyApplication;
import com.dranonex.huoyuntong.main.img.MyGallery;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** The driver's home, the cargo list and its filters. */
public class CarCargoTest extends CarTest {

	/**
	 * Settles first, then returns whatever fragment fills frame_content at that point.
	 */
	private static Fragment shown(Car_MainActivity home) {
		settle();
		return home.getSupportFragmentManager().findFragmentById(R.id.frame_content);
	}

	/**
	 * Returns the resource id that an indicator dot's drawable was created from, which tells the
	 * selected dot from the others.
	 */
	private static int dot(LinearLayout dots, int i) {
		return shadowOf(((ImageView) dots.getChildAt(i)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void driverHomeShowsCargoAndTabsSwitch() {
		driver(false);
		Car_MainActivity home = start(Car_MainActivity.class);
		assertTrue(shown(home) instanceof Car_Fragment_HomePage);
		assertTrue(((RadioButton) home.findViewById(R.id.tab_home)).isChecked());
		// Waits until the home list has an adapter before switching tabs.
		waitFor(() -> ((ListView) home.findViewById(R.id.car_order_list)).getAdapter() != null);
		click(home, R.id.tab_relaase);
		assertTrue(shown(home) instanceof Car_Fragment_OrderList);
		assertTrue(((RadioButton) home.findViewById(R.id.tab_relaase)).isChecked());
		click(home, R.id.tab_main);
		assertTrue(shown(home) instanceof Car_Fragment_Main);
		click(home, R.id.tab_home);
		assertTrue(shown(home) instanceof Car_Fragment_HomePage);
		// Back on the home tab, the title reads 货源列表 again.
		assertEquals("货源列表", text(home, R.id.tv_address));
	}

	@Test
	public void browseCargo() {
		String company = shipper("公司"), person = shipper("个人");
		String fixed = product("钢材"), auction = product("水泥");
		// Sets zl and ystype, which the row must show as 12吨 and 集装箱.
		publish(company, fixed, "客户出价", "1500", "zl", "12", "ystype", "集装箱");
		driver(false);
		Car_MainActivity home = start(Car_MainActivity.class);
		waitFor(() -> row(home, fixed) >= 0);
		View r = rowView(home, fixed);
		// A fixed-price order shows its price with 元 and the 一口价 labels; a company shipper is
		// marked 企.
		assertEquals("1500元", text(r, R.id.order_price));
		assertEquals("一口价：", text(r, R.id.tv_cz));
		assertEquals("一口价", text(r, R.id.bt_confirm));
		assertEquals("12吨", text(r, R.id.order_goods_zl));
		assertEquals("集装箱", text(r, R.id.order_goods_cartype));
		assertEquals("南京市玄武区中山路1号", text(r, R.id.order_start));
		assertEquals("杭州市西湖区文三路2号", text(r, R.id.order_end));
		assertEquals("企", text(r, R.id.tv_type));
		assertEquals(View.VISIBLE, home.findViewById(R.id.refreshableView).getVisibility());
		assertEquals(View.GONE, home.findViewById(R.id.tv_none).getVisibility());

		// Published after the list has loaded, so this auction can only appear through the
		// pull-to-refresh below.
		publish(person, auction, "车主竞价", "900");
		View pull = home.findViewById(R.id.refreshableView);
		long t = SystemClock.uptimeMillis();
		// A drag from y=100 to y=900 in six moves of 150 pixels, then a release, dispatched
		// through the view so that its own touch handling runs.
		pull.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
		for (int y = 150; y <= 900; y += 150) {
			pull.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 100, y, 0));
		}
		pull.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_UP, 100, 900, 0));
		waitFor(() -> row(home, auction) >= 0);
		r = rowView(home, auction);
		// An auction with no bids shows 暂无报价 with the 最低价 and 竞价 labels; an individual shipper is
		// marked 个.
		assertEquals("个", text(r, R.id.tv_type));
		assertEquals("暂无报价", text(r, R.id.order_price));
		assertEquals("最低价：", text(r, R.id.tv_cz));
		assertEquals("竞价", text(r, R.id.bt_confirm));

		MyGallery gallery = (MyGallery) home.findViewById(R.id.gallery);
		LinearLayout dots = (LinearLayout) home.findViewById(R.id.ll_focus_indicator_container);
		// After the gallery moves on by one item, dot 1 uses ic_focus_select and dot 0 falls back
		// to ic_focus.
		assertEquals(3, dots.getChildCount());
		gallery.setSelection(gallery.getSelectedItemPosition() + 1);	// where a swipe settles (its animation needs a running clock)
		settle();
		assertEquals(R.drawable.ic_focus_select, dot(dots, 1));
		assertEquals(R.drawable.ic_focus, dot(dots, 0));
	}

	/** Picks a place in the CityPickerDialog that the label opens, as a user taps its rows, then 确定. */
	private static void pick(Activity home, int label, String... names) {
		click(home, label);
		Dialog picker = ShadowDialog.getLatestDialog();
		ListView list = (ListView) picker.findViewById(R.id.provinceList);
		for (String name : names) {
			int i = 0;
			// Walks the adapter from 0 to the row whose item equals the name. The names are tapped
			// in turn, so 广东省 then 深圳市 picks the province and then its city.
			while (!list.getAdapter().getItem(i).equals(name)) {
				i++;
			}
			list.performItemClick(null, i, i);
		}
		picker.findViewById(R.id.btnOk).performClick();
	}

	/** Car_ChoosetypeActivity as the filter opens it: taps the type, then the length in the grid that type shows. */
	private static Car_ChoosetypeActivity chooseType(Car_MainActivity home, int type) {
		// The filter's click only issues an intent with car_type; the test starts the chooser from
		// that intent itself, then taps the type at the given grid position.
		click(home, R.id.ll_choose_car);
		Intent open = next(home);
		assertEquals("car_type", open.getStringExtra("car_type"));
		Car_ChoosetypeActivity choose = start(Car_ChoosetypeActivity.class, open);
		GridView cars = (GridView) choose.findViewById(R.id.gv_car);
		cars.performItemClick(null, type, type);
		return choose;
	}

	/**
	 * The length grid must be visible for the chosen type; after a length is tapped, confirming
	 * must close the chooser.
	 */
	private static void length(Car_ChoosetypeActivity choose, int grid, int position) {
		GridView g = (GridView) choose.findViewById(grid);
		assertEquals(View.VISIBLE, g.getVisibility());
		g.performItemClick(null, position, position);
		click(choose, R.id.bt_choose_type);
		assertTrue(choose.isFinishing());
	}

	/**
	 * True only when every given product has a row; with no products given it returns true.
	 */
	private static boolean shows(Activity home, String... products) {
		for (String p : products) {
			if (row(home, p) < 0) {
				return false;
			}
		}
		return true;
	}

	@Test
	public void filterCargo() {
		String shipper = shipper("个人");
		String a = product("铝锭"), b = product("玻璃"), c = product("纸浆");
		// The three orders differ in start, destination, vehicle type and size, so each filter
		// step leaves a known subset.
		publish(shipper, a, "客户出价", "3000", "cprovince", "广东省", "ccity", "深圳市", "dprovince", "浙江省", "dcity", "宁波市",
				"ystype", "飞翼车", "csize", "12.5");
		publish(shipper, b, "客户出价", "3000", "cprovince", "北京市", "ccity", "北京市", "dprovince", "江苏省", "dcity", "苏州市",
				"ystype", "集装箱", "csize", "40");
		publish(shipper, c, "客户出价", "3000", "cprovince", "上海市", "ccity", "上海市", "dprovince", "浙江省", "dcity", "杭州市",
				"ystype", "厢式", "csize", "9.6");
		driver(false);
		Car_MainActivity home = start(Car_MainActivity.class);
		waitFor(() -> shows(home, a, b, c));
		assertEquals("全国", text(home, R.id.tv_choose_start));

		// Start 北京市 keeps only b; picking 全国 clears the start filter again.
		pick(home, R.id.ll_choose_start, "北京市");
		waitFor(() -> shows(home, b) && !shows(home, a) && !shows(home, c));
		assertEquals("北京市", text(home, R.id.tv_choose_start));
		pick(home, R.id.ll_choose_start, "全国");
		waitFor(() -> shows(home, a, b, c));
		assertEquals("全国", text(home, R.id.tv_choose_start));
		// Filters combine: with destination 浙江省 kept, start 深圳市 leaves only a, because c starts in
		// 上海市.
		pick(home, R.id.ll_choose_end, "浙江省");
		waitFor(() -> shows(home, a, c) && !shows(home, b));
		assertEquals("浙江省", text(home, R.id.tv_choose_end));
		pick(home, R.id.ll_choose_start, "广东省", "深圳市");
		waitFor(() -> shows(home, a) && !shows(home, c));
		assertEquals("深圳市", text(home, R.id.tv_choose_start));

		// Type 4 shows gv_danger instead of gv_length; its position 2 gives the label 飞翼车/12.5米,
		// and a still matches.
		Car_ChoosetypeActivity choose = chooseType(home, 4);
		assertEquals(View.GONE, choose.findViewById(R.id.gv_length).getVisibility());
		length(choose, R.id.gv_danger, 2);
		waitFor(() -> "飞翼车/12.5米".equals(text(home, R.id.tv_choose_car)));
		waitFor(() -> shows(home, a));
		// Type 3 with gv_jilength position 1 asks for 集装箱/40尺. The only container order, b, starts
		// in 北京市 while the start filter is still 深圳市, so nothing matches: the empty notice shows
		// and the list is hidden.
		length(chooseType(home, 3), R.id.gv_jilength, 1);
		waitFor(() -> home.findViewById(R.id.tv_none).getVisibility() == View.VISIBLE);
		assertEquals("集装箱/40尺", text(home, R.id.tv_choose_car));
		assertEquals(View.GONE, home.findViewById(R.id.refreshableView).getVisibility());
	}

	@Test
	public void typeFilterGridsAndLabels() {
		String shipper = shipper("个人"), box = product("纸箱"), wing = product("电缆");
		publish(shipper, box, "客户出价", "900", "ystype", "厢式", "csize", "9.6");
		publish(shipper, wing, "客户出价", "900", "ystype", "飞翼车", "csize", "9.6");
		driver(false);
		Car_MainActivity home = start(Car_MainActivity.class);
		waitFor(() -> shows(home, box, wing));
		// Type 3 hides both gv_length and gv_danger, type 5 hides gv_jilength, and type 0 with
		// length 0 is labelled 不限/不限.
		Car_ChoosetypeActivity choose = chooseType(home, 3);
		assertEquals(View.GONE, choose.findViewById(R.id.gv_length).getVisibility());
		assertEquals(View.GONE, choose.findViewById(R.id.gv_danger).getVisibility());
		((GridView) choose.findViewById(R.id.gv_car)).performItemClick(null, 5, 5);
		assertEquals(View.GONE, choose.findViewById(R.id.gv_jilength).getVisibility());
		((GridView) choose.findViewById(R.id.gv_car)).performItemClick(null, 0, 0);
		length(choose, R.id.gv_length, 0);
		waitFor(() -> "不限/不限".equals(text(home, R.id.tv_choose_car)));
		// Type 2 with length 2 is labelled 箱式/9.6米; it keeps the 厢式 order and drops the 飞翼车 order
		// of the same size.
		length(chooseType(home, 2), R.id.gv_length, 2);
		waitFor(() -> "箱式/9.6米".equals(text(home, R.id.tv_choose_car)));
		waitFor(() -> shows(home, box) && !shows(home, wing));
	}

	/** Pulls the cargo list down past the header and lets go. */
	private static void pull(View view) {
		long t = SystemClock.uptimeMillis();
		// Feeds the events to onTouchEvent directly rather than dispatching them, with the whole
		// drag in a single 2000-pixel move.
		view.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 0, 0, 0));
		view.onTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 0, 2000, 0));
		view.onTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 0, 2000, 0));
	}

	@Test
	public void aReloadWithoutNetworkEndsThePullAndOneStillOutWhenTheTabChangesDoesNotCrash() {
		driver(false);
		Car_MainActivity home = start(Car_MainActivity.class);
		waitFor(() -> ((ListView) home.findViewById(R.id.car_order_list)).getAdapter() != null);
		// With the network cut, the reload must still end: the progress bar shows on release and
		// hides again once the request fails.
		offline();
		pull(home.findViewById(R.id.refreshableView));
		assertEquals(View.VISIBLE, home.findViewById(R.id.progress_bar).getVisibility());
		waitFor(() -> home.findViewById(R.id.progress_bar).getVisibility() == View.GONE);
		// A second reload is left running while the tab changes, so its answer comes after the
		// list is gone; reaching the assertion shows this did not crash.
		pull(home.findViewById(R.id.refreshableView));
		click(home, R.id.tab_relaase);
		home.getSupportFragmentManager().executePendingTransactions();	// the list is gone before the answer
		assertTrue(shown(home) instanceof Car_Fragment_OrderList);
	}

	@Test
	public void theHomeTabLetsGoOfItsReceiverAndTheClosedScreenLeavesTheExitList() {
		driver(false);
		// Built through the controller so the test can drive pause, stop and destroy itself.
		ActivityController<Car_MainActivity> screen = Robolectric.buildActivity(Car_MainActivity.class).setup();
		Car_MainActivity home = screen.get();
		// Leaving the home tab and coming back must not add a second receiver: exactly one listens
		// for car_type.
		click(home, R.id.tab_main);
		click(home, R.id.tab_home);
		assertTrue(shown(home) instanceof Car_Fragment_HomePage);
		Intent carType = new Intent("car_type");
		assertEquals(1, shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(carType).size());
		// Destroying the screen unregisters that receiver and removes the screen from
		// MyApplication.setActivities.
		screen.pause().stop().destroy();
		assertEquals(0, shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(carType).size());
		assertFalse(MyApplication.setActivities.contains(home));
	}
}
