/*
 * Binds a list of News_Bean items to rows of the my_news_item layout. Inflated rows are reused
 * through a tag-held holder, so the view lookups run once per row. Each row shows the message and
 * splits the bean's Ttime string into a date part and a shorter trailing part.
 */
package com.dranonex.huoyuntong.main.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dranonex.huoyuntong.R;
import com.dranonex.huoyuntong.bean.News_Bean;

import java.util.List;

public class Adapter_list_mynews extends BaseAdapter {

	private Context mContext;
	private LayoutInflater inflater;
	private List<News_Bean> datas;
	
	public Adapter_list_mynews(Context context, List<News_Bean> data){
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
		News_Bean bean = datas.get(position);
		ViewHlder viewHlder;
		if (convertView == null) {
			viewHlder = new ViewHlder();
			convertView = inflater.inflate(R.layout.my_news_item, parent, false);
			viewHlder.tvNews_date = (TextView) convertView.findViewById(R.id.news_date);
			viewHlder.tvNews_content = (TextView) convertView.findViewById(R.id.news_content);
			viewHlder.tvNews_state = (TextView) convertView.findViewById(R.id.news_state);
			convertView.setTag(viewHlder);
		} else {
			viewHlder = (ViewHlder) convertView.getTag();
		}
		// The date is everything except the last 8 characters, so for a 19-character Ttime it is
		// characters 0 to 10. A Ttime shorter than 8 characters makes substring throw.
		viewHlder.tvNews_date.setText(bean.getTtime().substring(0, (bean.getTtime().length() - 8)));
		viewHlder.tvNews_content.setText(bean.getMessage());
		// The state text takes the 5 characters that start 8 from the end and drops the final 3,
		// so for a 19-character Ttime it is characters 11 to 15.
		viewHlder.tvNews_state.setText(bean.getTtime().substring((bean.getTtime().length() - 8), (bean.getTtime().length() - 3)));
		return convertView;
	}
	
	private static class ViewHlder {
		private TextView tvNews_date;
		private TextView tvNews_content;
		private TextView tvNews_state;
	}

}
