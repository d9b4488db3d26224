/*
 * Drives the shipper's screens under Robolectric against the test server that AppTest supplies,
 * and checks what each screen shows, sends and starts. Most tests first build an awarded order
 * through dealt(). That method registers a shipper and a driver, publishes and awards an order
 * through api() calls, binds the driver's box with bind() and logs the shipper in; delivered()
 * then moves the order on. Screens are opened with start(), awaited with waitFor(), and checked
 * through view ids, toasts and the next started intent that opens() collects. field() and stored()
 * read private state of activities, map objects and the server's store by reflection, holding the
 * store's lock while copying from it.
 */
package com.dranonex.huoyuntong.main.user.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.model.LatLng;
import com.dranonex.huoyuntong.AppTest;
import com.dranonex.huoyuntong.R;
import com.dranonex.huoyuntong.main.AssessOthersActivity;
import com.dranonex.huoyuntong.main.MyAssessActivity;
import com.dranonex.huoyuntong.main.MyBalanceActivity;
import com.dranonex.huoyuntong.main.MyBalanceDetailsActivity;
import com.dranonex.huoyuntong.main.MyFollowActivity;
import com.dranonex.huoyuntong.main.MyNewsActivity;
import com.dranonex.huoyuntong.main.PayActivity;
import com.dranonex.huoyuntong.main.SettingActivity;
import com.dranonex.huoyuntong.main.user.User_AuthenticationActivity;
import com.dranonex.huoyuntong.main.user.User_Complain_Activity;
import com.dranonex.huoyuntong.main.user.User_ComplainToDriver_Activity;
import com.dranonex.huoyuntong.main.user.User_MainActivity;
import com.dranonex.huoyuntong.main.user.User_MapActivity;
import com.dranonex.huoyuntong.main.user.User_OrderDetails;
import com.dranonex.huoyuntong.main.user.User_RegisterActivity;
import com.dranonex.huoyuntong.main.user.User_Release_PayActivity;
import com.dranonex.huoyuntong.main.user.User_TrailActivity;
import com.dranonex.huoyuntong.util.MTool;
import com.dranonex.huoyuntong.util.PreferenceUtils;

import cn.jpush.im.android.api.JMessageClient;
import cn.jpush.im.api.BasicCallback;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The shipper's dealt order, appeal, complaint, rating, tracking, verification and "我的". */
public class UserOrderTest extends AppTest {
	/** A shipper's order awarded to a driver whose truck (plate cph) carries box tbox: 已成交. */
	private static final class Deal {
		/**
		 * Filled in by dealt(). shipper and driver are the phone numbers register() returns, order
		 * is the id the server gives back, and cph and tbox are derived from the driver's number.
		 */
		String shipper, driver, order, cph, tbox;
	}

	/**
	 * cjfs picks the award route. "车主竞价" makes the driver bid 1400 through driverbid2; any other
	 * value takes the order through driverbid at the asked bj of 1500. Later tests rely on this:
	 * they expect 订单金额 1500 and, for the driver bid, a 100 refund.
	 */
	private static Deal dealt(String cjfs) {
		Deal d = new Deal();
		d.shipper = register("客户");
		d.driver = register("车主");
		// The box id is the driver's number with a T in front, so the box differs whenever the
		// driver's number does.
		d.tbox = "T" + d.driver;
		// substring(6) keeps the driver's number from its seventh character on, so a number
		// shorter than six characters throws. For 13800001234 the plate is 京A01234.
		d.cph = "京A" + d.driver.substring(6);
		// The order is created first, with pickup and delivery times in the future. optString
		// gives an empty string rather than throwing when orderid is absent.
		d.order = api("/order.aspx", "Username", d.shipper, "product", "钢材", "sl", "10", "zl", "20", "ystype", "厢式车",
				"stime", "1900-12-12 12:00:00", "ctime", "2030-01-01 08:00", "dtime", "2030-01-02 08:00", "cprovince", "北京市",
				"ccity", "北京市", "carea", "朝阳区", "caddress", "建国路1号", "dprovince", "天津市", "dcity", "天津市",
				"darea", "和平区", "daddress", "南京路2号", "distance", "120").optString("orderid");
		// Publishing sets the pricing mode cjfs, a bid price bj of 1500 and paystatus 0. Each ok()
		// call stops the test unless errcode is "0".
		ok(api("/order_fb.aspx", "orderid", d.order, "img", "", "jjtype", cjfs, "jjtime", "24", "bj", "1500", "paystatus", "0"));
		// The car added here is the one whose tid is read back from GetCarList below and used in
		// the bid.
		ok(api("/Addcar.aspx", "Username", d.driver, "driver", "王师傅", "cartype", "厢式车", "cph", d.cph, "tboxid", d.tbox));
		bind(d);
		// Takes the first car's tid. optJSONArray returns null when list is missing, so a reply
		// without it makes this line throw NullPointerException.
		String car = api("/GetCarList.aspx", "username", d.driver).optJSONArray("list").optJSONObject(0).optString("tid");
		if (cjfs.equals("车主竞价")) {
			ok(api("/driverbid2.aspx", "Username", d.driver, "orderid", d.order, "carid", car, "je", "1400"));
		} else {
			ok(api("/driverbid.aspx", "Username", d.driver, "orderid", d.order, "carid", car));
		}
		// EvaDriver with Duser picks the driver for the order, after which the order reads 已成交.
		// The shipper is logged in last so that the screens started afterwards run as the shipper.
		ok(api("/EvaDriver.aspx", "orderid", d.order, "Duser", d.driver, "ctype", "电话联系"));
		loggedIn(d.shipper);
		return d;
	}

	/** The box bound to the plate on the tbox platform (its reply is a JSON array, which api() does not read). */
	private static void bind(Deal d) {
		// The form body is built by hand: data= followed by the URL-encoded, one-element array
		// that binds tbox, cph and the driver.
		try {
			HttpURLConnection c = (HttpURLConnection) new URL(server.base() + "/api/BindUserHyd.aspx").openConnection();
			// With doOutput set, HttpURLConnection sends the body as a POST.
			c.setDoOutput(true);
			try (OutputStream out = c.getOutputStream()) {
				out.write(("data=" + URLEncoder.encode("[{\"tboxid\":\"" + d.tbox + "\",\"cph\":\"" + d.cph + "\",\"userid\":\""
						+ d.driver + "\"}]", "UTF-8")).getBytes("UTF-8"));
			}
			// Reading the input stream sends the request and waits for the reply. The check only
			// asks that the box id appear somewhere in the returned text.
			try (InputStream in = c.getInputStream()) {
				assertTrue(new String(in.readAllBytes(), "UTF-8").contains(d.tbox));
			}
		} catch (IOException e) {
			// An I/O failure becomes a test failure instead of a checked exception, so callers
			// need no throws clause.
			throw new AssertionError(e);
		}
	}

	/**
	 * The reply's full text is the assertion message, so a failing call shows what the server
	 * answered. A missing errcode reads as an empty string and fails too.
	 */
	private static void ok(JSONObject reply) {
		assertEquals(reply.toString(), "0", reply.optString("errcode"));
	}

	/** The driver starts the trip and (when arrived) the shipper confirms it: 等待付款. */
	private static void delivered(Deal d, boolean arrived) {
		// StartTransport by the driver puts the order into 运输中. Without arrived, receipt is left
		// to the screen or to a later ConfirmArrive call, as theDealtOrder and trackTheTruck do.
		ok(api("/StartTransport.aspx", "username", d.driver, "orderid", d.order));
		if (arrived) {
			ok(api("/ConfirmArrive.aspx", "username", d.shipper, "orderid", d.order));
		}
	}

	/**
	 * The status is loaded after the screen opens, so this waits until tv_status shows the
	 * expected text before returning the screen.
	 */
	private static User_OrderDetails details(Deal d, String cjfs, String status) {
		User_OrderDetails od = start(User_OrderDetails.class, new Intent().putExtra("orderId", d.order).putExtra("cjfs", cjfs));
		waitFor(() -> status.equals(text(od, R.id.tv_status)));
		return od;
	}

	/**
	 * Only VISIBLE counts; INVISIBLE and GONE both read as not shown. An id missing from the
	 * layout makes findViewById return null and this throw.
	 */
	private static boolean shown(Activity a, int id) {
		return a.findViewById(id).getVisibility() == View.VISIBLE;
	}

	/** Clicks until the screen opens the next one (some wait for a reply first) and returns its intent. */
	private static Intent opens(Activity a, int id, Class<?> type) {
		// A one-slot array lets the lambda hand back the intent it found.
		Intent[] next = new Intent[1];
		waitFor(() -> {
			// The click is repeated on every poll, because a screen still waiting for a server
			// reply starts nothing yet. getNextStartedActivity consumes the intent it returns.
			a.findViewById(id).performClick();
			return (next[0] = shadowOf(a).getNextStartedActivity()) != null;
		});
		// Fails when the click opened a different screen from type.
		assertEquals(type.getName(), next[0].getComponent().getClassName());
		return next[0];
	}


	/** A photo picked from the gallery: the select_pic_layout dialog, then the gallery's answer with a jpg file. */
	private static void pickPhoto(Activity a, int slot) {
		pickPhoto(a, slot, false);
	}

	/** The same; empty: the file picked is empty, and the server's upload refuses it. */
	private static void pickPhoto(Activity a, int slot, boolean empty) {
		// Clicking the slot shows the picker dialog. Its btn_take_photo starts the gallery
		// request, ACTION_GET_CONTENT, while cancelCamera reaches the camera through
		// btn_pick_photo.
		click(a, slot);
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_take_photo).performClick();
		IntentForResult asked = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_GET_CONTENT, asked.intent.getAction());
		try {
			// The temp file lives in the app's cache dir, and its file Uri goes back as the
			// gallery's answer.
			File f = File.createTempFile("photo", ".jpg", RuntimeEnvironment.getApplication().getCacheDir());
			try (FileOutputStream out = new FileOutputStream(f)) {
				if (!empty) {
					// A 40 by 30 bitmap compressed as JPEG at quality 90 gives a real, decodable
					// image. With empty set, the file stays at zero bytes.
					Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
				}
			}
			// receiveResult delivers RESULT_OK, with the request code of the intent the activity
			// asked for, to its onActivityResult, which starts the upload.
			shadowOf(a).receiveResult(asked.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(f)));
		} catch (IOException e) {
			throw new AssertionError(e);
		}
	}

	/**
	 * Reads a private field declared on the object's own class. getDeclaredField does not search
	 * superclasses, so a field declared higher up fails as an AssertionError.
	 */
	private static Object field(Object o, String name) {
		try {
			Field f = o.getClass().getDeclaredField(name);
			f.setAccessible(true);
			return f.get(o);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	/** What the server keeps for an order (its appeals or complaints). */
	@SuppressWarnings("unchecked")
	private static List<Map<String, Object>> stored(String order, String list) {
		// The store is locked while the list is copied, so the copy is not taken while another
		// holder of the same lock changes it; the caller then reads the copy freely. An unknown
		// order or list name throws.
		Object store = field(server, "store");
		synchronized (store) {
			return new ArrayList<>((List<Map<String, Object>>) field(((Map<String, ?>) field(store, "orders")).get(order), list));
		}
	}

	/**
	 * The view is cast to MapView without a check; a view of another type throws
	 * ClassCastException.
	 */
	private static BaiduMap map(Activity a, int id) {
		return ((MapView) a.findViewById(id)).getMap();
	}

	/** Where the map looks (its status target) or its my-location dot, as latitude,longitude. */
	private static String centre(BaiduMap m) {
		// Reads the map's private status field. A target that is not yet set reads as none.
		LatLng t = ((MapStatus) field(m, "status")).target;
		return t == null ? "none" : t.latitude + "," + t.longitude;
	}

	/**
	 * Reads the private myLocationData, which is none until a location is set. Both helpers use
	 * Java's double formatting, for example 31.230416,121.473701.
	 */
	private static String dot(BaiduMap m) {
		MyLocationData l = (MyLocationData) field(m, "myLocationData");
		return l == null ? "none" : l.latitude + "," + l.longitude;
	}

	/**
	 * Unix time in whole seconds as a string, the form used for the trail screen's startTime and
	 * endTime extras here.
	 */
	private static String now() {
		return String.valueOf(System.currentTimeMillis() / 1000);
	}

	/**
	 * Presses the positive button of the latest AlertDialog, then runs the main looper until idle,
	 * so the work the button posts is done before the next check.
	 */
	private static void confirm() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void theDealtOrder() {
		// Walks one order from 已成交 through 运输中 and 等待付款 to 交易完成, checking each screen it opens on
		// the way.
		Deal d = dealt("客户出价");
		User_OrderDetails od = details(d, "客户出价", "已成交");
		assertEquals("王师傅", text(od, R.id.tv_name));
		assertEquals("车牌：" + d.cph, text(od, R.id.tv_num));
		assertEquals("产品名称：钢材", text(od, R.id.tv_goods));
		assertEquals("订单金额：1500元", text(od, R.id.tv_all_money));
		assertEquals("北京市", text(od, R.id.tv_start));
		// The phone link asks first; once confirmed, the dial intent carries tel: and the driver's
		// number.
		click(od, R.id.tv_phone);
		confirm();
		assertEquals("tel:" + d.driver, next(od).getData().toString());

		// Follow toggles. The first click follows and relabels the button to 取消关注; the second
		// undoes both.
		click(od, R.id.bt_follow);
		waitForToast("关注成功");
		waitFor(() -> "取消关注".equals(text(od, R.id.bt_follow)));
		click(od, R.id.bt_follow);
		waitForToast("取消关注成功");
		waitFor(() -> "关注".equals(text(od, R.id.bt_follow)));

		// bt_position opens the map only once the screen has read the box bound to the plate,
		// hence the wait on its private tboxid.
		waitFor(() -> d.tbox.equals(field(od, "tboxid")));
		Intent map = opens(od, R.id.bt_position, User_MapActivity.class);
		assertEquals(d.tbox, map.getStringExtra("tboxid"));
		assertEquals(d.cph, map.getStringExtra("cph"));

		// The trip starts without arrival so that the screen itself confirms receipt below. A new
		// details screen is opened to see the changed status.
		delivered(d, false);
		User_OrderDetails moving = details(d, "客户出价", "运输中");
		click(moving, R.id.bt_confirm_money);
		waitForToast("收货完成");
		// After bt_confirm_money the status becomes 等待付款, and the driver is sent a message, which
		// is read back as the first entry of his list.
		waitFor(() -> "等待付款".equals(text(moving, R.id.tv_status)) && shown(moving, R.id.bt_order_money));
		assertEquals("确认收货及金额", text(moving, R.id.bt_order_money));
		JSONArray messages = api("/GetMessageList.aspx", "username", d.driver).optJSONArray("list");
		assertEquals("货主确认收货！", messages.optJSONObject(0).optString("message"));
		assertEquals(d.order, opens(moving, R.id.bt_complain, User_Complain_Activity.class).getStringExtra("orderid"));

		// With no extra charge, paying is only a confirmation: the status moves to 交易完成 and the
		// button hides. bt_position now opens the trail instead of the live map.
		click(moving, R.id.bt_order_money);
		confirm();
		waitFor(() -> "交易完成".equals(text(moving, R.id.tv_status)) && !shown(moving, R.id.bt_order_money));
		assertEquals("0x0100", MTool.getNumString());
		assertEquals("行车轨迹", text(moving, R.id.bt_position));
		Intent complain = opens(moving, R.id.tv_complain, User_ComplainToDriver_Activity.class);
		assertEquals(d.order, complain.getStringExtra("orderId"));
		assertEquals(d.driver, complain.getStringExtra("tuser"));
		Intent assess = opens(moving, R.id.bt_assess, AssessOthersActivity.class);
		assertEquals(d.shipper, assess.getStringExtra("phone"));
		assertEquals(d.driver, assess.getStringExtra("other"));
		Intent trail = opens(moving, R.id.bt_position, User_TrailActivity.class);
		assertEquals(d.tbox, trail.getStringExtra("tboxid"));
		assertFalse(trail.getStringExtra("startTime").isEmpty());
	}

	@Test
	public void appealTheBill() {
		// One appeal is filed through the API so the list shows one row, and a second through the
		// screen; stored(...).get(1) is that second appeal.
		Deal d = dealt("客户出价");
		delivered(d, true);
		ok(api("/Appeal.aspx", "orderid", d.order, "username", d.shipper, "content", "运费多算了", "imgurl", ""));
		User_Complain_Activity ca = start(User_Complain_Activity.class, new Intent().putExtra("orderid", d.order));
		ListView list = ca.findViewById(R.id.lv_reason);
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("申诉原因：运费多算了", ((TextView) row.findViewById(R.id.tv_reason)).getText().toString());
		// iv_pic2 appears only after the first picture's upload succeeds.
		assertFalse(shown(ca, R.id.iv_pic2));
		pickPhoto(ca, R.id.iv_pic1);
		waitForToast("上传图片成功");
		assertTrue(shown(ca, R.id.iv_pic2));
		type(ca, R.id.et_msg, "司机少送两件货");
		click(ca, R.id.bt_confirm);
		waitFor(ca::isFinishing);
		assertEquals("申诉成功", toast());
		Map<String, Object> appeal = stored(d.order, "appeals").get(1);
		assertEquals("司机少送两件货", appeal.get("content"));
		// The stored image is a URL under the server's /upload/ with a numeric jpg name. \Q and \E
		// quote the base so its dots and colons match literally.
		assertTrue((String) appeal.get("imgurl"), ((String) appeal.get("imgurl")).matches("\\Q" + server.base() + "\\E/upload/\\d+\\.jpg"));
	}

	@Test
	public void complainAboutTheDriver() {
		Deal d = dealt("客户出价");
		User_ComplainToDriver_Activity cd = start(User_ComplainToDriver_Activity.class,
				new Intent().putExtra("orderId", d.order).putExtra("tuser", d.driver));
		// Each press of bt_confirm stops at the first missing input, in this order: a reason, the
		// details, a picture.
		click(cd, R.id.bt_confirm);
		assertEquals("请选择至少一个原因", toast());
		cd.findViewById(R.id.cb1).performClick();
		cd.findViewById(R.id.cb3).performClick();
		click(cd, R.id.bt_confirm);
		assertEquals("请说明详细原因", toast());
		type(cd, R.id.et_details, "外包装破损，晚到一天");
		click(cd, R.id.bt_confirm);
		assertEquals("请至少一张货物附件", toast());
		pickPhoto(cd, R.id.iv_pic1);
		waitForToast("上传图片成功");
		assertTrue(shown(cd, R.id.iv_pic2));
		click(cd, R.id.bt_confirm);
		waitFor(cd::isFinishing);
		assertEquals("投诉成功", toast());
		Map<String, Object> ts = stored(d.order, "complaints").get(0);
		// cb1 and cb3 are stored as their labels joined by a comma, in box order.
		assertEquals("货物损坏,未按时到达", ts.get("type"));
		assertEquals(d.driver, ts.get("tsuser"));
		assertEquals("外包装破损，晚到一天", ts.get("ms"));
		assertTrue((String) ts.get("img"), ((String) ts.get("img")).matches("\\Q" + server.base() + "\\E/upload/\\d+\\.jpg"));
	}

	@Test
	public void rateTheOtherParty() {
		Deal d = dealt("客户出价");
		AssessOthersActivity a = start(AssessOthersActivity.class, new Intent().putExtra("phone", d.shipper).putExtra("other", d.driver));
		// Checks run in order: empty text, text under ten characters ("准时送达" has four), then a
		// rating of zero. Only after all three pass is the rating sent.
		click(a, R.id.bt_assess);
		assertEquals("请输入评价内容", toast());
		type(a, R.id.et_assess, "准时送达");
		click(a, R.id.bt_assess);
		assertEquals("请多输入不少于10字的评价", toast());
		type(a, R.id.et_assess, "准时送达，货物完好，态度很好");
		click(a, R.id.bt_assess);
		assertEquals("评分最低一星", toast());
		((RatingBar) a.findViewById(R.id.rb_star)).setRating(4);
		click(a, R.id.bt_assess);
		waitFor(a::isFinishing);
		assertEquals("评价成功", toast());
		// The rating is stored on the driver. pf holds the stars as a whole number, and name is
		// the shipper's name, which personalAccountVerification also expects register() to set to
		// 李经理.
		JSONObject pj = api("/GetPJ.aspx", "username", d.driver).optJSONArray("list").optJSONObject(0);
		assertEquals("准时送达，货物完好，态度很好", pj.optString("ms"));
		assertEquals("4", pj.optString("pf"));
		assertEquals("李经理", pj.optString("name"));
	}

	@Test
	public void trackTheTruck() {
		Deal d = dealt("客户出价");
		delivered(d, false);
		server.addPosition(d.tbox, 31.230416, 121.473701, "60.4", "35", "1714530030");	// 2024-05-01 10:20:30 in Beijing
		// The position is stored before the screen opens, so the first poll already finds it.
		User_OrderDetails od = details(d, "客户出价", "运输中");
		waitFor(() -> d.tbox.equals(field(od, "tboxid")));
		// The map screen is built through a controller from the intent that bt_position starts, so
		// that it can be paused later.
		ActivityController<User_MapActivity> live = Robolectric.buildActivity(User_MapActivity.class,
				opens(od, R.id.bt_position, User_MapActivity.class)).setup();
		User_MapActivity m = live.get();
		assertEquals("追踪（" + d.cph + "）", text(m, R.id.tv_title_name));
		// The speed is shown as a whole number: 60.4 reads 60.
		waitFor(() -> "时速：60".equals(text(m, R.id.tv_speed)));
		assertEquals("日期：2024-05-01", text(m, R.id.tv_date));
		assertEquals("时间：10:20:30", text(m, R.id.tv_time));
		assertEquals("海拔：35", text(m, R.id.tv_elevation));
		assertFalse(shown(m, R.id.ll_message));
		// Both the location dot and the map's centre move to the box's last position.
		waitFor(() -> "31.230416,121.473701".equals(dot(map(m, R.id.bmapView))));
		assertEquals("31.230416,121.473701", centre(map(m, R.id.bmapView)));
		// A newer position plus five seconds of looper time let the next poll show it as 72.
		server.addPosition(d.tbox, 31.3, 121.5, "72", "40", "1714530040");
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		waitFor(() -> "时速：72".equals(text(m, R.id.tv_speed)));
		// Pausing stops the live map's polling before the trail part begins.
		live.pause();

		// The replay's positions are stamped with the fristime the server gives for the order, so
		// they fall inside the trip's range.
		String from = api("/GetTbinfobyUser.aspx", "orderid", d.order).optString("fristime");
		server.addPosition(d.tbox, 30.5, 120.5, "50", "10", from);
		server.addPosition(d.tbox, 30.6, 120.7, "50", "10", from);
		// Arrival and PayHK bring the order to 交易完成, where bt_position opens the trail.
		ok(api("/ConfirmArrive.aspx", "username", d.shipper, "orderid", d.order));
		ok(api("/PayHK.aspx", "orderid", d.order));
		User_OrderDetails done = details(d, "客户出价", "交易完成");
		waitFor(() -> d.tbox.equals(field(done, "tboxid")));	// the box of the plate (GetTboxInfo) comes after the order
		User_TrailActivity t = start(User_TrailActivity.class, opens(done, R.id.bt_position, User_TrailActivity.class));
		BaiduMap trip = map(t, R.id.mv_map);
		long end = System.currentTimeMillis() + 10000;
		// runOneTask advances the main looper one message at a time, so the replay's first point
		// can be seen before its timer draws the next. The loop fails after ten seconds of wall
		// time.
		while (!"30.5,120.5".equals(dot(trip))) {	// one task at a time: the replay's first step, before its timer moves on
			assertTrue("no replay", System.currentTimeMillis() < end);
			shadowOf(Looper.getMainLooper()).runOneTask();
			Thread.yield();
		}
		assertEquals("30.5,120.5", centre(trip));
		// Half a second of looper time lets the replay add its first line overlay, whose first
		// point is the trip's start at latitude 30.5.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		waitFor(() -> !((List<?>) field(trip, "overlays")).isEmpty());
		List<?> line = (List<?>) field(((List<?>) field(trip, "overlays")).get(0), "points");
		assertEquals(30.5, ((LatLng) line.get(0)).latitude, 1e-9);
	}

	@Test
	public void verification() {
		// A 公司 account is registered directly, so the screen shows the company form with its
		// licence photo and save button. The result of JMessageClient.register is ignored.
		String phone = newPhone();
		ok(api("/Register.aspx", "Username", phone, "password", "123456", "Atype", "客户", "name", "李经理", "type", "公司"));
		JMessageClient.register(phone, "123456", IGNORED);
		loggedIn(phone);
		User_AuthenticationActivity au = start(User_AuthenticationActivity.class);
		waitFor(() -> "公司账户".equals(text(au, R.id.tv_amount_name)));
		assertEquals(phone, text(au, R.id.company_phone));
		assertEquals("负责人姓名:", text(au, R.id.tv_company_person));
		assertTrue(shown(au, R.id.ll_company_photo) && shown(au, R.id.company_keep));
		// The name is cleared first so that the very first refusal is 请填写姓名.
		type(au, R.id.company_username, "");
		String[] refusals = {"请填写姓名", "请填写公司名称", "请上传营业执照", "请上传身份证正面", "请上传身份证反面", "请填写开户名称",
				"请填写银行卡号", "请再次确认信息正确性！"};
		// Each press of company_keep names the first missing item; the loop fills that item and
		// presses again, so the list must follow the order in which the screen checks. The last
		// entry appears once everything is filled, and the press after the loop submits.
		for (String refusal : refusals) {
			click(au, R.id.company_keep);
			assertEquals(refusal, toast());
			switch (refusal) {
			case "请填写姓名": type(au, R.id.company_username, "李四"); break;
			case "请填写公司名称": type(au, R.id.company_name, "顺达物流有限公司"); break;
			case "请上传营业执照": upload(au, R.id.bt_add, R.id.bt_click); break;
			case "请上传身份证正面": upload(au, R.id.bt_add_a, R.id.bt_look_a); break;
			case "请上传身份证反面": upload(au, R.id.bt_add_b, R.id.bt_look_b); break;
			case "请填写开户名称": type(au, R.id.user_bank_name, "李四"); break;
			case "请填写银行卡号": type(au, R.id.user_bank, "6222020200112233445"); break;
			default: break;
			}
		}
		// bt_look_a shows the uploaded front ID photo in a dialog, which closes when its image is
		// tapped.
		click(au, R.id.bt_look_a);
		Dialog look = ShadowDialog.getLatestDialog();
		assertTrue(look.isShowing());
		look.findViewById(R.id.iv_image).performClick();
		assertFalse(look.isShowing());
		click(au, R.id.company_keep);
		waitFor(au::isFinishing);
		assertEquals("提交认证成功", toast());
		// After submitting, both the sh preference and the server's login reply read 审核中.
		assertEquals("审核中", PreferenceUtils.getString(au, "sh"));
		JSONObject info = api("/GetUserinfo.aspx", "username", phone);
		assertEquals("顺达物流有限公司", info.optString("company"));
		assertTrue(info.optString("licenseimg2").startsWith(server.base() + "/upload/"));
		assertEquals("审核中", api("/Login.aspx", "username", phone, "password", "123456").optString("sh"));

		// Once approved, a fresh screen shows the saved data read-only: no save button, a name
		// that cannot take focus, a photo that cannot be clicked, and the view button in place of
		// the add button.
		server.approve(phone);
		loggedIn(phone);
		User_AuthenticationActivity verified = start(User_AuthenticationActivity.class);
		waitFor(() -> "李四".equals(text(verified, R.id.company_username)));
		assertFalse(shown(verified, R.id.company_keep));
		assertFalse(verified.findViewById(R.id.company_username).isFocusable());
		assertFalse(verified.findViewById(R.id.company_info_photo).isClickable());
		assertTrue(shown(verified, R.id.bt_click) && !shown(verified, R.id.bt_add));
	}

	/**
	 * Picks a photo into an add slot and waits for the toast. The look button is shown only after
	 * the upload succeeds.
	 */
	private static void upload(Activity a, int add, int look) {
		pickPhoto(a, add);
		waitForToast("上传图片成功");
		assertTrue(shown(a, look));
	}

	/**
	 * A JMessage callback that discards the status, for registrations whose outcome the test does
	 * not check.
	 */
	private static final BasicCallback IGNORED = new BasicCallback() {
		@Override
		public void gotResult(int status, String desc) {
		}
	};

	@Test
	public void myPage() {
		// With both licence images set but not approved, 我的 reads 审核中.
		String shipper = register("客户");
		ok(api("/UpdateUserInfo.aspx", "username", shipper, "name", "李经理", "type", "个人", "licenseimg1", "a", "licenseimg2", "b"));
		loggedIn(shipper);
		User_MainActivity main = start(User_MainActivity.class);
		click(main, R.id.tab_main);
		// main_phone exists only once the tab's fragment is in place, hence the null check before
		// reading it.
		waitFor(() -> main.findViewById(R.id.main_phone) != null && shipper.equals(text(main, R.id.main_phone)));
		assertEquals("李经理", text(main, R.id.tv_name));
		assertEquals("审核中", text(main, R.id.tv_is));
		pickPhoto(main, R.id.user_headimg);
		waitForToast("修改头像成功");
		assertTrue(api("/GetUserinfo.aspx", "username", shipper).optString("headimg").startsWith(server.base() + "/upload/"));
		// Each entry of 我的 opens its own screen. The setting screen is started with
		// FLAG_ACTIVITY_CLEAR_TOP as its only flag.
		opens(main, R.id.ll_balance, MyBalanceActivity.class);
		opens(main, R.id.lay_news, MyNewsActivity.class);
		opens(main, R.id.lay_follow, MyFollowActivity.class);
		opens(main, R.id.ll_assess, MyAssessActivity.class);
		opens(main, R.id.ll_authentication, User_AuthenticationActivity.class);
		assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, opens(main, R.id.lay_setting, SettingActivity.class).getFlags());

		// After approval and a new login, switching tabs away and back reloads the user's info,
		// which now reads 已认证.
		server.approve(shipper);
		loggedIn(shipper);
		click(main, R.id.tab_home);
		click(main, R.id.tab_main);
		waitFor(() -> main.findViewById(R.id.tv_is) != null && "已认证".equals(text(main, R.id.tv_is)));
	}

	// ---------------------------------------------------------------- what the jobs rest on

	@Test
	public void theBillOwedRefundedPutOffOrAfterBidding() {
		// Three orders follow: one where the shipper owes an extra 200, one where 100 is given
		// back, and one where the driver bid below the asked price.
		Deal owed = dealt("客户出价");
		delivered(owed, false);
		// AddPay type 1 adds a charge. 1500 plus 200 shows as 1700 with 200 still to pay, the
		// button becomes 确认支付, and the note bz is shown.
		ok(api("/AddPay.aspx", "orderid", owed.order, "type", "1", "je", "200", "bz", "高速费"));
		ok(api("/ConfirmArrive.aspx", "username", owed.shipper, "orderid", owed.order));
		User_OrderDetails od = details(owed, "客户出价", "等待付款");
		waitFor(() -> "实际订单金额：1700元(还需支付200元)".equals(text(od, R.id.tv_all_real_money)));
		assertEquals("确认支付", text(od, R.id.bt_order_money));
		assertTrue(shown(od, R.id.ll_driver_note) && shown(od, R.id.tv_all_real_money));
		assertEquals("高速费", text(od, R.id.tv_driver_note));
		// While the dialog is up, the button cannot be clicked. The negative button makes it
		// clickable again without starting anything.
		click(od, R.id.bt_order_money);
		assertFalse(od.findViewById(R.id.bt_order_money).isClickable());
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(od.findViewById(R.id.bt_order_money).isClickable());
		assertNull(shadowOf(od).getNextStartedActivity());
		click(od, R.id.bt_order_money);
		confirm();
		// Confirming starts PayActivity with status 3, the owed amount as bzj and the order id,
		// and leaves the button clickable.
		Intent pay = next(od);
		assertEquals(PayActivity.class.getName(), pay.getComponent().getClassName());
		assertEquals("3", pay.getStringExtra("status"));
		assertEquals("200", pay.getStringExtra("bzj"));
		assertEquals(owed.order, pay.getStringExtra("orderid"));
		assertTrue(od.findViewById(R.id.bt_order_money).isClickable());

		Deal refund = dealt("客户出价");
		delivered(refund, false);
		// AddPay type 0 is a refund: 1500 minus 100 shows as 1400 with 100 returned. With an empty
		// bz, the driver note stays hidden.
		ok(api("/AddPay.aspx", "orderid", refund.order, "type", "0", "je", "100", "bz", ""));
		ok(api("/ConfirmArrive.aspx", "username", refund.shipper, "orderid", refund.order));
		User_OrderDetails back = details(refund, "客户出价", "等待付款");
		waitFor(() -> "实际订单金额：1400元(退还金额100元)".equals(text(back, R.id.tv_all_real_money)));
		assertEquals("确认收货及金额", text(back, R.id.bt_order_money));
		assertFalse(shown(back, R.id.ll_driver_note));
		click(back, R.id.bt_order_money);
		confirm();
		waitFor(() -> "交易完成".equals(text(back, R.id.tv_status)));
		// The refund is credited to the shipper's balance as 100.00, with a row naming the order.
		// bt_complain on the balance screen passes money 100 as an int extra.
		MyBalanceActivity balance = start(MyBalanceActivity.class);
		ListView rows = balance.findViewById(R.id.lv_details);
		waitFor(() -> rows.getAdapter() != null && "100.00".equals(text(balance, R.id.tv_money)));
		View row = rows.getAdapter().getView(0, null, rows);
		assertEquals("退还金额（订单" + refund.order + "）", ((TextView) row.findViewById(R.id.tv_name)).getText().toString());
		assertEquals(100, opens(balance, R.id.bt_complain, MyBalanceDetailsActivity.class).getIntExtra("money", -1));

		// A driver bid of 1400 against the asked 1500 shows 1500 as the order amount and 1400 as
		// the actual amount with 100 returned, though no AddPay call was made.
		Deal auction = dealt("车主竞价");
		delivered(auction, true);
		User_OrderDetails bid = details(auction, "车主竞价", "等待付款");
		assertEquals("订单金额：1500元", text(bid, R.id.tv_all_money));
		waitFor(() -> "实际订单金额：1400元(退还金额100元)".equals(text(bid, R.id.tv_all_real_money)));
	}

	@Test
	public void serverRefusalsOnTheOrderAreShown() {
		// The order is still 已成交, so confirming receipt is refused with the server's message.
		// Following a driver already followed through the API is refused too, and neither refusal
		// changes the status or the button label.
		Deal d = dealt("客户出价");
		User_OrderDetails od = details(d, "客户出价", "已成交");
		click(od, R.id.bt_confirm_money);
		waitForToast("订单不在运输中");
		ok(api("/AttDriver.aspx", "username", d.shipper, "Duser", d.driver));
		click(od, R.id.bt_follow);
		waitForToast("您已关注过该用户");
		assertEquals("已成交", text(od, R.id.tv_status));
		assertEquals("关注", text(od, R.id.bt_follow));
	}

	@Test
	public void noPositionsToShow() {
		Deal d = dealt("客户出价");
		// Unbinding the box leaves the plate without a position. bt_position then only toasts and
		// opens nothing, the map shows ll_message, and a trail from now to now closes at once.
		ok(api("/api/UnBindUserHyd.aspx", "data", "[{\"tboxid\":\"" + d.tbox + "\",\"userid\":\"" + d.driver + "\"}]"));
		User_OrderDetails od = details(d, "客户出价", "已成交");
		settle();
		click(od, R.id.bt_position);
		assertEquals("暂无车辆位置！ ", toast());
		assertNull(shadowOf(od).getNextStartedActivity());

		User_MapActivity m = start(User_MapActivity.class, new Intent().putExtra("tboxid", d.tbox).putExtra("cph", d.cph));
		waitForToast("暂无当前位置");
		assertTrue(shown(m, R.id.ll_message));
		User_TrailActivity t = start(User_TrailActivity.class,
				new Intent().putExtra("tboxid", d.tbox).putExtra("startTime", now()).putExtra("endTime", now()));
		waitFor(t::isFinishing);
		assertEquals("没有查到相关历史数据", toast());
	}

	@Test
	public void appealListEmptyOrUnknownOrder() {
		Deal d = dealt("客户出价");
		// An order with no appeals toasts 您还未进行申诉. Order 0 is unknown to the server, and pressing
		// submit repeats that refusal as this test's third toast without closing the screen.
		start(User_Complain_Activity.class, new Intent().putExtra("orderid", d.order));
		waitForToast("您还未进行申诉");
		User_Complain_Activity unknown = start(User_Complain_Activity.class, new Intent().putExtra("orderid", "0"));
		waitForToast("找不到货源信息");
		click(unknown, R.id.bt_confirm);
		waitFor(() -> ShadowToast.shownToastCount() == 3);
		assertEquals("找不到货源信息", toast());
		assertFalse(unknown.isFinishing());
	}

	@Test
	public void complaintReasonsInTheirOrder() {
		Deal d = dealt("客户出价");
		// Each combination is ticked in ascending box order, and the stored type lists the ticked
		// labels joined by commas in cb1, cb2, cb3 order.
		int[][] boxes = {{R.id.cb2}, {R.id.cb2, R.id.cb3}, {R.id.cb1, R.id.cb2, R.id.cb3}};
		for (int[] checked : boxes) {
			User_ComplainToDriver_Activity cd = start(User_ComplainToDriver_Activity.class,
					new Intent().putExtra("orderId", d.order).putExtra("tuser", d.driver));
			for (int box : checked) {
				cd.findViewById(box).performClick();
			}
			type(cd, R.id.et_details, "数量少了三件");
			pickPhoto(cd, R.id.iv_pic1);
			waitForToast("上传图片成功");
			click(cd, R.id.bt_confirm);
			waitFor(cd::isFinishing);
		}
		List<Map<String, Object>> ts = stored(d.order, "complaints");
		assertEquals("数量不符", ts.get(0).get("type"));
		assertEquals("数量不符,未按时到达", ts.get(1).get("type"));
		assertEquals("货物损坏,数量不符,未按时到达", ts.get(2).get("type"));
	}

	@Test
	public void ratingOfTenCharactersOrForNobody() {
		Deal d = dealt("客户出价");
		AssessOthersActivity ten = start(AssessOthersActivity.class, new Intent().putExtra("phone", d.shipper).putExtra("other", d.driver));
		// Exactly ten characters pass the length check, and a single star, the lowest accepted
		// rating, is stored as pf 1.
		type(ten, R.id.et_assess, "一二三四五六七八九十");
		((RatingBar) ten.findViewById(R.id.rb_star)).setRating(1);
		click(ten, R.id.bt_assess);
		waitFor(ten::isFinishing);
		assertEquals("1", api("/GetPJ.aspx", "username", d.driver).optJSONArray("list").optJSONObject(0).optString("pf"));
		// Rating a number that was never registered leaves the screen open after the reply.
		AssessOthersActivity nobody = start(AssessOthersActivity.class, new Intent().putExtra("phone", d.shipper).putExtra("other", newPhone()));
		type(nobody, R.id.et_assess, "一二三四五六七八九十");
		((RatingBar) nobody.findViewById(R.id.rb_star)).setRating(5);
		click(nobody, R.id.bt_assess);
		settle();
		assertFalse(nobody.isFinishing());
	}

	@Test
	public void personalAccountVerification() {
		// A shipper from register() gets the personal form: no company name or company photo, the
		// 货主姓名 label, and no stored photo to view. The first save refusal is the missing front ID.
		String shipper = register("客户");
		loggedIn(shipper);
		User_AuthenticationActivity au = start(User_AuthenticationActivity.class);
		waitFor(() -> "李经理".equals(text(au, R.id.company_username)));
		assertEquals("个人账户", text(au, R.id.tv_amount_name));
		assertEquals("货主姓名:", text(au, R.id.tv_company_person));
		assertFalse(shown(au, R.id.ll_company_name) || shown(au, R.id.ll_company_photo));
		click(au, R.id.bt_look_a);
		assertEquals("暂无图片", toast());
		click(au, R.id.company_keep);
		assertEquals("请上传身份证正面", toast());
	}

	@Test
	public void myPageUnverifiedOrUnknown() {
		// Without licence images, 我的 reads 未认证 and the head image cannot be tapped.
		String shipper = register("客户");
		loggedIn(shipper);
		User_MainActivity main = start(User_MainActivity.class);
		click(main, R.id.tab_main);
		waitFor(() -> main.findViewById(R.id.main_phone) != null && shipper.equals(text(main, R.id.main_phone)));
		assertEquals("未认证", text(main, R.id.tv_is));
		assertFalse(main.findViewById(R.id.user_headimg).isClickable());

		// With the saved username switched to an unregistered number, the info request fails, and
		// the authentication entry then opens nothing.
		PreferenceUtils.setString(main, "username", newPhone());
		User_MainActivity unknown = start(User_MainActivity.class);
		click(unknown, R.id.tab_main);
		waitForToast("获取信息失败");
		click(unknown, R.id.ll_authentication);
		assertNull(shadowOf(unknown).getNextStartedActivity());
	}

	// ---------------------------------------------------------------- cancels, refusals, failures and screens left early

	/** The picker's camera button (storage mounted), and the camera cancelled: nothing is shown or uploaded. */
	private static void cancelCamera(Activity a, int slot) {
		// Here btn_pick_photo starts the camera, and only when external storage reads mounted,
		// which is set just before. A cancelled result must add no toast; the activity's simple
		// name labels any failure.
		settle();
		click(a, slot);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_pick_photo).performClick();
		IntentForResult camera = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
		int toasts = ShadowToast.shownToastCount();
		shadowOf(a).receiveResult(camera.intent, Activity.RESULT_CANCELED, null);
		settle();
		assertEquals(a.getClass().getSimpleName(), toasts, ShadowToast.shownToastCount());
	}

	@Test
	public void cancelledCameraUploadsNothing() {
		String shipper = register("客户");
		server.approve(shipper);
		loggedIn(shipper);
		cancelCamera(start(User_AuthenticationActivity.class), R.id.bt_add_a);
		// One intent carries both spellings of the order-id extra plus tuser, so it can start each
		// of the screens below.
		Intent order = new Intent().putExtra("orderId", "0").putExtra("orderid", "0").putExtra("tuser", shipper);
		cancelCamera(start(User_ComplainToDriver_Activity.class, order), R.id.iv_pic1);
		cancelCamera(start(User_Complain_Activity.class, order), R.id.iv_pic1);
		cancelCamera(start(User_Release_PayActivity.class, order.putExtra("jjtype", "客户出价")), R.id.iv_pic1);
		cancelCamera(start(User_RegisterActivity.class), R.id.register_user_photo);
		User_MainActivity main = start(User_MainActivity.class);
		click(main, R.id.tab_main);
		waitFor(() -> main.findViewById(R.id.main_phone) != null && shipper.equals(text(main, R.id.main_phone)));
		cancelCamera(main, R.id.user_headimg);
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)	// decodes files for real: an empty one stays empty and the upload is refused
	public void refusedUploadIsNotTakenForAPicture() {
		// An empty file is refused by the upload. The toast 没有收到图片 appears, and the front ID slot
		// has no picture to show.
		String shipper = register("客户");
		loggedIn(shipper);
		User_AuthenticationActivity au = start(User_AuthenticationActivity.class);
		waitFor(() -> "李经理".equals(text(au, R.id.company_username)));
		pickPhoto(au, R.id.bt_add_a, true);
		waitForToast("没有收到图片");
		click(au, R.id.bt_look_a);
		assertEquals("暂无图片", toast());

		Deal d = dealt("客户出价");
		User_ComplainToDriver_Activity cd = start(User_ComplainToDriver_Activity.class,
				new Intent().putExtra("orderId", d.order).putExtra("tuser", d.driver));
		cd.findViewById(R.id.cb2).performClick();
		type(cd, R.id.et_details, "少了两箱");
		pickPhoto(cd, R.id.iv_pic1);
		waitForToast("上传图片成功");
		// In the complaint, a refused second picture leaves the first one in place, so the stored
		// img is still a single upload URL.
		pickPhoto(cd, R.id.iv_pic2, true);
		waitForToast("没有收到图片");
		click(cd, R.id.bt_confirm);
		waitFor(cd::isFinishing);
		String img = (String) stored(d.order, "complaints").get(0).get("img");
		assertTrue(img, img.matches("\\Q" + server.base() + "\\E/upload/\\d+\\.jpg"));
	}

	@Test
	public void appealReasonsThatCannotLoadCloseTheLoadingDialog() {
		loggedIn(register("客户"));
		// With the server unreachable after offline(), the failed load of the appeal list must
		// still close the loading dialog.
		offline();
		start(User_Complain_Activity.class, new Intent().putExtra("orderid", "0"));
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void billWithCents() {
		Deal d = dealt("客户出价");
		delivered(d, false);
		// A 200.5 charge keeps its fraction everywhere: 1700.5 as the total, 200.5 to pay, and bzj
		// of 200.5.
		ok(api("/AddPay.aspx", "orderid", d.order, "type", "1", "je", "200.5", "bz", "过桥费"));
		ok(api("/ConfirmArrive.aspx", "username", d.shipper, "orderid", d.order));
		User_OrderDetails od = details(d, "客户出价", "等待付款");
		waitFor(() -> "实际订单金额：1700.5元(还需支付200.5元)".equals(text(od, R.id.tv_all_real_money)));
		click(od, R.id.bt_order_money);
		confirm();
		assertEquals("200.5", next(od).getStringExtra("bzj"));
	}

	@Test
	public void screensLeftOrNotLoadedDoNotCrash() {
		String shipper = register("客户");
		loggedIn(shipper);
		// A draft order made with only product, weight and distance has no driver; pressing follow
		// on it must leave the screen open.
		String draft = api("/order.aspx", "Username", shipper, "product", "钢材", "zl", "20", "distance", "120").optString("orderid");
		User_OrderDetails od = start(User_OrderDetails.class, new Intent().putExtra("orderId", draft).putExtra("cjfs", "客户出价"));
		settle();
		click(od, R.id.bt_follow);
		assertFalse(od.isFinishing());

		// The main screen is built before going offline, so its 我的 tab sends a request that fails,
		// and the tab is switched away before that answer arrives.
		ActivityController<User_MainActivity> main = Robolectric.buildActivity(User_MainActivity.class).setup();
		offline();
		click(main.get(), R.id.tab_main);
		main.get().getSupportFragmentManager().executePendingTransactions();	// 我的 asks for the user's info
		click(main.get(), R.id.tab_home);
		main.get().getSupportFragmentManager().executePendingTransactions();	// and is left before the answer
		settle();

		// While offline, saving the authentication form must also leave the screen open.
		User_AuthenticationActivity au = start(User_AuthenticationActivity.class);
		settle();
		type(au, R.id.company_username, "李四");
		click(au, R.id.company_keep);
		settle();
		assertFalse(au.isFinishing());
	}

	private static int toasts() {
		return ShadowToast.shownToastCount();
	}

	@Test
	public void mapPollsOnceEveryFiveSecondsThroughFailuresAndPauses() {
		// With no position, each poll toasts 暂无当前位置. A pause and resume starts exactly one new
		// poll, five seconds of looper time one more, and nothing else comes while settling.
		Deal d = dealt("客户出价");
		ActivityController<User_MapActivity> live = Robolectric.buildActivity(User_MapActivity.class,
				new Intent().putExtra("tboxid", d.tbox).putExtra("cph", d.cph)).setup();
		waitForToast("暂无当前位置");
		int shown = toasts();
		live.pause().resume();
		waitFor(() -> toasts() == shown + 1);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		waitFor(() -> toasts() == shown + 2);
		settle();
		assertEquals(shown + 2, toasts());
		// An interval spent offline adds no toast. After hyt.server points back at the server's
		// base, the next interval adds exactly one.
		offline();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		settle();
		System.setProperty("hyt.server", server.base());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		waitFor(() -> toasts() == shown + 3);
	}

	@Test
	public void replayDrawsTheWholeTrackWithoutHoldingTheScreen() {
		// A fresh box gets two positions with empty timestamps, and the trail range runs one
		// minute either side of now.
		String tbox = "T" + newPhone();
		server.addPosition(tbox, 30.5, 120.5, "50", "10", "");
		server.addPosition(tbox, 30.6, 120.7, "50", "10", "");
		long now = System.currentTimeMillis() / 1000;
		User_TrailActivity t = start(User_TrailActivity.class, new Intent().putExtra("tboxid", tbox)
				.putExtra("startTime", String.valueOf(now - 60)).putExtra("endTime", String.valueOf(now + 60)));
		BaiduMap trip = map(t, R.id.mv_map);
		// Waits until the screen's private cdt is set before timing the looper.
		waitFor(() -> field(t, "cdt") != null);
		long began = System.nanoTime();
		// Eleven seconds of looper time must take under five real seconds. The last overlay must
		// end at the second position, 30.6,120.7.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
		assertTrue("the replay held the main thread", System.nanoTime() - began < 5_000_000_000L);
		List<?> overlays = (List<?>) field(trip, "overlays");
		List<?> last = (List<?>) field(overlays.get(overlays.size() - 1), "points");
		assertEquals(30.6, ((LatLng) last.get(1)).latitude, 1e-6);
		assertEquals(120.7, ((LatLng) last.get(1)).longitude, 1e-6);
	}

	@Test
	public void registrationKeepsItsPhotosAndTheCodeButtonComesBack() {
		User_RegisterActivity r = start(User_RegisterActivity.class);
		String phone = newPhone();
		type(r, R.id.register_user_phone, phone);
		click(r, R.id.register_user_getcode);
		waitForToast("获取验证码成功");
		// The code sent to the phone is read straight from the server's codes map, under the
		// store's lock.
		Object store = field(server, "store");
		String code;
		synchronized (store) {
			code = ((Map<?, ?>) field(store, "codes")).get(phone).toString();
		}
		// The head, front ID and back ID photos are all uploaded before submitting, and each must
		// end up as an upload URL on the new user.
		pickPhoto(r, R.id.register_user_photo);
		waitForToast("上传图片成功");
		pickPhoto(r, R.id.bt_add_a);
		waitFor(() -> shown(r, R.id.bt_click_a));
		pickPhoto(r, R.id.bt_add_b);
		waitFor(() -> shown(r, R.id.bt_click_b));
		type(r, R.id.register_user_code, code);
		type(r, R.id.register_user_pass, "abc123");
		type(r, R.id.register_user_pass_again, "abc123");
		click(r, R.id.check);
		click(r, R.id.register_user_but);
		waitFor(r::isFinishing);
		JSONObject info = api("/GetUserinfo.aspx", "username", phone);
		for (String image : new String[] {"headimg", "licenseimg1", "licenseimg2"}) {
			assertTrue(image, info.optString(image).startsWith(server.base() + "/upload/"));
		}

		// While offline, a failed code request must make the code button clickable again.
		offline();
		User_RegisterActivity again = start(User_RegisterActivity.class);
		type(again, R.id.register_user_phone, newPhone());
		click(again, R.id.register_user_getcode);
		waitFor(() -> again.findViewById(R.id.register_user_getcode).isClickable());
	}
}
