/*
 * Checks how a session begins: StartActivity with nothing saved, StartActivity with saved
 * credentials, and the login form with a wrong and a right password. Login talks to the test
 * server in the background. The tests therefore wait for the screen to finish, or for a toast,
 * before asserting on the next intent and on what was saved in preferences.
 */
package com.dranonex.huoyuntong.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.dranonex.huoyuntong.AppTest;
import com.dranonex.huoyuntong.R;
import com.dranonex.huoyuntong.main.car.Car_MainActivity;
import com.dranonex.huoyuntong.main.user.User_MainActivity;
import com.dranonex.huoyuntong.util.PreferenceUtils;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** The start and the login. */
public class StartLoginTest extends AppTest {

	@Test
	public void startsOnTheLoginScreen() {
		StartActivity start = start(StartActivity.class);
		assertEquals(LoginActivity.class.getName(), next(start).getComponent().getClassName());
		assertTrue(start.isFinishing());
	}

	@Test
	public void savedCredentialsLogInToTheRolesMainScreen() {
		String driver = register("车主");
		// Saving the username and password makes StartActivity log in by itself; 123456 is the
		// registration password, which the successful login below also relies on.
		PreferenceUtils.setString(RuntimeEnvironment.getApplication(), "username", driver);
		PreferenceUtils.setString(RuntimeEnvironment.getApplication(), "password", "123456");
		StartActivity start = start(StartActivity.class);
		waitFor(start::isFinishing);
		assertEquals(Car_MainActivity.class.getName(), next(start).getComponent().getClassName());
		// The role and the account's review state come back with the login and are kept in
		// preferences.
		assertEquals("车主", PreferenceUtils.getString(start, "Atype"));
		assertEquals("未审核", PreferenceUtils.getString(start, "sh"));
	}

	@Test
	public void loginWithRightAndWrongPassword() {
		String shipper = register("客户");
		LoginActivity login = start(LoginActivity.class);
		// With both fields empty, the form stops at the missing phone number.
		click(login, R.id.login_but);
		assertEquals("请输入手机号", toast());
		type(login, R.id.login_user, shipper);
		type(login, R.id.login_pass, "654321");
		click(login, R.id.login_but);
		waitForToast("用户名或密码错误");
		// A refused login must stay on this screen and start nothing.
		assertEquals(null, shadowOf(login).getNextStartedActivity());
		type(login, R.id.login_pass, "123456");
		click(login, R.id.login_but);
		waitFor(login::isFinishing);
		Intent main = next(login);
		assertEquals(User_MainActivity.class.getName(), main.getComponent().getClassName());
		assertEquals(shipper, PreferenceUtils.getString(login, "username"));
		assertEquals("客户", PreferenceUtils.getString(login, "Atype"));
	}
}
