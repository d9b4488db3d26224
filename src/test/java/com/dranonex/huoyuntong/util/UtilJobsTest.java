/*
 * Tests app startup and the utility helpers against a live server and the app's own formatting.
 * Each HTTP test sends its requests through HttpxUtils with a Reply callback and blocks in waitFor
 * until all of them have answered. Only then does it check the parsed JSON, which also requires
 * each answer to have come on the main thread. The TimeFormat case builds timestamps relative to
 * now, so its expected strings are worked out at run time. The remaining cases check Command
 * parsing and a DES round trip.
 */
package com.dranonex.huoyuntong.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import cn.jpush.a.a.b.Command;

import com.dranonex.huoyuntong.AppTest;
import com.dranonex.huoyuntong.application.MyApplication;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Calendar;
import java.util.concurrent.CompletableFuture;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** The boot, HttpxUtils, TimeFormat, Command and DESUtils. */
public class UtilJobsTest extends AppTest {

	/** A callback that keeps its answer and whether it came on the main thread. */
	static class Reply extends RequestCallBack<String> {
		/**
		 * result holds the body on success and failure the message on error; while both are null
		 * the request is still pending.
		 */
		String result, failure;
		boolean onMain;

		@Override
		public void onSuccess(ResponseInfo<String> info) {
			// Records whether HttpxUtils delivered the callback on the main looper; json() and
			// UtilRulesTest both require this.
			onMain = Looper.myLooper() == Looper.getMainLooper();
			result = info.result;
		}

		@Override
		public void onFailure(HttpException error, String msg) {
			onMain = Looper.myLooper() == Looper.getMainLooper();
			failure = msg;
		}

		boolean done() {
			return result != null || failure != null;
		}

		/**
		 * Asserts main-thread delivery before parsing; after a failure, result is still null.
		 */
		JSONObject json() {
			assertTrue("answered off the main thread", onMain);
			return JsonUtil.stringToJson(result);
		}
	}

	/**
	 * Takes alternating keys and values, e.g. form("a", "1", "b", "2") gives two body fields. An
	 * odd count throws ArrayIndexOutOfBoundsException on the last key.
	 */
	static RequestParams form(String... keyValues) {
		RequestParams p = new RequestParams();
		for (int i = 0; i < keyValues.length; i += 2) {
			p.addBodyParameter(keyValues[i], keyValues[i + 1]);
		}
		return p;
	}

	@Test
	public void applicationBoots() {
		assertTrue(MyApplication.getInstance() == RuntimeEnvironment.getApplication());
		assertTrue(MyApplication.setActivities.isEmpty());
		assertTrue(ImageLoader.getInstance().isInited());
	}

	@Test
	public void httpReachesTheServerWithFormAndMultipartBodies() throws Exception {
		String phone = register("客户");
		// All five requests are in flight at once, and the assertions run only after every Reply
		// has an answer.
		Reply login = new Reply(), wrong = new Reply(), query = new Reply(), sms = new Reply(), upload = new Reply();
		HttpxUtils.post("http://api.example/Login.aspx", form("username", phone, "password", "123456"), login);
		HttpxUtils.post("http://api.example/Login.aspx", form("username", phone, "password", "654321"), wrong);
		HttpxUtils.get("http://api.example/Login.aspx?username=" + phone + "&password=123456", query);
		HttpxUtils.get("http://api.cargo.example/SmsSend.aspx", form("date", "[{\"username\":\"" + phone + "\"}]"), sms);
		// A JPEG-like start followed by zero, CR, LF and 0x80 bytes, which any charset or
		// line-ending conversion of the upload would alter.
		byte[] image = {(byte) 0xff, (byte) 0xd8, 0, 13, 10, 'j', 'p', 'g', (byte) 0x80};
		File file = File.createTempFile("photo", ".jpg");
		Files.write(file.toPath(), image);
		RequestParams files = form("fileType", "jpg");
		files.addBodyParameter("fileName", file);
		HttpxUtils.post("https://api.freight.example/ImageUpload.aspx", files, upload);
		waitFor(() -> login.done() && wrong.done() && query.done() && sms.done() && upload.done());

		assertEquals("客户", login.json().getString("Atype"));
		assertEquals("用户名或密码错误", wrong.json().getString("msg"));
		assertEquals("登录成功", query.json().getString("msg"));
		assertTrue(sms.json().getString("msg").matches("\\d{6}"));
		String url = upload.json().getString("msg");
		assertTrue(url, url.startsWith(server.base() + "/upload/"));
		// doGet returns the body directly; it runs on a common-pool thread while get() blocks the
		// test until it finishes.
		String served = CompletableFuture.supplyAsync(
				() -> HttpxUtils.doGet(url.replace(server.base(), "http://api.example"))).get();
		// ISO-8859-1 maps each char 0 to 255 to a single byte, so the served text converts back to
		// the exact uploaded bytes.
		assertArrayEquals(image, served.getBytes(StandardCharsets.ISO_8859_1));
	}

	/**
	 * Seconds and milliseconds keep their current values; e.g. at(1, 20, 15) is yesterday at
	 * 20:15.
	 */
	static long at(int daysBack, int hour, int minute) {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DAY_OF_MONTH, -daysBack);
		c.set(Calendar.HOUR_OF_DAY, hour);
		c.set(Calendar.MINUTE, minute);
		return c.getTimeInMillis();
	}

	static String[] format(long stamp) {
		TimeFormat t = new TimeFormat(RuntimeEnvironment.getApplication(), stamp);
		return new String[] {t.getTime(), t.getDetailTime()};
	}

	static String date(long stamp, String pattern) {
		return new SimpleDateFormat(pattern).format(stamp);
	}

	@Test
	public void timeFormatGivesTodayYesterdayThisWeekAndEarlier() {
		assertArrayEquals(new String[] {"上午 09:30", "上午09:30"}, format(at(0, 9, 30)));
		assertArrayEquals(new String[] {"昨天", "昨天 晚上20:15"}, format(at(1, 20, 15)));
		int today = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
		// Calendar.TUESDAY is 3, so this runs from Tuesday to Saturday, when two days back is
		// still in this Sunday-based week. For example, on Thursday (5), week[2] gives 星期二.
		if (today >= Calendar.TUESDAY) {
			String[] week = {"星期日", "星期一", "星期二", "星期三", "星期四", "星期五"};
			assertEquals(week[today - 3], format(at(2, 14, 0))[0]);
		}
		long lastWeek = at(8, 3, 5);
		// For a date in the current year, both strings use only month and day; otherwise they
		// include the full date.
		String sameYear = date(lastWeek, "yyyy").equals(date(System.currentTimeMillis(), "yyyy")) ? "M月d日" : null;
		assertArrayEquals(new String[] {date(lastWeek, sameYear != null ? sameYear : "yyyy-MM-dd HH:mm"),
				date(lastWeek, sameYear != null ? sameYear : "yyyy年MM月dd日") + " 凌晨03:05"}, format(lastWeek));
		// The minute stays at the current value; only the hour is fixed, at 18, which is evening
		// (晚上).
		Calendar yearAgo = Calendar.getInstance();
		yearAgo.add(Calendar.YEAR, -1);
		yearAgo.set(Calendar.HOUR_OF_DAY, 18);
		long stamp = yearAgo.getTimeInMillis();
		assertArrayEquals(new String[] {date(stamp, "yyyy-MM-dd HH:mm"), date(stamp, "yyyy年MM月dd日 晚上HH:mm")},
				format(stamp));
	}

	@Test
	public void commandParsesWritesAndEncodesByType() {
		for (int type : new int[] {1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 18, 19, 23, 31, 32, 33, 34, 35, 36}) {
			// The type comes from the argument, not from the JSON, and toJson() drops the JSON's
			// type field while keeping id and offset.
			Command command = Command.parse("{\"id\":42,\"offset\":7,\"type\":99}", type);
			assertEquals(type, command.getType());
			assertEquals("{\"id\":42,\"offset\":7}", command.toJson());
			assertNotNull(command.encode("secret"));
		}
		// 13 is not in the list above, so parse yields no command.
		assertNull(Command.parse("{\"id\":42}", 13));
	}

	@Test
	public void desEncryptGivesBase64ThatDecryptsBack() throws Exception {
		String text = "[{\"tboxid\":\"TB-8\",\"userid\":\"13900000000\",\"cph\":\"沪A12345\"}]";
		String sent = new String(DESUtils.encrypt(text), "UTF-8");
		assertTrue(sent, sent.trim().matches("[A-Za-z0-9+/=\\n]+"));
		// The MIME decoder skips the line breaks that the encrypted Base64 may contain, which the
		// trim and the pattern above allow for.
		assertEquals(text, new String(DESUtils.decrypt(Base64.getMimeDecoder().decode(sent)), "UTF-8"));
	}
}
