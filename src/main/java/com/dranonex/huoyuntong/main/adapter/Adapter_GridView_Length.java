/*
 * Binds each string of datas to the tv_length TextView of a gridview_item cell, recycling cells
 * and using the position as the item id.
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
 * 车长、车型筛选的格子，getItem 返回格子文字
 */
public class Adapter_GridView_Length extends BaseAdapter {

	private LayoutInflater inflater;
	private List<String> datas;

	/**
	 * @param type
	 *            dangers、length、jilength（车长）或 cars（车型）
	 */
	public Adapter_GridView_Length(Context context, List<String> datas, String type) {
		inflater = LayoutInflater.from(context);
		// The list is held by reference, so changes made to it appear after notifyDataSetChanged.
		this.datas = datas;
	}

	@Override
	public int getCount() {
		return datas.size();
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
		// Cells are recycled, but with no holder the TextView is looked up again on every bind.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.gridview_item, parent, false);
		}
		TextView tv_length = (TextView) convertView.findViewById(R.id.tv_length);
		tv_length.setText(datas.get(position));
		return convertView;
	}
}
