/*
 * Lets the signed-in user bind or unbind a fixed device id to the car plate passed in the "carnum"
 * extra, read that device's current location, and fetch journey data for a fixed time window. Each
 * of the four request methods builds a bean and serialises it with JsonUtil. It wraps the JSON in
 * square brackets, encrypts it with DESUtils, URL-encodes it and posts it through HttpxUtils as
 * the "data" body parameter. Replies arrive in callbacks that update the shared bound flag or
 * tv_msg, or show toasts. A tv_connecet click picks bind or unbind from bound.
 */
package com.dranonex.huoyuntong.main.car;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dranonex.huoyuntong.R;
import com.dranonex.huoyuntong.application.MyApplication;
import com.dranonex.huoyuntong.bean.BindCar_Bean;
import com.dranonex.huoyuntong.bean.Car_HistoryLocation;
import com.dranonex.huoyuntong.util.DESUtils;
import com.dranonex.huoyuntong.util.HttpxUtils;
import com.dranonex.huoyuntong.util.JsonUtil;
import com.dranonex.huoyuntong.util.PreferenceUtils;
import com.google.gson.Gson;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public class Car_BindEquipment extends Activity implements View.OnClickListener{
	private ImageView iv_back;
	private TextView tv_msg,tv_connecet;
	private Button bt_button,bt_alert_button;
	private String phone;
	Gson gson;
	/**
	 * Binding state is held by this instance only and starts false, so the first tv_connecet click
	 * on a new screen always sends a bind request.
	 */
	boolean bound=false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.car_bind_equipment);
		// The activity is added to the application-wide set here and removed again in onDestroy,
		// so an instance leaves the set when it is destroyed.
		MyApplication.setActivities.add(this);
		initView();
		// Read after initView. It supplies the userid for the bind and unbind requests, so it is
		// set before any click can use it.
		phone=PreferenceUtils.getString(getApplicationContext(), "username");
	}

	@Override
	protected void onDestroy() {
		MyApplication.setActivities.remove(this);
		super.onDestroy();
	}

	private void initView() {
		iv_back=(ImageView) findViewById(R.id.iv_back);
		tv_msg=(TextView) findViewById(R.id.tv_msg);
		tv_connecet=(TextView) findViewById(R.id.tv_connecet);
		bt_button=(Button) findViewById(R.id.bt_button);
		bt_alert_button=(Button) findViewById(R.id.bt_alert_button);
		
		iv_back.setOnClickListener(this);
		bt_button.setOnClickListener(this);
		tv_connecet.setOnClickListener(this);
		bt_alert_button.setOnClickListener(this);
		
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		case R.id.tv_connecet:
			if (bound) {
				UNBindUserHyd();
				}else {
					BindUserHyd();
				}
			break;
		case R.id.bt_button:
			ReadCurrentLocation();
			break;
		case R.id.bt_alert_button:
			GetAlertID();
			break;
		default:
			break;
		}
	}
	
		/**
		 * Sends the user phone, the plate from the "carnum" extra and the device id. Any HTTP
		 * success sets bound to true, without reading an errcode from the reply.
		 */
		private void BindUserHyd() {
		BindCar_Bean bind=new BindCar_Bean();
		bind.setUserid(phone);
		bind.setCph(getIntent().getStringExtra("carnum"));
		bind.setTboxid("869103026270506");
		String json=JsonUtil.beanToJson(bind);
		String url="http://vehicle-api.example/api/BindUserHyd.aspx";
		// The bean JSON is sent as a one-element array, so {...} becomes [{...}]; every request in
		// this class sends this form.
		String send="["+json+"]";
		Log.e("BindUserHyd",send);
		RequestParams params=new RequestParams();
		
		try {
			 // The encrypted bytes are turned into a UTF-8 string and then URL-encoded, so
			 // characters that are not URL-safe are escaped in the form body.
			 String desbase64=new String(DESUtils.encrypt(send),"UTF-8");
			 send=URLEncoder.encode(desbase64,"UTF-8");		
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		params.addBodyParameter("data", send);
		Log.e("des转base64加url编码", send.trim());
		//发送post请求
		HttpxUtils.post(url, params, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				Log.e("BindUserHyd.result", responseInfo.result);
				bound=true;
			}
			@Override
			public void onFailure(HttpException e, String s) {
				Log.e("Car_BindEquipment", "onFailure"+s);	
			}
		});
	
	}
	/**
	 * Unbinding sends only userid and device id, with no plate. bound goes back to false only when
	 * the reply's errcode is the string "0"; any other code leaves it unchanged and shows errmsg
	 * in a toast.
	 */
	private void UNBindUserHyd() {
		BindCar_Bean bind=new BindCar_Bean();
		bind.setUserid(phone);
		bind.setTboxid("869103026270506");
		String json=JsonUtil.beanToJson(bind);
		String url="http://vehicle-api.example/api/UnBindUserHyd.aspx";
		String send="["+json+"]";
		Log.e("UNBindUserHyd",send);
		RequestParams params=new RequestParams();
		try {
			 String desbase64=new String(DESUtils.encrypt(send),"UTF-8");
			 send=URLEncoder.encode(desbase64,"UTF-8");			
		} catch (Exception e) {
			e.printStackTrace();
		}
		params.addBodyParameter("data", send);
		//发送post请求
		HttpxUtils.post(url, params, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				JSONObject json = JsonUtil.stringToJson(responseInfo.result);
				Log.e("UNBindUserHyd.result", responseInfo.result);
				try {
				// errcode is compared as a string. A missing key throws JSONException, which is
				// printed, and then no toast appears.
				if(json.getString("errcode").equals("0")){
					bound=false;
					String msg=json.getString("errmsg");
					
					Log.e("Car_BindEquipment", "UNBindUserHyd成功"+msg);				
					Toast.makeText(Car_BindEquipment.this, "解除绑定成功", Toast.LENGTH_SHORT).show();
					
				}else {
					String msg=json.getString("errmsg");
					
					Log.e("Car_BindEquipment", "UNBindUserHyd失败"+msg);	
					Toast.makeText(Car_BindEquipment.this, msg, Toast.LENGTH_SHORT).show();
				}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			@Override
			public void onFailure(HttpException e, String s) {
				Log.e("Car_BindEquipment", "onFailure"+s);	
			}
		});
	}
	/**
	 * Sends only the device id. A successful reply moves on to the equipment screen.
	 */
	private void ReadCurrentLocation() { 
		BindCar_Bean bind=new BindCar_Bean();
		bind.setTboxid("869103026270506");
		String json=JsonUtil.beanToJson(bind);
		String url="http://vehicle-api.example/api/ReadCurrentLocation.aspx";
	
		String send="["+json+"]";
		Log.e("ReadCurrentLocation",send);
		RequestParams params=new RequestParams();
		
		try {
			 String desbase64=new String(DESUtils.encrypt(send),"UTF-8");
			 send=URLEncoder.encode(desbase64,"UTF-8");			
		} catch (Exception e) {
			e.printStackTrace();
		}
		params.addBodyParameter("data", send);
		//发送post请求
		HttpxUtils.post(url, params, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				JSONObject json = JsonUtil.stringToJson(responseInfo.result);
				Log.e("ReadCurrentLocation.result", responseInfo.result);
				// The raw reply is shown before parsing, so tv_msg holds it even when errcode is
				// not "0".
				tv_msg.setText(responseInfo.result);
				try {
				if(json.getString("errcode").equals("0")){
					
					String msg=json.getString("errmsg");
					
					Log.e("Car_BindEquipment", "ReadCurrentLocation成功"+msg);				
					Toast.makeText(Car_BindEquipment.this, "获取位置成功", Toast.LENGTH_SHORT).show();
					// On success the user goes to Car_MyEquipmentActivity and this screen
					// finishes, which removes it from the back stack.
					Intent intent=new Intent(Car_BindEquipment.this,Car_MyEquipmentActivity.class);
					startActivity(intent);
					finish();
				}else {
					String msg=json.getString("errmsg");
					
					Log.e("Car_BindEquipment", "ReadCurrentLocation失败"+msg);	
					Toast.makeText(Car_BindEquipment.this, msg, Toast.LENGTH_SHORT).show();
				}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			@Override
			public void onFailure(HttpException e, String s) {
				Log.e("Car_BindEquipment", "onFailure"+s);	
			}
		});
	}
	/**
	 * Queries ReadJourneyLocation with the fixed device id and the fixed t1/t2 bounds. The raw
	 * reply is written to tv_msg without parsing, and failures are only logged.
	 */
	private void GetAlertID() {
		gson=new Gson();
		Car_HistoryLocation cLocation=new Car_HistoryLocation();
		cLocation.setTboxid("869103026270506");
		cLocation.setT1("1465286400");
		cLocation.setT2("1465288500");
		String json=JsonUtil.beanToJson(cLocation);
		String url="http://vehicle-api.example/api/ReadJourneyLocation.aspx";
		String send="["+json+"]";
		Log.e("GetAlertID",send);
		RequestParams params=new RequestParams();
		try {
			 String desbase64=new String(DESUtils.encrypt(send),"UTF-8");
			 send=URLEncoder.encode(desbase64,"UTF-8");			
		} catch (Exception e) {
			e.printStackTrace();
		}
		params.addBodyParameter("data", send);
		//发送post请求
		HttpxUtils.post(url, params, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				tv_msg.setText(responseInfo.result);
				
			}
			@Override
			public void onFailure(HttpException e, String s) {
				Log.e("Car_BindEquipment", "onFailure"+s);	
			}
		});
	}
	
}
