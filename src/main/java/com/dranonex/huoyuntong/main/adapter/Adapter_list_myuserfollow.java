/*
 * Lists the users the current user follows, one my_follow_item row each with avatar, name, phone
 * and score, and lets each row cancel the follow. The adapter holds the MyFollowActivity itself so
 * that a successful cancel can call its initDate to reload the list. The cancel button posts the
 * logged-in username from preferences and the row's username, then acts on the JSON errcode in the
 * reply.
 */
package com.dranonex.huoyuntong.main.adapter;

import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.dranonex.huoyuntong.R;
import com.dranonex.huoyuntong.bean.Follow_Bean;
import com.dranonex.huoyuntong.main.MyFollowActivity;
import com.dranonex.huoyuntong.util.HttpxUtils;
import com.dranonex.huoyuntong.util.JsonUtil;
import com.dranonex.huoyuntong.util.PreferenceUtils;
import com.dranonex.huoyuntong.util.Util;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.math.BigDecimal;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class Adapter_list_myuserfollow extends BaseAdapter {
	
	private MyFollowActivity mContext;
	private LayoutInflater inflater;
	private List<Follow_Bean> datas;
	
	/**
	 * The activity serves as the inflater's context, the preferences and toast context, and the
	 * target of initDate after a cancel.
	 */
	public Adapter_list_myuserfollow(MyFollowActivity context, List<Follow_Bean> data) {
		mContext = context;
		inflater = LayoutInflater.from(mContext);
		datas = data;
	}

	@Override
	public int getCount() {
		return (datas.size() == 0) ? 0 : datas.size();
	}

	@Override
	public Object getItem(int position) {
		return datas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final Follow_Bean bean = datas.get(position);
		ViewHlder viewHlder;
		if (convertView == null) {
			viewHlder = new ViewHlder();
			convertView = inflater.inflate(R.layout.my_follow_item, parent, false);
			viewHlder.Follow_img = (ImageView) convertView.findViewById(R.id.follow_img);
			viewHlder.rb_star = (RatingBar) convertView.findViewById(R.id.rb_star);//评分条
			viewHlder.tvFollow_name = (TextView) convertView.findViewById(R.id.follow_name);
			viewHlder.tvFollow_phone = (TextView) convertView.findViewById(R.id.follow_phone);
			viewHlder.tvFollow_score = (TextView) convertView.findViewById(R.id.follow_score);
			viewHlder.close_follow = (Button) convertView.findViewById(R.id.close_follow);
			convertView.setTag(viewHlder);
		} else {
			viewHlder = (ViewHlder) convertView.getTag();
		}
		
		ImageLoader.getInstance().displayImage(bean.getHeadimg(), viewHlder.Follow_img, Util.setOptions());//设置图像类
		viewHlder.tvFollow_name.setText(bean.getName());
		viewHlder.tvFollow_phone.setText(bean.getUsername());
		// An empty or null Pf means there is no score. The label reads "暂无评分" and the bar is reset
		// to 0, which also clears a value left by a recycled row.
		if(TextUtils.isEmpty(bean.getPf())){
			viewHlder.tvFollow_score.setText("暂无评分");
			viewHlder.rb_star.setRating(0);
		}else{
			// Pf must parse as a decimal number. The label rounds half up to a whole number, while
			// the bar gets the exact value, so "4.5" shows "5分" with setRating(4.5).
			viewHlder.tvFollow_score.setText(new BigDecimal(bean.getPf()).setScale(0, BigDecimal.ROUND_HALF_UP)+"分");
			viewHlder.rb_star.setRating(Float.valueOf(bean.getPf()));
		}
		// A new listener is set on each bind, so the bean it captures always matches the row's
		// current position.
		viewHlder.close_follow.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				String phone = PreferenceUtils.getString(mContext, "username");
				String url = "http://api.example/CancelAttDriver.aspx";
				RequestParams params = new RequestParams();
				params.addBodyParameter("username",phone);
				params.addBodyParameter("Duser",bean.getUsername());
				HttpxUtils.post(url, params, new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						JSONObject result = JsonUtil.stringToJson(arg0.result);
						try {
							// errcode "0" calls initDate on the activity, and "1" shows the
							// server's msg as a toast. Other codes do nothing, and a missing
							// errcode or msg key throws a JSONException, which is only printed.
							if(result.getString("errcode").equals("0")){
								Log.e("Adapter_list_myfollow","取消关注"+result.getString("msg"));
								mContext.initDate();
							}else if(result.getString("errcode").equals("1")){
								String msg = result.getString("msg");
								Log.e("Adapter_list_myfollow","取消关注"+msg);
								Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						
					}

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						Log.e("Adapter_list_myfollow",arg1);
						Toast.makeText(mContext, arg1, Toast.LENGTH_SHORT).show();
					}
				});
			}
		});
		
		return convertView;
	}
	
	static class ViewHlder {
		ImageView Follow_img;
		RatingBar rb_star;
		TextView tvFollow_name;
		TextView tvFollow_phone;
		TextView tvFollow_score;
		Button close_follow;
	}

}
