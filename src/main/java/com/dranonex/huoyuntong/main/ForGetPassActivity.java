/*
 * Resets a forgotten password in two server round trips, one per button. The code button checks
 * the phone number, locks itself and sends the number as a one-element JSON array. It keeps the
 * reply's msg field in mycode. The confirm button runs isCheck, which compares the typed code with
 * that stored mycode, so a code reply must have arrived first. Only then are the phone and new
 * password posted, and a successful reset opens LoginActivity and finishes this screen.
 */
package com.dranonex.huoyuntong.main;

import android.app.Activity;
import android.content.Intent;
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
import com.dranonex.huoyuntong.util.TimeCount;
import com.dranonex.huoyuntong.util.ToolUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import org.json.JSONException;
import org.json.JSONObject;

public class ForGetPassActivity extends Activity implements View.OnClickListener {

	private Button forget_code_but, forget_but;
	private EditText forget_tel, forget_code, new_pass, again_new_pass;
	/**
	 * mycode holds the msg field of the latest parsed code reply and is the only value isCheck
	 * accepts as the verification code; it stays null until a reply is parsed.
	 */
	private String mforget_tel, mforget_code, mnew_pass, magain_new_pass,
			mycode;
	private ImageView back;

	/**
	 * A new timer is created on each code request and is started only when the server answers with
	 * errcode 0.
	 */
	private TimeCount time;

	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		// The screen is kept in the application's shared activity set while it lives, and
		// onDestroy removes it again.
		MyApplication.setActivities.add(this);
		setContentView(R.layout.forget_pass);
		init();
	}

	@Override
	protected void onDestroy() {
		MyApplication.setActivities.remove(this);
		super.onDestroy();
	}

	private void init() {

		forget_tel = (EditText) findViewById(R.id.forget_tel);// 手机
		forget_code = (EditText) findViewById(R.id.forget_code);// 验证码
		new_pass = (EditText) findViewById(R.id.new_pass);// 新密码
		again_new_pass = (EditText) findViewById(R.id.again_new_pass);// 重新输入新密码
		forget_code_but = (Button) findViewById(R.id.forget_code_but);// 获取验证码
		forget_code_but.setOnClickListener(this);
		forget_but = (Button) findViewById(R.id.forget_but);// 确定修改密码
		forget_but.setOnClickListener(this);
		back = (ImageView) findViewById(R.id.back);
		back.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.back:
			// This opens the login screen without calling finish, so this activity is not finished
			// here.
			Intent intent = new Intent();
			intent.setClass(ForGetPassActivity.this, LoginActivity.class);
			startActivity(intent);
			break;
		case R.id.forget_code_but:

			// 获取验证码

			mforget_tel = forget_tel.getText().toString().trim();
			if (mforget_tel.equals("") || mforget_tel == null) {
				Toast.makeText(ForGetPassActivity.this, "请输入注册手机号",
						Toast.LENGTH_SHORT).show();
				return;
			}
			// 验证手机号
			if (!ToolUtils.MobileMunVerify(mforget_tel)) {

				Toast.makeText(ForGetPassActivity.this, "输入的手机号不正确,请重新输入",
						Toast.LENGTH_SHORT).show();
				break;
			}
			// 获取验证码
			time = new TimeCount(60000, 1000, forget_code_but);
			// 更改按钮颜色
			forget_code_but.setClickable(false);// 设置获取验证码按钮不可点击
			forget_code_but.setBackgroundColor(getResources().getColor(
					R.color.grey));// 设置倒计时时按钮的背景
			// 发送验证码
			// 实例化对象
			Register_Bean bean = new Register_Bean();
			bean.setUsername(mforget_tel);

			// 转换为json对象
			String json = JsonUtil.beanToJson(bean);
			// 添加标签
			String date = "[" + json + "]";
			if (date != null && date.trim().length() > 0) {

				String url = "http://api.example/SmsSend.aspx";
				RequestParams rp = new RequestParams();
				rp.addBodyParameter("date", date);
				HttpxUtils.get(url, rp, new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {

						try {
							// 解析json
							JSONObject object = JsonUtil
									.stringToJson(responseInfo.result);
							// msg is stored whatever errcode says, and isCheck later compares the
							// typed code against it.
							mycode = object.getString("msg");
							if (object.getString("errcode").equals("0")) {
								// 设置定时器
								time.start();
								// 发送验证码成功
								Toast.makeText(ForGetPassActivity.this,
										"获取验证码成功", Toast.LENGTH_SHORT).show();
							} else if (object.getString("errcode").equals("1")) {

								// 获取验证码失败
								String msg = object.getString("msg");
								Toast.makeText(ForGetPassActivity.this, msg,
										Toast.LENGTH_SHORT).show();
							}

							// This runs after either errcode branch, so the button is unlocked and
							// turned blue again once any reply parses. An exception while parsing
							// skips it and leaves the button locked.
							forget_code_but.setClickable(true);
							forget_code_but
									.setBackgroundColor(getResources().getColor(
											R.color.public_blue));

						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						// ToolUtils.isNet is given the failure message and this activity, and the
						// button is unlocked so another request can be made.
						ToolUtils.isNet(msg, ForGetPassActivity.this);
						forget_code_but.setClickable(true);
						forget_code_but
								.setBackgroundColor(getResources().getColor(
										R.color.public_blue));
					}
				});
			}

			break;

		// 确定修改按钮的点击事件
		case R.id.forget_but:
			// isCheck reads all four fields again and shows its own toast on the first failed
			// check, so nothing is posted unless it returns true.
			if (isCheck()) {// 输入框内容的判断

				mforget_tel = forget_tel.getText().toString().trim();
				mnew_pass = new_pass.getText().toString().trim();

				// 更新数据
				String url = "http://203.0.113.10/Forget.aspx";
				RequestParams rp = new RequestParams();
				rp.addBodyParameter("username", mforget_tel);
				rp.addBodyParameter("password", mnew_pass);
				// Only the phone and new password are posted, because the verification code was
				// already checked locally against mycode.
				HttpxUtils.post(url, rp, new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						// 回去json对象

						JSONObject object = JsonUtil
								.stringToJson(responseInfo.result);
						// 测试log
						Log.e("ForGetPassActivity:忘记密码:", responseInfo.result);
						try {
							if (object.getString("errcode").equals("0")) {

								Toast.makeText(ForGetPassActivity.this,
										"修改密码成功", Toast.LENGTH_SHORT).show();

								Intent intent = new Intent();
								intent.setClass(ForGetPassActivity.this,
										LoginActivity.class);
								startActivity(intent);
								// Finishing after starting LoginActivity takes this form off the
								// screen once the reset succeeds.
								finish();

							} else if (object.getString("errcode").equals("1")) {
								Toast.makeText(ForGetPassActivity.this, "修改密码失败",
										Toast.LENGTH_SHORT).show();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}

					}

					@Override
					public void onFailure(HttpException error, String msg) {

						ToolUtils.isNet(msg, ForGetPassActivity.this);

					}
				});

			}
			break;
		default:
			break;

		}

	}

	/**
	 * The checks run in a fixed order and stop at the first failure: phone, code, code against
	 * mycode, new password, repeat, then repeat against new password. For example, new password
	 * abc with repeat abd passes both empty checks and fails only the last comparison. If no code
	 * reply has been parsed, mycode is null and equals returns false, so the form is refused with
	 * the wrong-code toast.
	 */
	private boolean isCheck() {

		boolean valid = false;
		mforget_tel = forget_tel.getText().toString().trim();
		mforget_code = forget_code.getText().toString().trim();
		mnew_pass = new_pass.getText().toString().trim();
		magain_new_pass = again_new_pass.getText().toString().trim();

		if (mforget_tel.equals("") || mforget_tel == null) {
			Toast.makeText(ForGetPassActivity.this, "手机号不能为空",
					Toast.LENGTH_SHORT).show();
			return valid;
		}
		if (mforget_code.equals("") || mforget_code == null) {
			Toast.makeText(ForGetPassActivity.this, "验证码不能为空",
					Toast.LENGTH_SHORT).show();

			return valid;
		}
		// 判断验证码是否正确

		if (!mforget_code.equals(mycode)) {
			Toast.makeText(ForGetPassActivity.this, "验证码不正确",
					Toast.LENGTH_SHORT).show();
			return valid;
		}
		if (mnew_pass.equals("") || mnew_pass == null) {
			Toast.makeText(ForGetPassActivity.this, "新密码不能为空",
					Toast.LENGTH_SHORT).show();
			return valid;
		}

		if (magain_new_pass.equals("") || magain_new_pass == null) {
			Toast.makeText(ForGetPassActivity.this, "再次输入密码不能为空",
					Toast.LENGTH_SHORT).show();
			return valid;
		}
		if (!magain_new_pass.equals(mnew_pass)) {
			Toast.makeText(ForGetPassActivity.this, "两次密码输入不一致",
					Toast.LENGTH_SHORT).show();
			return valid;
		}
		valid = true;

		return valid;
	}

}
