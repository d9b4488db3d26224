/*
 * Shows the user's complaints, one complain_item row per Complain_bean, with time, reason and,
 * when present, the result. A row is inflated and its three text views cached in a ViewHlder tag
 * only when no recycled view is given. Each bind then refills every view.
 */
package com.dranonex.huoyuntong.main.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dranonex.huoyuntong.R;
import com.dranonex.huoyuntong.bean.Complain_bean;

import java.util.List;

public class Adapter_list_mycomplain extends BaseAdapter {
	private LayoutInflater inflater;
	private Context mContext;
	private List<Complain_bean> datas;

	public Adapter_list_mycomplain(Context context, List<Complain_bean> datas) {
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
		Complain_bean bean = datas.get(position);
		ViewHlder viewHlder;
		if (convertView == null) {
			viewHlder = new ViewHlder();
			convertView = inflater.inflate(R.layout.complain_item, parent,
					false);
			viewHlder.tv_time = (TextView) convertView
					.findViewById(R.id.tv_time);
			viewHlder.tv_reason = (TextView) convertView
					.findViewById(R.id.tv_reason);
			viewHlder.tv_result = (TextView) convertView
					.findViewById(R.id.tv_result);
			convertView.setTag(viewHlder);
		} else {
			viewHlder = (ViewHlder) convertView.getTag();
		}
		viewHlder.tv_time.setText(bean.getTtime());
		// The reason is always shown after a fixed reason label, even when the content is empty.
		viewHlder.tv_reason.setText("申诉原因：" + bean.getContent());
		String result = bean.getResult();
		// A null or empty result hides the result line rather than leaving an empty label.
		if (TextUtils.isEmpty(result)) {
			viewHlder.tv_result.setVisibility(View.GONE);
		} else {
			// 复用的条目可能已被隐藏，需重新显示
			viewHlder.tv_result.setVisibility(View.VISIBLE);
			viewHlder.tv_result.setText("申诉结果：" + result);
		}
		return convertView;
	}

	private static class ViewHlder {

		private TextView tv_reason, tv_result, tv_time;

	}
}
