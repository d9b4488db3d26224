/*
 * Takes a withdrawal amount from the user and posts it with the stored username to the withdrawal
 * endpoint. The cap comes from the "money" int extra set by MyBalanceActivity and is shown in
 * tv_money. The confirm button checks the entry against that cap before confirm() sends the
 * request. A reply with errcode "0" toasts and closes the screen, so the screen underneath
 * resumes, and MyBalanceActivity reloads its balance in onResume.
 */
package com.dranonex.huoyuntong.main;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dranonex.huoyuntong.R;
import com.dranonex.huoyuntong.application.MyApplication;
import com.dranonex.huoyuntong.util.HttpxUtils;
import com.dranonex.huoyuntong.util.JsonUtil;
import com.dranonex.huoyuntong.util.PreferenceUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import org.json.JSONObject;

public class MyBalanceDetailsActivity extends Activity {

	private ImageView iv_back;//返回
	private Button bt_confirm; //提交按钮
	private TextView tv_money;//最大提现金额
	private EditText et_money; //要转走的金额
	private String phone;
	/**
	 * Whole-unit cap; -1 when the extra is missing, in which case every positive entry is over it.
	 */
	private int money;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MyApplication.setActivities.add(this);
		setContentView(R.layout.car_withdraw);
		
		money = getIntent().getIntExtra("money", -1);
		phone = PreferenceUtils.getString(MyBalanceDetailsActivity.this, "username");
		
		inintView();
		inintClick();
	}

	@Override
	protected void onDestroy() {
		MyApplication.setActivities.remove(this);
		super.onDestroy();
	}
	
	private void inintView() {
		iv_back = (ImageView) findViewById(R.id.iv_back);
		et_money = (EditText) findViewById(R.id.et_money);
		bt_confirm = (Button) findViewById(R.id.bt_confirm);
		tv_money = (TextView) findViewById(R.id.tv_money);
		
		// Shows the cap as a whole number, e.g. 12, or -1 when no extra was passed.
		tv_money.setText(String.valueOf(money));
	}
	
	private void inintClick() {
		iv_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		bt_confirm.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Empty text and the literal "0" are refused here; other forms such as "00" go on
				// to the cap check.
				if(TextUtils.isEmpty(et_money.getText().toString())||et_money.getText().toString().equals("0")||et_money.getText().toString()==null){
					Toast.makeText(MyBalanceDetailsActivity.this, "请输入正确金额", Toast.LENGTH_SHORT).show();
					
				}else{
					// Compared as whole numbers: with a cap of 12, "12" is sent and "13" is
					// refused.
					if(Integer.parseInt(et_money.getText().toString())>money){
						Toast.makeText(MyBalanceDetailsActivity.this, "超出提现最大额度", Toast.LENGTH_SHORT).show();
					}else{
						confirm();
					}
				}
			}
		});
	}
	
	//提交转出申请
	private void confirm() {

		String url = "http://api.example/AmountTX.aspx"; 
		RequestParams params = new RequestParams();
		params.addBodyParameter("username",phone);
		// The amount goes out as typed, not as the parsed integer, so "012" is sent as "012".
		params.addBodyParameter("je",et_money.getText().toString());
		
		Log.e("GetAmount.aspx", phone + et_money.getText().toString());
		
		HttpxUtils.post(url, params, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException error, String msg) {
				// A network failure is only logged; the screen stays open and the user can press
				// confirm again.
				Log.e("Car_Withdraw", msg);
			}

			@Override
			public void onSuccess(ResponseInfo<String> response) {
				JSONObject json = JsonUtil.stringToJson(response.result);
				Log.e("Car_Withdraw", response.result);

				try {
					//成功
					if(json.getString("errcode").equals("0")){
						String msg = json.getString("msg");
						Log.e("Car_Withdraw","提现成功" + msg);
						Toast.makeText(MyBalanceDetailsActivity.this, "提现成功", Toast.LENGTH_SHORT).show();
						//关闭页面
						finish();
						//失败
					}else if(json.getString("errcode").equals("1")){
						String msg = json.getString("msg");
						Log.e("Car_Withdraw",msg);
						Toast.makeText(MyBalanceDetailsActivity.this, json.getString("msg"), Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		});
	}
}
