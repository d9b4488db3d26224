/*
 * Drives the forgot-password and pay-password screens against the replacement server. The success
 * tests register a user through the server and read the SMS code from the server's store. They
 * then check both the screen (finishing, toast, next screen) and the stored account. The check
 * tests feed field values row by row, each row naming the toast of the first check that fails.
 * They switch offline() and back with startServer() to show that the code button works again after
 * a failed request.
 */
package com.dranonex.huoyuntong.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import com.dranonex.huoyuntong.R;
import com.dranonex.huoyuntong.main.user.User_MainActivity;

import org.junit.Test;

/** Reset a forgotten password, set the pay password; their checks in order. */
public class PasswordTest extends Accounts {

	@Test
	public void forgottenPasswordIsReset() {
		String phone = register("客户");
		LoginActivity login = start(LoginActivity.class);
		click(login, R.id.forget_pass);
		ForGetPassActivity forget = start(ForGetPassActivity.class, next(login));
		String code = askCode(forget, R.id.forget_tel, R.id.forget_code_but, phone);
		type(forget, R.id.forget_code, code);
		type(forget, R.id.new_pass, "new789");
		type(forget, R.id.again_new_pass, "new789");
		click(forget, R.id.forget_but);
		// The reply comes from a background thread, so the looper is idled until the screen
		// finishes.
		waitFor(forget::isFinishing);
		assertEquals("修改密码成功", toast());
		LoginActivity again = start(LoginActivity.class, next(forget));
		// The old password is now refused by the server, which shows that the reset reached the
		// stored account.
		assertEquals("用户名或密码错误", api("/Login.aspx", "username", phone, "password", "123456").optString("msg"));
		type(again, R.id.login_user, phone);
		type(again, R.id.login_pass, "new789");
		click(again, R.id.login_but);
		waitFor(again::isFinishing);
		// Logging in with the new password opens the shipper main screen, since the user
		// registered as 客户.
		assertEquals(User_MainActivity.class.getName(), next(again).getComponent().getClassName());
	}

	@Test
	public void forgottenPasswordChecks() {
		ForGetPassActivity forget = start(ForGetPassActivity.class);
		click(forget, R.id.forget_code_but);
		assertEquals("请输入注册手机号", toast());
		// Ten digits starting with 2; the toast is asserted without waiting, so this check runs on
		// the screen itself.
		type(forget, R.id.forget_tel, "2391234567");
		click(forget, R.id.forget_code_but);
		assertEquals("输入的手机号不正确,请重新输入", toast());
		String stranger = newPhone();
		offline();
		type(forget, R.id.forget_tel, stranger);
		click(forget, R.id.forget_code_but);
		waitFor(() -> forget.findViewById(R.id.forget_code_but).isClickable());	// asked again after a failed request
		// Points hyt.server back at the still-running server; server is not null, so no new one is
		// started.
		startServer();
		String code = askCode(forget, R.id.forget_tel, R.id.forget_code_but, stranger);
		// Each row holds phone, code, new password, again and the expected toast; code + "1" adds
		// a digit to make a wrong code.
		String[][] steps = {{"", "", "", "", "手机号不能为空"}, {stranger, "", "", "", "验证码不能为空"},
				{stranger, code + "1", "", "", "验证码不正确"}, {stranger, code, "", "", "新密码不能为空"},
				{stranger, code, "new789", "", "再次输入密码不能为空"}, {stranger, code, "new789", "new780", "两次密码输入不一致"}};
		int[] fields = {R.id.forget_tel, R.id.forget_code, R.id.new_pass, R.id.again_new_pass};
		for (String[] step : steps) {
			for (int i = 0; i < 4; i++) {
				type(forget, fields[i], step[i]);
			}
			click(forget, R.id.forget_but);
			assertEquals(step[4], toast());
		}
		// Every field is now valid, but the stranger was never registered, so the server refuses
		// and the screen neither finishes nor opens another.
		type(forget, R.id.again_new_pass, "new789");
		click(forget, R.id.forget_but);
		waitForToast("修改密码失败");
		assertFalse(forget.isFinishing());
		assertNull(shadowOf(forget).getNextStartedActivity());
	}

	@Test
	public void payPasswordIsSet() {
		String driver = register("车主");
		loggedIn(driver);
		SettingActivity setting = start(SettingActivity.class);
		click(setting, R.id.rl_pay_password);
		PayPasswordActivity pay = start(PayPasswordActivity.class, next(setting));
		click(pay, R.id.bt_getcode);
		waitForToast("获取验证码成功");
		type(pay, R.id.et_new_password, "654321");
		type(pay, R.id.et_confirm_password, "654321");
		type(pay, R.id.et_code, sentCode(driver));
		click(pay, R.id.bt_confirm);
		waitFor(pay::isFinishing);
		assertEquals("设置支付密码成功", toast());
		// Reads the account from the server's store, showing that the pay password was saved as
		// typed.
		assertEquals("654321", stored(driver, "paypwd"));
	}

	@Test
	public void payPasswordChecks() {
		String shipper = register("客户");
		loggedIn(shipper);
		PayPasswordActivity pay = start(PayPasswordActivity.class);
		// Each row holds new password, confirm and code, then the toast; "65432" has five
		// characters, one short of the minimum.
		String[][] steps = {{"", "", "", "密码不能为空"}, {"65432", "", "", "密码不能少于6位"},
				{"654321", "", "", "再次输入密码不能为空"}, {"654321", "654320", "", "两次密码输入不一致"},
				{"654321", "654321", "", "验证码不能为空"}};
		int[] fields = {R.id.et_new_password, R.id.et_confirm_password, R.id.et_code};
		for (String[] step : steps) {
			for (int i = 0; i < 3; i++) {
				type(pay, fields[i], step[i]);
			}
			click(pay, R.id.bt_confirm);
			assertEquals(step[3], toast());
		}
		offline();
		click(pay, R.id.bt_getcode);
		waitFor(() -> pay.findViewById(R.id.bt_getcode).isClickable());
		startServer();
		click(pay, R.id.bt_getcode);
		waitForToast("获取验证码成功");
		type(pay, R.id.et_code, sentCode(shipper) + "1");
		click(pay, R.id.bt_confirm);
		assertEquals("验证码不正确", toast());
		// A wrong-code refusal changes nothing that could be waited for, so pending replies are
		// let in before checking that the screen stayed open and paypwd stayed empty.
		settle();
		assertFalse(pay.isFinishing());
		assertEquals("", stored(shipper, "paypwd"));
	}
}
