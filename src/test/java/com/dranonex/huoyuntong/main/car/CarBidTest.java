/*
 * Covers a driver bidding on an order priced as 车主竞价, and the cases where taking or bidding is
 * refused. A test publishes orders as a shipper, creates drivers with or without verification and
 * their cars, then opens Car_Goods_DetailActivity for the order. The bid button opens a dialog,
 * and offer submits the amount typed into it. depositPaid supplies the one piece of server state
 * the app cannot set itself, a paid deposit, through reflection on the test server's store.
 */
package com.dranonex.huoyuntong.main.car;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dranonex.huoyuntong.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/** Bidding on an auction (车主竞价), and the refusals of taking and bidding. */
public class CarBidTest extends CarTest {

	/** Types the amount into the pay_dialog the bid button opened and presses 竞价. */
	private static void offer(Dialog bid, String amount) {
		// Cleared so that the next toast() reads only what this press produced.
		ShadowToast.reset();
		((EditText) bid.findViewById(R.id.jj_price)).setText(amount);
		bid.findViewById(R.id.jj_but).performClick();
	}

	/** The billing service's notice (test code only) that the driver paid the deposit of his bid: ispay becomes True. */
	private static void depositPaid(String orderid, String driver) {
		// The test server keeps its orders in store.orders, keyed by order id, and an order's
		// bid(driver) returns that driver's bid; the change is made while holding the store's
		// monitor.
		Object store = ReflectionHelpers.getField(server, "store");
		synchronized (store) {
			Object order = ReflectionHelpers.<java.util.Map<?, ?>>getField(store, "orders").get(orderid);
			Object bid = ReflectionHelpers.callInstanceMethod(order, "bid", ClassParameter.from(String.class, driver));
			ReflectionHelpers.setField(bid, "ispay", "True");
		}
	}

	@Test
	public void bidOnAnAuction() throws Exception {
		String shipper = shipper("个人"), order = publish(shipper, product("化肥"), "车主竞价", "5000");
		String plain = driver(false);
		car(plain, "苏D" + plain.substring(6));
		Car_Goods_DetailActivity d = detail(order, shipper);
		// A driver sees the driver section and the bid button; the shipper section is gone and the
		// take button is invisible rather than gone.
		assertEquals(View.VISIBLE, d.findViewById(R.id.lay_cz).getVisibility());
		assertEquals(View.GONE, d.findViewById(R.id.lay_kh).getVisibility());
		assertEquals(View.INVISIBLE, d.findViewById(R.id.kh_but).getVisibility());
		assertEquals("暂无报价", text(d, R.id.cz_price));
		click(d, R.id.cz_but);
		// The driver from driver(false) is stopped with this toast before any dialog opens.
		assertEquals("请先进行认证", toast());

		String me = driver(true);
		car(me, "苏E" + me.substring(6));
		d = detail(order, shipper);
		click(d, R.id.cz_but);
		Dialog bid = ShadowDialog.getLatestDialog();
		// The dialog shows the 200 deposit before any amount is typed.
		assertEquals("200", ((TextView) bid.findViewById(R.id.bzj_price)).getText().toString());
		offer(bid, "");
		assertEquals("请输入金额", toast());
		// An empty amount and zero both get the same toast, and the dialog stays open for another
		// try.
		offer(bid, "0");
		assertEquals("请输入金额", toast());
		assertTrue(bid.isShowing());
		offer(bid, "1200");
		assertFalse(bid.isShowing());
		// A valid first bid closes the dialog and leads to the pay screen with status 1, carrying
		// the amount as jj.
		assertEquals("1200", CarTakeOrderTest.paid(d, "1", order).getStringExtra("jj"));

		// Once the deposit is paid, the detail shows 1200 as the lowest offer with two decimals. A
		// lower bid of 1100 is then sent at once: the screen finishes without a pay screen, and
		// the shipper gets a message.
		depositPaid(order, me);
		Car_Goods_DetailActivity again = detail(order, shipper);
		assertEquals("1200.00", text(again, R.id.cz_price));
		click(again, R.id.cz_but);
		offer(ShadowDialog.getLatestDialog(), "1100");
		waitForToast("发送成功");
		assertTrue(again.isFinishing());
		assertNull(shadowOf(again).getNextStartedActivity());
		assertTrue(messages(shipper).toString().contains("车主竞价成功！"));
	}

	@Test
	public void takingTwiceBiddingTooLateAndBiddingWithSeveralCars() throws Exception {
		String shipper = shipper("公司");
		String fixed = publish(shipper, product("大米"), "客户出价", "1000");
		String late = publish(shipper, product("小麦"), "车主竞价", "1000");
		String open = publish(shipper, product("玉米"), "车主竞价", "1000");
		String other = driver(true), otherCar = car(other, "苏F" + other.substring(6));
		String me = driver(true);
		car(me, "苏G" + me.substring(6));
		Car_Goods_DetailActivity d = detail(fixed, shipper);
		// The first take of the fixed-price order goes to pay with status 0; taking it again gets
		// a toast and closes the detail.
		click(d, R.id.kh_but);
		CarTakeOrderTest.paid(d, "0", fixed);
		d = detail(fixed, shipper);
		click(d, R.id.kh_but);
		waitForToast("您已应标该货源");
		assertTrue(d.isFinishing());
		assertNull(shadowOf(d).getNextStartedActivity());

		d = detail(late, shipper);
		// Another driver bids 900, and the shipper's /EvaDriver.aspx call names him; after that,
		// this driver's bid of 800 is refused as too late.
		api("/driverbid2.aspx", "Username", other, "orderid", late, "carid", otherCar, "je", "900");
		api("/EvaDriver.aspx", "orderid", late, "Duser", other, "ctype", "电话联系");
		click(d, R.id.cz_but);
		offer(ShadowDialog.getLatestDialog(), "800");
		waitForToast("该货源已停止应标");
		assertTrue(d.isFinishing());
		assertNull(shadowOf(d).getNextStartedActivity());

		// With a second car, this driver gets the picker (request code 257 from the bid button,
		// two rows). Ticking only row 1 returns just that car's id; the bid dialog then opens, and
		// 950 goes to pay with status 1.
		String second = car(me, "苏H" + me.substring(6));
		d = detail(open, shipper);
		Car_MyCarActivity pick = CarTakeOrderTest.picker(d, R.id.cz_but, 257, 2);
		CarTakeOrderTest.tick(pick, 1, true);
		CarTakeOrderTest.confirm(pick, d, "[" + second + "]");
		offer(ShadowDialog.getLatestDialog(), "950");
		assertEquals("950", CarTakeOrderTest.paid(d, "1", open).getStringExtra("jj"));
	}
}
