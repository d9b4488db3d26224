package com.dranonex.huoyuntong.main.user;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.dranonex.huoyuntong.AppTest;
import com.dranonex.huoyuntong.view.RefreshableView;

import org.json.JSONObject;

/** Set-up shared by the shipper's publish / release / bid tests: users, orders and bids made through the server. */
public abstract class ShipperBase extends AppTest {

	/** A registered shipper; approved: the staff's review passed (sh 已审核). */
	protected static String shipper(boolean approved) {
		String phone = register("客户");
		if (approved) {
			server.approve(phone);
		}
		return phone;
	}

	/** order.aspx as the form sends it: a draft (待发布); returns the reply (orderid, ckbj, bzj). */
	protected static JSONObject draft(String shipper, String product) {
		return api("/order.aspx", "Username", shipper, "product", product, "sl", "", "zl", "10", "bzgg", "整车", "ystype", "栏板",
				"stime", "1900-12-12 12:00:00", "ctime", "2030-01-02 08:00:00", "dtime", "2030-01-03 08:00:00",
				"cprovince", "广东省", "ccity", "广州市", "carea", "天河区", "caddress", "天河路1号", "dprovince", "湖南省",
				"dcity", "长沙市", "darea", "岳麓区", "daddress", "麓山路2号", "psize", "", "danger", "0", "csize", "9.6",
				"distance", "650.5");
	}

	/** A draft published through order_fb.aspx (已发布); returns the orderid. */
	protected static String order(String shipper, String product, String cjfs, String img) throws Exception {
		String id = draft(shipper, product).getString("orderid");
		assertEquals("0", api("/order_fb.aspx", "orderid", id, "img", img, "jjtype", cjfs, "jjtime", "18", "bj", "1200",
				"paystatus", "0").getString("errcode"));
		return id;
	}

	/** A new driver with a car who bids on the order (je for 车主竞价, the shipper's price otherwise); returns his phone. */
	protected static String bid(String orderid, String je) throws Exception {
		String driver = register("车主");
		api("/Addcar.aspx", "Username", driver, "cph", "粤A" + driver.substring(6), "driver", "王师傅", "cartype", "栏板");
		String car = api("/GetCarList.aspx", "username", driver).getJSONArray("list").getJSONObject(0).getString("tid");
		JSONObject r = je == null ? api("/driverbid.aspx", "Username", driver, "orderid", orderid, "carid", car)
				: api("/driverbid2.aspx", "Username", driver, "orderid", orderid, "carid", car, "je", je);
		assertEquals(r.toString(), "0", r.getString("errcode"));
		return driver;
	}

	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected static JSONObject info(String orderid) {
		return api("/GetOrderInfo.aspx", "orderid", orderid);
	}

	/** Pulls the list down past the header and lets go, as a finger would. */
	protected static void pull(RefreshableView view) {
		long t = SystemClock.uptimeMillis();
		view.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 0, 0, 0));
		view.onTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 0, 2000, 0));
		view.onTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 0, 2000, 0));
	}

	/** The list's row i as the adapter shows it (with its buttons' listeners). */
	protected static View row(ListView list, int i) {
		return list.getAdapter().getView(i, null, list);
	}

	protected static int count(ListView list) {
		return list.getAdapter() == null ? -1 : list.getAdapter().getCount();
	}
}
