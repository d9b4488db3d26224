/*
 * Walks the login, role pick and register screens for a shipper (客户) and a driver (车主), using a
 * real code from the server's store and a gallery photo upload. It then checks that registering
 * also logs the user in: the main screen opens, the preferences are written, the chat account is
 * active and the server holds the account. Other tests cover the agreement and login links on both
 * register screens, a cancelled photo and an offline code request. The shared refusals helper runs
 * a register screen's checks in order until the server refuses a number that is already taken.
 */
package com.dranonex.huoyuntong.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.webkit.WebView;
import android.widget.ImageView;

import com.dranonex.huoyuntong.R;
import com.dranonex.huoyuntong.main.car.Car_MainActivity;
import com.dranonex.huoyuntong.main.car.Car_RegisterActivity;
import com.dranonex.huoyuntong.main.user.User_MainActivity;
import com.dranonex.huoyuntong.main.user.User_RegisterActivity;
import com.dranonex.huoyuntong.util.PreferenceUtils;

import cn.jpush.im.android.api.JMessageClient;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

/** Register as a shipper or a driver, and the agreement; the register screens' refusals. */
public class RegisterTest extends Accounts {

	/** LoginActivity → regist_but → Select_UserActivity, the role picked by tapping roleId; the register screen opened. */
	private static Intent registerScreen(int roleId) {
		// Returns the intent rather than a started screen, so callers can check which register
		// screen was chosen first.
		LoginActivity login = start(LoginActivity.class);
		click(login, R.id.regist_but);
		Select_UserActivity select = start(Select_UserActivity.class, next(login));
		click(select, roleId);
		click(select, R.id.next_but);
		return next(select);
	}

	private static void assertLoggedIn(Activity register, String phone, Class<?> main, String atype) {
		waitFor(register::isFinishing);
		assertEquals(main.getName(), next(register).getComponent().getClassName());
		// The preferences read from the register screen must match what a login leaves, with the
		// password as typed.
		assertEquals(phone, PreferenceUtils.getString(register, "username"));
		assertEquals("abc123", PreferenceUtils.getString(register, "password"));
		// 未审核 is the review state the server gives a new account.
		assertEquals("未审核", PreferenceUtils.getString(register, "sh"));
		assertEquals(atype, PreferenceUtils.getString(register, "Atype"));
		// The chat login reports back asynchronously, so the test waits until the signed-in chat
		// user is this phone.
		waitFor(() -> JMessageClient.getMyInfo() != null && phone.equals(JMessageClient.getMyInfo().getUserName()));
	}

	@Test
	public void registerAsShipper() throws Exception {
		Intent opened = registerScreen(R.id.user);
		assertEquals(User_RegisterActivity.class.getName(), opened.getComponent().getClassName());
		User_RegisterActivity screen = start(User_RegisterActivity.class, opened);
		String phone = newPhone();
		String code = askCode(screen, R.id.register_user_phone, R.id.register_user_getcode, phone);
		// Choosing company here is what makes the server report type 公司 at the end of the test.
		click(screen, R.id.register_company);
		click(screen, R.id.register_user_photo);
		pickFromGallery(screen);
		waitForToast("上传图片成功");
		// After the upload, the photo view shows the picked image as a bitmap.
		assertTrue(((ImageView) screen.findViewById(R.id.register_user_photo)).getDrawable() instanceof BitmapDrawable);
		type(screen, R.id.register_user_code, code);
		type(screen, R.id.register_user_pass, "abc123");
		type(screen, R.id.register_user_pass_again, "abc123");
		// The agreement must be ticked, or registering is refused before any request is made.
		click(screen, R.id.check);
		click(screen, R.id.register_user_but);
		assertLoggedIn(screen, phone, User_MainActivity.class, "客户");
		assertEquals("公司", api("/GetUserinfo.aspx", "username", phone).getString("type"));
	}

	@Test
	public void registerAsDriver() throws Exception {
		Intent opened = registerScreen(R.id.car);
		assertEquals(Car_RegisterActivity.class.getName(), opened.getComponent().getClassName());
		Car_RegisterActivity screen = start(Car_RegisterActivity.class, opened);
		click(screen, R.id.register_car_photo);
		pickFromGallery(screen);
		waitForToast("上传图片成功");
		String phone = newPhone();
		String code = askCode(screen, R.id.car_phone, R.id.car_getcode, phone);
		type(screen, R.id.car_name, "赵师傅");
		type(screen, R.id.car_code, code);
		type(screen, R.id.car_pass, "abc123");
		type(screen, R.id.car_pass_again, "abc123");
		click(screen, R.id.car_check);
		click(screen, R.id.car_but);
		assertLoggedIn(screen, phone, Car_MainActivity.class, "车主");
		JSONObject info = api("/GetDriverinfo.aspx", "username", phone);
		assertEquals("赵师傅", info.getString("name"));
		// The account's head image points under the server's /upload/, so the picked photo was
		// uploaded and attached to the new account.
		assertTrue(info.getString("headimg"), info.getString("headimg").startsWith(server.base() + "/upload/"));
	}

	@Test
	public void driverCodeAskedWithoutNetworkCanBeAskedAgainAndACancelledCameraUploadsNothing() {
		Car_RegisterActivity screen = start(Car_RegisterActivity.class);
		// Called before any photo is taken; the test only passes if this result is taken without a
		// crash or a toast.
		screen.onActivityResult(1, Activity.RESULT_OK, null);	// the camera's answer to a screen made anew: no photo file
		click(screen, R.id.register_car_photo);
		// Storage is marked mounted before btn_pick_photo is tapped, so the screen starts an
		// activity that next() can find.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.btn_pick_photo).performClick());
		shadowOf(screen).receiveResult(next(screen), Activity.RESULT_CANCELED, null);
		// No toast at all after the cancel, so no upload was attempted.
		assertNull(toast());
		type(screen, R.id.car_phone, newPhone());
		offline();
		click(screen, R.id.car_getcode);
		waitForToast("网络连接失败，请检查网络");
		// The code button becomes usable again after the failed request, so the user can ask once
		// more.
		assertTrue(screen.findViewById(R.id.car_getcode).isClickable());
	}

	@Test
	public void agreementAndLoginFromBothRegisterScreens() {
		Activity[] screens = {start(User_RegisterActivity.class), start(Car_RegisterActivity.class)};
		int[] logins = {R.id.bt_user_login, R.id.bt_car_login};
		for (int i = 0; i < 2; i++) {
			click(screens[i], R.id.tv_order);
			OrderActivity order = start(OrderActivity.class, next(screens[i]));
			// The HTML given to loadDataWithBaseURL must be exactly the agreement string resource.
			String shown = shadowOf((WebView) order.findViewById(R.id.fullWebView)).getLastLoadDataWithBaseURL().data;
			assertEquals(order.getString(R.string.text_agreement), shown);
			assertTrue(shown.contains("用户协议"));
			click(screens[i], logins[i]);
			assertEquals(LoginActivity.class.getName(), next(screens[i]).getComponent().getClassName());
		}
	}

	/** The refusals of one register screen, in the order its checks run; ids: phone, code button, code, pass, again, tick, register. */
	private static void refusals(Activity screen, int... id) {
		click(screen, id[1]);
		assertEquals("请输入注册手机号", toast());
		// Ten digits, which the screen refuses before sending anything.
		type(screen, id[0], "1391234567");
		click(screen, id[1]);
		assertEquals("输入的手机号不正确,请重新输入", toast());
		// Register is tapped before the agreement is ticked, showing that the agreement check
		// comes first.
		click(screen, id[6]);
		assertEquals("您尚未同意《用户协议》", toast());
		// The tick stays on for the rest of the helper, so the later refusals come from the
		// fields.
		click(screen, id[5]);
		// A number already registered through the server; its code is real, so every check on the
		// screen passes and only the server can refuse it.
		String taken = register("客户");
		String code = askCode(screen, id[0], id[1], taken);
		// Each row holds phone, code and expected toast; the password fields are still empty, so
		// the last row fails on them.
		String[][] steps = {{"", "", "请输入注册手机号"}, {taken, "", "请输入验证码"}, {taken, code + "1", "验证码不正确"},
				{taken, code, "请输入密码"}};
		for (String[] step : steps) {
			type(screen, id[0], step[0]);
			type(screen, id[2], step[1]);
			click(screen, id[6]);
			assertEquals(step[2], toast());
		}
		String[][] passwords = {{"abc123", "", "请再次输入密码"}, {"abc123", "abc124", "两次输入密码不一致"}};
		for (String[] step : passwords) {
			type(screen, id[3], step[0]);
			type(screen, id[4], step[1]);
			click(screen, id[6]);
			assertEquals(step[2], toast());
		}
		type(screen, id[4], "abc123");
		click(screen, id[6]);
		// With every field valid, the refusal comes from the server's reply, so the test waits for
		// the toast.
		waitForToast("该手机号已注册");
		assertNull(shadowOf(screen).getNextStartedActivity());
		// The existing account keeps its password "123456", so the refused registration changed
		// nothing on the server.
		assertEquals("123456", stored(taken, "password"));
	}

	@Test
	public void shipperRegisterRefusals() {
		refusals(start(User_RegisterActivity.class), R.id.register_user_phone, R.id.register_user_getcode,
				R.id.register_user_code, R.id.register_user_pass, R.id.register_user_pass_again, R.id.check,
				R.id.register_user_but);
	}

	@Test
	public void driverRegisterRefusalsAndNoRole() {
		Select_UserActivity select = start(Select_UserActivity.class);
		// Tapping next with no role picked is refused, and no screen is opened.
		click(select, R.id.next_but);
		assertEquals("请选择角色", toast());
		assertNull(shadowOf(select).getNextStartedActivity());
		refusals(start(Car_RegisterActivity.class), R.id.car_phone, R.id.car_getcode, R.id.car_code, R.id.car_pass,
				R.id.car_pass_again, R.id.car_check, R.id.car_but);
	}
}
