/*
 * Loads the list of users the logged-in user follows and shows it in a ListView. onCreate reads
 * the stored username and finds the views, then initDate shows a loading dialog and posts the
 * username. The reply's "list" array is mapped into Follow_Bean objects and given to a new
 * adapter. A success, a server error and a network failure each dismiss the dialog, and the latter
 * two toast a message. initDate is public, and calling it again clears any previous list before
 * reloading.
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
import com.dranonex.huoyuntong.bean.Follow_Bean;
import com.dranonex.huoyuntong.main.adapter.Adapter_list_myuserfollow;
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
import org.json.JSONException;
import org.json.JSONObject;

public class MyFollowActivity extends Activity {

	private String phone;
	private ListView user_follow_list;
	private Adapter_list_myuserfollow adapter;
	/**
	 * Replaced by a new list on each successful reply.
	 */
	private List<Follow_Bean> beans;
	private ImageView iv_back;
	/**
	 * Reassigned on each initDate call; the callbacks dismiss whichever dialog the field holds
	 * when they run.
	 */
	private Dialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MyApplication.setActivities.add(MyFollowActivity.this);
		setContentView(R.layout.my_follow_list);

		phone = PreferenceUtils.getString(getApplicationContext(), "username");

		initview();
		initDate();

		initClick();

	}

	@Override
	protected void onDestroy() {
		MyApplication.setActivities.remove(this);
		super.onDestroy();
	}


	public void initDate() {
		// Empties the list the current adapter still holds; if the next reply has no items, the
		// notify at the end of the success branch shows no rows.
		if(beans != null){
			beans.clear();
		}
		// The dialog is created before the request so that both callbacks can dismiss it.
		dialog = ToolUtils.createLoadingDialog(MyFollowActivity.this , "正在加载数据...");
		dialog.show();

		String url = "http://api.example/GetAttList.aspx";
		RequestParams params = new RequestParams();
		params.addBodyParameter("username", phone);

		HttpxUtils.post(url, params, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> response) {
				JSONObject json = JsonUtil.stringToJson(response.result);
				Log.e("User_MyFollowActivity", "我的关注: " + response.result);
				try {
					//成功
					if(json.getString("errcode").equals("0")){
						String msg = json.getString("msg");
						Log.e("User_MyFollowActivity",msg + "获取我的关注成功");
						JSONArray array = json.getJSONArray("list");
						beans = new ArrayList<Follow_Bean>();
						int length = array.length();
						// With zero items no adapter is built, and a toast says nothing is
						// followed yet.
						if(length>0){
							for(int i = 0; i<length; i++){
								Follow_Bean bean = JsonUtil.jsonToBean(array.getJSONObject(i).toString(), Follow_Bean.class);
								beans.add(bean);
							}
							adapter = new Adapter_list_myuserfollow(MyFollowActivity.this, beans);
							user_follow_list.setAdapter(adapter);

						}else{
							Toast.makeText(MyFollowActivity.this, "您还未关注任何人", Toast.LENGTH_SHORT).show();
						}
						// Null only if no load so far has had items; an adapter from an earlier
						// load is still notified after an empty reply.
						if(adapter!=null){
							adapter.notifyDataSetChanged();
						}
						//失败
					}else if(json.getString("errcode").equals("1")){
						String msg = json.getString("msg");
						Log.e("User_MyFollowActivity:errcode",msg+ "获取我的关注失败");
						Toast.makeText(MyFollowActivity.this, msg, Toast.LENGTH_SHORT).show();
					}
					// Placed after both branches, so success and server error both close the
					// dialog.
					dialog.dismiss(); 
				} catch (JSONException e) {
					dialog.dismiss();
					e.printStackTrace();
				} catch (InstantiationException e) {
					e.printStackTrace();
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				}
			}
			@Override
			public void onFailure(HttpException error, String msg) {
				Log.e("User_MyFollowActivity:onFailure","获取我的关注失败" + msg);
				dialog.dismiss();
				// Shows the failure message text passed to the callback.
				Toast.makeText(MyFollowActivity.this, msg, Toast.LENGTH_SHORT).show();
			}
		});

	}



	private void initview() {
		user_follow_list = (ListView) findViewById(R.id.user_follow_list);
		iv_back  = (ImageView) findViewById(R.id.iv_back);
	}

	private void initClick() {
		iv_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

	}


}
