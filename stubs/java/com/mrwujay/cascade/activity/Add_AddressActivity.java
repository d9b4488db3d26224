// Replacement for the cascade picker's Add_AddressActivity (com.mrwujay.cascade): the user picks province, city and
// district from three lists; 确定 sends the "address" broadcast (address echoed from the starter, province, city,
// county) to this app only, then closes.
package com.mrwujay.cascade.activity;

import java.util.List;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.dranonex.huoyuntong.R;
import com.dranonex.huoyuntong.application.MyApplication;

public class Add_AddressActivity extends Activity {

	private TextView tv_address;
	private ListView lv_province, lv_city, lv_district;
	private Button btn_confirm;
	private ProvinceData data;
	private List<String> provinces, cities, districts;
	private String address, province, city, county;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MyApplication.setActivities.add(this);
		setContentView(R.layout.add_address);
		address = getIntent().getStringExtra("address");
		data = new ProvinceData(this);
		tv_address = (TextView) findViewById(R.id.address);
		lv_province = (ListView) findViewById(R.id.id_province);
		lv_city = (ListView) findViewById(R.id.id_city);
		lv_district = (ListView) findViewById(R.id.id_district);
		btn_confirm = (Button) findViewById(R.id.btn_confirm);

		provinces = data.provinces();
		lv_province.setAdapter(new ArrayAdapter<String>(this, R.layout.province_adapter, provinces));
		lv_province.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				chooseProvince(position);
			}
		});
		lv_city.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				chooseCity(position);
			}
		});
		lv_district.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				chooseDistrict(position);
			}
		});
		btn_confirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent("address");
				intent.putExtra("address", address);
				intent.putExtra("province", province);
				intent.putExtra("city", city);
				intent.putExtra("county", county);
				intent.setPackage(getPackageName());
				sendBroadcast(intent);
				finish();
			}
		});
		chooseProvince(0);
	}

	private void chooseProvince(int position) {
		province = provinces.get(position);
		lv_province.setItemChecked(position, true);
		cities = data.cities(province);
		lv_city.setAdapter(new ArrayAdapter<String>(this, R.layout.province_adapter, cities));
		chooseCity(0);
	}

	private void chooseCity(int position) {
		city = cities.get(position);
		lv_city.setItemChecked(position, true);
		districts = data.districts(province, city);
		lv_district.setAdapter(new ArrayAdapter<String>(this, R.layout.province_adapter, districts));
		chooseDistrict(0);
	}

	private void chooseDistrict(int position) {
		county = districts.get(position);
		lv_district.setItemChecked(position, true);
		tv_address.setText("已选：" + province + " " + city + " " + county);
	}
}
