/*
 * Hosts a three-tab screen that swaps a fragment into frame_content for each tab and starts on the
 * home tab. It keeps itself in the shared MyApplication.setActivities collection from create to
 * destroy, and exitApp uses that collection to finish every registered activity. Back uses a
 * two-press exit: the first press arms isExitApp for three seconds, and a second press in that
 * window ends the app.
 */
package com.dranonex.huoyuntong.main.car;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RadioButton;
import android.widget.Toast;

import com.dranonex.huoyuntong.R;
import com.dranonex.huoyuntong.application.MyApplication;
import com.umeng.update.UmengUpdateAgent;

import java.util.Timer;
import java.util.TimerTask;

public class Car_MainActivity extends FragmentActivity implements
		View.OnClickListener {

	private RadioButton tab_home, tab_relaase, tab_main;

	private Car_Fragment_HomePage fragment_HomePage;
	private Car_Fragment_Main fragment_Main;
	private Car_Fragment_OrderList fragment_Release;
	/**
	 * Set by the first back press and cleared by a timer thread after three seconds; while it is
	 * true, the next back press exits.
	 */
	protected boolean isExitApp=false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MyApplication.setActivities.add(this);	
		UmengUpdateAgent.setUpdateOnlyWifi(false);
		UmengUpdateAgent.update(this);
		setContentView(R.layout.car_activity_main);
		initView();
		// Must run after initView, because it calls setChecked on tab_home, which is null until
		// findViewById has run.
		clickHomePagrBtn();
	}

	@Override
	protected void onDestroy() {
		MyApplication.setActivities.remove(this);
		super.onDestroy();
	}

	private void initView() {
		tab_home = (RadioButton) findViewById(R.id.tab_home);
		tab_relaase = (RadioButton) findViewById(R.id.tab_relaase);
		tab_main = (RadioButton) findViewById(R.id.tab_main);
		tab_home.setOnClickListener(this);
		tab_relaase.setOnClickListener(this);
		tab_main.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tab_home:
			clickHomePagrBtn();
			break;
		case R.id.tab_relaase:
			clickReleaseBtn();
			break;
		case R.id.tab_main:
			clickMainBtn();
			break;
		default:
			break;
		}
	}

	/**
	 * Every tab click builds a new fragment and replaces whatever frame_content holds, so no
	 * fragment state carries across tab switches.
	 */
	private void clickHomePagrBtn() {
		fragment_HomePage = new Car_Fragment_HomePage();
		FragmentTransaction fragmentTransaction = getSupportFragmentManager()
				.beginTransaction();
		fragmentTransaction.replace(R.id.frame_content, fragment_HomePage);
		fragmentTransaction.commit();
		tab_home.setChecked(true);
	}

	private void clickReleaseBtn() {

		fragment_Release = new Car_Fragment_OrderList();
		FragmentTransaction fragmentTransaction = getSupportFragmentManager()
				.beginTransaction();
		fragmentTransaction.replace(R.id.frame_content, fragment_Release);
		fragmentTransaction.commit();
		tab_relaase.setChecked(true);
	}

	private void clickMainBtn() {
		fragment_Main = new Car_Fragment_Main();
		FragmentTransaction fragmentTransaction = getSupportFragmentManager()
				.beginTransaction();
		fragmentTransaction.replace(R.id.frame_content, fragment_Main);
		fragmentTransaction.commit();
		tab_main.setChecked(true);
	}
	protected void exitApp() {
		if (isExitApp) {
			try {
				// Finishes each registered activity, then kills this process; any exception is
				// only printed.
				for (Activity activity : MyApplication.setActivities) {
					if (activity != null) {
						activity.finish();
					}
				}
				android.os.Process.killProcess(android.os.Process.myPid());
				System.exit(0);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			Toast.makeText(Car_MainActivity.this,"再按一次退出应用", Toast.LENGTH_SHORT).show();
			isExitApp = true;
			Timer timer = new Timer();
			// The timer runs on its own thread; after 3000 ms it disarms the flag, so a later back
			// press shows the toast again.
			timer.schedule(new TimerTask() {
				public void run() {
					isExitApp = false;
				}
			}, 3000);
		}
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = false;
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			exitApp();
			// Read after exitApp has run, so a first press returns true and is consumed; repeated
			// key events and all other keys go to the default handling.
			handled= isExitApp;
		}else {
			handled = super.onKeyDown(keyCode, event);
		}
		return handled;
	}
}
