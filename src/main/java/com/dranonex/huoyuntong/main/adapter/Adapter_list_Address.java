/*
 * Shows two parallel lists, one row per index with a name and its detail line, and caches each
 * row's views on the row's tag.
 */
package com.dranonex.huoyuntong.main.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dranonex.huoyuntong.R;

import java.util.List;

/**
 * 地址搜索结果：名称 + 详细地址，getItem 返回名称
 */
public class Adapter_list_Address extends BaseAdapter {

	private LayoutInflater inflater;
	private List<String> names;
	private List<String> details;

	public Adapter_list_Address(Context context, List<String> names, List<String> details) {
		inflater = LayoutInflater.from(context);
		this.names = names;
		this.details = details;
	}

	@Override
	public int getCount() {
		// The count comes from names alone, so details must be at least as long, or getView throws
		// IndexOutOfBoundsException.
		return names.size();
	}

	@Override
	public Object getItem(int position) {
		return names.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.addressitem, parent, false);
			holder.tv_real_address = (TextView) convertView.findViewById(R.id.tv_real_address);
			holder.tv_hint_address = (TextView) convertView.findViewById(R.id.tv_hint_address);
			// Storing the holder on the tag lets recycled rows skip findViewById.
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.tv_real_address.setText(names.get(position));
		holder.tv_hint_address.setText(details.get(position));
		return convertView;
	}

	private static class ViewHolder {
		private TextView tv_real_address;
		private TextView tv_hint_address;
	}
}
