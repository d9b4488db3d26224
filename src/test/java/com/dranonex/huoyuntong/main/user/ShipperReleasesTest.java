/*
 * Checks the shipper's view of orders after publication: the home list of releases with its
 * refresh and row buttons, the release detail screen with its photos and republishing, the bid
 * list with calling and awarding a driver, and a driver's details with ratings. Orders, bids and
 * ratings are created through ShipperBase and the server's calls before a screen starts, so every
 * screen reads real server state. Rows come from asking the adapter for a fresh view, which also
 * binds their buttons. Awarding goes through a dialog that either keeps phone contact or needs six
 * loading fields filled, and the outcome is checked on screen and on the server: status 已成交, the
 * driver's messages and the deal record.
 */
package com.dranonex.huoyuntong.main.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.dranonex.huoyuntong.R;
import com.dranonex.huoyuntong.util.MTool;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/** My releases, a release's detail, the bids and the award. */
public class ShipperReleasesTest extends ShipperBase {

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/**
	 * performClick returns true only when the view has a click listener, so the assertion also
	 * checks that the row wired the button.
	 */
	private static void tap(View row, int id) {
		assertTrue(row.findViewById(id).performClick());
	}

	/**
	 * Takes the next started intent and fails unless it targets the given screen.
	 */
	private static Intent opened(Activity from, Class<?> screen) {
		Intent intent = next(from);
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return intent;
	}

	@Test
	public void myReleasesListRefreshAndRowActions() throws Exception {
		String shipper = shipper(true);
		loggedIn(shipper);
		String cancelled = draft(shipper, "木材").getString("orderid");
		String published = order(shipper, "玻璃", "客户出价", "");
		User_MainActivity main = start(User_MainActivity.class);
		ListView list = main.findViewById(R.id.user_release_list);
		waitFor(() -> count(list) == 2);
		// Newest first: the published order, made after the draft, is row 0, and the draft that
		// was never published shows as 已取消.
		View pub = row(list, 0), can = row(list, 1);
		assertEquals("玻璃", text(pub, R.id.goods_name));
		assertEquals("已发布", text(pub, R.id.relaser_status));
		assertEquals("客户出价", text(pub, R.id.tv_cjfs));
		assertEquals("天河路1号", text(pub, R.id.start_address));
		assertEquals("查看应标", text(pub, R.id.bt_details));
		assertEquals("已取消", text(can, R.id.relaser_status));
		assertEquals("查看订单", text(can, R.id.bt_details));

		// bt_details opens the bids of a published order but the order details of a cancelled one.
		// Both use the extra key orderId, while detail_but uses orderid.
		tap(pub, R.id.bt_details);
		assertEquals(published, opened(main, User_BidActivity.class).getStringExtra("orderId"));
		tap(can, R.id.bt_details);
		assertEquals(cancelled, opened(main, User_OrderDetails.class).getStringExtra("orderId"));
		tap(pub, R.id.detail_but);
		assertEquals(published, opened(main, User_Release_Detail.class).getStringExtra("orderid"));

		order(shipper, "化肥", "车主竞价", "");
		// The new order appears only after pulling to refresh, so the count going from 2 to 3
		// shows the refresh reloaded the list.
		pull(main.findViewById(R.id.refreshableView));
		waitFor(() -> count(list) == 3);
		assertEquals("化肥", text(row(list, 0), R.id.goods_name));
	}

	@Test
	public void noReleasesShowsTheEmptyNote() {
		loggedIn(shipper(true));
		User_MainActivity main = start(User_MainActivity.class);
		// With no releases the count becomes 0, not -1, once an adapter is set, and the empty note
		// takes the list's place.
		waitFor(() -> count(main.findViewById(R.id.user_release_list)) == 0);
		assertEquals(View.VISIBLE, main.findViewById(R.id.tv_none).getVisibility());
		assertEquals(View.GONE, main.findViewById(R.id.refreshableView).getVisibility());
	}

	@Test
	public void releaseDetailShowsOrderAndPhotosAndRepublishes() throws Exception {
		String shipper = shipper(true);
		loggedIn(shipper);
		String a = server.base() + "/upload/a.jpg", b = server.base() + "/upload/b.jpg";
		// The photo field is a comma-and-space list with literal null entries; only the two URLs
		// may show, as the loop below checks slot by slot.
		String id = order(shipper, "瓷砖", "客户出价", a + ", " + b + ", null, null, null, null");
		User_Release_Detail rd = start(User_Release_Detail.class, new Intent().putExtra("orderid", id));
		waitFor(() -> text(rd, R.id.goods_name).equals("产品名称:瓷砖"));
		assertEquals("天河路1号", text(rd, R.id.start_addr));
		assertEquals("出价金额:1200元", text(rd, R.id.cj_price));
		assertEquals("数    量:1", text(rd, R.id.goods_num));
		assertEquals("发布状态：已发布", text(rd, R.id.release_state));
		assertEquals("状    态:未支付", text(rd, R.id.pay_state));
		int[] shown = {View.VISIBLE, View.VISIBLE, View.GONE, View.GONE, View.GONE, View.GONE};
		int[] pics = {R.id.iv_pic1, R.id.iv_pic2, R.id.iv_pic3, R.id.iv_pic4, R.id.iv_pic5, R.id.iv_pic6};
		for (int i = 0; i < 6; i++) {
			assertEquals("photo " + (i + 1), shown[i], rd.findViewById(pics[i]).getVisibility());
		}
		assertEquals(View.GONE, rd.findViewById(R.id.ll2).getVisibility());

		// Tapping a photo opens an enlarged dialog, and tapping the image inside closes it.
		click(rd, R.id.iv_pic2);
		Dialog big = ShadowDialog.getLatestDialog();
		assertTrue(big.isShowing());
		big.findViewById(R.id.iv_image).performClick();
		assertFalse(big.isShowing());

		click(rd, R.id.fond_stress);
		// With no bids the bid list toasts and has zero rows.
		User_BidActivity bids = start(User_BidActivity.class, opened(rd, User_BidActivity.class));
		waitForToast("暂无车主应标");
		assertEquals(0, count(bids.findViewById(R.id.lv_bid)));
		click(rd, R.id.fond_order);
		Intent details = opened(rd, User_OrderDetails.class);
		assertEquals(id, details.getStringExtra("orderId"));
		assertEquals("客户出价", details.getStringExtra("cjfs"));
		// A published order that has no deal yet can be republished, which closes the detail
		// screen.
		click(rd, R.id.go_release);
		waitForToast("重新发布成功");
		assertTrue(rd.isFinishing());
	}

	@Test
	public void detailOfADealtOrderOpensItsDetailsAndRefusesRepublishing() throws Exception {
		String shipper = shipper(true);
		loggedIn(shipper);
		String id = order(shipper, "钢管", "客户出价", "");
		// A bid followed by EvaDriver makes the order 已成交, after which republishing is refused and
		// the screen stays open.
		String driver = bid(id, null);
		api("/EvaDriver.aspx", "orderid", id, "Duser", driver, "ctype", "电话联系");
		User_Release_Detail rd = start(User_Release_Detail.class, new Intent().putExtra("orderid", id));
		waitFor(() -> text(rd, R.id.release_state).equals("发布状态：已成交"));
		click(rd, R.id.fond_order);
		User_OrderDetails details = start(User_OrderDetails.class, opened(rd, User_OrderDetails.class));
		waitFor(() -> text(details, R.id.tv_all_money).equals("订单金额：1200元"));
		click(rd, R.id.go_release);
		waitForToast("订单已成交，不能重新发布");
		assertFalse(rd.isFinishing());

		// Prefixing the id gives an order the server cannot find, so the detail screen toasts a
		// failed fetch.
		start(User_Release_Detail.class, new Intent().putExtra("orderid", "19000101" + id));
		waitForToast("获取信息失败");
	}

	/**
	 * Looks only at the driver's newest message (index 0); an empty list gives false.
	 */
	private static boolean told(String driver, String message) throws Exception {
		JSONArray list = api("/GetMessageList.aspx", "username", driver).getJSONArray("list");
		return list.length() > 0 && list.getJSONObject(0).getString("message").equals(message);
	}

	@Test
	public void bidsListCallAndAwardByPhone() throws Exception {
		String shipper = shipper(true);
		loggedIn(shipper);
		String id = order(shipper, "大米", "车主竞价", "");
		String first = bid(id, "1100"), second = bid(id, "1050");
		api("/PJ.aspx", "username", shipper, "Puser", first, "pf", "4", "ms", "准时送达");
		// The home screen is built before the award so that resuming it later shows a reload.
		ActivityController<User_MainActivity> home = Robolectric.buildActivity(User_MainActivity.class).setup();
		User_BidActivity ba = start(User_BidActivity.class, new Intent().putExtra("orderId", id));
		ListView list = ba.findViewById(R.id.lv_bid);
		waitFor(() -> count(list) == 2);
		View row = row(list, 0);
		assertEquals("王师傅", text(row, R.id.tv_name));
		// Row 0 is the first bidder at 1100 even though the second bid is lower; its rating of 4
		// and the dialled number below confirm which driver it is.
		assertEquals("目前最低：￥1100.00", text(row, R.id.tv_price));
		assertEquals("4分", text(row, R.id.tv_star_num));
		// Passing row 0's view as convertView rebinds it to the unrated driver; the label and bar
		// must reset instead of keeping the 4 stars.
		View reused = list.getAdapter().getView(1, row(list, 0), list);	// a row re-bound to the unrated driver
		assertEquals("暂无评分", text(reused, R.id.tv_star_num));
		assertEquals(0f, ((RatingBar) reused.findViewById(R.id.rb_star)).getRating(), 0.01);
		assertEquals(View.VISIBLE, row.findViewById(R.id.bt_comfirm).getVisibility());

		tap(row, R.id.bt_call);
		Intent dial = next(ba);
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:" + first, dial.getDataString());

		// Confirming with the dialog's default contact choice awards without any loading details.
		tap(row, R.id.bt_comfirm);
		Dialog award = ShadowDialog.getLatestDialog();
		award.findViewById(R.id.bt_confirm).performClick();
		waitFor(() -> !award.isShowing());
		assertEquals("0x0100", MTool.getNumString());
		// After the award both rows hide their award buttons.
		waitFor(() -> row(list, 0).findViewById(R.id.bt_comfirm).getVisibility() == View.GONE
				&& row(list, 1).findViewById(R.id.bt_comfirm).getVisibility() == View.GONE);
		assertEquals("已成交", info(id).getString("status"));
		// Only the winner's newest message is the award notice; the other bidder is not told.
		waitFor(() -> {
			try {
				return told(first, "货主已经确认您中标！");
			} catch (Exception e) {
				throw new AssertionError(e);
			}
		});
		assertFalse(told(second, "货主已经确认您中标！"));

		home.pause().resume();
		ListView releases = home.get().findViewById(R.id.user_release_list);
		waitFor(() -> count(releases) == 1 && text(row(releases, 0), R.id.relaser_status).equals("已成交"));
		assertEquals("0", MTool.getNumString());
	}

	@Test
	public void awardWithLoadingDetailsRefusesEachEmptyField() throws Exception {
		String shipper = shipper(true);
		loggedIn(shipper);
		String id = order(shipper, "面粉", "客户出价", "");
		String driver = bid(id, null);
		User_BidActivity ba = start(User_BidActivity.class, new Intent().putExtra("orderId", id));
		ListView list = ba.findViewById(R.id.lv_bid);
		waitFor(() -> count(list) == 1);
		View row = row(list, 0);
		// For 客户出价 the label shows the shipper's own price, 1200.00.
		assertEquals("客户出价：￥1200.00", text(row, R.id.tv_price));
		tap(row, R.id.bt_comfirm);
		Dialog award = ShadowDialog.getLatestDialog();
		// rb_write shows the detail fields and hides the phone section.
		award.findViewById(R.id.rb_write).performClick();
		assertEquals(View.VISIBLE, award.findViewById(R.id.rl_details).getVisibility());
		assertEquals(View.GONE, award.findViewById(R.id.ll_phone).getVisibility());
		fillRefusingEmpties(award);
		waitFor(() -> !award.isShowing());
		// The deal record, read as the driver, holds the names and address filled in the dialog.
		org.json.JSONObject deal = api("/GetTbinfobyDriver.aspx", "orderid", id, "username", driver);
		assertEquals("张三", deal.getString("fb_cname"));
		assertEquals("长沙岳麓区麓山路2号", deal.getString("fb_ddaddress"));
	}

	/** Presses 确认 with each detail still empty (its toast), fills it, and presses once more with all filled. */
	private static void fillRefusingEmpties(Dialog award) {
		// The three arrays run in parallel, in the order the dialog checks the fields: each press
		// is refused by the first field still empty, so reordering any array breaks the expected
		// toasts.
		int[] ids = {R.id.et_send_name, R.id.et_send_phone, R.id.et_send_address, R.id.et_get_name, R.id.et_get_phone,
				R.id.et_get_address};
		String[] refusals = {"请填写发货人姓名", "请填写发货人联系电话", "请填写发货详细地址", "请填写收货人姓名", "请填收货人联系电话",
				"请填写收货详细地址"};
		String[] values = {"张三", "13800000001", "广州天河路1号", "李四", "13800000002", "长沙岳麓区麓山路2号"};
		for (int i = 0; i < ids.length; i++) {
			award.findViewById(R.id.bt_confirm).performClick();
			assertEquals(refusals[i], toast());
			((TextView) award.findViewById(ids[i])).setText(values[i]);
		}
		award.findViewById(R.id.bt_confirm).performClick();
	}

	@Test
	public void driverDetailsShowRatingsAndAcceptWhileAStaleListIsRefused() throws Exception {
		String shipper = shipper(true);
		loggedIn(shipper);
		String id = order(shipper, "饮料", "车主竞价", "");
		String first = bid(id, "980");
		bid(id, "990");
		api("/PJ.aspx", "username", shipper, "Puser", first, "pf", "5", "ms", "装卸仔细");
		User_BidActivity ba = start(User_BidActivity.class, new Intent().putExtra("orderId", id));
		ListView list = ba.findViewById(R.id.lv_bid);
		waitFor(() -> count(list) == 2);
		// Tapping the row body opens that driver's details, keyed by his phone.
		tap(row(list, 0), R.id.ll_bid);
		Intent intent = opened(ba, User_DriverDetails.class);
		assertEquals(first, intent.getStringExtra("phone"));
		User_DriverDetails dd = start(User_DriverDetails.class, intent);
		assertEquals("目前最低：￥980.00", text(dd, R.id.tv_price));
		ListView ratings = dd.findViewById(R.id.lv_assess);
		waitFor(() -> count(ratings) == 1);
		assertEquals("5分", text(dd, R.id.tv_star_num));
		assertEquals("装卸仔细", text(row(ratings, 0), R.id.tv_msg));
		assertEquals(View.VISIBLE, dd.findViewById(R.id.bt_comfirm).getVisibility());
		click(dd, R.id.bt_comfirm);
		Dialog award = ShadowDialog.getLatestDialog();
		// Choosing write with empty fields is refused; switching back to call lets the award go
		// through.
		award.findViewById(R.id.rb_write).performClick();
		award.findViewById(R.id.bt_confirm).performClick();
		assertEquals("请填写发货人姓名", toast());
		award.findViewById(R.id.rb_call).performClick();
		award.findViewById(R.id.bt_confirm).performClick();
		waitForToast("确认成功！");
		assertTrue(dd.isFinishing());
		assertEquals("已成交", info(id).getString("status"));

		// The bid list was loaded before this award, so its second row still offers one; the
		// server refuses it and the row then hides its button.
		tap(row(list, 1), R.id.bt_comfirm);
		ShadowDialog.getLatestDialog().findViewById(R.id.bt_confirm).performClick();
		waitForToast("确认失败");
		waitFor(() -> row(list, 1).findViewById(R.id.bt_comfirm).getVisibility() == View.GONE);
	}

	private static boolean refreshing(Activity screen) {
		// The header's progress bar is visible only while a refresh runs.
		return screen.findViewById(R.id.refreshableView).findViewById(R.id.progress_bar).getVisibility() == View.VISIBLE;
	}

	@Test
	public void failedRefreshClosesTheHeader() throws Exception {
		String shipper = shipper(true);
		loggedIn(shipper);
		String id = order(shipper, "大米", "车主竞价", "");
		User_MainActivity main = start(User_MainActivity.class);
		waitFor(() -> count(main.findViewById(R.id.user_release_list)) == 1);
		User_BidActivity ba = start(User_BidActivity.class, new Intent().putExtra("orderId", id));
		waitForToast("暂无车主应标");
		// Offline, both refreshes fail; each header shows right after the pull and must close
		// again on its own.
		offline();
		pull(main.findViewById(R.id.refreshableView));
		pull(ba.findViewById(R.id.refreshableView));
		assertTrue(refreshing(main) && refreshing(ba));
		waitFor(() -> !refreshing(main) && !refreshing(ba));
	}

	@Test
	public void releaseDetailWithABracketedPhotoListOrNotYetLoaded() throws Exception {
		String shipper = shipper(true);
		loggedIn(shipper);
		String a = server.base() + "/upload/a.jpg", b = server.base() + "/upload/b.jpg";
		String id = order(shipper, "瓷砖", "客户出价", "[" + a + ", " + b + "]");
		User_Release_Detail rd = start(User_Release_Detail.class, new Intent().putExtra("orderid", id));
		waitFor(() -> text(rd, R.id.goods_name).equals("产品名称:瓷砖"));
		// The brackets around the list are stripped, so s1 and s2 hold the bare URLs.
		assertEquals(a, ReflectionHelpers.getField(rd, "s1"));
		assertEquals(b, ReflectionHelpers.getField(rd, "s2"));

		// Offline the detail never loads, and tapping the first photo still opens the dialog.
		offline();
		User_Release_Detail early = start(User_Release_Detail.class, new Intent().putExtra("orderid", id));
		click(early, R.id.iv_pic1);
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
	}
}
