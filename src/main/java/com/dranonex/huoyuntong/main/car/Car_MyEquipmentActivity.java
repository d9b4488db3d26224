/*
 * Shows a device screen whose back arrow closes it and whose add link opens Car_MyCarActivity in
 * its place.
 */
package com.dranonex.huoyuntong.main.car;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dranonex.huoyuntong.R;
import com.dranonex.huoyuntong.application.MyApplication;

public class Car_MyEquipmentActivity extends Activity {
	private ImageView iv_back;
	private TextView tv_equipment_name;
	private TextView tv_car_num;
	private TextView tv_imei;
	private TextView tv_add;
	private Dialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.car_equipment);
		// Registering here lets the main screen's two-press exit finish this activity too.
		MyApplication.setActivities.add(this);
		initView();
	}

	@Override
	protected void onDestroy() {
		MyApplication.setActivities.remove(this);
		super.onDestroy();
	}

	private void initView() {
		iv_back=(ImageView) findViewById(R.id.iv_back);
		tv_equipment_name=(TextView) findViewById(R.id.tv_equipment_name);
		tv_car_num=(TextView) findViewById(R.id.tv_car_num);
		tv_imei=(TextView) findViewById(R.id.tv_imei);
		tv_add=(TextView) findViewById(R.id.tv_add);
		iv_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		tv_add.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Intent i=new Intent(Car_MyEquipmentActivity.this, Car_MyCarActivity.class);
				startActivity(i);
				// Finishes after starting the car list, so backing out of that list does not
				// return to this screen.
				finish();
			}
		});
	}
}
