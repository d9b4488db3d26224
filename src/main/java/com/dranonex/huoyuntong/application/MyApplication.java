/*
 * Process-wide setup that runs once when the app starts. It publishes itself through a static
 * instance and creates the shared set used to track open activities. It then initializes the image
 * loader, JPush with debug logs off, JMessage, the notification click receiver and the Baidu map
 * SDK, in that order.
 */
package com.dranonex.huoyuntong.application;

import android.app.Activity;
import android.app.Application;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.im.android.api.JMessageClient;

import com.baidu.mapapi.SDKInitializer;
import com.dranonex.huoyuntong.recevier.NotificationClickEventReceiver;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.HashSet;
import java.util.Set;

public class MyApplication extends Application{

	private static MyApplication instance;
	//保存当前界面
	public static Set<Activity> setActivities;

	/**
	 * Returns null until onCreate has run.
	 */
	public static MyApplication getInstance() {
		return instance;
	}

	public static final int PAGE_MESSAGE_COUNT = 18;
	public static final String TARGET_ID = "targetId";
	public static final String TARGET_APP_KEY = "targetAppKey";
	public static final String PICTURE_DIR = "sdcard/HYT/pictures/";


	private void InitBaiduSDK() {
		try {
			SDKInitializer.initialize(this);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onCreate() {
		super.onCreate();

		instance = this;

		setActivities = new HashSet<Activity>();//初始化

		//ImageLoader的使用
		ImageLoaderConfiguration imageLoaderconfig = ImageLoaderConfiguration.createDefault(this);
		ImageLoader.getInstance().init(imageLoaderconfig);

		JPushInterface.setDebugMode(false); 	// 关闭调试日志
		JPushInterface.init(this);     			// 初始化 JPush

		JMessageClient.init(this); //初始化sdk

		JMessageClient.setNotificationMode(1);

		new NotificationClickEventReceiver(getApplicationContext());
		InitBaiduSDK();
	}
}
