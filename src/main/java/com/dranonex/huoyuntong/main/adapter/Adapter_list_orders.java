/*
 * Renders orders as rows of the car_homepage_list layout with the poster's avatar, type badge,
 * goods, route, date and price, and links rows to Car_Goods_DetailActivity. What a row shows and
 * allows depends on two things: the "Atype" role read from preferences on each bind, and the
 * bean's cjfs pricing mode. Role "客户" sees no action button and its row clicks do nothing, while
 * role "车主" gets a button labelled by the pricing mode. Rows are recycled through a ViewHlder tag.
 */
package com.dranonex.huoyuntong.main.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dranonex.huoyuntong.R;
import com.dranonex.huoyuntong.bean.Oredr_Bean;
import com.dranonex.huoyuntong.main.car.Car_Goods_DetailActivity;
import com.dranonex.huoyuntong.util.PreferenceUtils;
import com.dranonex.huoyuntong.util.Util;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class Adapter_list_orders extends BaseAdapter {

	private Context mContext;
	private List<Oredr_Bean> list;
	private LayoutInflater inflater;

	public Adapter_list_orders(Context mContext, List<Oredr_Bean> list) {
		this.mContext = mContext;
		this.list = list;
		inflater = LayoutInflater.from(mContext);
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Oredr_Bean getItem(int position) {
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
			convertView = inflater.inflate(R.layout.car_homepage_list, parent,false);
			viewHlder = new ViewHlder();
			viewHlder.ll_click = (LinearLayout) convertView.findViewById(R.id.ll_click);
			viewHlder.order_img = (ImageView) convertView.findViewById(R.id.order_img);//头像
			viewHlder.tv_type = (TextView) convertView.findViewById(R.id.tv_type);//个人/企业
			viewHlder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);//发车时间
			viewHlder.order_name = (TextView) convertView.findViewById(R.id.order_name);//用户名称
			viewHlder.order_goods_name = (TextView) convertView.findViewById(R.id.order_goods_name);//货品名称
			viewHlder.order_goods_zl = (TextView) convertView.findViewById(R.id.order_goods_zl);//货品重量
			viewHlder.order_goods_cartype = (TextView) convertView.findViewById(R.id.order_goods_cartype);//车型
			viewHlder.order_start = (TextView) convertView.findViewById(R.id.order_start);//出发地
			viewHlder.order_end = (TextView) convertView.findViewById(R.id.order_end);//目的地
			viewHlder.tv_cz = (TextView) convertView.findViewById(R.id.tv_cz);//出资
			viewHlder.order_price = (TextView) convertView.findViewById(R.id.order_price);//出资价格
			viewHlder.bt_confirm = (Button) convertView.findViewById(R.id.bt_confirm);
			
			convertView.setTag(viewHlder);
		} else {
			viewHlder = (ViewHlder) convertView.getTag();
		}
		final Oredr_Bean bean = list.get(position);
		ImageLoader.getInstance().displayImage(bean.getHeadimg(), viewHlder.order_img, Util.setOptions());//设置图像类
		viewHlder.order_name.setText(bean.getName());
		viewHlder.order_goods_name.setText(bean.getProduct());
		viewHlder.order_goods_zl.setText(bean.getZl());
		viewHlder.order_goods_cartype.setText(bean.getYstype());
		viewHlder.order_start.setText(bean.getCaddress());
		viewHlder.order_end.setText(bean.getDaddress());
		viewHlder.order_goods_zl.setText(bean.getZl()+"吨");
		viewHlder.tv_time.setText("出发日期: "+bean.getStime());
		String money = bean.getJe();
		// Only an Atype of exactly "公司" gets the "企" badge, and any other value shows "个".
		// getAtype must not return null.
		if(bean.getAtype().equals("公司")){
			viewHlder.tv_type.setText("企");
		}else{
			viewHlder.tv_type.setText("个");
		}
		// A Je of "0" means there is no quote yet. Any other value has its last three characters
		// dropped, so "1500.00" shows as "1500元". A value shorter than three characters makes
		// substring throw.
		if(money.equals("0")){
			viewHlder.order_price.setText("暂无报价");
		}else{
			money = money.substring(0,money.length()-3);
			viewHlder.order_price.setText(money+"元");
		}
		
		//判断身份
		final String cjfs = bean.getCjfs();
		// The role is read again on every bind and captured as final for the row-click listener
		// below. The equals calls need a non-null result.
		final String Atype = PreferenceUtils.getString(mContext, "Atype");
		// For role "客户" the button is hidden and only the price label follows cjfs. A cjfs other
		// than the two known modes leaves tv_cz unchanged.
		if(Atype.equals("客户")){
			viewHlder.bt_confirm.setVisibility(View.GONE);
			if(cjfs.equals("客户出价")){
				viewHlder.tv_cz.setText("一口价：");
			}else if(cjfs.equals("车主竞价")){
				viewHlder.tv_cz.setText("最低价：");
			}
		}else if(Atype.equals("车主")){
			viewHlder.bt_confirm.setVisibility(View.VISIBLE);
			if(cjfs.equals("客户出价")){
				viewHlder.tv_cz.setText("一口价：");
				viewHlder.bt_confirm.setText("一口价");
			}else if(cjfs.equals("车主竞价")){
				// The car_add icon is drawn at 20 by 20 pixels to the left of the text.
				// setCompoundDrawables uses the bounds set here and does not measure the drawable
				// itself.
				Drawable left =mContext.getResources().getDrawable(R.drawable.car_add);  
		        left.setBounds(0, 0, 20, 20);  
		        viewHlder.bt_confirm.setCompoundDrawables(left, null, null, null);  
				viewHlder.bt_confirm.setText("竞价");
				viewHlder.tv_cz.setText("最低价：");
			}
		}
		// Opens the goods detail screen with the order id and the poster's username as "mpeople".
		// The customer branch above hides this button.
		viewHlder.bt_confirm.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent();
				intent.putExtra("orderid", bean.getOrderid());
				intent.putExtra("mpeople", bean.getUsername());
				intent.setClass(mContext, Car_Goods_DetailActivity.class);
				mContext.startActivity(intent);
			}
		});
		viewHlder.ll_click.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Every role except "客户" can open the detail screen by tapping the whole row, with
				// the same extras bt_confirm sends. A "客户" tap does nothing.
				if(!Atype.equals("客户")){
					Intent intent = new Intent();
					intent.putExtra("orderid", bean.getOrderid());
					intent.putExtra("mpeople", bean.getUsername());
					intent.setClass(mContext, Car_Goods_DetailActivity.class);
					mContext.startActivity(intent);
				}
			}
		});
		return convertView;
	}

	private static class ViewHlder {
		private LinearLayout ll_click;
		private ImageView order_img;
		private TextView tv_type;
		private TextView tv_time;
		private TextView order_name;
		private TextView order_goods_name;
		private TextView order_goods_zl;
		private TextView order_goods_cartype;
		private TextView order_start;
		private TextView order_end;
		private TextView tv_cz;
		private TextView order_price;
		private Button bt_confirm;
		
	}

}
