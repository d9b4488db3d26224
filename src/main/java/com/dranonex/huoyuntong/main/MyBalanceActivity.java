/*
 * Shows the logged-in user's balance and itemised balance history, and opens the withdrawal screen
 * with the balance as the cap. The username is read from preferences in onCreate and posted to two
 * endpoints on every onResume. The balance reply fills tv_money and stores the raw amount text in
 * moneyString, and the history reply rebuilds the list adapter. The withdraw button reads
 * moneyString, so it opens the next screen only after a balance reply has arrived; until then, or
 * for an empty or zero amount, it shows a toast. Each reply is JSON whose errcode is "0" for
 * success or "1" for a server message.
 */
package com.dranonex.huoyuntong.main;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dranonex.huoyuntong.R;
import com.dranonex.huoyuntong.application.MyApplication;
import com.dranonex.huoyuntong.bean.balanceBean;
import com.dranonex.huoyuntong.main.adapter.Adapter_list_balance;
import com.dranonex.huoyuntong.util.HttpxUtils;
import com.dranonex.huoyuntong.util.JsonUtil;
import com.dranonex.huoyuntong.util.PreferenceUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyBalanceActivity extends Activity {

	private ListView lv_details;
	private ImageView iv_back;//返回
	private Button bt_complain;//申请退款
	private Adapter_list_balance adapter_list_balance;
	/**
	 * Replaced by a new list on each successful history reply, never appended to.
	 */
	private List<balanceBean> beans;
	private TextView tv_money;

	private String phone;
	/**
	 * Raw "Amount" text from the last successful balance reply; null until the first one arrives.
	 */
	private String moneyString;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registration in the shared activity set is undone in onDestroy.
		MyApplication.setActivities.add(this);
		setContentView(R.layout.car_balance);

		// Read only here, so a change to the stored username needs the screen to be created again.
		phone = PreferenceUtils.getString(this, "username");
		inintView();
		inintClick();
	}

	@Override
	protected void onDestroy() {
		MyApplication.setActivities.remove(this);
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		// Both requests run on every resume, so coming back from the withdrawal screen reloads the
		// balance and history; the two replies may arrive in either order.
		balance();
		balanceList();
		super.onResume();
	}

	private void inintView() {
		lv_details = (ListView) findViewById(R.id.lv_details);
		iv_back = (ImageView) findViewById(R.id.iv_back);
		bt_complain = (Button) findViewById(R.id.bt_complain);
		tv_money = (TextView) findViewById(R.id.tv_money);

	}

	private void inintClick() {
		iv_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		bt_complain.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Only these four exact strings count as no balance; any other text, such as
				// "12.50", is parsed as a float.
				if(moneyString!=null&&!"".equals(moneyString)&&!"0".equals(moneyString)&&!"0.00".equals(moneyString)){
					// The cast drops the fraction, so "12.99" is sent as 12 under the "money" key
					// that MyBalanceDetailsActivity reads.
					Intent i = new Intent(MyBalanceActivity.this,MyBalanceDetailsActivity.class);
					//只传整数部分作为最大提现金额
					i.putExtra("money", (int)Float.parseFloat(moneyString));
					startActivity(i);
				}else{
					Toast.makeText(MyBalanceActivity.this, "暂无提现金额", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	//查询余额
	private void balance() {
		String url = "http://api.example/GetAmount.aspx";
		RequestParams params = new RequestParams();
		params.addBodyParameter("username", phone);
		HttpxUtils.post(url, params, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException error, String msg) {
				Log.e("Car_Balance",msg);
			}

			@Override
			public void onSuccess(ResponseInfo<String> response) {
				// A missing key or unparsable reply makes the getString calls throw, and the catch
				// below leaves the screen as it was.
				JSONObject json = JsonUtil.stringToJson(response.result);
				Log.e("Car_Balance", response.result);
				try {
					//成功
					if(json.getString("errcode").equals("0")){
						String msg = json.getString("msg");
						Log.e("Car_Balance","获取余额" + msg);
						// Stored even when empty, so the withdraw button's check always sees the
						// latest reply.
						moneyString = json.getString("Amount");
						// An empty amount shows placeholder text instead of a blank field.
						if(moneyString!=null&&!"".equals(moneyString)){
							tv_money.setText(moneyString);
						}else{
							tv_money.setText("暂无余额");
						}
						//失败
					}else if(json.getString("errcode").equals("1")){
						String msg = json.getString("msg");
						Log.e("Car_Balance",msg);
						Toast.makeText(MyBalanceActivity.this, msg, Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

	}

	//查询余额明细
	private void balanceList() {
		String url = "http://api.example/GetAmountList.aspx";
		RequestParams params = new RequestParams();
		params.addBodyParameter("username", phone);
		HttpxUtils.post(url, params, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException error, String msg) {
				Log.e("Car_Balance","获取失败" + msg);
			}

			@Override
			public void onSuccess(ResponseInfo<String> response) {
				JSONObject json = JsonUtil.stringToJson(response.result);
				Log.e("Car_Balance", response.result);
				try {
					//成功
					if(json.getString("errcode").equals("0")){
						String msg = json.getString("msg");
						Log.e("Car_Balance",msg + "获取成功");
						JSONArray array = json.getJSONArray("list");
						beans = new ArrayList<balanceBean>();
						int length = array.length();
						for(int i = 0; i<length; i++){
							balanceBean bean = JsonUtil.jsonToBean(array.getJSONObject(i).toString(), balanceBean.class);
							beans.add(bean);
						}
						// A new adapter is built and attached on each reply, so an empty "list"
						// array attaches an empty adapter and clears the old rows.
						adapter_list_balance = new Adapter_list_balance(MyBalanceActivity.this,beans);
						lv_details.setAdapter(adapter_list_balance);
						adapter_list_balance.notifyDataSetChanged();

						//失败
					}else if(json.getString("errcode").equals("1")){
						String msg = json.getString("msg");
						Log.e("Car_Balance","获取失败" + msg);
						Toast.makeText(MyBalanceActivity.this, msg, Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		});

	}

}
