/*
 * Tests MainActivity's post lists. The newest list comes in pages of twenty, in strictly falling
 * IDs. Its pictures arrive later from the static PicDownloadThread fields, including for a
 * MainActivity created after a logout. A pull of more than ten pixels from the top reloads the
 * list, "更多" appends the next page, and the top tab sorts by clicks. Back asks before it leaves,
 * and confirming sets isAppExit and starts the home screen.
 */
package com.ralrevo.showjiong;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralrevo.showjiong.commtypes.ArchiveStruct;
import com.ralrevo.showjiong.commtypes.PicDownStruct;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashSet;
import java.util.List;

import org.junit.Test;

/** Newest posts and their pictures, pull to refresh, more posts, hot posts, exit. */
public class PostsTest extends AppTestBase {
	/**
	 * Checks that no post appears twice and that neighbours are in order: clicks never rising for
	 * the top list, IDs strictly falling for the newest list.
	 */
	static void assertOrdered(List<ArchiveStruct> list, boolean byClicks) {
		HashSet<Long> ids = new HashSet<Long>();
		for (int i = 0; i < list.size(); i++) {
			assertTrue("listed twice", ids.add(list.get(i).arcID));
			if (i > 0) {
				ArchiveStruct a = list.get(i - 1), b = list.get(i);
				assertTrue(byClicks ? a.clickNum >= b.clickNum : a.arcID > b.arcID);
			}
		}
	}

	static int withPicture(MainActivity main) {
		for (int i = 0; i < main.lstArchives.size(); i++) {
			// Picks a post that has both a post picture and a user picture, so both downloads can
			// be checked.
			if (main.lstArchives.get(i).arcPicPath.endsWith(".png") && main.lstArchives.get(i).userPicPath.endsWith(".png")) {
				return i;
			}
		}
		throw new AssertionError("no post with a picture");
	}

	@Test
	public void newestPostsShowWithPicturesAndGreeting() {
		MainActivity main = openMain("xiaoming", "123456");
		assertEquals(20, main.lstArchives.size());
		assertOrdered(main.lstArchives, false);
		assertTrue(text(main, R.id.txtHello).startsWith("欢迎您,xiaoming. 最后更新: "));
		int i = withPicture(main);
		ArchiveStruct post = main.lstArchives.get(i);
		// Pictures are downloaded after the list is shown, so the row is built only once both byte
		// arrays are set.
		waitFor(() -> post.arcPicData != null && post.userPicData != null);
		View row = main.lvArchiveAdapter.getView(i, null, main.lstContent);
		assertEquals(post.arcTitle, ((TextView) row.findViewById(R.id.tvTitle)).getText().toString());
		assertEquals("第" + post.arcID + "帖", post.arcTitle);
		assertEquals(String.valueOf(post.clickNum), ((TextView) row.findViewById(R.id.tvRemarkNum)).getText().toString());
		// The post picture is 120 pixels wide and the user picture 48.
		assertEquals(120, ((BitmapDrawable) ((ImageView) row.findViewById(R.id.ivContent)).getDrawable()).getBitmap().getWidth());
		assertEquals(48, ((BitmapDrawable) ((ImageView) row.findViewById(R.id.ivUser)).getDrawable()).getBitmap().getWidth());
	}

	@Test
	public void aPictureSentWithoutLengthIsReadWholeAndAMissingOneIsGivenUp() throws Exception {
		openMain("xiaoming", "123456");
		PicDownloadThread thread = MainActivity.pdArchivePicThread;
		// Queues a path the server does not have. notify wakes the download thread, and it must be
		// called while holding the thread's monitor, or Java throws IllegalMonitorStateException.
		thread.AddItemToDownLoad(new PicDownStruct(0, "/pics/none.png"));
		synchronized (thread) {
			thread.notify();
		}
		// The queue empties, so a missing picture is dropped rather than retried forever.
		waitFor(() -> thread.lstToDownload.isEmpty());
		byte[] png = Files.readAllBytes(Paths.get("stubs/server/pics/pic.png"));
		HttpServer chunked = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		chunked.createContext("/", ex -> {
			// A length of 0 makes this JDK server send a chunked body with no Content-Length, so
			// Download must read until the stream ends.
			ex.sendResponseHeaders(200, 0);
			ex.getResponseBody().write(png);
			ex.close();
		});
		chunked.start();
		LoadingActivity.appWebUrl = "http://127.0.0.1:" + chunked.getAddress().getPort();
		// Called on a new thread object with a null handler; only Download's result is checked,
		// and it must match the file byte for byte.
		assertArrayEquals(png, new PicDownloadThread(null).Download("/pics/pic.png"));
		chunked.stop(0);
	}

	static void pull(MainActivity main, float distance) {
		long t = SystemClock.uptimeMillis();
		// A down at y = 5 and an up at 5 + distance, 100 ms later, make a downward drag of that
		// many pixels.
		main.lstContent.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 5, 0));
		main.lstContent.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 10, 5 + distance, 0));
	}

	@Test
	public void pullingDownMoreThanTenPixelsFromTheTopReloads() {
		MainActivity main = openMain("xiaoming", "123456");
		main.lstContent.setSelection(0);
		waitFor(() -> main.lstContent.getFirstVisiblePosition() == 0);
		// A drag of exactly 10 pixels is not more than ten, so the list is left as it was.
		pull(main, 10);
		assertEquals(20, main.lstArchives.size());
		pull(main, 30);
		// A 30 pixel drag empties the list at once, before the reload's reply.
		assertEquals(0, main.lstArchives.size());
		waitFor(() -> !main.isRefreshingData);
		assertEquals(20, main.lstArchives.size());
		// Once the reload is done, the header shows its idle text again.
		assertEquals("下拉可以刷新", text(main, R.id.tvRefresh));
	}

	@Test
	public void moreAppendsTheNextTwentyNewest() {
		MainActivity main = openMain("xiaoming", "123456");
		footer(main.lstContent).performClick();
		waitFor(() -> main.lstArchives.size() == 40);
		assertOrdered(main.lstArchives, false);
	}

	@Test
	public void topTabListsTheMostClickedAndMoreGoesOn() {
		MainActivity main = openMain("xiaoming", "123456");
		main.findViewById(R.id.ivTop).performClick();
		waitFor(() -> !main.isRefreshingData);
		// The most clicked post has 100 clicks and comes first.
		assertEquals(100, main.lstArchives.get(0).clickNum);
		footer(main.lstContent).performClick();
		waitFor(() -> main.lstArchives.size() == 40);
		assertOrdered(main.lstArchives, true);
	}

	@Test
	public void picturesReachALaterMainActivity() {
		// Logging out and back in creates a second MainActivity. Its pictures must still arrive
		// through the static download threads kept from the first.
		MainActivity first = openMain("xiaoming", "123456");
		first.findViewById(R.id.ivMore).performClick();
		first.findViewById(R.id.ivLogout).performClick();
		Activity login = next(first, LoginActivity.class);
		logIn(login, "xiaoming", "123456");
		waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
		MainActivity second = next(login, MainActivity.class);
		ArchiveStruct post = second.lstArchives.get(withPicture(second));
		waitFor(() -> post.arcPicData != null && post.userPicData != null);
	}

	@Test
	public void backAsksBeforeLeaving() {
		MainActivity main = openMain("xiaoming", "123456");
		back(main);
		// The negative button keeps the activity open and leaves isAppExit false.
		waitForDialog("确认退出吗？").getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		assertTrue(!main.isFinishing() && !LoadingActivity.isAppExit);
		back(main);
		waitForDialog("确认退出吗？").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> main.isFinishing());
		assertTrue(LoadingActivity.isAppExit);
		Intent home = shadowOf(main).getNextStartedActivity();
		assertNotNull(home);
		// Confirming starts the home screen, as pressing Home would.
		assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
	}
}
