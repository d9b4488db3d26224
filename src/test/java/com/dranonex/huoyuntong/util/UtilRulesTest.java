/*
 * Tests the edge rules the helpers keep: HTTP failures still reach onFailure on the main thread, a
 * non-JSON body parses to an empty object, and a preference set to null reads back as "". It also
 * checks which phone numbers ToolUtils accepts.
 */
package com.dranonex.huoyuntong.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.dranonex.huoyuntong.AppTest;
import com.dranonex.huoyuntong.util.UtilJobsTest.Reply;

import java.net.ServerSocket;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** The rules the boot and the helpers rest on: failures reach the callback, bad replies and cleared preferences, phone numbers. */
public class UtilRulesTest extends AppTest {

	@Test
	public void failuresReachOnFailureOnTheMainThread() throws Exception {
		Reply missing = new Reply(), refused = new Reply();
		HttpxUtils.post("http://api.example/NoSuchPage.aspx", UtilJobsTest.form("a", "1"), missing);
		waitFor(missing::done);
		int port;
		// Port 0 asks the system for a free port, and try-with-resources closes the socket again,
		// so nothing is listening there afterwards.
		try (ServerSocket closed = new ServerSocket(0)) {
			port = closed.getLocalPort();
		}
		System.setProperty("hyt.server", "http://127.0.0.1:" + port);
		HttpxUtils.get("http://api.example/Login.aspx", refused);
		waitFor(refused::done);
		// Since result stays null, done() can only have become true through failure.
		for (Reply r : new Reply[] {missing, refused}) {
			assertNull(r.result);
			assertTrue(r.onMain);
		}
	}

	@Test
	public void badRepliesClearedPreferencesAndPhoneNumbers() {
		// A non-JSON body gives an empty object rather than an exception.
		assertEquals(0, JsonUtil.stringToJson("<html>502 Bad Gateway</html>").length());
		assertEquals("0", JsonUtil.stringToJson("{\"errcode\":\"0\"}").optString("errcode"));
		Context app = RuntimeEnvironment.getApplication();
		assertEquals("", PreferenceUtils.getString(app, "username"));
		PreferenceUtils.setString(app, "username", "13900000001");
		assertEquals("13900000001", PreferenceUtils.getString(app, "username"));
		PreferenceUtils.setString(app, "username", null);
		assertEquals("", PreferenceUtils.getString(app, "username"));
		// Eleven digits starting 13 or 19 pass. A 12 prefix, 10 or 12 digits, a letter, or a +86
		// prefix each fail.
		assertTrue(ToolUtils.MobileMunVerify("13912345678") && ToolUtils.MobileMunVerify("19912345678"));
		for (String bad : new String[] {"12912345678", "1391234567", "139123456789", "1391234567a", "+8613912345678"}) {
			assertFalse(bad, ToolUtils.MobileMunVerify(bad));
		}
	}
}
