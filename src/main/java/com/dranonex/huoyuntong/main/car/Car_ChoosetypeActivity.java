/*
 * Collects a truck type and a length from four option grids and returns them by broadcast.
 * Choosing a car type shows exactly one of three length grids. All three length grids write into
 * the same length field, so the last tap on any of them wins. The confirm button sends an intent
 * with action "car_type" that echoes the caller's "car_type" extra and adds type and length, then
 * closes the screen.
 */
package com.dranonex.huoyuntong.main.car;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;

import com.dranonex.huoyuntong.R;
import com.dranonex.huoyuntong.application.MyApplication;
import com.dranonex.huoyuntong.main.adapter.Adapter_GridView_Length;

import java.util.Arrays;
import java.util.List;

public class Car_ChoosetypeActivity extends Activity {
	/**
	 * Option arrays. In each one, index 0 "不限" maps to an empty string when tapped. strdangers
	 * feeds gv_danger, strs feeds gv_length, and mstrs feeds gv_jilength.
	 */
	private static final String[] strdangers = { "不限", "16.5", "12.5","9.6","7.6","5.2" };
	private static final String[] strs = { "不限", "12.5", "9.6","6.8" };
	// 货车类型
	private static final String[] cars = { "不限", "栏板", "箱式", "集装箱","飞翼车", "恒温车" };
	private static final String[] mstrs = { "不限", "40","20" };
	private ImageView iv_back;
	private GridView gv_length, gv_car,gv_danger,gv_jilength;
	private List<String> listdangers,listlength, listjilength,listcars;
	private Adapter_GridView_Length adapterdangers,adapterlength,adapterjilength,adaptercars;
	private Button bt_choose_type;
	/**
	 * An empty string means no restriction. Both fields start empty, so confirming without any
	 * taps sends an empty type and an empty length.
	 */
	private String length = "", type = "";

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.car_type);
		MyApplication.setActivities.add(this);
		// inintView must run first, because inintClick and initAdapter use the views it assigns
		// and would hit null fields otherwise.
		inintView();
		inintClick();
		initAdapter();
	}

	@Override
	protected void onDestroy() {
		MyApplication.setActivities.remove(this);
		super.onDestroy();
	}

	private void initAdapter() {
		// 尺寸
		listdangers = Arrays.asList(strdangers);
		adapterdangers = new Adapter_GridView_Length(this, listdangers, "dangers");
		gv_danger.setAdapter(adapterdangers);
		listlength = Arrays.asList(strs);
		adapterlength = new Adapter_GridView_Length(this, listlength, "length");
		gv_length.setAdapter(adapterlength);
		listjilength = Arrays.asList(mstrs);
		adapterjilength = new Adapter_GridView_Length(this, listjilength,"jilength");
		gv_jilength.setAdapter(adapterjilength);
		// 车型
		listcars = Arrays.asList(cars);
		adaptercars = new Adapter_GridView_Length(this, listcars, "cars");
		gv_car.setAdapter(adaptercars);
	}

	private void inintView() {
		iv_back = (ImageView) findViewById(R.id.iv_back);
		gv_length = (GridView) findViewById(R.id.gv_length);
		gv_car = (GridView) findViewById(R.id.gv_car);
		gv_danger=(GridView) findViewById(R.id.gv_danger);
		gv_jilength=(GridView) findViewById(R.id.gv_jilength);
		bt_choose_type = (Button) findViewById(R.id.bt_choose_type);
	}

	private void inintClick() {
		iv_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		gv_car.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// Position 0 clears type but does not call showGridForPosition, so whichever
				// length grid was visible stays visible.
				if (arg2 == 0) {
					type = "";
				} else {
					showGridForPosition(arg2);
					// type takes the label text; for example, tapping position 2 sets type to
					// "箱式".
					type = adaptercars.getItem(arg2).toString();
				}

			}
		});
		gv_length.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				if (arg2 == 0) {
					length = "";
				} else {
					// Takes the tapped label, e.g. position 1 sets length to "12.5".
					length = adapterlength.getItem(arg2).toString();
				}

			}
		});
		gv_danger.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				if (position == 0) {
					// Writes the same length field as gv_length and gv_jilength.
					length = "";
				} else {
					length = adapterdangers.getItem(position).toString();
				}
			}
		});
		gv_jilength.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				if (arg2 == 0) {
					length = "";
				} else {
					length = adapterjilength.getItem(arg2).toString();
				}

			}
		});
		bt_choose_type.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The caller's own car_type extra is passed back unchanged next to the chosen type
				// and length, and any receiver registered for action "car_type" gets all three.
				Intent mIntent = new Intent("car_type");
				mIntent.putExtra("car_type", getIntent().getStringExtra("car_type"));
				mIntent.putExtra("type", type);
				mIntent.putExtra("length", length);
				sendBroadcast(mIntent);
				finish();
			}
		});
	}

	/**
	 * Maps a cars position to one length grid. Position 3 ("集装箱") shows gv_jilength with 40/20,
	 * position 4 ("飞翼车") shows gv_danger with strdangers, and any other position shows gv_length.
	 * length is not reset here, so a value picked in a grid that is now hidden is still sent.
	 */
	private void showGridForPosition(int num) {

		if (num == 3) {

			gv_jilength.setVisibility(View.VISIBLE);
			gv_length.setVisibility(View.GONE);
			gv_danger.setVisibility(View.GONE);
		}else if(num==4){
			gv_length.setVisibility(View.GONE);
			gv_danger.setVisibility(View.VISIBLE);
			gv_jilength.setVisibility(View.GONE);
		} else {
			gv_danger.setVisibility(View.GONE);
			gv_length.setVisibility(View.VISIBLE);
			gv_jilength.setVisibility(View.GONE);
		}
	}
}
