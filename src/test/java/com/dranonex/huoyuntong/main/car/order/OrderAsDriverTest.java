/*
 * Tests the order detail screen as a driver moves an order through the server's states. Each test
 * builds its order through DriverBase: taken plus award gives 已成交, and StartTransport gives 运输中.
 * open() starts the screen with the orderID, je and car extras and waits for the expected status.
 * The screen's controller is kept in a field so a resume can make it reload. The tests cover the
 * status-dependent buttons, the delivery confirmation with and without a price difference and its
 * refusals, and a bid the driver loses. They also cover requests lost offline, after which the
 * screen must close its dialog and let the user send again.
 */
package com.dranonex.huoyuntong.main.car.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.RatingBar;

import com.dranonex.huoyuntong.R;
import com.dranonex.huoyuntong.main.AssessOthersActivity;
import com.dranonex.huoyuntong.main.PayActivity;
import com.dranonex.huoyuntong.main.car.Car_AddressDetailsActivity;
import com.dranonex.huoyuntong.main.car.Car_OrderDetailsActivity;
import com.dranonex.huoyuntong.util.MTool;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The order as the driver sees and moves it (Car_OrderDetailsActivity). */
public class OrderAsDriverTest extends DriverBase {

	private ActivityController<Car_OrderDetailsActivity> screen;

	/**
	 * Waiting for the status text marks the load as finished. je is passed as the order list
	 * passes it, for example "1500.00".
	 */
	private Car_OrderDetailsActivity open(String id, String je, String status) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), Car_OrderDetailsActivity.class)
				.putExtra("orderID", id).putExtra("je", je).putExtra("car", "car");
		screen = Robolectric.buildActivity(Car_OrderDetailsActivity.class, intent).setup();
		Car_OrderDetailsActivity a = screen.get();
		waitFor(() -> status.equals(text(a, R.id.tv_status)));
		return a;
	}

	@Test
	public void loadsDeliversWithAPriceDifferenceAndRatesTheShipper() {
		String shipper = register("客户"), driver = register("车主");
		String id = taken(shipper, driver);
		award(id, driver);
		loggedIn(driver);
		Car_OrderDetailsActivity a = open(id, "1500.00", "已成交");
		assertEquals(shipper, text(a, R.id.tv_phone));
		assertEquals("订单金额：1500元", text(a, R.id.tv_all_money));
		assertEquals("暂无评分", text(a, R.id.tv_star_num));
		// Before transport, bt_confirm_money is the only action button showing.
		assertTrue(shown(a, R.id.bt_confirm_money) && !shown(a, R.id.bt_confirm_arrived) && !shown(a, R.id.bt_assess));

		// The phone number asks for confirmation first, and yes opens the dialer with tel: and the
		// number.
		click(a, R.id.tv_phone);
		assertEquals("是否拨打" + shipper, dialogText());
		answer(true);
		Intent dial = next(a);
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:" + shipper, dial.getDataString());

		assertEquals("关注", text(a, R.id.bt_follow));
		// The follow button flips its label between 关注 and 取消关注 after each reply.
		click(a, R.id.bt_follow);
		waitFor(() -> "取消关注".equals(text(a, R.id.bt_follow)));
		assertEquals("关注成功", toast());
		click(a, R.id.bt_follow);
		waitFor(() -> "关注".equals(text(a, R.id.bt_follow)));
		assertEquals("取消关注成功", toast());

		click(a, R.id.bt_details);
		Car_AddressDetailsActivity addresses = start(Car_AddressDetailsActivity.class, next(a));
		assertEquals("张三", text(addresses, R.id.tv1_send_name));
		assertEquals("南京市中山路1号仓库", text(addresses, R.id.tv1_send_address));
		assertEquals("李四", text(addresses, R.id.tv1_get_name));
		assertEquals("上海市南京东路2号", text(addresses, R.id.tv1_get_address));
		assertEquals("轻放", text(addresses, R.id.tv1_note));

		// An awarded order opens PayActivity with status "1". The unawarded bid order in a later
		// test gets "0".
		click(a, R.id.bt_pay);
		Intent pay = next(a);
		assertEquals(PayActivity.class.getName(), pay.getComponent().getClassName());
		assertEquals("1", pay.getStringExtra("status"));
		assertEquals(id, pay.getStringExtra("orderid"));

		// Confirming pickup starts transport and sets MTool's num string to "0x0100", the flag the
		// order list reloads on. The shipper is also sent a message.
		click(a, R.id.bt_confirm_money);
		waitFor(() -> "运输中".equals(text(a, R.id.tv_status)));
		assertTrue(shown(a, R.id.ll_check) && shown(a, R.id.bt_confirm_arrived) && !shown(a, R.id.bt_confirm_money));
		assertEquals("0x0100", MTool.getNumString());
		waitFor(() -> messages(shipper).contains("车主已取货并开始运输！"));

		// Ticking cb_yes swaps the plain arrival button for the difference form.
		a.findViewById(R.id.cb_yes).performClick();
		assertTrue(shown(a, R.id.rl_yes) && !shown(a, R.id.bt_confirm_arrived));
		type(a, R.id.et_othermoney, "100");
		type(a, R.id.et_note, "少装一件");
		click(a, R.id.bt_yes);
		assertEquals("是否确认已经送达?", dialogText());
		answer(true);
		waitFor(() -> "交易完成".equals(text(a, R.id.tv_status)) && shown(a, R.id.tv_all_real_money));
		// Without cb_add the difference is taken off the order amount: 1500 − 100 = 1400.
		assertEquals("实际订单金额：1400元", text(a, R.id.tv_all_real_money));
		settle();
		assertFalse(shown(a, R.id.rl_yes) || shown(a, R.id.ll_check));
		waitFor(() -> messages(shipper).contains("车主已经确认送达!"));

		// The rating screen gets the driver as phone and the shipper as other. After the rating is
		// saved, a resume reloads the shipper's score as 5分.
		click(a, R.id.bt_assess);
		Intent rate = next(a);
		assertEquals(driver, rate.getStringExtra("phone"));
		assertEquals(shipper, rate.getStringExtra("other"));
		AssessOthersActivity assess = start(AssessOthersActivity.class, rate);
		((RatingBar) assess.findViewById(R.id.rb_star)).setRating(5);
		type(assess, R.id.et_assess, "装卸及时，付款爽快，好货主");
		click(assess, R.id.bt_assess);
		waitFor(assess::isFinishing);
		screen.pause().resume();
		waitFor(() -> "5分".equals(text(a, R.id.tv_star_num)));
	}

	@Test
	public void deliveryRefusalsThenADeliveryWithoutDifference() {
		String shipper = register("客户"), driver = register("车主");
		String id = taken(shipper, driver);
		award(id, driver);
		api("/StartTransport.aspx", "username", driver, "orderid", id);
		loggedIn(driver);
		Car_OrderDetailsActivity a = open(id, "1500.00", "运输中");
		a.findViewById(R.id.cb_yes).performClick();
		click(a, R.id.bt_yes);
		// The refusals come in this order: amount, then note, then a difference of 2000, which is
		// larger than the 1500 order amount.
		assertEquals("请填写金额", toast());
		type(a, R.id.et_othermoney, "2000");
		click(a, R.id.bt_yes);
		assertEquals("请填写备注", toast());
		type(a, R.id.et_note, "多装一件");
		a.findViewById(R.id.cb_add).performClick();
		click(a, R.id.bt_yes);
		assertEquals("差价不能大于订单金额", toast());
		type(a, R.id.et_othermoney, "100");
		click(a, R.id.bt_yes);
		// bt_yes is disabled while the confirm dialog is up. Answering no enables it again and
		// leaves the server status at 运输中.
		assertFalse(a.findViewById(R.id.bt_yes).isClickable());
		answer(false);
		assertTrue(a.findViewById(R.id.bt_yes).isClickable());
		settle();
		assertEquals("运输中", api("/GetTbinfobyDriver.aspx", "orderid", id, "username", driver).optString("status"));

		// Unticking cb_yes brings back the plain arrival button, and this delivery carries no
		// difference.
		a.findViewById(R.id.cb_yes).performClick();
		assertTrue(shown(a, R.id.bt_confirm_arrived) && !shown(a, R.id.rl_yes));
		click(a, R.id.bt_confirm_arrived);
		answer(true);
		waitFor(() -> "交易完成".equals(text(a, R.id.tv_status)));
		settle();
		// With no difference, tv_all_real_money stays hidden even though its text holds the full
		// 1500.
		assertFalse(shown(a, R.id.tv_all_real_money));
		assertEquals("实际订单金额：1500元", text(a, R.id.tv_all_real_money));
	}

	@Test
	public void aBidBeforeTheAwardAndAfterLosingIt() {
		String shipper = register("客户"), driver = register("车主"), other = register("车主");
		String id = publish(shipper, "车主竞价", "2000");
		bid(driver, id, "1200");
		loggedIn(driver);
		Car_OrderDetailsActivity a = open(id, "", "已发布");
		// Before an award the shipper's number is masked: the first three digits, ****, then the
		// rest from index 7.
		assertEquals(shipper.substring(0, 3) + "****" + shipper.substring(7), text(a, R.id.tv_phone));
		assertFalse(shown(a, R.id.tv_phone) || shown(a, R.id.tv_all_money) || shown(a, R.id.bt_details)
				|| shown(a, R.id.bt_confirm_money) || shown(a, R.id.bt_confirm_arrived));
		click(a, R.id.bt_pay);
		assertEquals("0", next(a).getStringExtra("status"));

		// Another driver's lower bid wins the award, so the reload no longer finds the order for
		// this driver and the screen closes with a toast.
		bid(other, id, "1100");
		award(id, other);
		screen.pause().resume();
		waitFor(a::isFinishing);
		assertEquals("找不到货源信息", toast());
	}

	@Test
	public void withoutNetworkTheOrderStopsLoadingAndFollowWaitsForIt() {
		String shipper = register("客户"), driver = register("车主");
		String id = taken(shipper, driver);
		loggedIn(driver);
		// The screen starts offline and without a je extra. The failed load must toast and close
		// the loading dialog.
		offline();
		int toasts = ShadowToast.shownToastCount();
		Car_OrderDetailsActivity a = Robolectric.buildActivity(Car_OrderDetailsActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), Car_OrderDetailsActivity.class).putExtra("orderID", id)).setup().get();
		waitFor(() -> ShadowToast.shownToastCount() > toasts);
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		click(a, R.id.bt_follow);
		pull(a.findViewById(R.id.refreshableView));
		assertTrue(shown(a, R.id.progress_bar));
		waitFor(() -> !shown(a, R.id.progress_bar));
	}

	@Test
	public void aDeliveryWithADifferenceLostOnTheNetworkCanBeSentAgain() {
		String shipper = register("客户"), driver = register("车主");
		String id = taken(shipper, driver);
		award(id, driver);
		api("/StartTransport.aspx", "username", driver, "orderid", id);
		loggedIn(driver);
		Car_OrderDetailsActivity a = open(id, "1500.00", "运输中");
		a.findViewById(R.id.cb_yes).performClick();
		type(a, R.id.et_othermoney, "100");
		type(a, R.id.et_note, "少装一件");
		offline();
		click(a, R.id.bt_yes);
		answer(true);
		// Offline, the arrival request fails and bt_yes becomes clickable again for a retry.
		waitFor(() -> a.findViewById(R.id.bt_yes).isClickable());	// the arrival was not sent

		System.setProperty("hyt.server", server.base());
		click(a, R.id.bt_yes);
		settle();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).runOneTask();	// the answer sends the arrival
		// untilServer does not run the main looper, so the screen has not handled the arrival
		// reply yet when the network is cut.
		untilServer(() -> "等待付款".equals(api("/GetTbinfobyDriver.aspx", "orderid", id, "username", driver).optString("status")));
		offline();	// and the difference that follows it is lost
		waitFor(() -> "提交失败".equals(toast()));
		// After the lost difference request the button is enabled again, so the driver can send
		// once more.
		assertTrue(a.findViewById(R.id.bt_yes).isClickable());
	}
}
