/*
 * Tests the login screen reached through launch with no saved login. A good login is saved in the
 * "login" prefs and opens MainActivity with a greeting. A wrong password or an unreachable service
 * leaves the user on the login screen with a toast. A guest enters MainActivity with user ID -1
 * and nothing saved.
 */
package com.ralrevo.showjiong;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.SharedPreferences;

import java.net.ServerSocket;

import org.junit.Test;

/** Log in, enter as guest. */
public class LoginTest extends AppTestBase {
	@Test
	public void loginSavesItAndOpensMainGreetingTheUser() {
		Activity login = launch();
		logIn(login, "xiaohong", "654321");
		// The login reply comes back through a Handler, so the test waits for the activity start
		// before next can build it.
		waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
		Activity main = next(login, MainActivity.class);
		// The stubserver gives xiaohong the user ID 2.
		assertEquals(2, LoadingActivity.appUserID);
		SharedPreferences prefs = login.getSharedPreferences("login", 0);
		assertEquals("xiaohong", prefs.getString("username", null));
		assertEquals("654321", prefs.getString("password", null));
		assertEquals(true, text(main, R.id.txtHello).startsWith("欢迎您,xiaohong. 最后更新: "));
	}

	@Test
	public void wrongPasswordShowsTheServersReason() {
		Activity login = launch();
		logIn(login, "xiaohong", "123456");
		waitForToast("密码错误");
		// A refused login starts no activity.
		assertEquals(null, shadowOf(login).peekNextStartedActivity());
	}

	@Test
	public void unreachableServiceShowsCallFailed() throws Exception {
		Activity login = launch();
		// Takes a free port and closes the socket when the try block ends. Calls to that port are
		// then refused, NetRequestThread hands back null, and the app shows the "call failed"
		// toast.
		try (ServerSocket closed = new ServerSocket(0)) {
			LoadingActivity.appWebUrl = "http://127.0.0.1:" + closed.getLocalPort();
		}
		logIn(login, "xiaohong", "654321");
		waitForToast("Web服务调用失败！");
	}

	@Test
	public void guestEntersMainWithoutSavingALogin() {
		Activity login = launch();
		login.findViewById(R.id.tvDirectIn).performClick();
		Activity main = next(login, MainActivity.class);
		assertEquals(-1, LoadingActivity.appUserID);
		assertEquals(true, text(main, R.id.txtHello).startsWith("欢迎您,游客."));
		// The "" default means no username was stored for the guest.
		assertEquals("", login.getSharedPreferences("login", 0).getString("username", ""));
	}
}
