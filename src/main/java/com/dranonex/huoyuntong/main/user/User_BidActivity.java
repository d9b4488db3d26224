/*
 * Shows the bids placed on one order: the order id comes from the launching Intent, and initData
 * posts it to the server and rebuilds the list from the JSON reply. initData runs on every
 * onResume and on each pull-to-refresh, so the list reloads whenever the screen returns to the
 * front or is pulled down. Each handled reply replaces the adapter and closes the refresh
 * indicator.
 */
package com.dranonex.huoyuntong.main.user;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.dranonex.huoyuntong.R;
import com.dranonex.huoyuntong.application.MyApplication;
import com.dranonex.huoyuntong.bean.Bid_Bean;
import com.dranonex.huoyuntong.main.adapter.Adapter_list_bid;
import com.dranonex.huoyuntong.util.HttpxUtils;
import com.dranonex.huoyuntong.util.JsonUtil;
import com.dranonex.huoyuntong.view.RefreshableView;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 车主竞标列表界面
 */
public class User_BidActivity extends Activity {
	private ListView lv_bid;
	/**
	 * Replaced by a new list on every errcode "0" reply; null until the first such reply arrives.
	 */
	private List<Bid_Bean> beans;
	private String url = "http://api.freight.example/GetTbUser.aspx";
	private Adapter_list_bid adapter;
	private ImageView iv_back;
	private RefreshableView refreshableView;
	private String orderId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MyApplication.setActivities.add(this);
		setContentView(R.layout.user_bid_list);
		// getExtras() returns null when the launching Intent carries no extras, so the caller must
		// put "orderId" in it or this line throws.
		orderId = getIntent().getExtras().getString("orderId");
		inintView();
	}

	@Override
	protected void onDestroy() {
		MyApplication.setActivities.remove(this);
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		// Reloading here as well as on pull-to-refresh refreshes the bids each time the user comes
		// back to this screen.
		initData();
		super.onResume();
	}

	private void inintView() {
		refreshableView = (RefreshableView) findViewById(R.id.refreshableView);
		lv_bid = (ListView) findViewById(R.id.lv_bid);
		iv_back = (ImageView) findViewById(R.id.iv_back);
		iv_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				User_BidActivity.this.finish();
			}
		});

		refreshableView.setOnRefreshListener(new RefreshableView.PullToRefreshListener() {
			@Override
			public void onRefresh() {
				lv_bid.setFocusable(false);
				initData();
			}
		}, 4);
	}

	public void initData() {
		RequestParams params = new RequestParams();
		params.addBodyParameter("orderid", orderId);
		HttpxUtils.post(url, params, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> response) {

				JSONObject result = JsonUtil.stringToJson(response.result);
				Log.e("User_BidActivity", response.result);
				try {
					// Only errcode "0" (rows) and "1" (message) are acted on; any other value
					// leaves the screen unchanged.
					if (result.getString("errcode").equals("0")) {

						Log.e("User_BidActivity", result.getString("msg"));
						JSONArray array = result.getJSONArray("list");
						beans = new ArrayList<Bid_Bean>();

						Log.e("User_BidActivity", array.toString());

						int length = array.length();
						for (int i = 0; i < length; i++) {
							// Each element is turned back into JSON text and mapped onto Bid_Bean,
							// so a list of 3 objects yields 3 rows in reply order.
							JSONObject item = array.getJSONObject(i);
							Bid_Bean bean = JsonUtil.jsonToBean(item.toString(),
									Bid_Bean.class);
							beans.add(bean);
						}
						// Even an empty result still replaces the adapter below, which clears the
						// old rows.
						if (beans.size() <= 0) {
							Toast.makeText(User_BidActivity.this, "暂无车主应标",
									Toast.LENGTH_SHORT).show();
						}
						// One status string for the whole reply is passed to the adapter along
						// with the rows.
						adapter = new Adapter_list_bid(User_BidActivity.this,
								beans, result.getString("status"));
						lv_bid.setAdapter(adapter);
						adapter.notifyDataSetChanged();
						refreshableView.finishRefreshing();
					} else if (result.getString("errcode").equals("1")) {
						Toast.makeText(User_BidActivity.this,
								result.getString("msg"), Toast.LENGTH_SHORT).show();
						refreshableView.finishRefreshing();
					}

				} catch (Exception e) {
					// A missing key such as errcode, msg, list or status, or a malformed element,
					// ends handling here with only a stack trace.
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				Log.e("User_MyNewsActivity", "获取消息失败");
				Toast.makeText(User_BidActivity.this, msg, Toast.LENGTH_SHORT).show();
				// Network failure shows the library's message text and still closes the refresh
				// indicator.
				refreshableView.finishRefreshing();
			}
		});
	}
}
