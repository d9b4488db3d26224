package com.dranonex.huoyuntong.main.car;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.dranonex.huoyuntong.AppTest;
import com.dranonex.huoyuntong.R;
import com.dranonex.huoyuntong.bean.Oredr_Bean;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONObject;

/** Set-up shared by the driver's cargo tests: shippers with published orders, drivers, cars. */
abstract class CarTest extends AppTest {
	private static final AtomicInteger serial = new AtomicInteger((int) (System.nanoTime() % 100000));

	/** A product name no other order has. */
	static String product(String kind) {
		return kind + serial.incrementAndGet();
	}

	/** A shipper (客户) of the given type (公司 or 个人). */
	static String shipper(String type) {
		String phone = newPhone();
		api("/Register.aspx", "Username", phone, "password", "123456", "Atype", "客户", "name", "李经理", "type", type);
		return phone;
	}

	/** An order as User_Release_Activity makes it, published as User_Release_PayActivity does; kv overrides the fields. */
	static String publish(String shipper, String product, String cjfs, String bj, String... kv) {
		Map<String, String> f = new LinkedHashMap<>();
		String[] defaults = {"Username", shipper, "product", product, "sl", "20", "zl", "10", "bzgg", "纸箱", "ystype", "栏板",
				"stime", "1900-12-12 12:00:00", "ctime", "2030-01-02 08:00", "dtime", "2030-01-03 18:00", "cprovince", "江苏省",
				"ccity", "南京市", "carea", "", "caddress", "南京市玄武区中山路1号", "dprovince", "浙江省", "dcity", "杭州市", "darea", "",
				"daddress", "杭州市西湖区文三路2号", "psize", "", "danger", "0", "csize", "12.5", "distance", "280", "img", ""};
		for (int i = 0; i < defaults.length; i += 2) {
			f.put(defaults[i], defaults[i + 1]);
		}
		for (int i = 0; i < kv.length; i += 2) {
			f.put(kv[i], kv[i + 1]);
		}
		String img = f.remove("img");
		String[] params = new String[f.size() * 2];
		int i = 0;
		for (Map.Entry<String, String> e : f.entrySet()) {
			params[i++] = e.getKey();
			params[i++] = e.getValue();
		}
		String id = api("/order.aspx", params).optString("orderid");
		assertEquals("0", api("/order_fb.aspx", "orderid", id, "img", img, "jjtype", cjfs, "jjtime", "24", "bj", bj,
				"paystatus", "0").optString("errcode"));
		return id;
	}

	/** A driver, logged in; approved (已审核) when asked. */
	static String driver(boolean approved) {
		String phone = register("车主");
		if (approved) {
			server.approve(phone);
		}
		loggedIn(phone);
		return phone;
	}

	/** Adds a car as Car_AddCarActivity does and returns its tid. */
	static String car(String driver, String cph) {
		api("/Addcar.aspx", "Username", driver, "driver", "王师傅", "cartype", "集装箱", "cph", cph, "tboxid", "86910" + cph.hashCode(),
				"license", "a", "xsz", "b", "yyz", "c", "number", "d", "isdanger", "0", "dangeryyz", "", "yyyz", "");
		try {
			JSONArray list = api("/GetCarList.aspx", "username", driver).getJSONArray("list");
			for (int i = 0; i < list.length(); i++) {
				if (list.getJSONObject(i).getString("cph").equals(cph)) {
					return list.getJSONObject(i).getString("tid");
				}
			}
		} catch (Exception e) {
			throw new AssertionError(e);
		}
		throw new AssertionError("car not added");
	}

	/** The cargo detail of an order, opened as a row of the cargo list opens it, with the order and my cars loaded. */
	static Car_Goods_DetailActivity detail(String orderid, String shipper) {
		Car_Goods_DetailActivity d = start(Car_Goods_DetailActivity.class,
				new Intent().putExtra("orderid", orderid).putExtra("mpeople", shipper));
		waitFor(() -> d.carsLoaded && !text(d, R.id.goods_name).isEmpty());
		return d;
	}

	/** The position of the order with this product in the cargo list, or -1. */
	static int row(Activity home, String product) {
		ListView list = (ListView) home.findViewById(R.id.car_order_list);
		for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
			if (((Oredr_Bean) list.getAdapter().getItem(i)).getProduct().equals(product)) {
				return i;
			}
		}
		return -1;
	}

	/** The row of the cargo list showing the order with this product. */
	static View rowView(Activity home, String product) {
		ListView list = (ListView) home.findViewById(R.id.car_order_list);
		return list.getAdapter().getView(row(home, product), null, list);
	}

	static String text(View row, int id) {
		return ((android.widget.TextView) row.findViewById(id)).getText().toString();
	}

	static JSONObject messages(String user) {
		return api("/GetMessageList.aspx", "username", user);
	}
}
