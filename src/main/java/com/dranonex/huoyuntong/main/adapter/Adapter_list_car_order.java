/*
 * Binds a list of Car_Order_Beans to car_fragment_order_item rows, one order per row. getView
 * inflates a row only when no recycled view is passed. It caches that row's child views in a
 * ViewHlder stored as the row's tag, then fills every field from the bean at that position.
 * Labels, button visibility, payment colour and price text are chosen from the bean's string
 * fields. The call and message buttons open the dialer or ChatActivity with the order's phone
 * number.
 */
package com.dranonex.huoyuntong.main.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.dranonex.huoyuntong.R;
import com.dranonex.huoyuntong.bean.Car_Order_Beans;
import com.dranonex.huoyuntong.main.ChatActivity;
import com.dranonex.huoyuntong.util.Util;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class Adapter_list_car_order extends BaseAdapter {
	private LayoutInflater inflater;
	private Context mContext;
	/**
	 * Kept as the caller's list reference, so items the caller adds or removes show after
	 * notifyDataSetChanged.
	 */
	private List<Car_Order_Beans> list;

	public Adapter_list_car_order(Context context, List<Car_Order_Beans> datas) {
		this.mContext = context;
		inflater = LayoutInflater.from(mContext);
		list = datas;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Car_Order_Beans getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the row id, so ids do not follow an order when the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHlder viewHlder;
		// Only a fresh row is inflated and searched for its views; a recycled row reuses the
		// holder saved in its tag, so every view below must be set on each call or values from
		// another order would stay visible.
		if (convertView == null) {
			viewHlder = new ViewHlder();
			convertView = inflater.inflate(R.layout.car_fragment_order_item,
					parent, false);
			viewHlder.civ_pic = (ImageView) convertView
					.findViewById(R.id.civ_pic);
			viewHlder.tv_name = (TextView) convertView
					.findViewById(R.id.tv_name);
			viewHlder.tv_status = (TextView) convertView
					.findViewById(R.id.tv_status);
			viewHlder.tv_start = (TextView) convertView
					.findViewById(R.id.tv_start);
			viewHlder.tv_end = (TextView) convertView.findViewById(R.id.tv_end);
			viewHlder.tv_time = (TextView) convertView
					.findViewById(R.id.tv_time);
			viewHlder.tv_price = (TextView) convertView
					.findViewById(R.id.tv_price);
			viewHlder.tv_cjfs = (TextView) convertView
					.findViewById(R.id.tv_cjfs);
			viewHlder.tv_pay = (TextView) convertView.findViewById(R.id.tv_pay);
			viewHlder.bt_call = (Button) convertView.findViewById(R.id.bt_call);
			viewHlder.bt_message = (Button) convertView
					.findViewById(R.id.bt_message);
			convertView.setTag(viewHlder);
		} else {
			viewHlder = (ViewHlder) convertView.getTag();
		}
		final Car_Order_Beans bean = list.get(position);
		ImageLoader.getInstance().displayImage(bean.getHeadimg(),
				viewHlder.civ_pic, Util.setOptions());
		String name = bean.getName();
		// A null or empty name shows a fixed default-name label instead.
		if (TextUtils.isEmpty(name)) {
			viewHlder.tv_name.setText("默认姓名");
		} else {
			viewHlder.tv_name.setText(bean.getName());
		}

		// getCjfs must not be null here; only the exact customer-price value gets the
		// transport-price label, and every other value gets the current-lowest label.
		if (bean.getCjfs().equals("客户出价")) {
			viewHlder.tv_cjfs.setText("运输价格：");
		} else {
			viewHlder.tv_cjfs.setText("目前最低：");
		}
		viewHlder.tv_status.setText(bean.getStatus());
		viewHlder.tv_start.setText(bean.getCcity());
		viewHlder.tv_end.setText(bean.getDcity());
		viewHlder.tv_time.setText(bean.getTtime());

		// Published orders hide the call button; in every branch the message button ends up
		// hidden.
		if (bean.getStatus().equals("已发布")) {
			viewHlder.bt_call.setVisibility(View.GONE);
			if ("False".equals(bean.getIspay())) {
				viewHlder.bt_message.setVisibility(View.GONE);
			} else {
				viewHlder.bt_message.setVisibility(View.GONE);
			}

		} else {
			viewHlder.bt_message.setVisibility(View.GONE);
			viewHlder.bt_call.setVisibility(View.VISIBLE);
		}
		// Only the exact, case-sensitive string "False" counts as unpaid and shows in red; null or
		// any other value shows as paid in blue.
		if ("False".equals(bean.getIspay())) {
			viewHlder.tv_pay.setText("未支付");
			viewHlder.tv_pay.setTextColor(mContext.getResources().getColor(
					R.color.red));
		} else {
			viewHlder.tv_pay.setText("已支付");
			viewHlder.tv_pay.setTextColor(mContext.getResources().getColor(
					R.color.my_color_all_blue));
		}
		String money = bean.getJe();
		// A null or empty amount shows a no-quote label; otherwise "1200.00" is cut to "1200" and
		// shown as "1200元", so the amount needs at least three characters.
		if (TextUtils.isEmpty(money)) {
			viewHlder.tv_price.setText("暂无报价");
		} else {
			// 去掉字符串末尾的三位（小数点和两位小数）
			money = money.substring(0, money.length() - 3);
			viewHlder.tv_price.setText(money + "元");
		}
		// 呼叫,直接调用手机拨号界面
		viewHlder.bt_call.setOnClickListener(new View.OnClickListener() {

			// The listeners are set again on every bind, so a recycled row's buttons act on this
			// row's bean.
			@Override
			public void onClick(View arg0) {
				// ACTION_DIAL opens the dialer with the number filled in but does not place the
				// call.
				Intent intent = new Intent(Intent.ACTION_DIAL, Uri
						.parse("tel:" + bean.getTel()));
				mContext.startActivity(intent);
			}
		});
		// 打开聊天界面
		viewHlder.bt_message.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				Intent i = new Intent(mContext, ChatActivity.class);
				// The order's phone number is passed as the chat target key.
				i.putExtra("targetAppKey", bean.getTel());
				mContext.startActivity(i);
			}
		});

		return convertView;
	}

	/**
	 * Holds a row's child views so findViewById runs once per inflated row.
	 */
	private static class ViewHlder {
		private ImageView civ_pic;
		private TextView tv_name, tv_cjfs;
		private TextView tv_start, tv_end, tv_time;
		private TextView tv_price, tv_status, tv_pay;
		private Button bt_call, bt_message;

	}
}
