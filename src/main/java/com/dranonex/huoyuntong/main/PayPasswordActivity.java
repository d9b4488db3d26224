/*
 * Lets the signed-in user set a payment password after an SMS check. The account name is read from
 * preferences under "username" in onCreate, and both network calls use it. Tapping the code button
 * greys and disables it, then code() sends the request; the reply's value is kept in mycode, a
 * 60-second TimeCount starts when errcode is "0", and the button is restored. Confirm runs
 * isRight(), which checks both password fields and compares the typed code with mycode. Only if
 * every check passes does setPayPassword() post the password, and the screen closes on errcode
 * "0".
 */
package com.dranonex.huoyuntong.main;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.dranonex.huoyuntong.R;
import com.dranonex.huoyuntong.application.MyApplication;
import com.dranonex.huoyuntong.bean.Register_Bean;
import com.dranonex.huoyuntong.util.HttpxUtils;
import com.dranonex.huoyuntong.util.JsonUtil;
import com.dranonex.huoyuntong.util.PreferenceUtils;
import com.dranonex.huoyuntong.util.TimeCount;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import org.json.JSONObject;

public class PayPasswordActivity extends Activity {

	private Button bt_confirm,bt_getcode;
	/**
	 * phone is the stored account name; mycode stays null until the first SMS reply is parsed, and
	 * each later reply overwrites it.
	 */
	private String phone,mycode;
	private ImageView iv_back;
	private EditText et_new_password,et_confirm_password,et_code;
	private TimeCount timeCount;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Adds the screen to the shared activity set; onDestroy removes it, so the two calls must
		// stay paired.
		MyApplication.setActivities.add(this); 
		setContentView(R.layout.change_password_activity);
		phone=PreferenceUtils.getString(this, "username");
		inintView();
	}

	@Override
	protected void onDestroy() {
		MyApplication.setActivities.remove(this);
		super.onDestroy();
	}
	private void inintView(){
		iv_back=(ImageView) findViewById(R.id.iv_back);
		et_new_password=(EditText) findViewById(R.id.et_new_password);
		et_confirm_password=(EditText) findViewById(R.id.et_confirm_password);
		et_code=(EditText) findViewById(R.id.et_code);
		bt_getcode=(Button) findViewById(R.id.bt_getcode);
		bt_confirm=(Button) findViewById(R.id.bt_confirm);
		iv_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		bt_getcode.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Disabling the button before the request stops repeated taps from sending several
				// SMS requests; both callbacks in code() turn it back on.
				bt_getcode.setClickable(false);
				bt_getcode.setBackgroundColor(getResources().getColor(R.color.grey));
				code();
			}
			
		});
		bt_confirm.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if(isRight()){
					setPayPassword();
				}
			}
		});
	}
	
	private void code(){
		// 60000 ms total with 1000 ms ticks gives 60 ticks; a new timer is built on every tap, but
		// it only starts when errcode is "0".
		timeCount=new TimeCount(60000,1000,bt_getcode);
		Register_Bean sms_code = new Register_Bean();
		sms_code.setUsername(phone);
		String sms_json = JsonUtil.beanToJson(sms_code);

		// Wraps the single bean's JSON in a one-element array, so {...} becomes [{...}], and sends
		// it as the "date" parameter.
		String sms_str = "[" + sms_json + "]";
		if (sms_str != null && sms_str.trim().length() > 0) {
			String sms_url = "http://api.freight.example/SmsSend.aspx";
	        RequestParams sms_params = new RequestParams();
	        sms_params.addBodyParameter("date", sms_str);
			HttpxUtils.get(sms_url, sms_params, new RequestCallBack<String>() {
	            @Override
	            public void onSuccess(ResponseInfo<String> response) {
					try {
						JSONObject result = JsonUtil.stringToJson(response.result);
						// the server returns the verification code in "msg"
						mycode=result.getString("msg");
						// errcode "0" starts the countdown, and "1" shows the server's message;
						// any other value shows nothing, but the button is still restored below.
						if (result.getString("errcode").equals("0")) {
							timeCount.start();
							Toast.makeText(PayPasswordActivity.this, "获取验证码成功", Toast.LENGTH_SHORT).show();
						} else if (result.getString("errcode").equals("1")) {
							String msg = result.getString("msg");
							Toast.makeText(PayPasswordActivity.this, msg,Toast.LENGTH_SHORT).show();
						}
						// If the reply fails to parse, the catch skips these lines and the button
						// stays disabled and grey.
						bt_getcode.setClickable(true);
						bt_getcode.setBackgroundColor(getResources().getColor(R.color.public_blue));
					} catch (Exception e) {
						e.printStackTrace();
					}
	            }

	            @Override
	            public void onFailure(HttpException exception, String msg) {
	            	Toast.makeText(PayPasswordActivity.this, msg,Toast.LENGTH_SHORT).show();	
					bt_getcode.setClickable(true);
					bt_getcode.setBackgroundColor(getResources().getColor(R.color.public_blue));
	            }
	        });
		}
	}
	
	private void setPayPassword(){
		   String url = "http://api.freight.example/SetPayPwd.aspx";
	        RequestParams params = new RequestParams();
	        params.addBodyParameter("username", phone);
	        // Sends the trimmed confirm field. isRight() compared the untrimmed fields, so for
	        // example "abc123 " matches in both fields but is sent as "abc123".
	        params.addBodyParameter("password", et_confirm_password.getText().toString().trim());
	        HttpxUtils.post(url, params, new RequestCallBack<String>() {
	            @Override
	            public void onSuccess(ResponseInfo<String> response) {
					try {
						Log.e("Car_PayPasswordActivity密码:", response.result);
						JSONObject result = JsonUtil.stringToJson(response.result);
						
						// Only errcode "0" closes the screen; on "1" the user stays here and can
						// try again.
						if (result.getString("errcode").equals("0")) {
							Toast.makeText(PayPasswordActivity.this, "设置支付密码成功", Toast.LENGTH_SHORT).show();
							finish();
						} else if (result.getString("errcode").equals("1")) {
							String msg = result.getString("msg");
							Toast.makeText(PayPasswordActivity.this, msg,Toast.LENGTH_SHORT).show();
						}
						
					} catch (Exception e) {
						e.printStackTrace();
					}
	            }

	            @Override
	            public void onFailure(HttpException exception, String msg) {
	            	Toast.makeText(PayPasswordActivity.this, msg,Toast.LENGTH_SHORT).show();	
	            }
	        });
	}
	
	/**
	 * The checks run in order: new password not empty, at least 6 characters, confirm not empty,
	 * both fields equal, code not empty, code equals mycode. The first failing check shows its
	 * toast and returns false. For example, "12345" fails the length check before the confirm
	 * field is read.
	 */
	private Boolean isRight(){
		String new_password=et_new_password.getText().toString();
		String confirm_password=et_confirm_password.getText().toString();
		String code_password=et_code.getText().toString();
		if((new_password.equals(""))|| (new_password==null)){
			Toast.makeText(PayPasswordActivity.this, "密码不能为空", Toast.LENGTH_SHORT).show();
			return false;
		}else if(new_password.length()<6){
			Toast.makeText(PayPasswordActivity.this, "密码不能少于6位", Toast.LENGTH_SHORT).show();
			return false;
		}if((confirm_password.equals(""))|| (confirm_password==null)){
			Toast.makeText(PayPasswordActivity.this, "再次输入密码不能为空", Toast.LENGTH_SHORT).show();
			return false;
		}else if(!new_password.equals(confirm_password)){
			Toast.makeText(PayPasswordActivity.this, "两次密码输入不一致", Toast.LENGTH_SHORT).show();
			return false;
		}
		if((code_password.equals(""))|| (code_password==null)){
			Toast.makeText(PayPasswordActivity.this, "验证码不能为空", Toast.LENGTH_SHORT).show();
			return false;
		}else if(!code_password.equals(mycode)){
			Toast.makeText(PayPasswordActivity.this, "验证码不正确", Toast.LENGTH_SHORT).show();
			return false;
		}
		return true;
	}
}
