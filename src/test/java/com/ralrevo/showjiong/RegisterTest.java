/*
 * Tests the register screen opened from the login screen. A good registration shows a success
 * dialog, and its OK button opens MainActivity as the new user. The login is saved, so a later
 * start logs that user in. A taken name shows the server's reason, and bad fields are refused with
 * a toast before any request is made.
 */
package com.ralrevo.showjiong;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Register. */
public class RegisterTest extends AppTestBase {
	RegisterActivity open() {
		Activity login = launch();
		login.findViewById(R.id.tvRegister).performClick();
		return next(login, RegisterActivity.class);
	}

	void fill(RegisterActivity register, String name, String email, String password, String again) {
		type(register, R.id.edtUserName, name);
		type(register, R.id.edtEmail, email);
		type(register, R.id.edtPassword, password);
		type(register, R.id.edtRePassword, again);
		register.findViewById(R.id.tvRegister).performClick();
	}

	@Test
	public void newUserIsRegisteredAndCanLogIn() throws Exception {
		RegisterActivity register = open();
		fill(register, "xiaoqiang", "xq@example.com", "qiang88", "qiang88");
		AlertDialog done = waitForDialog("恭喜你，注册成功!");
		// The progress dialog is closed before the success dialog is checked.
		assertEquals(false, register.mProgressDialog.isShowing());
		done.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		next(register, MainActivity.class);
		assertEquals("xiaoqiang", LoadingActivity.appUserName);

		// resetApp clears the static app state but not the prefs, so this start logs in with the
		// login that registration saved.
		resetApp();
		assertEquals(MainActivity.class, launch().getClass());
		assertEquals("xiaoqiang", LoadingActivity.appUserName);
	}

	@Test
	public void takenNameShowsTheServersReason() {
		fill(open(), "xiaoming", "xm@example.com", "abc", "abc");
		// The stubserver already has xiaoming, and the toast is the reason it sends back.
		waitForToast("用户名已被注册");
	}

	@Test
	public void badFieldsAreRefusedWithoutACall() {
		RegisterActivity register = open();
		// Each case breaks one rule and gives the toast expected for it: a name of only a space
		// counts as empty, "li@cn" has no valid Email form, and the two passwords differ only in
		// the last case.
		String[][] cases = { { " ", "a@b.cn", "p", "p", "用户名不能为空" }, { "li", "", "p", "p", "Email不能为空" },
				{ "li", "li@cn", "p", "p", "Email格式不正确" }, { "li", "a@b.cn", "", "", "密码不能为空" },
				{ "li", "a@b.cn", "p", "q", "两次输入的密码不一致" } };
		for (String[] c : cases) {
			fill(register, c[0], c[1], c[2], c[3]);
			assertEquals(c[4], ShadowToast.getTextOfLatestToast());
		}
		// nrThread is never created, so none of the refusals called the web service.
		assertNull(register.nrThread);
	}
}
