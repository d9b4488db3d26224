/*
 * Robolectric tests of the driver's own page and the verification form: each registers a fresh
 * driver, drives the screens through the base class's helpers, then checks what the views show and
 * what the server holds for that driver. The helpers build on each other: verification opens the
 * page first, then starts whatever screen the page's verification row asked for, so every form
 * test begins from a loaded page. Calling server.approve between visits lets one test compare what
 * an unverified and a verified driver may do.
 */
package com.dranonex.huoyuntong.main.car.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;

import com.dranonex.huoyuntong.R;
import com.dranonex.huoyuntong.main.MyAssessActivity;
import com.dranonex.huoyuntong.main.MyBalanceActivity;
import com.dranonex.huoyuntong.main.MyFollowActivity;
import com.dranonex.huoyuntong.main.MyNewsActivity;
import com.dranonex.huoyuntong.main.SettingActivity;
import com.dranonex.huoyuntong.main.car.Car_Authentication_Activity;
import com.dranonex.huoyuntong.main.car.Car_Fragment_HomePage;
import com.dranonex.huoyuntong.main.car.Car_MainActivity;
import com.dranonex.huoyuntong.main.car.Car_MyCarActivity;
import com.dranonex.huoyuntong.main.car.Car_MyEquipmentActivity;
import com.dranonex.huoyuntong.util.PreferenceUtils;

import cn.jpush.im.android.api.JMessageClient;
import cn.jpush.im.api.BasicCallback;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** The driver's page (Car_Fragment_Main) and verification (Car_Authentication_Activity). */
public class ProfileTest extends DriverBase {

	/** The driver's page (third tab) once the driver's data has come. */
	private static Car_MainActivity myPage(String driver) {
		// Login comes before the screen starts; the wait needs the phone field both to exist and
		// to show this driver's number, so callers get the page filled with data rather than its
		// empty layout.
		loggedIn(driver);
		Car_MainActivity main = start(Car_MainActivity.class);
		click(main, R.id.tab_main);
		waitFor(() -> main.findViewById(R.id.main_phone) != null && driver.equals(text(main, R.id.main_phone)));
		return main;
	}

	private static Car_Authentication_Activity verification(String driver) {
		Car_MainActivity main = myPage(driver);
		click(main, R.id.lay_car_authentication);
		// The row's click only leaves an Intent behind; starting the form from that Intent gives
		// it the extras the page attached, such as the name and avatar address.
		return start(Car_Authentication_Activity.class, next(main));
	}

	private static void submit(Car_Authentication_Activity a, String why) {
		click(a, R.id.tv_car_update);
		// The toast is read right after the click that raised it, so each call checks exactly one
		// refusal of the form's validation.
		assertEquals(why, toast());
	}

	private static JSONObject driverInfo(String driver) {
		// Reads the driver's record straight from the server, so a test can confirm what an upload
		// or submit really stored.
		return api("/GetDriverinfo.aspx", "username", driver);
	}

	@Test
	public void myPageShowsTheDriverChangesTheAvatarAndOpensEachScreen() {
		String driver = register("车主");
		// Approval comes first because an unverified driver's avatar takes no clicks, as the
		// avatar-lock test below shows.
		server.approve(driver);
		Car_MainActivity main = myPage(driver);
		assertEquals("王师傅", text(main, R.id.tv_name));
		assertEquals("已认证", text(main, R.id.tv_authentication));

		click(main, R.id.user_headImg);
		pickPhoto(main);
		waitForToast("修改头像成功");
		// The stored avatar address must lie under the server's upload folder, which shows the
		// picked photo reached the server.
		String headimg = driverInfo(driver).optString("headimg");
		assertTrue(headimg.startsWith(server.base() + "/upload/"));

		Object[][] screens = {{R.id.ll_balance, MyBalanceActivity.class}, {R.id.lay_car_equipment, Car_MyEquipmentActivity.class},
				{R.id.lay_car, Car_MyCarActivity.class}, {R.id.lay_evaluate, MyAssessActivity.class},
				{R.id.lay_news, MyNewsActivity.class}, {R.id.lay_follow, MyFollowActivity.class},
				{R.id.lay_setting, SettingActivity.class}, {R.id.lay_car_authentication, Car_Authentication_Activity.class}};
		// Each row click leaves an Intent for next to read; the loop keeps the last one, from the
		// verification row, to check its extras afterwards.
		Intent opened = null;
		for (Object[] s : screens) {
			click(main, (Integer) s[0]);
			opened = next(main);
			assertEquals(((Class<?>) s[1]).getName(), opened.getComponent().getClassName());
		}
		assertEquals("王师傅", opened.getStringExtra("name"));
		assertEquals(headimg, opened.getStringExtra("headimg"));
		// A driver registered this way has no sex stored, so the page passes an empty string
		// rather than null.
		assertEquals("", opened.getStringExtra("sex"));
	}

	@Test
	public void verificationUploadsChecksEachFieldConfirmsOnceAndWaitsForReview() {
		String driver = register("车主");
		Car_Authentication_Activity a = verification(driver);
		assertEquals("王师傅", text(a, R.id.user_name));
		assertEquals(driver, text(a, R.id.user_phone));
		assertTrue(checked(a, R.id.user_sex_nan));
		// The view-photo button for the front stays hidden until a front photo exists; upload is
		// given both buttons to check that switch.
		assertTrue(shown(a, R.id.tv_car_update) && !shown(a, R.id.bt_click_a));

		// The steps below walk the checks in order: each fix moves the refusal on to the next
		// missing field, from name to front photo, back photo, account name and account number,
		// then a one-time confirmation.
		type(a, R.id.user_name, "");
		submit(a, "请填写姓名");
		type(a, R.id.user_name, "王大力");
		submit(a, "请上传身份证正面");
		// The avatar upload is separate from the two identity photos and has its own success
		// toast; all three addresses are checked on the server after submitting.
		click(a, R.id.user_info_photo);
		pickPhoto(a);
		waitForToast("上传图片成功");
		upload(a, R.id.bt_add_a, R.id.bt_click_a);
		submit(a, "请上传身份证反面");
		upload(a, R.id.bt_add_b, R.id.bt_click_b);
		submit(a, "请开户名称");
		// The front's view button opens a dialog showing the photo, and tapping the image closes
		// it.
		click(a, R.id.bt_click_a);
		Dialog photo = ShadowDialog.getLatestDialog();
		assertTrue(photo.isShowing());
		assertTrue(photo.findViewById(R.id.iv_image).performClick());
		assertFalse(photo.isShowing());
		type(a, R.id.user_bank_name, "王大力");
		submit(a, "请银行账户");
		type(a, R.id.user_bank, "6222000011112222");
		type(a, R.id.user_address, "南京市江宁区胜太路100号");
		// With every field filled the first tap only asks to double-check; the tap that follows is
		// the one that submits.
		submit(a, "请再次确认信息正确性！");
		click(a, R.id.tv_car_update);
		waitFor(a::isFinishing);
		// The review state is saved in preferences on the device and is also reported by the
		// server's login answer.
		assertEquals("审核中", PreferenceUtils.getString(a, "sh"));
		JSONObject info = driverInfo(driver);
		assertEquals("王大力", info.optString("name"));
		assertEquals("6222000011112222", info.optString("paycard"));
		assertEquals("南京市江宁区胜太路100号", info.optString("address"));
		for (String k : new String[] {"headimg", "licenseimg1", "licenseimg2"}) {
			assertTrue(k, info.optString(k).startsWith(server.base() + "/upload/"));
		}
		assertEquals("审核中", api("/Login.aspx", "username", driver, "password", "123456").optString("sh"));

		// After approval the form opens read-only: both photos can still be viewed, but submit and
		// the add buttons are hidden and the name and avatar no longer take input.
		server.approve(driver);
		Car_Authentication_Activity locked = verification(driver);
		assertEquals("王大力", text(locked, R.id.user_name));
		assertTrue(shown(locked, R.id.bt_click_a) && shown(locked, R.id.bt_click_b));
		assertFalse(shown(locked, R.id.tv_car_update) || shown(locked, R.id.bt_add_a) || shown(locked, R.id.bt_add_b));
		assertFalse(locked.findViewById(R.id.user_name).isFocusable() || locked.findViewById(R.id.user_info_photo).isClickable());
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)	// decodes files for real: an empty one stays empty and the upload is refused
	public void anUnverifiedDriversAvatarIsLockedAndAFailedUploadKeepsTheAvatar() {
		String driver = register("车主");
		// Before approval the avatar ignores clicks; after it, an empty file fails to upload and
		// both the page's Intent and the server keep an empty avatar.
		assertFalse(myPage(driver).findViewById(R.id.user_headImg).isClickable());
		server.approve(driver);
		Car_MainActivity main = myPage(driver);
		click(main, R.id.user_headImg);
		pick(main, new byte[0]);
		waitForToast("修改失败");
		click(main, R.id.lay_car_authentication);
		assertEquals("", next(main).getStringExtra("headimg"));
		assertEquals("", driverInfo(driver).optString("headimg"));
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void aDriverWithDataGetsTheFormFilledKeepsAPhotoWhenAnUploadFailsAndIsThenUnderReview() {
		String driver = newPhone(), front = server.base() + "/upload/front.jpg";
		// Registering through the API lets the test set sex, address, account and both photo
		// addresses before the form opens, so the form must show them.
		api("/DriverRegister.aspx", "Username", driver, "password", "123456", "Atype", "车主", "name", "刘芳", "sex", "女",
				"address", "南京市", "bank", "刘芳", "paycard", "6222000033334444", "licenseimg1", front, "licenseimg2",
				server.base() + "/upload/back.jpg");
		// The chat service gets an account with the same number and password; its result is not
		// checked.
		JMessageClient.register(driver, "123456", new BasicCallback() {
			@Override
			public void gotResult(int status, String desc) {
			}
		});
		Car_Authentication_Activity a = verification(driver);
		assertTrue(checked(a, R.id.user_sex_nv));
		assertEquals("刘芳", text(a, R.id.user_bank_name));
		assertEquals("6222000033334444", text(a, R.id.user_bank));
		assertEquals("南京市", text(a, R.id.user_address));
		assertTrue(shown(a, R.id.bt_click_a) && shown(a, R.id.bt_click_b) && shown(a, R.id.tv_car_update));
		// An empty file fails the front upload; the stored front address must survive, and the
		// submit still needs its one-time confirmation.
		click(a, R.id.bt_add_a);
		pick(a, new byte[0]);
		waitForToast("上传失败");
		submit(a, "请再次确认信息正确性！");
		click(a, R.id.tv_car_update);
		waitFor(a::isFinishing);
		assertEquals(front, driverInfo(driver).optString("licenseimg1"));
		assertEquals("女", driverInfo(driver).optString("sex"));
		assertEquals("南京市", driverInfo(driver).optString("address"));
		// Submitting puts even a driver with complete data under review, and in that state the
		// avatar already takes clicks.
		Car_MainActivity main = myPage(driver);
		assertEquals("审核中", text(main, R.id.tv_authentication));
		assertTrue(main.findViewById(R.id.user_headImg).isClickable());
	}

	@Test
	public void aCameraShotThatIsCancelledOrLostUploadsNothing() {
		String driver = register("车主");
		Car_Authentication_Activity a = verification(driver);
		// The toast count is kept rather than reset; it must not change, so none of the paths
		// below may show a toast.
		int toasts = ShadowToast.shownToastCount();
		a.onActivityResult(1, Activity.RESULT_OK, null);	// the camera's answer to a screen made anew: no photo file
		click(a, R.id.bt_add_a);
		cancelCamera(a);
		server.approve(driver);
		Car_MainActivity main = myPage(driver);
		// The same photo-less result with request code 1 is handed to the page's fragment
		// directly.
		main.getSupportFragmentManager().findFragmentById(R.id.frame_content).onActivityResult(1, Activity.RESULT_OK, null);
		click(main, R.id.user_headImg);
		cancelCamera(main);
		settle();
		assertEquals(toasts, ShadowToast.shownToastCount());
	}

	@Test
	public void myPageLeftBeforeItsDataCameDoesNotCrash() {
		loggedIn(register("车主"));
		Car_MainActivity main = start(Car_MainActivity.class);
		// Start-up is settled before going offline, so only the page's own request fails.
		settle();
		offline();
		click(main, R.id.tab_main);
		main.getSupportFragmentManager().executePendingTransactions();	// its data is asked for
		click(main, R.id.tab_home);
		main.getSupportFragmentManager().executePendingTransactions();	// and the page is gone before the answer
		settle();
		// The test passes if the late failure neither crashes nor replaces the home tab now in the
		// frame.
		assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.frame_content) instanceof Car_Fragment_HomePage);
	}

	@Test
	public void theBankCardStaysOutOfTheSystemLog() {
		String driver = newPhone();
		// The account number goes in through registration so the page's data load carries it;
		// every captured log message is then searched for it.
		api("/DriverRegister.aspx", "Username", driver, "password", "123456", "Atype", "车主", "name", "周强", "bank", "周强",
				"paycard", "6222000055556666");
		myPage(driver);
		for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
			assertFalse(item.msg, item.msg.contains("6222000055556666"));
		}
	}
}
