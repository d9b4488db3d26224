/*
 * Runs a form that either registers a new vehicle or edits an existing one, chosen by whether the
 * launching intent carries a carId extra. In edit mode the vehicle's details are fetched and the
 * type, plate and device fields are locked; in add mode the container type is preselected. Up to
 * six document images are chosen from the gallery or taken with the camera, scaled, uploaded one
 * at a time, and the path the server returns is stored in the pic field for the slot recorded in
 * position. On submit, isAdd validates the form and copies the inputs into fields. Edit mode then
 * posts EditCar directly, while add mode first binds the device through BindUserHyd and posts
 * AddCar once the binding reply is accepted; isUp blocks picking and submitting while an upload is
 * in flight.
 */
package com.dranonex.huoyuntong.main.car;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.dranonex.huoyuntong.R;
import com.dranonex.huoyuntong.application.MyApplication;
import com.dranonex.huoyuntong.bean.BindCar_Bean;
import com.dranonex.huoyuntong.util.DESUtils;
import com.dranonex.huoyuntong.util.HttpxUtils;
import com.dranonex.huoyuntong.util.JsonUtil;
import com.dranonex.huoyuntong.util.PreferenceUtils;
import com.dranonex.huoyuntong.util.ToolUtils;
import com.dranonex.huoyuntong.util.Util;
import com.google.gson.Gson;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A single onClick switch serves as the click handler for every button, the back arrow and the
 * checkbox. The activity is kept in MyApplication.setActivities from onCreate until onDestroy.
 */
public class Car_AddCarActivity extends Activity implements OnClickListener {

	/**
	 * Null means add mode; any value switches isEditCar and EOrB to the edit path and is sent as
	 * carid.
	 */
	private String carId;
	/**
	 * Reassigned by each server request to its loading dialog; the callbacks dismiss whatever
	 * dialog the field holds when they run.
	 */
	private Dialog dialog;
	Gson gson;
	private Button add_but;
	private RadioButton car_ji;// 集装箱
	private RadioButton car_san;// 栏板车
	private RadioButton car_xiang;// 箱式车
	private RadioButton car_fei;// 飞翼车
	private RadioButton car_heng;// 恒温车
	private EditText add_carname;// 添加司机姓名
	/**
	 * Plate number input, read into cph by isAdd and filled from the cph value of the details
	 * reply.
	 */
	private EditText add_carid;
	private EditText add_equipment;// 登记设备
	private String driver;// 司机姓名
	private String cph;// 车牌
	private String tboxId;// -设备id
	/**
	 * Login name read from preferences; sent as Username by AddCar and as the bean's userid by
	 * BindUserHyd.
	 */
	private String phone;
	/**
	 * Set by whichever type radio becomes checked and by CarDetails; this is the value sent to the
	 * server, not read back from the radios.
	 */
	private String cartype;// 车辆类型
	/**
	 * Raw cartype string from the details reply, matched against the five type names to pick a
	 * radio.
	 */
	private String loadedCarType;
	private Button cancel_but;
	private LinearLayout ll_danger;// 是否是危险品运输
	private LinearLayout ll_is_danger;
	JSONObject jsonObject;
	private ImageView iv_back;
	private TextView tv_title;
	private Button bt_click_a;// 查看驾驶证图片
	private Button bt_add_a;// 添加驾驶证图片
	private Button bt_click_b;// 查看行驶证图片
	private Button bt_add_b;// 添加行驶证图片
	private Button bt_click_c;// 查看营运证图片
	private Button bt_add_c;// 添加营运证图片

	private Button bt_click_d;// 查看身份证图片
	private Button bt_add_d;// 添加身份证图片
	private Button bt_click_e;
	private Button bt_add_e;
	private Button bt_click_f;
	private Button bt_add_f;
	/**
	 * Server paths for the six images, filled only by a successful upload or by CarDetails, and
	 * sent as license, xsz, yyz, number, dangeryyz and yyyz. Slots 5 and 6 are the dangerous-goods
	 * permit and escort certificate that isAdd demands only while the checkbox is ticked.
	 */
	private String pic1;
	private String pic2;
	private String pic3;
	private String pic4;
	private String pic5;
	private String pic6;
	private CheckBox cb_is_danger;
	/**
	 * 当前上传图片的序号 1-6
	 */
	private int position = 0;
	/**
	 * Target of the current upload: first the empty file the camera writes into, then the file
	 * that onActivityResult replaces it with from Util.scal.
	 */
	private File file;
	/**
	 * 判断图片是否上传完成，完成上传才能点击提交按钮
	 */
	private boolean isUp = true;
	/**
	 * 是否为危险品运输 0否 1是
	 */
	private int isdanger = 0;
	/**
	 * Order matters: isEditCar runs before initClick, so the add-mode setChecked on the container
	 * radio fires no listener, which is why isEditCar sets cartype and shows the danger row
	 * itself. In edit mode, CarDetails answers asynchronously after the listeners are attached, so
	 * its setChecked calls do run them.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MyApplication.setActivities.add(this);
		setContentView(R.layout.car_addcars);
		carId = getIntent().getStringExtra("carId");
		phone=PreferenceUtils.getString(getApplicationContext(), "username");
		initView();
		initListener();
		isEditCar();//是否是编辑车辆
		initClick();//点击事件
	}

	@Override
	protected void onDestroy() {
		MyApplication.setActivities.remove(this);
		super.onDestroy();
	}

	/**
	 * 初始化控件
	 */
	private void initView() {
		ll_danger = (LinearLayout) findViewById(R.id.ll_danger);
		ll_is_danger = (LinearLayout) findViewById(R.id.ll_is_danger);
		cb_is_danger = (CheckBox) findViewById(R.id.cb_is_danger);

		iv_back = (ImageView) findViewById(R.id.iv_back);
		tv_title = (TextView) findViewById(R.id.tv_title);

		bt_add_a = (Button) findViewById(R.id.bt_add_a);
		bt_add_b = (Button) findViewById(R.id.bt_add_b);
		bt_add_c = (Button) findViewById(R.id.bt_add_c);
		bt_add_d = (Button) findViewById(R.id.bt_add_d);
		bt_add_e = (Button) findViewById(R.id.bt_add_e);
		bt_add_f = (Button) findViewById(R.id.bt_add_f);

		bt_click_a = (Button) findViewById(R.id.bt_click_a);
		bt_click_b = (Button) findViewById(R.id.bt_click_b);
		bt_click_c = (Button) findViewById(R.id.bt_click_c);
		bt_click_d = (Button) findViewById(R.id.bt_click_d);
		bt_click_e = (Button) findViewById(R.id.bt_click_e);
		bt_click_f = (Button) findViewById(R.id.bt_click_f);

		car_ji = (RadioButton) findViewById(R.id.car_ji);
		car_ji.setButtonDrawable(R.drawable.checked_yes);
		car_san = (RadioButton) findViewById(R.id.car_san);
		car_san.setButtonDrawable(R.drawable.checked_no);
		car_xiang = (RadioButton) findViewById(R.id.car_xiang);
		car_xiang.setButtonDrawable(R.drawable.checked_no);
		car_fei = (RadioButton) findViewById(R.id.car_fei);
		car_fei.setButtonDrawable(R.drawable.checked_no);
		car_heng = (RadioButton) findViewById(R.id.car_heng);
		car_heng.setButtonDrawable(R.drawable.checked_no);
		add_carname = (EditText) findViewById(R.id.add_carname);
		add_carid = (EditText) findViewById(R.id.add_carid);
		add_equipment = (EditText) findViewById(R.id.add_equipment);
		add_but = (Button) findViewById(R.id.add_but);
		cancel_but = (Button) findViewById(R.id.cancel_but);
	}

	/**
	 * 注册
	 */
	private void initListener() {
		cb_is_danger.setChecked(false);
		bt_add_a.setOnClickListener(this);
		bt_add_b.setOnClickListener(this);
		bt_add_c.setOnClickListener(this);
		bt_add_d.setOnClickListener(this);
		bt_add_e.setOnClickListener(this);
		bt_add_f.setOnClickListener(this);

		bt_click_a.setOnClickListener(this);
		bt_click_b.setOnClickListener(this);
		bt_click_c.setOnClickListener(this);
		bt_click_d.setOnClickListener(this);
		bt_click_e.setOnClickListener(this);
		bt_click_f.setOnClickListener(this);

		cb_is_danger.setOnClickListener(this);
		iv_back.setOnClickListener(this);

		car_ji.setOnClickListener(this);
		car_san.setOnClickListener(this);
		car_xiang.setOnClickListener(this);
		car_fei.setOnClickListener(this);
		car_heng.setOnClickListener(this);

		add_but.setOnClickListener(this);
		cancel_but.setOnClickListener(this);
	}

	/**
	 * 是否是编辑车辆
	 */
	private void isEditCar() {
		if (carId != null) {
			Log.e("carid", carId);
			tv_title.setText("车辆编辑");

			car_ji.setClickable(false);
			car_san.setClickable(false);
			car_xiang.setClickable(false);
			car_fei.setClickable(false);
			car_heng.setClickable(false);
			add_carid.setFocusable(false);
			add_equipment.setFocusable(false);
			CarDetails(carId);
		} else {
			car_ji.setChecked(true);
			cartype = "集装箱";
			ll_danger.setVisibility(View.VISIBLE);
		}

	}

	/**
	 * 点击事件
	 */
	private void initClick() {
		car_ji.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked) {
					car_ji.setButtonDrawable(R.drawable.checked_yes);
					cartype = "集装箱";
					ll_danger.setVisibility(View.VISIBLE);
					cb_is_danger.setChecked(false);
				} else {
					car_ji.setButtonDrawable(R.drawable.checked_no);
				}
			}
		});
		car_san.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked) {
					car_san.setButtonDrawable(R.drawable.checked_yes);
					cartype = "栏板车";
					ll_danger.setVisibility(View.GONE);
					ll_is_danger.setVisibility(View.GONE);
					cb_is_danger.setChecked(false);
				} else {
					car_san.setButtonDrawable(R.drawable.checked_no);
				}
			}
		});
		car_xiang.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked) {
					car_xiang.setButtonDrawable(R.drawable.checked_yes);
					cartype = "箱式车";
					ll_danger.setVisibility(View.GONE);
					ll_is_danger.setVisibility(View.GONE);
					cb_is_danger.setChecked(false);
				} else {
					car_xiang.setButtonDrawable(R.drawable.checked_no);
				}
			}
		});
		car_fei.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked) {
					car_fei.setButtonDrawable(R.drawable.checked_yes);
					cartype = "飞翼车";
					ll_danger.setVisibility(View.VISIBLE);
					cb_is_danger.setChecked(false);
				} else {
					car_fei.setButtonDrawable(R.drawable.checked_no);
				}
			}
		});
		car_heng.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked) {
					cartype = "恒温车";
					ll_danger.setVisibility(View.VISIBLE);
					cb_is_danger.setChecked(false);
					car_heng.setButtonDrawable(R.drawable.checked_yes);
				} else {
					car_heng.setButtonDrawable(R.drawable.checked_no);
				}
			}
		});
	}

	/**
	 * Each add button records its slot in position (a=1, b=2, c=3, d=4, e=5, f=6) before opening
	 * the chooser. The upload reply later reads position to decide which pic field and view button
	 * it belongs to. Each view button shows its slot's stored path.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		case R.id.bt_add_d:
			if (isUp) {
				position = 4;
				up();
			} else {
				Toast.makeText(this, "请等待图片上传到服务器", Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.bt_click_d:
			showPopupWindow(pic4);
			break;
		case R.id.bt_add_a:
			if (isUp) {
				position = 1;
				up();
			} else {
				Toast.makeText(this, "请等待图片上传到服务器", Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.bt_click_a:
			showPopupWindow(pic1);
			break;
		case R.id.bt_add_b:
			if (isUp) {
				position = 2;
				up();
			} else {
				Toast.makeText(this, "请等待图片上传到服务器", Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.bt_click_b:
			showPopupWindow(pic2);
			break;
		case R.id.bt_add_c:
			if (isUp) {
				position = 3;
				up();
			} else {
				Toast.makeText(this, "请等待图片上传到服务器", Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.bt_click_c:
			showPopupWindow(pic3);
			break;
		// By the time onClick runs, isChecked already reports the new state, so a tap that ticks
		// the box sets isdanger to 1 and reveals the extra section.
		case R.id.cb_is_danger:
			if (cb_is_danger.isChecked()) {
				isdanger = 1;
				ll_is_danger.setVisibility(View.VISIBLE);
			} else {
				isdanger = 0;
				ll_is_danger.setVisibility(View.GONE);
			}
			break;
		case R.id.bt_add_e:
			if (isUp) {
				position = 5;
				up();
			} else {
				Toast.makeText(this, "请等待图片上传到服务器", Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.bt_click_e:
			showPopupWindow(pic5);
			break;
		case R.id.bt_add_f:
			if (isUp) {
				position = 6;
				up();
			} else {
				Toast.makeText(this, "请等待图片上传到服务器", Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.bt_click_f:
			showPopupWindow(pic6);
			break;
		// Validation runs before the upload check, so the fields it copies (cph, driver, tboxId)
		// are current whenever EOrB is reached.
		case R.id.add_but:
			if (isAdd()) {
				if (isUp) {
					EOrB();
				} else {
					Toast.makeText(this, "请等待图片上传到服务器", Toast.LENGTH_SHORT).show();
				}
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 添加车辆
	 */
	private void AddCar() {
		dialog = ToolUtils.createLoadingDialog(this, "正在加载数据...");
		dialog.show();

		// With the box unticked, images uploaded earlier into slots 5 and 6 are discarded and the
		// flag forced to 0, so they are never sent for an ordinary vehicle.
		if (!cb_is_danger.isChecked()) {
			pic5 = "";
			pic6 = "";
			isdanger = 0;
		}

		String url = "http://api.freight.example/Addcar.aspx";
		RequestParams params = new RequestParams();
		params.addBodyParameter("driver", driver);
		params.addBodyParameter("Username", phone);
		params.addBodyParameter("cartype", cartype);
		params.addBodyParameter("cph", cph);
		params.addBodyParameter("tboxid", tboxId);
		params.addBodyParameter("license", pic1);
		params.addBodyParameter("xsz", pic2);
		params.addBodyParameter("yyz", pic3);
		params.addBodyParameter("number", pic4);
		// Sent as the string "0" or "1".
		params.addBodyParameter("isdanger", isdanger+"");
		params.addBodyParameter("dangeryyz", pic5);
		params.addBodyParameter("yyyz", pic6);
		HttpxUtils.post(url, params, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				JSONObject result = JsonUtil.stringToJson(responseInfo.result);
				Log.e("Car_AddCarActivityresponse", responseInfo.result);
				try {
					if (result.getString("errcode").equals("0")) {
						Toast.makeText(Car_AddCarActivity.this, "添加车辆成功", Toast.LENGTH_SHORT)
								.show();
						finish();
					} else if (result.getString("errcode").equals("1")) {
						String msg = result.getString("msg");
						Log.e("Car_AddCarActivity", "添加车辆失败" + msg);
						Toast.makeText(Car_AddCarActivity.this, msg,
								Toast.LENGTH_SHORT).show();
					}
					dialog.dismiss();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				dialog.dismiss();
				Log.e("Car_AddCarActivity", "添加车辆失败" + msg);
				Toast.makeText(Car_AddCarActivity.this, msg, Toast.LENGTH_SHORT)
						.show();
			}
		});
	}

	/**
	 * 编辑车辆
	 */
	private void EditCat() {
		dialog = ToolUtils.createLoadingDialog(this, "正在加载数据...");
		dialog.show();
		String url = "http://api.freight.example/EditCar.aspx";
		RequestParams params = new RequestParams();
		params.addBodyParameter("carid", carId);

		params.addBodyParameter("driver", driver);
		params.addBodyParameter("cartype", cartype);
		params.addBodyParameter("cph", cph);
		params.addBodyParameter("tboxid", tboxId);
		params.addBodyParameter("license", pic1);
		params.addBodyParameter("xsz", pic2);
		params.addBodyParameter("yyz", pic3);
		params.addBodyParameter("number", pic4);
		params.addBodyParameter("isdanger", isdanger+"");
		params.addBodyParameter("dangeryyz", pic5);
		params.addBodyParameter("yyyz", pic6);
		HttpxUtils.post(url, params, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				JSONObject result = JsonUtil.stringToJson(responseInfo.result);
				Log.e("Car_AddCarActivityresponse", responseInfo.result);
				try {
					if (result.getString("errcode").equals("0")) {
						Toast.makeText(Car_AddCarActivity.this, "修改车辆成功", Toast.LENGTH_SHORT)
								.show();
						finish();
					} else if (result.getString("errcode").equals("1")) {
						String msg = result.getString("msg");
						Log.e("Car_AddCarActivity", "添加车辆失败" + msg);
						Toast.makeText(Car_AddCarActivity.this, msg,
								Toast.LENGTH_SHORT).show();
					}
					dialog.dismiss();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				dialog.dismiss();
				Log.e("Car_AddCarActivity", "添加车辆失败" + msg);
				Toast.makeText(Car_AddCarActivity.this, msg, Toast.LENGTH_SHORT)
						.show();
			}
		});
	}

	/**
	 * 车辆详情
	 */
	private void CarDetails(String carId) {
		dialog = ToolUtils.createLoadingDialog(this, "正在加载数据...");
		dialog.show();
		String url = "http://api.freight.example/GetCarInfo.aspx";
		RequestParams params = new RequestParams();
		params.addBodyParameter("carid", carId);

		HttpxUtils.post(url, params, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				JSONObject result = JsonUtil.stringToJson(responseInfo.result);
				Log.e("Car_AddCarActivityresponse", responseInfo.result);
				try {
					if (result.getString("errcode").equals("0")) {
						add_carid.setText(cph);
						loadedCarType = result.getString("cartype");
						add_carid.setText(result.getString("cph"));
						add_equipment.setText(result.getString("tboxid"));
						add_carname.setText(result.getString("driver"));
						// A type string matching none of the five names leaves every radio
						// unchecked and cartype unset.
						if (loadedCarType.equals("集装箱")) {
							car_ji.setChecked(true);
							cartype = "集装箱";
						} else if (loadedCarType.equals("栏板车")) {
							car_san.setChecked(true);
							cartype = "栏板车";
						} else if (loadedCarType.equals("箱式车")) {
							car_xiang.setChecked(true);
							cartype = "箱式车";
						} else if (loadedCarType.equals("飞翼车")) {
							car_fei.setChecked(true);
							cartype = "飞翼车";
						} else if (loadedCarType.equals("恒温车")) {
							car_heng.setChecked(true);
							cartype = "恒温车";
						}

						pic1 = result.getString("license");
						pic2 = result.getString("xsz");
						pic3 = result.getString("yyz");
						pic4 = result.getString("number");// 身份证
						pic5 = result.getString("dangeryyz");
						pic6 = result.getString("yyyz");

						// A view button is revealed only for a slot whose path came back
						// non-empty.
						if (!TextUtils.isEmpty(pic1)) {
							bt_click_a.setVisibility(View.VISIBLE);
						}
						if (!TextUtils.isEmpty(pic2)) {
							bt_click_b.setVisibility(View.VISIBLE);
						}
						if (!TextUtils.isEmpty(pic3)) {
							bt_click_c.setVisibility(View.VISIBLE);
						}
						if (!TextUtils.isEmpty(pic4)) {
							bt_click_d.setVisibility(View.VISIBLE);
						}
						if (!TextUtils.isEmpty(pic5)) {
							bt_click_e.setVisibility(View.VISIBLE);
						}
						if (!TextUtils.isEmpty(pic6)) {
							bt_click_f.setVisibility(View.VISIBLE);
						}
						
						// "False" unticks the box, clears slots 5 and 6, and hides their view
						// buttons and the extra section. Any other non-empty value, for example
						// "True", ticks the box and sets isdanger to 1. An empty value leaves it
						// unticked at 0.
						if (!TextUtils.isEmpty(result.getString("isdanger"))) {
							if (result.getString("isdanger").equals("False")) {
								cb_is_danger.setChecked(false);
								pic5 = "";
								pic6 = "";
								isdanger = 0;
								bt_click_e.setVisibility(View.GONE);
								bt_click_f.setVisibility(View.GONE);
								ll_is_danger.setVisibility(View.GONE);
							} else {
								ll_is_danger.setVisibility(View.VISIBLE);
								cb_is_danger.setChecked(true);
								isdanger = 1;
							}
						}else {
							cb_is_danger.setChecked(false);
							isdanger = 0;
						}

					} else if (result.getString("errcode").equals("1")) {
						String msg = result.getString("msg");
						Log.e("Car_AddCarActivity", "获取详情失败" + msg);
						Toast.makeText(Car_AddCarActivity.this, msg,
								Toast.LENGTH_SHORT).show();
					}

					dialog.dismiss();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				dialog.dismiss();
				Log.e("Car_AddCarActivity", "获取详情失败" + msg);
				Toast.makeText(Car_AddCarActivity.this, msg, Toast.LENGTH_SHORT)
						.show();
			}
		});
	}

	/**
	 * 选取图片弹出框
	 */
	private void up() {
		AlertDialog dialog = new AlertDialog.Builder(this).create();
		dialog.show();
		Window window = dialog.getWindow();
		window.setContentView(R.layout.select_pic_layout);
		Button btn_take_photo = (Button) window
				.findViewById(R.id.btn_take_photo);
		// This button opens the system content picker for images, returned under request code 0.
		btn_take_photo.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// 跳转系统相册
				Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
				intent.addCategory(Intent.CATEGORY_OPENABLE);
				intent.setType("image/jpg");// 把选取的类型写进去
				startActivityForResult(intent, 0);// 用于返回图片

				dialog.dismiss();
			}
		});
		Button btn_pick_photo = (Button) window
				.findViewById(R.id.btn_pick_photo);
		// This button launches the camera instead; it needs mounted external storage to hold the
		// output file.
		btn_pick_photo.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!Environment.getExternalStorageState().equals(
						Environment.MEDIA_MOUNTED)) {
					Toast.makeText(Car_AddCarActivity.this, "存储卡不可用",
							Toast.LENGTH_LONG).show();
					return;
				}
				File dir = new File(Environment.getExternalStorageDirectory()
						+ "/gdmsaec/picture/");
				if (!dir.exists()) {
					dir.mkdirs();
				}
				// Named after the current millisecond time, for example 1700000000000.jpg. The
				// path is kept in file because the camera reply does not carry it back.
				file = new File(dir.getAbsolutePath(),
						String.valueOf(System.currentTimeMillis()) + ".jpg");
				Log.e("file", "   file.length()    " + file.length());
				Intent intent = new Intent();
				intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
				intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
				startActivityForResult(intent, 1);
				dialog.dismiss();
			}
		});
		Button btn_cancel = (Button) window.findViewById(R.id.btn_cancel);
		btn_cancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
	}

	/**
	 * A camera reply may carry no data Intent, since the image was written to the file given in
	 * EXTRA_OUTPUT, so request code 1 is accepted without data. A gallery reply needs data to
	 * resolve the chosen URI into a path. Either branch scales the image through Util.scal before
	 * uploading it.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inSampleSize = 4;
		if (resultCode == RESULT_OK && (data != null || requestCode == 1)) {
			if (requestCode == 0) {
				Uri uri = data.getData();
				String filepath = Util.getPath(this, uri);
				file = Util.scal(filepath);
				Log.e("file", String.valueOf(file.exists()) + file.length());
				isUp=false;
				uploadFile();
			} else if (requestCode == 1 && file != null) {
				file = Util.scal(file.getAbsolutePath());
				Log.e("file", String.valueOf(file.exists()) + file.length());
				uploadFile();
			}
		}
	}

	/**
	 * 上传图片
	 */
	private void uploadFile() {
		Toast.makeText(this, "图片上传中...", Toast.LENGTH_SHORT).show();

		if (position == 1) {
			bt_click_a.setVisibility(View.GONE);
		} else if (position == 2) {
			bt_click_b.setVisibility(View.GONE);
		} else if (position == 3) {
			bt_click_c.setVisibility(View.GONE);
		} else if (position == 4) {
			bt_click_d.setVisibility(View.GONE);
		} else if (position == 5) {
			bt_click_e.setVisibility(View.GONE);
		} else if (position == 6) {
			bt_click_f.setVisibility(View.GONE);
		}

		RequestParams params = new RequestParams();
		// The file itself travels under the fileName body parameter.
		params.addBodyParameter("fileName", file);
		params.addBodyParameter("fileType", "jpg");
		String url = "http://api.freight.example/ImageUpload.aspx";

		HttpxUtils.post(url, params, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				try {
					JSONObject result = JsonUtil.stringToJson(responseInfo.result);

					if (result.getString("errcode").equals("0")) {
						Log.e("Car_AddCarActivity附件图片", "返回路径："+result.getString("msg"));
						Toast.makeText(Car_AddCarActivity.this, "上传图片成功", Toast.LENGTH_SHORT).show();

						// position is read when the reply arrives, not when the upload started;
						// the add buttons are blocked while isUp is false, which keeps the two in
						// step.
						if (position == 1) {
							bt_click_a.setVisibility(View.VISIBLE);
							pic1 = result.getString("msg");
						} else if (position == 2) {
							bt_click_b.setVisibility(View.VISIBLE);
							pic2 = result.getString("msg");
						} else if (position == 3) {
							bt_click_c.setVisibility(View.VISIBLE);
							pic3 = result.getString("msg");
						} else if (position == 4) {
							bt_click_d.setVisibility(View.VISIBLE);
							pic4 = result.getString("msg");
						} else if (position == 5) {
							bt_click_e.setVisibility(View.VISIBLE);
							pic5 = result.getString("msg");
						} else if (position == 6) {
							bt_click_f.setVisibility(View.VISIBLE);
							pic6 = result.getString("msg");
						}
					} else if (result.getString("errcode").equals("1")) {
						String msg = result.getString("msg");
						Toast.makeText(Car_AddCarActivity.this, msg,
								Toast.LENGTH_SHORT).show();
						Log.e("上传失败", result.getString("msg"));
					}

					isUp=true;
				} catch (Exception e) {
					isUp=true;
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				// 上传结束，允许重新选择图片
				isUp=true;
				Toast.makeText(Car_AddCarActivity.this, msg, Toast.LENGTH_SHORT)
						.show();
				Log.e("上传失败", msg);
			}
		});
	}

	// 显示图片在窗口Dialog中
	@SuppressLint("InflateParams")
	private void showPopupWindow(String uri) {
		try {
			LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View dialogView = inflater.inflate(R.layout.dialog_image, null);
			final ImageView iv_image = (ImageView) dialogView
					.findViewById(R.id.iv_image);

			// 异步获取图片
			if (!TextUtils.isEmpty(uri)) {
				ImageLoader.getInstance().displayImage(uri, iv_image,
						Util.setOptions());
			} else {
				ImageLoader.getInstance().displayImage("", iv_image,
						Util.setOptions());
			}

			final Dialog dialog = new Dialog(this);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setContentView(dialogView);
			dialog.show();
			/*
			 * 按屏幕宽度设置对话框的大小
			 */
			DisplayMetrics dm = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(dm);
			// 获取屏幕的宽
			int mwidth = dm.widthPixels;
			// 获取对话框当前的参数值
			LayoutParams lp = dialog.getWindow().getAttributes();
			// On a screen 1080 pixels wide the dialog becomes 1030 pixels wide, centred, with its
			// height following the content.
			lp.width = mwidth - 50; // 宽度为屏幕宽度减50像素
			lp.height = LayoutParams.WRAP_CONTENT; // 高度自适应
			lp.gravity = Gravity.CENTER;
			dialog.getWindow().setAttributes(lp);
			dialog.setCancelable(true);
			dialog.show();

			iv_image.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 绑定用户
	 */
	private void BindUserHyd() {
		gson = new Gson();
		BindCar_Bean bean = new BindCar_Bean();
		bean.setUserid(phone);

		bean.setCph(cph);

		bean.setTboxid(add_equipment.getText().toString().trim());
		String beanToJson = JsonUtil.beanToJson(bean);
		String str = "[" + beanToJson + "]";

		String url = "http://tbox.freight.example/api/BindUserHyd.aspx";
		Log.e("BindUserHyd", str);
		RequestParams params = new RequestParams();

		try {
			// If encryption or encoding throws, the exception is only printed and str keeps the
			// last value it reached.
			str = new String(DESUtils.encrypt(str), "UTF-8");
			str = URLEncoder.encode(str, "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		params.addBodyParameter("data", str);
		Log.e("des转base64加url编码", str.trim());
		HttpxUtils.post(url, params, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				Log.e("BindUserHyd入参", responseInfo.result);
				JSONArray jsonArray = null;
				if (responseInfo.result != null) {
					// Any reply text containing "err" is parsed as an object; when an errcode is
					// present, the errmsg is shown prefixed with "tbox" and no vehicle is added.
					if (responseInfo.result.contains("err")) {
						try {
							JSONObject result = JsonUtil
									.stringToJson(responseInfo.result);
							if (result.getString("errcode") != null) {
								Log.e("BindUserHyd", "-2");
								Toast.makeText(
										Car_AddCarActivity.this,
										"tbox" + result.getString("errmsg"),
										Toast.LENGTH_SHORT).show();

							} else {
								Log.e("BindUserHyd", "-1");
								AddCar();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}

					} else {
						// Any other reply counts as a successful binding, so AddCar starts at
						// once. The reply is then parsed as a JSON array only for logging its
						// elements.
						AddCar();
						try {
							jsonArray = new JSONArray(responseInfo.result);
							for (int i = 0; i < jsonArray.length(); i++) {
								Log.e("jsonArray", jsonArray.get(i).toString());
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				Log.e("Car_AddCarActivity", "onFailure" + msg);
				Toast.makeText(Car_AddCarActivity.this, "绑定设备失败！",
						Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * 提交车辆信息
	 */
	private void EOrB() {
		if (carId != null) {
			EditCat();
		} else {
			BindUserHyd();
		}
	}

	/**
	 * 添加车辆信息是否合法
	 */
	private boolean isAdd() {
		boolean valid = false;
		cph = add_carid.getText().toString().trim();
		driver = add_carname.getText().toString().trim();
		tboxId = add_equipment.getText().toString().trim();
		if (driver.equals("") || driver == null) {
			Toast.makeText(Car_AddCarActivity.this, "请输入驾驶人姓名",
					Toast.LENGTH_SHORT).show();
		} else if (pic4 == null || pic4.equals("")) {
			Toast.makeText(Car_AddCarActivity.this, "请上传身份证图片",
					Toast.LENGTH_SHORT).show();
		} else if (pic1 == null || pic1.equals("")) {
			Toast.makeText(Car_AddCarActivity.this, "请上传驾驶证图片",
					Toast.LENGTH_SHORT).show();
		} else if (cph.equals("") || cph == null) {
			Toast.makeText(Car_AddCarActivity.this, "请输入车牌号",
					Toast.LENGTH_SHORT).show();
		} else if (tboxId.equals("") || tboxId == null) {
			Toast.makeText(Car_AddCarActivity.this, "请输入tboxId",
					Toast.LENGTH_SHORT).show();
		} else if (pic2 == null || pic2.equals("")) {
			Toast.makeText(this, "请上传行驶证图片", Toast.LENGTH_SHORT).show();
		} else if (pic3 == null || pic3.equals("")) {
			Toast.makeText(this, "请上传营运证图片", Toast.LENGTH_SHORT).show();
		} else if (cb_is_danger.isChecked()) {
			if (pic5 == null || pic5.equals("")) {
				Toast.makeText(this, "请上传危险品营运证图片", Toast.LENGTH_SHORT).show();
			} else if (pic6 == null || pic6.equals("")) {
				Toast.makeText(this, "请上传押运员证图片", Toast.LENGTH_SHORT).show();
			} else {
				valid = true;
			}
		} else {
			valid = true;
		}
		return valid;
	}
}
