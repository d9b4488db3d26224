// Stand-in for the JMessage chat SDK (no chat service here): accounts, the logged-in user and messages are kept in
// memory for the whole JVM; callbacks answer on the main thread (0 = success). There is no notification shade, so
// notificationClicked stands for the user tapping a message's notification (only test code calls it).
package cn.jpush.im.android.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import cn.jpush.im.android.api.event.NotificationClickEvent;
import cn.jpush.im.android.api.model.Conversation;
import cn.jpush.im.android.api.model.Message;
import cn.jpush.im.android.api.model.UserInfo;
import cn.jpush.im.api.BasicCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class JMessageClient {
	private static final Map<String, String> passwords = new HashMap<String, String>();
	private static final Map<String, UserInfo> users = new HashMap<String, UserInfo>();
	private static UserInfo myInfo;
	private static final List<Object> receivers = new ArrayList<Object>();

	/** A new app process: its event receivers are gone. */
	public static synchronized void init(Context context) {
		receivers.clear();
	}

	public static void setNotificationMode(int mode) {
	}

	public static synchronized void register(String username, String password, BasicCallback callback) {
		if (users.containsKey(username)) {
			answer(callback, 898001, "user exist");
			return;
		}
		passwords.put(username, password);
		users.put(username, new UserInfo(username));
		answer(callback, 0, "Success");
	}

	public static synchronized void login(String username, String password, BasicCallback callback) {
		if (!users.containsKey(username)) {
			answer(callback, 801003, "user not exist");
		} else if (!passwords.get(username).equals(password)) {
			answer(callback, 801004, "invalid password");
		} else {
			myInfo = users.get(username);
			answer(callback, 0, "Success");
		}
	}

	public static synchronized void logout() {
		myInfo = null;
	}

	/** null when nobody is logged in. */
	public static synchronized UserInfo getMyInfo() {
		return myInfo;
	}

	public static synchronized void updateMyInfo(UserInfo.Field field, UserInfo info, BasicCallback callback) {
		if (field == UserInfo.Field.nickname) {
			users.get(info.getUserName()).setNickname(info.getNickname());
		}
		answer(callback, 0, "Success");
	}

	public static void sendMessage(Message message) {
		Conversation.deliver(message);
	}

	public static synchronized void registerEventReceiver(Object receiver) {
		receivers.add(receiver);
	}

	/** The user taps the notification of message: each receiver's onEvent(NotificationClickEvent) is called. */
	public static void notificationClicked(Message message) {
		final NotificationClickEvent event = new NotificationClickEvent(message);
		final List<Object> list;
		synchronized (JMessageClient.class) {
			list = new ArrayList<Object>(receivers);
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				for (Object receiver : list) {
					try {
						receiver.getClass().getMethod("onEvent", NotificationClickEvent.class).invoke(receiver, event);
					} catch (Exception e) {
						throw new RuntimeException(e);
					}
				}
			}
		});
	}

	private static void answer(final BasicCallback callback, final int code, final String desc) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				callback.gotResult(code, desc);
			}
		});
	}
}
