/*
 * Tests what LoadingActivity does at launch with and without a saved login. With no usable login
 * it opens LoginActivity without trying one. A saved login that the server accepts opens
 * MainActivity and loads the four marks. One the server refuses opens LoginActivity with the saved
 * fields filled in and the server's reason shown.
 */
package com.ralrevo.showjiong;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** The start. */
public class StartTest extends AppTestBase {
	@Test
	public void withoutSavedLoginGoesToLogin() {
		assertEquals(LoginActivity.class, launch().getClass());
		// the login that logout blanked, as read back after a restart: other "" objects
		saveLogin(new String(), new String());
		assertEquals(LoginActivity.class, launch().getClass());
		// No toast shows that no login was tried with the blank name.
		assertNull(ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void savedLoginLogsInAndLoadsMarks() {
		saveLogin("xiaoming", "123456");
		Activity main = launch();
		assertEquals(MainActivity.class, main.getClass());
		// The stubserver gives xiaoming the user ID 1.
		assertEquals(1, LoadingActivity.appUserID);
		assertEquals("xiaoming", LoadingActivity.appUserName);
		// The marks come in their own reply, so the test waits for all four.
		waitFor(() -> LoadingActivity.appMarkArray.size() == 4);
		assertEquals("gaoxiao", LoadingActivity.appMarkArray.get(0).markName);
		assertEquals("搞笑", LoadingActivity.appMarkArray.get(0).showName);
	}

	@Test
	public void refusedSavedLoginGoesToLoginWithNameAndError() {
		saveLogin("xiaoming", "wrong");
		Activity login = launch();
		assertEquals(LoginActivity.class, login.getClass());
		// The saved name and password are put back into the login fields, so the user can fix
		// them.
		assertEquals("xiaoming", text(login, R.id.edtUserName));
		assertEquals("wrong", text(login, R.id.edtPassword));
		// The toast is the reason the server gave for refusing the saved login.
		assertEquals("密码错误", ShadowToast.getTextOfLatestToast());
	}
}
