/*
 * Lists the owner's orders. After the view is created it posts the stored username, turns each
 * element of the reply's "list" array into a Car_Order_Beans, and installs a new
 * Adapter_list_car_order over them. Pull-to-refresh, and a flag checked in onResume, both rerun
 * the same request. Tapping a row opens Car_OrderDetailsActivity with that row's order id and je,
 * and an empty list swaps the list area for the tv_none label.
 */
package com.dranonex.huoyuntong.main.car;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dranonex.huoyuntong.R;
import com.dranonex.huoyuntong.application.MyApplication;
import com.dranonex.huoyuntong.bean.Car_Order_Beans;
import com.dranonex.huoyuntong.main.adapter.Adapter_list_car_order;
import com.dranonex.huoyuntong.util.HttpxUtils;
import com.dranonex.huoyuntong.util.JsonUtil;
import com.dranonex.huoyuntong.util.MTool;
import com.dranonex.huoyuntong.util.PreferenceUtils;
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
 * @Description: 车主订单列表
 */
public class Car_Fragment_OrderList extends Fragment {
	private View view = null;
	private ListView lv_car_list;
	private Adapter_list_car_order adapter;
	/**
	 * Request URL, plus the username sent with it; phone is read from preferences in onViewCreated
	 * before the first request.
	 */
	private String url = "http://api.freight.example/GetTbList.aspx", phone;
	private List<Car_Order_Beans> beans;
	/**
	 * Holds only the most recently parsed bean; each one is appended to beans as it is parsed.
	 */
	private Car_Order_Beans bean;
	private RefreshableView refreshableView;
	private TextView tv_none;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		MyApplication.setActivities.add(getActivity());
		view = inflater.inflate(R.layout.car_fragment_oeder_list, container,
				false);
		return view;
	}
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// phone must be set before getList() below runs, since it is the request's only parameter.
		phone = PreferenceUtils.getString(getActivity(), "username");
		lv_car_list = (ListView) view.findViewById(R.id.lv_car_list);
		tv_none = (TextView) view.findViewById(R.id.tv_none);
		refreshableView = (RefreshableView) view
				.findViewById(R.id.refreshableView);
		getList();
		initClick();
	}

	// 刷新
	private void initClick() {
		refreshableView.setOnRefreshListener(new RefreshableView.PullToRefreshListener() {
			@Override
			public void onRefresh() {
				lv_car_list.setFocusable(false);
				getList();
			}
		}, 2);
		lv_car_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(getActivity(),
						Car_OrderDetailsActivity.class);
				intent.putExtra("car", "car");
				// The row data comes from the current adapter, which getList() replaces on every
				// successful load, so position indexes the latest list.
				intent.putExtra("orderID", adapter.getItem(position).getOrderid());
				intent.putExtra("je", adapter.getItem(position).getJe());
				getActivity().startActivity(intent);
			}
		});
	}

	/**
	 * @Description:列表网络数据请求
	 */
	private void getList() {
		RequestParams params = new RequestParams();
		params.addBodyParameter("username", phone);
		HttpxUtils.post(url, params, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				JSONObject jsonObject = JsonUtil
						.stringToJson(responseInfo.result);
				Log.e("Car_Fragment_OrderList我的订单:", responseInfo.result);
				try {
					if (jsonObject.getString("errcode").equals("0")) {
						JSONArray jsonArray = jsonObject.getJSONArray("list");
						int len = jsonArray.length();
						// A new list and adapter are built on every success rather than updating
						// the old ones, so a refresh replaces all rows.
						beans = new ArrayList<Car_Order_Beans>();
						for (int i = 0; i < len; i++) {
							JSONObject jo = jsonArray.getJSONObject(i);
							bean = JsonUtil.jsonToBean(jo.toString(),
									Car_Order_Beans.class);
							beans.add(bean);
						}
						// Example: a reply with zero rows hides refreshableView and shows tv_none,
						// and one or more rows does the reverse.
						if (len > 0) {
							tv_none.setVisibility(View.GONE);
							refreshableView.setVisibility(View.VISIBLE);
						} else {
							tv_none.setVisibility(View.VISIBLE);
							refreshableView.setVisibility(View.GONE);
						}
						adapter = new Adapter_list_car_order(getActivity(),
								beans);
						lv_car_list.setAdapter(adapter);
						adapter.notifyDataSetChanged();
						// The refresh indicator is finished here and in onFailure; the errcode "1"
						// branch and the catch do not call finishRefreshing.
						refreshableView.finishRefreshing();
					} else if (jsonObject.getString("errcode").equals("1")) {
						String errmsg = jsonObject.getString("msg");
						Toast.makeText(getActivity(), errmsg,
								Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(HttpException e, String s) {
				Log.e("Car_Fragment_OrderList:onFailure", s);
				refreshableView.finishRefreshing();
			}
		});
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Reloads only when MTool's shared string equals "0x0100", then resets it to "0" so each
		// setting triggers one reload; the first display relies on the load in onViewCreated.
		if (MTool.getNumString().equals("0x0100")) {
			getList();
			MTool.setNumString("0");
		}else {
			Log.e("OrderList", "无需刷新");
		}
	}
}
