/*
 * Shows the logged-in user's cars, fetched from a server with the phone number stored under
 * "username". When started with a non-empty "choose" extra, several cars can be picked and handed
 * back to the caller. The list is refetched in every onResume, so a car added through
 * Car_AddCarActivity shows up on return. A loading dialog opened in onCreate is dismissed by
 * whichever request callback arrives. On confirm, the adapter's getList1() goes back as a result
 * and the activity finishes.
 */
package com.dranonex.huoyuntong.main.car;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dranonex.huoyuntong.R;
import com.dranonex.huoyuntong.application.MyApplication;
import com.dranonex.huoyuntong.bean.Cars_Bean;
import com.dranonex.huoyuntong.main.adapter.Adapter_list_mycars;
import com.dranonex.huoyuntong.util.HttpxUtils;
import com.dranonex.huoyuntong.util.JsonUtil;
import com.dranonex.huoyuntong.util.PreferenceUtils;
import com.dranonex.huoyuntong.util.ToolUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class Car_MyCarActivity extends Activity implements View.OnClickListener {

	private ListView car_cars_list;
	private Adapter_list_mycars adapter;
	private ImageView back;
	private List<Cars_Bean> beans;
	private Dialog dialog;
	private String phone;
	private TextView car_addcar;
	private Button bt_choose;
	/**
	 * Non-empty only when the caller asked for selection; it sets the list's choice mode and
	 * decides whether bt_choose is shown.
	 */
	private String choose;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MyApplication.setActivities.add(this);
		setContentView(R.layout.car_my_car);
		phone = PreferenceUtils.getString(getApplicationContext(), "username");
		choose = getIntent().getStringExtra("choose");

		initView();
		dialog = ToolUtils.createLoadingDialog(this, "正在加载我的车辆...");
		dialog.show();
	}

	@Override
	protected void onDestroy() {
		MyApplication.setActivities.remove(this);
		super.onDestroy();
	}

	private void initView() {
		car_cars_list = (ListView) findViewById(R.id.car_cars_list);
		car_addcar = (TextView) findViewById(R.id.car_addcar);
		car_addcar.setOnClickListener(this);
		back = (ImageView) findViewById(R.id.iv_back);
		back.setOnClickListener(this);
		bt_choose = (Button) findViewById(R.id.bt_choose);
		bt_choose.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			this.finish();
			break;
		case R.id.car_addcar:
			Intent intent = new Intent();
			intent.setClass(Car_MyCarActivity.this, Car_AddCarActivity.class);
			startActivity(intent);
			break;
		case R.id.bt_choose:
			adapter.notifyDataSetChanged();
			// An empty getList1() keeps the activity open and shows a toast asking for at least
			// one car.
			if (adapter.getList1().size() < 1) {
				Toast.makeText(Car_MyCarActivity.this, "请至少选择一台车辆", Toast.LENGTH_SHORT)
						.show();
			} else {
				// Disabled before finishing so that a second quick tap cannot set the result
				// again.
				bt_choose.setClickable(false);
				Intent i = new Intent(Car_MyCarActivity.this,
						Car_Goods_DetailActivity.class);
				Bundle b = new Bundle();
				// The list is sent as its toString() text, one string under key "carid", inside a
				// Bundle stored as extra "b"; the caller must match result code 256.
				b.putString("carid", adapter.getList1().toString());
				i.putExtra("b", b);
				setResult(256, i);
				finish();
			}
			break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		CarList();
	}

	public void CarList() {
		// Clears the previous list, which the current adapter was built from; a successful load
		// puts a new list in beans, so the old one is not reused.
		if (beans != null) {
			beans.clear();
		}
		String url = "http://api.example/GetCarList.aspx";
		RequestParams params = new RequestParams();
		params.addBodyParameter("username", phone);
		HttpxUtils.post(url, params, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> response) {
				JSONObject result = JsonUtil.stringToJson(response.result);
				try {
					// errcode "0" means success and "1" means failure with a message to show; any
					// other code, or a JSON error caught below, adds no cars.
					if (result.getString("errcode").equals("0")) {
						// Runs on each successful load, so the choice mode and the button follow
						// the "choose" extra every time.
						updateChoiceMode();
						String msg = result.getString("msg");
						Log.e("Car_MyCarActivity", msg + "获取我的车辆成功");
						JSONArray array = result.getJSONArray("list");
						beans = new ArrayList<Cars_Bean>();
						for (int i = 0; i < array.length(); i++) {
							Cars_Bean bean = JsonUtil.jsonToBean(array
									.getJSONObject(i).toString(),
									Cars_Bean.class);
							beans.add(bean);
						}

						// A new adapter is built on every load from the freshly parsed list, with
						// choose passed along to it.
						adapter = new Adapter_list_mycars(
								Car_MyCarActivity.this, beans,choose);
						car_cars_list.setAdapter(adapter);
						adapter.notifyDataSetChanged();  
					} else if (result.getString("errcode").equals("1")) {

						String msg = result.getString("msg");
						Log.e("Car_MyCarActivity", "获取我的车辆失败" + msg);
						Toast.makeText(Car_MyCarActivity.this, msg, Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Placed after the try/catch so the dialog closes even when parsing throws.
				dialog.dismiss();
			}

			@Override
			public void onFailure(HttpException arg0, String msg) {
				Log.e("Car_MyCarActivity", "获取我的车辆失败" + msg);
				dialog.dismiss();
			}
		});
	}

	private void updateChoiceMode() {
		if (!TextUtils.isEmpty(choose)) {
			car_cars_list.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
			bt_choose.setVisibility(View.VISIBLE);
		} else {
			car_cars_list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
			bt_choose.setVisibility(View.GONE);
		}
	}
}
