package com.dranonex.huoyuntong.main.common;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dranonex.huoyuntong.AppTest;
import com.dranonex.huoyuntong.R;
import com.dranonex.huoyuntong.main.car.Car_MainActivity;
import com.dranonex.huoyuntong.main.user.User_MainActivity;
import com.dranonex.huoyuntong.util.PreferenceUtils;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

/** Set-ups shared by the jobs both roles share: a settled bill, the "me" page, list rows. */
abstract class CommonTest extends AppTest {

	/** A shipper's order at the fixed price bj, taken, carried and settled by driver through the server's calls. */
	static String settledBill(String shipper, String driver, String bj) throws Exception {
		String id = api("/order.aspx", "Username", shipper, "product", "钢材", "zl", "10", "sl", "5", "ystype", "平板",
				"ccity", "上海市", "dcity", "杭州市", "distance", "180").getString("orderid");
		assertEquals("0", api("/order_fb.aspx", "orderid", id, "jjtype", "客户出价", "bj", bj, "jjtime", "24",
				"paystatus", "0").getString("errcode"));
		api("/Addcar.aspx", "Username", driver, "cph", "沪A" + driver.substring(7), "cartype", "平板", "driver", "王师傅");
		JSONObject car = api("/GetCarList.aspx", "username", driver).getJSONArray("list").getJSONObject(0);
		for (String[] call : new String[][] {{"/driverbid.aspx", "Username", driver, "orderid", id, "carid", car.getString("tid")},
				{"/EvaDriver.aspx", "orderid", id, "Duser", driver, "ctype", "电话联系"},
				{"/StartTransport.aspx", "orderid", id, "username", driver},
				{"/ConfirmArrive.aspx", "orderid", id, "username", driver}, {"/ConfirmBill.aspx", "orderid", id}}) {
			String[] kv = java.util.Arrays.copyOfRange(call, 1, call.length);
			assertEquals(call[0], "0", api(call[0], kv).getString("errcode"));
		}
		return id;
	}

	/** Logs phone in, opens the "me" tab of its role's main screen, taps item there and starts the screen it opens. */
	static Activity fromMe(String phone, int item) {
		loggedIn(phone);
		Activity main = PreferenceUtils.getString(RuntimeEnvironment.getApplication(), "Atype").equals("车主")
				? start(Car_MainActivity.class) : start(User_MainActivity.class);
		click(main, R.id.tab_main);
		settle();
		click(main, item);
		Intent intent = next(main);
		try {
			return start(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent);
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	static ListView list(Activity a, int id) {
		return (ListView) a.findViewById(id);
	}

	/** Row pos of the list as the screen draws it. */
	static View row(Activity a, int listId, int pos) {
		ListView list = list(a, listId);
		return list.getAdapter().getView(pos, null, list);
	}

	static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}
}
