/*
 * Entry screen that reads the saved username and password from PreferenceUtils; if either is empty
 * it opens LoginActivity and finishes, otherwise it runs LoginActivity.login with itself as
 * caller. Success there opens the main screen for the saved role, and failure reaches
 * LoginActivity through loginFailed's StartActivity check.
 */
package com.dranonex.huoyuntong.main;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.dranonex.huoyuntong.R;
import com.dranonex.huoyuntong.application.MyApplication;
import com.dranonex.huoyuntong.util.PreferenceUtils;

/**
 * 启动页面：保存过账号密码时自动登录并进入主页面，否则进入登录页面
 */
public class StartActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MyApplication.setActivities.add(this);
		setContentView(R.layout.start);

		String username = PreferenceUtils.getString(getApplicationContext(), "username");
		String password = PreferenceUtils.getString(getApplicationContext(), "password");
		// PreferenceUtils.getString returns "" for keys never saved, so a first launch always
		// takes this branch.
		if (TextUtils.isEmpty(username) || TextUtils.isEmpty(password)) {
			startActivity(new Intent(this, LoginActivity.class));
			finish();
		} else {
			// No finish here: login finishes this screen itself, both after success and through
			// loginFailed.
			LoginActivity.login(this, username, password);
		}
	}

	@Override
	protected void onDestroy() {
		MyApplication.setActivities.remove(this);
		super.onDestroy();
	}
}
