/*
 * Drives the shipper's side of publishing under Robolectric: switching the main screen's tabs, the
 * gate that sends unapproved shippers to verification, the release form's field-by-field checks,
 * and the payment screen that publishes the order and hands off to PayActivity. Each test makes
 * its own shipper through ShipperBase, logs in, and then either fills the form through the same
 * pickers a user would use or builds a draft on the server and starts User_Release_PayActivity
 * with the extras the form would send. The private helpers wrap one picker each and end by idling
 * the main looper, so posted callbacks and broadcasts land before the next assertion. Results are
 * checked on screen and also by reading the order back from the server through info.
 */
package com.dranonex.huoyuntong.main.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.dranonex.huoyuntong.R;
import com.dranonex.huoyuntong.main.PayActivity;
import com.dranonex.huoyuntong.util.MTool;
import com.mrwujay.cascade.activity.Add_AddressActivity;

import hyt.pay.PayService;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Calendar;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/** The shipper's home, the publish gate, the publish form and finishing the publication. */
public class ShipperPublishTest extends ShipperBase {

	/**
	 * Idles the main looper first because the fragment change a tab click commits runs later;
	 * without it findFragmentById would still return the previous tab's fragment.
	 */
	private static Fragment shown(User_MainActivity main) {
		idle();
		return main.getSupportFragmentManager().findFragmentById(R.id.frame_content);
	}

	@Test
	public void homeShowsMyReleasesAndTabsSwitch() {
		loggedIn(shipper(true));
		User_MainActivity main = start(User_MainActivity.class);
		assertTrue(shown(main) instanceof User_Fragment_HomePage);
		assertEquals("我的发布", text(main, R.id.tv_position));
		click(main, R.id.tab_relaase);
		assertTrue(shown(main) instanceof User_Fragment_Release);
		click(main, R.id.tab_main);
		assertTrue(shown(main) instanceof User_Fragment_Main);
		click(main, R.id.tab_home);
		assertTrue(shown(main) instanceof User_Fragment_HomePage);
	}

	/**
	 * Runs two shippers in turn: the unapproved one gets a dialog whose bt_now opens verification
	 * and whose bt_cancel closes it, and the approved one, in a fresh main screen, goes straight
	 * to the release form.
	 */
	@Test
	public void publishGateAsksUnverifiedShippersToVerify() {
		loggedIn(shipper(false));
		User_MainActivity main = start(User_MainActivity.class);
		click(main, R.id.tab_relaase);
		// The returned fragment is ignored; the call only lets the tab switch settle so that
		// bt_release exists before it is clicked.
		shown(main);
		click(main, R.id.bt_release);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		dialog.findViewById(R.id.bt_now).performClick();
		assertEquals(User_AuthenticationActivity.class.getName(), next(main).getComponent().getClassName());
		dialog.findViewById(R.id.bt_cancel).performClick();
		assertFalse(dialog.isShowing());

		loggedIn(shipper(true));
		main = start(User_MainActivity.class);
		click(main, R.id.tab_relaase);
		shown(main);
		click(main, R.id.bt_release);
		assertEquals(User_Release_Activity.class.getName(), next(main).getComponent().getClassName());
	}

	/** The cascade picker: province at index p (its first city and district), confirmed; its broadcast reaches the form. */
	private static void region(Activity form, int id, int p) {
		// Robolectric records the started intent without launching the screen, so the picker is
		// started by hand from that intent. Index p is a row in its province list, and the default
		// city and district are kept.
		click(form, id);
		Intent intent = next(form);
		Add_AddressActivity picker = start(Add_AddressActivity.class, intent);
		shadowOf((ListView) picker.findViewById(R.id.id_province)).performItemClick(p);
		click(picker, R.id.btn_confirm);
		idle();
	}

	/** The address search: types the text, picks the first row; the result goes back to the form. */
	private static void address(Activity form, int id, String text) {
		click(form, id);
		Intent intent = next(form);
		// Starting the search from the form's own intent lets receiveResult below match the result
		// to the request the form made.
		User_ChooseAddressActivity search = start(User_ChooseAddressActivity.class, intent);
		type(search, R.id.et_address, text);
		ListView rows = search.findViewById(R.id.lv_address);
		// The rows come from an asynchronous lookup, so this waits for at least one; count gives
		// -1 while no adapter is set, which the check also rejects.
		waitFor(() -> count(rows) > 0);
		shadowOf(rows).performItemClick(0);
		assertTrue(search.isFinishing());
		// Picking a row finishes the search screen. Its result code and intent are passed back by
		// hand with the original intent, because Robolectric does not route results between
		// activities.
		shadowOf(form).receiveResult(intent, shadowOf(search).getResultCode(), shadowOf(search).getResultIntent());
		idle();
	}

	/** The date-time dialog: the same time of day, days from today, confirmed. */
	private static void pick(Activity form, int id, int days) {
		click(form, id);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// The date is today plus days: days 2 on the 10th sets the picker to the 12th. Only the
		// date is changed, so the dialog's time of day is kept.
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DAY_OF_MONTH, days);
		((DatePicker) dialog.findViewById(R.id.datepicker)).updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH),
				c.get(Calendar.DAY_OF_MONTH));
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
	}

	private static void select(Activity form, int id, int position) {
		((Spinner) form.findViewById(id)).setSelection(position, false);
		idle();
	}

	/**
	 * A press on next that is refused must show exactly this toast.
	 */
	private static void refusedWith(Activity form, String text) {
		click(form, R.id.release_next);
		assertEquals(text, toast());
	}

	/**
	 * The form validates fields in a fixed order, and each refusedWith names the first one still
	 * missing, so the steps must stay in this order or the expected toasts shift.
	 */
	@Test
	public void publishAnOrderFromTheForm() throws Exception {
		loggedIn(shipper(true));
		User_Release_Activity form = start(User_Release_Activity.class);
		refusedWith(form, "请选择发货地址");
		region(form, R.id.start_addr, 0);
		assertTrue(text(form, R.id.start_addr).length() > 0);
		refusedWith(form, "请填写详细地址");
		address(form, R.id.tv_start_addr, "人民路100号");
		assertEquals("人民路100号", text(form, R.id.tv_start_addr));
		refusedWith(form, "请选择收货地址");
		// Tapping the destination detail before a destination city is chosen is refused with a
		// toast instead of opening the search.
		click(form, R.id.tv_end_addr);
		assertEquals("请先选择收货城市", toast());
		region(form, R.id.end_addr, 3);
		refusedWith(form, "请填写详细地址");
		address(form, R.id.tv_end_addr, "解放路8号");
		// Once both addresses are set the form toasts a distance ending in 公里; the toast itself is
		// the assertion message, so a failure shows what was toasted.
		assertTrue(toast(), toast().endsWith("公里"));
		refusedWith(form, "请选择出发时间");
		pick(form, R.id.start_time, 2);
		refusedWith(form, "请选择到达时间");
		pick(form, R.id.end_time, 3);
		refusedWith(form, "请输入货物名称");
		type(form, R.id.goods_name, "钢材");
		type(form, R.id.goods_weight, "12.5");
		// Position 1 of sp_cjfs and position 2 of sp_type give 车主竞价 and 集装箱 with size 40 on the
		// server, as asserted below; that truck type shows sp_length1 in place of sp_length and
		// gives lengths in 尺.
		select(form, R.id.sp_cjfs, 1);
		select(form, R.id.sp_type, 2);
		assertEquals(View.VISIBLE, form.findViewById(R.id.sp_length1).getVisibility());
		assertEquals(View.GONE, form.findViewById(R.id.sp_length).getVisibility());
		assertEquals("尺", text(form, R.id.tv_m));
		click(form, R.id.release_next);
		// The payment screen starts only after an asynchronous step, so this waits until some
		// activity has been started.
		waitFor(() -> shadowOf(form).peekNextStartedActivity() != null);
		Intent pay = next(form);
		assertEquals(User_Release_PayActivity.class.getName(), pay.getComponent().getClassName());
		assertEquals("车主竞价", pay.getStringExtra("jjtype"));
		assertEquals("18", pay.getStringExtra("jjtime"));
		JSONObject order = info(pay.getStringExtra("orderid"));
		assertEquals("钢材", order.getString("product"));
		assertEquals("集装箱", order.getString("ystype"));
		assertEquals("40", order.getString("csize"));
		// The bzj extra is the server's bzj rounded to a whole number: "325.3" becomes 325, then
		// "325".
		assertEquals(String.valueOf(Math.round(Float.parseFloat(order.getString("bzj")))), pay.getStringExtra("bzj"));
		// The order is still a draft (待发布) here; only the payment screen publishes it.
		assertEquals("待发布", order.getString("status"));
	}

	private static int visibility(Activity form, int id) {
		return form.findViewById(id).getVisibility();
	}

	@Test
	public void formChecksWeightTruckTypeDeadlineAndDistance() {
		loggedIn(shipper(true));
		User_Release_Activity form = start(User_Release_Activity.class);
		// Weight keeps at most two decimals: typing "12.345" leaves "12.34".
		type(form, R.id.goods_weight, "12.345");
		assertEquals("12.34", text(form, R.id.goods_weight));
		// A second dot is refused with a toast and dropped, leaving "1.2".
		type(form, R.id.goods_weight, "1.2.");
		assertEquals("已经输入\".\"不能重复输入", toast());
		assertEquals("1.2", text(form, R.id.goods_weight));

		CheckBox danger = form.findViewById(R.id.cb_is_danger);
		// Truck type 3 ticks the danger box and locks it, and shows the dangerous-goods rows. Type
		// 4 switches to sp_hlength, and type 0 unlocks and clears the box and brings back lengths
		// in 米.
		select(form, R.id.sp_type, 3);
		assertTrue(danger.isChecked() && !danger.isClickable());
		assertEquals(View.VISIBLE, visibility(form, R.id.sp_lengthDangers));
		assertEquals(View.VISIBLE, visibility(form, R.id.sp_isdangerYes));
		assertEquals(View.VISIBLE, visibility(form, R.id.ll_is_danger));
		select(form, R.id.sp_type, 4);
		assertEquals(View.VISIBLE, visibility(form, R.id.sp_hlength));
		assertEquals(View.GONE, visibility(form, R.id.sp_lengthDangers));
		select(form, R.id.sp_type, 0);
		assertTrue(!danger.isChecked() && danger.isClickable());
		assertEquals(View.GONE, visibility(form, R.id.ll_is_danger));
		assertEquals(View.VISIBLE, visibility(form, R.id.sp_length));
		assertEquals("米", text(form, R.id.tv_m));

		// The arrival time cannot be picked before a pickup time exists.
		click(form, R.id.end_time);
		assertEquals("请选择取货时间", toast());
		// With pickup one day out, close time 7 passes the pickup deadline, so the start time is
		// cleared. Picking 3 and 4 days out afterwards still leaves a close time the form refuses
		// at the next press.
		pick(form, R.id.start_time, 1);
		select(form, R.id.sp_close_time, 7);
		assertEquals("超出取货截止时间!", toast());
		assertEquals("", text(form, R.id.start_time));
		pick(form, R.id.start_time, 3);
		pick(form, R.id.end_time, 4);

		// Identical region and street at both ends gives a distance of 0 公里. Once the close time
		// is fixed, the form refuses this pair of addresses.
		region(form, R.id.start_addr, 0);
		address(form, R.id.tv_start_addr, "人民路1号");
		region(form, R.id.end_addr, 0);
		address(form, R.id.tv_end_addr, "人民路1号");
		assertEquals("0公里", toast());
		type(form, R.id.goods_name, "家具");
		refusedWith(form, "请选重新选择截止时间");
		select(form, R.id.sp_close_time, 3);
		refusedWith(form, "请重新选择地址");
		// No refused press in this test may have started any screen.
		assertEquals(null, shadowOf(form).getNextStartedActivity());
	}

	@Test
	public void refusedQuoteAndUnpaidPaymentKeepTheShipperThere() throws Exception {
		String shipper = shipper(true);
		loggedIn(shipper);
		// The form is kept as a controller so it can be paused and resumed later, as when the user
		// comes back to it. Whether it then finishes shows whether the payment succeeded.
		ActivityController<User_Release_Activity> form = Robolectric.buildActivity(User_Release_Activity.class).setup();
		// The draft is made on the server directly, and the pay screen gets the extras the form
		// would have sent.
		String id = draft(shipper, "纸箱").getString("orderid");
		User_Release_PayActivity pa = start(User_Release_PayActivity.class, new Intent().putExtra("orderid", id)
				.putExtra("ckbj", "3253").putExtra("bzj", "325").putExtra("jjtype", "车主竞价").putExtra("jjtime", "6"));
		// A quote of 0 is refused, the screen stays, and the publish button is clickable again for
		// a retry.
		type(pa, R.id.bj, "0");
		click(pa, R.id.release_but);
		waitForToast("请输入正确的报价");
		assertFalse(pa.isFinishing());
		assertTrue(pa.findViewById(R.id.release_but).isClickable());
		type(pa, R.id.bj, "700");
		click(pa, R.id.release_but);
		waitFor(pa::isFinishing);
		// The bidding type on the server comes from the jjtype extra here, since the radio buttons
		// are left alone.
		assertEquals("车主竞价", info(id).getString("cjfs"));
		PayActivity pay = start(PayActivity.class, next(pa));
		// PayService's paid field is not set in this test, so the payment ends at 支付未完成 and the
		// pay screen stays open.
		click(pay, R.id.pay_but);
		waitFor(() -> "支付未完成".equals(text(pay, R.id.pay_state)));
		assertFalse(pay.isFinishing());
		assertEquals("0", MTool.getNumString());
		// After the unfinished payment, resuming the form neither closes it nor starts another
		// screen.
		form.pause().resume();
		assertFalse(form.get().isFinishing());
		assertEquals(null, shadowOf(form.get()).getNextStartedActivity());
	}

	private static File photo() throws Exception {
		// A real 40×30 JPEG at quality 90, so the upload has an image that can be decoded.
		File file = File.createTempFile("cargo", ".jpg");
		try (FileOutputStream out = new FileOutputStream(file)) {
			Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		return file;
	}

	@Test
	public void finishPublishingPayAndReturnHome() throws Exception {
		String shipper = shipper(true);
		loggedIn(shipper);
		ActivityController<User_Release_Activity> form = Robolectric.buildActivity(User_Release_Activity.class).setup();
		String id = draft(shipper, "水泥").getString("orderid");
		User_Release_PayActivity pa = start(User_Release_PayActivity.class, new Intent().putExtra("orderid", id)
				.putExtra("ckbj", "3253").putExtra("bzj", "325").putExtra("jjtype", "客户出价").putExtra("jjtime", "18"));
		assertEquals("( 参考报价:3253元/车)", text(pa, R.id.ck_bj));
		assertEquals("325", text(pa, R.id.bzj));

		click(pa, R.id.iv_pic1);
		// The dialog's btn_take_photo opens the gallery (GET_CONTENT, as asserted); the chosen
		// file comes back as a file Uri through receiveResult.
		ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.btn_take_photo).performClick();
		Intent gallery = next(pa);
		assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());
		shadowOf(pa).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo())));
		waitForToast("上传图片成功");
		// After one upload the next slot appears while the one after stays invisible, so slots are
		// revealed one at a time.
		assertEquals(View.VISIBLE, pa.findViewById(R.id.iv_pic2).getVisibility());
		assertEquals(View.INVISIBLE, pa.findViewById(R.id.iv_pic3).getVisibility());

		click(pa, R.id.release_but);
		// An empty quote is refused with a toast before anything else happens.
		assertEquals("请输入报价", toast());
		type(pa, R.id.bj, "900");
		click(pa, R.id.release_but);
		waitFor(pa::isFinishing);
		Intent payment = next(pa);
		assertEquals(PayActivity.class.getName(), payment.getComponent().getClassName());
		assertEquals("2", payment.getStringExtra("status"));
		assertEquals("325", payment.getStringExtra("bzj"));
		assertEquals(id, payment.getStringExtra("orderid"));
		JSONObject order = info(id);
		assertEquals("已发布", order.getString("status"));
		// The stored img is an upload URL on the local test server, on whatever port it runs.
		assertTrue(order.getString("img"), order.getString("img").matches("http://127\\.0\\.0\\.1:\\d+/upload/\\S+"));

		// Sets PayService's static paid flag through reflection so that pressing pay completes the
		// payment.
		ReflectionHelpers.setStaticField(PayService.class, "paid", true);
		PayActivity pay = start(PayActivity.class, payment);
		assertEquals("发布保证金", text(pay, R.id.product_subject));
		assertEquals("325元", text(pay, R.id.product_price));
		click(pay, R.id.pay_but);
		waitFor(pay::isFinishing);
		assertEquals("0120", MTool.getNumString());
		// Once payment has succeeded, resuming the form closes it and starts the main screen.
		form.pause().resume();
		assertTrue(form.get().isFinishing());
		Intent home = next(form.get());
		assertEquals(User_MainActivity.class.getName(), home.getComponent().getClassName());
		User_MainActivity main = start(User_MainActivity.class, home);
		ListView list = main.findViewById(R.id.user_release_list);
		// This shipper has only this order, so the home list settles at one row once it has
		// loaded.
		waitFor(() -> count(list) == 1);
		assertEquals("水泥", ((TextView) row(list, 0).findViewById(R.id.goods_name)).getText().toString());
		assertEquals("已发布", ((TextView) row(list, 0).findViewById(R.id.relaser_status)).getText().toString());
	}

	/** A file through the picker's gallery button into the photo slot. */
	private static void gallery(Activity pa, int slot, File file) {
		click(pa, slot);
		ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.btn_take_photo).performClick();
		// next(pa) takes the gallery intent the dialog started, so the result answers that
		// request.
		shadowOf(pa).receiveResult(next(pa), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)	// decodes files for real: an empty one stays empty and the upload is refused
	public void biddingTypeAndPhotosAsThePaymentScreenPublishesThem() throws Exception {
		String shipper = shipper(true);
		loggedIn(shipper);
		String id = draft(shipper, "石材").getString("orderid");
		User_Release_PayActivity pa = start(User_Release_PayActivity.class, new Intent().putExtra("orderid", id)
				.putExtra("ckbj", "3253").putExtra("bzj", "325").putExtra("jjtype", "客户出价").putExtra("jjtime", "18"));
		assertTrue(((RadioButton) pa.findViewById(R.id.kehu_paice)).isChecked());
		click(pa, R.id.chezhu_price);
		gallery(pa, R.id.iv_pic1, photo());
		waitForToast("上传图片成功");
		gallery(pa, R.id.iv_pic2, File.createTempFile("empty", ".jpg"));
		waitForToast("没有收到图片");
		type(pa, R.id.bj, "800");
		click(pa, R.id.release_but);
		waitFor(pa::isFinishing);
		JSONObject order = info(id);
		assertEquals("车主竞价", order.getString("cjfs"));
		assertTrue(order.getString("img"), order.getString("img").matches("http://127\\.0\\.0\\.1:\\d+/upload/\\S+"));
	}
}
