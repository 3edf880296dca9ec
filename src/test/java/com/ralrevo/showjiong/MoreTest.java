/*
 * Tests the More tab of MainActivity. About and Help open a page laid over the list, which is
 * hidden until back removes that page again. Logout forgets the saved login and the user, and
 * opens LoginActivity, so the next start asks for a login again.
 */
package com.ralrevo.showjiong;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import org.junit.Test;

/** The More tab. */
public class MoreTest extends AppTestBase {
	@Test
	public void aboutAndHelpShowOverThePageUntilBack() {
		MainActivity main = openMain("xiaoming", "123456");
		main.findViewById(R.id.ivMore).performClick();
		for (int id : new int[] { R.id.ivAbout, R.id.ivHelp }) {
			main.findViewById(id).performClick();
			// The list page at child 0 is set INVISIBLE while the About or Help page covers it.
			assertEquals(View.INVISIBLE, main.flFrameWork.getChildAt(0).getVisibility());
			assertTrue(text(main, R.id.tv_Help).startsWith(id == R.id.ivAbout ? "秀别人的囧" : "1.  会员首次使用本软件"));
			back(main);
			// Back removes the covering page, leaving only the list page in flFrameWork.
			assertEquals(1, main.flFrameWork.getChildCount());
			assertEquals(View.VISIBLE, main.flFrameWork.getChildAt(0).getVisibility());
		}
	}

	@Test
	public void logoutForgetsTheLoginAndTheNextStartAsksForIt() {
		MainActivity main = openMain("xiaoming", "123456");
		main.findViewById(R.id.ivMore).performClick();
		main.findViewById(R.id.ivLogout).performClick();
		next(main, LoginActivity.class);
		assertEquals(-1, LoadingActivity.appUserID);
		assertEquals("游客", LoadingActivity.appUserName);
		// Logout overwrites the saved username with "" rather than removing it, so reading with a
		// null default still gives "".
		assertEquals("", main.getSharedPreferences("login", 0).getString("username", null));
		// With the blank name, the next start goes to the login screen instead of logging in.
		assertEquals(LoginActivity.class, launch().getClass());
	}
}
