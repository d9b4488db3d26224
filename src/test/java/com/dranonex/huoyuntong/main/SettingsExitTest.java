/*
 * Drives whole screens under Robolectric to check three areas: the settings and about screens with
 * logging out, leaving the app by pressing back twice on either role's main screen, and the app's
 * answer to push broadcasts. Each test builds its state through the inherited helpers (register,
 * loggedIn, start, next, click, toast), then asserts on toasts, started intents, saved preferences
 * and finishing flags. The exit test runs with the NoKill shadow installed. Its static killed list
 * is shared across rounds, so it is cleared before each check.
 */
package com.dranonex.huoyuntong.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.KeyEvent;

import com.dranonex.huoyuntong.R;
import com.dranonex.huoyuntong.application.MyApplication;
import com.dranonex.huoyuntong.main.car.Car_MainActivity;
import com.dranonex.huoyuntong.main.user.User_MainActivity;
import com.dranonex.huoyuntong.util.MTool;
import com.dranonex.huoyuntong.util.PreferenceUtils;

import cn.jpush.im.android.api.JMessageClient;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

/** Settings, about and logging out; leaving the app; an opened push notification. */
public class SettingsExitTest extends Accounts {

	/** The process kill the exit asks for is recorded and refused (it throws), so the exit's System.exit is not reached. */
	@Implements(android.os.Process.class)
	public static class NoKill extends ShadowProcess {
		/**
		 * Static because the shadowed method is static; it holds each pid passed to killProcess
		 * since the last clear.
		 */
		static final List<Integer> killed = new ArrayList<>();

		@Implementation
		protected static void killProcess(int pid) {
			killed.add(pid);
			throw new SecurityException("the test JVM is not killed");
		}
	}

	@Test
	public void settingsAboutAndLogout() {
		String phone = register("客户");
		loggedIn(phone);
		SettingActivity setting = start(SettingActivity.class);
		click(setting, R.id.about_huoyun);
		// About is started from the intent that the click on about_huoyun issued; each about row
		// then answers with its own toast.
		AboutActivity about = start(AboutActivity.class, next(setting));
		click(about, R.id.rl_about);
		assertEquals("关于好运道", toast());
		click(about, R.id.rl_check);
		assertEquals("已经是最新版本", toast());
		click(about, R.id.ll_custom_phone);
		// The phone row must open the dialler, not place a call, with a tel: URI built from the
		// number shown on screen.
		Intent dial = next(about);
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:" + text(about, R.id.tv_number), dial.getDataString());
		assertEquals("客服电话", toast());

		// A value other than "0" is stored first, so the assertion below can see that logging out
		// reset it to "0".
		MTool.setNumString("0x0100");
		click(setting, R.id.close_login);
		assertTrue(setting.isFinishing());
		assertEquals(LoginActivity.class.getName(), next(setting).getComponent().getClassName());
		// Logging out must blank every saved login field; the key is passed as the message so a
		// failure names it.
		for (String key : new String[] {"username", "password", "sh", "Atype"}) {
			assertEquals(key, "", PreferenceUtils.getString(setting, key));
		}
		assertEquals("0", MTool.getNumString());
		assertNull(JMessageClient.getMyInfo());
		// With the credentials cleared, StartActivity has nothing to log in with and must forward
		// to LoginActivity.
		StartActivity start = start(StartActivity.class);
		assertTrue(start.isFinishing());
		assertEquals(LoginActivity.class.getName(), next(start).getComponent().getClassName());
	}

	/**
	 * Sends a back key-down straight to onKeyDown; the returned boolean says whether the screen
	 * consumed it.
	 */
	private static boolean back(Activity main) {
		return main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
	}

	@Test
	@Config(shadows = NoKill.class)
	public void backTwiceWithin3sLeavesTheApp() throws InterruptedException {
		// One user per role, so the same exit path is checked on both the shipper's and the
		// driver's main screen.
		String[] users = {register("客户"), register("车主")};
		Class<?>[] types = {User_MainActivity.class, Car_MainActivity.class};
		Activity[] mains = new Activity[2];
		for (int i = 0; i < 2; i++) {
			loggedIn(users[i]);
			mains[i] = start(types[i].asSubclass(Activity.class));
			// The first back press is consumed and only shows the hint; the screen stays open.
			assertTrue(back(mains[i]));
			assertEquals("再按一次退出应用", toast());
			assertFalse(mains[i].isFinishing());
		}
		// Waits past the three-second window, so the presses above no longer count; the toast
		// count below confirms that the next press acts as a first one again.
		Thread.sleep(3100);
		for (Activity main : mains) {
			NoKill.killed.clear();
			// A second open screen, so the exit can be seen closing screens other than the one
			// pressed.
			SettingActivity behind = start(SettingActivity.class);
			int hints = ShadowToast.shownToastCount();
			assertTrue(back(main));
			assertEquals(hints + 1, ShadowToast.shownToastCount());
			assertFalse(behind.isFinishing());
			// The second press inside the window exits: every screen in
			// MyApplication.setActivities is finishing, both screens of this round are among them,
			// and killProcess was asked once, for this process.
			back(main);
			for (Activity screen : MyApplication.setActivities) {
				assertTrue(screen.getClass().getSimpleName(), screen.isFinishing());
			}
			assertTrue(MyApplication.setActivities.containsAll(List.of(main, behind)));
			assertEquals(List.of(android.os.Process.myPid()), NoKill.killed);
		}
	}

	@Test
	public void openedNotificationStartsTheApp() {
		// None of these five push actions may start an activity; only an opened notification
		// should.
		Application app = RuntimeEnvironment.getApplication();
		String[] others = {"REGISTRATION", "MESSAGE_RECEIVED", "NOTIFICATION_RECEIVED", "ACTION_RICHPUSH_CALLBACK", "CONNECTION"};
		for (String action : others) {
			app.sendBroadcast(push(action));
		}
		settle();
		assertNull(shadowOf(app).getNextStartedActivity());
		// The opened-notification broadcast starts StartActivity and hands on the alert text and
		// the extra JSON unchanged.
		app.sendBroadcast(push("NOTIFICATION_OPENED"));
		settle();
		Intent opened = shadowOf(app).getNextStartedActivity();
		assertEquals(StartActivity.class.getName(), opened.getComponent().getClassName());
		assertEquals("您有新的竞价", opened.getStringExtra("cn.jpush.android.ALERT"));
		assertEquals("{\"orderid\":\"7\"}", opened.getStringExtra("cn.jpush.android.EXTRA"));
		// Masks the flags so only these two are compared; other flags on the intent do not matter.
		assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP,
				opened.getFlags() & (Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP));
	}

	/**
	 * The action is cn.jpush.android.intent. plus the given suffix, e.g. NOTIFICATION_OPENED, and
	 * setPackage limits delivery to the app's own receivers.
	 */
	private static Intent push(String action) {
		return new Intent("cn.jpush.android.intent." + action).addCategory("com.dranonex.huoyuntong")
				.setPackage("com.dranonex.huoyuntong").putExtra("cn.jpush.android.ALERT", "您有新的竞价")
				.putExtra("cn.jpush.android.EXTRA", "{\"orderid\":\"7\"}").putExtra("cn.jpush.android.NOTIFICATION_ID", 3);
	}
}
