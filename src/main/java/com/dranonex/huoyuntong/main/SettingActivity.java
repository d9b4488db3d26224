/*
 * Settings screen with one click handler for every row. The pay-password and about rows open their
 * screens, and the feedback row only shows a toast. Logout opens the login screen, clears the
 * stored account keys, resets the MTool counter, logs out of JMessageClient and closes this
 * screen.
 */
package com.dranonex.huoyuntong.main;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import cn.jpush.im.android.api.JMessageClient;

import com.dranonex.huoyuntong.R;
import com.dranonex.huoyuntong.application.MyApplication;
import com.dranonex.huoyuntong.util.MTool;
import com.dranonex.huoyuntong.util.PreferenceUtils;

public class SettingActivity extends Activity implements 
					View.OnClickListener {
	private RelativeLayout  rl_complain, about_huoyun,rl_pay_password;
 
	private Button close_login;
	private ImageView back;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MyApplication.setActivities.add(this); 
		setContentView(R.layout.user_setting);
		init();
	}

	@Override
	protected void onDestroy() {
		MyApplication.setActivities.remove(this);
		super.onDestroy();
	}

	private void init() {

		rl_complain = (RelativeLayout) findViewById(R.id.rl_complain);
		about_huoyun = (RelativeLayout) findViewById(R.id.about_huoyun);
		rl_pay_password=(RelativeLayout) findViewById(R.id.rl_pay_password);

		rl_complain.setOnClickListener(this);
		about_huoyun.setOnClickListener(this);
		rl_pay_password.setOnClickListener(this);

		close_login = (Button) findViewById(R.id.close_login);
		close_login.setOnClickListener(this);

		back = (ImageView) findViewById(R.id.back);
		back.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// One Intent is shared by all branches; only the branches that call setClass use it.
		Intent intent = new Intent();
		switch (v.getId()) {
		

		case R.id.back:
			finish();
			
			break;
		case R.id.rl_pay_password:
			intent.setClass(SettingActivity.this,PayPasswordActivity.class);
			startActivity(intent);
			break;
		case R.id.rl_complain:
			Toast.makeText(this, "意见反馈", Toast.LENGTH_SHORT).show();
			
			break;
		case R.id.about_huoyun:// 关于货运通
			
			intent.setClass(SettingActivity.this,AboutActivity.class);
			startActivity(intent);
			break;
		case  R.id.close_login://安全退出
			// The login screen is started before the stored keys are cleared, and finish() comes
			// last so this screen drops off the back stack.
			intent.setClass(SettingActivity.this,LoginActivity.class);
			startActivity(intent);
			// Sets "username", "password", "sh" and "Atype" to null; PayPasswordActivity reads
			// "username" as its account name, so it has no account after logout.
			PreferenceUtils.setString(getApplicationContext(), "username",null);
			PreferenceUtils.setString(getApplicationContext(), "password",null);
			PreferenceUtils.setString(getApplicationContext(), "sh",null);
			PreferenceUtils.setString(getApplicationContext(), "Atype", null);
			MTool.setNumString("0");
	        // Ends the JMessage session as well, so chat is signed out together with the app
	        // account.
	        JMessageClient.logout();
			finish();
			break;
		default:
			break;
		}
	}
	
	}
