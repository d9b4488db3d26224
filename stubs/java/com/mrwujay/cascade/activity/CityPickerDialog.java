// Replacement for the cascade picker's CityPickerDialog (com.mrwujay.cascade): picks the origin (which = 0) or the
// destination (which = 1) of the cargo filter. 全国 means no province; a province with only itself as city (北京市,
// 上海市) is picked whole; otherwise its cities follow, and a province with no city picked means the whole province.
// 确定 hands back all four values with the picked one changed.
package com.mrwujay.cascade.activity;

import java.util.ArrayList;
import java.util.List;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.dranonex.huoyuntong.R;

public class CityPickerDialog extends Dialog {

	public interface OnCityPikerListener {
		void onCityPicker(String cprovince, String ccity, String dprovince, String dcity);
	}

	private final OnCityPikerListener listener;
	private final int which;
	private final String cprovince, ccity, dprovince, dcity;
	private String province, city;
	private ProvinceData data;
	private TextView province_choice;
	private ListView provinceList;
	private List<String> items;
	private boolean showCities;

	public CityPickerDialog(Context context, OnCityPikerListener listener, int which, String cprovince,
			String ccity, String dprovince, String dcity) {
		super(context);
		this.listener = listener;
		this.which = which;
		this.cprovince = cprovince;
		this.ccity = ccity;
		this.dprovince = dprovince;
		this.dcity = dcity;
		province = which == 0 ? cprovince : dprovince;
		city = which == 0 ? ccity : dcity;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.province_listview);
		data = new ProvinceData(getContext());
		province_choice = (TextView) findViewById(R.id.province_choice);
		provinceList = (ListView) findViewById(R.id.provinceList);
		Button btnOk = (Button) findViewById(R.id.btnOk);
		Button btnCancel = (Button) findViewById(R.id.btnCancel);

		items = new ArrayList<String>();
		items.add("全国");
		items.addAll(data.provinces());
		provinceList.setAdapter(new ArrayAdapter<String>(getContext(), R.layout.province_adapter, items));
		showChoice();

		provinceList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				String name = items.get(position);
				if (showCities) {
					city = name;
					provinceList.setItemChecked(position, true);
				} else if (name.equals("全国")) {
					province = "";
					city = "";
					provinceList.setItemChecked(position, true);
				} else {
					province = name;
					city = "";
					List<String> cities = data.cities(name);
					if (cities.size() == 1 && cities.get(0).equals(name)) {
						provinceList.setItemChecked(position, true);
					} else {
						showCities = true;
						items = cities;
						provinceList.clearChoices();
						provinceList.setAdapter(new ArrayAdapter<String>(getContext(), R.layout.province_adapter, items));
					}
				}
				showChoice();
			}
		});
		btnOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
				if (which == 0) {
					listener.onCityPicker(province, city, dprovince, dcity);
				} else {
					listener.onCityPicker(cprovince, ccity, province, city);
				}
			}
		});
		btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}

	private void showChoice() {
		String place;
		if (TextUtils.isEmpty(province)) {
			place = "全国";
		} else if (TextUtils.isEmpty(city)) {
			place = province;
		} else {
			place = province + " " + city;
		}
		province_choice.setText((which == 0 ? "出发地：" : "目的地：") + place);
	}
}
