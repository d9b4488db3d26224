/*
 * Collects phone number and password and runs the login request that StartActivity also reuses for
 * auto-login. login posts both values; when errcode is "0" it sets the push alias, starts the IM
 * login, saves username, password, sh and Atype through PreferenceUtils, then opens
 * Car_MainActivity when Atype is 车主 and User_MainActivity otherwise, and finishes the caller. A
 * non-zero errcode, a JSON error or a network failure ends in loginFailed, which only moves a
 * StartActivity caller to this screen; a LoginActivity caller just stays put. The other two
 * buttons open ForGetPassActivity and Select_UserActivity.
 */
package com.dranonex.huoyuntong.main;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;
import cn.jpush.im.android.api.JMessageClient;
import cn.jpush.im.api.BasicCallback;

import com.dranonex.huoyuntong.R;
import com.dranonex.huoyuntong.application.MyApplication;
import com.dranonex.huoyuntong.main.car.Car_MainActivity;
import com.dranonex.huoyuntong.main.user.User_MainActivity;
import com.dranonex.huoyuntong.util.HttpxUtils;
import com.dranonex.huoyuntong.util.JsonUtil;
import com.dranonex.huoyuntong.util.PreferenceUtils;
import com.dranonex.huoyuntong.util.ToolUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录页面
 */
public class LoginActivity extends Activity implements View.OnClickListener {

	private EditText login_user, login_pass;
	private Button login_but, regist_but;
	private TextView forget_pass;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MyApplication.setActivities.add(this);
		setContentView(R.layout.login);
		init();
	}

	@Override
	protected void onDestroy() {
		MyApplication.setActivities.remove(this);
		super.onDestroy();
	}

	private void init() {
		login_user = (EditText) findViewById(R.id.login_user);// 手机号
		login_pass = (EditText) findViewById(R.id.login_pass);// 密码
		login_but = (Button) findViewById(R.id.login_but);// 登录
		forget_pass = (TextView) findViewById(R.id.forget_pass);// 忘记密码
		regist_but = (Button) findViewById(R.id.regist_but);// 注册
		login_but.setOnClickListener(this);
		forget_pass.setOnClickListener(this);
		regist_but.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.login_but:
			// Both inputs are trimmed before the empty checks and before sending, so a password
			// with leading or trailing spaces is sent and saved without them.
			String username = login_user.getText().toString().trim();
			String password = login_pass.getText().toString().trim();
			if (TextUtils.isEmpty(username)) {
				Toast.makeText(this, "请输入手机号", Toast.LENGTH_SHORT).show();
				break;
			}
			if (TextUtils.isEmpty(password)) {
				Toast.makeText(this, "请输入密码", Toast.LENGTH_SHORT).show();
				break;
			}
			// Passing this activity means a failed login leaves the user on this screen, since
			// loginFailed acts only for StartActivity.
			login(this, username, password);
			break;
		case R.id.forget_pass:
			startActivity(new Intent(this, ForGetPassActivity.class));
			break;
		case R.id.regist_but:
			startActivity(new Intent(this, Select_UserActivity.class));
			break;
		default:
			break;
		}
	}

	/**
	 * 登录（登录页面和启动页面的自动登录共用）：成功后保存账号信息、设置别名、登录极光IM，
	 * 按角色进入货主或车主主页面；失败时提示，启动页面则转到登录页面
	 */
	static void login(final Activity activity, final String username, final String password) {
		String url = "http://api.cargo.example/Login.aspx";
		RequestParams params = new RequestParams();
		params.addBodyParameter("username", username);
		params.addBodyParameter("password", password);
		HttpxUtils.post(url, params, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> response) {
				// A body that is not JSON becomes an empty object, so the getString call below
				// throws JSONException and the catch routes to loginFailed.
				JSONObject result = JsonUtil.stringToJson(response.result);
				Log.e("LoginActivity:登录", response.result);
				try {
					// Android's org.json getString coerces non-string values, so a numeric errcode
					// of 0 also compares equal to "0".
					if (result.getString("errcode").equals("0")) {
						Toast.makeText(activity, "登录成功", Toast.LENGTH_SHORT).show();
						// Atype is read before anything is saved, so a response without it throws
						// and stores nothing.
						String Atype = result.getString("Atype");
						// 设置别名 jpush
						JPushInterface.setAliasAndTags(activity.getApplicationContext(), username, null,
								TagAliasCallback);
						// The IM login runs independently and its result is only logged;
						// navigation below does not wait for it.
						JMessageClient.login(username, password, new BasicCallback() {
							@Override
							public void gotResult(int status, String desc) {
								if (status == 0) {
									Log.e("JMessage", "登录成功");
								} else {
									Log.e("JMessage", "登录失败" + status);
								}
							}
						});
						// StartActivity reads these two keys for auto-login on the next launch.
						PreferenceUtils.setString(activity.getApplicationContext(), "username", username);
						PreferenceUtils.setString(activity.getApplicationContext(), "password", password);
						// If sh is absent, getString throws here after username and password are
						// already saved and the alias and IM login have begun, and the catch then
						// runs loginFailed without opening a main screen.
						PreferenceUtils.setString(activity.getApplicationContext(), "sh", result.getString("sh"));
						PreferenceUtils.setString(activity.getApplicationContext(), "Atype", Atype);
						// 按角色进入主页面
						Intent intent = new Intent();
						// Exact match only; any other value, the empty string included, opens
						// User_MainActivity.
						if (Atype.equals("车主")) {
							intent.setClass(activity, Car_MainActivity.class);
						} else {
							intent.setClass(activity, User_MainActivity.class);
						}
						activity.startActivity(intent);
						// Finishing the caller keeps the login or start screen out of the back
						// stack once a main screen opens.
						activity.finish();
					} else {
						// The server's msg text is shown as is; if msg is missing, getString
						// throws and the catch still calls loginFailed.
						Toast.makeText(activity, result.getString("msg"), Toast.LENGTH_SHORT).show();
						loginFailed(activity);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					loginFailed(activity);
				}
			}

			@Override
			public void onFailure(HttpException arg0, String msg) {
				Log.e("LoginActivity", "登录失败" + msg);
				// Shows the same network toast whatever msg says; msg is only logged.
				ToolUtils.isNet(msg, activity);
				loginFailed(activity);
			}
		});
	}

	/**
	 * 自动登录失败时转到登录页面
	 */
	private static void loginFailed(Activity activity) {
		// Only a StartActivity caller is redirected, because on that screen the user has no inputs
		// to retry with.
		if (activity instanceof StartActivity) {
			activity.startActivity(new Intent(activity, LoginActivity.class));
			activity.finish();
		}
	}

	// 别名回调
	private static final TagAliasCallback TagAliasCallback = new TagAliasCallback() {
		// The field has the same name as its type; in the setAliasAndTags call the name appears as
		// an expression, so Java resolves it to this field.
		@Override
		public void gotResult(int code, String alias, Set<String> tags) {
			// Every result code, 0 included, ends in an empty branch, so the alias outcome is
			// never acted on.
			switch (code) {
			case 0:
				break;
			default:
				break;
			}
		}
	};
}
