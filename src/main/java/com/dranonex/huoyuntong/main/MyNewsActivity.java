/*
 * Fetches the logged-in user's message list once, when the screen is created, and shows it in a
 * ListView. onCreate shows a loading dialog before GetNews posts the stored username. The reply's
 * "list" array is turned into News_Bean items for a new adapter. The dialog is dismissed at the
 * end of the success callback, after any parse error is caught, and in the failure callback. The
 * back image is routed through this class's onClick to onBackPressed.
 */
package com.dranonex.huoyuntong.main;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.dranonex.huoyuntong.R;
import com.dranonex.huoyuntong.application.MyApplication;
import com.dranonex.huoyuntong.bean.News_Bean;
import com.dranonex.huoyuntong.main.adapter.Adapter_list_mynews;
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

public class MyNewsActivity extends Activity implements View.OnClickListener {


	private ListView user_news_list;
	private String phone;
	private ImageView back;
	private List<News_Bean> beans;
	private Adapter_list_mynews adapter;
	private Dialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MyApplication.setActivities.add(MyNewsActivity.this);
		setContentView(R.layout.my_news_list);
		phone = PreferenceUtils.getString(getApplicationContext(), "username");

		initView();

		// Created before the request so that both callbacks can dismiss it.
		dialog = ToolUtils.createLoadingDialog(this, "正在加载我的消息...");
		dialog.show();
		GetNews();
	}

	@Override
	protected void onDestroy() {
		MyApplication.setActivities.remove(this);
		super.onDestroy();
	}

	private void initView() {
		user_news_list = (ListView) findViewById(R.id.user_news_list);
		back = (ImageView) findViewById(R.id.back);
		back.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		// Only the back image is registered with this listener, so every other id falls to
		// default.
		switch (v.getId()) {
		case R.id.back:
			// For a plain Activity, onBackPressed finishes the screen.
			onBackPressed();
			break;

		default:
			break;
		}

	}


	//获取消息列表
	private void GetNews() {

		String url = "http://api.example/GetMessageList.aspx";
		RequestParams params = new RequestParams();
		params.addBodyParameter("username", phone);

		HttpxUtils.post(url, params,  new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> response) {
				JSONObject json = JsonUtil.stringToJson(response.result);
				Log.e("Car_MyNewsActivity我的消息:", response.result);
				try {
					//成功
					if(json.getString("errcode").equals("0")){
						String msg =json.getString("msg");
						Log.e("Car_MyNewsActivity","获取我的消息成功" + msg);
						JSONArray array = json.getJSONArray("list");
						beans = new ArrayList<News_Bean>();
						int length = array.length();
						// With zero items no adapter is attached, and a toast says there are no
						// messages.
						if(length>0){
							for(int i = 0;i<length;i++){
								News_Bean bean = JsonUtil.jsonToBean(array.getJSONObject(i).toString(), News_Bean.class);
								beans.add(bean);
							}
							adapter = new Adapter_list_mynews(MyNewsActivity.this,beans);
							user_news_list.setAdapter(adapter);
							adapter.notifyDataSetChanged();
						}else{
							Toast.makeText(MyNewsActivity.this, "暂无消息", Toast.LENGTH_SHORT).show();
						}
						//失败
					}else if(json.getString("errcode").equals("1")){
						String msg = json.getString("msg");
						Log.e("Car_MyNewsActivity","获取消息失败" + msg);
						Toast.makeText(MyNewsActivity.this, msg, Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				dialog.dismiss();

			}
			@Override
			public void onFailure(HttpException error, String msg) {
				Log.e("Car_MyNewsActivity","获取消息失败" + msg);
				// Only logs; the user sees the dialog close with an empty list.
				dialog.dismiss();
			}
		});
	}
}
