/*
 * Shows the evaluations returned for the stored user. The value saved under username is posted
 * once on creation, and the reply fills the avatar, an average score with a star rating, and a
 * list. A loading dialog is shown before the request. It is closed on an errcode 0 or 1 reply and
 * on network failure.
 */
package com.dranonex.huoyuntong.main;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.dranonex.huoyuntong.R;
import com.dranonex.huoyuntong.application.MyApplication;
import com.dranonex.huoyuntong.bean.MyAssessBean;
import com.dranonex.huoyuntong.main.adapter.Adapter_list_myassess;
import com.dranonex.huoyuntong.util.CircleImageView;
import com.dranonex.huoyuntong.util.HttpxUtils;
import com.dranonex.huoyuntong.util.JsonUtil;
import com.dranonex.huoyuntong.util.PreferenceUtils;
import com.dranonex.huoyuntong.util.ToolUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

//我的评测页面
public class MyAssessActivity extends Activity{
	private ImageView iv_back;
	private CircleImageView civ_pic;
	private ListView lv_assess;
	private TextView tv_grade;
	private Adapter_list_myassess adapter;
	private String phone;
	private RatingBar rb_star;
	private Dialog dialog;
	private List<MyAssessBean> mBean;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MyApplication.setActivities.add(this);
		setContentView(R.layout.my_assess_list);
		// The value saved under username is what assess later sends as the username body
		// parameter.
		phone = PreferenceUtils.getString(getApplicationContext(),"username");		
		inintView();
		// 获取数据
		assess();
	}

	@Override
	protected void onDestroy() {
		MyApplication.setActivities.remove(this);
		super.onDestroy();
	}

	private void inintView() {
		civ_pic=(CircleImageView) findViewById(R.id.civ_pic);
		iv_back=(ImageView) findViewById(R.id.iv_back);
		tv_grade=(TextView) findViewById(R.id.tv_grade);
		rb_star=(RatingBar) findViewById(R.id.rb_star);
		lv_assess=(ListView) findViewById(R.id.lv_assess);
		
		iv_back.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				finish();
			}
		});

	}

	//获取网络数据		
	private void assess() {
		// The loading dialog covers the request; the errcode 0, errcode 1 and failure paths below
		// each dismiss it.
		dialog = ToolUtils.createLoadingDialog(MyAssessActivity.this, "正在加载信息...");
		dialog.show();
		String url = "http://api.example/GetPJ.aspx";
		RequestParams rp = new RequestParams();
		rp.addBodyParameter("username", phone);
		HttpxUtils.post(url, rp, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				// 获取json数据
				JSONObject object = JsonUtil.stringToJson(responseInfo.result);
				// 测试log
				Log.e("MyAssessActivity", "我的评价: "+responseInfo.result);
				try {
					if (object.getString("errcode").equals("0")) {
						Log.e("MyAssessActivity","获取我的评价成功"+ object.getString("msg"));
						// headimg is passed straight to ImageLoader as the source for the round
						// avatar view.
						ImageLoader.getInstance().displayImage(object.getString("headimg"), civ_pic); 
						//四舍五入取整
						if(TextUtils.isEmpty(object.getString("AVG"))){
							tv_grade.setText("暂无评价");
						}else{
						// AVG is rounded half up to a whole number for the text, e.g. 4.5 shows 5分
						// and 4.4 shows 4分, while the rating bar gets the unrounded value.
						tv_grade.setText(new BigDecimal(object.getString("AVG")).setScale(0,BigDecimal.ROUND_HALF_UP)+"分");
						rb_star.setRating(Float.valueOf(object.getString("AVG")));
						}
						// Each list element is serialised back to a string and mapped to a
						// MyAssessBean. JsonUtil.jsonToBean is the call in this block that throws
						// the InstantiationException and IllegalAccessException caught below.
						JSONArray array = object.getJSONArray("list");
						mBean = new ArrayList<MyAssessBean>();
						// 添加数据
						int length = array.length();
						// An empty list leaves the ListView without an adapter and only shows a
						// toast.
						if(length>0){
						for (int i = 0; i < length; i++) {
							JSONObject json = array.getJSONObject(i);
							MyAssessBean bean = JsonUtil.jsonToBean(
									json.toString(), MyAssessBean.class);
							mBean.add(bean);
						}

						// A new adapter is built over the full list on each successful load.
						adapter = new Adapter_list_myassess(MyAssessActivity.this, mBean);
						// 设置listview的adapter
						lv_assess.setAdapter(adapter);
						adapter.notifyDataSetChanged();
						}else{
							Toast.makeText(MyAssessActivity.this, "暂无评价", Toast.LENGTH_SHORT).show();
						}
						//加载中停止
						dialog.dismiss();
					} else if (object.getString("errcode").equals("1")) {
						// 获取我的评价失败
						
						Log.e("MyAssessActivity:errcode", "获取我的评价失败"+ object.getString("msg"));
						dialog.dismiss();
					}

				}  catch (JSONException e) {
					e.printStackTrace();
				} catch (InstantiationException e) {
					e.printStackTrace();
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				// 测试log
				 Log.e("MyAssessActivity:onFailure","获取我的关注失败" + msg);
				 dialog.dismiss();
			}
		});

	}

}
