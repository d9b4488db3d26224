/*
 * Binds a list of balanceBean records to rows of the car_balance_item layout, showing a name, a
 * time and an amount in each row. The constructor keeps a reference to the list and reads it on
 * every getCount and getView call. Each row's three text views are looked up once and then cached
 * on the row through its tag.
 */
package com.dranonex.huoyuntong.main.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dranonex.huoyuntong.R;
import com.dranonex.huoyuntong.bean.balanceBean;
import com.dranonex.huoyuntong.main.MyBalanceActivity;

import java.util.List;

public class Adapter_list_balance extends BaseAdapter {

	private List<balanceBean> datas;
	private LayoutInflater inflater;
	private Context mContext;

	public Adapter_list_balance(MyBalanceActivity context,
			List<balanceBean> datas) {
		super();
		this.mContext = context;
		this.inflater = LayoutInflater.from(mContext);
		this.datas = datas;
	}

	@Override
	public int getCount() {
		// Returns the size of the list given to the constructor, so an empty list gives 0 and a
		// null list would throw.
		return (0 == datas.size()) ? 0 : datas.size();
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
		ViewHlder viewHlder = null;
		if (convertView == null) {
			viewHlder = new ViewHlder();
			convertView = inflater.inflate(R.layout.car_balance_item, parent,
					false);
			viewHlder.tv_name = (TextView) convertView
					.findViewById(R.id.tv_name);
			viewHlder.tv_time = (TextView) convertView
					.findViewById(R.id.tv_time);
			viewHlder.tv_money = (TextView) convertView
					.findViewById(R.id.tv_money);
			convertView.setTag(viewHlder);
		} else {
			viewHlder = (ViewHlder) convertView.getTag();
		}
		balanceBean bean = datas.get(position);
		viewHlder.tv_name.setText(bean.getName());
		viewHlder.tv_time.setText(bean.getTtime());
		String money = bean.getJe();
		// Any minus sign in the amount text selects orange (for example "-20.00"), and anything
		// else selects green; getJe must not return null, because contains would throw.
		if (money.contains("-")) {
			viewHlder.tv_money.setTextColor(mContext.getResources().getColor(
					R.color.my_balance_color_orange));
		} else {
			viewHlder.tv_money.setTextColor(mContext.getResources().getColor(
					R.color.mediumseagreen));
		}
		viewHlder.tv_money.setText(money);
		return convertView;
	}

	static class ViewHlder {
		TextView tv_name;
		TextView tv_time;
		TextView tv_money;
	}

}
