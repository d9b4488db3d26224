package com.dranonex.huoyuntong;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.dranonex.huoyuntong.util.MTool;
import com.dranonex.huoyuntong.util.PreferenceUtils;

import cn.jpush.im.android.api.JMessageClient;
import cn.jpush.im.api.BasicCallback;

import hyt.pay.PayService;
import hyt.server.ReplacementServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/**
 * What every job test shares: the replacement server on a free loopback port with hyt.server pointed at it, users set
 * up through the server, and a wait that idles the main looper until the replies have arrived.
 */
@RunWith(AppTestRunner.class)
public abstract class AppTest {
	protected static ReplacementServer server;
	private static final AtomicInteger numbers = new AtomicInteger((int) (System.nanoTime() % 1000) * 10000);

	@Before
	public void startServer() {
		if (server == null) {
			server = ReplacementServer.start(0);
		}
		System.setProperty("hyt.server", server.base());
		MTool.setNumString("0");
		ReflectionHelpers.setStaticField(PayService.class, "paid", false);
	}

	/** Points the app at a closed loopback port, so each request fails as with no network (the next test resets it). */
	protected static void offline() {
		System.setProperty("hyt.server", "http://127.0.0.1:1");
	}

	/** Idles the main looper until cond holds (replies come from background threads), at most 10 s. */
	protected static void waitFor(BooleanSupplier cond) {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (cond.getAsBoolean()) {
				return;
			}
			assertTrue("timed out waiting", System.currentTimeMillis() < end);
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** Lets pending replies arrive when nothing shows that they have (e.g. a refusal that changes nothing). */
	protected static void settle() {
		for (int i = 0; i < 15; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/** Waits for the toast text. */
	protected static void waitForToast(String text) {
		waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** A mainland mobile number no other test uses. */
	protected static String newPhone() {
		return String.format("139%08d", numbers.incrementAndGet());
	}

	/** One call to the replacement server, as the app makes it (form body), for setting up what a job needs. */
	protected static JSONObject api(String path, String... keyValues) {
		try {
			StringBuilder body = new StringBuilder();
			for (int i = 0; i < keyValues.length; i += 2) {
				body.append(i == 0 ? "" : "&").append(keyValues[i]).append('=').append(URLEncoder.encode(keyValues[i + 1], "UTF-8"));
			}
			HttpURLConnection c = (HttpURLConnection) new URL(server.base() + path).openConnection();
			c.setDoOutput(true);
			c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			try (OutputStream out = c.getOutputStream()) {
				out.write(body.toString().getBytes("UTF-8"));
			}
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			try (InputStream in = c.getInputStream()) {
				in.transferTo(bytes);
			}
			return new JSONObject(bytes.toString("UTF-8"));
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	/** Registers a user through the server (客户 or 车主) and returns the phone; the password is "123456". */
	protected static String register(String atype) {
		String phone = newPhone();
		api(atype.equals("车主") ? "/DriverRegister.aspx" : "/Register.aspx", "Username", phone, "password", "123456",
				"Atype", atype, "name", atype.equals("车主") ? "王师傅" : "李经理");
		JMessageClient.register(phone, "123456", NO_CALLBACK);	// the register screens open a chat account too
		return phone;
	}

	/** What a login leaves in the preferences (LoginActivity.login), for jobs that start inside the app. */
	protected static void loggedIn(String phone) {
		JSONObject reply = api("/Login.aspx", "username", phone, "password", "123456");
		android.content.Context app = RuntimeEnvironment.getApplication();
		PreferenceUtils.setString(app, "username", phone);
		PreferenceUtils.setString(app, "password", "123456");
		PreferenceUtils.setString(app, "sh", reply.optString("sh"));
		PreferenceUtils.setString(app, "Atype", reply.optString("Atype"));
		JMessageClient.login(phone, "123456", NO_CALLBACK);
	}

	private static final BasicCallback NO_CALLBACK = new BasicCallback() {
		@Override
		public void gotResult(int status, String desc) {
		}
	};

	protected static <T extends Activity> T start(Class<T> type) {
		return Robolectric.buildActivity(type).setup().get();
	}

	protected static <T extends Activity> T start(Class<T> type, Intent intent) {
		return Robolectric.buildActivity(type, intent.setClass(RuntimeEnvironment.getApplication(), type)).setup().get();
	}

	/** The next screen the activity opened (fails when none). */
	protected static Intent next(Activity activity) {
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertTrue("no screen was opened", intent != null);
		return intent;
	}

	protected static void type(Activity activity, int id, String text) {
		((TextView) activity.findViewById(id)).setText(text);
	}

	protected static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	protected static void click(Activity activity, int id) {
		assertTrue("not clickable", activity.findViewById(id).performClick());
	}
}
