/*
 * Registers itself with JMessageClient on construction and, when an IM notification is clicked,
 * opens ChatActivity with the sender's username as the TARGET_APP_KEY extra.
 */
package com.dranonex.huoyuntong.recevier;

import android.content.Context;
import android.content.Intent;

import cn.jpush.im.android.api.JMessageClient;
import cn.jpush.im.android.api.event.NotificationClickEvent;
import cn.jpush.im.android.api.model.Message;

import com.dranonex.huoyuntong.application.MyApplication;
import com.dranonex.huoyuntong.main.ChatActivity;

/**
 * 极光IM通知栏点击事件：打开与发送者的聊天界面
 */
public class NotificationClickEventReceiver {
	private Context mContext;

	public NotificationClickEventReceiver(Context context) {
		mContext = context;
		// Events are delivered from this point on, to the public onEvent method whose parameter
		// type matches the event.
		JMessageClient.registerEventReceiver(this);
	}

	public void onEvent(NotificationClickEvent notificationClickEvent) {
		Message msg = notificationClickEvent.getMessage();
		Intent intent = new Intent(mContext, ChatActivity.class);
		intent.putExtra(MyApplication.TARGET_APP_KEY, msg.getFromUser().getUserName());
		// NEW_TASK is needed because mContext need not be an Activity, and starting an activity
		// from a non-Activity context requires it.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		mContext.startActivity(intent);
	}
}
