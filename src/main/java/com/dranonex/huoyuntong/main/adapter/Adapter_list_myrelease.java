/*
 * Shows the current user's released orders as rows of the user_release_list layout and sends each
 * row's two buttons to other screens. The bean's status decides the status label and also the look
 * and target of bt_details, while detail_but always opens User_Release_Detail. Rows are recycled
 * through the ViewHlder tag, so each bind resets text, styling and listeners for the bean at that
 * position.
 */
package com.dranonex.huoyuntong.main.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dranonex.huoyuntong.R;
import com.dranonex.huoyuntong.bean.Release_Bean;
import com.dranonex.huoyuntong.main.user.User_BidActivity;
import com.dranonex.huoyuntong.main.user.User_OrderDetails;
import com.dranonex.huoyuntong.main.user.User_Release_Detail;

import java.util.List;

public class Adapter_list_myrelease extends BaseAdapter {

	private Context context;
	private List<Release_Bean> list;
	private LayoutInflater inflater;
	
	public Adapter_list_myrelease(Context context,List<Release_Bean> data){
		this.context = context;
		this.list = data;
		inflater = LayoutInflater.from(context);
	}
	
	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Release_Bean getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHlder viewHlder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.user_release_list, parent, false);
			viewHlder = new ViewHlder();
			viewHlder.tvRelaserTime = (TextView) convertView.findViewById(R.id.relaser_time);
			viewHlder.tvGoodsName = (TextView) convertView.findViewById(R.id.goods_name);
			viewHlder.tvStartAddress = (TextView) convertView.findViewById(R.id.start_address);
			viewHlder.tvEndAddress = (TextView) convertView.findViewById(R.id.end_address);
			viewHlder.tvRelaserStatus = (TextView) convertView.findViewById(R.id.relaser_status);
			viewHlder.detail_but = (Button) convertView.findViewById(R.id.detail_but);
			viewHlder.bt_details = (Button) convertView.findViewById(R.id.bt_details);
			viewHlder.ll_delete = (LinearLayout) convertView.findViewById(R.id.ll_delete);
			viewHlder.tv_cjfs = (TextView) convertView.findViewById(R.id.tv_cjfs);
			convertView.setTag(viewHlder);
		} else {
			viewHlder = (ViewHlder) convertView.getTag();
		}
		// Declared final so the click listeners below capture this bind's bean. A recycled row
		// gets new listeners on each call, so a click never reaches a bean the row showed earlier.
		final Release_Bean bean = list.get(position);
		viewHlder.tvRelaserTime.setText("发车时间："+bean.getTtime());
		viewHlder.tvGoodsName.setText(bean.getProduct());
		viewHlder.tvStartAddress.setText(bean.getCaddress());
		viewHlder.tvEndAddress.setText(bean.getDaddress());
		viewHlder.tvRelaserStatus.setText(bean.getStatus());
		viewHlder.tv_cjfs.setText(bean.getCjfs());
		// A status of "待发布" is shown as "已取消", and any other status string is shown as it is.
		// getStatus must not return null, or equals throws here.
		if(bean.getStatus().equals("待发布")){
			viewHlder.tvRelaserStatus.setText("已取消");
		}else{
			viewHlder.tvRelaserStatus.setText(bean.getStatus());
		}
		// Only "已发布" gets the blue "查看应标" style, and every other status gets the "查看订单" style.
		// Both branches set text, color and background, so a recycled row never keeps the previous
		// bean's look.
		if(bean.getStatus().equals("已发布")){
			viewHlder.bt_details.setText("查看应标");
			viewHlder.bt_details.setTextColor(context.getResources().getColor(R.color.my_color_all_blue));
			viewHlder.bt_details.setBackgroundResource(R.drawable.button_blue_around_selected);
		}else{
			viewHlder.bt_details.setText("查看订单");
			viewHlder.bt_details.setTextColor(context.getResources().getColor(R.color.my_release_color_pp));
			viewHlder.bt_details.setBackgroundResource(R.drawable.button_pp_around_selected);
		}
		viewHlder.detail_but.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent();
				// The detail screen receives the id under the lowercase key "orderid", while the
				// other button's targets use "orderId".
				intent.putExtra("orderid", bean.getOrderid());
				intent.setClass(context, User_Release_Detail.class);
				context.startActivity(intent);
			}
		});
		viewHlder.bt_details.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// The status is checked again at click time to match the label chosen above.
				// Published orders open the bid screen, and others open order details, which also
				// receive the cjfs value.
				if(bean.getStatus().equals("已发布")){
					Intent intent = new Intent(context, User_BidActivity.class);
					intent.putExtra("orderId", bean.getOrderid());
					context.startActivity(intent);
				}else{
					Intent i = new Intent(context, User_OrderDetails.class);
					i.putExtra("orderId", bean.getOrderid());
					i.putExtra("cjfs", bean.getCjfs());
					context.startActivity(i);
				}
			}
		});
		return convertView;
	}
	
	private static class ViewHlder {
		private TextView tvRelaserTime;
		private TextView tvGoodsName;
		private TextView tvStartAddress;
		private TextView tvEndAddress;
		private TextView tvRelaserStatus;
		private Button detail_but;
		private Button bt_details;
		private TextView tv_cjfs;
		LinearLayout ll_delete;
	}

}
