/*
 * Lists the orders the logged-in user has published, read with a username stored in preferences.
 * myRelease posts that username and rebuilds the list from the response when the view is created,
 * when the user pulls to refresh, and in onResume when the shared MTool value is "0x0100" or
 * "0120". onResume resets that value to "0", so each value set by another screen causes one
 * reload. Each branch of the response handler ends the pull-to-refresh state, except when the
 * response can't be parsed.
 */
package com.dranonex.huoyuntong.main.user;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dranonex.huoyuntong.R;
import com.dranonex.huoyuntong.application.MyApplication;
import com.dranonex.huoyuntong.bean.Release_Bean;
import com.dranonex.huoyuntong.main.adapter.Adapter_list_myrelease;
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

public class User_Fragment_HomePage extends Fragment {

	private View view = null;
	private String phone;
	private ListView user_release_list;
	private Adapter_list_myrelease adapter;
	private List<Release_Bean> beans;
	private TextView tv_position, tv_none;
	private RefreshableView refreshableView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		MyApplication.setActivities.add(this.getActivity());
		view = inflater.inflate(R.layout.user_myrelease, container, false);
		MyApplication.setActivities.add(this.getActivity());
		// Read once per view creation; a later login change is only picked up when the view is
		// rebuilt.
		phone = PreferenceUtils.getString(getActivity().getApplicationContext(),
				"username");
		initView(view);
		initClick();
		myRelease();
		return view;

	}

	@Override
	public void onResume() {
		// User_DriverDetails sets "0x0100" after a confirmed driver, so returning here reloads the
		// list.
		if (MTool.getNumString().equals("0x0100")
				|| MTool.getNumString().equals("0120")) {
			myRelease();
			MTool.setNumString("0");
		}
		super.onResume();
	}

	private void initView(View view) {
		refreshableView = (RefreshableView) view
				.findViewById(R.id.refreshableView);
		user_release_list = (ListView) view
				.findViewById(R.id.user_release_list);
		tv_position = (TextView) view.findViewById(R.id.tv_position);
		tv_none = (TextView) view.findViewById(R.id.tv_none);
		tv_position.setText("我的发布");
		user_release_list.setFocusable(false);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	private void initClick() {
		// Each pull reruns myRelease, whose callbacks call finishRefreshing.
		refreshableView.setOnRefreshListener(
				new RefreshableView.PullToRefreshListener() {
					@Override
					public void onRefresh() {
						myRelease();
					}
				}, 3);
	}

	private void myRelease() {
		String url = "http://api.example/GetFbList.aspx";
		RequestParams params = new RequestParams();
		params.addBodyParameter("username", phone);
		HttpxUtils.post(url, params, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> response) {
				JSONObject result = JsonUtil.stringToJson(response.result);
				Log.e("User_Fragment_HomePage:我的发布信息:", response.result);
				try {
					if (result.getString("errcode").equals("0")) {
						JSONArray array = result.getJSONArray("list");
						int length = array.length();
						beans = new ArrayList<Release_Bean>();
						for (int i = 0; i < length; i++) {
							JSONObject js = array.getJSONObject(i);
							Release_Bean bean = JsonUtil.jsonToBean(js.toString(),
									Release_Bean.class);
							beans.add(bean);
						}
						// An empty list hides the whole refreshable view and shows tv_none
						// instead.
						if (length <= 0) {
							tv_none.setVisibility(View.VISIBLE);
							refreshableView.setVisibility(View.GONE);
						} else {
							tv_none.setVisibility(View.GONE);
							refreshableView.setVisibility(View.VISIBLE);
						}
						// A new adapter is set even for an empty list, so no stale rows remain.
						adapter = new Adapter_list_myrelease(getActivity(),beans);
						user_release_list.setAdapter(adapter);
						adapter.notifyDataSetChanged();
						refreshableView.finishRefreshing();
					} else if (result.getString("errcode").equals("1")) {
						Log.e("User_Fragment_HomePage", "获取我的发布信息失败");
						String msg = result.getString("msg");
						// getActivity() is null once the fragment is detached, and the toast is
						// then skipped.
						if (getActivity() != null) {
							Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT)
									.show();
						}
						refreshableView.finishRefreshing();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				if (getActivity() != null) {
					Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
				}
				// Ends the pull animation even when the request fails.
				refreshableView.finishRefreshing();
			}
		});
	}

}
