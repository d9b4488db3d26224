/*
 * Shows a list of MyAssessBean entries, one per my_assess_item row, with name, date, message text
 * and a star rating. A new row is inflated and its views cached in a ViewHlder tag only when
 * convertView is null. Every bind sets all four views, so recycled rows carry nothing over.
 */
package com.dranonex.huoyuntong.main.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RatingBar;
import android.widget.TextView;

import com.dranonex.huoyuntong.R;
import com.dranonex.huoyuntong.bean.MyAssessBean;

import java.util.List;

public class Adapter_list_myassess extends BaseAdapter {
	private LayoutInflater inflater;
	private Context mContext;
	private List<MyAssessBean> datas;

	public Adapter_list_myassess(Context context, List<MyAssessBean> datas) {
		this.mContext = context;
		inflater = LayoutInflater.from(mContext);
		this.datas = datas;
	}

	@Override
	public int getCount() {
		// Equals datas.size() for every size; datas must not be null.
		return datas.size() == 0 ? 0 : datas.size();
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
		ViewHlder viewHlder;
		// The bean is read before the recycling check, so a position outside the list throws
		// before any view work.
		MyAssessBean bean = datas.get(position);
		if (convertView == null) {
			viewHlder = new ViewHlder();
			convertView = inflater
					.inflate(R.layout.my_assess_item, parent, false);
			viewHlder.tv_name = (TextView) convertView
					.findViewById(R.id.tv_name);
			viewHlder.tv_date = (TextView) convertView
					.findViewById(R.id.tv_date);
			viewHlder.tv_msg = (TextView) convertView.findViewById(R.id.tv_msg);
			viewHlder.rb_star = (RatingBar) convertView
					.findViewById(R.id.rb_star);
			convertView.setTag(viewHlder);
		} else {
			viewHlder = (ViewHlder) convertView.getTag();
		}
		viewHlder.tv_name.setText(bean.getName());
		viewHlder.tv_date.setText(bean.getTtime());
		viewHlder.tv_msg.setText(bean.getMs());
		// The score arrives as a string and is parsed, so "4.5" gives 4.5 stars; a null or
		// non-numeric value throws here.
		viewHlder.rb_star.setRating(Float.valueOf(bean.getPf()));
		return convertView;
	}

	private static class ViewHlder {

		private RatingBar rb_star;
		private TextView tv_msg, tv_name, tv_date;

	}
}
