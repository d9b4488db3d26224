/*
 * Hosts User_Fragment_RegisterUser in frame_content and keeps itself in
 * MyApplication.setActivities from onCreate until onDestroy.
 */
package com.dranonex.huoyuntong.main.user;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.dranonex.huoyuntong.R;
import com.dranonex.huoyuntong.application.MyApplication;

/**
 * 货主注册页面（内容为 User_Fragment_RegisterUser）
 */
public class User_RegisterActivity extends FragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MyApplication.setActivities.add(this);
		setContentView(R.layout.user_register_main);
		// Runs on every onCreate, recreation included, so a fragment the FragmentManager restored
		// is swapped for a fresh one and its state is lost.
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.frame_content, new User_Fragment_RegisterUser()).commit();
	}

	@Override
	protected void onDestroy() {
		MyApplication.setActivities.remove(this);
		super.onDestroy();
	}
}
